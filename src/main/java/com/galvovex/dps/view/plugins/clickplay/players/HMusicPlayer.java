/*
 * Shows a button bar that plays a page's audio, switches between the entity's two tracks, records
 * the user's voice and plays back the stored recording. The constructor inflates the layout, and
 * initializeViews picks the visible buttons from the bar style and wires them to one click
 * listener. That listener drives a single MediaPlayer loaded from currentAudioPath, and rebuilds
 * it whenever the path changed or playback ended. Starting a recording also starts a two-minute
 * timer that stops it through the handler. Stopping asks whether to save the file in the SQLite
 * store, and that store decides whether the playback button is enabled.
 */
package com.galvovex.dps.view.plugins.clickplay.players;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.galvovex.cebx.internal.domain.plugin.clickPlay.ClickPlay;
import com.galvovex.dps.db.cf.business.RecorderSQLiteDatabase;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.eduactionrecord.business.EducationRecordManager;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.listener.IRecordHandlerListener;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;
import com.galvovex.dps.view.plugins.clickplay.ClickPlaySettingView;
import com.galvovex.dps.view.plugins.common.ButtonOnClickListener;
import com.galvovex.dps.view.plugins.recoder.Recorder;
import com.galvovex.dps.view.plugins.recoder.settingview.Settingview;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 点播播放器
 */
public class HMusicPlayer extends APlayer implements IRecordHandlerListener{

    private ImageView imgSetting = null; //声音设置按钮
    private ImageView imgPlayOrPause = null; // 播放/暂停
    private ImageView imgRecorder = null; // 录音
    private ImageView imgPlayBack = null; // 回放

    /**
     * Serves both track playback and recording playback. It is null until the first play, and it
     * is set back to null when prepare fails.
     */
    private MediaPlayer player = null; // 点播/伴唱播放器
    private Recorder recorder = null;

    /**
     * Set false when recording starts and true when it stops, so the timeout task skips a
     * recording that was already stopped.
     */
    private boolean mRecorderHasStop = false;

    /**
     * Chooses whether completion and reset restore the playback icon or the play icon.
     */
    private boolean mIsBackPlay = false; // 是否回放播放状态
    private ImageView imgSwitcher;

    /**
     * Holds mAudioPaths[0], mAudioPaths[1] or a speed variant path chosen in the settings view.
     */
    private String currentAudioPath; //当前点播url
    private ClickPlaySettingView mSetting = null; // 点播播放器设置
    /**
     * Fetched on every settings click, but only handed to the settings view when that view is
     * first created.
     */
    private String[] mAudioSpeedPaths = null;

    /**
     * Index 0 is the main audio and index 1 the accompaniment. Index 1 may be null, and then the
     * switcher is never enabled.
     */
    private String[] mAudioPaths;
    /**
     * Together with mBookID, the page number and the plugin ID, this identifies the stored
     * recording in the database.
     */
    private String mUserID = null;
    private RecorderSQLiteDatabase mSqLiteDatabase = null;

    private static final String TAG = "HMusicPlayer";
    private String mBookID = null;
    /**
     * Milliseconds reached in each track when the user last switched away from it, so switching
     * back resumes there. Both reset to 0 when playback completes.
     */
    private int switchPosition0 = 0;
    private int switchPosition1 = 0;
    /**
     * True after completion or reset. It forces the next play to release and rebuild the player.
     */
    boolean isCompleteState = false;
    /**
     * Created when recording starts and cleared by either save-dialog button. Its user and ID give
     * the recording file path.
     */
    private EducationRecord mCurrentRecord;
    private Context mContext;
    private int mPageNum;
    private int mPluginID;

    public HMusicPlayer(Context context, ClickPlay entity) {
        super(context, entity.getBarBoundBox(), entity.getBarStyle());

        // Must be set before initializeViews, which uses mContext for the database and the
        // preferences.
        mContext = context;
        mPageNum = entity.getPageIndex();
        mPluginID = entity.getId();
        mAudioPaths = new String[] { entity.getAudioLoc(), entity.getAccompanimentPath() };

        View view = LayoutInflater.from(context).inflate(R.layout.click_play_player, null);
        initializeViews(view, entity.getBarStyle());
        addView(view);

        currentAudioPath = mAudioPaths[0];
        // initializeViews has already loaded the IDs when the playback button is visible, using
        // "textbook" as the book default. Otherwise they are read here, with null as the book
        // default.
        if (mUserID == null) {
            SharedPreferences sp = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
            mUserID = sp.getString("user_id", null);
            mBookID = sp.getString("bookID", null);
        }
    }

    /**
     * barStyle acts as a bit set: 1 adds record and playback, 2 adds settings, 4 adds the
     * switcher. For example, 5 = 1 + 4 shows record, playback and switcher. Play/pause is wired in
     * cases 0 to 7. Any other value leaves all five buttons visible with no listeners.
     */
    private void initializeViews(View view, int barStyle) {
        LogTag.i(TAG, "barStyle=" + barStyle);
        imgPlayOrPause = (ImageView) view.findViewById(R.id.img_click_play_pause);
        imgRecorder = (ImageView) view.findViewById(R.id.img_click_play_record);
        imgPlayBack = (ImageView) view.findViewById(R.id.img_click_play_playback);
        imgSetting = (ImageView) view.findViewById(R.id.img_click_play_setting);
        imgSwitcher = (ImageView) view.findViewById(R.id.img_click_play_switch);
        switch (barStyle) {
            case 0:
                imgRecorder.setVisibility(View.GONE);
                imgPlayBack.setVisibility(View.GONE);
                imgSetting.setVisibility(View.GONE);
                imgSwitcher.setVisibility(View.GONE);
                imgPlayOrPause.setOnClickListener(clickListener);
                break;
            case 1:
                imgSetting.setVisibility(View.GONE);
                imgSwitcher.setVisibility(View.GONE);
                imgPlayOrPause.setOnClickListener(clickListener);
                imgRecorder.setOnClickListener(clickListener);
                imgPlayBack.setOnClickListener(clickListener);
                break;
            case 2:
                imgRecorder.setVisibility(View.GONE);
                imgPlayBack.setVisibility(View.GONE);
                imgSwitcher.setVisibility(View.GONE);
                imgPlayOrPause.setOnClickListener(clickListener);
                imgSetting.setOnClickListener(clickListener);
                break;
            case 3:
                imgSwitcher.setVisibility(View.GONE);
                imgPlayOrPause.setOnClickListener(clickListener);
                imgRecorder.setOnClickListener(clickListener);
                imgPlayBack.setOnClickListener(clickListener);
                imgSetting.setOnClickListener(clickListener);
                break;
            case 4:
                imgRecorder.setVisibility(View.GONE);
                imgPlayBack.setVisibility(View.GONE);
                imgSetting.setVisibility(View.GONE);
                imgPlayOrPause.setOnClickListener(clickListener);
                imgSwitcher.setOnClickListener(clickListener);
                break;
            case 5:
                imgSetting.setVisibility(View.GONE);
                imgPlayOrPause.setOnClickListener(clickListener);
                imgRecorder.setOnClickListener(clickListener);
                imgPlayBack.setOnClickListener(clickListener);
                imgSwitcher.setOnClickListener(clickListener);
                break;
            case 6:
                imgPlayBack.setVisibility(View.GONE);
                imgRecorder.setVisibility(View.GONE);
                imgPlayOrPause.setOnClickListener(clickListener);
                imgSetting.setOnClickListener(clickListener);
                imgSwitcher.setOnClickListener(clickListener);
                break;
            case 7:
                imgPlayOrPause.setOnClickListener(clickListener);
                imgRecorder.setOnClickListener(clickListener);
                imgPlayBack.setOnClickListener(clickListener);
                imgSwitcher.setOnClickListener(clickListener);
                imgSetting.setOnClickListener(clickListener);

                break;

            default:
                break;
        }
        // The database is opened only when the playback button is visible, because
        // updateBtnBackPlayStatus needs it.
        if (imgPlayBack.getVisibility() != View.GONE) {
            if (mSqLiteDatabase == null) {
                mSqLiteDatabase = new RecorderSQLiteDatabase(mContext);
            }
            if (mUserID == null) {
                SharedPreferences sp = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
                mUserID = sp.getString("user_id", null);
                mBookID = sp.getString("bookID", "textbook");
            }
            updateBtnBackPlayStatus();
        }
        // The switcher starts disabled and is enabled only while a track plays and a second track
        // exists.
        setViewDisable(imgSwitcher);
    }

    /**
     * Looks up the recording path for user, book, page and plugin, then enables playback only if
     * that file exists. It does nothing when the playback button is hidden, so it never touches
     * the database that is then left unopened.
     */
    private void updateBtnBackPlayStatus() {
        if (imgPlayBack.getVisibility() != View.GONE) {
            String recorderFilePath = mSqLiteDatabase.getPageRecorderFilePath(mUserID, mBookID, mPageNum, mPluginID);
            if (fileExist(recorderFilePath)) {
                setViewEnable(imgPlayBack);
            }else{
                setViewDisable(imgPlayBack);
            }
        }
    }

    private void updateSwitcherBtnStatus() {

    }

    /**
     * Reuses or creates the player, resets it to idle, then sets the source and prepares
     * synchronously. On failure it releases the player, sets it to null and shows an alert, so
     * callers detect failure by checking player == null.
     */
    private void initializePlayer(String filePath) {
        if (player == null) {
            player = new MediaPlayer();
        }
        player.reset();
        try {
            player.setDataSource(filePath);
            player.prepare();
        } catch (Exception e) {
            LogTag.i("点播组件", "音乐播放器准备失败！");
            e.printStackTrace();
            player.release();
            player = null;
            showAlertDialog("找不到音频文件");
            return;
        }

        // Restores the same button states as reset, and also clears both switch positions so the
        // next play starts from the beginning.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

                isCompleteState = true;
                if (mIsBackPlay) {
                    imgPlayBack.setImageResource(R.drawable.clickplay_backplay);
                    mIsBackPlay = false;
                } else {
                    if (symbolView != null) {
                        symbolView.onComplete();
                    }
                    imgPlayOrPause.setImageResource(R.drawable.clickplay_play);
                }

                setViewEnable(imgPlayOrPause);
                setViewEnable(imgRecorder);
                setViewEnable(imgSetting);
                if(imgSwitcher.getVisibility() != View.GONE && mAudioPaths[1] != null){
                    setViewDisable(imgSwitcher);
                }
                updateBtnBackPlayStatus();
                switchPosition0 = 0;
                switchPosition1 = 0;// 播放结束直接从头开始播放

            }
        });
    }

    /**
     * 按钮点击事件
     */
    ButtonOnClickListener clickListener = new ButtonOnClickListener() {

        @Override
        public void onClick(View v) {
            // Behavior code sent at the end: 0 play, 1 pause, 3 stop recording, 4 start playback,
            // 5 switch. Starting a recording, stopping playback and opening settings send -1.
            int clickType = -1;
            switch (v.getId()) {
                case R.id.img_click_play_pause:
                    setSeekBarInVisible();
                    // The pause branch runs only while playing an unchanged path. After a switch
                    // or a settings change, even a playing player falls through to the rebuild
                    // below.
                    if (player != null && player.isPlaying() && !currentAudioFileChanged) {

                        clickType = 1;
                        player.pause();
                        if (symbolView != null) {
                            symbolView.onPause();
                        }
                        imgPlayOrPause.setImageResource(R.drawable.clickplay_play);
                        updateBtnBackPlayStatus();

                        setViewEnable(imgRecorder);
                        setViewEnable(imgSetting);
                        setViewDisable(imgSwitcher);

                    } else {
                        // When the settings view is at its default position, play uses the
                        // original path in place of any speed variant.
                        if (mSetting != null && mSetting.isDefaultPosition()
                                && (mAudioPaths[1] == null || !mAudioPaths[1].equals(currentAudioPath))) {
                            // This keeps the accompaniment if it is current, but replaces a speed
                            // path with the main track.
                            currentAudioPath = mAudioPaths[0];
                        }
                        if (currentAudioPath == null || currentAudioPath.equals("")) {
                            showAlertDialog("找不到音频文件");
                            return;
                        }
                        // currentAudioFileChanged starts true, so the very first play also builds
                        // the player here.
                        if (isCompleteState || currentAudioFileChanged) {
                            if (player != null) {
                                player.release();
                                player = null;
                            }
                            // The file is passed through AndroidUtils.enDeCryption before the
                            // player opens it.
                            AndroidUtils.enDeCryption(currentAudioPath);
                            initializePlayer(currentAudioPath);
                            // initializePlayer has already alerted. reset restores the buttons and
                            // marks the state complete for the next attempt.
                            if (player == null) {
                                reset();
                                return;
                            }
                            currentAudioFileChanged = false;
                            isCompleteState = false;
                            if (symbolView != null) {
                                symbolView.onReset();
                            }
                        }

                        // For either track path, play seeks to that track's saved switch position.
                        // Speed variant paths match neither and keep the player's current
                        // position.
                        if (currentAudioPath.equals(mAudioPaths[0])) {
                            player.seekTo(switchPosition0);

                        } else if (currentAudioPath.equals(mAudioPaths[1])) {
                            player.seekTo(switchPosition1);

                        }

                        clickType = 0;
                        player.start();
                        // Record and playback stay disabled while a track plays. The switcher is
                        // enabled only when it is shown and a second track exists.
                        setViewDisable(imgRecorder);
                        setViewDisable(imgPlayBack);
                        if(imgSwitcher.getVisibility() != View.GONE && mAudioPaths[1] != null){
                            setViewEnable(imgSwitcher);
                        }

                        imgPlayOrPause.setImageResource(R.drawable.clickplay_pause);
                        if (symbolView != null) {
                            symbolView.onPlay();
                        }

                    }

                    break;


                case R.id.img_click_play_record: // 录音操作
                    // Refuses when some recording is active but this player is not the one
                    // recording. This player's own recording passes through so it can be stopped.
                    if(Recorder.isRecording()&&!isRecording()){
                        Toast.makeText(mContext, "录音设备正在使用!", Toast.LENGTH_LONG).show();
                        return;
                    }
                    setSeekBarInVisible();
                    if (recorder == null) {
                        recorder = new Recorder();
                    }
                    // State 0 starts a recording and state 1 stops it. Any other state does
                    // nothing.
                    if (recorder.getState() == 0) { // 停止录音状态，开始录音
                        // Must precede getRecordFilePath, which returns null without a current
                        // record.
                        recordCreated();// 生成新的record

                        recorder.startRecording(getRecordFilePath());
                        mRecorderHasStop = false;

                        setViewDisable(imgPlayBack);
                        setViewDisable(imgPlayOrPause);
                        setViewDisable(imgSetting);
                        setViewDisable(imgSwitcher);
                        imgRecorder.setImageResource(R.drawable.clickplay_recorder_stop);

                        // The timer fires after 2 * 60 * 1000 = 120000 ms on its own thread, so it
                        // posts message 1 to the handler to stop on the UI thread. Comparing
                        // against the captured record keeps an old timer from stopping a later
                        // recording.
                        final EducationRecord timedRecord = mCurrentRecord;
                        new Timer().schedule(new TimerTask() {
                            @Override
                            public void run() {

                                if (!mRecorderHasStop && mCurrentRecord == timedRecord) {
                                    Message msg = new Message();
                                    msg.what = 1;
                                    handler.sendMessage(msg);
                                }
                            }
                        }, 2 * 60 * 1000);

                    } else if (recorder.getState() == 1) {
                        clickType = 3;
                        recorder.stopRecording();
                        // 正在录音，停止录音
                        imgRecorder.setImageResource(R.drawable.clickplay_recorder);
                        setViewEnable(imgPlayOrPause);
                        setViewEnable(imgSetting);
                        if(imgSwitcher.getVisibility() != View.GONE && mAudioPaths[1] != null){
                            setViewEnable(imgSwitcher);
                        }

                        // Marks the recording as stopped so the pending timeout does nothing. The
                        // dialog then decides whether the file is kept.
                        mRecorderHasStop = true;
                        showConfirmDialog();
                    }
                    break;

                case R.id.img_click_play_playback: // 回放
                    setSeekBarInVisible();
                    if (recorder == null) {
                        recorder = new Recorder();
                    }
                    // If no recording file exists, nothing changes but the click is still reported
                    // with code -1.
                    if (!mIsBackPlay) {
                        String recorderFilePath = mSqLiteDatabase.getPageRecorderFilePath(mUserID, mBookID, mPageNum, mPluginID);
                        if (fileExist(recorderFilePath)) {
                            LogTag.i("CF", "click paly paly back!");
                            clickType = 4;
                            imgPlayBack.setImageResource(R.drawable.clickplay_backplay_stop);
                            mIsBackPlay = true;
                            // This replaces whatever track was loaded in the shared player.
                            initializePlayer(recorderFilePath);
                            if (player == null) {
                                reset();
                                return;
                            }
                            player.start();
                            setViewDisable(imgPlayOrPause);
                            setViewDisable(imgRecorder);
                            setViewDisable(imgSetting);
                            setViewDisable(imgSwitcher);

                        }
                    } else {
                        // The stopped player holds the recording, so currentAudioFileChanged is
                        // set to force a rebuild before the next track play.
                        player.stop();
                        mIsBackPlay = false;
                        setViewEnable(imgPlayOrPause);
                        setViewEnable(imgRecorder);
                        setViewEnable(imgSetting);
                        if(imgSwitcher.getVisibility() != View.GONE && mAudioPaths[1] != null){
                            setViewEnable(imgSwitcher);
                        }
                        currentAudioFileChanged = true;
                        imgPlayBack.setImageResource(R.drawable.clickplay_backplay);
                    }

                    break;

                case R.id.img_click_play_setting: // 设置
                    mAudioSpeedPaths = mILoadSpeedAudioPathSet.getStringPahts();
                    if (mSetting == null) {
                        mSetting = new ClickPlaySettingView(mContext, mAudioSpeedPaths);
                        // The settings view is added as a sibling in this bar's parent, positioned
                        // beside the setting button, and starts invisible.
                        ViewGroup parent = (ViewGroup) getParent();
                        mSetting.setVisibility(View.INVISIBLE);
                        parent.addView(mSetting);
                        resetSeekBarPosition();
                        mSetting.setOnAudioPathChangedListener(new Settingview.IAudioPathChangedListener() {

                            @Override
                            public void audioPathChanged(String path) {
                                // A path change applies only while the settings view is shown. It
                                // marks the path changed and calls reset, so the next play
                                // rebuilds with the new file.
                                if (currentAudioPath != path && mSetting.getVisibility() == View.VISIBLE) {
                                    currentAudioPath = path;
                                    currentAudioFileChanged = true;
                                    reset();
                                }
                            }
                        });
                    }
                    if (mSetting.getVisibility() == View.VISIBLE) {
                        mSetting.setVisibility(View.INVISIBLE);
                    } else {
                        mSetting.setVisibility(View.VISIBLE);
                    }

                    break;

                case R.id.img_click_play_switch: // 切换原唱/伴唱
                    clickType = 5;
                    setSeekBarInVisible();
                    if (mAudioPaths[1] != null) {
                        // Saves the position of the track being left. Coming from a speed path
                        // clears both positions instead.
                        if (currentAudioPath.equals(mAudioPaths[0]) || currentAudioPath.equals(mAudioPaths[1])) {
                            if (currentAudioPath.equals(mAudioPaths[0])) {
                                switchPosition0 = player.getCurrentPosition();
                            } else if (currentAudioPath.equals(mAudioPaths[1])) {
                                switchPosition1 = player.getCurrentPosition();
                            }
                        } else {
                            switchPosition0 = 0;
                            switchPosition1 = 0;
                        }

                        // Any path other than the accompaniment switches to it. For example, a
                        // speed path goes to mAudioPaths[1] and the accompaniment goes back to
                        // mAudioPaths[0].
                        if (!currentAudioPath.equals(mAudioPaths[1])) {
                            currentAudioPath = mAudioPaths[1];
                        } else {
                            currentAudioPath = mAudioPaths[0];
                        }

                        currentAudioFileChanged = true;
                        if (isSwitcherLeft) {
                            imgSwitcher.setImageResource(R.drawable.clickplay_switcher_right);
                            isSwitcherLeft = false;
                        } else {
                            imgSwitcher.setImageResource(R.drawable.clickplay_switcher_left);
                            isSwitcherLeft = true;
                        }
                        // Triggers a play click when a player exists. Because the path changed,
                        // that click rebuilds the player, seeks to the saved position and reports
                        // code 0 before this switch reports 5.
                        playMusic();
                    }
                    break;
                default:
                    break;
            }
            // Every click ends with one report under "behaviorFun" for this plugin ID, except the
            // early returns above.
            HashMap<String,Object> behavior = new HashMap<String,Object>();
            behavior.put("behaviorFun", clickType);
            readPluginInfo(19,behavior,mPluginID);
            return;
        }
    };
    /**
     * Starts true so the first play builds the player.
     */
    private boolean currentAudioFileChanged = true;
    private boolean isSwitcherLeft = false;

    /**
     * Pauses rather than releases, and sets isCompleteState so the next play rebuilds. It gives
     * the same button states as completion but keeps the switch positions.
     */
    public void reset() {
        if (player != null) {
            player.pause();
        }
        isCompleteState = true;
        if (mIsBackPlay) {
            imgPlayBack.setImageResource(R.drawable.clickplay_backplay);
            mIsBackPlay = false;
        } else {
            if (symbolView != null) {
                symbolView.onComplete();
            }
            imgPlayOrPause.setImageResource(R.drawable.clickplay_play);
        }

        setViewEnable(imgPlayOrPause);
        setViewEnable(imgRecorder);
        setViewEnable(imgSetting);
        if(imgSwitcher.getVisibility() != View.GONE && mAudioPaths[1] != null){
            setViewDisable(imgSwitcher);
        }
        updateBtnBackPlayStatus();
    }

    @Override
    public void setPosition(int position) {
        player.seekTo(position);
    }

    @Override
    public void setTempo(float tempo) {

    }

    private void setSeekBarInVisible() {
        if (mSetting != null && mSetting.getVisibility() == View.VISIBLE) {
            mSetting.setVisibility(View.INVISIBLE);
        }
    }

    public void showAlertDialog(String content){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
        dialogBuilder.setMessage(content);
        dialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }
    /**
     * Centers the settings view over the setting button in parent coordinates. For example, bar
     * left 100, button left 40, button width 30 and view width 120 give 100 + 40 + 15 - 60 = 95.
     * The view goes 5 px above the bar when there is room (top 300, view height 200, margin 95),
     * otherwise 5 px below it.
     */
    private void resetSeekBarPosition() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT);
        lp.leftMargin = getLeft() + imgSetting.getLeft() + imgSetting.getWidth() / 2 - mSetting.getViewWidth() / 2;
        if (getTop() > mSetting.getViewHeight() + 5) {
            lp.topMargin = getTop() - mSetting.getViewHeight() - 5;
        } else {
            lp.topMargin = getTop() + getHeight() + 5;
        }
        mSetting.setLayoutParams(lp);

    }

    @Override
    public void releaseSource() {
        if(recorder!=null){
            recorder.stop();
            recorder = null;
        }
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
                if (symbolView != null) {
                    symbolView.onStop();
                }
            }
            player.release();
        }
        if(mSqLiteDatabase!=null){
            mSqLiteDatabase.close();
        }
    }

    @Override
    public void playMusic() {
        if(player!=null){
            imgPlayOrPause.performClick();
        }
    }

    @Override
    public int getPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public boolean isMusicPlaying() {
        // Any exception from the player, such as one raised in an invalid state, counts as not
        // playing.
        boolean isP = false;
        try{
            if(player!= null){
                isP = player.isPlaying();
            }
        }catch(Exception e){
            isP = false;
        }
        return isP;
    }

    @Override
    public void pauseMusic() {
        if(player!= null && player.isPlaying()){
            if(mIsBackPlay){
                imgPlayBack.performClick();
            }else{
                imgPlayOrPause.performClick();
            }
        }
    }

    @Override
    public void stopRecorder() {
        if(recorder!= null && recorder.getState() == 1){
            imgRecorder.performClick();
        }
    }

    @Override
    public boolean isRecording() {
        return recorder == null?false:(recorder.getState() == 1);
    }

    /**
     * Created with no Looper argument, so it runs on the thread that built the view. Message 1
     * comes from the recording timeout task.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // 录音超时，自动停止录音
                stopRecorder();
            }
        }
    };



    /**
     * Opens the database lazily, since it is null when the playback button is hidden, then returns
     * whether inserting mCurrentRecord succeeded.
     */
    private boolean saveRecordFile() {
        if (mSqLiteDatabase == null) {
            mSqLiteDatabase = new RecorderSQLiteDatabase(mContext);
        }
        return mSqLiteDatabase.insertRecorder(mCurrentRecord);
    }

    /**
     * Save keeps the file and inserts the record, and if the insert fails it discards the file and
     * deletes its directory. Cancel always discards and deletes. Both clear mCurrentRecord, which
     * also voids any pending timeout.
     */
    private void showConfirmDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        dialog.setMessage("需要保存录音文件吗?");
        dialog.setPositiveButton(mContext.getString(com.syteria.readerx.R.string.save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                recorder.saveRecordFile();
                if (saveRecordFile()) {
                    setViewEnable(imgPlayBack);
                } else {
                    recorder.unSaveRecordFile();
                    // Must run before mCurrentRecord is cleared, because the path comes from that
                    // record.
                    FileHandlerUtil.deleteDirectory(getRecordFilePath());
                }
                dialog.cancel();
                mCurrentRecord = null;
            }
        });
        dialog.setNeutralButton(mContext.getString(com.syteria.readerx.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                recorder.unSaveRecordFile();
                updateBtnBackPlayStatus();
                FileHandlerUtil.deleteDirectory(getRecordFilePath());
                mCurrentRecord = null;
            }
        });

        dialog.create();
        dialog.show();
    }
    @Override
    public void recordCreated() {
        // The plugin ID is passed as a string, along with the page number and the constant 21.
        mCurrentRecord = EducationRecordManager.getNewRecord(mBookID, mUserID, mPluginID + "", mPageNum,
                21);
    }

    @Override
    public void recordSaved() {

    }

    @Override
    public void recordCancle() {

    }

    /**
     * Returns null when no record is current.
     */
    private String getRecordFilePath() {
        return mCurrentRecord != null ? EducationRecordUtil.getFileName(mCurrentRecord.getUserId(),
                mCurrentRecord.getId(), "record.amr") : null;
    }
}
