/*
 * Integer codes for data source kinds: memory is 0 and texture is 1.
 */
package com.telverex.arsdk.ir;

/**
 * 数据源类型
 *
 */
public class SourceDataType {
    public static final int Alva_Memory = 0;
    public static final int Alva_Texture = 1;
}
