/*
 * Callbacks for a two-page typesetting result: typesetting done, assembly done, and discarded.
 */
package com.syteria.reader.domain.document.epub;

interface EpubCoupleTypesettingListener
{

	public void onTypesettingDone(EpubCoupleTypesettingResult typesettingResult);

	public void onAssemblyDone(EpubCoupleTypesettingResult typesettingResult);

	public void onTypesettingDiscarded(EpubCoupleTypesettingResult typesettingResult);

}
