/*
 * Deletes the records checked in the adapter on a background thread, with a progress bar shown
 * around the work. onPreExecute shows the bar, doInBackground walks the adapter's selection,
 * deletes each checked record through EducationRecordManager and then resets the checkboxes, and
 * onPostExecute tells the dialog the data changed, reloads derived data in the hosting reader or
 * viewer activity and hides the bar.
 */
package com.galvovex.dps.view.eduactionrecord.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.SparseBooleanArray;

import com.galvovex.dps.core.ViewerActivity;
import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.utils.MyAlertMessage;
import com.galvovex.dps.view.eduactionrecord.adapter.EducationRecordAdapter;
import com.galvovex.dps.view.eduactionrecord.business.EducationRecordManager;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.ui.EducationRecordDialog;

import java.util.List;

public class DeleteRecordAsyncTask extends AsyncTask<String, Void, String> {
	private Context mContext;
	private EducationRecordAdapter mEducationRecordAdapter;
	private EducationRecordDialog mEducationRecordDialog;

	public DeleteRecordAsyncTask(Context context, EducationRecordAdapter adapter, EducationRecordDialog eDialog) {
		mContext = context;
        mEducationRecordAdapter = adapter;
        mEducationRecordDialog = eDialog;
	}

	@Override
	protected void onPreExecute() {
		MyAlertMessage.showProgressBar("数据正在删除中...", mContext);
	}

	@Override
	protected void onPostExecute(String result) {
		mEducationRecordDialog.onChangeData();
        // Only these two activity types are reloaded; any other context gets just the dialog
        // refresh.
        if (mContext instanceof ReaderActivity) {
            ((ReaderActivity) mContext).reloadDerivedData();
        } else if (mContext instanceof ViewerActivity) {
            ((ViewerActivity) mContext).reloadDerivedData();
        }
        MyAlertMessage.dismissProgress();
	}

	@Override
	protected String doInBackground(String... params) {
		SparseBooleanArray isSelected = mEducationRecordAdapter.getSelectedArray();//获取选中的复选框
        List<EducationRecord> list = mEducationRecordAdapter.getList();
        // Selection keys are positions in the adapter's list, so that list must keep its order
        // while this runs; keys mapped to false are skipped.
        for (int i = 0, length = isSelected.size(); i < length; i++) {
            if (isSelected.get(isSelected.keyAt(i))) {
                EducationRecordManager.delete(mContext, list.get(isSelected.keyAt(i)));//删除选中的记录
            }
        }
        mEducationRecordAdapter.reFreshCheckBoxs();//刷新复选框
		// The result is always null; onPostExecute does not use it.
		return null;
	}
}
