/*
 * Null-tolerant string equality and an ASCII check. The private constructor stops instances and
 * outside subclasses.
 */
package com.syteria.reader.common;

public abstract class QzTextUtils
{
    private QzTextUtils()
    {
    }
    
    public static boolean textEquals(String text1, String text2)
    {
        final boolean equal;
        
        // The same reference, including both null, is equal. If only text1 is null, text2 is
        // non-null here and text2.equals(null) is false.
        if (text1 == text2)
            equal = true;
        else if (text1 == null)
            equal = text2.equals(text1);
        else
            equal = text1.equals(text2);
        
        return equal;
    }
    
    public static boolean isAsciiText(String text)
    {
        boolean isAscii;
        
        isAscii = true;
        
        // text must not be null; an empty string counts as ASCII, and the scan stops at the first
        // char above 0x7f.
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            
            if (c > 0x7f)
            {
                isAscii = false;
                break;
            }
        }
        
        return isAscii;
    }
}
