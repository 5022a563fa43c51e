/*
 * Callback interface with one method, BGMclose, receiving a QzAudioInfo.
 */
package com.syteria.reader.ui.reading.multicallout;

import com.syteria.kernel.QzAudioInfo;

public interface BGMCloseListener {
    void BGMclose(QzAudioInfo info);
}
