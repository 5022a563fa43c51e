/*
 * Builds the settings popup that opens from an anchor image view. On a phone it uses a full-screen
 * layout centred in the window; on a pad it uses a smaller layout dropped below the anchor. Each
 * time it is shown, GetMoneyAsyncTask fetches a balance and an unread-message count and fills two
 * labels. Unbinding runs from a confirmation dialog into UnbindTask, which calls the cloud
 * service, wipes local data on success, finishes the hosting activity and opens LoginActivity.
 * ReflashTask fetches a person certificate, and getGoodsByPC turns its uuids into TextBook rows
 * with downloaded covers. The shared message field carries result text from these background steps
 * to the toasts shown in onPostExecute.
 */
package com.galvovex.dps.base.shelf.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.base.code.CaptureActivity;
import com.galvovex.dps.base.login.LoginActivity;
import com.galvovex.dps.base.shelf.FeedbackActivity;
import com.galvovex.dps.base.shelf.ShelfActivity;
import com.galvovex.dps.main.my.MessageActivity;
import com.galvovex.dps.db.cf.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.cf.entity.TextBook;
import com.galvovex.dps.db.cloudplatforms.dao.CPUserDao;
import com.galvovex.dps.db.cloudplatforms.dao.PersonCertDao;
import com.galvovex.dps.db.cloudplatforms.entity.CPUser;
import com.galvovex.dps.db.cloudplatforms.entity.DpubMsg;
import com.galvovex.dps.db.cloudplatforms.entity.DpubMsgRes;
import com.galvovex.dps.db.cloudplatforms.entity.PersonCert;
import com.galvovex.dps.db.cloudplatforms.entity.PersonCertData;
import com.galvovex.dps.db.cloudplatforms.utils.CloudPlatformsUtils;
import com.galvovex.dps.db.learningcenter.dao.TextBooksGroupDao;
import com.galvovex.dps.db.learningcenter.entity.TextBooksGroup;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.http.HttpUtils;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.BitmapUtils;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.MyAlertMessage;
import com.galvovex.dps.utils.download.downloadfile.DownloadFileManager;
import com.galvovex.dps.utils.file.FileHelper;
import com.galvovex.dps.utils.statistic.DurationStatistisUtil;
import com.galvovex.dps.utils.statistic.StatisticManager;
import com.galvovex.dps.utils.update.UpdateManager;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This one object is the click listener for every item in the inflated layout, so onClick
 * dispatches by view id. The Context it holds must be a ShelfActivity, because UnbindTask casts it
 * to finish the screen.
 */
public class SettingPopupMenu implements View.OnClickListener {

    /**
     * Passed as the type argument of loadImg, so it becomes the prefix of the cover file name,
     * "ematerial_<uuid>". Because it is not "userIcon", loadImg does not scan for an existing file
     * first.
     */
    private static final String EMATERIAL_COVER = "ematerial";
    private PopupWindow mPopupWindow;
    private LinearLayout popupLayout;
    private LayoutInflater mInflater;
    private Context mContext;

    /**
     * Loaded once in the constructor with user type "0". initLayout checks it for null, but
     * getGoodsByPC reads its user id without a check. UnbindTask and ReflashTask load their own
     * fresh copy instead.
     */
    private CPUser savedUser;

    private ImageButton mHideBtn;
    private ImageButton mReadProgressBtn;
    private Button mReturnBtn;
    /**
     * These two flags mirror the IS_PLUS_SHOW and IS_READPROGRESS_SHOW preferences. onClick flips
     * them, and their value chooses the on or off icon.
     */
    private boolean mIsPlusSHow;
    private boolean mIsReadProgressShow;

    public ArrayList<Integer> iconIDs = new ArrayList<Integer>();
    /**
     * On a phone these hold the screen size from AndroidUtils. On a pad they hold a fixed size,
     * and only mWidth is read later, for the drop-down x offset.
     */
    private int mWidth;
    private int mHeight;
    /**
     * Result text shared by UnbindTask, ReflashTask and getGoodsByPC. It is written on the
     * background thread and read in onPostExecute, so a value can carry over from an earlier task
     * unless a step resets it.
     */
    private String message = null;

    private IOnPlusStateChangeListener mOnPlusStateChangeState;
    private IOnReadProgressStateChangeListener mOnReadProgressChangeState;
    private IOnUpdateTextBookListener mIOnUpdateTextBookListener;

    private OkCancelDialog mOkCancelDialog;

    private TextView money_tv;
    private TextView msgCount_tv;
    private ImageView parentImageView;
    /**
     * Holds the most recent balance task so that closePopupWindow can cancel it. showPopupWindow
     * replaces it each time without cancelling the previous one.
     */
    private GetMoneyAsyncTask mMoneyTask;
    private AboutUsDialog mAboutUsDialog;
    private TextBookSQLiteDatabase textBookSQLiteDatabase;

    public SettingPopupMenu(Context context, ImageView btnSettingTextBooks) {
        mContext = context;
        textBookSQLiteDatabase = new TextBookSQLiteDatabase(context);
        savedUser = CPUserDao.getInstance().getCPUserByUserType(mContext,
                "0");
        this.parentImageView = btnSettingTextBooks;
        mInflater = LayoutInflater.from(context);
        // The order matters: initLayout must create popupLayout before initPopupMenu wraps it in
        // the PopupWindow, and the window size must be known before showPopupWindow runs.
        initWindowSize();
        initLayout();
        initPopupMenu();
    }

    private void initWindowSize() {
        if (!DPSApplication.isPad) {
            int[] wAh = AndroidUtils.getScreenWidthAndHeight(mContext);
            mWidth = wAh[0];
            mHeight = wAh[1];
        } else {
            // The pad size comes from AndroidUtils.transform applied to 220 and 300. mHeight is
            // not read again on the pad path.
            mWidth = AndroidUtils.transform(220);
            mHeight = AndroidUtils.transform(300);
        }
    }

    private void initLayout() {
        // This "data" preferences file holds the user name and both toggle flags. clearAllData
        // clears the same file on unbind.
        SharedPreferences sp = mContext.getSharedPreferences("data",
                Context.MODE_PRIVATE);
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The two layouts must both contain msg_count, setting_view_hide and
        // setting_view_readprogress, because those views are used without a null check. The phone
        // layout must also contain return_home.
        if (!DPSApplication.isPad) {
            popupLayout = (LinearLayout) mInflater.inflate(
                    R.layout.setting_phone_layout, null);
        } else {
            popupLayout = (LinearLayout) mInflater.inflate(
                    R.layout.setting_view_layout, null);
        }

        // Each of these six entries routes to this class's onClick, which tells them apart by view
        // id.
        popupLayout.findViewById(R.id.about_tv).setOnClickListener(this);
        popupLayout.findViewById(R.id.unbind_tv).setOnClickListener(this);
        popupLayout.findViewById(R.id.guide_tv).setOnClickListener(this);
        popupLayout.findViewById(R.id.update_tv).setOnClickListener(this);
        popupLayout.findViewById(R.id.sysmsg_tv).setOnClickListener(this);
        popupLayout.findViewById(R.id.feedback_tv).setOnClickListener(this);

        TextView user_tv = (TextView) popupLayout.findViewById(R.id.user_tv);
        if (user_tv != null) {
            user_tv.setText("");
            // The label stays empty when there is no saved user. Otherwise the stored "user_name"
            // wins, and the login name is used only when that key is absent.
            if (sp != null && savedUser != null) {
                user_tv.setText(sp.getString("user_name",
                        savedUser.getLoginname()));
            }
        }
        money_tv = (TextView) popupLayout.findViewById(R.id.vmoney_tv);
        if (money_tv != null) {
            money_tv.setText("");
        }
        msgCount_tv = (TextView) popupLayout.findViewById(R.id.msg_count);
        // The count stays hidden until GetMoneyAsyncTask receives status "1" and fills in the
        // unread number.
        msgCount_tv.setVisibility(View.INVISIBLE);

        mHideBtn = (ImageButton) popupLayout.findViewById(R.id.setting_view_hide);
        mHideBtn.setOnClickListener(this);
        mReadProgressBtn = (ImageButton) popupLayout.findViewById(R.id.setting_view_readprogress);
        mReadProgressBtn.setOnClickListener(this);
        // mReturnBtn is assigned only on a phone, so it stays null on a pad.
        if (!DPSApplication.isPad) {
            mReturnBtn = (Button) popupLayout.findViewById(R.id.return_home);
            mReturnBtn.setOnClickListener(this);
        }

        // A missing key defaults to true, so on first run both toggles start with the "on" icon.
        mIsPlusSHow = sp.getBoolean("IS_PLUS_SHOW", true);
        if (mIsPlusSHow) {
            mHideBtn.setImageResource(R.drawable.set_hide_on);
        } else {
            mHideBtn.setImageResource(R.drawable.set_hide_off);
        }

        // Both branches read the same key with the same default, so phone and pad behave the same
        // here.
        if (!DPSApplication.isPad) {
            mIsReadProgressShow = sp.getBoolean("IS_READPROGRESS_SHOW", true);
        } else {
            mIsReadProgressShow = sp.getBoolean("IS_READPROGRESS_SHOW", true);
        }

        if (mIsReadProgressShow) {
            mReadProgressBtn.setImageResource(R.drawable.set_hide_on);
        } else {
            mReadProgressBtn.setImageResource(R.drawable.set_hide_off);
        }

    }

    public void onClick(View v) {
        switch (v.getId()) {
            // This is the only entry that checks isShowing before dismissing. The other entries
            // call dismiss directly.
            case R.id.return_home:
                if (mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
                break;
            case R.id.sysmsg_tv:
                mPopupWindow.dismiss();
                gotoSysMsgView();
                break;
            case R.id.feedback_tv:
                mPopupWindow.dismiss();
                gotoFeedbackView();
                break;
            case R.id.unbind_tv:
                // The popup is dismissed before the Wi-Fi check, so it closes whether or not the
                // confirmation dialog appears.
                mPopupWindow.dismiss();

                // Unbinding requires an active Wi-Fi connection; without one only a toast is shown
                // and nothing is changed.
                boolean isWifiConnected = HttpUtils.checkWiFiActive(mContext);
                if (isWifiConnected) {
                    String unbind = "注销后用户下载内容将自动删除" + "并和设备解除绑定关系";
                    showConfirmDeleteDialog(unbind);
                } else {
                    MyAlertMessage.showToast(
                            mContext.getString(R.string.no_wifi_connecting),
                            mContext);
                }
                break;
            case R.id.guide_tv:
                mPopupWindow.dismiss();
                if (HttpUtils.checkWiFiActive(mContext)) {
                    gotoGuideView();
                } else {
                    MyAlertMessage.showToast("网络未连接",
                            mContext);
                }

                break;
            case R.id.about_tv:
                mPopupWindow.dismiss();
                // Created once on first use and reused for later clicks.
                if (mAboutUsDialog == null) {
                    mAboutUsDialog = new AboutUsDialog(mContext);
                }
                mAboutUsDialog.show();
                break;
            case R.id.update_tv:
                // Unlike the other entries, this does not dismiss the popup, and it creates a new
                // UpdateManager on each click.
                UpdateManager readerAppUpdate = new UpdateManager();
                readerAppUpdate.checkAppUpdate(mContext);
                break;
            case R.id.setting_view_hide:
                // Toggles the flag, swaps the icon, tells the listener, then saves the new value.
                // No null check guards the listener call, so setOnPlusStateChangeListener must be
                // called before this toggle can be clicked.
                mIsPlusSHow = mIsPlusSHow ? false : true;
                if (mIsPlusSHow) {
                    mHideBtn.setImageResource(R.drawable.set_hide_on);
                } else {
                    mHideBtn.setImageResource(R.drawable.set_hide_off);
                }
                mOnPlusStateChangeState.onPlusStateChange(mIsPlusSHow);

                SharedPreferences sp = mContext.getSharedPreferences("data",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("IS_PLUS_SHOW", mIsPlusSHow);
                // commit writes to disk synchronously on the UI thread, so the value is stored
                // before the next popup reads it in initLayout.
                editor.commit();
                break;
            case R.id.setting_view_readprogress:
                mIsReadProgressShow = mIsReadProgressShow ? false : true;
                if (mIsReadProgressShow) {
                    mReadProgressBtn.setImageResource(R.drawable.set_hide_on);
                } else {
                    mReadProgressBtn.setImageResource(R.drawable.set_hide_off);
                }
                // Same rule as the plus toggle: setOnReadProgressStateChangeListener must have
                // registered a listener first.
                mOnReadProgressChangeState.onReadProgressStateChange(mIsReadProgressShow);

                SharedPreferences readProgressSp = mContext.getSharedPreferences("data",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor readProgressEditor = readProgressSp.edit();
                readProgressEditor.putBoolean("IS_READPROGRESS_SHOW", mIsReadProgressShow);
                readProgressEditor.commit();
                break;
            default:
                break;
        }
    }

    /**
     * Both windows are created non-focusable; showPopupWindow makes them focusable and
     * outside-touchable just before showing. Per the existing note, the transparent background is
     * what lets outside taps dismiss the window.
     */
    private void initPopupMenu() {

        if (!DPSApplication.isPad) {
            mPopupWindow = new PopupWindow(popupLayout,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, false);
            // PopupWindow must have a background when outside clicked
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x0));
        } else {
            mPopupWindow = new PopupWindow(popupLayout,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, false);
            // PopupWindow must have a background when outside clicked
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x0));
        }
    }

    public void showPopupWindow() {
        // A new task is needed on each show because an AsyncTask instance can be executed only
        // once.
        mMoneyTask = new GetMoneyAsyncTask(mContext);
        mMoneyTask.execute();
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);

        if (!DPSApplication.isPad) {
            mPopupWindow.showAtLocation(parentImageView, Gravity.CENTER, 0, 0);
            int width = mWidth;
            int height = mHeight;
            // Makes the width the longer side in landscape and the shorter side in portrait. For
            // example, a stored 1080 by 1920 shown in landscape becomes 1920 by 1080; a stored
            // 1920 by 1080 shown in portrait is swapped back the same way.
            if (judgeTheORIENTATION()) {
                if (mWidth < mHeight) {
                    width = mHeight;
                    height = mWidth;
                }
            } else {
                if (mWidth > mHeight) {
                    width = mHeight;
                    height = mWidth;
                }
            }
            mPopupWindow.update(width, height);
        } else {
            // Shifts the drop-down left by half the popup width, plus 10 px back, and down 10 px.
            // For example, if mWidth were 220 px the x offset would be -110 + 10 = -100.
            mPopupWindow.showAsDropDown(parentImageView, -mWidth / 2 + 10, 10);
            mPopupWindow.update();
        }
    }

    /**
     * Safe to call when nothing is showing. It also cancels the balance task, so its onPostExecute
     * will not write to the labels after close.
     */
    public void closePopupWindow() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
        if (mMoneyTask != null) {
            mMoneyTask.destroy();
            mMoneyTask = null;
        }
    }

    /**
     * 非竖屏时返回true
     */
    public boolean judgeTheORIENTATION() {

        int currentOrientation = mContext.getResources().getConfiguration().orientation;
        // Returns true for landscape and also for any other non-portrait value, such as square or
        // undefined.
        return currentOrientation != Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * The unbind argument becomes the dialog body. Only the OK button starts the unbind; Cancel
     * just closes the dialog.
     */
    public void showConfirmDeleteDialog(final String unbind) {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        TextView title = new TextView(mContext);
        title.setTextSize(25);
        title.setText("确认注销");
        title.setGravity(Gravity.CENTER);
        builder.setCustomTitle(title);
        // Not cancelable, so the back key or an outside tap cannot close it; the user must press
        // one of the two buttons.
        builder.setCancelable(false);
        builder.setMessage(unbind);
        // The button labels come from the com.syteria.readerx resource class, not from this app's
        // own R.
        builder.setPositiveButton(
                mContext.getString(com.syteria.readerx.R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // Running downloads are closed before UnbindTask starts, which then
                        // deletes the download folders in clearAllData.
                        DownloadFileManager.getInstance().closeDownloadTask();
                        UnbindTask task = new UnbindTask();
                        task.execute();
                    }
                });
        builder.setNegativeButton(
                mContext.getString(com.syteria.readerx.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    /**
     * A second route into the same unbind flow, using the reusable OkCancelDialog. Cancel does
     * nothing.
     */
    public void showAlertDialog(String content) {
        if (mOkCancelDialog == null) {
            mOkCancelDialog = new OkCancelDialog(mContext);
        }
        mOkCancelDialog.show(content, new OkCancelDialog.onOkCancelListener() {
            @Override
            public void onOkBtnClick() {
                DownloadFileManager.getInstance().closeDownloadTask();
                UnbindTask task = new UnbindTask();
                task.execute();
            }

            @Override
            public void onCancelBtnClick() {
            }
        });
    }

    /**
     * The flow runs in order: a progress bar is shown, the cloud unbind call is made in the
     * background, and on success local data is wiped. Then, whatever the outcome, the activity is
     * finished and the login screen opened.
     */
    class UnbindTask extends AsyncTask<String, Integer, Void> {

        @Override
        protected void onPreExecute() {

            MyAlertMessage.showProgressBar("正在注销，请稍候...", mContext);
        }

        @Override
        protected Void doInBackground(String... params) {

            // If no user is stored, savedUser is null and getUserid throws. The catch below takes
            // that exception, msg stays null, and the failure message is set.
            CPUser savedUser = CPUserDao.getInstance().getCPUserByUserType(
                    mContext, "0");
            Object msg = null;
            try {
                // Builds the request as key=value strings for getCloudMessage, sending udidtype=2
                // with the user id, device id and login name.
                String itname = "itname=unbindUserUdid";
                String userId = "useId=" + savedUser.getUserid();
                String udid = "udid=" + AndroidUtils.getDeviceId(mContext);
                String loginName = "loginName=" + savedUser.getLoginname();
                String udidType = "udidtype=2";
                msg = new CloudPlatformsUtils(mContext).getCloudMessage(itname, userId, udid, loginName, udidType);
            } catch (Exception e) {
                LogTag.e("SettingPopupMenu", "getPersonCert error");
                e.printStackTrace();
            }
            if (msg == null) {
                message = "注销失败！";
                return null;
            } else {
                // On any non-null result the code treats msg as a JSONObject, and the server's
                // "msg" text is shown unless the status marks success.
                JSONObject jsonObject = (JSONObject) msg;
                try {
                    message = jsonObject.getString("msg");

                    // Compares with the string "1" through equals on the Object returned by get. A
                    // numeric status value in the JSON would therefore not count as success.
                    if ("1".equals(jsonObject.get("status"))) {
                        message = "注销成功！";
                        SharedPreferences sp = mContext.getSharedPreferences(
                                "data", Context.MODE_PRIVATE);
                        // is_loginout and check_update are committed before local data is wiped.
                        sp.edit().putBoolean("is_loginout", true)
                                .putBoolean("check_update", false).commit();

                        try {
                            // The finally block sets mStatus to 301 even when clearAllData throws
                            // partway.
                            clearAllData();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            // 重置应用状态
                            DPSApplication.mStatus = 301;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // message is null only if the JSON had no "msg" field and no earlier task left a value
            // in it.
            if (message != null) {
                MyAlertMessage.showToast(message, mContext);
            }

            MyAlertMessage.dismissProgress();
            // Reports activity time ending now. The duration is now minus clientUpdateTime plus
            // clientDureation; for example 5000 - 1000 + 200 = 4200 ms.
            DurationStatistisUtil.clientActive(
                    DurationStatistisUtil.clientActiveTime,
                    System.currentTimeMillis(),
                    System.currentTimeMillis()
                            - DurationStatistisUtil.clientUpdateTime
                            + DurationStatistisUtil.clientDureation);
            StatisticManager statisticManager = new StatisticManager(mContext);
            // Statistics are sent on a plain thread, so this line does not wait for them before
            // leaving the screen.
            new Thread(statisticManager).start();
            ((ShelfActivity) mContext).finish();
            // Reached on both success and failure. The context, finished just above as a
            // ShelfActivity, is used to start LoginActivity.
            Intent intent = new Intent(mContext, LoginActivity.class);
            mContext.startActivity(intent);
        }

    }

    /**
     * Runs on UnbindTask's background thread. It clears every database table, then each existing
     * folder, and finally the "data" preferences. Each exists check skips folders that are already
     * gone.
     */
    public void clearAllData() {

        textBookSQLiteDatabase.clearAllTableData();

        File conFolder = new File(Constant.DOWNLOADSPATH);
        if (conFolder.exists()) {
            FileHandlerUtil.deleteDirectory(Constant.DOWNLOADSPATH);
        }
        conFolder = new File(Constant.DATAPATH);
        if (conFolder.exists()) {
            FileHandlerUtil.deleteDirectory(Constant.DATAPATH);
        }
        conFolder = new File(Constant.USER_DATA);
        if (conFolder.exists()) {
            FileHandlerUtil.deleteDirectory(Constant.USER_DATA);
        }
        conFolder = new File(Constant.TEXTBOOK_COVER);
        if (conFolder.exists()) {
            FileHandlerUtil.deleteDirectory(Constant.TEXTBOOK_COVER);
        }
        conFolder = new File(Constant.USER_DATA);
        if (conFolder.exists()) {
            FileHandlerUtil.deleteDirectory(Constant.USER_DATA);
        }
        // From here on, the textbook folders go through deleteChildDirectory instead of the
        // deleteDirectory used above.
        conFolder = new File(Constant.TEXTBOOK_DOWNLAOD_DPUBS); //解压包和文件包
        if (conFolder.exists()) {
            FileHandlerUtil.deleteChildDirectory(Constant.TEXTBOOK_DOWNLAOD_DPUBS);
        }
        conFolder = new File(Constant.TEXTBOOK_AUDIOPATH); //资源文件
        if (conFolder.exists()) {
            FileHandlerUtil.deleteChildDirectory(Constant.TEXTBOOK_AUDIOPATH);
        }
        conFolder = new File(Constant.TEXTBOOK_DPUBPATH); //资源文件
        if (conFolder.exists()) {
            FileHandlerUtil.deleteChildDirectory(Constant.TEXTBOOK_DPUBPATH);
        }
        conFolder = new File(Constant.TEXTBOOK_EPUBPATH); //资源文件
        if (conFolder.exists()) {
            FileHandlerUtil.deleteChildDirectory(Constant.TEXTBOOK_EPUBPATH);
        }
        conFolder = new File(Constant.TEXTBOOK_IMAGEPATH); //资源文件
        if (conFolder.exists()) {
            FileHandlerUtil.deleteChildDirectory(Constant.TEXTBOOK_IMAGEPATH);
        }
        conFolder = new File(Constant.TEXTBOOK_PDFPATH); //资源文件
        if (conFolder.exists()) {
            FileHandlerUtil.deleteChildDirectory(Constant.TEXTBOOK_PDFPATH);
        }
        conFolder = new File(Constant.TEXTBOOK_VIDEOPATH); //资源文件
        if (conFolder.exists()) {
            FileHandlerUtil.deleteChildDirectory(Constant.TEXTBOOK_VIDEOPATH);
        }
        // 清除sharePreference
        SharedPreferences sp = mContext.getSharedPreferences("data",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("has_insert_default_book_group", false);
        // SharedPreferences.Editor applies clear first at commit, whatever the call order. So
        // has_insert_default_book_group=false survives, while every other key in "data" is
        // removed. That includes is_loginout and check_update written earlier by UnbindTask.
        editor.clear();
        editor.commit();
    }

    /**
     * 加号状态按钮改变消息通知
     */
    public interface IOnPlusStateChangeListener {
        void onPlusStateChange(boolean plusHide);
    }

    /**
     * Only one listener is held; a second call replaces the first. onClick needs it before the
     * plus toggle is used.
     */
    public void setOnPlusStateChangeListener(IOnPlusStateChangeListener listener) {
        mOnPlusStateChangeState = listener;
    }

    /**
     * 阅读进度状态按钮改变消息通知
     */
    public interface IOnReadProgressStateChangeListener {
        void onReadProgressStateChange(boolean readProgressShow);
    }

    /**
     * Single listener, replaced by each call, and required before the read-progress toggle is
     * clicked.
     */
    public void setOnReadProgressStateChangeListener(IOnReadProgressStateChangeListener listener) {
        mOnReadProgressChangeState = listener;
    }

    /**
     * 通知更新书架
     */
    public interface IOnUpdateTextBookListener {
        void onUpdate();
    }

    /**
     * Optional listener: ReflashTask checks it for null before calling onUpdate.
     */
    public void setOnUpdateTextBookListener(IOnUpdateTextBookListener listener) {
        mIOnUpdateTextBookListener = listener;
    }

    /**
     * Returns whatever getCloudMessage returns, or null if it throws. ReflashTask treats a
     * PersonCert as success, a JSONObject as a server error, and null as a network failure.
     */
    public Object getPersonCert(String userid, String udid, String loginname) {
        Object msg = null;
        try {
            String itname = "itname=getPersonCert";
            String temp_userid = "userid=" + userid;
            String temp_udid = "udid=" + udid;
            String temp_loginname = "loginname=" + loginname;
            String temp_itver = "Itver=1.1";

            msg = new CloudPlatformsUtils(mContext).getCloudMessage(itname, temp_userid, temp_udid, temp_loginname, temp_itver);

        } catch (Exception e) {
            LogTag.e("SettingPopupMenu", "getPersonCert error");
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * 根据人证列表中的uuid和优质资源下载dpubMsg.xml
     *
     * @param personCert
     */
    public void getGoodsByPC(PersonCert personCert) {

        // The certificate's data field is parsed as a JSON array of PersonCertData. A null list
        // means nothing can be updated.
        List<PersonCertData> pcdList = CloudPlatformsUtils
                .getJSONArray(PersonCertData.class, personCert.getData());

        if (pcdList != null) {
            List<String> goods = new ArrayList<String>();
            for (int i = 0; i < pcdList.size(); i++) {
                // Null and blank uuids are skipped here, so goods never holds a null element.
                if (pcdList.get(i).getUuid() != null
                        && !pcdList.get(i).getUuid().trim().equals("")) {
                    goods.add(pcdList.get(i).getUuid());
                }
            }

            int size = goods.size();
            // checkHasThePC returns the uuids already stored locally, plus any literal "null"
            // string.
            List<String> goods_after = checkHasThePC(goods);
            int size_after2 = goods_after.size();
            int saveSuc = 0;
            message = null;
            // Stops early when there are no uuids or every one is already stored. For example, 3
            // uuids with 1 stored gives size 3 and size_after2 1, so the loop runs.
            if (size == 0 || size_after2 == size) {
                message = "没有可更新资源";
                return;
            }

            // Iterates over every uuid, not only the new ones, so books already stored are fetched
            // again and updated.
            for (int i = 0; i < size; i++) {
                Object item = null;
                String uuid = goods.get(i);
                // A literal "null" string can reach here because only real nulls and blanks were
                // filtered out.
                if (uuid.equals("null") || uuid == null || uuid.equals("")) {
                    continue;
                }

                try {
                    // A thrown exception leaves item null, so that uuid is skipped and not
                    // counted.
                    item = getDpubMsg(savedUser.getUserid(), uuid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (item == null) {
                    continue;
                }

                // getDpubMsg returns a JSONObject for a server error and a DpubMsgRes for a book,
                // so the type alone picks the branch.
                boolean isError = item instanceof JSONObject;

                if (isError) {
                    JSONObject jsonObject = (JSONObject) item;

                    try {
                        // The errorcode is kept in message only until the loop ends, because the
                        // final count message overwrites it.
                        message = jsonObject.getString("errorcode");
                        if (message.equals("服务器数据异常")) {

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (!isError) {

                        boolean isNewBook = false;

                        DpubMsgRes dpubMsgRes = (DpubMsgRes) item;
                        DpubMsg dpubMsg = dpubMsgRes.getData();
                        // The stored file name is the book name plus the extension from the last
                        // dot of the download path. For example, name "Math" and path
                        // ".../x/book.dpub" give "Math.dpub".
                        int pos = dpubMsg.getFilePath().lastIndexOf(".");
                        String fileName = dpubMsg.getName()
                                + dpubMsg.getFilePath().substring(pos);
                        // An existing row is loaded so the update keeps its earlier fields and
                        // fileUpdatetime. A missing row starts a new TextBook marked as new.
                        TextBook textbook = textBookSQLiteDatabase
                                .getTextBookById(uuid);
                        if (textbook == null) {
                            textbook = new TextBook();
                            isNewBook = true;
                        } else {
                            isNewBook = false;
                        }
                        textbook.setCoverUrl(dpubMsg.getIconPath());
                        textbook.setFileUrl(dpubMsg.getFilePath());
                        textbook.setTextBookName(dpubMsg.getName());
                        textbook.setTextBookId(uuid);
                        textbook.setLocalBookName(uuid);
                        textbook.setFileName(fileName);
                        textbook.setBookType(dpubMsg.getBookType());
                        textbook.setFileSize(FileHelper.formatFileSize(dpubMsg
                                .getFilesize()));
                        textbook.setAuthor(dpubMsg.getAuthor());
                        String path = Constant.TEXTBOOK_COVER
                                + File.separator;
                        try {
                            // The cover is saved under TEXTBOOK_COVER as "ematerial_<uuid>". If
                            // loadImg throws, path stays the folder path; if the image cannot be
                            // decoded, path becomes null.
                            path = loadImg(textbook.getTextBookId(),
                                    textbook.getCoverUrl(), path,
                                    EMATERIAL_COVER);
                        } catch (ClientProtocolException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        textbook.setCoverLocal(path);
                        // The timestamp is stored in milliseconds; the String round trip gives the
                        // same long value.
                        textbook.setTime(Long.parseLong(String
                                .valueOf(System.currentTimeMillis())));
                        textbook.setDescription(null);
                        textbook.setUserID(savedUser.getUserid());
                        // 更新图书标记
                        if (textbook.getFileUpdatetime() != 0
                                && textbook.getFileUpdatetime() < dpubMsg.getFileUpdatetime()) {
                            textbook.setNeedUpdate(1);
                        }
                        // This must stay after the needUpdate check above, which compares the old
                        // stored time before it is overwritten here. A stored time of 0, as on a
                        // new book, never sets the flag.
                        textbook.setFileUpdatetime(dpubMsg.getFileUpdatetime());
                        boolean exist = !isNewBook;
                        // A new book goes into the "全部" group with default flags and is inserted.
                        // An existing one is updated in place.
                        if (!exist) {
                            // 新书籍加入全部分组
                            textbook.setGroup("全部");
                            textbook.setFinish(0);
                            textbook.setHasAccredit(1);
                            textbook.setHasDeCompressed(0);
                            textbook.setDownloadType(1);
                            textbook.setMainxml(null);
                            textBookSQLiteDatabase.insertTextBook(textbook);
                        } else {
                            textBookSQLiteDatabase.updateTextBook(textbook);
                        }
                        // Counts inserts and updates together; error results and skipped uuids are
                        // not counted.
                        saveSuc++;
                    }
                }
            }

            // Always replaces message once the loop finishes, for example "2本资源已放入书架" when two
            // books were saved.
            message = saveSuc + "本资源已放入书架";


        } else {
            message = "当前没有需要更新的内容，请您购买书籍后再更新";
        }
    }

    /**
     * One synchronous cloud call per uuid, made on the calling background thread.
     */
    private Object getDpubMsg(String userId, String uuid) {
        String itname = "itname=getDpubMsg";
        return new CloudPlatformsUtils(mContext).getCloudMessage(itname, "userId=" + userId, "uuid=" + uuid);
    }


    /**
     * Returns the saved file's absolute path, or null when the download gives no bitmap. For
     * "userIcon" it may return an existing file instead of downloading.
     */
    public String loadImg(String bookId, String url, String path, String type)
            throws ClientProtocolException, IOException {

        // The image name is the text after the last slash of the URL; for example
        // ".../icons/a.png" gives "a.png".
        String imageName = url.substring(url.lastIndexOf("/") + 1, url.length());
        // While scanning the folder, files before the match are deleted and the match is returned.
        // For example, [x.png, a.png, y.png] with "a.png" deletes x.png, returns a.png and leaves
        // y.png.
        if (type.equals("userIcon")) {
            File filePath = new File(path);
            if (filePath.exists()) {
                File[] fs = filePath.listFiles();
                int len = fs.length;
                for (int i = 0; i < len; i++) {
                    if (fs[i].getName().equals(imageName)) {
                        return fs[i].getAbsolutePath();
                    } else {
                        fs[i].delete();
                    }
                }
            }
        }
        Bitmap bitmap = DownloadImage(url);

        String uri = null;
        if (bitmap != null) {
            // The third argument of storeInSD is the file name "type_bookId", and the fourth is
            // the type.
            uri = (storeInSD(bitmap, path, type + "_" + bookId, type));
        }
        return uri;
    }

    /**
     * 得到网络图片数据
     *
     * @param url
     * @return
     */
    private Bitmap DownloadImage(String url) {
        // A new client is made for each call and shut down in finally, so no connection is reused
        // between images.
        Bitmap bitmap = null;
        HttpClient client = new DefaultHttpClient();
        // 获取HttpGet对象
        HttpGet getRequest = null;

        try {
            getRequest = new HttpGet(url);

            // 设置请求参数
            HttpParams p = new BasicHttpParams();
            // Only the socket read timeout, 60 seconds, is set on the request; no connect timeout
            // is set here.
            HttpConnectionParams.setSoTimeout(p, 60 * 1000); // 请求超时
            getRequest.setParams(p);

            // 发送
            HttpResponse response = client.execute(getRequest);
            byte[] img = EntityUtils.toByteArray(response.getEntity());
            // decodeByteArray returns null for bytes that are not an image. Network and other
            // exceptions are caught, so the method returns null on any failure.
            bitmap = BitmapFactory.decodeByteArray(img, 0, img.length);

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
        }
        return bitmap;
    }

    /**
     * 保存图片数据
     *
     * @param bitmap
     * @param path
     * @param type
     * @return
     */
    private String storeInSD(Bitmap bitmap, String path, String type, String imageName) {
        // On success it returns the saved file's absolute path. If anything throws, it returns the
        // folder path that was passed in.
        String img_path = path;
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        try {
            // The file sits directly in the folder, named by the third argument; the parent
            // folders are created first if missing.
            File saveFile = new File(file, type);
            if (!saveFile.exists()) {
                saveFile.createNewFile();
            }
            BitmapUtils.saveBitmap(bitmap, saveFile.getAbsolutePath());
            img_path = saveFile.getAbsolutePath();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return img_path;
    }

    /**
     * Keeps the uuids that checkBookHasExist reports as stored, plus any literal "null". For
     * example, [a, b, "null"] with only a stored gives [a, "null"].
     */
    private List<String> checkHasThePC(List<String> gooods) {
        int size = gooods.size();
        List<String> goods = new ArrayList<String>();
        for (int j = 0; j < size; j++) {
            boolean hasBeSaved = textBookSQLiteDatabase.checkBookHasExist(gooods
                    .get(j));
            if (hasBeSaved || gooods.get(j).equals("null"))
                goods.add(gooods.get(j));
        }
        return goods;
    }

    /**
     * 页面跳转
     */
    private void gotoGuideView() {
        // Starts the scan screen from the popup's context; the caller has already checked Wi-Fi.
        Intent intent = new Intent(mContext, CaptureActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * 页面跳转
     */
    private void gotoSysMsgView() {
        Intent intent = new Intent(mContext, MessageActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * 页面跳转
     */
    private void gotoFeedbackView() {
        Intent intent = new Intent(mContext, FeedbackActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * 异步调用网络接口，获取金额
     */
    public class GetMoneyAsyncTask extends
            AsyncTask<String, Void, HashMap<String, JSONObject>> {

        private CloudPlatformsUtils cloudPlatformsUtils = null;

        public GetMoneyAsyncTask(Context context) {
            // The field starts null, so a CloudPlatformsUtils is always created here, bound to the
            // given context.
            if (cloudPlatformsUtils == null) {
                this.cloudPlatformsUtils = new CloudPlatformsUtils(context);
            }
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected HashMap<String, JSONObject> doInBackground(String... params) {

            // Both calls run one after the other on the background thread. Either result may be
            // null; it is stored in the map as is.
            JSONObject jsMoney = cloudPlatformsUtils.getMoneyAmount();
            JSONObject jsMegCount = cloudPlatformsUtils.getSysMsgCount();

            if (jsMoney != null) {
                LogTag.i("", "money: " + jsMoney.toString());
            }
            if (jsMegCount != null) {
                LogTag.i("", "msgCount: " + jsMegCount.toString());
            }

            HashMap<String, JSONObject> map = new HashMap<String, JSONObject>();
            map.put("money", jsMoney);
            map.put("msg", jsMegCount);

            return map; // 直接就是onPostExecute的参数
        }

        @Override
        protected void onPostExecute(HashMap<String, JSONObject> map) {
            // Both labels are filled inside one try, so a missing money field throws and also
            // skips the message-count update. For example, androidAmount "12.5" is shown as "12.5
            // " followed by the unit.
            if (map != null) {
                try {
                    JSONObject jsMoney = map.get("money");
                    if (jsMoney != null) {
                        String moneyUnit = jsMoney.getString("androidAmountShowName");
                        String moneyCount = jsMoney.getString("androidAmount");
                        if (moneyUnit != null && moneyCount != null) {
                            money_tv.setText(moneyCount + " " + moneyUnit);
                        }
                    }
                    JSONObject jsMegCount = map.get("msg");
                    if (jsMegCount != null) {
                        String status = jsMegCount.getString("status");
                        // The unread count is shown only when status equals the string "1";
                        // otherwise the label stays hidden.
                        if (status.equals("1")) {
                            String countString = jsMegCount
                                    .getString("unreadMsgNum");
                            msgCount_tv.setText(countString);
                            msgCount_tv.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        private void destroy() {
            if (cloudPlatformsUtils != null) {
                cloudPlatformsUtils = null;
            }
            // cancel(true) may interrupt the running request. After cancel, AsyncTask does not
            // call onPostExecute, so the labels are left unchanged.
            cancel(true);
        }
    }

    /**
     * Expects at least four params: user id, device id, login name and a mode. Only mode "0" does
     * any work. Any other mode leaves message unchanged from earlier tasks.
     */
    class ReflashTask extends AsyncTask<String, Integer, Void> {

        @Override
        protected void onPreExecute() {

            MyAlertMessage.showProgressBar("正在更新教材，请稍候...", mContext);
        }

        @Override
        protected Void doInBackground(String... params) {
            CPUser savedUser = CPUserDao.getInstance().getCPUserByUserType(
                    mContext, "0");

            if (params[3].equals("0")) {
                // 请求人证
                Object item = getPersonCert(params[0], params[1], params[2]);

                // Reset so that a missing errorcode leaves message null and ends in the "教材更新完成"
                // toast.
                message = null;
                boolean hasPC = item instanceof PersonCert;
                if (!hasPC && item != null) {
                    JSONObject jsonObject = (JSONObject) item;

                    try {
                        message = jsonObject.getString("errorcode");

                        if (message.equals("没有找到该设备")) {
                            // When the device is not found and there is no saved user, or the
                            // stored user id differs, all books and groups are deleted. The group
                            // "全部" is then recreated with id 1, and the message is replaced with
                            // pad_has_been_bound.
                            if (savedUser == null
                                    || !savedUser.getUserid().equals(params[0])) {
                                textBookSQLiteDatabase.deleteAllTextBooks();
                                TextBooksGroupDao.getInstance().deleteGroups(mContext);
                                TextBooksGroup defaultGroup = new TextBooksGroup();
                                defaultGroup.setGroupID(1);
                                defaultGroup.setGroupName("全部");
                                TextBooksGroupDao.getInstance().saveTextBooksGroup(
                                        defaultGroup, mContext);

                                message = mContext
                                        .getString(R.string.pad_has_been_bound);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (item == null) {
                    message = "网络连接失败,请检查网络!";
                } else if (hasPC) {

                    PersonCert pc = (PersonCert) item;

                    // The certificate is looked up by its data value and saved only when no match
                    // exists, so repeated refreshes do not store it twice.
                    PersonCert pc_saved = PersonCertDao.getInstance()
                            .getPersonCertByUUID(mContext, pc.getData());
                    if (pc_saved == null) {
                        PersonCertDao.getInstance()
                                .savePersonCert(pc, mContext);
                    }

                    // getGoodsByPC always leaves a non-null message, so this path always ends in
                    // the toast branch below.
                    getGoodsByPC(pc);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // getGoodsByPC always sets message, so the shelf listener is also told when a
            // message is shown.
            if (message != null) {
                // The listener is told in both branches, so the shelf is refreshed after a failure
                // as well as after a success.
                if (mIOnUpdateTextBookListener != null) {
                    mIOnUpdateTextBookListener.onUpdate();
                }
                MyAlertMessage.dismissProgress();
                // For "服务器数据异常", the some_books_no_load string is appended to the toast; any other
                // message is shown as it is.
                if (message.equals("服务器数据异常")) {
                    MyAlertMessage
                            .showToast(
                                    message + mContext.getString(R.string.some_books_no_load),
                                    mContext);
                } else {
                    MyAlertMessage.showToast(message, mContext);
                }
            } else {
                if (mIOnUpdateTextBookListener != null) {
                    mIOnUpdateTextBookListener.onUpdate();
                }

                MyAlertMessage.dismissProgress();
                MyAlertMessage.showToast("教材更新完成", mContext);
            }

        }

    }
}
