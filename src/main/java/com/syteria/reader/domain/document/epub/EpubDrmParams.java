/*
 * Open parameters that add book identity, revision, an identifier version, certificate parts,
 * certificate version and expiry.
 */
package com.syteria.reader.domain.document.epub;

public class EpubDrmParams extends EpubOpenParams
{

	public String mBookUuid = "";
	public String mBookRevision = "";
	public int mDrmIdVersion = 0;
	public byte[][] mCertParts = new byte[0][];
	public int mCertVersion = 0;
	public long mCertExpirationTime = 0;

}
