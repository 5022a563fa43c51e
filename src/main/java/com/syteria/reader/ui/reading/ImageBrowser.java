/*
 * Lets a DocImageView ask its container to enlarge or close it.
 */
package com.syteria.reader.ui.reading;

public interface ImageBrowser {

	void showImage(DocImageView view);

	void hideImage(DocImageView view);

}
