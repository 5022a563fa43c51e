/*
 * Shows a draggable note card over a page and saves, updates or deletes that note through
 * EducationRecordManager when it closes. The constructor inflates the card, fills it from the
 * stored record when the ID names an existing note, and installs the drag handler. Tapping outside
 * the card or pressing delete runs close(), which decides between save, update and delete and then
 * reports to the listener given to setOnNoteChanged. That listener must be set before any close,
 * because close calls it without a null check. The static open flag is shared by every instance;
 * it is set when a card is built and cleared when one closes.
 */
package com.galvovex.dps.view.notewidget;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.eduactionrecord.business.EducationRecordManager;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.entry.impl.NoteWidgetEntry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 描述:便签UI */

public class PdfNoteWidgetView extends FrameLayout
{



	/**
	 * Shared across instances: set true in the constructor and false at the end of close().
	 */
	public static boolean NOTE_WIDGET_OPENED = false;

	private EditText mEdtNoteContent;
	private ImageView mImgDeleteNote;
	private TextView mTxtWordsLimit;

	private INoteWidgetChanged iNoteChanged;
	/**
	 * A null ID, "-1" or "-88" means no stored note, so close() adds a new record; "-88" is also
	 * set by the delete button so that close() only reports a deletion.
	 */
	private String mNoteID;
	private int mPageNum;

	/**
	 * Loaded only when editing a stored note; it stays null for a new note until close() builds
	 * one.
	 */
	private NoteWidgetEntry mNote;
	private Context mContext = null;
	private SharedPreferences mSharedPreferences = null;
	private FrameLayout mParent = null;

	private int parentWidth;
	private int parentHeight;
	View view;
	/**
	 * The card's size is read on the first touch, because layout has finished by then, and is
	 * reused for every drag bound after that.
	 */
	private boolean isFirst = true;
	private int selfHeight;
	private int selfWidth;
	/**
	 * Decides whether close() writes the card's current position or keeps the stored one; close()
	 * resets it.
	 */
	private boolean hasMoved = false;


	// 文本观察者
	TextWatcher textWatcher = new TextWatcher()
	{

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			// Shows the characters left, for example 150 typed gives "50"; from 200 upward a toast
			// appears on every change.
			mTxtWordsLimit.setText((200 - s.length()) + "");  // 设置文字数的限制
			if (s.length() >= 200)
			{
				Toast.makeText(mContext,"亲，您最多可以输入200个字符！",Toast.LENGTH_SHORT).show();
			}

		}
	};

	OnClickListener onClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.img_note_delete:
					// A stored note is looked up by its ID and deleted at once; in every case the
					// ID becomes "-88" so close() skips saving.
					if (mNoteID != null && !mNoteID.equals("-1") && !mNoteID.equals("-88"))
					{
						EducationRecord educationRecord = EducationRecordManager.getRecordInstance(99);
						educationRecord.setId(mNoteID);
						EducationRecord record = EducationRecordManager.getEducationRecordByID(mContext,educationRecord,false);
						EducationRecordManager.delete(mContext, record);
						mNoteID = "-88";
					}
					else
					{
						mNoteID = "-88";
					}
					close();
					break;
				default:
					break;
			}
		}
	};


	public PdfNoteWidgetView(Context context, String noteID, int pageNum, FrameLayout parent)
	{
		super(context);
		// The overlay fills the parent so that taps outside the card reach onTouchEvent and close
		// the note.
		setLayoutParams(new FrameLayout.LayoutParams(parent.getWidth(),parent.getHeight(), Gravity.LEFT));
		setBackgroundColor(context.getResources().getColor(R.color.add_note_bg));


		this.NOTE_WIDGET_OPENED = true;
		mParent = parent;
		mNoteID = noteID;
		mContext = context;
		mPageNum = pageNum;
		view = LayoutInflater.from(context).inflate(R.layout.note_widget, null);
		// The card is a fixed transformed width of 350, centred in the overlay.
		LayoutParams lp =new LayoutParams(AndroidUtils.transform(350), LayoutParams.WRAP_CONTENT,Gravity.CENTER);
		addView(view,lp);
		initViews(view);
		initViewsValue();

		// The parent's size is taken once here and used as the drag bounds; later size changes are
		// not picked up.
		parentWidth = mParent.getWidth();
        parentHeight = mParent.getHeight();
		view.setOnTouchListener(new View.OnTouchListener() {

			int lastX, lastY;// 上次移动的最后一个的位置
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops the third ancestor from intercepting, so a drag is not taken over by
				// scrolling.
				v.getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
				if(isFirst){

					selfHeight = v.getHeight();
					selfWidth = v.getWidth();
					isFirst = false;
				}
				int eventaction = event.getAction();
				switch (eventaction) {
					case MotionEvent.ACTION_DOWN:
						lastX = (int) event.getX();
						lastY = (int) event.getY();
						break;
					case MotionEvent.ACTION_MOVE:
						// Event coordinates are relative to the card, and the card moves by the
						// same delta, so the ACTION_DOWN point stays valid for the whole drag.
						int dx = ((int) event.getX()) - lastX; // 计算划过的距离
						int dy = ((int) event.getY()) - lastY;

						int left = v.getLeft() + dx;
						int top = v.getTop() + dy;
						int right = left + selfWidth;
						int bottom = top + selfHeight;

						// The left edge is clamped to at least 0 and at most parentWidth minus 30.
						// For example, with a 1000-wide parent and a 350-wide card, left stops at
						// 970, so a 30-pixel strip stays on screen.
						if(left < 0) {
							left = 0;
							right = left + selfWidth;
						} else if (right > (parentWidth + selfWidth) - 30) {
							right = (parentWidth + selfWidth) - 30;
							left = right - selfWidth;
						}

						// Vertical clamping follows the same rule: top stays between 0 and
						// parentHeight minus 30.
						if(top < 0) {
							top = 0;
							bottom = top + selfHeight;
						} else if(bottom > (parentHeight + selfHeight) -30) {
							bottom = (parentHeight + selfHeight) - 30;
							top = bottom - selfHeight;
						}

						v.layout(left, top, right, bottom); // 重新规划布局

						v.invalidate(); // 重画
						hasMoved = true;
						break;
				}
				return true;
			}
		});

	}


	private void initViews(View view)
	{
		mEdtNoteContent = (EditText) view.findViewById(R.id.edt_note_content);
		mEdtNoteContent.addTextChangedListener(textWatcher);
		mEdtNoteContent.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//上下左右都不可拖动
				v.getParent().getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);
				// Returning false lets the EditText still handle the touch for cursor and
				// selection.
				return false;
			}
		});
		mImgDeleteNote = (ImageView) view.findViewById(R.id.img_note_delete);
		mImgDeleteNote.setOnClickListener(onClickListener);
		mTxtWordsLimit = (TextView) view.findViewById(R.id.txt_words_limit);

	}

	private void initViewsValue()
	{

		// A new note starts with the full 200-character counter.
		if (mNoteID == null || mNoteID.equals("-1") || mNoteID.equals("-88"))
		{
			//说明是新增数据
			mTxtWordsLimit.setText("200");
		}
		else
		{//修改
			EducationRecord eRecord = EducationRecordManager.getRecordInstance(99);
			eRecord.setId(mNoteID);
			mNote = (NoteWidgetEntry) EducationRecordManager.getEducationRecordByID(mContext, eRecord,true);
			
			if (mNote != null)
			{
				mEdtNoteContent.setText(mNote.getContent());
				int length = mNote.getContent().length();
				mTxtWordsLimit.setText((200 - length) + "");
				// 发布数据不可修改
				if (mNote.getShareState() == 1) {
					mEdtNoteContent.setEnabled(false);
				}
			}	
		}

	}


	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		LogTag.i("NoteWidgetView", "onTouchEvent");
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:

				// Any press outside the card closes the note, and every event is consumed.
				this.getParent().getParent().requestDisallowInterceptTouchEvent(true);

				close();// 点击空白处关闭便签

				break;

			default:
				break;
		}
		return true;
	}


	private void close()
	{
		// The keyboard is hidden before the note is saved.
		InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.getWindowToken(), 0);
		// The record was already deleted by the delete button, so only the listener is told.
		if("-88".equals(mNoteID)) {
			iNoteChanged.onDelete();
		}
		else{
			String content = mEdtNoteContent.getText().toString();
			//已发表过和共享过不可编辑，无须保存
			if (mNote == null || mNote.getShareState() != 1)
			{
				// 需要删除步骤
				if ("".equals(content.trim())) {
					if(mNoteID != null && !mNoteID.equals("-88") && !mNoteID.equals("-1")) {
						EducationRecord educationRecord = EducationRecordManager.getRecordInstance(99);
						educationRecord.setId(mNoteID);
						EducationRecordManager.delete(mContext, educationRecord);
						iNoteChanged.onDelete();
					}
				}
				else {
					boolean isHorizontal = (getScreenOrientation(mContext) == Configuration.ORIENTATION_LANDSCAPE) ? true : false;
					// The card's top-left corner in overlay coordinates is the position saved for
					// a new note or for a moved one.
					PointF p = new PointF(view.getLeft(), view.getTop());
					if (mNoteID != null && !mNoteID.equals("-88") && !mNoteID.equals("-1") && mNote != null) {
						mNote.setContent(content);
						if (hasMoved) {
							JSONObject jsonObject = null;
							try {
								// Meta that cannot be parsed is replaced by an empty object, so
								// the new position is still stored.
								jsonObject = new JSONObject(mNote.getMeta());
							} catch (JSONException e1) {
								e1.printStackTrace();
								jsonObject = new JSONObject();
							}
							try {
								jsonObject.put("pos", p.x + "," + p.y);
								mNote.setMeta(jsonObject.toString());
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						else{
							try {
								JSONObject jsonObject = new JSONObject(mNote.getMeta());
								// When the card was not moved, the position comes from the stored
								// meta: either the integer keys "x"/"Y" or the "pos" string, so
								// "120.0,340.0" gives (120, 340).
								if (jsonObject.has("x")) {
									p.x = jsonObject.getInt("x");
									p.y = jsonObject.getInt("Y");
								} else {
									String[] xy = jsonObject.getString("pos").split(",");
									if(xy != null && xy.length == 2) {
										p.x = Float.valueOf(xy[0]);
										p.y = Float.valueOf(xy[1]);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						//解决横竖屏问题
						try {
							JSONObject jsonObject = new JSONObject(mNote.getMeta());
							jsonObject.put("hor", isHorizontal);
							mNote.setMeta(jsonObject.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}

						EducationRecordManager.updateEducationRecordByID(mContext, mNote);
						// The position is truncated to ints for the listener.
						iNoteChanged.onUpdate((int)p.x, (int)p.y, mNote);
					}
					else
					{
						//保存便签信息
						mNote = getNewNoteWidget(content, p,isHorizontal);
						// 添加到数据库
						EducationRecordManager.save(mContext, mNote);
						iNoteChanged.onAdd(mNote);
					}
				}
			}

		}
		// This runs on every path, including delete, blank and shared notes.
		iNoteChanged.onClose(this);
		this.NOTE_WIDGET_OPENED = false;
		hasMoved = false;
	}

	private JSONObject getNoteWidgetMeta(PointF p, boolean isHorizontal)
	{
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("pos",p.x + "," + p.y);
			// New notes store "hor" as 1 when the orientation is not landscape and 0 when it is.
			jsonObject.put("hor", !isHorizontal ? 1 : 0);
			if (mSharedPreferences == null)
			{
				mSharedPreferences = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
			}
			// "XXX" is stored when no user name is saved.
			String userName = mSharedPreferences.getString("user_name", "XXX");
			jsonObject.put("userName", userName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	private NoteWidgetEntry getNewNoteWidget(String content, PointF p, boolean isHorizontal)
	{
		if (mSharedPreferences == null)
		{
			mSharedPreferences = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
		}
		// Missing user and book IDs are stored as empty strings.
		String userID = mSharedPreferences.getString("user_id", "");
		String textBookID = mSharedPreferences.getString("bookID", "");

		NoteWidgetEntry mNote = (NoteWidgetEntry) EducationRecordManager.getRecordInstance(99);
		mNote.setBookId(textBookID);
		mNote.setContent(content);
		mNote.setExfcId(null);

		JSONObject jsonObject = getNoteWidgetMeta(p, isHorizontal);
		mNote.setMeta(jsonObject.toString());

		mNote.setName("便签");
		// The page is stored as the constructor's pageNum plus one, so 0 is saved as 1.
		mNote.setPageNum(mPageNum+1);
		// New notes get share state 0, so they stay editable when reopened.
		mNote.setShareState(0);//设置保存类型
		mNote.setTimeCreated(System.currentTimeMillis());
		mNote.setUserId(userID);
		return mNote;

	}

	public static int getScreenOrientation(Context context) {
		return context.getResources().getConfiguration().orientation;
	}

	/**
	 * Must be called before the card can close, because close() and the delete path use this
	 * listener directly.
	 */
	public void setOnNoteChanged(INoteWidgetChanged iNoteChanged)
	{
		this.iNoteChanged = iNoteChanged;
	}
}
