/*
 * Shows a note icon on a plain FrameLayout and lets the user drag it there. The icon starts at the
 * position given by the "x"/"Y" keys or the "pos" entry of its record's JSON meta. Dragging keeps
 * it inside the parent size read at construction by changing its left/top margins. A release under
 * 200 ms after the press opens a PdfNoteWidgetView editor. The editor's INoteWidgetChanged
 * callbacks move the icon, swap in the saved record, or remove the icon. Removal also drops the
 * icon from the note list held by the hosting activity, so the context must be a ViewerActivity
 * for deletion to succeed.
 */
package com.galvovex.dps.view.notewidget;

import android.content.Context;
import android.graphics.PointF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galvovex.dps.core.ViewerActivity;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.eduactionrecord.business.EducationRecordManager;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;

import org.json.JSONException;
import org.json.JSONObject;

public class PdfNoteWidgetElementView extends ImageView {
  int lastX;// ACTION_DOWN时的X轴坐标
  int lastY;// ACTION_DOWN时的Y轴坐标
  long downTime;
  /**
   * One shared params object is changed on each drag step and set again, so the margins accumulate
   * across moves.
   */
  FrameLayout.LayoutParams lp = null;
  int noteWidth;
  int noteHeight;
  /**
   * The limits are taken from the parent's size when the icon is built and are not read again
   * afterwards.
   */
  int bottomLimit;// 下边界
  int rightLimit; // 右边界
  /**
   * Defers reading the icon's size until the first touch, when layout has given it real
   * dimensions.
   */
  boolean isFirst = true;
  private EducationRecord mNote;
  private Context mContext;
  private int mPageIndex;
  private FrameLayout mParentView;

  public EducationRecord getmNote() {
    return mNote;
  }

  public PdfNoteWidgetElementView(Context context, EducationRecord note, int pageIndex,
      FrameLayout parentViewGroup) {
    super(context);
    mParentView = parentViewGroup;
    mNote = note;
    mContext = context;
    mPageIndex = pageIndex;
    lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, // 宽度
        FrameLayout.LayoutParams.WRAP_CONTENT, // 高度
        Gravity.LEFT); // 设置Gravity.

    PointF p = new PointF();
    try {
      // Integer "x"/"Y" keys (capital Y) take priority. Otherwise "pos" such as "45.5,300.0" gives
      // margins 45 and 300. A parse failure, or a "pos" without two parts, leaves the icon at 0,0.
      JSONObject j = new JSONObject(note.getMeta());
      if (j.has("x")) {
        p.x = j.getInt("x");
        p.y = j.getInt("Y");
      } else {
        String s = j.getString("pos");
        String pos[] = s.split(",");
        if (pos != null && pos.length == 2) {
          p.x = Float.valueOf(pos[0]);
          p.y = Float.valueOf(pos[1]);
        }
      }
      lp.leftMargin = (int) p.x;
      lp.topMargin = (int) p.y;
    } catch (JSONException e) {
      e.printStackTrace();
    }

    setLayoutParams(lp);
    setImageResource(R.drawable.note_icon);
    
    bottomLimit = mParentView.getHeight();

    rightLimit = mParentView.getWidth(); 
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Keeps ancestors from intercepting, so the whole gesture reaches the icon.
    getParent().requestDisallowInterceptTouchEvent(true);
    if(isFirst){
      noteWidth = getWidth();
      noteHeight = getHeight();
      isFirst = false;
    }
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        lastX = (int) event.getX();// 获取第一个点的X坐标
        lastY = (int) event.getY();// 获取第一个点的Y坐标
        downTime = System.currentTimeMillis();
        break;
      case MotionEvent.ACTION_MOVE:
        // Offsets are measured from the grab point in the icon's own coordinates. The icon moves
        // with the finger, so a finger at y=40 after grabbing at y=12 shifts the icon down 28 px.
        int dx = (int) event.getX() - lastX;// 获取相对于上一次坐标的偏移量
        int dy = (int) event.getY() - lastY;// 获取相对于上一次坐标的偏移量
        int left = getLeft() + dx;
        int top = getTop() + dy;
         //控制拖拽在父窗口内不被拉出边界
        if (left < 0) {
        left = 0;
        } else if (left > rightLimit - noteWidth) {
        left = rightLimit - noteWidth;
        }
        if (top < 0) {
        top = 0;
        } else if (top > bottomLimit - noteHeight) {
        top = bottomLimit - noteHeight;
        }
         
        lp.leftMargin = left;
        lp.topMargin = top;
        setLayoutParams(lp);
        break;
      case MotionEvent.ACTION_UP:
        // 短按视为点击，打开便签
        if (System.currentTimeMillis() - downTime < 200) {
          showNoteWidgetView();
          return false;
        }
        // Any longer press, moved or not, rewrites "pos" as integer "left,top" and persists the
        // record, unless the stored meta cannot be parsed.
        JSONObject jsonObject = null;
        try {
          jsonObject = new JSONObject(mNote.getMeta());
        } catch (JSONException e1) {
          e1.printStackTrace();
          return true;
        }

        try {
          jsonObject.put("pos", getLeft() + "," + getTop());

          mNote.setMeta(jsonObject.toString());

          EducationRecordManager.updateEducationRecordByID(mContext, mNote);
        } catch (JSONException e) {
          e.printStackTrace();
        }
    }
    return true;
  }

  /**
   * The editor gets the note's ID and this icon's parent, and loads the record itself.
   */
  public void showNoteWidgetView() {
      PdfNoteWidgetView mNoteWidgetView = new PdfNoteWidgetView(mContext, mNote.getId(), mPageIndex,
        mParentView);
    mParentView.addView(mNoteWidgetView);
    mNoteWidgetView.setOnNoteChanged(new INoteWidgetChanged() {

      @Override
      public void onUpdate(int x, int y, EducationRecord note) {
        LogTag.i("NoteElementView", "onUpdate");
        // Repositions the icon to the editor's reported coordinates and keeps the returned record
        // for later saves.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT, // 宽度
            FrameLayout.LayoutParams.WRAP_CONTENT, // 高度
            Gravity.LEFT); // 设置Gravity.
        lp.leftMargin = x;
        lp.topMargin = y;

        setLayoutParams(lp);
        invalidate();
        mNote = note;
      }

      @Override
      public void onDelete() {
        LogTag.i("NoteElementView", "onDelete");
        mParentView.removeView(PdfNoteWidgetElementView.this);
        ((ViewerActivity) mContext).getListNoteWidget().remove(PdfNoteWidgetElementView.this);
      }

      @Override
      public void onClose(View view) {
        LogTag.i("NoteElementView", "onClose");
        // Removes the editor overlay passed in, leaving the icon in place.
        mParentView.removeView(view);
      }

      @Override
      public void onAdd(EducationRecord note) {
        LogTag.i("NoteElementView", "onAdd");
      }
    });
  }
}
