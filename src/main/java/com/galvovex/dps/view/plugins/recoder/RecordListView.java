/*
 * Builds a ListView of voice recordings for the current user, book, page and plugin, loaded from
 * RecorderSQLiteDatabase using user and book IDs read from the "data" shared preferences. An inner
 * BaseAdapter shows each EducationRecord under a name made from its creation time. A tap reports
 * the record to the registered IOnItemClickListener. A long press opens a confirmation dialog that
 * deletes the record, notifies the IOnItemLongClickListener and reloads the list. Both custom
 * listeners must be set before the user touches the list, because the handlers call them directly.
 */
package com.galvovex.dps.view.plugins.recoder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.dps.db.cf.business.RecorderSQLiteDatabase;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.plugins.common.ItemOnItemClickListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class RecordListView {
	private final String TAG = "RecordListView";
	private Context mContext;
	/**
	 * Backing list for the adapter. Each reload replaces it, and releaseResource sets it to null,
	 * which getCount treats as an empty list.
	 */
	private List<EducationRecord> mFilePaths = null;
	private RecorderSQLiteDatabase mSqLiteDatabase = null;
	private RecorderListAdapter mAdapter = null;
	private ListView mListview = null;
	private int mPageNum;
	private int mPluginID;
	private String mUserID;
	private String mBookID;
	private ItemOnItemClickListener mOnItemClickListener = new ItemOnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Reports a behavior entry keyed "behaviorFun" through readPluginInfo, with this
			// plugin's ID, before the tap is forwarded to the custom listener.
			HashMap<String, Object> behavior = new HashMap<String, Object>();
			behavior.put( "behaviorFun", 11 );
			readPluginInfo(22,behavior,mPluginID);

			// The adapter position indexes mFilePaths directly, because the rows are shown in list
			// order.
			iListener.onItemClick(mFilePaths.get(position), position);

		}
	};
	private AdapterView.OnItemLongClickListener mOnItmeItemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

			// Nothing is removed here; deletion waits for confirmation in the dialog.
			showDeleteDialog(position);
			// Returning true consumes the long press, so the same touch does not also reach
			// the list as a normal item click.
			return true;
		}
	};
	private IOnItemClickListener iListener;
	private IOnItemLongClickListener iLongListener;

	public interface IOnItemClickListener {
		public void onItemClick(EducationRecord record, int position);
		public void getRecordCount(int count);
	}
	public interface IOnItemLongClickListener {
		public void onItemLongClick(EducationRecord record, int position);
	}

	/**
	 * Loads the records at once, so the view is already filled when it is returned. pageNum and
	 * pluginID stay fixed and are reused by every reload.
	 */
	public RecordListView(Context context, int pageNum, int pluginID) {
		this.mContext =context;
		this.mPageNum = pageNum;
		this.mPluginID=pluginID;
		mListview = (ListView) LayoutInflater.from(mContext).inflate(R.layout.recorder_file_list, null);
		mSqLiteDatabase = new RecorderSQLiteDatabase(context);
		// Missing preference entries fall back to the placeholder IDs unknowUser and unknowBook,
		// and those placeholders are then used as query keys.
		SharedPreferences sp=mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
		mUserID=sp.getString("user_id", "unknowUser");
		mBookID=sp.getString("bookID", "unknowBook");
		mFilePaths = mSqLiteDatabase.getRecorderFilesPath(mUserID,mBookID,mPageNum,mPluginID);
		// A null query result becomes an empty list, so after construction the click handlers and
		// the adapter have a list to index.
		if (mFilePaths == null) {
			mFilePaths = new ArrayList<EducationRecord>();
		}
		mAdapter = new RecorderListAdapter();
		mListview.setAdapter(mAdapter);
		mListview.setOnItemClickListener(mOnItemClickListener);
		mListview.setOnItemLongClickListener(mOnItmeItemLongClickListener);
	}

	public View getViews() {

        // Logs true when no adapter is attached.
        LogTag.i(TAG, "mlistView.getAdapter()="+(mListview.getAdapter()==null));
		return mListview;
	}

	class RecorderListAdapter extends BaseAdapter {
		/**
		 * Created once per adapter from the view's context and reused for every newly inflated
		 * row.
		 */
		LayoutInflater inflater = LayoutInflater.from(mContext);

		@Override
		public int getCount() {
			return (mFilePaths == null) ? 0 : mFilePaths.size();
		}

		@Override
		public Object getItem(int position) {
			return mFilePaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row IDs are plain positions, so they do not stay stable across a reload that removes
			// records.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		    LogTag.i(TAG, "position="+position);
			ViewHolder holder = null;
			// Recycled rows reuse the holder stored in their tag and skip the view lookup. New
			// rows are inflated and given a holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.recorder_list_item, null);
				holder.txtRecordFileName = (TextView) convertView.findViewById(R.id.txt_recorder_list_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.txtRecordFileName.setText(getFileName(mFilePaths.get(position)));
			return convertView;
		}
	}

	/**
	 * Caches a row's TextView on the row view through setTag.
	 */
	class ViewHolder {
		TextView txtRecordFileName;
	}

	/**
	 * Treats getTimeCreated as milliseconds since the epoch. The pattern also uses hyphens in the
	 * time part, so a record made at 14:05:09 yields a string ending in 14-05-09. A new formatter
	 * is built on each call.
	 */
	public static String getStringDate(EducationRecord record) {
		Date currentTime = new Date(record.getTimeCreated());
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.CHINA);
		return formatter.format(currentTime);
	}

	private String getFileName(EducationRecord record) {
		// No separator is added, so a display name ends like 14-05-09record.amr. The name is
		// derived from the timestamp and is not read from the record.
		return getStringDate(record) + "record.amr";
	}

	public void setOnCustomItemListener(IOnItemClickListener listener) {
		iListener = listener;
	}
	public void setOnCustomItemLongClickListener(IOnItemLongClickListener longClickListener) {
		iLongListener = longClickListener;
	}

	/**
	 * Only shows the dialog. Deletion happens in the positive button handler, using the position
	 * captured at long-press time.
	 */
	public void showDeleteDialog(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("确定要删除该录音文件吗？");
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setPositiveButton(mContext.getString(com.syteria.readerx.R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The order matters. The record is deleted from the database first, then passed to
				// the long-click listener while mFilePaths still holds it at that position, and
				// only after that is the list reloaded and the count reported.
				mSqLiteDatabase.deleteRecordFileByPath(mFilePaths.get(position));
				iLongListener.onItemLongClick(mFilePaths.get(position), position);
				refreshRecordList();
			}
		});
		builder.setNegativeButton(mContext.getString(com.syteria.readerx.R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}

	public void refreshRecordList() {
		// The query may return null here. Unlike in the constructor, that null is kept, and
		// getCount then shows an empty list.
		mFilePaths = mSqLiteDatabase.getRecorderFilesPath(mUserID,mBookID,mPageNum,mPluginID);
		// Builds and attaches a new adapter when releaseResource has dropped the old one.
		if (mAdapter == null) {
			mAdapter = new RecorderListAdapter();
			mListview.setAdapter(mAdapter);
		}
		mAdapter.notifyDataSetChanged();
		// Reports the new count to the click listener, with a null result counted as 0.
		if(null==mFilePaths){
			iListener.getRecordCount(0);
		}else{
			iListener.getRecordCount(mFilePaths.size());
		}
	}

	/**
	 * Reopens the database only if onDestory closed it, so a later reload has a connection again.
	 */
	public void onRender() {
		if (mSqLiteDatabase == null) {
			mSqLiteDatabase = new RecorderSQLiteDatabase(mContext);
		}
	}

	/**
	 * Closes the database and clears the field, so onRender knows it must reopen it.
	 */
	public void onDestory() {
		if (mSqLiteDatabase != null) {
			mSqLiteDatabase.close();
			mSqLiteDatabase = null;
		}
	}
	/**
	 * Empties and drops the record list and the adapter reference. The old adapter stays set on
	 * the ListView and reports zero rows, and the next refreshRecordList installs a new one.
	 */
	public void releaseResource(){
	    if(null!=mFilePaths){
	        mFilePaths.clear();
	    }
	    mFilePaths=null;
	    if(null!=mAdapter){
	        mAdapter=null;
	    }
	}
}
