/*
 * Syncs one user's cloud-stored education records for one book into local storage. It asks the
 * cloud store for the ids and versions it holds and compares them with the local database. Local
 * records the cloud holds in a newer version, and local-only records with no pending files, are
 * deleted. It then requests download URLs for the new or changed ids and hands them to the group
 * downloader. Each finished zip goes to afterDownload, which unpacks it and queues a Record. A
 * later call to finish() writes the queued records into the databases, moves their files and
 * applies epub reading progress. The static state flag and
 * SynEpubEducationRecordManager.isSyncDownloadFinish report whether a sync is running.
 */
package com.galvovex.dps.view.eduactionrecord.sync;

import android.content.Context;
import android.util.Log;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.db.cf.business.TextBookSQLiteDatabase;
import com.galvovex.dps.utils.Formater;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.decompress.zip.ZipDecompression;
import com.galvovex.dps.utils.download.DownloadListener;
import com.galvovex.dps.utils.download.downloadgroup.DownloadAllFinishedListener;
import com.galvovex.dps.utils.download.downloadgroup.DownloadFileGroupsManager;
import com.galvovex.dps.view.eduactionrecord.business.EducationRecordManager;
import com.galvovex.dps.view.eduactionrecord.dao.IEducationRecordDao;
import com.galvovex.dps.view.eduactionrecord.dao.impl.EducationRecordDao;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.threadpool.MyThreadPool;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.oblefen.db.BookSettings;
import org.oblefen.db.BookSettingsSQLiteDatabase;
import org.oblefen.db.NoteRecord;
import org.oblefen.db.NoteRecordSQLiteDatabase;
import org.oblefen.epub.BookSettingsUtils;
import org.oblefen.epub.NoteRecordUtil;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Epub螺旋阅读下载
 */
public class DownloadEpubEducationManager implements Runnable {

    /**
     * Log tag used by most log calls here; other calls use ad hoc tags.
     */
    private static final String TAG = "DownloadEducationManager";


    /**
     * Context, user and book captured at construction; getDataFromDB, the download paths and
     * dealRecords read these fields.
     */
    private Context mContext;
    private String userId;
    private String bookId;

    /**
     * 同步下载完毕回调函数
     */
    private OnSynDownloadListener onSynDownloadListener;

    /**
     * Per-file completion listener that is only forwarded to DownloadFileGroupsManager just before
     * downloads start, so register it before run().
     */
    private MyThreadPool.OnFinishEachTaskListener onFinishEachTaskListener;

    /**
     * Must be called before the download phase begins to have any effect, since the listener is
     * handed over only once per sync.
     */
    public void regedistFinishEachTaskListener(MyThreadPool.OnFinishEachTaskListener
                                                       onFinishEachTaskListener) {
        this.onFinishEachTaskListener = onFinishEachTaskListener;
    }


    /**
     * Queue of unpacked downloads filled by afterDownload and drained only by dealRecords, which
     * clears it at the end.
     */
    private ArrayList<Record> records = new ArrayList<>();

    /**
     * One unpacked download: its record id, the temp folder it was extracted into, and the share
     * state to store with it.
     */
    private class Record {
        String id;
        String deComPath;
        int shareState;
    }



    /**
     * Values of the static state flag; a new run starts only when it is FINISHED.
     */
    private static final int DOWNLOADING = 1;

    private static final int FINISHED = 2;

    /**
     * Static and volatile, so every instance shares one flag and reads the latest value across
     * threads; it stays DOWNLOADING until a terminal branch of the sync, or the download group's
     * finishAll, resets it.
     */
    private static volatile int state = FINISHED;

    /**
     * Keeps the context and ids for later calls; no work starts until run() or
     * synDownloadEducationRecord is invoked.
     */
    public DownloadEpubEducationManager(Context context, String userId, String bookId) {
        this.mContext = context;
        this.userId = userId;
        this.bookId = bookId;
    }

    /**
     * 注册同步操作结束监听器
     *
     * @param onSynDownloadListener
     */
    public void regedistSynDownloadListener(OnSynDownloadListener onSynDownloadListener) {
        this.onSynDownloadListener = onSynDownloadListener;
    }


    /**
     * Runs on whatever thread or pool executes this Runnable; the sync itself blocks on network
     * requests.
     */
    @Override
    public void run() {
        // A run is skipped while any instance is mid-sync, because state is static. The flag is
        // checked and set under the class lock, so only one instance can start a sync.
        boolean start;
        synchronized (DownloadEpubEducationManager.class) {
            start = state == FINISHED;
            if (start) {
                state = DOWNLOADING;
            }
        }
        if(start)
        {
            synDownloadEducationRecord(mContext, userId, bookId);
        }else{
            LogTag.i(TAG,"正在同步下载数据，请等待");
        }
    }


    /**
     * Every path returns false, so callers learn the outcome from state, isSyncDownloadFinish and,
     * on some paths, the listener.
     */
    public synchronized boolean synDownloadEducationRecord(Context context, String userId,String bookId) {




        //开始网络请求 获取组织云数据
        String url = null;
        HttpResponse response;

        try {
            records.clear();
            // Setting the flag here as well covers calls that come straight to this method rather
            // than through run().
            state = DOWNLOADING;
            SynEpubEducationRecordManager.isSyncDownloadFinish = false;

            LogTag.i("Download", "进入同步下载逻辑");

            // First request, type=update, which returns a JSON array of objects with id and
            // version for what the cloud holds.
            url = Formater.formatUrl(DPSApplication.cloudStorageIPAddress, "cloudstore/store") +
                    "?type=update" + "&userid="
                    + userId + "&bookid=" + HttpRequestManager.addAndroidVersion(bookId);


            response = HttpRequestManager.doHttpPostRequest(url, null);
            LogTag.i("download获得第一次请求状态",""+response.getStatusLine().getStatusCode());


            // Any status other than 200 falls to the final else, which only resets the two flags.
            if (response.getStatusLine().getStatusCode() == 200) {
                HttpEntity localEntity = response.getEntity();
                //result即为json串数据
                String resultValue = EntityUtils.toString(localEntity);


                LogTag.i("download--resultValue",""+resultValue);

                //网络请求拿回的数据为空时直接结束
                if(resultValue == null || resultValue.equals("")){
                    // An empty body ends the sync without calling the finish listener.
                    state = FINISHED;
                    SynEpubEducationRecordManager.isSyncDownloadFinish = true;
                    return false;

                }

                JSONArray jsonArray = new JSONArray(resultValue);
                //组织云数据

                LogTag.i(TAG,"组织云平台数据");
                // Each cloud entry becomes a map with keys id and version; array items that are
                // not JSON objects are skipped.
                List<HashMap<String, String>> cloudDataList = new LinkedList<>();
                if (jsonArray != null) {

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject =null;
                        //遍历jsonarray数组，把每一个对象转成json对象
                        try {
                            jsonObject = (JSONObject) jsonArray.get(i);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogTag.i(TAG,""+e.getMessage());
                        }
                        if(jsonObject == null){
                            continue;
                        }
                        HashMap<String, String> map = new HashMap<>();
                        try {
                            map.put("id",jsonObject.getString("id"));
                            map.put("version",jsonObject.getString("version"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogTag.i(TAG,""+e.getMessage());
                        }
                        cloudDataList.add(map);
                    }
                }


                LogTag.i(TAG,"组织数据库数据");
                //获取本地数据库的数据
                List<EducationRecord> sqlinklist = getDataFromDB(context);
                // Ids to request for download; sqlinklist is shrunk during matching, so what
                // remains afterwards is local-only records.
                List<HashMap<String, String>> resultList = new LinkedList<>();

                //对比数据库与组织云里的数据
                boolean found;
                LogTag.i(TAG,"数据比对");
                // For each cloud entry the local list is searched by id. A match is removed from
                // sqlinklist either way, and the id is requested only if the cloud version is
                // larger. A cloud id with no local match is always requested.
                for (int i = 0; i < cloudDataList.size(); i++) {
                    found = false;
                    for (int k = 0; k < sqlinklist.size(); k++) {
                        if (cloudDataList.get(i).get("id").equals(
                                sqlinklist.get(k).getId())) {

                            found = true;
                            // Cloud version is parsed as a long and compared with the local
                            // creation time; for example, version "120" against timeCreated 100
                            // deletes the local record and requests the cloud copy, while "100"
                            // against 100 keeps the local one.
                            if (Long.valueOf(cloudDataList.get(i).get("version")) >
                                    sqlinklist.get(k).getTimeCreated()) {
                                //云端版本较新：删除本地记录并重新下载
                                sqlinklist.get(k).setShareState(1);
                                LogTag.i("第一次比对删除",""+sqlinklist.get(k).getId());
                                EducationRecordManager.delete(context, sqlinklist.get(k));

                                sqlinklist.remove(k);
                                resultList.add(cloudDataList.get(i));

                            } else {
                                //2.走正常逻辑
                                sqlinklist.remove(k);
                            }
                            break;
                        }
                    }
                    if (!found) {
                        resultList.add(cloudDataList.get(i));
                    }
                }

                //遍历数据库剩余的数据   如果数本地有文件那就保留 如果没有那就删除

                LogTag.i(TAG,"数据库list的剩余数据");
                // Local records the cloud does not list are kept if a pending upload folder or
                // send file carries their id, if their share state is not 0, or if their type is
                // 9, the type whose meta and extra dealRecords treats as reading progress.
                if (sqlinklist.size() > 0) {

                    for (EducationRecord eRecord : sqlinklist) {
                        boolean exist = false;
                        File[] directorys = FileHandlerUtil.getAllDirectory(
                                EducationRecordUtil.getFileUploadManager(userId, bookId));
                        File[] files = FileHandlerUtil.getAllFiles(
                                EducationRecordUtil.getFileSendManager(userId, bookId));
                        if (directorys != null) {
                            for (File file : directorys) {
                                LogTag.i("第一个for循环",""+file.getName());
                                if (eRecord.getId().equals(file.getName())) {
                                    exist = true;
                                    break;
                                }
                            }
                        }
                        if (files != null) {
                            for (File file : files) {
                                String fileId = file.getName().substring(0,
                                        file.getName().lastIndexOf("."));
                                LogTag.i("第一个for循环",""+fileId);
                                if (eRecord.getId().equals(fileId)) {
                                    exist = true;
                                    break;
                                }
                            }
                        }
                        //本地没有待上传文件、未共享且不是阅读进度记录的删除
                        if (!exist && eRecord.getShareState() == 0 && eRecord.getRecordType() != 9) {
                            // The record's share state is set to 1 before it is passed to the
                            // delete call.
                            eRecord.setShareState(1);
                            LogTag.i("第二次比对删除",""+eRecord.getId());
                            EducationRecordManager.delete(context, eRecord);
                        }
                    }

                }

                LogTag.i(TAG,"剩余数据"+resultList.size());
                // Builds the idlist parameter, for example [{"id":"a1","version":"120"}], one
                // object per requested id.
                JSONArray resultArray = new JSONArray();
                for (HashMap<String, String> m : resultList) {
                    JSONObject jObject = new JSONObject();
                    try {
                        jObject.put("id", m.get("id"));
                        jObject.put("version", m.get("version"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogTag.i(TAG,""+e.getMessage());
                    }
                    resultArray.put(jObject);
                }

                try {
                    LogTag.i(TAG,"发送第二次请求"+resultList.size()+"条记录");
                    List<NameValuePair> paramsList = new ArrayList<>();
                    paramsList.add(new BasicNameValuePair("idlist", resultArray.toString()));
                    // Second request, type=download, posts the idlist as a form field and expects
                    // a JSON array of objects with url and id.
                    url = Formater.formatUrl(DPSApplication.cloudStorageIPAddress, "cloudstore/store") +
                            "?type=download" + "&userid=" + userId + "&bookid=" +
                            HttpRequestManager.addAndroidVersion(bookId);
                    HttpResponse httpResponse = HttpRequestManager.doHttpPostRequest(url, paramsList);
                    LogTag.i(TAG,"第二次请求给回应");


                    if (httpResponse.getStatusLine().getStatusCode() == 200) {

                        String strValue = EntityUtils.toString(httpResponse.getEntity());
                        LogTag.i("download--第二次请求返回数据",""+strValue);
                        // An empty reply or an empty array means nothing to fetch, so the sync
                        // ends here and the finish listener is called.
                        if(strValue == null || strValue.equals("") || strValue.equals("[]")){

                            state = FINISHED;
                            SynEpubEducationRecordManager.isSyncDownloadFinish = true;
                            if(onSynDownloadListener != null){
                                onSynDownloadListener.onSynDownloadFinished();
                            }
                            return false;

                        }
                        JSONArray jArray;
                        try {
                            jArray = new JSONArray(strValue);
                            if (jArray == null) {
                                return false;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogTag.i(TAG,""+e.getMessage());
                            state = FINISHED;
                            SynEpubEducationRecordManager.isSyncDownloadFinish = true;
                            return false;
                        }



                        // 拿到了回应的json数组以后遍历获取URL然后传递给下载中心下载文件
                        List<HashMap<String, String>> urlist = new ArrayList<>();
                        // Only entries with both a non-empty url and a non-empty id are kept for
                        // download; everything else is dropped silently.
                        for (int i = 0; i < jArray.length(); i++) {

                            JSONObject jObject = null;
                            //遍历jsonarray数组，把每一个对象转成json对象
                            try {
                                jObject = (JSONObject) jArray.get(i);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                LogTag.i(TAG,""+e.getMessage());
                            }
                            if (jObject == null) {
                                continue;
                            } else {

                                String urlname = null;
                                String id = null;
                                try {
                                    urlname = (String) jObject.get("url");
                                    id = (String) jObject.get("id");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    LogTag.i(TAG,""+e.getMessage());
                                }
                                if (urlname != null && !(urlname.equals(""))
                                        && id != null && !(id.equals(""))) {
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("id", id);
                                    map.put("url", urlname);
                                    urlist.add(map);
                                }
                            }
                        }


                        //遍历每个URL传递给文件下载中心下载文件

                        Map<String, String> pathMap = new HashMap<>();
                        // Both maps are keyed by URL, so two entries with the same URL keep only
                        // the last id and listener.
                        final Map<String, DownloadListener> listenerMap = new HashMap<>();
                        for (Map<String, String> cur : urlist) {
                            final String strurl = cur.get("url");
                            final String id = cur.get("id");

                            LogTag.i("download--获取第二次请求并下载的每个URL",""+strurl);

                            // 下载目录
                            String path = EducationRecordUtil.EDUCATIONRECORD_PATH +
                                    File.separatorChar + userId + File.separatorChar + bookId +
                                    File.separatorChar + "fileSynManager" + File.separatorChar +
                                    "tempDownloadManager";

                            // All downloads of this user and book share one temp folder, created
                            // on first use.
                            if (!new File(path).exists()) {
                                FileHandlerUtil.createNewDirectory(path);
                            }
                            // 下载到本地的路径
                            String filePath = path + File.separatorChar + id + ".zip";
                            // The id becomes part of a file name, so any id whose canonical path
                            // falls outside the temp folder, such as one with ../ segments, is
                            // skipped.
                            if (!isInsideDirectory(new File(path), new File(filePath))) {
                                LogTag.i(TAG, "跳过无效id: " + id);
                                continue;
                            }
                            pathMap.put(strurl, filePath);
                            // Each completed file is unpacked and queued with share state 0; the
                            // database work waits until finish().
                            listenerMap.put(strurl, new DownloadListener() {
                                @Override
                                public void finishDownload(String path) {
                                    afterDownload(context, userId, path, 0);
                                }
                            });
                        }
                        // Static registration, so the listener applies to the group downloader as
                        // a whole, not only to this manager.
                        DownloadFileGroupsManager.registOnFinishEachTaskListener(
                                onFinishEachTaskListener);
                        // The downloads run asynchronously; finishAll is what resets both flags
                        // and notifies the listener once the whole group is done.
                        DownloadFileGroupsManager.startDownload(userId, pathMap,listenerMap, new DownloadAllFinishedListener() {
                            @Override
                            public void finishAll() {
                              state = FINISHED;
                                SynEpubEducationRecordManager.isSyncDownloadFinish = true;
                              if(onSynDownloadListener != null){
                                  onSynDownloadListener.onSynDownloadFinished();
                              }
                          }
                      });
                      // Returns while downloads may still be running, so state stays DOWNLOADING
                      // until finishAll fires.
                      return false;

                    }else{

                        state = FINISHED;
                        SynEpubEducationRecordManager.isSyncDownloadFinish = true;
                        return false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    state = FINISHED;
                    SynEpubEducationRecordManager.isSyncDownloadFinish = true;
                    return false;
                }
            }else{

                state = FINISHED;
                SynEpubEducationRecordManager.isSyncDownloadFinish = true;
            }

        } catch (IOException e) {

            //返回IOException时候不发送通知 静默吃掉异常
            state = FINISHED;
            // IO failures reset the flags without a stack trace or listener call; other exceptions
            // below are printed first.
            SynEpubEducationRecordManager.isSyncDownloadFinish = true;
        } catch (Exception e) {
            e.printStackTrace();
            state = FINISHED;
            SynEpubEducationRecordManager.isSyncDownloadFinish = true;
        }
        return false;
    }

    /**
     * Compares canonical paths, which resolve . and .. segments. Appending the separator means a
     * sibling such as tempDownloadManagerX does not match the base tempDownloadManager. A path
     * that cannot be resolved counts as outside.
     */
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 获取数据库book对应本地的记录
     */
    public List<EducationRecord> getDataFromDB(Context context) {
        // Loads every local record for this user and book. A null DAO result becomes an empty
        // mutable list, because the caller removes items from it.
        List<EducationRecord> sqlList;
        IEducationRecordDao iDao = new EducationRecordDao(context);
        sqlList = iDao.getAllInTextBook(userId, bookId, true);
        iDao.close();

        List<EducationRecord> list = new LinkedList<>();
        if (sqlList != null) {
            list = sqlList;
        }

        return list;
    }





    /**
     * 下载完成后的操作
     */
    public void afterDownload(Context context, String userId, String localpath, int shareState) {

        // 这里是指每一个zip文件下载下来后的操作
        File file = new File(localpath);

        // A missing file is ignored, so no Record is queued for it.
        if (file.exists()) {
            //解压zip文件到文件名的文件夹里
            String deComPath = localpath.substring(0, localpath.lastIndexOf("."));
            try {
                ZipDecompression.decompression(localpath, deComPath);
            } catch (IOException e) {
                e.printStackTrace();
                LogTag.i(TAG,""+e.getMessage());
                return;
            }
            //删除压缩包文件
            file.delete();

            //文件夹列表里读取所有文件的名字（拿到json文件名和zip文件名为id的zip包）
            File directory = new File(deComPath);
            // list() returns null when the unpacked path is not a readable directory; that folder
            // is deleted and nothing is queued.
            String[] names = directory.list();

            // The id is the zip's file name up to its last dot, a1 in the example above.
            String id = file.getName().substring(0, file.getName().lastIndexOf("."));

            //循环取出zip包文件名，解压到以id命名的目录
            if (names != null) {
                for (String name : names) {
                    // Every inner entry whose name contains .zip is unpacked into the same
                    // deComPath/id folder and then deleted, so several inner zips merge into one
                    // folder.
                    if (name.contains(".zip")) {
                        LogTag.i("zip", "" + name);
                        try {
                            ZipDecompression.decompression(deComPath +
                                    File.separatorChar + name, deComPath +
                                    File.separatorChar + id);
                        } catch (IOException e) {
                            e.printStackTrace();
                            LogTag.i(TAG,""+e.getMessage());
                            return;
                        }
                        //删除压缩包文件
                        new File(deComPath + File.separatorChar + name).delete();
                    }
                }
            } else {
                //非法文件夹删除
                FileHandlerUtil.deleteDirectory(deComPath);
                return;
            }

            //此时的deComPath为当前的解压后的目录 deComPath + File.separatorChar + id 这是对zip文件解压的路径
            if (id != null && !id.equals("")) {

                // Queued for dealRecords, which expects deComPath/id.json and the folder
                // deComPath/id.
                Record record = new Record();
                record.id = id;
                record.deComPath = deComPath;
                record.shareState = shareState;
                records.add(record);
            }
        }

    }


    public void finish() {
        // Only here is the records queue processed. It should follow the downloads whose
        // afterDownload calls fill the queue; entries queued after this call wait for the next
        // one.
        dealRecords();
    }

    private void dealRecords() {

        // The four database helpers are opened once for the whole batch and closed after the loop;
        // nothing is opened when the queue is empty.
        if (records.size() > 0) {
            NoteRecordSQLiteDatabase noteRecordDb = new NoteRecordSQLiteDatabase(mContext);
            BookSettingsSQLiteDatabase bookSettingsDb = new BookSettingsSQLiteDatabase(mContext);
            //更改book进度
            TextBookSQLiteDatabase sqLiteDatabase = new TextBookSQLiteDatabase(mContext);
            IEducationRecordDao iDao = new EducationRecordDao(mContext);
            for (Record r : records) {
                String id = r.id;
                String deComPath = r.deComPath;
                int shareState = r.shareState;
                if (id != null && !id.equals("")) {
                    LogTag.i("id", "" + id);

                    //读取json文件 以及笔记文件加载到数据库
                    String content = FileHandlerUtil.readFile(deComPath +
                            File.separatorChar + id + ".json");

                    // content is the record metadata at the top of the unpacked folder; content2
                    // is the epub note file inside the id folder.
                    String content2 = FileHandlerUtil.readFile(deComPath +
                            File.separatorChar + id + File.separatorChar + NoteRecordUtil.EPUB_NOTE);

                    LogTag.i("json串", "" + content);

                    // Notes are saved before, and regardless of whether, the metadata parses into
                    // a record.
                    if (content2 != null && !content2.equals("")) {
                        NoteRecord nRecord = NoteRecordUtil.jsonToNoteRecord(content2);
                        //保存到epub数据库
                        if (nRecord != null) {
                            noteRecordDb.insertNoteOrUpdate(nRecord);
                        }
                    }


                    if (content != null) {

                        // Metadata that does not parse discards the whole unpacked folder and
                        // moves to the next queued record.
                        EducationRecord eRecord = EducationRecordUtil.jsonToEducationRecord(content);
                        if (eRecord == null) {
                            FileHandlerUtil.deleteDirectory(deComPath);
                            continue;
                        }
                        eRecord.setShareState(shareState);
                        //判断接收记录是否存在记录  如果存在则更新数据  不存在创建数据

                        boolean isSave;
                        // Upsert: a record not found by id is saved, otherwise updated; a false
                        // result sends the folder to deletion below.
                        if (iDao.getEducationRecordByID(eRecord) == null) {
                            isSave = iDao.save(eRecord);
                            Log.i("text", "执行了保存进度得操作");
                        } else {
                            isSave = iDao.updateEducationRecordByID(eRecord);
                            Log.i("text", "执行了更新进度的操作");
                        }


                        if (isSave) {

                            //删除根目录的json文件
                            new File(deComPath + File.separatorChar + id + ".json").delete();

                            //将文件移动到新的目录 (被操作的文件存在)
                            if (new File(deComPath + File.separatorChar + id).exists()) {
                                // The target folder for this user and id is emptied if it exists,
                                // or created if not, before the unpacked id folder is renamed onto
                                // it.
                                File to = new File(EducationRecordUtil.getFileName(userId, id, null));

                                if (!to.exists()) {
                                    to.mkdirs();
                                } else {
                                    FileHandlerUtil.deleteDirectory(to.getAbsolutePath());
                                }
                                try {
                                    Thread.sleep(50);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                //文件重命名均到新目录list下面
                                new File(deComPath + File.separatorChar + id).renameTo(to);

                            }

                            //清空之前文件夹
                            FileHandlerUtil.deleteDirectory(deComPath);

                            // epub中保存阅读进度
                            if (eRecord.getRecordType() == 9) {
                                // Reading progress comes from the readprocess key of the
                                // URL-decoded meta JSON. optString yields an empty string when the
                                // key is missing, so progress is null only when meta is empty.
                                String meta = eRecord.getMeta();
                                JSONObject jsonObject;
                                String progress = null;
                                try {

                                    if (meta != null && !meta.equals("")) {
                                        jsonObject = new JSONObject(URLDecoder.decode(meta.toString()));
                                        progress = jsonObject.optString("readprocess");
                                    }
                                    Log.i("text", "获取到了阅读 进度: progress: " + progress);

                                    // Book settings are applied only for records carrying this
                                    // fixed name and a non-null extra, which is URL-decoded and
                                    // parsed into BookSettings.
                                    if (eRecord.getName() != null && eRecord.getName().equals("epub的阅读进度")) {

                                        if (eRecord.getExtra() != null) {

                                            BookSettings bookSettings = BookSettingsUtils.jsonToBookSettings
                                                    (URLDecoder.decode(eRecord.getExtra().toString()));
                                            bookSettingsDb.insertBookSettingsOrUpdate(bookSettings);
                                            Log.i("text", "获取到了epub的阅读 进度: mark: " + bookSettings.getBookMark());
                                            Log.i("text", "获取到了epub的阅读 进度: mark1: " + bookSettings.getBookMark_1());
                                            Log.i("text", "获取到了epub的阅读 进度: progress: " + progress);

                                        }

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // The textbook row is matched by the URL-decoded book id of the
                                // record, not by this manager's bookId field.
                                if (progress != null) {
                                    sqLiteDatabase.updateTextBookColumnItem("read_progress",
                                            progress, URLDecoder.decode(eRecord.getBookId()));
                                }

                            }


                            LogTag.i("文件拷贝成功", "文件拷贝成功");
                            LogTag.i(TAG,"调用界面更新");
                        } else {
                            //插入数据库失败先删除文件
                            FileHandlerUtil.deleteDirectory(deComPath);
                            LogTag.i("数据库保存失败", "数据库保存失败");
                        }

                    } else {
                        FileHandlerUtil.deleteDirectory(deComPath);
                    }
                }
            }
            // Helpers are closed and the queue cleared, so a second finish() call does not process
            // the same downloads again.
            noteRecordDb.close();
            bookSettingsDb.close();
            sqLiteDatabase.close();
            iDao.close();
            records.clear();
        }
    }


    /**
     * 同步下载完毕回调函数
     */
    public interface OnSynDownloadListener {
        /**
         * Called when the download phase ends through finishAll or an empty second reply; other
         * early exits do not call it.
         */
        void onSynDownloadFinished();
    }


}
