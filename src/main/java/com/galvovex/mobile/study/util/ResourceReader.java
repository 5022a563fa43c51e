/*
 * Reads a file under the app's assets as UTF-8 text; a missing file throws IOException from open,
 * and IOUtils.getString closes the asset stream.
 */
package com.galvovex.mobile.study.util;

import android.content.Context;

import java.io.IOException;

public class ResourceReader {

    /**
     * 读取 assets 下的文本文件 (utf-8)
     */
    public static String readAssetsAsString(Context context, String fileName) throws IOException {
        return IOUtils.getString(context.getAssets().open(fileName), "utf-8");
    }
}
