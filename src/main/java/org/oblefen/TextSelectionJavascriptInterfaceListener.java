/*
 * Declares callbacks that report a script error, a changed selection with its start path and
 * positions, the start and end of selection mode, and a content width.
 */
package org.oblefen;

public interface TextSelectionJavascriptInterfaceListener
{
    void tsjiJSError(String message);

    void tsjiSelectionChanged(String pathSelectionStart, String topLeft,
            String handleLeft, String handleRight);

    void tsjiStartSelectionMode();

    void tsjiEndSelectionMode();

    void tsjiSetContentWidth(float contentWidth);
}
