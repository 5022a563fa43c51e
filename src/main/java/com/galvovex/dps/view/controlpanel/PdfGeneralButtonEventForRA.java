/*
 * Supplies the click handler for the general button bar when the host is a ViewerActivity. Each
 * click arrives with a drawable resource id and an on/off flag. The ids handled here open
 * screenshots, a floating note widget, annotation tools or sharing, and every other id falls
 * through to the inherited generalBtnOnClick. Each annotation case fetches the activity's
 * PdfAnnotationViewHandler, and when it is missing shows a toast and returns false. getBtnEvent
 * hands out this handler in place of the base one.
 */
package com.galvovex.dps.view.controlpanel;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.galvovex.dps.core.ViewerActivity;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.view.annotation.PdfAnnotationViewHandler;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.menu.PageTopMenu;
import com.galvovex.dps.view.notewidget.INoteWidgetChanged;
import com.galvovex.dps.view.notewidget.PdfNoteWidgetElementView;
import com.galvovex.dps.view.notewidget.PdfNoteWidgetView;

public class PdfGeneralButtonEventForRA extends GeneralButtonEvent {
    /**
     * Optional share action; when null the share button does nothing and the click still returns
     * true.
     */
    private ViewerActivity.ShareBookOp mShareBookOp = null;
    private View mReaderPageView = null;
    /**
     * Open note editor, or null when none is shown; set by the note button's on click and cleared
     * by its off click or by the widget's onClose callback.
     */
    private PdfNoteWidgetView mNoteWidgetView = null;
    /**
     * Held as Context but always a ViewerActivity after construction, so each use casts it back to
     * reach activity methods.
     */
    private Context mContext;


    public PdfGeneralButtonEventForRA(Context context, ViewGroup parentLayout, View readerPageView, GeneralButtonBar generalButtonBar, GeneralButtonMoveBtn moveBtn, ViewerActivity.ShareBookOp shareBookOp) {
        super(context, parentLayout, generalButtonBar, moveBtn);
        // The cast throws ClassCastException if any other Context is passed, so a wrong host fails
        // at construction rather than on the first click.
        mContext = (ViewerActivity) context;
        mReaderPageView = readerPageView;
        mShareBookOp = shareBookOp;
    }

    /**
     * Returns true when the click was handled and false when the requested tool could not be
     * opened; ids not listed here get whatever the base class handler returns.
     */
    PageTopMenu.ButtonOnClick generalBtnOnClickForRA = new PageTopMenu.ButtonOnClick() {
        @Override
        public boolean buttonClick(int viewid, boolean on) {
            switch (viewid) {
                case R.drawable.generalbtn_eraser_a: {
                    break;
                }
                case R.drawable.generalbtn_screen_a: {
                    ((ViewerActivity) mContext).notifyAllIGBElist(true);
                    shotScreen(((ViewerActivity) mContext).getCurrentPageNum());
                    ((ViewerActivity) mContext).notifyAllIGBElist(false);
                    break;
                }
                case R.drawable.generalbtn_printscreen_a: {
                    // On captures a picture of the current page; off tears down whatever
                    // mScreenShot view the base class holds.
                    if (on) {
                        ((ViewerActivity) mContext).notifyAllIGBElist(true);
                        shotPic(((ViewerActivity) mContext).getCurrentPageNum());
                        ((ViewerActivity) mContext).notifyAllIGBElist(false);
                    } else {
                        // The null check makes a second off click a no-op; the view is detached
                        // before onDestroy and the reference is cleared so a later on click starts
                        // fresh.
                        if (mScreenShot != null) {
                            mParentLayout.removeView(mScreenShot);
                            mScreenShot.onDestroy();
                            mScreenShot = null;
                        }
                    }
                    break;
                }
                case R.drawable.generalbtn_note_a: {
                    if (on) {
                        // One is subtracted from getCurrentPageNum before it reaches the widget,
                        // e.g. page 3 is passed as 2; the note widget also casts the parent layout
                        // to FrameLayout, and each on click builds a new widget and overwrites the
                        // reference.
                        mNoteWidgetView = new PdfNoteWidgetView(mContext, "-1", ((ViewerActivity) mContext).getCurrentPageNum() - 1, (FrameLayout) mParentLayout);
                        mParentLayout.addView(mNoteWidgetView);
                        mNoteWidgetView.setOnNoteChanged(new INoteWidgetChanged() {

                            @Override
                            public void onUpdate(int pageNum, int top,
                                                 EducationRecord note) {
                            }

                            @Override
                            public void onDelete() {
                            }

                            @Override
                            public void onClose(View v) {
                                // Closing from inside the widget detaches it and clears the field,
                                // so a later off click finds null and skips the removal.
                                mParentLayout.removeView(v);
                                mNoteWidgetView = null;
                            }

                            @Override
                            public void onAdd(EducationRecord note) {
                                // A saved note becomes a separate element view on the same page
                                // offset and is also added to the activity's note widget list.
                                PdfNoteWidgetElementView nev = new PdfNoteWidgetElementView(mContext, note,
                                        ((ViewerActivity) mContext).getCurrentPageNum() - 1, (FrameLayout) mParentLayout);
                                mParentLayout.addView(nev);
                                ((ViewerActivity) mContext).getListNoteWidget().add(nev);

                            }
                        });
                    } else {
                        if (mNoteWidgetView != null) {
                            mParentLayout.removeView(mNoteWidgetView);
                        }
                        mNoteWidgetView = null;
                    }
                    break;
                }
                case R.drawable.generalbtn_draft_a: {
                    // Only the on state does work here; an off click just returns true.
                    if (on) {
                        PdfAnnotationViewHandler mAViewHandler = ((ViewerActivity) mContext).getmAViewHandler();
                        if (mAViewHandler != null) {
                            mAViewHandler.openDraft();
                        } else {
                            Toast.makeText(mContext, "打开失败", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    }
                    break;
                }
                case R.drawable.generalbtn_share_a: {
                    // Runs on both on and off clicks.
                    if (mShareBookOp != null) {
                        mShareBookOp.open();
                    }
                    break;
                }
                case R.drawable.generalbtn_camera_a: {
                    if (on) {
                        // Capturing needs mounted external storage; otherwise a long toast is
                        // shown and false is returned before the annotation handler is fetched.
                        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            Toast.makeText(mContext, "没有SD卡", Toast.LENGTH_LONG).show();
                            return false;
                        } else {
                            PdfAnnotationViewHandler mAViewHandler = ((ViewerActivity) mContext).getmAViewHandler();
                            if (mAViewHandler != null) {
                                // Annotation mode is opened before capturing; the two video cases
                                // and the notes case below also call openAnnotation first.
                                mAViewHandler.openAnnotation();
                                mAViewHandler.onCapture();
                            } else {
                                Toast.makeText(mContext, "打开失败", Toast.LENGTH_SHORT).show();
                                return false;
                            }
                        }
                    }
                    break;
                }
                case R.drawable.generalbtn_nosoundmonitor_a: {

                    if (on) {
                        PdfAnnotationViewHandler mAViewHandler = ((ViewerActivity) mContext).getmAViewHandler();
                        if (mAViewHandler != null) {
                            mAViewHandler.openAnnotation();
                            // The flag passed to onVideo is the only difference from the screen
                            // recording case, which passes true.
                            mAViewHandler.onVideo(false);
                        } else {
                            Toast.makeText(mContext, "打开失败", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    }
                    break;
                }
                case R.drawable.generalbtn_screenrecording_a_un: {
                    if (on) {
                        PdfAnnotationViewHandler mAViewHandler = ((ViewerActivity) mContext).getmAViewHandler();
                        if (mAViewHandler != null) {
                            mAViewHandler.openAnnotation();
                            mAViewHandler.onVideo(true);
                        } else {
                            Toast.makeText(mContext, "打开失败", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    }
                    break;
                }
                case R.drawable.generalbtn_notes_a: {
                    if (on) {
                        PdfAnnotationViewHandler mAViewHandler = ((ViewerActivity) mContext).getmAViewHandler();
                        if (mAViewHandler != null) {
                            mAViewHandler.openAnnotation();
                        } else {
                            Toast.makeText(mContext, "打开失败", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    }
                    break;
                }
                default: {
                    // The inherited handler's result is returned unchanged, so false from it
                    // reaches the caller.
                    return generalBtnOnClick.buttonClick(viewid, on);
                }
            }
            return true;
        }
    };

    @Override
    public PageTopMenu.ButtonOnClick getBtnEvent() {
        return generalBtnOnClickForRA;
    }

}
