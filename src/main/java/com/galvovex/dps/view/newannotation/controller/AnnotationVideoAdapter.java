/*
 * Feeds a list of video annotation records to a list view, one row per record. getView reuses a
 * holder of each row's child views. It fills the user name and duration from the record's JSON
 * meta, and the page number and formatted creation time from the record. It then starts a
 * background task that loads the row's thumbnail file. The thumbnail path goes both to the task
 * and onto the ImageView as its tag, and the bitmap is set on the main thread only while that tag
 * still matches.
 */
package com.galvovex.dps.view.newannotation.controller;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频批注的适配器
 *
 */
public class AnnotationVideoAdapter extends BaseAdapter{
	private Context mContext;
	/**
	 * Backing records; may be null, in which case getCount reports zero rows.
	 */
	private List<EducationRecord> mList;
	private LayoutInflater mInflater;
	
	/**
	 * Only swaps the reference; the list view shows the new records once the adapter is notified
	 * of a change.
	 */
	public void setList(List<EducationRecord> list)
	{
		mList = list;
	}
	
	public AnnotationVideoAdapter(Context cxt, List<EducationRecord> list)
	{
		mList = list;
		mContext = cxt;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so an id follows the slot, not the record, when the list
		// changes.
		return position;
	}

	@SuppressWarnings("unused")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A holder is made on every call but kept only when a new row is inflated; for a recycled
		// row it is replaced by the one stored in the row's tag.
		MyView myView = new MyView();
		if (convertView == null) {			
			convertView = mInflater.inflate(
					R.layout.bookrecord_annotationlistitem, null);
			myView.imageView = (ImageView) convertView
					.findViewById(R.id.bookrecord_annotationbitmap1);
			myView.createTime = (TextView) convertView
					.findViewById(R.id.bookrecord_annotationtime1);
			myView.pageNum = (TextView) convertView
					.findViewById(R.id.bookrecord_annotationpagenum1);
			myView.timeLength = (TextView) convertView.findViewById(R.id.bookrecord_ann_time);
			myView.layout_time1 = (LinearLayout) convertView.findViewById(R.id.bookrecord_layout_time1);
			myView.icon = (ImageView) convertView.findViewById(R.id.bookrecord_icon);
			myView.username = (TextView) convertView.findViewById(R.id.bookrecord_username1);
			convertView.setTag(myView);
		} else {
			myView = (MyView) convertView.getTag();
		}
		
		JSONObject jsonObject = null;
		try {
			// Meta is a JSON string; if it does not parse, the error is logged and the user name
			// stays null, which shows as empty text.
			jsonObject = new JSONObject(mList.get(position).getMeta());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String userName = null;
		// optString gives an empty string when the key is absent.
		if(jsonObject != null) userName = jsonObject.optString("userName");
		myView.username.setText(userName);
		myView.icon.setBackgroundResource(R.drawable.bookrecord_video);
		myView.layout_time1.setVisibility(View.VISIBLE);
		// Appending an empty string picks the text overload; passing the int alone would be read
		// as a string resource id.
		myView.pageNum.setText(mList.get(position).getPageNum() + "");
		myView.createTime.setText(EducationRecordUtil.formatTime(mList.get(position).getTimeCreated()));
		
		/** 获取视频时间长 */
		String timeLength = "";
		// Meta is parsed a second time here. A missing timeLength key leaves the text empty.
		try {
			JSONObject meta = new JSONObject(mList.get(position).getMeta());
			timeLength = meta.getString("timeLength");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		myView.timeLength.setText(timeLength);
		
		// A new task starts on every bind. The thumbnail path is looked up here and kept as the
		// ImageView's tag, so only the latest bind sets the image.
		String iconPath = EducationRecordUtil.getFileName(mList.get(position).getUserId(), mList.get(position).getId(), "recordIcon.png");
		myView.imageView.setTag(iconPath);
		AsyncLoadImage asyncLoadImage = new AsyncLoadImage();
		asyncLoadImage.execute(myView.imageView, iconPath);
		
		return convertView;
	}
	
	/**
	 * Takes the target ImageView and the thumbnail path as its two parameters, and hands the
	 * result back through progress rather than onPostExecute.
	 */
	class AsyncLoadImage extends AsyncTask<Object,Object,Void>{
		
		@Override
		protected Void doInBackground(Object... params) {
			ImageView imageView = (ImageView) params[0];
			String filepath = (String) params[1];
			// Decoding runs off the main thread.
			Bitmap bitmap = FileHandlerUtil.readFile(filepath, 0);
			if (bitmap == null) {
				// A missing or unreadable file yields a blank 200 by 160 bitmap, so a recycled row
				// still gets its image replaced instead of keeping the previous record's
				// thumbnail.
				bitmap = Bitmap.createBitmap(200, 160, Bitmap.Config.ARGB_8888);
			}
			publishProgress(imageView, bitmap, filepath);
			return null;
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			// values holds the ImageView, the bitmap and the path, in the order given to
			// publishProgress.
			ImageView imageView = (ImageView) values[0];
			if (!values[2].equals(imageView.getTag())) {
				return;
			}
			imageView.setImageBitmap((Bitmap) values[1]);
		}
	}
	
	/**
	 * Holder for one row's child views, stored as the row's tag so the findViewById lookups run
	 * only when a row is first inflated.
	 */
	class MyView {
		ImageView imageView;
		TextView createTime;
		TextView pageNum;
		TextView timeLength;
		LinearLayout layout_time1;
		ImageView icon;
		TextView username;
	}
}
