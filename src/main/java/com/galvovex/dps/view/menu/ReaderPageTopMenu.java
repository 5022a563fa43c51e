/*
 * Builds the reader's top toolbar: a FrameLayout holding an inflated bar of buttons whose clicks
 * all go through one listener. That listener opens dialogs, activities or overlays for the current
 * page. Dialogs are created on first use and then reused. While one is open, the listener removes
 * message 0 from the Handler passed to setHandler, which pauses the owner's auto-hide. Each
 * dismiss or cancel callback posts that message again with a 3000 ms delay. The class also sets
 * screen brightness through Settings.System and the window attributes. It redraws the bookmark
 * button from the activity's bookmark state each time the bar is shown.
 */
package com.galvovex.dps.view.menu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.galvovex.cebx.internal.domain.journal.model.Cover;
import com.galvovex.cebx.internal.domain.journal.model.Page;
import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.core.readerpage.view.ReaderLayout;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.dialog.AskQuestionDialog;
import com.galvovex.dps.view.eduactionrecord.ui.EducationRecordDialog;
import com.galvovex.dps.view.glossary.GlossaryActivity;
import com.galvovex.dps.view.menu.bookmark.BookMarkView;
import com.galvovex.dps.view.menu.outline.MenuDropDialogNew;
import com.galvovex.dps.view.menu.preview.BrowseActivity;
import com.galvovex.dps.view.menu.search.MenuSearchDialogNew;
import com.galvovex.dps.view.plugins.common.ButtonOnClickListener;
import com.galvovex.dps.view.screenshot.ScreenShotManager;
import com.galvovex.dps.view.screenshot.ScreenShotSelectView;

public class ReaderPageTopMenu extends FrameLayout {
    private RelativeLayout btnViews;
    // 是否设置静音
    private boolean hasSetSlience = false;
    private Context context;
    /**
     * Holds the System.currentTimeMillis() value of the most recent touch event delivered to this
     * view.
     */
    public long touchTime;
    private LayoutInflater layoutInflater;
    private Button btnSetSliecne;
    private Button btSlidbar;
    private Button btnReturn;
    private Button btnBrowse;
    private Button btnQuestion;
    private Button btnSendBroadCast;
    private Button btnScrrenShot;
    private Button btnEducationRecord;
    private Button btnScrrenShotManager;
    private Button mBookmark;
    private Button mBtnGlossary;
    private Cover mCover;

    private Handler mHandler;

    private BitmapDrawable bitmapDrawable;
    private ScreenShotSelectView mScreenShot;
    private ScreenShotManager mScreenShotManager;
    private EducationRecordDialog eRecordDialog;

    public Cover getCover() {
        return mCover;
    }

    public void setCover(Cover cover) {
        this.mCover = cover;
    }

    /**
     * Stays null until the education record button has been clicked once.
     */
    public EducationRecordDialog getEducationRecordDialog() {
        if (null != eRecordDialog) {
            return eRecordDialog;
        } else {
            return null;
        }
    }

    /**
     * The shown code calls this only for the return button, passing the view id and true, and
     * ignores the boolean it returns.
     */
    public interface ButtonOnClick {
        boolean buttonClick(int buttonId, boolean b);
    }

    private ButtonOnClick allButtonOnClick;

    /**
     * The context must be a ReaderActivity, because the click handlers cast it. Every button found
     * in the inflated layout is wired to the shared onClickListener.
     */
    public ReaderPageTopMenu(Context context, Cover cover) {
        super(context);
        this.context = context;
        this.mCover = cover;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        btnViews = (RelativeLayout) layoutInflater.inflate(R.layout.page_top_menu_reader, null);

        // 问答
        btnQuestion = (Button) btnViews.findViewById(R.id.question);
        btnQuestion.setOnClickListener(onClickListener);

        // 发广播
        btnSendBroadCast = (Button) btnViews.findViewById(R.id.sendbraodcast);
        btnSendBroadCast.setOnClickListener(onClickListener);

        // 设置静音
        btnSetSliecne = (Button) btnViews.findViewById(R.id.setSlienceBroadcast);

        // 返回按钮
        btnReturn = (Button) btnViews.findViewById(R.id.return_page);
        btnReturn.setOnClickListener(onClickListener);
        btnSetSliecne.setOnClickListener(onClickListener);

        // 目录按钮
        btSlidbar = (Button) btnViews.findViewById(R.id.slidbar);
        btSlidbar.setOnClickListener(onClickListener);

        // 预览按钮
        btnBrowse = (Button) btnViews.findViewById(R.id.browseview);
        btnBrowse.setOnClickListener(onClickListener);

        // 截图按钮
        btnScrrenShot = (Button) btnViews.findViewById(R.id.screenShot);
        btnScrrenShot.setOnClickListener(onClickListener);

        // 截屏管理按钮
        btnScrrenShotManager = (Button) btnViews.findViewById(R.id.screenShotManager);
        btnScrrenShotManager.setOnClickListener(onClickListener);

        // 学习足迹按钮
        btnEducationRecord = (Button) btnViews.findViewById(R.id.education_record);
        btnEducationRecord.setOnClickListener(onClickListener);

        // 书签按钮
        mBookmark = (Button) btnViews.findViewById(R.id.mark);
        mBookmark.setOnClickListener(onClickListener);

        // 词库
        mBtnGlossary = (Button) btnViews.findViewById(R.id.btn_glossary);
        mBtnGlossary.setOnClickListener(onClickListener);

        // 搜索
        search = (Button) btnViews.findViewById(R.id.search);
        search.setOnClickListener(onClickListener);
        // The glossary button is visible only when the private "data" preferences hold
        // glossary_has_load = true. The flag is read once here, so a later change shows only on a
        // new instance.
        SharedPreferences share = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        boolean isExistApk = share.getBoolean("glossary_has_load", false);
        if (isExistApk) {
            mBtnGlossary.setVisibility(View.VISIBLE);
        } else {
            mBtnGlossary.setVisibility(View.GONE);
        }
        // Adds the inflated bar to this view and starts it invisible until showView() is called.
        initViews();
    }

    private MenuDropDialogNew muDropDialog = null;
    private BookMarkView mBookmarkDialog = null;

    private AskQuestionDialog mAskQuestionDialog = null;
    /**
     * Brightness read when the adjustment dialog opens and restored by its cancel button; it is
     * 100 only until the first read.
     */
    private int lightNum = 100;
    private Button search;

    private boolean hasBroadcast;
    private MenuSearchDialogNew mSearchDialog = null;

    /**
     * Reused buffer for getLocationOnScreen: index 0 is x and index 1 is y.
     */
    private int[] location = new int[2];

    ButtonOnClickListener onClickListener = new ButtonOnClickListener() {

        @Override
        public void onClick(View v) {
            // Stays -1 for every button that sets no code before it is passed to readButtonInfo.
            // This includes ids with no case, such as the broadcast and mute buttons, which fall
            // into default.
            int btnType = -1;
            switch (v.getId()) {
                case R.id.return_page:
                    // Only the return button is forwarded to the owner's callback.
                    allButtonOnClick.buttonClick(v.getId(), true);
                    break;
                case R.id.btn_glossary:
                    // Stops the pending auto-hide before opening the glossary screen; nothing in
                    // this class posts it again for this path.
                    mHandler.removeMessages(0);
                    Intent i = new Intent(context, GlossaryActivity.class);
                    context.startActivity(i);
                    break;
                case R.id.question:// 问答
                    // The question dialog is built once and reused, and this case does not touch
                    // the auto-hide timer.
                    if (mAskQuestionDialog == null) {
                        mAskQuestionDialog = new AskQuestionDialog(context);
                    }
                    mAskQuestionDialog.show();
                    break;
                case R.id.mark:// 书签
                    // The codes 19 to 22 set in this switch are used only as the argument to
                    // readButtonInfo.
                    btnType = 22;
                    mHandler.removeMessages(0);
                    if (mBookmarkDialog == null) {
                        mBookmarkDialog = new BookMarkView(context);
                        // Registered once, when the popup is first built; every later dismissal
                        // restarts auto-hide after 3000 ms.
                        mBookmarkDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {

                            @Override
                            public void onDismiss() {
                                mHandler.sendEmptyMessageDelayed(0, 3000);
                            }
                        });
                    }
                    // The popup is anchored to the clicked button and opened at the current page
                    // index; with no layout or no page it is not shown.
                    ReaderLayout rea = ((ReaderActivity) context).getReaderLayout();
                    if (null != rea) {
                        Page page = rea.getPage();
                        if (null != rea && null != page)
                            mBookmarkDialog.show(v, page.getIndex());
                    }
                    break;


                case R.id.browseview:// 预览
                    btnType = 20;
                    showBrowseActivity();
                    break;
                case R.id.slidbar:// 目录滑动列表
                    btnType = 19;
                    mHandler.removeMessages(0);//悬挂
                    // With no title images there is no outline to list, so a short toast appears
                    // and no dialog is built.
                    if (mCover.getTitleImages().isEmpty()) {
                        Toast.makeText(context, "目录为空", Toast.LENGTH_SHORT).show();
                    } else {
                        if (muDropDialog == null) {
                            muDropDialog = new MenuDropDialogNew(ReaderPageTopMenu.this, context, mCover,
                                    com.galvovex.mobile.study.R.style.dialog);

                            // Touching outside cancels the dialog, which fires the cancel listener
                            // below and restarts auto-hide.
                            muDropDialog.setCanceledOnTouchOutside(true);
                            muDropDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    mHandler.sendEmptyMessageDelayed(0, 3000);
                                }
                            });
                        }
                        muDropDialog.show();
                    }
                    break;
                case R.id.screenShotManager:// 截屏管理
                    // Opens the screenshot manager for the index of the page the reader layout
                    // currently holds.
                    showScreenShotManager(((ReaderActivity) context).getReaderLayout().getPage().getIndex());
                    break;
                case R.id.screenShot:// 截图
                    showScreenShot(((ReaderActivity) context).getReaderLayout().getPage().getIndex());
                    break;
                case R.id.education_record:// 学习足迹
                    btnType = 21;
                    // Captures the button's screen position to place the dialog;
                    // showEducationRecordDialog uses it only when the dialog is first created.
                    v.getLocationOnScreen(location);
                    ReaderLayout r = ((ReaderActivity) context).getReaderLayout();
                    if (null != r) {
                        Page page = r.getPage();
                        if (null != r && null != page)
                            showEducationRecordDialog(page.getIndex(), location[0], location[1]);
                    }
                    break;
                case R.id.search:
                    mHandler.removeMessages(0);
                    // The search popup is built at the button's position on the first click, and
                    // later clicks reuse that first position.
                    v.getLocationOnScreen(location);
                    if (mSearchDialog == null) {
                        mSearchDialog = new MenuSearchDialogNew(ReaderPageTopMenu.this, location[0], location[1],
                                context, mCover);
                    }
                    mSearchDialog.showPopupWindow();
                    break;
                default:
                    break;

            }
            readButtonInfo(btnType);

        }

    };

    /**
     * scrollBar
     */

    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {

                // Only user drags change brightness. The setProgress call in addScreenLightAdjust
                // reports fromUser as false and is ignored here.
                Integer tmpInt = seekBar.getProgress();
                setLight(tmpInt);

            }
        }
    };

    /**
     * init data
     */
    private void initViews() {
        // The bar fills the width and is AndroidUtils.transform(48) tall.
        this.addView(btnViews, new LayoutParams(LayoutParams.FILL_PARENT, AndroidUtils.transform(48)));
        this.setVisibility(View.INVISIBLE);
    }

    /**
     * show view with animation
     */
    public void showView() {
        this.setVisibility(View.VISIBLE);
        // Slides in from the top, then refreshes the bookmark button so it matches the page shown
        // at that moment.
        Animation a = AnimationUtils.loadAnimation(context, com.syteria.readerx.R.anim.push_top_in);
        this.startAnimation(a);
        updateButtonState();
    }

    /**
     * hide view with animation
     */
    public void clearView() {
        // The slide-out animation is started and the view is made invisible in the same call.
        Animation a = AnimationUtils.loadAnimation(context, com.syteria.readerx.R.anim.push_top_out);
        this.startAnimation(a);
        this.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchTime = System.currentTimeMillis();
        LogTag.w("View", touchTime + "");
        return super.onTouchEvent(event);
    }

    /**
     * release res
     */
    public void releaseResource() {
        // Recycles the bitmap if one was set and detaches the inflated bar. Call this only at
        // teardown, because mark() looks up the bookmark button through btnViews.
        if (null != bitmapDrawable) {
            bitmapDrawable.getBitmap().recycle();
        }
        if (null != btnViews) {
            btnViews.destroyDrawingCache();
            btnViews.clearAnimation();
            btnViews = null;
        }
    }

    /**
     * Pauses auto-hide while the dialog is up, and its dismiss listener posts message 0 again
     * after 3000 ms. The dialog is built once with the x and y of the first call, so later calls
     * show the given page index at that first position.
     */
    private void showEducationRecordDialog(int index, int x, int y) {
        mHandler.removeMessages(0);
        if (eRecordDialog == null) {
            eRecordDialog = new EducationRecordDialog(context, x, y);
            eRecordDialog.registOnDismissListener(new EducationRecordDialog.onDialogDismissListener() {
                @Override
                public void onDialogDismiss() {
                    mHandler.sendEmptyMessageDelayed(0, 3000);
                }
            });
        }
        eRecordDialog.show(index);
    }

    public void setAllButtonClick(ButtonOnClick btnButtonOnClick) {
        this.allButtonOnClick = btnButtonOnClick;
    }

    public void showBrowseActivity() {
        // Passes the activity's current pager index as the extra "indexPage" and changes screens
        // with a fade out and in.
        Intent mIntent = new Intent((ReaderActivity) context, BrowseActivity.class);
        mIntent.putExtra("indexPage", ((ReaderActivity) context).getCurrentPagerIndex());
        ((ReaderActivity) context).startActivity(mIntent);
        ((ReaderActivity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    protected void showScreenShot(int pageNum) {
    }

    protected void showScreenShotManager(int pageNum) {
        // The first call builds the manager for pageNum, inflates its layout as a full-size child
        // and lays it over the activity's content. Later calls only make it visible again, switch
        // it to the new page and reload its images.
        if (mScreenShotManager == null) {
            mScreenShotManager = new ScreenShotManager(context, pageNum);
            mScreenShotManager.setBackgroundColor(0xff00ff00);
            ReaderActivity readerActivity = (ReaderActivity) context;
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            LinearLayout screenshot = (LinearLayout) layoutInflater.inflate(R.layout.screenshotmanager_view, null);
            screenshot.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
            mScreenShotManager.addView(screenshot);
            mScreenShotManager.InitScreenShotManager(screenshot);
            readerActivity.addContentView(mScreenShotManager, params);
        } else {
            mScreenShotManager.setVisibility(View.VISIBLE);
            mScreenShotManager.setPageNum(pageNum);
            mScreenShotManager.reLoadImages_PageChange();
        }

    }

    public void addScreenLightAdjust() {
        // 屏幕亮度调节的对话框
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.context);

        // 自定义布局
        View view = LayoutInflater.from(this.context).inflate(R.layout.screenlight, null);
        // The custom layout is 400 by 200 pixels, centred.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(400, 200, Gravity.CENTER);
        view.setLayoutParams(layoutParams);
        alertDialogBuilder.setTitle("亮度调节");

        // 按钮
        alertDialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // OK keeps whatever the slider has already applied, while cancel below restores
                // the level read when the dialog opened.
                dialog.cancel();
            }
        });
        alertDialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                setLight(lightNum);
                dialog.cancel();
            }
        });

        // 添加自定义布局
        alertDialogBuilder.setView(view);
        alertDialogBuilder.show();

        // Switches automatic brightness to manual first, so the values written by setLight take
        // effect as manual brightness.
        if (isAutoBrightness(context.getContentResolver())) {
            stopAutoBrightness();
        }
        SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekBar);
        // 255 matches the range of the system SCREEN_BRIGHTNESS setting, so slider progress is
        // written through unchanged.
        seekBar.setMax(255);

        // 取得当前屏幕亮度
        lightNum = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);

        seekBar.setProgress(lightNum);
        seekBar.setOnSeekBarChangeListener(this.seekListener);
    }

    /**
     * Writes the level into the system setting, reads it back (-1 if absent) and scales it to 0..1
     * for this window. Only ratios above 0.1 are applied. For example, 128 gives 128/255 ≈ 0.50
     * and is set, while 25 gives ≈ 0.098 and, like -1, leaves the window value unchanged. The
     * attributes are applied again either way.
     */
    public void setLight(int tmpInt) {
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, tmpInt);
        int i = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        Float tmpFloat = i / 255f;

        if (0.1 < tmpFloat && tmpFloat <= 1) {
            lp.screenBrightness = tmpFloat;
        }
        ((Activity) context).getWindow().setAttributes(lp);
    }

    /**
     * Returns false when the brightness mode setting is missing, after printing the exception.
     */
    public boolean isAutoBrightness(ContentResolver aContentResolver) {
        boolean automicBrightness = false;
        try {
            automicBrightness = Settings.System.getInt(aContentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return automicBrightness;
    }

    public void stopAutoBrightness() {
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    /**
     * Handler owned by the menu wrapper; message 0 on it is the auto-hide timer that the click
     * handlers cancel and post again.
     */
    public void setHandler(Handler h) {
        mHandler = h;
    }

    public void updateButtonState() {
        // Skips the update when there is no context; otherwise the context is cast to
        // ReaderActivity and its ismark() chooses the bookmark icon.
        if (context == null || null == (ReaderActivity) context)
            return;
        mark((((ReaderActivity) context).ismark()));
    }

    /**
     * 标记书签
     *
     * @param ismark
     */
    public void mark(boolean ismark) {
        // Looks the button up again inside btnViews instead of using the field, then sets either
        // the marked or the plain background.
        Button mBookmark = (Button) btnViews.findViewById(R.id.mark);
        if (ismark) {
            mBookmark.setBackgroundResource(R.drawable.topmenu_bookmark_marked);
        } else {
            mBookmark.setBackgroundResource(R.drawable.topmenu_bookmark);
        }
    }

}
