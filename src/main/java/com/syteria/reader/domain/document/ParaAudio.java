/*
 * Pairs one background audio entry with a list of per-paragraph audio entries.
 */
package com.syteria.reader.domain.document;

import com.syteria.kernel.QzAudioParaInfo;

import java.util.List;

public class ParaAudio {
	public QzAudioParaInfo bgAudio;
	public List<QzAudioParaInfo> paraAudio;
}
