/*
 * Handles clicks on the reader's general button menu. The anonymous ButtonOnClick returned by
 * getBtnEvent switches on the clicked button's drawable resource id and runs reader-specific
 * actions. Any id it does not handle goes to the base class's generalBtnOnClick. Every click first
 * checks that the current ReaderLayout and its page exist, so no action runs on a page that is
 * still loading. Actions reach the reader through the ReaderActivity cast from the context, and
 * the open note editor is held in mNoteWidgetView between its open and close clicks.
 */
package com.galvovex.dps.view.controlpanel;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.galvovex.cebx.internal.cmd.OpenPageCmd;
import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.core.readerpage.view.ReaderLayout;
import com.galvovex.dps.core.readerpage.view.ReaderPageView;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.view.annotation.AnnotationViewHandler;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.menu.PageTopMenu;
import com.galvovex.dps.view.notewidget.INoteWidgetChanged;
import com.galvovex.dps.view.notewidget.NoteWidgetElementView;
import com.galvovex.dps.view.notewidget.NoteWidgetView;

/**
 * 这边配置的是阅读器里点击按钮后的事件
 *
 */
public class GeneralButtonEventForRA extends GeneralButtonEvent {

    /**
     * The hosting reader. The constructor casts the context to it, so construction fails with a
     * ClassCastException for any other kind of context.
     */
    private ReaderActivity readerActivity;
    /**
     * Pager of reader pages. getParentView asks it for the layout of the page currently shown.
     */
    private ReaderPageView mReaderPageView;
    /**
     * Note editor opened by the note button; it is null while no editor is open.
     */
    private NoteWidgetView mNoteWidgetView;

    /**
     * Opens the related book for the epub button. It may be null, in which case that button does
     * nothing.
     */
    private ReaderActivity.RelatedBookOp mRelatedBookOp;


    /**
     * The context must be the ReaderActivity itself. hideMenusLayout and menuBtn are handed to the
     * base class.
     */
    public GeneralButtonEventForRA(Context context, ViewGroup parentLayout, ReaderPageView readerPageView, GeneralButtonBar hideMenusLayout, GeneralButtonMoveBtn menuBtn, ReaderActivity.RelatedBookOp mRelatedBookOp) {
        super(context, parentLayout, hideMenusLayout, menuBtn);
        readerActivity = (ReaderActivity) context;
        mReaderPageView = readerPageView;
        this.mRelatedBookOp = mRelatedBookOp;

    }

    @Override
    public PageTopMenu.ButtonOnClick getBtnEvent() {
        return generalBtnOnClickForRA;
    }

    @Override
    public ViewGroup getParentView() {
        return mReaderPageView.getCurrentReaderLayout();
    }

    /**
     * Returned by getBtnEvent. The result starts as true, and only the default branch replaces it
     * with the base handler's result. Branches that fail show a toast and return false early.
     */
    PageTopMenu.ButtonOnClick generalBtnOnClickForRA = new PageTopMenu.ButtonOnClick() {

        @Override
        public boolean buttonClick(int drawableResId, boolean isChecked) {
            boolean checked = true;
            ReaderLayout readerLayout = readerActivity.getReaderPageView().getCurrentReaderLayout();
            // This guard runs before every button. Clicking before the page is ready shows a wait
            // message and returns false without running any action.
            if (readerLayout == null || readerLayout.getPage() == null) {
                Toast.makeText(mContext, "页面未初始化完成，请稍后", Toast.LENGTH_SHORT).show();
                return false;
            }
            switch (drawableResId) {
                case R.drawable.generalbtn_epub_a:
                    if (mRelatedBookOp != null) {
                        mRelatedBookOp.open();
                    }
                    break;

                // When checked, this takes a screenshot of the current page index. When unchecked,
                // it removes and destroys the screenshot view kept by the base class, if one
                // exists, and clears the reference so the next check starts fresh.
                case R.drawable.generalbtn_printscreen_a:
                    if (isChecked) {
                        // notifyAllIGBElist is called with true before the capture and with false
                        // after it, bracketing the screenshot.
                        readerActivity.notifyAllIGBElist(true);
                        shotPic(readerActivity.getReaderLayout().getPage().getIndex());
                        readerActivity.notifyAllIGBElist(false);
                    } else {
                        if (mScreenShot != null) {
                            mParentLayout.removeView(mScreenShot);
                            mScreenShot.onDestroy();
                            mScreenShot = null;
                        }
                    }
                    break;
                // Screen capture runs on every click regardless of isChecked, with the same
                // bracketing calls as the page screenshot.
                case R.drawable.generalbtn_screen_a: {
                    readerActivity.notifyAllIGBElist(true);
                    shotScreen(readerActivity.getReaderLayout().getPage().getIndex());
                    readerActivity.notifyAllIGBElist(false);
                }
                break;
                // Zoom toggle. The static OpenPageCmd.scale, shared by everything that reads it,
                // is set to 2 when checked and back to 1 when unchecked. The page view's
                // large-scale flag is set to match, and notifyDataSetChanged makes the adapter
                // rebuild its pages at the new scale.
                case R.drawable.generalbtn_amplify_a: {
                    if (isChecked) {
                        OpenPageCmd.scale = 2;
                        readerActivity.getReaderPageView().setLargeScale(true);
                        readerActivity.getReaderPageView().getAdapter().notifyDataSetChanged();
                    } else {
                        OpenPageCmd.scale = 1;
                        readerActivity.getReaderPageView().setLargeScale(false);
                        readerActivity.getReaderPageView().getAdapter().notifyDataSetChanged();
                    }
                }
                break;
                case R.drawable.generalbtn_eraser_a:
                    break;

                // Camera: opens the annotation layer and starts capture, but only when external
                // storage reports MEDIA_MOUNTED. A missing handler or unmounted storage shows a
                // toast and returns false. Unchecking does nothing here.
                case R.drawable.generalbtn_camera_a:
                    if (isChecked) {
                        if (Environment.getExternalStorageState().equals(
                                Environment.MEDIA_MOUNTED)) {
                            AnnotationViewHandler mAViewHandler = readerLayout.getmAViewHandler();
                            if (mAViewHandler != null) {
                                mAViewHandler.openAnnotation();
                                mAViewHandler.onCapture();
                            } else {
                                Toast.makeText(mContext, "打开失败", Toast.LENGTH_SHORT).show();
                                return false;
                            }

                        } else {
                            Toast.makeText(mContext, "没有SD卡", Toast.LENGTH_LONG).show();
                            return false;
                        }
                    }
                    break;
                case R.drawable.generalbtn_note_a: {
                    if (isChecked) {
                        // The note editor is added to the current page layout. onClose removes it
                        // from the layout it was added to.
                        mNoteWidgetView = new NoteWidgetView(mContext, "-1", readerActivity.getPageIndex(), readerLayout);
                        readerActivity.getReaderPageView().getCurrentReaderLayout().addView(mNoteWidgetView);
                        mNoteWidgetView.setOnNoteChanged(new INoteWidgetChanged() {
                            @Override
                            public void onUpdate(int id, int position, EducationRecord record) {

                            }

                            @Override
                            public void onDelete() {

                            }

                            @Override
                            public void onClose(View view) {
                                ViewGroup parent = (ViewGroup) view.getParent();
                                if (parent != null) {
                                    parent.removeView(view);
                                }
                                mNoteWidgetView = null;
                            }

                            @Override
                            public void onAdd(EducationRecord record) {
                                // Each added record becomes a NoteWidgetElementView on the page
                                // shown at that moment. Adding it to getListNoteWidget as well as
                                // to the layout keeps that list in step with the layout's child
                                // views.
                                NoteWidgetElementView view = new NoteWidgetElementView(readerActivity, record, readerActivity.getPageIndex(), readerActivity.getReaderPageView().getCurrentReaderLayout());
                                readerActivity.getReaderPageView().getCurrentReaderLayout().addView(view);

                                readerActivity.getReaderPageView().getCurrentReaderLayout().getListNoteWidget().add(view);
                            }
                        });
                    } else {
                        // Unchecking removes the editor from whatever parent it has now and drops
                        // the reference. The null checks make this a no-op when no editor was
                        // opened or it was already closed.
                        if (mNoteWidgetView != null && mNoteWidgetView.getParent() != null) {
                            ((ViewGroup) mNoteWidgetView.getParent()).removeView(mNoteWidgetView);
                        }
                        mNoteWidgetView = null;
                    }
                }
                break;
                // The notes, draft and two recording buttons share one pattern. They act only when
                // checked, and they fail with a toast and false when the page layout has no
                // annotation handler.
                case R.drawable.generalbtn_notes_a:
                    if (isChecked) {
                        AnnotationViewHandler mAViewHandler = readerLayout.getmAViewHandler();
                        if (mAViewHandler != null) {
                            mAViewHandler.openAnnotation();
                        } else {
                            Toast.makeText(mContext, "打开失败", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    }
                    break;
                case R.drawable.generalbtn_draft_a:
                    if (isChecked) {
                        AnnotationViewHandler mAViewHandler = readerLayout.getmAViewHandler();
                        if (mAViewHandler != null) {
                            mAViewHandler.openDraft();
                        } else {
                            Toast.makeText(mContext, "打开失败", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    }
                    break;
                // Both recording buttons open the annotation layer first. onVideo gets true here
                // and false for the no-sound monitor button.
                case R.drawable.generalbtn_screenrecording_a_un:
                    if (isChecked) {

                        AnnotationViewHandler mAViewHandler = readerLayout.getmAViewHandler();
                        if (mAViewHandler != null) {
                            mAViewHandler.openAnnotation();
                            mAViewHandler.onVideo(true);
                        } else {
                            Toast.makeText(mContext, "打开失败", Toast.LENGTH_SHORT).show();
                            return false;
                        }

                    }

                    break;
                case R.drawable.generalbtn_nosoundmonitor_a:
                    if (isChecked) {

                        AnnotationViewHandler mAViewHandler = readerLayout.getmAViewHandler();
                        if (mAViewHandler != null) {
                            mAViewHandler.openAnnotation();
                            mAViewHandler.onVideo(false);
                        } else {
                            Toast.makeText(mContext, "打开失败", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    }
                    break;
                // Ids not handled here go to the base class handler, and its result becomes this
                // click's result.
                default:
                    checked = generalBtnOnClick.buttonClick(drawableResId, isChecked);
                    break;
            }
            return checked;
        }

    };

}
