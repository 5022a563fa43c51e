/*
 * A TextView whose typeface comes from ReaderEnv according to its content mode, and whose text can
 * be shown converted through QzUtils.chs2chtText. The unconverted text is kept, so turning the
 * option off shows the original again.
 */
package com.syteria.reader.ui.general;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.syteria.kernel.QzUtils;
import com.syteria.reader.ReaderEnv;

/**
 * A label of the reader: the app's Chinese face for text, or its number face for page numbers,
 * with the simplified-to-traditional option of the reading settings.
 */
public class QzLabelView extends TextView {

	public enum ContentMode {
		DEFAULT, NUM
	}

	private ContentMode mContentMode = ContentMode.DEFAULT;
	private boolean mChsToChtChars = false;
	/**
	 * The text as last given, before conversion, with null stored as an empty string; it is set
	 * again whenever the option is toggled.
	 */
	private CharSequence mOriginalText;

	public QzLabelView(Context context) {
		this(context, null);
	}

	public QzLabelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyTypeface();
	}

	private void applyTypeface() {
		// In the layout editor, or with no ReaderEnv, the TextView keeps its default face.
		if (isInEditMode() || ReaderEnv.get() == null) {
			return;
		}
		Typeface face = mContentMode == ContentMode.NUM ? ReaderEnv.get().getAppNumFontFace()
				: ReaderEnv.get().getAppZhFontFace();
		setTypeface(face);
	}

	public ContentMode getContentMode() {
		return mContentMode;
	}

	public void setContentMode(ContentMode mode) {
		mContentMode = mode;
		applyTypeface();
	}

	public void setChsToChtChars(boolean chsToCht) {
		// An unchanged flag does nothing; otherwise the original text is set again, so the
		// conversion is applied or dropped.
		if (mChsToChtChars != chsToCht) {
			mChsToChtChars = chsToCht;
			setText(mOriginalText);
		}
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// Stored before conversion, so mOriginalText never holds converted text.
		mOriginalText = text == null ? "" : text;
		if (mChsToChtChars && text != null && text.length() > 0) {
			text = QzUtils.chs2chtText(text.toString());
		}
		super.setText(text, type);
	}
}
