/*
 * A contract for multi-line text entry. Callers set the title, prefix, description, hint, starting
 * text, length limit and button labels. They then read the text, or receive it through a save
 * listener that reports success or an error back through SaveInputResultListener.
 */
package com.syteria.reader.ui.general;

public interface IMultiLineTextInput {

    public interface SaveInputResultListener {
        void onOk();

        void onFailed(String error);
    }

    public interface OnInputCancelledListener {
        void onInputCancelled();
    }

    public interface OnSaveInputListener {
        void saveInput(String text, SaveInputResultListener resultListener);
    }

    void setTitleText(String text);

    void setFixedPrefixText(String text);

    void setDescriptionText(String text);

    void setHint(String hint);

    void setUserInputtedText(String text);

    void setMaxInputLength(int maxLength);

    String getUserInputtedText();

    void setOnSaveInputListener(OnSaveInputListener l);

    void setOnCancelInputListener(OnInputCancelledListener l);

    void setCancelButtonText(String text);

    void setSaveButtonText(String text);
}
