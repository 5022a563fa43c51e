/*
 * Shows one book's glossary for the current user: a list of words grouped under letter header
 * rows, a column of index letters, a WebView that renders the selected word's definition file, and
 * a search box with suggestions. A CategoryFilterThread reads the words from
 * GlossarySQLiteDatabase off the main thread and posts them to the handler. The handler installs
 * the list adapter (message 4) and then adds one index letter per header row (message 1). Tapping
 * a row sets mWord, which the edit and delete buttons then act on. A deletion, or action 0 from
 * the add/edit dialog, posts message 2, which clears the index and reloads. The book and user ids
 * are read from the "data" preferences in onCreate, before onStart starts the first load.
 */
package com.galvovex.dps.view.glossary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.dps.db.cf.business.GlossarySQLiteDatabase;
import com.galvovex.dps.db.cf.entity.word.Word;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.LogTag;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 词汇表Activity
 *
 */
public class GlossaryActivity extends Activity {
    private static final String TAG = "GlossaryActivity";

    //返回
    private ImageView mImgback;
    //添加、修改、删除单词
    private Button mBtnAdd, mBtnDeleted, mBtnEdit;
    /**
     * Column of index letters. It is set to null in onDestroy, and the handler then drops any
     * message that arrives late.
     */
    private LinearLayout mLinearLayout;
    private ListView mListView;
    private WebView mWebView = null;
    private RelativeLayout.LayoutParams lp = null;
    /**
     * Rows currently shown, header rows included, so row positions match the adapter. Only message
     * 4 replaces it, and onDestroy clears it.
     */
    private List<Word> list;
    private GlossaryAdapter adapter = null;
    private GlossarySQLiteDatabase sqLiteDatabase = null;//数据库
    /**
     * Currently selected row, possibly a category header, which edit and delete reject. It is null
     * when nothing is selected, after the add button is used and after a successful delete.
     */
    private Word mWord = null;

    ArrayAdapter<String> mArrayAdapter = null;// 建议单词适配器

    /**
     * Open add/edit dialog. Message 3 destroys and releases it after any action the dialog
     * reports.
     */
    private AddGlossaryWordDialog wordDialog = null;// 添加词汇表dialog

    // 点击输入框图标，定位输入的单词
    SearchEditText.OnDrawableClick onDrawableClick = new SearchEditText.OnDrawableClick() {

        @Override
        public void onClick() {
            // Tapping the icon in the search box jumps to the typed text, just as picking a
            // suggestion does.
            String value = mEditText.getText().toString();
            setItemSelect(value);

        }
    };
    private SearchEditText mEditText;
    private ListView mListViewSearchWords;
    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            LogTag.w(TAG, "onTextChanged");
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            LogTag.w(TAG, "beforeTextChanged");

        }

        @Override
        public void afterTextChanged(Editable s) {
            LogTag.w("CF", "afterTextChanged:" + s.toString());
            // Every edit reruns the suggestion query. Clearing the box gives an empty suggestion
            // list.
            showResults(s.toString());
        }
    };
    //主视图
    private View mMainView;

    // 监听
    View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_glossary_back:
                    finish();
                    break;
                case R.id.btn_glossary_deleted:
                    deleteWord();
                    break;
                //编辑
                case R.id.btn_glossary_edit:
                    // Header rows have no definition to edit, so only a selected word row opens
                    // the dialog.
                    if (mWord != null && !mWord.isCategory()) {
                        wordDialog = new AddGlossaryWordDialog(GlossaryActivity.this, mWord);
                        wordDialog.show();
                        //挂上监听接口
                        wordDialog.setOnJavaScriptAction(mJavaScriptAction);
                    } else {
                        Toast.makeText(GlossaryActivity.this, "编辑前请选中单词!", Toast.LENGTH_SHORT).show();
                    }
                    break;
                //添加单词
                case R.id.btn_glossary_add:
                    // A null word opens the dialog for a new entry. mWord is cleared, so a later
                    // edit or delete needs a fresh selection.
                    wordDialog = new AddGlossaryWordDialog(GlossaryActivity.this, null);
                    //挂上监听接口
                    wordDialog.setOnJavaScriptAction(mJavaScriptAction);
                    wordDialog.show();
                    mWord = null;
                    break;
            }
        }
    };
    private String textBookId;
    private String mUserID;
    private AddGlossaryWordDialog.IJavaScriptAction mJavaScriptAction = new AddGlossaryWordDialog.IJavaScriptAction() {

        @Override
        public void doAction(int actionType) {
            // Action 0 means the stored words changed and the list must reload. After any action
            // type, message 3 then releases the dialog.
            switch (actionType) {
                case 0:// 刷新单词列表
                    handler.sendEmptyMessage(2);
                    break;
            }
            handler.sendEmptyMessage(3);
        }
    };
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // Position indexes the list field, which is replaced on the main thread on each reload.
            mWord = list.get(position);
            // Header rows leave the WebView as it was. Word rows load their definition from a
            // local file path.
            if (mWord.isCategory() == false) {
                mWebView.clearView();
                mWebView.loadUrl("file://" + mWord.getDefinitionURL());
            }
        }
    };



    /**
     * Category labels already shown in the index column, so a label is added at most once. Message
     * 2 clears it before reloading.
     */
    private List<String> categoryLists = new ArrayList<String>();// 存放类别

    //执行
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mLinearLayout == null) {
                return;
            }
            // Message codes: 1 adds an index letter (obj is the label, arg1 is the header's row
            // position), 2 clears the view and reloads, 3 releases the dialog, and 4 installs a
            // loaded word list (obj).
            switch (msg.what) {
                case 1://类别
                    if (!categoryLists.contains((String) msg.obj)) {
                        mLinearLayout.addView(getLetterView(((String) msg.obj), msg.arg1));
                        mLinearLayout.invalidate();
                        categoryLists.add((String) msg.obj);
                    }
                    break;
                case 2:
                    mWebView.clearView();
                    mLinearLayout.removeAllViews();
                    categoryLists.clear();
                    // Each reload runs on a new thread. Its message 4 replaces the list, and its
                    // message 1s rebuild the now-empty index column.
                    new CategoryFilterThread().start();
                    break;
                case 3:
                    wordDialog.destory();
                    wordDialog = null;
                    break;
                case 4:
                    list = (List<Word>) msg.obj;
                    adapter = new GlossaryAdapter(GlossaryActivity.this, list);
                    mListView.setAdapter(adapter);
                    break;
                default:
                    break;
            }
            System.gc();
        };
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置无标题，全屏
        AndroidUtils.setNoTitleBar_Fullscreen(this);
        mMainView = LayoutInflater.from(this).inflate(R.layout.glossary, null);
        setContentView(mMainView);
        lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);


        sqLiteDatabase = new GlossarySQLiteDatabase(this.getApplicationContext());

        initViews();
    }

    //初始化
    private void initViews() {
        mBtnAdd = (Button) findViewById(R.id.btn_glossary_add);//添加
        mImgback = (ImageView) findViewById(R.id.img_glossary_back);//返回
        mBtnDeleted = (Button) findViewById(R.id.btn_glossary_deleted);//删除
        mBtnEdit = (Button) findViewById(R.id.btn_glossary_edit);//编辑
        mLinearLayout = (LinearLayout) findViewById(R.id.layout_glossary_words);
        mListView = (ListView) findViewById(R.id.listview_glossary);//列表
        mWebView = (WebView) findViewById(R.id.webview_word);//webview
        mWebView.clearCache(true); // 清除缓存
        mWebView.requestFocus();
        WebSettings webSettings = mWebView.getSettings();
        webSettings. setCacheMode(WebSettings.LOAD_NO_CACHE); // 关闭缓存模式
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        mWebView.getSettings().setLightTouchEnabled(true);
        mWebView.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
        mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY); // 滚动条在WebView外侧覆盖显示
        mEditText = (SearchEditText) findViewById(R.id.edt_search);
        mListViewSearchWords = (ListView) findViewById(R.id.listview_search_words);
        mBtnAdd.setOnClickListener(onClickListener);
        mImgback.setOnClickListener(onClickListener);
        mBtnDeleted.setOnClickListener(onClickListener);
        mBtnEdit.setOnClickListener(onClickListener);

        //获取bookID
        SharedPreferences sp = this.getSharedPreferences("data", Context.MODE_PRIVATE);
        // When the preferences lack these entries, the defaults are "UnknowBookId" and user "0".
        // ParseGlossary also stores bundled words under user "0".
        textBookId = sp.getString("bookID", "UnknowBookId");
        mUserID = sp.getString("user_id", "0");

        mListView.setOnItemClickListener(itemClickListener);
        mEditText.setOnDrawableClick(onDrawableClick);
        mEditText.addTextChangedListener(mTextWatcher);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, not only the first. Labels already in categoryLists are skipped, so
        // a restart does not duplicate index letters.
        new CategoryFilterThread().start();
    }

    /**
     *   过滤
     * @param queryChars
     */
    private void showResults(String queryChars) {
        // A null or empty query, or a null answer from the database, ends up as an empty array, so
        // the suggestion list is emptied rather than left stale.
        String str[] = new String[0];
        try {
            if (queryChars != null && !"".equals(queryChars)) {
                str = sqLiteDatabase.getSuggestQuery(queryChars);


            }
            if (str == null) {
                str = new String[0];
            }
            mArrayAdapter = new ArrayAdapter<String>(this,
                    R.layout.listview_item_search_word, R.id.txt_search_word, str);
            mListViewSearchWords.setAdapter(mArrayAdapter);

            // The adapter and click listener are replaced on every call. The listener reads the
            // tapped row's own TextView.
            mListViewSearchWords
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> arg0, View arg1,
                                                int arg2, long arg3) {
                            TextView txtView = (TextView) arg1
                                    .findViewById(R.id.txt_search_word);
                            String value = txtView.getText().toString();
                            setItemSelect(value);

                        }
                    });
        } catch (Exception e) {

            // A failed query is only logged, and the earlier suggestion adapter stays in place.
            LogTag.w(TAG, "查询建议单词失败：" + e.getMessage());

        }

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        if(sqLiteDatabase != null) {
            sqLiteDatabase.close();
        }
    }

    //设置
    private void setItemSelect(String value) {
        // Writing the value back into the search box fires afterTextChanged and refreshes the
        // suggestions. showResults(null) below then empties them once the jump is done.
        if (value != null && !"".equals(value)) {
            // 在数据库中查找查询单词在排序中的位置
            mEditText.setText(value);
            mEditText.setSelection(value.length());
            // -1 means the word was not found. Any other result is treated as 1-based: for
            // example, 3 becomes list index 2, which is clicked as if tapped, so mWord and the
            // WebView update through itemClickListener.
            int position = sqLiteDatabase.getPositionInOrder(value);

            if (position != -1 && position <= mListView.getCount()) {
                position -= 1;

                // 查找出item
                View view = mListView.getChildAt(position);
                mListView.performItemClick(view, position,
                        mListView.getItemIdAtPosition(position));
                showResults(null);

            }

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Nulling this makes the handler ignore messages that the load thread posts after
        // destruction.
        mLinearLayout.removeAllViews();
        mLinearLayout = null;
        if (mMainView != null) {
            AndroidUtils.releaseResourceOfViewBG(mMainView.findViewById(R.id.layout_glossary_top));
            AndroidUtils.releaseResourceOfViewBG(mMainView.findViewById(R.id.layout_glossary_right_panel));
            AndroidUtils.releaseResourceOfViewBG(mMainView);
        }
        if (list != null) {
            list.clear();
            list = null;
        }
        mWebView.destroy();
    }

    /*****
     * Function description: 删除单词
     */
    private void deleteWord() {
        // With nothing selected, a toast asks for a selection. A selected header row does nothing.
        // A word with isAllowDelete false gets a permission toast, and only deletable words reach
        // the confirm dialog.
        if (mWord != null) {
            if (mWord.isCategory() == false) {
                if (mWord.isAllowDelete()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("您确定要删除该单词？");
                    builder.setPositiveButton(getString(com.syteria.readerx.R.string.ok),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0,
                                                    int arg1) {
                                    arg0.dismiss();
                                    // Only after the database row is removed is the word's
                                    // definition file deleted. Message 2 then reloads the list and
                                    // index, and the selection is cleared.
                                    if (sqLiteDatabase.deleteWord(mWord.getId())) {
                                        File file = new File(mWord.getDefinitionURL());
                                        if (file.exists()) {
                                            file.delete();
                                        }
                                        handler.sendEmptyMessage(2);
                                        mWord = null;
                                    } else {
                                        Toast.makeText(GlossaryActivity.this, "删除单词出错！", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                    builder.setNegativeButton(getString(com.syteria.readerx.R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    Dialog dialog = builder.create();
                    dialog.show();
                } else {
                    Toast.makeText(GlossaryActivity.this, "你没有权限删除该单词", Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(GlossaryActivity.this, "请选中单词后，再删除", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds one index letter. Its tag holds the header's row position from the load thread, so a
     * tap scrolls the list to that header and highlights the letter.
     */
    public TextView getLetterView(String txt, int position) {
        TextView textView = new TextView(GlossaryActivity.this);
        textView.setBackgroundResource(R.drawable.glossary_letter_bg);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        lp.topMargin = 5;
        textView.setLayoutParams(lp);
        textView.setText(txt);
        textView.setPadding(5, 0, 0, 0);
        textView.setTextSize(20);
        textView.setTextColor(Color.WHITE);
        textView.setTag(Integer.valueOf(position));
        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int pos = ((Integer) v.getTag()).intValue();
                // letterView is the letter tapped before. It is unselected before the new one is
                // selected, so at most one letter stays highlighted.
                if (letterView != null) {
                    letterView.setSelected(false);

                    letterView = v;
                }
                letterView = v;
                v.setSelected(true);
                mListView.setSelection(pos);
            }
        });
        return textView;
    }

    /**
     * Last tapped index letter. It is null until the first tap.
     */
    private View letterView = null;

    /****
     * 分类过滤Thread
     */
    class CategoryFilterThread extends Thread {
        @Override
        public void run() {
            // Runs off the main thread and hands the loaded list to the handler; the list field and
            // views are touched only through the handler.
            List<Word> words = sqLiteDatabase.getWordsByBookNameAndUser(textBookId, mUserID);
            // The list goes to the handler before any header message. Messages on one handler are
            // handled in order, so the adapter is in place before index letters are added.
            handler.sendMessage(handler.obtainMessage(4, words));
            int count = words.size();
            for (int i = 0; i < count; i++) {
                Word word = words.get(i);
                // Only header rows produce index letters. arg1 is the header's position in the
                // same list that message 4 installs.
                if (word.isCategory()) {
                    Message message = new Message();
                    message.what = 1;
                    message.arg1 = i;
                    message.obj = word.getCategory() + "";
                    // The loop jumps over the header's words so that i++ lands on the next header.
                    // For a header at 0 with getCategoryNo() 3, i becomes 3 and the next row
                    // checked is 4.
                    i += word.getCategoryNo();// 跳过该分类下单词数
                    handler.sendMessage(message);
                }
            }
        }

    }

}
