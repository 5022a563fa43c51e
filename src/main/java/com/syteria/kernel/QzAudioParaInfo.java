/*
 * Links one paragraph to a span of audio given by begin and end markers, plus a sync mode.
 */
package com.syteria.kernel;

public class QzAudioParaInfo {
	public int iParaIndex                  = -1;
    public String mAudioBegin              = null;
    public String mAudioEnd                = null;
    public int bControl                    = 0;     //0-自动滚动和跟读模式.1-无同步
    public String audioPath;                        //音频路径
    public QzAudioParaInfo()
    {
    	
    }
    /**
     * This constructor leaves audioPath null, so callers set it separately.
     */
    public QzAudioParaInfo(int index, String begin,String end,int control)
    {
    	mAudioBegin = begin;
    	mAudioEnd = end;
    	iParaIndex = index;
    	bControl = control;
    }

}
