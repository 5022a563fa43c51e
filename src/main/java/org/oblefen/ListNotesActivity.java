/*
 * Lists the current user's notes for the current book and hands the page of a tapped note back to
 * the caller. onCreate attaches an empty adapter and starts GetNotesDataTask. Its background step,
 * getNotes, reads the user and book ids from the "data" preferences, loads the records from the
 * local note database and merges adjacent records with equal creation times into noteList.
 * onPostExecute then passes noteList to the adapter. Each row highlights the note inside its
 * paragraph using getColor and gets a book-wide page from getPageNum, which depends on layout
 * state held in MainActivity. A tap returns that page under NOTE_EXTRA and finishes.
 */
package org.oblefen;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.dps.founderreader.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.oblefen.db.NoteRecord;
import org.oblefen.db.NoteRecordSQLiteDatabase;
import org.oblefen.epub.ContentsState;

public class ListNotesActivity extends ListActivity
{
    private static final String TAG = "ListNotesActivity";

    public static final String NOTE_EXTRA = "NOTE_EXTRA";

    private EpubNotesAdapter mEpubNotesAdapter;

    /**
     * getNotes fills this list on the task's worker thread, and onPostExecute reads it on the main
     * thread. The adapter copies its contents rather than keeping this list.
     */
    private List<NoteRecord> noteList = new ArrayList<NoteRecord>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mEpubNotesAdapter = new EpubNotesAdapter(this);
        getListView().setAdapter(mEpubNotesAdapter);
        getListView().setBackgroundColor(Color.WHITE);
        getListView().setCacheColorHint(Color.TRANSPARENT);
        // Loading runs off the main thread, so the list shows nothing until onPostExecute calls
        // setData.
        GetNotesDataTask getNotesDataTask = new GetNotesDataTask();
        getNotesDataTask.execute();
    }

    private void getNotes()
    {

        // Either id is null when its key was never stored, and it is passed to getAllNotes as it
        // is.
        SharedPreferences sp = this.getSharedPreferences("data",
                Context.MODE_PRIVATE);
        String userID = sp.getString("user_id", null);
        String bookID = sp.getString("bookID", null);
        NoteRecordSQLiteDatabase noteRecordDb = new NoteRecordSQLiteDatabase(this);
        List<NoteRecord> list = noteRecordDb.getAllNotes(userID, bookID);
        if (list != null)
        {
            // Consecutive records with the same creation time are merged into one note
            String htcontent = "";
            // The loop keeps the text of the current run in htcontent and emits a note whenever
            // the creation time changes. For times A, A, B with texts "x", "y", "z", i=1 extends
            // the text to "xy", i=2 emits a clone of record 1 with "xy" and restarts at "z", and
            // the last-index check emits a clone of record 2 with "z". Only adjacent records
            // merge, so the order from getAllNotes decides the grouping. Other fields come from
            // the last record of each run.
            for (int i = 0; i < list.size(); i++)
            {
                Log.i("notes", "List i: " + i + ", " + list.get(i).getHtContent());
                Log.i("notes", "noteList i: " + i + ", " + list.get(i).getCreatetime());
                if (i == 0)
                {
                    htcontent = list.get(i).getHtContent();
                    // With a single record the else branch never runs, so the record has to be
                    // added here.
                    if (list.size() == 1)
                    {
                        NoteRecord nr = list.get(i).clone();
                        nr.setHtContent(htcontent);
                        noteList.add(nr);
                    }
                }
                else
                {
                    // Two null creation times count as equal, so records without a time merge with
                    // each other.
                    if (list.get(i).getCreatetime() == null
                            ? list.get(i - 1).getCreatetime() == null
                            : list.get(i).getCreatetime().equals(list.get(i - 1).getCreatetime()))
                    {
                        htcontent += list.get(i).getHtContent();
                    }
                    else
                    {
                        // Cloning puts the merged text on a copy and leaves the loaded record
                        // unchanged.
                        NoteRecord nr = list.get(i - 1).clone();
                        nr.setHtContent(htcontent);
                        noteList.add(nr);
                        htcontent = list.get(i).getHtContent();
                    }
                    // The final run is never followed by a differing record, so it is flushed
                    // here. When the last record started a new run, this adds it as a one-record
                    // note.
                    if (i == list.size() - 1)
                    {
                        NoteRecord nr = list.get(i).clone();
                        nr.setHtContent(htcontent);
                        noteList.add(nr);
                    }
                }

            }

        }

        if (noteList != null)
        {
            // This loop only logs the merged notes.
            for (int i = 0; i < noteList.size(); i++)
            {
                Log.i("notes", "noteList i: " + i + ", " + noteList.get(i).getHtContent());

                Log.i("notes", "noteList i: " + i + ", " + noteList.get(i).getMark());
                Log.i("notes", "noteList i: " + i + ", " + noteList.get(i).getCls());
                Log.i("notes", "noteList i: " + i + ", " + noteList.get(i).getCreatetime());
                Log.i("notes", "noteList i: " + i + ", " + noteList.get(i).getHtColor());
                Log.i("notes", "noteList i: " + i + ", " + noteList.get(i).getHtParContent());
                Log.i("notes", "noteList i: " + i + ", " + noteList.get(i).getIndex());
            }
        }

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        noteList.clear();
        noteList = new ArrayList<NoteRecord>();
    }

    /**
     * Maps a highlight class to a colour string that Color.parseColor can read. A null or unknown
     * class falls back to "#FFD700", the same value as "highlight yellow1". For example,
     * "highlight blue1" gives "#B6D1D3".
     */
    public String getColor(String color)
    {
        String bgColor = "#FFD700";
        if (color != null)
        {
            if (color.equals("highlight red1"))
            {
                bgColor = "#FF0000";
            }
            else if (color.equals("highlight gray1"))
            {
                bgColor = "#DA70D6";
            }
            else if (color.equals("highlight pink1"))
            {
                bgColor = "#EEA9B8";
            }
            else if (color.equals("highlight blue1"))
            {
                bgColor = "#B6D1D3";
            }
            else if (color.equals("highlight green1"))
            {
                bgColor = "#E3EDCD";
            }
            else if (color.equals("highlight yellow1"))
            {
                bgColor = "#FFD700";
            }
        }
        return bgColor;
    }

    /**
     * Turns a note's stored horizontal offset into a page number across the whole book. The offset
     * for the current orientation is divided by the WebView width and rounded up, and the page
     * counts of all earlier resources are added. For example, width 1000 and offset 2500 give 2
     * with remainder 500, so 3; with earlier resources of 10 and 12 pages the result is 25. A
     * missing or blank offset returns 0, and a non-numeric offset makes parseFloat throw.
     */
    public int getPageNum(NoteRecord note)
    {
        int result = 0;
        boolean land = judgeTheORIENTATION();
        int width = MainActivity.getWebViewWidth();
        Log.i(TAG, "[getPageNum] width=" + width);
        float pos = 0.0f;
        if (land)
        {
            if (note.getLandLeft() != null && !note.getLandLeft().trim().isEmpty())
            {
                pos = Float.parseFloat(note.getLandLeft());
            }
            else
            {
                return result;
            }
        }
        else
        {
            if (note.getPortLeft() != null && !note.getPortLeft().trim().isEmpty())
            {
                pos = Float.parseFloat(note.getPortLeft());
            }
            else
            {
                return result;
            }
        }
        // An offset that is an exact multiple of the width gets no extra page: 2000 / 1000 gives
        // page 2.
        int pageNum = (int) (pos / width);
        int remain = (int) (pos % width);
        Log.i(TAG, "[getPageNum] remain: " + remain);
        if (remain > 0)
        {
            pageNum += 1;
        }
        Log.i(TAG, "[getPageNum] totalPage: " + pageNum);
        int pageCount = 0;
        ContentsState state = MainActivity.getBookContentsState();
        // The note's URI is located among the book's resources, and only the resources before it
        // are counted.
        int pageIndex = state.find(Uri.parse(note.getUri()));
        Log.i(TAG, "[getPageNum] uri " + note.getUri());
        Log.i(TAG, "[getPageNum] pageNum " + pageNum);
        Log.i(TAG, "[getPageNum] pageIndex" + pageIndex);
        int cnt = 0;
        for (int i = 0; i < pageIndex; i++)
        {
            // Counts use the current font size and line height, so a page number matches the
            // layout now on screen.
            cnt = state.getPageCount(land, state.getResourceUri(i),
                    MainActivity.mCurFontSize, MainActivity.mCurLineHeight);
            Log.i(TAG, "[getPageNum] cnt[" + i + "]=" + cnt);
            pageCount += cnt;
        }
        Log.i(TAG, "[getPageNum] book page num " + pageCount + pageNum);
        result = pageCount + pageNum;
        return result;
    }

    /**
     * Only a portrait configuration gives false. Landscape and any other orientation value give
     * true, which selects the landscape offset in getPageNum.
     */
    public boolean judgeTheORIENTATION()
    {
        int o = getResources().getConfiguration().orientation;
        if (o == Configuration.ORIENTATION_LANDSCAPE)
        {
            return true;
        }
        else if (o == Configuration.ORIENTATION_PORTRAIT)
        {
            return false;
        }
        return true;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position,
            long id)
    {
        super.onListItemClick(l, v, position, id);
        Intent intent = new Intent();
        // The page was stored in the row's ViewHolder when getView last bound it, and it is sent
        // as a string.
        String pageNum = String.valueOf(((ViewHolder) v.getTag()).pageNum);
        intent.putExtra(NOTE_EXTRA, pageNum);
        // When this activity is embedded in a parent, the result is set on the parent activity.
        if (getParent() == null)
        {
            setResult(Activity.RESULT_OK, intent);
        }
        else
        {
            getParent().setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    /**
     * Holds its own copy of the notes, replaced as a whole by setData.
     */
    private class EpubNotesAdapter extends BaseAdapter
    {
        private List<NoteRecord> notes = new ArrayList<NoteRecord>();

        private LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        public EpubNotesAdapter(Context context)
        {

        }

        /**
         * A null or empty argument leaves the adapter empty. notifyDataSetChanged makes the list
         * rebind its rows.
         */
        public void setData(List<NoteRecord> noteRecords)
        {
            notes.clear();
            if (noteRecords != null && noteRecords.size() > 0)
            {
                notes.addAll(noteRecords);
            }
            notifyDataSetChanged();
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            Log.i("notes", "oncrate position " + position);
            ViewHolder viewHolder;
            // New rows are inflated and their views are cached in a ViewHolder on the tag.
            // Recycled rows reuse that holder, so every field must be set again below.
            if (convertView == null)
            {
                convertView = mInflater.inflate(R.layout.epub_notes_list_item, null);

                viewHolder = new ViewHolder();
                viewHolder.noteContextTv = (TextView) convertView.findViewById(R.id.content);
                viewHolder.noteContentTv = (TextView) convertView.findViewById(R.id.notbook);
                viewHolder.pageNumTv = (TextView) convertView.findViewById(R.id.page_num);
                viewHolder.CreateTimeTv = (TextView) convertView.findViewById(R.id.date);
                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The paragraph text is shown with the first occurrence of the note's text given a
            // background colour. No span is added when the text is not found.
            SpannableStringBuilder builder = new SpannableStringBuilder(notes.get(
                    position).getHtParContent());
            int startPos = notes.get(position).getHtParContent().indexOf(
                    notes.get(position).getHtContent());
            int lastPos = startPos + notes.get(position).getHtContent().length();
            if (startPos > -1)
            {
                String bgColor = getColor(notes.get(position).getCls());
                BackgroundColorSpan colorSpan = new BackgroundColorSpan(Color.parseColor(bgColor));
                builder.setSpan(colorSpan, startPos, lastPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // When fewer than 10 characters follow the highlight, only the paragraph's last two
            // characters are dropped. Otherwise 6 characters after the highlight are kept and
            // "..." is appended. With length 100, a highlight ending at 40 cuts at 46, while one
            // ending at 95 keeps the first 98 characters.
            if (lastPos + 10 > builder.length())
            {
                builder = builder.delete(Math.max(0, builder.length() - 2), builder.length());
            }
            else
            {
                lastPos += 6;
                builder = builder.delete(lastPos, builder.length());
                builder.append("...");
            }
            viewHolder.noteContextTv.setText(builder);
            // Computing the page on every bind keeps it in step with the current orientation and
            // font settings.
            viewHolder.pageNum = getPageNum(notes.get(position));
            viewHolder.pageNumTv.setText("" + viewHolder.pageNum);
            viewHolder.noteContentTv.setText(notes.get(position).getMark());
            Log.i("notes", "mark: " + notes.get(position).getMark());
            // The creation time is read as epoch milliseconds and shown in the default time zone.
            // A null or empty time becomes 0, so the epoch start is shown.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            long times = 0;
            if (notes.get(position).getCreatetime() != null && !notes.get(position).getCreatetime().equals(""))
            {
                times = Long.parseLong(notes.get(position).getCreatetime());
            }
            Date date = new Date(times);
            String tim = sdf.format(date);
            Log.i("notes", "time " + tim);
            viewHolder.CreateTimeTv.setText(tim);
            return convertView;
        }

        @Override
        public int getCount()
        {
            return notes != null ? notes.size() : 0;
        }

        @Override
        public Object getItem(int position)
        {
            return notes.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Row ids are simply the positions.
            return position;
        }
    }

    /**
     * Caches a row's views together with the page computed for it, which onListItemClick reads
     * from the clicked view's tag.
     */
    private static class ViewHolder
    {
        public TextView noteContextTv;

        public TextView noteContentTv;

        public TextView pageNumTv;

        public TextView CreateTimeTv;

        public int pageNum;
    }

    /**
     * Runs getNotes on a worker thread, then publishes the result to the adapter on the main
     * thread.
     */
    class GetNotesDataTask extends AsyncTask<String, Integer, String>
    {
        @Override
        protected void onPreExecute()
        {

        }

        @Override
        protected String doInBackground(String... params)
        {
            String msg = "";
            getNotes();
            return msg;
        }

        @Override
        protected void onPostExecute(String msg)
        {
            // An empty result shows a short toast, and the empty list is still passed on so the
            // adapter clears.
            if (noteList.size() == 0)
            {
                Toast.makeText(ListNotesActivity.this, "暂无数据", Toast.LENGTH_SHORT)
                        .show();

            }
            mEpubNotesAdapter.setData(noteList);
        }
    }
}
