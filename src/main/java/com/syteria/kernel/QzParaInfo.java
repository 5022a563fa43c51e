/*
 * A paragraph's character range from iBeginChar to iEndChar with its box. The no-argument form
 * leaves every field unset.
 */
package com.syteria.kernel;

public class QzParaInfo {
    public int         iBeginChar;
    public int         iEndChar;
    public QzBox       mParaBox;
    public QzParaInfo(int begin, int end, QzBox rect)
    {
    	iBeginChar = begin;
    	iEndChar = end;
    	mParaBox = rect;
    }
    public QzParaInfo(){}
}
