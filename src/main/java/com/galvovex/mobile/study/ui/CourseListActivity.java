/*
 * Loads the list of books (courses) on a background thread, then shows the chapters and sections
 * of one chosen book in an expandable list. onCreate and the refresh menu item both show the
 * progress dialog and call initData. initData fetches the books, builds a parallel array of their
 * names and posts to the handler on the main thread. The handler dismisses the dialog, then either
 * reports the error code or calls initView, which wires the views, rebuilds the book chooser and
 * calls showList. showList fills groupData and childData, which onChildClick later reads to start
 * video playback for a section.
 */
package com.galvovex.mobile.study.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.mobile.study.R;
import com.galvovex.mobile.study.data.DaoFactory;
import com.galvovex.mobile.study.data.DataProvider;
import com.galvovex.mobile.study.data.exception.WSError;
import com.galvovex.mobile.study.entity.Book;
import com.galvovex.mobile.study.entity.Chepter;
import com.galvovex.mobile.study.entity.Section;
import com.galvovex.mobile.study.util.Constants;
import com.galvovex.mobile.study.util.Network;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseListActivity extends BaseActivity implements AdapterView.OnItemSelectedListener,
        ExpandableListView.OnChildClickListener {
    // 进度条
    private ProgressDialog progressDialog = null;

    private static final String LOGTAG = CourseListActivity.class.getSimpleName();
    private SimpleExpandableListAdapter adapter;
    /**
     * One map per chapter holding only NAME; childData is parallel, so entry i holds the section
     * maps of chapter i, and both are rebuilt by every showList call.
     */
    List<Map<String, String>> groupData;
    List<List<Map<String, String>>> childData;
    private ExpandableListView courseListView;
    /**
     * The what value for a failed load; a successful load posts what 0 instead.
     */
    protected static final int NETWORK_ERROR = 2;
    /**
     * These keys serve both as keys in the row maps and as intent extra names for the player
     * screen.
     */
    private static final String NAME = "NAME";
    private static final String VIDEO_URL = "VIDEO_URL";
    private static final String VIDEO_NAME = "VIDEO_NAME";
    private static final String TOTAL_TIME = "TOTAL_TIME";
    private static final String INDEX = "INDEX";
    private static final int MENU_REFRESH = Menu.FIRST;
    private Button backHomeButton;
    private TextView empty;
    private Button btnChooseBook;
    private AlertDialog dlgChooseBook = null;
    /**
     * Index into bookListData of the book on screen; it survives a refresh and is reset in
     * initView if the new list is shorter.
     */
    private int selectBookPosition = 0;

    private ArrayList<Book> bookListData = new ArrayList<Book>();
    /**
     * Names in the same order as bookListData, so a choice index in the chooser is also a book
     * index.
     */
    private CharSequence[] chooseBookListData = null;

    /**
     * Built by the no-argument constructor during field initialisation on the main thread, so
     * handleMessage runs on the UI thread and may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismissed first on both outcomes; the dialog object comes from onCreateDialog, which
            // showDialog(0) calls before initData starts.
            progressDialog.dismiss();
            if (msg.what == NETWORK_ERROR) {
                // The error code doubles as a string resource id; for this one code the screen
                // also opens the login screen with CLEAR_TOP and a LOGOFF extra of "true".
                if (msg.arg1 == R.string.login_other) {
                    Toast.makeText(getApplicationContext(), getString(msg.arg1), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(CourseListActivity.this, LoginActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("LOGOFF", "true");
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), getString(msg.arg1), Toast.LENGTH_SHORT).show();
                }
            } else {
                // Any message other than NETWORK_ERROR means the load finished and both data
                // fields are filled.
                initView();

                // The empty-view text is set only after a load, so it appears when the server
                // returned no books.
                if (bookListData == null || bookListData.size() == 0) {
                    empty.setText(getResources().getString(R.string.empty_list_text));
                }
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_list_activity);
        // The back button works before the list has loaded, and after a load that failed.
        backHomeButton = (Button) findViewById(R.id.btn_back);
        backHomeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CourseListActivity.this.finish();
            }
        });
        // showDialog creates the dialog through onCreateDialog on the first call for id 0 and
        // reuses it on later calls.
        showDialog(0);
        initData();
    }

    private void initData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                DataProvider dataProvider = DaoFactory.getDataProvider();
                Log.d("mobile study", "开始请求课程列表");
                try {
                    // Replaces the whole list; on a WSError the earlier list is kept and no view
                    // is rebuilt.
                    bookListData = dataProvider.getCourses(true);
                } catch (WSError e) {
                    e.printStackTrace();
                    Message msg = Message.obtain();
                    msg.what = NETWORK_ERROR;
                    // arg1 carries the error code, which the handler passes to getString.
                    msg.arg1 = e.getErrorCode();
                    handler.sendMessage(msg);
                    return;
                }

                // Built on the worker thread before the success message is sent, so initView sees
                // the finished array.
                chooseBookListData = new CharSequence[bookListData.size()];
                for (int i = 0; i < bookListData.size(); i++) {
                    chooseBookListData[i] = bookListData.get(i).getName();
                    Log.d("bookListData.get(i).getName()", "-" + chooseBookListData[i]);
                }
                handler.sendEmptyMessage(0);
            }
        }).start();
    }

    /**
     * Runs after every successful load, including refreshes, so it looks up the views again and
     * recreates the chooser dialog each time.
     */
    private void initView() {
        courseListView = (ExpandableListView) findViewById(R.id.course_list);
        courseListView.setOnChildClickListener(this);
        empty = (TextView) findViewById(android.R.id.empty);
        courseListView.setEmptyView(empty);

        btnChooseBook = (Button) findViewById(R.id.btnChooseBook);
        btnChooseBook.setVisibility(View.VISIBLE);
        btnChooseBook.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // dlgChooseBook is assigned further down in this same method, before any click can
                // reach this listener.
                dlgChooseBook.show();
            }
        });

        // Example: book 3 was selected and a refresh returns two books, so the selection falls
        // back to book 0.
        if (selectBookPosition >= chooseBookListData.length) {
            selectBookPosition = 0;
        }
        // Single-choice dialog with the current book checked; a pick stores the index, rebuilds
        // the list and closes the dialog.
        dlgChooseBook = new AlertDialog.Builder(this).setTitle("选择课程")
                .setSingleChoiceItems(chooseBookListData, selectBookPosition, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectBookPosition = which;

                        showList(which);

                        dlgChooseBook.dismiss();
                    }
                }).create();

        showList(selectBookPosition);

    }

    // 这里的dialogID用不着
    protected Dialog onCreateDialog(int id) {
        // Every id gets the same kind of dialog, and it is kept in a field so the handler can
        // dismiss it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("请稍等...");
        progressDialog.setMessage("正在加载数据...");
        progressDialog.setIndeterminate(true);
        return progressDialog;

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        // Treats the selected position as a book index.
        showList(position);
    }

    /**
     * Example: a book with chapter A (two sections) and chapter B (one section) gives groupData of
     * size 2 and childData [[1., 2.], [1.]]; the INDEX numbering restarts at 1 in every chapter.
     */
    private void showList(int position) {
        groupData = new ArrayList<Map<String, String>>();
        childData = new ArrayList<List<Map<String, String>>>();
        // Returns before a new adapter is set, so the list already on screen stays, while
        // groupData and childData are left empty.
        if (bookListData == null || bookListData.size() <= 0 || bookListData.get(position) == null) {
            return;
        }
        List<Chepter> chepterList = bookListData.get(position).getChepterList();
        for (Chepter chepter : chepterList) {
            Map<String, String> curGroupMap = new HashMap<String, String>();
            groupData.add(curGroupMap);
            curGroupMap.put(NAME, chepter.getName());

            List<Map<String, String>> children = new ArrayList<Map<String, String>>();
            ArrayList<Section> sectionlist = chepter.getSectionList();
            int index = 1;
            for (Section section : sectionlist) {
                Map<String, String> curChildMap = new HashMap<String, String>();
                curChildMap.put(INDEX, String.valueOf(index++) + ".");
                curChildMap.put(NAME, section.getName());
                curChildMap.put(VIDEO_URL, section.getVideoUrl());
                curChildMap.put(TOTAL_TIME, section.getTotalTime());
                curChildMap.put("ID", section.getId());
                children.add(curChildMap);
            }
            childData.add(children);
        }
        // Set up our adapter
        adapter = new SimpleExpandableListAdapter(this, groupData, R.layout.course_parent_item, new String[] { NAME },
                new int[] { R.id.course_parent }, childData, R.layout.course_child_item, new String[] { INDEX, NAME },
                new int[] { R.id.course_child_index, R.id.course_child });
        courseListView.setAdapter(adapter);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Checks run in order: local login blocks playback, then no network blocks it, then a
        // missing video URL blocks it.
        if (Constants.LOCAL_LOGIN_FLAG) { // 本地登录的时候不允许访问视频，提示
            Log.d(LOGTAG, "本地登录，不允许访问");
            Toast.makeText(this, R.string.local_login_cant_access, Toast.LENGTH_SHORT).show();
        } else {
            if (!Network.isAvailable(getApplicationContext())) {
                Toast.makeText(getApplicationContext(), "无法访问服务器，请检查网络连接", Toast.LENGTH_LONG).show();
            } else {
                // Positions map straight into childData because the adapter was built from these
                // same lists in showList.
                Map<String, String> data = childData.get(groupPosition).get(childPosition);
                String videoUrl = data.get(VIDEO_URL);
                if (TextUtils.isEmpty(videoUrl)) {
                    Toast.makeText(this, R.string.no_video_source, Toast.LENGTH_LONG).show();
                } else {
                    // Without wifi a warning is shown but playback still starts.
                    if (!Network.isWIFIActivate(getApplicationContext())) {
                        Toast.makeText(getApplicationContext(), "视频资源占用流量较大，建议使用wifi连接", Toast.LENGTH_LONG)
                                .show();
                    }
                    Intent intent = new Intent(CourseListActivity.this, PlayVideoActivity.class);
                    intent.putExtra(VIDEO_URL, videoUrl);
                    intent.putExtra(VIDEO_NAME, data.get(NAME));
                    intent.putExtra(TOTAL_TIME, data.get(TOTAL_TIME));
                    intent.putExtra(TOTAL_TIME, data.get(TOTAL_TIME));
                    intent.putExtra("ID", data.get("ID"));
                    startActivity(intent);
                }
            }
        }
        // Returns false for every outcome.
        return false;
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        Log.d("menu", "menu");
        // The single menu item, with id MENU_REFRESH, which onOptionsItemSelected handles.
        menu.add(0, MENU_REFRESH, 0, "刷新").setIcon(R.drawable.menu_refresh);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_REFRESH:
                // A refresh reloads on a new thread and ends in showList for the selected book.
                showDialog(0);
                initData();
                break;
            default:
                break;
        }
        return true;
    }

}
