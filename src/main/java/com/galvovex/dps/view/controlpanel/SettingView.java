/*
 * Settings dialog for the reader that shows stored preferences in checkboxes, radio buttons, two
 * digit wheels and a brightness bar, then writes them back. Callers run loadOldValue before
 * showing it, which caches the activity window attributes and fills every control from the private
 * "data" preferences. saveNewValue commits the controls on a worker thread and, if the annotation
 * setting changed, posts to mHandler so the host activity reloads its derived data. The brightness
 * bar changes the window brightness live while dragging and writes the system setting on release,
 * while the buttons start sync work or close the dialog.
 */
package com.galvovex.dps.view.controlpanel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;

import com.galvovex.dps.core.ViewerActivity;
import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.db.cf.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.cf.entity.TextBook;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.controlpanel.music.metronome.widget.ArrayWheelAdapter;
import com.galvovex.dps.view.controlpanel.music.metronome.widget.OnWheelChangedListener;
import com.galvovex.dps.view.controlpanel.music.metronome.widget.WheelView;
import com.galvovex.dps.view.controlpanel.service.SyncDataService;
import com.galvovex.dps.view.eduactionrecord.sync.SynEpubEducationRecordManager;
import com.galvovex.dps.view.eduactionrecord.ui.EducationRecordNotifyDialog;
import com.galvovex.dps.view.plugins.clickplay.SymbolView;
import com.galvovex.dps.view.plugins.slideline.SlideLineControllView;

import java.util.ArrayList;

public class SettingView extends Dialog {
    /**
     * Keys into the "data" preferences file; they are public so other classes can read the same
     * entries.
     */
    public static final String SHOW_ANNOTATION = "show_annotation";
    public static final String SHOW_DOUBLE_ROWS = "show_double_rows";
    public static final String SHOW_SLIDELINE_RANDOM_BUTTON = "show_slideline_random_button";
    public static final String AUTO_SYNC_WHEN_INTO_OR_OUT_TEXTBOOK = "auto_sync_when_into_or_out_textbook";
    public static final String SHOW_ICON_NAME_IN_TOOLBAR = "show_icon_name_in_toolbar";
    public static final String AUTO_SYNC_DURATION = "auto_sync_duration";
    /**
     * True means the slide radio button is selected and false the splash one, as loadOldValue
     * applies it.
     */
    public static final  String  CLICKPLAY_BUOY="clickplay_buoy";
    private LinearLayout mParent = null;

    /**
     * 确定完成
     */
    private ImageView mImgComplete = null;

    /**
     * 是否显示批注
     */
    private CheckBox mCebxShowAnnotate = null;

    /**
     * 是否显示滑线随机按钮
     */
    private CheckBox mCebxShowRandomButton = null;

    /**
     * 是否自动同步
     */
    private CheckBox mCebxAutoSync = null;

    /**
     * 是否显示文字
     */
    private CheckBox mCebxShowIconName = null;

    /**
     * 是否采用双行显示模式
     */
    private CheckBox mCebxShowDoubleRow = null;

    /**
     * 同步按钮
     */
    private Button mBtnSyncAtOnce = null;

    /**
     * Called when the complete image is tapped; onClick calls it without a null check, so it must
     * be registered first.
     */
    private IOnSettingComplete mOnSettingComplete = null;

    /**
     * Optional outside listener that receives the toolbar-name and double-row checkbox changes as
     * they happen.
     */
    private CompoundButton.OnCheckedChangeListener cebxChangeListener = null;

    /**
     * 亮度控制模块
     */
    private SeekBar mSeekBarBrightness = null;
    /**
     * 立即同步
     */
    private Button mBtnPerformSyncAtOnce = null;

    /**
     * 更新PageView显示批注按钮
     */
    protected static final int UPDATE_PAGEVIEW = 0x1;

    /**
     * 轮子
     */
    private WheelView mWheelSingleBitView = null;

    /**
     * 轮子活动着的十位
     */
    private WheelView mWheelTenBitView = null;

    /**
     * 十位adapter
     */
    ArrayWheelAdapter<String> mTenAdapter = null;

    /**
     * 个位adapter
     */
    ArrayWheelAdapter<String> mSingAdapter = null;

    /**
     * Must be an Activity: the brightness code casts it to reach the window, and mHandler checks
     * it for ReaderActivity or ViewerActivity.
     */
    private Context mContext = null;

    private TextBookSQLiteDatabase mTextBookSQLiteDatabase = null;

    /**
     * Opened after initViews, so it is not ready until the constructor returns; loadOldValue and
     * saveNewValue both depend on it.
     */
    private SharedPreferences mSp = null;
    private SharedPreferences.Editor mEditor = null;


    public static Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {

                default:
                    break;
            }
        }

        ;
    };
    /**
     * The host activity's window attributes, fetched once in loadOldValue and changed in place on
     * each brightness update.
     */
    private WindowManager.LayoutParams layoutParams;
    /**
     * True arms the one-shot seeding branch in onProgressChanged, so a programmatic setProgress
     * takes the value read from the system.
     */
    private boolean isFistSet = true;
    /**
     * Seek-bar units, which are the system brightness minus 30, so 225 is full brightness.
     */
    private int mCurrentBrightness=225;
    private int mCurrentSyncDuration;
    /**
     * Holds the annotation preference as loaded; saveNewValue XORs it with the saved value, so it
     * ends up true only when the setting flipped.
     */
    private boolean isShowAnnoBtnStateChanged=false;
    private RadioButton mRabtnBuoySlide;
    private RadioButton mRabtnBuoySplash;

    public SettingView(Context context) {
        super(context);
        // 设置窗体为无title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature must come before setContentView, because window features cannot be
        // requested after content is added.
        mContext = context;
        mParent = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.comman_button_setting,
                null);
        this.setContentView(mParent);
        mTextBookSQLiteDatabase = new TextBookSQLiteDatabase(mContext);
        initViews();
        mSp = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        mEditor = mSp.edit();
    }

    private void initViews() {

        mImgComplete = (ImageView) mParent.findViewById(R.id.img_setting_complete);
        mCebxAutoSync = (CheckBox) mParent.findViewById(R.id.cbx_auto_sync);
        mCebxShowAnnotate = (CheckBox) mParent.findViewById(R.id.cbx_show_annotate);
        mCebxShowDoubleRow = (CheckBox) mParent.findViewById(R.id.cbx_show_double_row);
        mCebxShowIconName = (CheckBox) mParent.findViewById(R.id.cbx_show_name_in_toolbar);
        mCebxShowRandomButton = (CheckBox) mParent.findViewById(R.id.cbx_show_random_button);
        mBtnPerformSyncAtOnce=(Button) mParent.findViewById(R.id.btn_perform_sync_at_once);
        mBtnSyncAtOnce=(Button)mParent.findViewById(R.id.btn_sync_at_once);
        mRabtnBuoySlide=(RadioButton)mParent.findViewById(R.id.rabtn_buoy_slide);
        mRabtnBuoySplash=(RadioButton)mParent.findViewById(R.id.rabtn_buoy_splash);
        mWheelSingleBitView = (WheelView) mParent.findViewById(R.id.wheelview_single_bit);
        mWheelTenBitView = (WheelView) mParent.findViewById(R.id.wheelview_ten_bit);
        // Item i shows the digit (i + 9) % 10, matching the positions set in loadOldValue().
        String[] digits = { "9", "0", "1", "2", "3", "4", "5", "6", "7", "8" };
        mTenAdapter = new ArrayWheelAdapter<String>(digits);
        mSingAdapter = new ArrayWheelAdapter<String>(digits);
        mWheelTenBitView.setAdapter(mTenAdapter);
        mWheelSingleBitView.setAdapter(mSingAdapter);

        initBrightness();
        mImgComplete.setOnClickListener(vClickListener);
        mBtnPerformSyncAtOnce.setOnClickListener(vClickListener);
        mBtnSyncAtOnce.setOnClickListener(vClickListener);
        mCebxShowIconName.setOnCheckedChangeListener(onCheckedChangeListener);
        mCebxShowDoubleRow.setOnCheckedChangeListener(onCheckedChangeListener);
        mRabtnBuoySlide.setOnCheckedChangeListener(onCheckedChangeListener);
        mRabtnBuoySplash.setOnCheckedChangeListener(onCheckedChangeListener);
        mCebxShowAnnotate.setOnCheckedChangeListener(onCheckedChangeListener);
        mCebxShowRandomButton.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    /**
     * Description: 初始化亮度控制模块 <br/>
     */
    private void initBrightness() {
        mSeekBarBrightness = (SeekBar) mParent.findViewById(R.id.seekbar_brightness_control);
        // The range 0..225 plus the 30 offset covers system brightness 30..255, so the bar cannot
        // drive the screen fully dark.
        mSeekBarBrightness.setMax(225);
        mSeekBarBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {
                // Only the end of a drag writes the system-wide setting, for example progress 125
                // stores 155; this needs permission to write system settings.
                android.provider.Settings.System.putInt(mContext.getContentResolver(),
                        android.provider.Settings.System.SCREEN_BRIGHTNESS, arg0.getProgress() + 30);
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
                float b = 0;
                // The callback fired from setCurrentProgress() forces the bar to the value read
                // from the system. Later callbacks use the user's position.
                if (isFistSet) {
                    mSeekBarBrightness.setProgress(mCurrentBrightness);
                    arg1 = mCurrentBrightness;
                    isFistSet = false;
                } else {
                    mSeekBarBrightness.setProgress(arg1);
                }
                // For example, progress 125 gives (125+30)/255 ≈ 0.61, and the range runs from
                // about 0.12 to 1.0; this affects only this activity's window.
                b = (float) (arg1 + 30) / 255;
                layoutParams.screenBrightness = b;
                ((Activity) mContext).getWindow().setAttributes(layoutParams);
            }
        });
    }

    /**
     * 设置当前progress
     */
    public void setCurrentProgress() {
        // Arms the seeding in onProgressChanged for this setProgress only. This needs layoutParams,
        // so reach it through loadOldValue().
        isFistSet = true;
        // If the setting is missing, the exception is only logged and mCurrentBrightness keeps its
        // previous value before the 30 is subtracted.
        try {
            mCurrentBrightness = android.provider.Settings.System.getInt(mContext.getContentResolver(),
                    android.provider.Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        // 最小值为30，seekbar最小值为0
        mCurrentBrightness = mCurrentBrightness - 30;
        // When this differs from the bar's current progress it fires onProgressChanged while the
        // flag is still armed, which applies the brightness to the window.
        mSeekBarBrightness.setProgress(mCurrentBrightness);
        // Disarmed here so that later drags by the user are not overridden by the stored value.
        isFistSet = false;
    }

    public void  loadOldValue(){
        // Cached on the first call; the progress callback triggered just below writes through it.
        if (layoutParams == null) {
            layoutParams = ((Activity) mContext).getWindow().getAttributes();
        }
        setCurrentProgress();
        mCebxAutoSync.setChecked(mSp.getBoolean(AUTO_SYNC_WHEN_INTO_OR_OUT_TEXTBOOK, false));
        mCebxShowAnnotate.setChecked(mSp.getBoolean(SHOW_ANNOTATION, true));
        // The double-row box always starts unchecked, whatever value SHOW_DOUBLE_ROWS holds.
        mCebxShowDoubleRow.setChecked(false);
        mCebxShowIconName.setChecked(mSp.getBoolean(SHOW_ICON_NAME_IN_TOOLBAR, true));
        mCebxShowRandomButton.setChecked(mSp.getBoolean(SHOW_SLIDELINE_RANDOM_BUTTON, false));
        // A missing key defaults to the slide mode.
        boolean clickplayBuoy=mSp.getBoolean(CLICKPLAY_BUOY,true);
        mRabtnBuoySlide.setChecked(clickplayBuoy);
        mRabtnBuoySplash.setChecked(!clickplayBuoy);
        mCurrentSyncDuration = mSp.getInt(AUTO_SYNC_DURATION, 10);
        // Worked example: 10 gives items 2 and 1, showing "1" and "0"; 95 gives items 0 and 6,
        // showing "9" and "5"; only the last two digits survive, so 105 shows 05.
        int shi=(mCurrentSyncDuration/10+1)%10;
        int ge=(mCurrentSyncDuration%10+1)%10;
        mWheelSingleBitView.setCurrentItem(ge);
        mWheelTenBitView.setCurrentItem(shi);
        // Resetting and then XORing is the same as storing the loaded annotation value;
        // saveNewValue completes the comparison.
        isShowAnnoBtnStateChanged=false;
        isShowAnnoBtnStateChanged^=mSp.getBoolean(SHOW_ANNOTATION, true);
    }

    public void saveNewValue() {
     // All writes and the commit run on a fresh worker thread, so the blocking commit does not
     // stall the UI; the reload goes back through mHandler.
     new Thread(){
         public void run() {
             mEditor.putBoolean(SHOW_ANNOTATION, mCebxShowAnnotate.isChecked());
             mEditor.putBoolean(SHOW_DOUBLE_ROWS, mCebxShowDoubleRow.isChecked());
             mEditor.putBoolean(SHOW_ICON_NAME_IN_TOOLBAR, mCebxShowIconName.isChecked());
             mEditor.putBoolean(SHOW_SLIDELINE_RANDOM_BUTTON, mCebxShowRandomButton.isChecked());
             mEditor.putBoolean(AUTO_SYNC_WHEN_INTO_OR_OUT_TEXTBOOK, mCebxAutoSync.isChecked());
             // The buoy mode comes from the static SymbolView.BUOY_SLIDE, which the radio
             // listeners already updated, and not from the radio buttons themselves.
             mEditor.putBoolean(CLICKPLAY_BUOY,SymbolView.BUOY_SLIDE);
             // Inverse of the wheel positions set on load: each item is its digit plus one, wrapped at 10.
             mEditor.putInt(AUTO_SYNC_DURATION, (mWheelTenBitView.getCurrentItem() + 9) % 10 * 10
                     + (mWheelSingleBitView.getCurrentItem() + 9) % 10);
             mEditor.commit();
             // After commit, getBoolean returns the new value. For example, loaded true and now
             // unchecked gives true^false = true, so a message is sent, while unchanged gives
             // false.
             isShowAnnoBtnStateChanged^=mSp.getBoolean(SHOW_ANNOTATION, true);
             if(isShowAnnoBtnStateChanged){//判断批注按钮是否更新
                 final Message msg = new Message();
                 msg.what = UPDATE_PAGEVIEW;
                 mHandler.sendMessage(msg);
             }
         };
     }.start();
    }

    /**
     * A no-arg Handler binds to the Looper of the thread that builds the dialog, so
     * reloadDerivedData runs there and not on the save worker.
     */
    private Handler mHandler=new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_PAGEVIEW:
                    // Any other kind of context makes the message do nothing.
                    if(mContext instanceof ReaderActivity){
                        ((ReaderActivity)mContext).reloadDerivedData();
                    }else if(mContext instanceof ViewerActivity){
                        ((ViewerActivity)mContext).reloadDerivedData();
                    }
                    break;
                default:
                    break;
            }
        };
    };

    View.OnClickListener vClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.img_setting_complete:
                    // The callback runs before dismiss, and the seeding flag is then re-armed for
                    // the next brightness load.
                    mOnSettingComplete.complete();
                    dismiss();
                    isFistSet = true;
                    break;
                case R.id.btn_sync_at_once:
                    // Starts downloading education records for the stored user, shows the shared
                    // notify dialog with its alive flag set, and closes this dialog.
                    String user_id=mSp.getString("user_id", "XX");
                    getBooksByGroupName(user_id);
                    String bookid="progressBookid";
                    SynEpubEducationRecordManager.syncDownLoadEducationRecord(mContext, user_id, bookid);
                    EducationRecordNotifyDialog.setAlive(true);
                    EducationRecordNotifyDialog.getInstance(mContext).show();
                    SettingView.this.dismiss();
                    break;
                case R.id.btn_perform_sync_at_once:
                    Intent intent = new Intent(mContext,
                            SyncDataService.class);
                    // Starts SyncDataService with command 0; unlike the other buttons, this one
                    // leaves the dialog open.
                    intent.putExtra("sync_command", 0);
                    mContext.startService(intent);
                    break;
                default:
                    break;
            }
        }
    };

    OnWheelChangedListener wheelChangedListener = new OnWheelChangedListener() {
        // Only logs the current item of the wheel that fired, identified by its view id.
        public void onChanged(WheelView wheel, int oldValue, int newValue) {
            switch (wheel.getId()) {
                case R.id.wheelview_ten_bit:
                    LogTag.i("88", "十位=" + mWheelTenBitView.getCurrentItem());
                    break;
                case R.id.wheelview_single_bit:
                    LogTag.i("88", "个位=" + mWheelSingleBitView.getCurrentItem());
                    break;
                default:
                    break;
            }
        }

    };

    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                // These static flags change at once, before any save; the random-button value is
                // persisted separately from its checkbox in saveNewValue.
                case R.id.cbx_show_random_button:
                    SlideLineControllView.SHOW_RANDOM_BUTTON=isChecked;
                    break;
                // The two radio cases agree: checking slide sets true, and the splash button's
                // uncheck then sets !false, which is also true.
                case R.id.rabtn_buoy_slide:
                    SymbolView.BUOY_SLIDE=isChecked;
                    break;
                case R.id.rabtn_buoy_splash:
                    SymbolView.BUOY_SLIDE=!isChecked;
                    break;
                // These are forwarded only when a listener is registered; the annotation box falls
                // through to default and takes effect only on save.
                case R.id.cbx_show_name_in_toolbar:
                case R.id.cbx_show_double_row:
                    if(cebxChangeListener!=null)
                        cebxChangeListener.onCheckedChanged(buttonView, isChecked);
                    break;
                default:
                    break;
            }
        }
    };

    public LinearLayout getView() {
        return mParent;
    }

    /**
     * 设置完成按钮后的页面变化 <br/>
     */
    public interface IOnSettingComplete {
        public void complete();
    }

    public void setOnSettingCompleteListener(IOnSettingComplete mOnSettingComplete) {
        this.mOnSettingComplete = mOnSettingComplete;
    }

    public void setOnCheckedChangerListener(CompoundButton.OnCheckedChangeListener cebxChangeListener) {
        this.cebxChangeListener = cebxChangeListener;
    }
    /**
     * Fills a fresh list with the textbooks that getAllTextBooksForLocal supplies from the local
     * database and returns it.
     */
    private ArrayList<TextBook> getBooksByGroupName(String groupName) {

        ArrayList<TextBook> bookList = new ArrayList<TextBook>();
        mTextBookSQLiteDatabase.getAllTextBooksForLocal(bookList);
        return bookList;
    }

}
