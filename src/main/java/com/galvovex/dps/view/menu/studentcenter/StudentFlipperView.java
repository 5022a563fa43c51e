/*
 * Shows one folder of the open book's student-center material as a list, under a title bar with a
 * back button and a report button. loadDate picks the examination or homework folder from the type
 * and title, puts its entries into mStudentDate, and refreshes the adapter that shares that list.
 * Tapping an entry reads that entry's content.txt as JSON. Depending on the type, it then either
 * opens a web page for answering or shows the stored text in a dialog. setFlipperViewListener must
 * be called before any tap, because the back button and the list call the listener without a null
 * check.
 */
package com.galvovex.dps.view.menu.studentcenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvovex.cebx.internal.utils.StudentCenterUtils;
import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.plugins.hylnk.WebViewActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class StudentFlipperView extends LinearLayout {

    private static final String TAG = "StudentFlipperView";

	private Context mContext;

	// 标题栏
	private RelativeLayout mRelativeLayout;
	// 控件
	private Button mReturnButton;
	private Button mReportButton;
	private TextView mTextView;
	// 控件索引
	private static final int ID_REPORTBUTTON = 12;
	/**
	 * These ids let the title be placed by RelativeLayout rules relative to both buttons, so they
	 * must stay distinct within the title bar.
	 */
	private static final int ID_RETURNBUTTON = 10;
	private static final int ID_TEXTVIEW = 11;
	// 学情
	public static final int TYPE_TEST_REPORT = 0xC9;
	// 学案
    public static final int TYPE_TEST_STUDENT = 0xCA;

	// 监听接口
	private DropDialog.FlipperActionListener mFlipperActionListener;

	// 内容资源
	private ListView mListView;
	// 子ListView的Adapter
	private ArrayAdapter<String> mAdapter;
	// 学情的数据类型
	private List<String> mStudentDate = null;
	// 列表内容的类型
	private int mType;
	// 当前资源位置
	private String mCurrentPath = null;

	public StudentFlipperView(DropDialog dropdialog, Context context) {
		super(context);
		mContext = context;
		initlize();
	}

	public StudentFlipperView(DropDialog dropdialog, Context context,AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initlize();
	}

	/**
	 * 初始化布局
	 */
	public void initlize() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		setLayoutParams(params);
		setOrientation(LinearLayout.VERTICAL);

		mRelativeLayout = new RelativeLayout(mContext);
		RelativeLayout.LayoutParams lparmas = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		mRelativeLayout.setLayoutParams(lparmas);
		// 创建返回键
		mReturnButton = new Button(mContext);
		mReturnButton.setId(ID_RETURNBUTTON);
		mReturnButton.setTextColor(Color.WHITE);
		mReturnButton
				.setText(R.string.center_title);
		mReturnButton.setBackgroundResource(R.drawable.flipper_back);
		RelativeLayout.LayoutParams parmas2 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		parmas2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		mRelativeLayout.addView(mReturnButton, parmas2);
		mReturnButton.setOnClickListener(new OnClickListener() {
			// 返回上一级单元结构
			@Override
			public void onClick(View v) {
				mFlipperActionListener.prev();
			}
		});
		mTextView = new TextView(mContext);
		mTextView.setId(ID_TEXTVIEW);
		mTextView.setTextColor(Color.WHITE);
		mTextView.setSingleLine(true);
		mTextView.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams parmas3 = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// The title fills the space between the return button on the left and the report button on
		// the right. The rule refers to ID_REPORTBUTTON before that button is added, which
		// RelativeLayout resolves when it lays out its children.
		parmas3.addRule(RelativeLayout.RIGHT_OF, ID_RETURNBUTTON);
		parmas3.addRule(RelativeLayout.LEFT_OF, ID_REPORTBUTTON);
		parmas3.addRule(RelativeLayout.CENTER_VERTICAL);
		mRelativeLayout.addView(mTextView, parmas3);
		mReportButton = new Button(mContext);
		mReportButton.setId(ID_REPORTBUTTON);
		mReportButton.setTextColor(Color.WHITE);
		mReportButton.setText(R.string.report);
		mReportButton.setBackgroundResource(R.drawable.flipper_button);
		RelativeLayout.LayoutParams parmas4 = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		parmas4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mRelativeLayout.addView(mReportButton, parmas4);
		mReportButton.setOnClickListener(new OnClickListener() {
			// 显示学情
			@Override
			public void onClick(View v) {
				// The report is offered only when the current folder holds an allowType.txt file;
				// without it the tap does nothing.
				File certificate = new File(mCurrentPath + File.separator + "allowType.txt");
				if (certificate.exists()) {
					updateChatDate();
					StringBuffer path = new StringBuffer();
					if (mStudentDate != null && !mStudentDate.isEmpty()) {
						path.append(mCurrentPath+File.separator).append(
								mStudentDate.get(0) + File.separator
										+ "content.txt");
					}
					Intent intent = new Intent(mContext,WebViewActivity.class);
					intent.putExtra("isStudentCenter", true);
					intent.putExtra("isExamination", false);
					intent.putExtra("is_local_file", true);
					// TYPE_TEST_REPORT (0xC9) marks the report page, while answer pages opened
					// from a list entry pass TYPE_TEST_STUDENT (0xCA).
					intent.putExtra("type", TYPE_TEST_REPORT);
					intent.putExtra("mCurrentPath", mCurrentPath);
					// The page loaded is the fixed chart file from Constant, with mCurrentPath
					// passed as a separate extra alongside it.
					intent.putExtra("uri", "file://" + Constant.STUDENT_CHART);
					mContext.startActivity(intent);
				}
			}
		});
		mReportButton.setVisibility(View.GONE);
		// 创建列表
		mListView = new ListView(mContext);
		// A cache color hint of 0 (transparent) stops the list from filling its background with a
		// solid color while scrolling.
		mListView.setCacheColorHint(0);
		// The adapter holds this same list object, so loadDate refills it in place with clear and
		// addAll and must then call notifyDataSetChanged. Replacing the list object would leave
		// the adapter showing the old one.
		mStudentDate = new ArrayList<String>();
		mAdapter = new ArrayAdapter<String>(mContext,
				R.layout.dialog_list_item, mStudentDate);
		mListView.setAdapter(mAdapter);
		// 增加监听
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			/**
			 * 点击列表跳转页面
			 */
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LogTag.i(TAG, "click position="+position);
				mFlipperActionListener.exit();
				StringBuffer path = new StringBuffer();
				// For example, with mCurrentPath "/base/7/examination/Unit1" and the entry
				// "Test1", the file read is "/base/7/examination/Unit1/Test1/content.txt".
				path.append(mCurrentPath+File.separator).append(
						mStudentDate.get(position) + File.separator
								+ "content.txt");
				// mType holds the code last given to loadDate: 101 opens the answer page, 102
				// shows the stored text, and 103 only logs.
				switch (mType) {
				case 101:
					// 进入答题界面
					Intent intent = new Intent(mContext,WebViewActivity.class);
					intent.putExtra("isStudentCenter", true);
					intent.putExtra("isExamination", true);
					intent.putExtra("is_local_file", true);
					intent.putExtra("type", TYPE_TEST_STUDENT);
					intent.putExtra("name", mStudentDate.get(position));
					// The page opened is the content's "URL" value with "index.html" appended
					// directly, with no separator added between them.
					intent.putExtra("uri",getValueByKey(path.toString(), "URL")+ "index.html");
					intent.putExtra("answer",getValueByKey(path.toString(), "answer"));
					mContext.startActivity(intent);
					break;
				case 102:
					// 显示答案
					StudentAnswerDialog std = new StudentAnswerDialog(mContext,com.galvovex.mobile.study.R.style.dialog);
					std.show();
					std.setTextValue(getValueByKey(path.toString(), "lrcContext"));
					break;
				case 103:
					// 笔记尚未实现
					LogTag.i(TAG, "Not implementation");
					break;

				default:
					LogTag.i(TAG, "Please check, The mType is wrong!");
					break;
				}
			}

		});
		addView(mRelativeLayout);
		addView(mListView);
	}

	/**
	 * 保存监听接口
	 * 
	 * @param listener
	 */
	public void setFlipperViewListener(DropDialog.FlipperActionListener listener) {
		mFlipperActionListener = listener;
	}

	/**
	 * 加载数据
	 * 
	 * @param type
	 * @param title
	 */
	public void loadDate(int type, String title) {
		// 根据Type不同加载不同路径的数据
		mType = type;
		// Type 103 and any unknown value leave mCurrentPath and the report button as they were, so
		// the list is refilled from whatever folder mCurrentPath held before.
		switch (mType) {
		case 101:
			// 访问考试文件加资源位置
			mCurrentPath = Constant.STUDENT_CENTER_BASE_PATH
					+ ((ReaderActivity) mContext).getBookID()
					+ File.separator
					+ "examination"
					+ File.separator + title;
			// Only examination folders show the report button; homework hides it again.
			mReportButton.setVisibility(View.VISIBLE);
			break;
		case 102:
			// 访问作业结构资源位置
			mCurrentPath = Constant.STUDENT_CENTER_BASE_PATH
					+ ((ReaderActivity) mContext).getBookID()
					+ File.separator
					+ "homework"
					+ File.separator + title;
			mReportButton.setVisibility(View.GONE);

			break;
		case 103:
			LogTag.i(TAG, "Not implementation");
			break;
		default:
			break;
		}
		// 获取单元结构资源位置中的目录
		List<String> items = StudentCenterUtils.getFileName(mCurrentPath);
		mTextView.setText(title);
		mStudentDate.clear();
		mStudentDate.addAll(items);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * build the answer data script from the answer of every entry in mStudentDate
	 */
	private void updateChatDate() {
		// Builds one script statement per entry. For example, answers "A" and "C" give: var
		// gAnswerData = new Array();gAnswerData[0]='A';gAnswerData[1]='C'; with each value
		// inserted between single quotes exactly as read.
		String dataString = "var gAnswerData = new Array();";
		for (int i = 0; i < mStudentDate.size(); i++) {
			StringBuffer path = new StringBuffer();
			path.append(mCurrentPath + File.separator).append(
					mStudentDate.get(i) + File.separator
							+ "content.txt");
			dataString = dataString + "gAnswerData[" + i + "]=" + "'"
					+ getValueByKey(path.toString(), "answer")
					+ "';";
		}
	}
	
	/**
	 * read file and get value by its key
	 * @param path
	 * @param key
	 * @return
	 */
	private String getValueByKey(String path, String key){
		// Returns null when the content is not valid JSON or lacks the key, because
		// JSONObject.getString throws JSONException for a missing key and the exception is only
		// printed.
		String contentString = StudentCenterUtils.readContent(path);
        String result = null;
        try {
            JSONTokener jsonParser = new JSONTokener(contentString);
            JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
            result = jsonObject.getString(key);    
        } catch (JSONException e) {
            e.printStackTrace();
        }
		return result;
	}
  
}
