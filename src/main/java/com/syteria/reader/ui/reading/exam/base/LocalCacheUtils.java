/*
 * Saves and loads bitmaps as files in a fixed cache directory on external storage, naming each
 * file by PublicFunc.encode of its URL. Writes are JPEG at quality 100, and reads decode with the
 * ARGB_4444 options built in the constructor. Any failure in either direction is printed and
 * swallowed, so callers get null or nothing written.
 */
package com.syteria.reader.ui.reading.exam.base;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Environment;

import com.syteria.util.PublicFunc;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class LocalCacheUtils {

    private BitmapFactory.Options mOptions;
    private static final String READER_ROOT_NAME = "huakeapp";
    private static final String READER_ROOT_CACHE_NAME = "cache";// 缓存
    private static final String READER_ROOT_CACHE_PIC_NAME = "Pic";// 图片缓存
    public static final String FILE_PATH = Environment
            .getExternalStorageDirectory().getAbsolutePath()
            + File.separator + READER_ROOT_NAME + File.separator
            + READER_ROOT_CACHE_NAME + File.separator
            + READER_ROOT_CACHE_PIC_NAME;

    public LocalCacheUtils() {
        mOptions = new BitmapFactory.Options();
        // ARGB_4444 takes two bytes per pixel, half of ARGB_8888, at the cost of color depth.
        mOptions.inPreferredConfig = Bitmap.Config.ARGB_4444;
        mOptions.inPurgeable = true;

    }

    // 从本地获取图片
    public Bitmap getBitmapFromLocal(String url, Rect rect) {
        try {
            String fileName = PublicFunc.encode(url);
            File file = new File(FILE_PATH, fileName);
            // A missing file, or any exception while encoding the name or decoding, gives null.
            if (file.exists()) {

                try (FileInputStream inputStream = new FileInputStream(file)) {
                    // The rect is decodeStream's outPadding argument: the decoder writes padding
                    // into it rather than cropping to it, and null is accepted.
                    return BitmapFactory.decodeStream(inputStream,
                            rect, mOptions);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 将图片设置到本地缓存 url为key
    public void setBitmap2Local(String url, Bitmap bitmap) {
        try {
            String fileName = PublicFunc.encode(url);
            File file = new File(FILE_PATH, fileName);
            File fileParent = file.getParentFile();
            // Parent directories are created on the first write; a file already under the same
            // name is overwritten.
            if (!fileParent.exists()) {
                // 如果不存在则，创建好文件夹
                fileParent.mkdirs();
            }
            try (FileOutputStream outputStream = new FileOutputStream(file)) {
                // JPEG stores no alpha, so transparent pixels do not survive a save and reload.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                outputStream.flush();
                outputStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
