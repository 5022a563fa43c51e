/*
 * Fetches a JSON array of font entries from a content server each time the service is started, and
 * gives each entry a folder under Constant.EpubFont named after the font file without its
 * extension. A font is downloaded into its folder on a background AsyncTask only when that folder
 * is empty, so a folder that already holds anything is left as it is. Entries whose folder or
 * target file would resolve outside the font directory are skipped through isInsideFontDir.
 */
package com.galvovex.dps.base;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.galvovex.dps.db.cloudplatforms.utils.HttpClientNetworkTask;
import com.galvovex.dps.db.cloudplatforms.utils.NetworkTask;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.download.downloadfile.DownloadFileManager;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * epub字体下载Service
 */
public class EpubFontDownloadService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogTag.i("download font start");
        NetworkTask netWorkTask = new HttpClientNetworkTask(NetworkTask.GET);
        String url = "http://content.example/clientInterface/fontFormatController/getAllFontFormat.do";
        netWorkTask.execute(url);
        netWorkTask.setResponceLintener(new NetworkTask.ResponceLintener() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONArray arrays = new JSONArray(result);
                    for (int i = 0; i < arrays.length(); i++) {
                        JSONObject object = arrays.optJSONObject(i);
                        if (object != null) {
                            String fileUrl = object.getString("fileUrl");
                            LogTag.i(fileUrl);
                            // For a URL ending in "song.ttf", nameWithEx is "song.ttf" and
                            // filename is "song", so the target is the folder "song" holding
                            // "song.ttf"; a name without a dot makes substring throw
                            // StringIndexOutOfBoundsException.
                            String nameWithEx = fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
                            String filename = nameWithEx.substring(0, nameWithEx.lastIndexOf("."));
                            File file = new File(Constant.EpubFont + filename);
                            // Both the folder and the final file are checked, so a last segment
                            // such as ".." that canonicalises to somewhere else is skipped.
                            if (!isInsideFontDir(file) || !isInsideFontDir(new File(file, nameWithEx))) {
                                LogTag.i("skip font: " + fileUrl);
                                continue;
                            }
                            if (!file.exists()) {
                                // The mkdirs result is only logged; if the folder could not be
                                // made, listFiles below returns null and no download starts.
                                boolean mkres = file.mkdirs();
                                LogTag.i(filename + " mkdirs:" + mkres);
                            }

                            // 目录为空时才下载字体文件
                            File[] files = file.listFiles();
                            // A null array (not a directory, or unreadable) also skips the
                            // download.
                            if (files != null && files.length == 0) {

                                DownloadAnsync dl = new DownloadAnsync();
                                // The URL and the absolute target path go in this order, read back
                                // as params[0] and params[1].
                                dl.execute(fileUrl, file.getAbsolutePath() + File.separator + nameWithEx);
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A malformed reply or an entry without "fileUrl" ends the loop there;
                    // downloads already started for earlier entries keep running.
                    e.printStackTrace();
                }
            }


            @Override
            public void onError(String obj) {
                LogTag.i(obj);
            }


        });

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links, against the canonical font
     * directory plus a trailing separator, so a sibling such as "fonts2" does not match "fonts"
     * and the directory itself does not pass; any IOException counts as outside.
     */
    private static boolean isInsideFontDir(File file) {
        try {
            String base = new File(Constant.EpubFont).getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Runs the blocking download off the main thread; its result is always null and nothing reads
     * it.
     */
    private class DownloadAnsync extends AsyncTask<String, Integer, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            DownloadFileManager.getInstance().startDownload(params[0], params[1], null);
            return null;
        }
    }
}
