/*
 * Syncs the locally stored delete list for one user and book. The constructor clears the static
 * isDeleteFinish flags on SynEducationRecordManager and SynEpubEducationRecordManager. run either
 * sets both back to true and notifies the listener when no delete file exists, or hands the file
 * path and listener to HttpRequestManager.syncDeleteEducationRecord.
 */
package com.galvovex.dps.view.eduactionrecord.sync;

import android.content.Context;

import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;

import java.io.File;

/**
 * 删除笔记同步管理类
 *
 */
public class DeleteEducationManager implements Runnable{

    /**
     * 删除完成的监听器
     *
     */
    public interface OnDeleteFinishListener{
        //笔记删除完成
        public void onDelteFinish();
        //笔记删除失败
        public void onFailDelete(String result);
    }

    //用户标识
    private String userId;

    //书籍标识
    private String bookId;

    //内部删除监听器
    private  OnDeleteFinishListener onDeleteFinishListener;

    private  Context mContext;

    //标签
    private static final String TAG = "UploadEducation";


    public DeleteEducationManager(Context context,String userId,String bookId,OnDeleteFinishListener deleteFinishListener){

        this.userId = userId;
        this.bookId = bookId;
        this.onDeleteFinishListener = deleteFinishListener;
        mContext = context;

        //是否删除成功设置为false
        SynEducationRecordManager.isDeleteFinish = false;
        SynEpubEducationRecordManager.isDeleteFinish = false;
    }

    @Override
    public void run() {

        String filename = EducationRecordUtil.getFileDeleteManager(userId, bookId);

        File file = new File(filename);

        //如果删除文件已经不存在
        if(!file.exists()){
            // No delete file means nothing is pending, so deletion is treated as finished
            // immediately.
            SynEducationRecordManager.isDeleteFinish = true;
            SynEpubEducationRecordManager.isDeleteFinish = true;
            if(onDeleteFinishListener!=null){
                onDeleteFinishListener.onDelteFinish();
            }
        }else {
            //如果删除文件存在，同步删除列表
            HttpRequestManager.syncDeleteEducationRecord(mContext, userId, bookId, filename,onDeleteFinishListener);
        }

    }


}
