/*
 * Plain mutable holder for one input field's type codes, position, value, options, answer weights
 * and font settings, with no behaviour of its own.
 */
package com.syteria.kernel.epublib;

import com.syteria.kernel.QzFlowPosition;

public class QzeInputInfo {
	public int mExerciseType = 0;
	public int mInputType = 0;
	public QzFlowPosition mFlowPos = null;
	public String mName = null;
	public String mValueText = null;
	public float mAnswerWeight = 0;
	public int mDataCount = 0;
	public String[] mOptionList = null;
	public float[] mAnswerWeights = null;
	public int mValueType = 0;
	/**
	 * Defaults to 16, while every other field here starts at zero or null.
	 */
	public float mFontSize = 16;
	public String mFontFile = null;
	public QzeFlexPage mFlexPage = null;
}
