/*
 * Lists video annotation records, one row per record, showing the user name, page number, creation
 * time and duration. The user name and duration come from the record's meta JSON string. Each
 * row's thumbnail is read off the UI thread by AsyncLoadImage and applied back on the UI thread
 * through publishProgress. The image view's tag holds the row position so that a recycled row
 * ignores results meant for an earlier position. Rows are reused through the MyView holder stored
 * as the convertView tag.
 */
package com.galvovex.dps.view.annotation;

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

public class AnnotationVideoAdapter extends BaseAdapter {
	private List<EducationRecord> mList;
	private LayoutInflater mInflater;
	private String mUserId;
	private Context mContext;

	/**
	 * Takes the target image view and the row position as params[0] and params[1]. It reads the
	 * record's recordIcon.png in the background and hands both the view and the bitmap to
	 * onProgressUpdate, so the view is only touched on the UI thread.
	 */
	class AsyncLoadImage extends AsyncTask<Object, Object, Void> {

		@Override
		protected Void doInBackground(Object... params) {
			ImageView imageView = (ImageView) params[0];
			int position = (Integer) params[1];

			Bitmap bmp = FileHandlerUtil.readFile(EducationRecordUtil
					.getFileName(mUserId, mList.get(position).getId(),
							"recordIcon.png"), 0);
			if (bmp == null) {
				// With no stored icon, the row gets a blank 200x160 ARGB_8888 bitmap, so the
				// earlier image does not stay on screen.
				bmp = Bitmap.createBitmap(200, 160, Bitmap.Config.ARGB_8888);
			}
			publishProgress(imageView, bmp, position);
			return null;
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			ImageView imageView = (ImageView) values[0];
			// The position is compared with Integer.equals. If a row drawn for position 3 is
			// reused for position 10 before its load ends, the tag is 10, so the late bitmap for 3
			// is dropped.
			if (values[2].equals(imageView.getTag())) {
				imageView.setImageBitmap((Bitmap) values[1]);
			}
		}

	}

	public AnnotationVideoAdapter(Context context, List<EducationRecord> list,
			String userId) {
		this.mList = list;
		this.mUserId = userId;
		this.mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setList(List<EducationRecord> list) {
		this.mList = list;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows. The other methods index into the list without a null check.
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The new holder is used only when a row is first inflated. For a recycled view it is
		// replaced by the holder stored in the view's tag.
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
			myView.timeLength = (TextView) convertView
					.findViewById(R.id.bookrecord_ann_time);
			myView.layout_time1 = (LinearLayout) convertView
					.findViewById(R.id.bookrecord_layout_time1);
			myView.icon = (ImageView) convertView
					.findViewById(R.id.bookrecord_icon);
			myView.username = (TextView) convertView
					.findViewById(R.id.bookrecord_username1);
			convertView.setTag(myView);
		} else {
			myView = (MyView) convertView.getTag();
		}

		String meta = mList.get(position).getMeta();
		JSONObject metaObject = null;
		try {
			metaObject = new JSONObject(meta);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String userName = null;
		// If the meta is not valid JSON, userName stays null and the label is cleared. optString
		// returns an empty string when userName is absent.
		if (metaObject != null) {
			userName = metaObject.optString("userName");
		}

		myView.username.setText(userName);
		myView.icon.setBackgroundResource(R.drawable.bookrecord_video);
		myView.layout_time1.setVisibility(View.VISIBLE);
		myView.pageNum.setText(mList.get(position).getPageNum() + "");
		myView.createTime.setText(EducationRecordUtil.formatTime((mList.get(
				position).getTimeCreated())));

		// Meta is parsed again here. Unlike optString, getString throws when timeLength is absent,
		// and the label is then cleared.
		try {
			String timeLength = new JSONObject(mList.get(position).getMeta())
					.getString("timeLength");
			myView.timeLength.setText(timeLength);
		} catch (JSONException e) {
			myView.timeLength.setText(null);
			e.printStackTrace();
		}

		// The tag is set before the task starts, so the check in onProgressUpdate matches only the
		// most recent request for this view.
		myView.imageView.setTag(position);
		new AsyncLoadImage().execute(myView.imageView, position);
		return convertView;
	}

	class MyView {
		ImageView imageView;
		TextView createTime;
		TextView pageNum;
		TextView timeLength;
		LinearLayout layout_time1;
		TextView username;
		ImageView icon;
	}
}
