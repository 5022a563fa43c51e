package com.galvovex.cebx.internal.xml;

import android.util.Log;

import com.galvovex.cebx.api.CebxException;

import java.io.File;

/**
 * 通过 文件进行xml解析的基类。<br>
 * <P>
 */
public abstract class FileParser<T> extends Parser<T> {

    /** 日志TAG。 */
    public static final String TAG = "FileParser<T>";

    /**
     * 创建解析对象。<br>
     * @return 解析对象。
     */
    @Override
    public Parse createParse() {
        return new Parse(this);
    }

    /**
     * 执行解析。
     * @param parse 解析对象。
     * @return 解析结果。
     */
    @Override
    protected T execute(Parse parse) {
        // System.gc runs in the finally block on every path, including when parseDocument throws.
        // A null file skips parsing and returns null.
        try {
            T result = null;
            if (parse.file != null) {
                try {
                    // Any exception from parseDocument is logged and rethrown as CebxException.
                    // Since execute has no throws clause, CebxException must be unchecked.
                    result = parseDocument(parse.file, parse);
                } catch (Exception e) {
                    Log.i(TAG, "XML解析出错！");
                    throw new CebxException(e);
                }
            }
            return result;
        } finally {
            System.gc();
        }
    }

    /**
     * 解析文档。
     * @param file 要解析的文件
     * @param parse 解析对象。
     * @return 解析结果。
     * @throws Exception 发生任何异常
     */
    protected abstract T parseDocument(File file, Parse parse) throws Exception;

}
