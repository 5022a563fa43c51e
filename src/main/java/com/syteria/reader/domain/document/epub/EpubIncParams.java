/*
 * Open parameters adding a manifest, which openEpub converts and keeps, and two strings.
 */
package com.syteria.reader.domain.document.epub;

public class EpubIncParams extends EpubOpenParams
{

	public EpubManifest mManifest = new EpubManifest();
	public String mExtVersion = "";
	public String mMibenexId = "";

}
