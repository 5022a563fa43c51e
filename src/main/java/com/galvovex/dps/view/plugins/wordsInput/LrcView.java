/*
 * Builds a lyric editing panel: a button bar (save, submit, cancel) above a multi-line text field
 * on a background layout, and prefills the field with the last row read through NoteSQL. The
 * constructor closes any database handle left in NoteSQL's shared static field, then builds the
 * views, then loads text, so the views must exist before setLayout runs. One click listener
 * dispatches on the ids given to the three buttons. Saving writes a row and swaps the save button
 * for the submit button, show() restores the edit state, and cancel closes the database and hands
 * control to the exit listener.
 */
package com.galvovex.dps.view.plugins.wordsInput;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.plugins.popup.AbstractIconView;
import com.galvovex.dps.view.plugins.recoderplayer.IOnExitListener;
import com.galvovex.dps.view.plugins.wordsInput.dataSource.NoteSQL;

/**
 * <p>Description: 页面的主要内容</p>
 */
public class LrcView  extends AbstractIconView{


	private LinearLayout btnsLinearLayout;
	private LinearLayout nullLayout;
	private RelativeLayout bgLayout;
	private RelativeLayout.LayoutParams lrcParams;
	private Button editButton;
	private Button saveButton;
	private Button exitButton;
	
	private EditText content;
	private TextView nullText;

	private Context context;
	private Cursor cursor;
	private IOnExitListener onExitListener;

	private boolean isEdited;             //如果已经在数据库中保存了数据，isEdited为true
	private int nid = 0;                  //点击列表项的数据库中的id
	private static final int EDITBUTTONID    = 0x00;
	private static final int EXITBUTTONID    = 0x01;
	private static final int SAVEBUTTONID    = 0x02;
	private static final String TAG          = "LrcView";
	/**
	 * Shared by all instances: cleared when a view is built, and set again on cancel or onRelease.
	 */
	public static boolean isDestory = true;

	public LrcView(Context context) {
		super(context);
		this.context = context;
		if(NoteSQL.db != null){
			NoteSQL.db.close();
		}
		// nid is still 0 here, so isEdited starts false and setLayout takes the loading branch.
		isEdited = nid > 0 ? true : false ;
		isDestory = false;
		initialnizedLayout();
		setLayout();
	}

	@Override
	public void setOnExitListener(IOnExitListener onExitListener) {
		this.onExitListener = onExitListener;
	}

	// 载入数据库中最后一条歌词
	private void setLayout() {

		if(isEdited){
			NoteSQL.insert(context, "");
		}else{

			cursor = NoteSQL.selectNormal(context);
			// Only the final row of the whole table is shown, and column 1 is mcontent from the
			// select list. With an empty table the field gets a single space, which the save check
			// treats as blank after trim.
			if (cursor.moveToLast()) {
				if (cursor.getString(1) != null){
					content.setText(cursor.getString(1));
				}
			}else{
				content.setText(" ");
			}
			// Only the cursor is closed; the connection opened by selectNormal stays in NoteSQL.db
			// until closeDB runs or another view is constructed.
			cursor.close();
		}
	}
	private LinearLayout.LayoutParams nullparams;
	private RelativeLayout.LayoutParams relativeParams;
	private RelativeLayout.LayoutParams btnsParams;
	private void initialnizedLayout() {

		nullLayout = new LinearLayout(context);
		nullparams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,20);
		relativeParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		bgLayout = new RelativeLayout(context);
		bgLayout.setBackgroundResource(R.drawable.bg);         //lrc背景图片
		btnsParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,50);
		lrcParams = new RelativeLayout.LayoutParams(600,390);
		btnsLinearLayout = new LinearLayout(context);
		// A fixed id so that lrcParams can place the text field under the bar with
		// RelativeLayout.BELOW.
		btnsLinearLayout.setId(100);
		btnsLinearLayout.setBackgroundColor(Color.DKGRAY);
		btnsLinearLayout.setBackgroundResource(R.drawable.btnshape);     //button下面的横条

		btnsLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		btnsLinearLayout.setPadding(15, 5, 0, 0);
		nullText = new TextView(context);
		// An empty text view of fixed width that acts as a spacer between the left buttons and the
		// cancel button.
		nullText.setWidth(380);

		editButton = new Button(context);
		editButton.setBackgroundResource(R.drawable.shape);         //编辑框圆角
		editButton.setTextColor(Color.WHITE);
		editButton.setText("保 存");
		editButton.setHeight(35);
		editButton.setWidth(70);
		btnsLinearLayout.addView(editButton);
		saveButton = new Button(context);

		saveButton.setTextColor(Color.WHITE);
		saveButton.setBackgroundResource(R.drawable.shape);         //编辑框圆角
		saveButton.setText("提 交");
		saveButton.setHeight(35);

		saveButton.setWidth(70);
		saveButton.setVisibility(View.GONE);
		btnsLinearLayout.addView(saveButton);
		btnsLinearLayout.addView(nullText);
		exitButton = new Button(context);
		exitButton.setTextColor(Color.WHITE);
		exitButton.setBackgroundResource(R.drawable.shape);         //编辑框圆角
		exitButton.setText("取 消");
		exitButton.setHeight(35);
		exitButton.setWidth(70);
		btnsLinearLayout.addView(exitButton);

		content = new EditText(context);
		content.setFocusable(true);
		content.setFocusableInTouchMode(true);
		content.setGravity(Gravity.TOP);
		content.setBackgroundResource(R.drawable.lrcshape);
		
		content.setTextSize(20);
		content.setHeight(110);
		content.setWidth(LayoutParams.FILL_PARENT);


		btnsParams.addRule(RelativeLayout.ALIGN_TOP);
		lrcParams.addRule(RelativeLayout.BELOW,btnsLinearLayout.getId());
		lrcParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		bgLayout.addView(btnsLinearLayout, btnsParams);
		bgLayout.addView(nullLayout, nullparams);
		bgLayout.addView(content, lrcParams);
		this.addView(bgLayout, relativeParams);
		// clickListener switches on these ids; the bar's own id 100 does not clash with 0 to 2.
		editButton.setId(EDITBUTTONID);
		saveButton.setId(SAVEBUTTONID);
		exitButton.setId(EXITBUTTONID);
		saveButton.setVisibility(View.GONE);
		editButton.setOnClickListener(clickListener);
		saveButton.setOnClickListener(clickListener);
		exitButton.setOnClickListener(clickListener);

	}

	View.OnClickListener clickListener = new View.OnClickListener() {
		Toast toastEdit;
		Toast toastSave;
		public void onClick(View v) {
			switch (v.getId()) {
			case EDITBUTTONID:
				String c = content.getText().toString();
				// With isEdited true, non-blank text overwrites row nid. Otherwise non-blank text
				// is inserted as a new row; isEdited is not changed here, so each later save adds
				// another row and setLayout shows the newest one.
				if (isEdited && c.trim().length() > 0) {    //isEdited = true,说明已存在记录
					NoteSQL.update(context, c, nid);
					editButton.setVisibility(View.GONE);
					saveButton.setVisibility(View.VISIBLE);
				} else {                               //如果isEdited为false，说明数据库中无此记录
					if (c.trim().length() > 0) {           //在保存的时候，编辑框中的内容不为空
						NoteSQL.insert(context, c);
						editButton.setVisibility(View.GONE);
						saveButton.setVisibility(View.VISIBLE);
						InputMethodManager imm=(InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(content.getWindowToken(), 0);
						toastEdit = Toast.makeText(context, "歌词保存成功！", Toast.LENGTH_SHORT);
						toastEdit.show();
						// TYPE_NULL stops keyboard input after a save until show() sets
						// TYPE_CLASS_TEXT again.
						content.setInputType(InputType.TYPE_NULL);
						content.setSingleLine(false);
						content.setPressed(false);
					} else {
						toastEdit =  Toast.makeText(context, "温馨提示：\n标题或内容不能为空！", Toast.LENGTH_LONG);
						toastEdit.show();
					}
				}
				break;

			case EXITBUTTONID:                             //退出<-->返回Menu
				// The steps run in order inside one try: if any of them throws, the later ones are
				// skipped and the exception is only printed.
				try {
					NoteSQL.closeDB(context);
					InputMethodManager imm=(InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(content.getWindowToken(), 0);
					isDestory = true;
					onExitListener.exit();
				} catch (Throwable e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onRelease(){
		InputMethodManager imm=(InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(content.getWindowToken(), 0);
		removeAllViewsInLayout();
		removeAllViews();
		isDestory = true;
	}

	@Override
	public void show() {
		// Undoes what a save left behind: the save button returns, submit is hidden, text input is
		// re-enabled and the soft keyboard is requested.
		editButton.setVisibility(View.VISIBLE);
		saveButton.setVisibility(View.GONE);
		LogTag.i(TAG,"show()");
		content.setFocusable(true);
		content.setFocusableInTouchMode(true);
		content.setInputType(InputType.TYPE_CLASS_TEXT);
		InputMethodManager imm=(InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(content, 0);
		this.setVisibility(View.VISIBLE);
	}
	@Override
	public void dismiss() {
		LogTag.i(TAG, "dismiss()");
		// INVISIBLE rather than GONE, so the view keeps its place in the layout.
		this.setVisibility(View.INVISIBLE);
	}

}
