/*
 * Shows a full-size overlay on a ReaderLayout with a centered card for editing one note's text,
 * and saves, updates or deletes the note's record when closed. The constructor loads the record by
 * ID unless the ID is null, "-1" or "-88", which mark a note with no stored record. "-88" is also
 * set after the delete button removes the stored record, so close() reports a deletion. Dragging
 * the card sets hasMoved, which makes close() store the card's new position in meta. A tap on the
 * overlay outside the card, or the delete button, runs close(). close() needs setOnNoteChanged to
 * have been called first, reports the outcome through INoteWidgetChanged, and clears the static
 * NOTE_WIDGET_OPENED flag.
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

import com.galvovex.dps.core.readerpage.view.ReaderLayout;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.eduactionrecord.business.EducationRecordManager;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.entry.impl.NoteWidgetEntry;

import org.json.JSONException;
import org.json.JSONObject;

public class NoteWidgetView extends FrameLayout {
  View view;
  private ImageView mImgDeleteNote;
  private EditText mEdtNoteContent;
  private String mNoteID;
  private TextView mTxtWordsLimit;
  private NoteWidgetEntry mNote;
  private Context mContext;
  /**
   * Set by any card drag and cleared at the end of close(). It decides whether close() saves the
   * card's position or keeps the stored one.
   */
  private boolean hasMoved = false;
  private SharedPreferences mSharedPreferences = null;
  /**
   * Static, so it is shared by every instance. It is set in the constructor and cleared in
   * close().
   */
  public static boolean NOTE_WIDGET_OPENED = false;
  private int selfWidth;
  private int selfHeight;
  private int parentWidth;
  private int parentHeight;

  private ReaderLayout mParent = null;
  private INoteWidgetChanged iNoteChanged;
  private int mPageNum;

  public void setOnNoteChanged(INoteWidgetChanged iNoteChanged) {
    this.iNoteChanged = iNoteChanged;
  }

  @SuppressWarnings("deprecation")
  public NoteWidgetView(final Context context, String noteID, int pageNum,
      ReaderLayout parentViewGroup) {
    super(context);
    // The overlay takes the parent's current size, so touches anywhere outside the card reach this
    // view's onTouchEvent.
    LayoutParams lp = new LayoutParams(parentViewGroup.getWidth(),
        parentViewGroup.getHeight(), Gravity.LEFT);
    
    setLayoutParams(lp);
    
    setBackgroundColor(context.getResources().getColor(R.color.add_note_bg));
    NOTE_WIDGET_OPENED = true;
    mParent = parentViewGroup;
    mNoteID = noteID;
    mContext = context;
    mPageNum = pageNum;
    view = LayoutInflater.from(context).inflate(R.layout.note_widget, null);
    // The card width is 350 passed through AndroidUtils.transform. Its height wraps its content,
    // and it is centered in the overlay.
    LayoutParams p = new LayoutParams(AndroidUtils.transform(350),
        LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    addView(view, p);
    initViews(view);
    initViewsValue();

    // These values are captured once and used as the card's drag bounds.
    parentWidth = mParent.getWidth();
    parentHeight = mParent.getHeight();
    view.setOnTouchListener(new View.OnTouchListener() {
      boolean isFirst = true;
      int lastX;// ACTION_DOWN时的X轴坐标
      int lastY;// ACTION_DOWN时的Y轴坐标

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Walks up from the card past this overlay and the parent layout, and asks the next
        // ancestor not to intercept, so the drag is not stolen by the page.
        v.getParent().getParent().getParent()
            .requestDisallowInterceptTouchEvent(true);
        // The card's size is read on its first touch, after layout, and reused for every later
        // drag step.
        if (isFirst) {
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
            int dx = (int) event.getX() - lastX;
            int dy = (int) event.getY() - lastY;
            int left = v.getLeft() + dx;
            int top = v.getTop() + dy;
            int right = left + selfWidth;
            int bottom = top + selfHeight;
            // The card can't go past the top or left edge. It can slide past the right and bottom
            // edges until only 30 px remain visible. For example, with parentWidth 1000 and
            // selfWidth 350, right is capped at 1320, so left is at most 970.
            if (left < 0) {
              left = 0;
              right = left + selfWidth;
            } else if (right > parentWidth + selfWidth - 30) {
              right = parentWidth + selfWidth - 30;
              left = right - selfWidth;
            }
            if (top < 0) {
              top = 0;
              bottom = top + selfHeight;
            } else if (bottom > parentHeight + selfHeight - 30) {
              bottom = parentHeight + selfHeight - 30;
              top = bottom - selfHeight;
            }
            // The card is moved with layout() rather than new layout params. close() reads the
            // resulting position through view.getLeft()/getTop().
            v.layout(left, top, right, bottom);
            v.invalidate();

            hasMoved = true;

            break;
        }
        return true;
      }
    });
  }

  private void initViews(View view) {
    // 编辑框
    mEdtNoteContent = (EditText) view.findViewById(R.id.edt_note_content);
    mEdtNoteContent.addTextChangedListener(textWatcher);
    mEdtNoteContent.setOnTouchListener(new OnTouchListener() {

      @Override
      public boolean onTouch(View arg0, MotionEvent arg1) {
        // Returns false so the EditText still handles the touch itself, after asking its ancestors
        // not to intercept.
        arg0.getParent().getParent().getParent().getParent()
            .requestDisallowInterceptTouchEvent(true);
        return false;
      }
    });
    // 删除
    mImgDeleteNote = (ImageView) view.findViewById(R.id.img_note_delete);
    mImgDeleteNote.setOnClickListener(onClickListener);

    // 剩余可写字数
    mTxtWordsLimit = (TextView) view.findViewById(R.id.txt_words_limit);
  }

  private void initViewsValue() {
    // With no stored record, the counter starts at the full 200.
    if (mNoteID == null || mNoteID.equals("-1") || mNoteID.equals("-88")) {
      mTxtWordsLimit.setText("200");
    } else {
      // Builds a template record that carries only the ID, fetches the stored note with it, and
      // casts the result to NoteWidgetEntry.
      EducationRecord eRecord = EducationRecordManager.getRecordInstance(99);
      eRecord.setId(mNoteID);
      mNote = (NoteWidgetEntry) EducationRecordManager
          .getEducationRecordByID(mContext, eRecord, true);

      if (mNote != null) {
        mEdtNoteContent.setText(mNote.getContent());
        int length = mNote.getContent().length();
        // The counter shows the characters left. For example, stored content of 150 characters
        // shows "50".
        mTxtWordsLimit.setText(200 - length + "");

        // A share state of 1 makes the text read-only, and close() then skips saving or deleting.
        if (mNote.getShareState() == 1) {
          // 设置为只读
          mEdtNoteContent.setEnabled(false);
        }
      }

    }
  }

  OnClickListener onClickListener = new OnClickListener() {
    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.img_note_delete:
          // A note with no stored record is only marked "-88". A stored one is looked up, deleted,
          // and then marked "-88". Either way, close() reports onDelete instead of saving.
          if (mNoteID == null || mNoteID.equals("-1") || mNoteID.equals("-88")) {
            mNoteID = "-88";
          } else {
            EducationRecord educationRecord = EducationRecordManager
                .getRecordInstance(99);

            educationRecord.setId(mNoteID);

            educationRecord = EducationRecordManager.getEducationRecordByID(
                mContext, educationRecord, false);

            EducationRecordManager.delete(mContext, educationRecord);
            mNoteID = "-88";
          }
          close();
          break;
      }
    }
  };

  TextWatcher textWatcher = new TextWatcher() {
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
        int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
      // Called after every edit. At 200 characters the counter reads "0", and the toast appears at
      // that length or more.
      mTxtWordsLimit.setText(200 - s.length() + "");
      if (s.length() >= 200) {
        Toast.makeText(mContext, "亲，您最多可以输入200个字符！", Toast.LENGTH_SHORT)
            .show();
      }
    }
  };

  // 屏幕点击事件
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    LogTag.i("NoteWidgetView", "onTouchEvent");
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        // A press on the overlay outside the card closes the editor. Returning true consumes the
        // event so the page underneath does not react.
        getParent().getParent().requestDisallowInterceptTouchEvent(true);
        close();
        break;

    }
    return true;
  }

  /**
   * 关闭卡片,并保存卡片记录
   */
  private void close() {
    InputMethodManager imm = (InputMethodManager) mContext
        .getSystemService(Context.INPUT_METHOD_SERVICE);
    // Hides the soft keyboard before the result is handled.
    imm.hideSoftInputFromWindow(NoteWidgetView.this.getWindowToken(), 0);
    String content = "";
    // Branches, in order: "-88" only reports deletion. A read-only shared note saves nothing.
    // Blank text deletes a stored record, while a new blank note is simply dropped. Otherwise a
    // new record is created or the existing one is updated. onClose is called in every case.
    if ("-88".equals(mNoteID)) {
      iNoteChanged.onDelete();
    } else {
      // 获取正文内容
      content = mEdtNoteContent.getText().toString();

      if (null == mNote
          || mNote.getShareState() != 1) {
        // 若为空，则执行删除操作;否则进行保存操作（获取位置坐标）
        if ("".equals(content.trim())) {

          if (mNoteID != null && !mNoteID.equals("-88") && !mNoteID.equals("-1")) {
            EducationRecord educationRecord = EducationRecordManager
                .getRecordInstance(99);

            educationRecord.setId(mNoteID);

            EducationRecordManager.delete(mContext, educationRecord);

            iNoteChanged.onDelete();
          }
        } else {
          boolean isHorizontal = getScreenOrientation(mContext) == Configuration.ORIENTATION_LANDSCAPE;

          // The card's top-left within the overlay becomes the note's position.
          PointF p = new PointF(NoteWidgetView.this.view.getLeft(), NoteWidgetView.this.view.getTop());

          // A null mNote also covers a stored ID whose lookup returned nothing, so that note is
          // saved as a new record.
          if (mNoteID == null || mNoteID.equals("-88") || mNoteID.equals("-1") || mNote == null) {
              // 新建笔记卡片
              mNote = getNewNoteWidget(content, p, isHorizontal);
              EducationRecordManager.save(mContext, mNote);
              iNoteChanged.onAdd(mNote);
          } else {
              mNote.setContent(content);

              //如果移动过,就更新meta
              if (hasMoved) {
                  //添加笔记位置的信息
                  
                  JSONObject jsonObject = null;
                  try {
                      jsonObject = new JSONObject(mNote.getMeta());
                  } catch (JSONException e1) {
                      e1.printStackTrace();
                      jsonObject = new JSONObject();
                  }

                  try {
                      jsonObject.put("pos", p.x + "," + p.y);
                      //保存笔记内容
                      mNote.setMeta(jsonObject.toString());
                  } catch (JSONException e) {
                      e.printStackTrace();
                  }
              }
              // 只是更新内容,不更新位置
              else {
                  // Without a drag, p is reset to the stored position, so onUpdate leaves the icon
                  // where it was. If parsing fails, p keeps the card's position.
                  try {
                      JSONObject jsonObject = new JSONObject(
                              mNote.getMeta());
                     
                      if (jsonObject.has("x")) {
                          p.x = jsonObject.getInt("x");
                          p.y = jsonObject.getInt("Y");
                      } else {
                          String s = jsonObject.getString("pos");
                          String pos[] = s.split(",");
                          if (pos != null && pos.length == 2) {
                            p.x = Float.valueOf(pos[0]);
                            p.y = Float.valueOf(pos[1]);
                          }
                      }
                  } catch (JSONException e) {
                      e.printStackTrace();
                  }

              }
              //更新笔记横竖屏方向
              try {
                  // Stores "hor" as a boolean, true in landscape. New notes built by
                  // getNoteWidgetMeta store it as a number. If the meta does not parse here, the
                  // orientation is not stored.
                  JSONObject jsonObject = new JSONObject(mNote.getMeta());
                  jsonObject.put("hor", isHorizontal);
                  mNote.setMeta(jsonObject.toString());
              } catch (JSONException e) {
                  e.printStackTrace();
              }
              EducationRecordManager.updateEducationRecordByID(mContext, mNote);
              // Tells the host the final position and the updated record so it can move its icon.
              iNoteChanged.onUpdate((int) p.x, (int) p.y, mNote);
          }
        }
      }
    }
    // Always runs last, so the host removes this overlay whatever branch was taken.
    iNoteChanged.onClose(NoteWidgetView.this);
    NOTE_WIDGET_OPENED = false;
    hasMoved = false;
  }

  /**
   * 获取笔记的源数据
   */
  private JSONObject getNoteWidgetMeta(PointF p, boolean isHorizontal) {
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("pos", p.x + "," + p.y);
      // The number is 0 for landscape and 1 for portrait.
      jsonObject.put("hor", isHorizontal ? 0 : 1);
      if (null == mSharedPreferences) {
        mSharedPreferences = mContext.getSharedPreferences("data",
            Context.MODE_PRIVATE);
      }
      // The user name comes from the "data" preferences, with "XXX" when the key is absent.
      String userName = mSharedPreferences.getString("user_name", "XXX");
      jsonObject.put("userName", userName);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return jsonObject;
  }

  /**
   * 获取笔记信息，返回对象
   */
  private NoteWidgetEntry getNewNoteWidget(String note, PointF p,
      boolean isHorizontal) {
    // Preferences are loaded lazily and shared with getNoteWidgetMeta, which applies the same
    // check.
    if (null == mSharedPreferences) {
      mSharedPreferences = mContext.getSharedPreferences("data",
          Context.MODE_PRIVATE);
    }
    String userID = mSharedPreferences.getString("user_id", "");
    
    String textBookID = mSharedPreferences.getString("bookID","");

    // The local mNote hides the field. close() assigns the returned record to the field itself.
    NoteWidgetEntry mNote = (NoteWidgetEntry) EducationRecordManager
        .getRecordInstance(99);

    mNote.setBookId(textBookID);
    mNote.setContent(note);
    mNote.setExfcId(null);
    JSONObject jsonObject = getNoteWidgetMeta(p, isHorizontal);
    mNote.setMeta(jsonObject.toString());
    mNote.setName("便签");
    mNote.setPageNum(mPageNum);
    // A share state of 0 keeps the new note editable. Only 1 makes the editor read-only.
    mNote.setShareState(0);
    mNote.setTimeCreated(System.currentTimeMillis());
    mNote.setUserId(userID);
    return mNote;
  }

  /**
   * Returns one of the Configuration.ORIENTATION_* constants, which close() compares against
   * ORIENTATION_LANDSCAPE.
   */
  public static int getScreenOrientation(Context context) {
    return context.getResources().getConfiguration().orientation;
  }
}
