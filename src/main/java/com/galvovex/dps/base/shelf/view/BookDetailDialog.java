/*
 * Dialog that shows a textbook's cover, name, date text and discipline, plus an open button that
 * hands the book back to the caller. The first two constructors load the book from the local
 * textbook database by UUID. The third builds a TextBook in memory from the given book info and
 * never reads the database. Only the first constructor leaves the open button visible. Clicking
 * any wired button closes the dialog, and the open button also calls IOpenBookListener with the
 * stored position and UUID when the book is marked as decompressed with 1.
 */
package com.galvovex.dps.base.shelf.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.base.empower.EmpowerActivity;
import com.galvovex.dps.db.cf.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.cf.entity.TextBook;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.BitmapUtils;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.utils.Formater;

import java.io.File;

/**
 * 书籍详情页面
 * 
 */
public class BookDetailDialog extends Dialog {
    private Context mContent;
    private IOpenBookListener mBookListener;

    private ImageView coverImg;
    private TextView nameText;
    private TextView downloadTimeText;
    private TextView publishNameText;
    private TextView disciplineText;
    private TextView semesterText;
    private TextView versionText;
    private Button exitBtn;
    private ImageView openBtn;
    private String disciplineName = "";
    private String data = "";
    private String mUuid;
    private int mPosition;
    private TextBook mTextBook;

    /**
     * The position is kept only so it can be passed back through openBook.
     */
    public BookDetailDialog(Context context, String uuid, int position) {
        super(context, R.style.setdialog);
        this.mContent = context;
        this.mUuid = uuid;
        this.mPosition = position;
        if (DPSApplication.isPad) {
            setContentView(R.layout.bookdetail_dialog);
        } else {
            setContentView(R.layout.bookdetail_dialog_cellphone);
        }
        initialize();// 初始化
    }

    /**
     * There is no list position here, so -1 is stored; the given year is shown as the date text,
     * and getTime is used only if it is null or empty.
     */
    public BookDetailDialog(Context context, String uuid, String year) {
        super(context, R.style.setdialog);
        this.mContent = context;
        this.mUuid = uuid;
        this.mPosition = -1;
        this.data = year;
        if (DPSApplication.isPad) {
            setContentView(R.layout.bookdetail_dialog);
        } else {
            setContentView(R.layout.bookdetail_dialog_cellphone);
        }
        initialize();// 初始化
        // This must come after initialize, because openBtn is only assigned in initView.
        openBtn.setVisibility(View.INVISIBLE);
    }

    /**
     * initData is skipped, so the date is shown exactly as given, and an empty or null value
     * appears as 未知.
     */
    public BookDetailDialog(Context context, EmpowerActivity.ShowBookInf bookInf, String date) {
        super(context, R.style.setdialog);
        this.mContent = context;
        this.mUuid = bookInf.uuid;
        this.mPosition = -1;
        this.data = date;
        if (DPSApplication.isPad) {
            setContentView(R.layout.bookdetail_dialog);
        } else {
            setContentView(R.layout.bookdetail_dialog_cellphone);
        }
        mTextBook = new TextBook();
        mTextBook.setTextBookName(bookInf.dpubMsg.getName());
        // The cover path is built from the UUID as TEXTBOOK_COVER, a path separator, then
        // "ematerial_" and the UUID.
        mTextBook.setCoverLocal(Constant.TEXTBOOK_COVER + File.separator + "ematerial_"
                + bookInf.uuid);
        initView();
        openBtn.setVisibility(View.INVISIBLE);
    }

    /**
     * 初始化数据和界面
     */
    private void initialize() {
        initData();
        initView();
    }

    /**
     * The book is loaded before the date check because getTime works out the date text from the
     * loaded book's download type.
     */
    private void initData() {
        TextBookSQLiteDatabase database = new TextBookSQLiteDatabase(mContent);
        mTextBook = database.getTextBookById(mUuid);
        if (data == null || data.equals("")) {
            data = getTime();
        }
    }

    /**
     * 初始化界面
     */
    private void initView() {
        coverImg = (ImageView) findViewById(R.id.bookdetail_coverImg);
        nameText = (TextView) findViewById(R.id.bookdetail_name_textView);
        downloadTimeText = (TextView) findViewById(R.id.bookdetail_downtime_textView);
        publishNameText = (TextView) findViewById(R.id.bookdetail_publishname_textView);
        semesterText = (TextView) findViewById(R.id.bookdetail_semester_textView);
        disciplineText = (TextView) findViewById(R.id.bookdetail_discipline_textView);
        versionText = (TextView) findViewById(R.id.bookdetail_version_textView);

        exitBtn = (Button) findViewById(R.id.bookdetail_exitbtn);
        openBtn = (ImageView) findViewById(R.id.bookdetail_openbtn);
        // With no book, the cover, name, date and discipline views are left as the layout sets
        // them.
        if (mTextBook != null) {
            coverImg.setBackgroundDrawable(new BitmapDrawable(BitmapUtils
                    .getBitmapByPath(mTextBook.getCoverLocal())));
            nameText.setText(getString(mTextBook.getBookName()));
            downloadTimeText.setText(getString(data));
            disciplineText.setText(getString(disciplineName));
        }

        exitBtn.setOnClickListener(clickListener);
        // Any nonzero flag wires the button, but onClick only opens when the flag is exactly 1;
        // for example, a value of 2 gives an enabled button that just closes the dialog. A flag of
        // 0, or no book, dims the button to half opacity and makes it unclickable.
        if (mTextBook != null && mTextBook.getHasDeCompressed() != 0) {
            openBtn.setOnClickListener(clickListener);
        } else {
            openBtn.setEnabled(false);
            openBtn.setClickable(false);
            openBtn.setAlpha(0.5f);
        }
    }

    /**
     * 点击事件监听器
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Dismissing first means every click, including the exit button, which has no case of
            // its own, closes the dialog.
            BookDetailDialog.this.dismiss();
            switch (v.getId()) {
            case R.id.bookdetail_openbtn:
                if (mTextBook != null && mTextBook.getHasDeCompressed() == 1) {
                    // Without a listener, clicking the open button only closes the dialog.
                    if (mBookListener != null) {
                        mBookListener.openBook(BookDetailDialog.this.mPosition,
                                BookDetailDialog.this.mUuid);
                    }
                }
                break;

            default:
                break;
            }
        }
    };

    /**
     * 获取下载时间的字符串
     * 
     * @return
     */
    private String getTime() {
        mContent.getSharedPreferences("data", Context.MODE_PRIVATE);
        String date = "";
        // The empty string returned here is later shown as 未知 by getString.
        if (mTextBook == null) {
            return date;
        }
        // Type 3 gives a date range such as "begin~end", with both ends formatted by
        // Formater.getDayTime; types 0, 1, 2 and 4 give 永久; any other type leaves the text empty.
        switch (mTextBook.getDownloadType()) {
        case 0:
            date = "永久";
            break;
        case 1:
            date = "永久";
            break;
        case 2:
            date = "永久";
            break;
        case 3:
            date = Formater.getDayTime(mTextBook.getBeginDate()) + "~"
                    + Formater.getDayTime(mTextBook.getEndDate());
            break;
        case 4:
            date = "永久";
            break;
        }
        return date;
    }

    /**
     * Maps null, "" and the literal text "null" to 未知; for example, getString(null) returns 未知 and
     * getString("Math") returns "Math".
     */
    private String getString(String text) {
        if (text == null || text.equals("") || text.equals("null"))
            return "未知";
        return text;
    }

    public void setOpenBookListener(IOpenBookListener openBookListener) {
        this.mBookListener = openBookListener;
    }

    /**
     * openBook receives the position and UUID the dialog was built with, so the position is -1 for
     * the second constructor.
     */
    public interface IOpenBookListener {
        public void openBook(int position, String uuid);
    }

}
