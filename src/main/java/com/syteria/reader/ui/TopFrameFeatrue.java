/*
 * Adds to FrameFeature the two half-page pushes that ModalPagesController and SceneController
 * provide.
 */
package com.syteria.reader.ui;

import com.syteria.core.app.Controller;

public interface TopFrameFeatrue extends FrameFeature
{
	boolean pushHalfPage(Controller page);
	
	boolean pushHalfPageSmoothly(Controller page, Runnable onFinish);
}
