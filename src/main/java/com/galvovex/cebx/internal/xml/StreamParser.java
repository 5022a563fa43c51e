/*
 * Base for parsers that read XML from the input stream held by a Parse object. createParse binds a
 * new Parse to this parser, and execute hands parse.inputStream to the subclass's parseDocument.
 * Any exception from parsing is logged and rethrown wrapped in CebxException. Whether parsing
 * succeeds or fails, the stream is closed and a garbage collection is requested before execute
 * returns.
 */
package com.galvovex.cebx.internal.xml;

import android.util.Log;

import com.galvovex.cebx.api.CebxException;

import java.io.InputStream;

/**
 * 通过 流进行xml解析的基类。<br>
 * <P>
 */
public abstract class StreamParser<T> extends Parser<T> {

    /** 日志TAG。 */
    public static final String TAG = "StreamParser<T>";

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
        try {
            T result = null;
            // A null stream skips parsing, so execute returns null rather than failing.
            if (parse.inputStream != null) {
                try {
                    result = parseDocument(parse.inputStream, parse);
                } catch (Exception e) {
                    Log.i(TAG, "XML解析出错！");
                    throw new CebxException(e);
                }
            }
            return result;
        } finally {
            // Closing in finally releases the stream whether parsing succeeded or threw. A failure
            // to close is only logged, so it never replaces the parse result or the parse
            // exception.
            if (parse.inputStream != null) {
                try {
                    parse.inputStream.close();
                } catch (Exception e) {
                    Log.i(TAG, "parse.inputStream.close() 异常。");
                }
            }

            System.gc();
        }
    }

    /**
     * 解析文档。
     * @param inputStream 输入流
     * @param parse 解析对象。
     * @return 解析结果。
     * @throws Exception 发生任何异常
     */
    protected abstract T parseDocument(InputStream inputStream, Parse parse) throws Exception;
}
