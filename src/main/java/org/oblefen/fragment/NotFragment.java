/*
 * Shows the notes for the user and book whose IDs are saved in the "data" preferences, as a list.
 * refrish starts a background task that reads note rows from the database, merges consecutive rows
 * that share a creation time into one entry, and hands the result to the adapter on the main
 * thread. Each row shows the paragraph with the note's text highlighted, the note mark, the
 * creation time, a book-wide page number and the chapter title for that page. Tapping a row asks
 * the hosting activity to jump to that page with mode 2.
 */
package org.oblefen.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galvovex.dps.core.EpubActivity;
import com.galvovex.dps.founderreader.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.oblefen.MainActivity;
import org.oblefen.db.NoteRecord;
import org.oblefen.db.NoteRecordSQLiteDatabase;
import org.oblefen.epub.ContentsState;

public class NotFragment extends Fragment implements MenuFragment{ 

	/**
	 * Merged notes, filled by getNotes on the background thread; clearing and the hand-off to the
	 * adapter lock on this fragment, which is the same monitor the synchronized getNotes holds.
	 */
	private List<NoteRecord> noteList = new ArrayList<NoteRecord>();
	private EpubNotesAdapter mEpubNotesAdapter;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(container.getContext());
		listView.setDivider(null);
		mEpubNotesAdapter = new EpubNotesAdapter(container.getContext());
		listView.setOnItemClickListener(listener);
		listView.setAdapter(mEpubNotesAdapter);
		listView.setBackgroundColor(Color.WHITE);
		listView.setCacheColorHint(0);
		// Loading starts as soon as the view exists; the list stays empty until the task's
		// onPostExecute delivers the notes.
		refrish();
		
	    return listView;
    }            
	
	/**
	 * Rows whose createtime equals the previous row's are treated as sentences of one note, and
	 * their HtContent strings are joined in row order. This works only if the database returns a
	 * note's rows next to each other. Example: times A, A, B give two entries, A with
	 * content1+content2 and B with content3. Each entry is a clone of the last row of its group,
	 * so its other fields come from that row.
	 */
	private synchronized void getNotes() {
		noteList.clear();
		//根据userID和bookID查询note,并将由一个note分割的多个分别拿出来
		SharedPreferences sp = getActivity().getSharedPreferences("data", Context.MODE_PRIVATE);
		// Either ID is null when its key was never saved, and it is passed to the query as is.
		String userID = sp.getString("user_id", null);
		String bookID = sp.getString("bookID", null);

		NoteRecordSQLiteDatabase noteRecordDb = new NoteRecordSQLiteDatabase(getActivity());
		List<NoteRecord> list = noteRecordDb.getAllNotes(userID,bookID);
		//遍历所有记录按照同一个笔记不同句子选择的创建时间一致来进行判断
		if (list != null) {
			String htcontent = "";
			for (int i = 0; i < list.size(); i++) {
				// The first row only starts the accumulator; it is emitted here only when it is
				// the sole row, since otherwise the group is emitted when it ends.
				if (i == 0) {
					//第一次根据HtContent来进行笔记叠加
					htcontent = list.get(i).getHtContent();
					//当只有一个笔记的时候，直接返回笔记。
					if (list.size() == 1) {
						NoteRecord nr = list.get(i).clone();
						nr.setHtContent(htcontent);
						noteList.add(nr); 
					}
				} else {
					//当当前笔记的创建时间与前一个笔记的创建时间一致时，将当前的笔记内容追加到前一个笔记内容后
					if (list.get(i).getCreatetime().equals(list.get(i - 1).getCreatetime())) {
						htcontent = htcontent + list.get(i).getHtContent();
					}else{
						NoteRecord nr = list.get(i-1).clone();
						nr.setHtContent(htcontent);
						noteList.add(nr); 
						htcontent=list.get(i).getHtContent();
					}
					//当为最后一个笔记时候，将最后的笔记加到notelist中。
					if(i==list.size()-1){
						NoteRecord nr = list.get(i).clone();
						nr.setHtContent(htcontent);
						noteList.add(nr); 
					}
				}
			}
		}
	}
	
	/**
	 * Maps a highlight class name to a hex string for Color.parseColor; null or any unrecognised
	 * name falls back to the yellow default.
	 */
	public String getColor(String color) {
		String bgColor = "#FFD700"; // default as yellow  
		if (color != null) {
			if (color.equals("highlight red1")) {
				bgColor = "#FF0000";
			} else if (color.equals("highlight gray1")) {
				bgColor = "#DA70D6";
			} else if (color.equals("highlight pink1")) {
				bgColor = "#EEA9B8";
			} else if (color.equals("highlight blue1")) {
				bgColor = "#B6D1D3";
			} else if (color.equals("highlight green1")) {
				bgColor = "#E3EDCD";
			} else if (color.equals("highlight yellow1")) {
				bgColor = "#FFD700";
			}
		}
		return bgColor;
	}
	
	  //计算笔记在全书中的页码
     public int getPageNum(NoteRecord note) {
    	 // Returns 0 when the stored offset for the current orientation is null or blank.
    	 int totalpage=0;
 		float left;
 		boolean land = judgeTheORIENTATION();
 		int width = MainActivity.getWebViewWidth();
 		Log.i("NotFragment", "[getPageNum] width=" + width);
 		if (land){
 			if(note.getLandLeft()==null||note.getLandLeft().trim().equals("")){
 				return totalpage;
 			}
 			// Float.parseFloat throws NumberFormatException on non-numeric text; only null and
 			// blank are screened out above.
 			left= Float.parseFloat(note.getLandLeft());
 		}else{
 			if(note.getPortLeft()==null||note.getPortLeft().trim().equals("")){
 				return totalpage;
 			}
 			left= Float.parseFloat(note.getPortLeft());
 		}
 		// Example: width 1000 and left 2500 give 2 with remainder 500, so page 3 of the resource.
 		// A left of exactly 2000 gives page 2 with no round-up, and a left of 0 gives page 0.
 		int pageNum = (int) (left / width);
 		int remainder = (int) (left % width);
         Log.i("NotFragment", "[getPageNum] remain: " + remainder);
         if (remainder > 0)
             pageNum = pageNum + 1;
 		Log.i("NotFragment", "[getPageNum] totalPage: " + pageNum);
 		
 		int jumpIndex=0;
 		//获取目录的章节的某一页信息
 		ContentsState mContentsState = MainActivity.getBookContentsState();
 		// The loop sums the page counts of every resource before the note's resource under the
 		// current orientation, font size and line height. Example: earlier counts of 10 and 12
 		// plus page 3 give 25, so the result changes when these settings change.
 		int resourceIndex = mContentsState.find(Uri.parse(note.getUri()));
 		Log.i("NotFragment", "[getPageNum] uri " +note.getUri());
 		Log.i("NotFragment", "[getPageNum] pageNum " +pageNum);
 		Log.i("NotFragment", "[getPageNum] pageIndex" +resourceIndex);
 		for (int i = 0; i < resourceIndex; i++) {
 		    int cnt = mContentsState.getPageCount(land,
 		    mContentsState.getResourceUri(i), MainActivity.mCurFontSize, MainActivity.mCurLineHeight);
 		    Log.i("NotFragment", "[getPageNum] cnt[" + i + "]=" + cnt);
 		    jumpIndex += cnt;
 		}
 		Log.i("NotFragment", "[getPageNum] book page num " +jumpIndex+ pageNum);
 		totalpage=jumpIndex+pageNum;
     	
     	return totalpage;
     }
    
     /**
      * Any orientation other than portrait, including undefined, counts as landscape.
      */
     public boolean judgeTheORIENTATION(){
 		boolean land;
 		int ori = getResources().getConfiguration().orientation;		
 		if(ori == Configuration.ORIENTATION_LANDSCAPE){
 			land =true;  //横屏
 		}else if (ori == Configuration.ORIENTATION_PORTRAIT){
 			land = false; //竖屏
 		}else{
 			land =true; //默认横屏
 		}
 		return land;
 	}
    
	/**
	 * Reads the page number that getView cached in the row's holder, so the jump goes to the page
	 * that row shows.
	 */
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			
			ViewHolder mHolder = (ViewHolder) v.getTag();
			EpubActivity act = (EpubActivity)getActivity();
			act.jump(null, mHolder.pageNum+"", 2); 
		}
	};

	@Override
	public void refrish() {
		GetNotesDataTask getNotesDataTask = new GetNotesDataTask();
		getNotesDataTask.execute();
	}
	
	class GetNotesDataTask extends AsyncTask<String, Integer, String> {

		/**
		 * Runs on the main thread before the background load and empties the shared list under the
		 * same lock getNotes holds.
		 */
		protected void onPreExecute() {
			synchronized (NotFragment.this) {
				noteList.clear();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String msg = "";
			getNotes();
			return msg;
		}

		@Override
		protected void onPostExecute(String result) {
			int size = noteList.size();
			synchronized (NotFragment.this) {
				// setData copies the entries into the adapter's own list, so later clears of
				// noteList do not change what the view shows.
				mEpubNotesAdapter.setData(noteList);
			}
		}
	}
	
	private class EpubNotesAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private List<NoteRecord> notes = new ArrayList<NoteRecord>();

		public EpubNotesAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		
		/**
		 * Replaces the contents rather than keeping the caller's list; null or empty input leaves
		 * the adapter empty, and notifyDataSetChanged makes the list redraw.
		 */
		public void setData(List<NoteRecord> noteRecords) {
			notes.clear();
			if (noteRecords != null && noteRecords.size() > 0) {
				notes.addAll(noteRecords);
			}
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return notes != null ?notes.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return notes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.i("notes", "oncrate position "+position);
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = mInflater
						.inflate(R.layout.epub_notes_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.title = (TextView)convertView.findViewById(com.syteria.readerx.R.id.title);
				viewHolder.date = (TextView)convertView.findViewById(R.id.date);
				viewHolder.page_num = (TextView)convertView.findViewById(R.id.page_num);
				viewHolder.content = (TextView)convertView.findViewById(com.syteria.readerx.R.id.content);
				viewHolder.notbook = (TextView)convertView.findViewById(R.id.notbook);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The note text is highlighted at its first occurrence in the paragraph; if it is not
			// found, start is -1 and no span is added.
			SpannableStringBuilder ssb = new SpannableStringBuilder(notes.get(position).getHtParContent());
			int start = notes.get(position).getHtParContent().indexOf(notes.get(position).getHtContent());
			int end = start+notes.get(position).getHtContent().length();
			
			if (start > -1)  
			{
				String color = getColor(notes.get(position).getCls());
				BackgroundColorSpan backgroundColor= new BackgroundColorSpan(Color.parseColor(color)); // 设置背景颜色   
				ssb.setSpan(backgroundColor,start,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			// When at least ten characters follow the highlight end, the text is cut six
			// characters past it and "..." is added; otherwise the last two characters are
			// dropped. Example: length 100 and end 40 give 50 ≤ 100, so characters 46 onward go
			// and "..." makes 49 characters.
			int tmp=end+10;
			if(tmp>ssb.length()){
				ssb = ssb.delete(Math.max(0, ssb.length()-2), ssb.length()); 
			}else{
				ssb = ssb.delete(end+6, ssb.length()); // 删掉后面的字符  
				ssb.append("...");
			}
			NoteRecord note = notes.get(position);
			viewHolder.content.setText(ssb);
			// The page is recomputed on every bind and kept in the holder for the click listener.
			viewHolder.pageNum = getPageNum(notes.get(position));
			viewHolder.page_num.setText(viewHolder.pageNum + "");
			viewHolder.notbook.setText(notes.get(position).getMark());
			Log.i("notes", "mark: "+notes.get(position).getMark());
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// createtime is read as epoch milliseconds; a null or empty value falls back to 0, the
			// epoch.
			long times = 0L;
			if(notes.get(position).getCreatetime() != null && !notes.get(position).getCreatetime().equals("")){
				times = Long.parseLong(notes.get(position).getCreatetime());
			}
			
			Date date = new Date(times);
			String tim = sdf.format(date);
			Log.i("notes", "time "+tim);
			viewHolder.date.setText(tim);
			EpubActivity act = (EpubActivity)getActivity();
			System.out.println("==================8888888888888888888888===99===========");
			// The title is looked up by the computed page number, not by the note's resource.
			String titlestr = act.getChapterTitle(viewHolder.pageNum);
			System.out.println("==================8888888888888888888888=============="+titlestr);
			viewHolder.title.setText(titlestr);
			return convertView;
		}
	}

	/**
	 * Cached row views plus the row's page number, attached to the row view as its tag.
	 */
	private static class ViewHolder {
		public TextView title;
		public TextView date;
		public TextView page_num;
		public TextView content;
		public TextView notbook;
		public int pageNum;
	}

}
