/*
 * Typesetting result whose discard also discards the result of its linked assembly request.
 */
package com.syteria.reader.domain.document.epub;

class EpubCoupleTypesettingResult extends EpubTypesettingResult
{

	@Override
	public void discard()
	{
		super.discard();
		mAssemblyRequest.mResult.discard();
	}

	public EpubTypesettingRequest mAssemblyRequest = null;
}
