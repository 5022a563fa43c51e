/*
 * Right-side panel, shown over the video, listing the textbooks that getAllBookByBookType returns
 * for type 4. Picking one switches what plays. The constructor inflates video_control_right,
 * attaches an adapter that is also the click listener, loads the list, and starts hidden. A click
 * hides the panel and swaps the current book and URL on the hosting VideoActivity. It calls
 * EnDeVideo.encodeVideoSource for the old source and decodeVideoSource for the new one, then has
 * BarController change the video and title. The context must be a VideoActivity, because clicks
 * cast it.
 */
package com.galvovex.dps.view.video;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.db.cf.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.cf.entity.TextBook;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.view.plugins.common.PluginFrameLayout;

import java.io.File;
import java.util.ArrayList;

public class VideoList  extends   PluginFrameLayout {
	 private LinearLayout mLiLayout;
	    private LayoutInflater mLayoutInflater;
	    private ListView mListView = null;
	    private BarController controller;
	    private static final String TAG = "TopController";
	    private static final int sDefaultTimeout = 5000;
	    private static final int FADE_OUT = 200;
	    private static final int MODE_NUMORL=100;
	    private static final int MODE_REPEATER_PREPARING=101;
	    private static final int MODE_REPEATER=102;
	    /**
	     * Filled once by initList. The adapter reads it directly, so entries appear when the
	     * ListView next lays out.
	     */
	    private ArrayList<TextBook> list= new ArrayList<TextBook>();
	    private Context mContext;
	    private TextBookSQLiteDatabase mBookSQLiteDatabase;
	    private ImageButton mListBtn;
	    private ImageButton mLockBtn;
	    private ImageButton mReturnBtn;
	public VideoList(Context context, BarController controller) {
		super(context);
		mContext=context;
		this.controller = controller;
		setLayout();
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		mLiLayout = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.video_control_right, null);
		FrameLayout.LayoutParams mLiLayoutParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				 Gravity.RIGHT);
		mLiLayout.setLayoutParams(mLiLayoutParams);
		addView(mLiLayout);
		mListView = (ListView) findViewById(R.id.video_list_view);	
		VideoListAdapter adapter=new VideoListAdapter();
		mListView.setAdapter(adapter);	
		// The adapter doubles as the item click listener, hence the cast.
		mListView.setOnItemClickListener((AdapterView.OnItemClickListener) adapter);
		initList();
		mListView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Touching the list keeps the bar controller shown for 5000 ms. Returning false
				// lets the ListView still scroll and take clicks.
				controller.show(5000);
				return false;
			}
		});
		setVisibility(View.INVISIBLE);
	}
	private void initList() {
		if (mBookSQLiteDatabase == null) {
			mBookSQLiteDatabase = new TextBookSQLiteDatabase(mContext);
		}
		// Adds rows into list for book type 4.
		mBookSQLiteDatabase.getAllBookByBookType(list, 4);
	}
	private void setLayout(){
		LayoutParams lp=new LayoutParams(
				 LayoutParams.MATCH_PARENT, 66, Gravity.LEFT);
		 
				 setLayoutParams(lp);
	}
		
	
	public void show() {
		show(sDefaultTimeout);
	}

	/**
	 * Empty, so show() and the touch and trackball handlers only consume or pass on events.
	 */
	public void show(int timeout) {
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returns true, consuming touches on the panel outside the list.
		show(sDefaultTimeout);
		return true;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent ev) {
		show(sDefaultTimeout);
		return false;
	}
	public class VideoListAdapter extends BaseAdapter implements ListAdapter,AdapterView.OnItemClickListener{
		public class ViewHolder{
			public TextView textName;
		}
		@Override
		public int getCount() {
			
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses recycled rows through the ViewHolder tag and shows each name, with 15 passed as
		 * the display-name limit.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.audio_item, null);
				holder = new ViewHolder();
				holder.textName = (TextView) convertView.findViewById(R.id.audio_item_text);
				convertView.setTag(holder);
			} else {	
				holder = (ViewHolder) convertView.getTag();
			}
				holder.textName.setText(DPSApplication.getDisplayName(list.get(position).getBookName(), 15));
				return convertView;
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Hides the panel and resets the list button icon before switching.
			controller.getVideoList().setVisibility(View.INVISIBLE);
			controller.getTopController().setListBtn(R.drawable.video_list_off);
			 // The old source goes to encodeVideoSource while getCurrentBook and getCurrentUrl
			 // still return it; the setters below then switch both.
			 EnDeVideo.encodeVideoSource(((VideoActivity) mContext).getCurrentBook(), ((VideoActivity)mContext).getCurrentUrl(), ((VideoActivity)mContext).getGeneralkey(), mContext);
			((VideoActivity)mContext).setCurrentBook(list.get(position));
			String url=Constant.TEXTBOOK_VIDEOPATH+File.separator+list.get(position).getFileName();			
			// For downloadType 1 the local book name is used with the file name's extension; for
			// example, local "abc" and file "lesson.mp4" give ".../abc.mp4". This branch needs a
			// dot in the file name, or substring(-1) throws.
			if(list.get(position).getDownloadType()==1){
				url=Constant.TEXTBOOK_VIDEOPATH+File.separator+list.get(position).getLocalBookName()+list.get(position).getFileName().substring(list.get(position).getFileName().lastIndexOf("."));//获取文件类型
			}
			((VideoActivity)mContext).setCurrentUrl(url);
			EnDeVideo.decodeVideoSource(list.get(position), url, ((VideoActivity)mContext).getGeneralkey(), mContext);
			// Playback switches through the controller only after the new URL has been decoded.
			controller.change(url);		
			controller.getTopController().setTitle(DPSApplication.getDisplayName(list.get(position).getBookName(), 25));	
		}
		
	}
}
