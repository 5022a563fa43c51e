/*
 * Connectivity checks on the active network from ConnectivityManager; each returns false when
 * there is no manager, no active network, or that network is not connected. isWIFIActivate and
 * checkWifiNetworkType differ only in the connection type they accept, wifi versus mobile.
 * showNetworkSetting pops a dialog that can open the system wireless settings.
 */
package com.galvovex.mobile.study.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

public class Network {

    private static NetworkInfo activeInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService may return null, so mapping that to null lets every caller treat it the
        // same as having no network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /**
     * 是否有可用的网络连接
     */
    public static boolean isAvailable(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * 当前连接是否为 wifi
     */
    public static boolean isWIFIActivate(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 当前连接是否为移动网络(需提示流量)
     */
    public static boolean checkWifiNetworkType(Context context) {
        NetworkInfo info = activeInfo(context);
        // True only for a connected TYPE_MOBILE network; on wifi this returns false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * 提示无网络, 可打开系统的网络设置
     */
    public static void showNetworkSetting(final Activity activity) {
        new AlertDialog.Builder(activity).setTitle("提示").setMessage("网络不可用，是否设置网络？")
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button acts; Cancel has a null listener, so it just
                        // closes the dialog.
                        activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    }
                }).setNegativeButton("取消", null).create().show();
    }
}
