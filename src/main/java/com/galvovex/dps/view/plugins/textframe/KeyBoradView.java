/*
 * Keyboard text input for a text frame. The constructor inflates an EditText into the parent. init
 * loads the text saved in the record's notetext.txt file into it and leaves it non-editable by
 * touch, and open makes it editable and focused. save compares the field with mCurrentContent, the
 * last loaded or saved text. When it differs, or when the field is empty on both sides, save
 * updates mCurrentContent and starts a worker thread. The worker reads mCurrentContent when it
 * runs, inserts or updates the database record and rewrites the text file.
 */
package com.galvovex.dps.view.plugins.textframe;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.view.eduactionrecord.dao.IEducationRecordDao;
import com.galvovex.dps.view.eduactionrecord.dao.impl.EducationRecordDao;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.sync.UploadHworkManager;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;

public class KeyBoradView implements ITextFrame {
	private EditText mInputEditText;
	/**
	 * Holds "", the placeholder string, or the user's text; init turns a null file read into "",
	 * so save can call equals on it.
	 */
	private String mCurrentContent="";
	private Context mContext;
	private ViewGroup mParent;
	private EducationRecord mRecord;
	public KeyBoradView(Context context,ViewGroup parent) {
		mParent = parent;
		mContext =context;
		mInputEditText = (EditText) LayoutInflater.from(context).inflate(R.layout.textframe_input_txt, null);
		if (DPSApplication.isPad){
			mInputEditText.setTextSize(18F);
		}
		// The field is added to the parent at once, so it is present before init or open runs.
		parent.addView(mInputEditText);
	}

	@Override
	public void init(EducationRecord record) {
		mRecord = record;
		if (record != null) {
			String path = EducationRecordUtil.getFileName(record.getUserId(),
					record.getId(), "notetext.txt");
			mCurrentContent =FileHandlerUtil.readFile(path);
			// The placeholder written for an empty save is not shown, so a frame saved empty
			// reloads as a blank field.
			if (mCurrentContent != null&&!mCurrentContent.equals("未填")) {
				mInputEditText.setText(mCurrentContent);
			}
		}
		if (mCurrentContent == null) {
			mCurrentContent ="";
		}
		
		// The field stays unfocusable by touch until open is called, so init alone only displays
		// text.
		mInputEditText.setFocusableInTouchMode(false);
		mInputEditText.clearFocus();
	}

	@Override
	public void open(EducationRecord record) {
		mRecord = record;
		mInputEditText.setFocusableInTouchMode(true);
		mInputEditText.requestFocus();
	}

	@Override
	public void save() {
		String newInput = mInputEditText.getText().toString();
		// For example, last "" and field "" stores the placeholder. Last placeholder and field ""
		// writes nothing. Last "abc" and field "abd" stores "abd", and equal non-empty text writes
		// nothing.
		if (!mCurrentContent.equals(newInput)) {
			if(!(mCurrentContent.equals("未填")&&newInput.equals(""))){
				mCurrentContent = newInput;
				saveInThread();
			}
		} else {
			if (mCurrentContent.equals("")&&newInput.equals("")) {
				mCurrentContent ="未填";
				saveInThread();
			}
		}
		
	}

	private void saveInThread() {
		// Each save starts its own thread, and the task reads mCurrentContent when it runs rather
		// than when it is created.
		new Thread(new SaveTask()).start();
	}
	
	@Override
	public void releaseResource() {

	}
	
	@Override
	public void onDestroy(){
		mInputEditText.clearFocus();
		// The soft keyboard is hidden using the field's window token; a null service is skipped.
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (null != imm) {
			imm.hideSoftInputFromWindow(mInputEditText.getWindowToken(),0);
		}
	}
	
	class SaveTask implements Runnable {
		@Override
		public void run() {
			IEducationRecordDao iDao =new EducationRecordDao(mContext);
			try {
				// The opened record serves as the lookup key; with none, a new one of type 6 is built
				// and kept in mRecord so later saves reuse its id. A matching stored record is
				// updated, otherwise it is inserted.
				if (mRecord == null) {
					mRecord =((NewTextFrameView)mParent).getNewRecord(6);
				}
				EducationRecord newRecord =mRecord;
				// This overload looks the record up from the record object itself; a null result
				// means no stored copy, so the else branch inserts.
				EducationRecord record = iDao.getEducationRecordByID(newRecord);
				if (record != null) {
					if (iDao.updateEducationRecordByID(record)) {
						String path = EducationRecordUtil.getFileName(record.getUserId(),record.getId(), "notetext.txt");
						// The old text file is deleted before the current text is written to the
						// same path.
						FileHandlerUtil.deleteFile(path);
						FileHandlerUtil.saveFile(path, mCurrentContent);
						UploadHworkManager.getInstance().updateSaveTime();
					}
				}else{
					if(iDao.save(newRecord)){
						((NewTextFrameView)mParent).readPluginInfo(23, null,Integer.valueOf(newRecord.getExfcId()));
						String path = EducationRecordUtil.getFileName(newRecord.getUserId(),newRecord.getId(), "notetext.txt");
						FileHandlerUtil.saveFile(path, mCurrentContent);
						UploadHworkManager.getInstance().updateSaveTime();
					}
				}
			} finally {
				iDao.close();
			}
		}
	}
	@Override
	public void setOnClickListener(View.OnClickListener onClickViewWithOutLogoListener) {
		// NewTextFrameView passes a listener that opens the frame on the first click and then
		// removes itself.
		mInputEditText.setOnClickListener(onClickViewWithOutLogoListener);
	}
	
}
