/*
 * Exposes the widgets of a multi-line input screen: editor, remaining-length label, description,
 * both buttons, and dismiss.
 */
package com.syteria.reader.ui.general;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public interface IMultiLineTextInputView {
    void dismiss();

    TextView getDescriptionTextView();

    EditText getEditor();

    TextView getRemainedLengthView();

    TextView getCancelButtonTextView();

    TextView getSaveButtonTextView();

    View getSaveButton();

    View getCancelButton();
}
