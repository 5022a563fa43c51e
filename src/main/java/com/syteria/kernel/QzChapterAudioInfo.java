/*
 * Ties a whole-chapter audio file or stream to per-paragraph timing.
 */
package com.syteria.kernel;

//整章音频文件
public class QzChapterAudioInfo {

    /**
     * The no-argument form leaves paraInfo null.
     */
    public QzChapterAudioInfo()
    {
    }
    public QzChapterAudioInfo(String chapterPath, QzStream stream,
			QzAudioParaInfo[] audioParaInfo) 
    {
    	mAudioPath = chapterPath;
    	mAudioStream = stream;
    	paraInfo = audioParaInfo;
    }

	public String mAudioPath;             // 音频地址
    public QzStream mAudioStream;    // 音频流
    public QzAudioParaInfo[] paraInfo = null; // 音频地址段落信息
}
