/*
 * Shares one education record. run calls upload with the context, user, book and record captured
 * at construction, then reports the boolean result to the optional listener. upload first zips and
 * uploads the record through UploadEducationManager. It then builds a per-record folder under the
 * share directory holding a JSON file and a copy of recordIcon.png, compresses that folder into a
 * sibling zip, deletes the folder and posts the zip to the cloudstore/share endpoint. Only an HTTP
 * 200 whose body is exactly "YES" counts as success.
 */
package com.galvovex.dps.view.eduactionrecord.share;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.utils.Formater;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.decompress.zip.EducationRecordZipCompressor;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.sync.HttpRequestManager;
import com.galvovex.dps.view.eduactionrecord.sync.UploadEducationManager;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.util.EntityUtils;

/**
 * 笔记分享管理类
 *
 */
public class UploadShareManager implements Runnable {

    private Context mContext;

    //书籍标识
    private String mBookId;

    //用户标识
    private String mUserId;

    //笔记实体类
    private  EducationRecord mEducationRecord;

    private OnFinishShareListener onFinishShareListener;

    private static final String TAG = "UploadShareManager";

    private static final String YES = "YES";



    /**
     * The user and book ids are read from the record here, so educationRecord must not be null;
     * run later uses these captured strings rather than re-reading the record.
     */
    public UploadShareManager(Context context,EducationRecord educationRecord,OnFinishShareListener onFinishShareListener){
        super();

        mContext = context;
        mBookId = educationRecord.getBookId();
        mUserId =   educationRecord.getUserId();
        mEducationRecord = educationRecord;
        this.onFinishShareListener = onFinishShareListener;

    }


    /**
     * Works only on its arguments, not on the fields, and returns true only after both uploads
     * succeed and the share post answers "YES".
     */
    public boolean upload(Context context,String userId,String bookId,EducationRecord educationRecord){


        //读取偏好设置
        SharedPreferences sp = context.getSharedPreferences("data",Context.MODE_PRIVATE);

        //得到书籍的名称
        String bookName = sp .getString("book_name", "UnknowBookName");

        String eRecordId = educationRecord.getId();

        UploadEducationManager uEducationManager = new UploadEducationManager(context,userId,bookId,bookName);

        //笔记的文件夹路径
        String directory = EducationRecordUtil .getFileName(userId, eRecordId, null);


        String shareFileDirectory = EducationRecordUtil.getFileShareManager(  userId,  bookId);

        //如果要最分享的笔记不存在
        if(!new File(directory).exists()){
            // The record's own folder must already exist; nothing has been created yet, so there
            // is nothing to clean up.
            return false;
        }

        //如果存放分享笔记的总文件夹不存在
        if(!new File(shareFileDirectory).exists()){
            FileHandlerUtil.createNewDirectory(shareFileDirectory);
        }

        //在该文件夹上新建一个该分享笔记的专有笔记:字符串缓冲区
        StringBuffer unShareDirectory = new StringBuffer();
        // The per-record folder is the share directory plus the record id, so a share directory
        // ".../share" and id "42" give ".../share/42", which is later compressed to
        // ".../share/42.zip".
        unShareDirectory  .append(shareFileDirectory).append(File.separatorChar).append(eRecordId);
        //新建分享笔记的专属文件夹
        FileHandlerUtil .createNewDirectory(unShareDirectory.toString());

        //未分享文件夹的对象
        File unShareDirectoryfile = new File( unShareDirectory.toString());;


        //将要的压缩list的zip文件
        String filePath = uEducationManager.makeZip(unShareDirectoryfile, EducationRecordUtil.getFileShareSendManager(userId, bookId)+File.separatorChar+unShareDirectoryfile.getName()+".zip", educationRecord);

        // A null or empty path means makeZip produced nothing, so the freshly created per-record
        // folder is removed before giving up.
        if(filePath==null||filePath.equals("")){

            LogTag.i(TAG, "清除脏数据");
            //删除分享笔记的专有笔记
            FileHandlerUtil .deleteDirectory(unShareDirectory.toString());

            return false;
        }


        //上传笔记压缩包
        if(!uEducationManager.uploadZip(new File(filePath), educationRecord)){
            new File(filePath).delete();
            return false;
        }

        //需要分享的笔记原笔记的recordIcon
        StringBuffer recordIconDirectory = new StringBuffer();
        recordIconDirectory.append(directory).append(File.separatorChar).append("recordIcon.png");

        //如果分享文件没有，则新建
        if(!unShareDirectoryfile .exists()){
            FileHandlerUtil .createNewDirectory(unShareDirectory.toString());
        }

        //生成笔记的json文件
        EducationRecord eRecord = uEducationManager.makeJsonFileById(educationRecord, unShareDirectory.toString()+File.separatorChar+eRecordId+".json");


        if(eRecord==null){
            //删除分享笔记的专有笔记
            FileHandlerUtil .deleteDirectory(unShareDirectory.toString());
            return false;
        }

        //拷贝该recordIcon
        FileHandlerUtil .copyFile(recordIconDirectory.toString(), unShareDirectory.toString()+File.separatorChar+ "recordIcon.png");

        //将分享笔记专有的文件夹压缩成zip

        try {
            // On compression failure both the folder and any partly written zip are removed.
            EducationRecordZipCompressor.compress (unShareDirectory .toString(), unShareDirectory .toString()+".zip");
        } catch (IOException e1) {
            e1.printStackTrace();
            LogTag.i(TAG, "120--压缩失败");
            FileHandlerUtil .deleteDirectory(unShareDirectory.toString());

            new File(unShareDirectory.toString()+".zip").delete();
            return false;
        }


        //删除分享笔记的专有笔记
        FileHandlerUtil .deleteDirectory(unShareDirectory.toString());


        //发送压缩包
        /**
         * 1、请求方式：Post
         * 2、请求参数：type=share&userid=&bookid=&version=&pagenum=&id=
         * 3、参数  type:指操作类型，提交文件时将type=share，
         * 4、参数userid:用户Id
         * 5、参数bookid:书籍Id
         * 6、参数version:笔记创建时间
         * 7、参数pagenum:书籍阅读页码
         * 8、参数id:表示提交文件唯一标识
         */

        StringBuffer url = new StringBuffer();
        // pagenum is sent one lower than the stored page, e.g. page 5 goes out as 4, and the book
        // id is passed through addAndroidVersion first.
        url.append(Formater.formatUrl(DPSApplication.cloudStorageIPAddress, "cloudstore/share"))
                .append("?type=share")
                .append("&userid=")
                .append(eRecord.getUserId())
                .append("&bookid=")
                .append(HttpRequestManager.addAndroidVersion(eRecord.getBookId()))
                .append("&version=")
                .append(eRecord.getTimeCreated())
                .append("&pagenum=")
                .append(eRecord.getPageNum()-1)
                .append("&id=")
                .append(eRecord.getId());


        HttpResponse response;
        try {
            // Either exception deletes the zip and reports failure.
            response = HttpRequestManager.postFile(url.toString(), unShareDirectory.toString()+".zip");
        } catch (ClientProtocolException e) {
            e.printStackTrace();

            //删除Zip包
            new File(unShareDirectory.toString()+".zip").delete();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            //删除Zip包
            new File(unShareDirectory.toString()+".zip").delete();
            return false;
        }


        if(response != null &&response.getStatusLine().getStatusCode() == 200){
            HttpEntity localEntity = response.getEntity();


            String resultValue = null;
            try {
                // If reading the body fails, resultValue stays null and the "YES" check below
                // fails, so the result is false.
                resultValue = EntityUtils.toString(localEntity);
            } catch (ParseException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            LogTag.i(TAG, "resultValue:" + resultValue);

            //删除Zip包
            new File(unShareDirectory.toString()+".zip").delete();

            // The match is exact and case-sensitive; the zip has already been deleted whichever
            // way this goes.
            if(!"YES".equals(resultValue)){
                return false;
            }else{
                LogTag.i(TAG, "分享成功");
                return  true;
            }

        }
        // For a non-200 response the entity is consumed so the connection's content is released
        // before the zip is deleted.
        if(response != null && response.getEntity() != null){
            try {
                response.getEntity().consumeContent();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        //删除Zip包
        new File(unShareDirectory.toString()+".zip").delete();
        return false;

    }


    /**
     * 分享的回调接口
     *
     */
    public interface OnFinishShareListener{
        /**
         * 完成分享的监听器
         */
        public void onFinishShare();

        /**
         * 分享失败的监听器
         */
        public void onFailedShare();

    }

    @Override
    public void run() {


        // upload does disk and network I/O, so run blocks its thread until the whole share
        // finishes.
        boolean flag = upload(mContext, mUserId, mBookId, mEducationRecord);
        // With no listener the result is simply dropped.
        if(onFinishShareListener==null){
            return ;
        }

        if(!flag){
            onFinishShareListener.onFailedShare();
        }else{
            onFinishShareListener.onFinishShare();
        }

    }
}
