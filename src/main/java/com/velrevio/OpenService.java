/*
 * Bound service that turns a password-protected book archive into a readable epub cached in the
 * app's files directory, then announces it by broadcast. A client binds, calls openBookPath
 * through the IOpenBook stub, and polls showMessage and isOpened while an AsyncTask extracts and
 * repacks the archive in the background. Progress strings flow from the worker through
 * onProgressUpdate into the shared msg field. Success ends with a LINKS_OPEN_BOOK_ACTION broadcast
 * carrying the epub path and book id.
 */
package com.velrevio;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.File;

import com.galvovex.dps.utils.EnZipUtil;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;

import org.geometerplus.zlibrary.ui.android.IOpenBook;

public class OpenService extends Service {
    /**
     * Broadcast action sent when the epub is ready; OpenActivity filters on it and checks the path
     * and bookid extras.
     */
    public static final String LINKS_OPEN_BOOK_ACTION = "openlinksbooks";
    public static final String LINKS_OPEN_BOOK_MSG_ACTION = "openlinksbooks_msg";

    private final IBinder mBinder = new ServiceStub(this);
    /**
     * Latest status text; volatile because the UI thread writes it while binder threads read it
     * through showMessage.
     */
    volatile String msg = "正在打开";
    /**
     * Set true only after the success broadcast; cleared in onBind and at the start of every open.
     */
    public volatile boolean isOpened= false;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        isOpened= false;
        return mBinder;
    }

    private void publishClientProgress(String msg, String bookID) {
        this.msg = msg;

    }

    public void openBookPath(String path, String bookName, String bookID, String password) {
        new AsyncTask<String, String, String>() {
            private String bookID;

            @Override
            protected String doInBackground(String... params) {
                bookID = params[2];
                final String path = params[0];
                String password = params[3];
                isOpened= false;
                // The cache name depends only on bookID, e.g. id 42 gives filesDir/d42.epub; if
                // that file already exists the extract-and-repack step is skipped entirely.
                String newFile = getApplicationContext().getFilesDir().getPath() + "/d" + bookID + ".epub";
                if (!new File(newFile).exists()) {
                    try {
                        publishProgress("生成临时阅读文件");
                        String tmpFold = getApplicationContext().getFilesDir().getPath() + "/sddptmp" + bookID + "/";
                        // Extracts the archive into a per-book temp folder using the password,
                        // then re-zips that folder into the cache file and removes the folder.
                        EnZipUtil.unZip(path, tmpFold, password);
                        publishProgress("解密临时阅读文件");
                        EnZipUtil.zip(tmpFold, newFile);
                        publishProgress("生成可阅读文件");
                        Log.d("links", "fold name is " + tmpFold);
                        publishProgress("清理无用文件");
                        FileHandlerUtil.deleteDirectory(tmpFold);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A partial cache file is deleted so the next attempt does not take it as
                        // finished; returning null makes onPostExecute skip the broadcast.
                        new File(newFile).delete();
                        publishProgress("打开失败");
                        return null;
                    }
                }
                publishProgress("进入阅读文件");
                return newFile;
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
                // Runs on the UI thread, so status strings reach msg in the order they were
                // published.
                publishClientProgress(values[0], bookID);
            }

            @Override
            protected void onPostExecute(String newFile) {
                if (newFile == null) {
                    return;
                }
                Intent intent = new Intent(LINKS_OPEN_BOOK_ACTION);
                // Restricting the intent to this package keeps the broadcast within the app.
                intent.setPackage(getPackageName());
                intent.putExtra("path", newFile);
                intent.putExtra("bookid", bookID);
                sendBroadcast(intent);
                isOpened= true;
            }
        }.execute(path, bookName, bookID,password);

    }


    /**
     * Binder-facing adapter; each call forwards to the service instance passed in, which is the
     * same OpenService that owns this stub.
     */
    private final class ServiceStub extends IOpenBook.Stub {
        OpenService service;

        public ServiceStub(OpenService service) {
            this.service = service;
        }

        @Override
        public void basicTypes(int anInt, long aLong, boolean aBoolean,
                               float aFloat, double aDouble, String aString) throws RemoteException {

        }

        @Override
        public void openBookPath(String path, String bookName, String bookID,String password)
                throws RemoteException {
            service.openBookPath(path, bookName, bookID,password);
        }

        @Override
        public String getLocalPath() throws RemoteException {
            return null;
        }

        @Override
        public String showMessage() throws RemoteException {
            return service.msg;
        }

        @Override
        public boolean isOpened() throws RemoteException {
            return isOpened;
        }
    }
}
