package com.syteria.kernel.epublib;

import com.syteria.kernel.QzBox;
import com.syteria.kernel.QzFlowRenderOption;
import com.syteria.kernel.QzNative;
import com.syteria.kernel.QzPos;

/**
 * A free-size rich-text sub-page of the kernel (pre-formatted text, table cells, input boxes):
 * typeset to a width, measured, then rendered by area.
 */
public class QzeFlexPage extends QzNative {
	private final long mDkeHandle;

	public QzeFlexPage(long pHandle) {
		mDkeHandle = pHandle;
	}

	public native void setPageWidth(float width);
	public native void setLineGap(double lineGap);
	public native void setParaSpacing(double spacing);
	public native void setTabStop(double tabStop);
	public native void setFirstLineIndent(double indent);
	public native void setFontSize(double size);
	public native void measureSize();
	public native float getLayoutWidth();
	public native float getLayoutHeight();
	public native void calcPageLayout();
	public native void setPageTopLeft(QzPos topLeft);
	public native void renderArea(QzFlowRenderOption option, QzBox area);
}
