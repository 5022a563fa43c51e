/*
 * Stream helpers: getString drains an InputStream into memory in 4 KB reads, decodes the bytes
 * with the given charset and closes the stream through closeQuilty, which skips null and swallows
 * any IOException from close.
 */
package com.galvovex.mobile.study.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public class IOUtils {

    /**
     * 关闭流, 忽略 null 与关闭时的异常
     */
    public static void closeQuilty(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nop
            }
        }
    }

    /**
     * 读出整个流为字符串并关闭流; 流为 null 时返回 null
     */
    public static String getString(InputStream in, String charset) throws IOException {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            // An unknown charset name throws UnsupportedEncodingException; the finally block still
            // closes the stream first.
            return out.toString(charset);
        } finally {
            closeQuilty(in);
        }
    }
}
