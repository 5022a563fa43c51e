/*
 * Compares the installed app version with the one saved in default shared preferences. On a change
 * it runs history upgrades for older installs and then saves the new version. The constructor
 * reads both versions, so updateAllData works on values taken at construction. A missing saved
 * version reads as 0.0.0, which marks a fresh install and skips the history step.
 */
package com.syteria.reader.version;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

public class ReaderUpgrade {

	private static final String VERSION = "readerVersion";
	private Context mContext;
    private String mReaderVersion;
    private String mOldReaderVersion;
    
    public ReaderUpgrade(Context context) {
        mContext = context;
        getVersion();
    }
    
    public static String getApplicationVersion(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // Returned when the package lookup fails.
        String versionName = "1.3.0";
        try {
            versionName = packageManager.getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionName;
    }

    /**
     * 检查本地数据是否需要更新，如有，则更新
     */
    public void updateAllData() {
        if(!isSameVersion()) { // 不同！需要更新
            // A downgrade, where the old version is higher, skips the history step but still saves
            // the new version.
            if(!isNewInstalled() && isVersionLessorThen(mOldReaderVersion,mReaderVersion)) { // 但不是新安装
                new ReaderUpgradeHistory(mContext,mOldReaderVersion).upgradeHistory(); // 更新历史数据
            }
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(VERSION, mReaderVersion);
            editor.commit();
        }
    }
    
    public boolean isNewInstalled() {
        return (mOldReaderVersion==null) ? false : mOldReaderVersion.equals("0.0.0");
    }

    public boolean isSameVersion() {
    	return (mReaderVersion==null||mOldReaderVersion==null) ? false : mReaderVersion.equalsIgnoreCase(mOldReaderVersion);
    }
    
	// 格式要求符合：主版本号.次版本号.补丁版本号，即标准的VersionString
    public static boolean isVersionLessorThen(String Ver1,String Ver2) { // Ver1 是否 比 Ver2 小？
    	// 简单校验
    	if(Ver1==null||Ver2==null||Ver1.equalsIgnoreCase(Ver2)) {
    		return false;
    	}
    	// 分析
    	String[] Ver1Str = Ver1.split("\\.");
    	String[] Ver2Str = Ver2.split("\\.");
    	// Only the shared prefix is compared, so 1.3 against 1.3.1 returns false either way, while
    	// 1.3.9 against 1.4.0 stops at the second part, where 3 < 4 gives true. A non-numeric part
    	// makes parseInt throw.
    	int offset = (Ver1Str.length <= Ver2Str.length) ? Ver1Str.length : Ver2Str.length;
    	for(int i=0;i<offset;i++) {
    		if(Integer.parseInt(Ver1Str[i]) == Integer.parseInt(Ver2Str[i])) { // 相等，继续
    			continue;
    		} else { // 有! > or < 之分
    			return Integer.parseInt(Ver1Str[i]) < Integer.parseInt(Ver2Str[i]) ? true : false;
    		}
    	}
    	// 剩下的情况：长度不等&&offset内的前缀相等
    	return false;
    }
    
    private void getVersion() {
        mReaderVersion = ReaderUpgrade.getApplicationVersion(mContext);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        mOldReaderVersion = sp.getString(VERSION, "0.0.0");
    }
}
