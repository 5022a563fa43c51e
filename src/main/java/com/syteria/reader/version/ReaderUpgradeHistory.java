/*
 * Applies one-time data migrations when the app is upgraded from an older saved version.
 * upgradeHistory runs three steps in order, and each is guarded by whether the old version is
 * below its own threshold. An install from 1.3.0 therefore runs all three, and one from 1.4.0 runs
 * only the last. The steps change the common theme, move cover images to files named by book item
 * id, and set two reader settings from a third.
 */
package com.syteria.reader.version;

import android.content.Context;
import android.text.TextUtils;

import com.syteria.common.ReaderDataEntry;
import com.syteria.domain.SettingsInfo;
import com.syteria.reader.domain.bookshelf.Book;
import com.syteria.reader.domain.bookshelf.Bookshelf;
import com.syteria.util.PublicFunc;

import java.io.File;
import java.util.List;

public class ReaderUpgradeHistory {

    private Context mContext;
    private String mOldReaderVersion;
    
    public ReaderUpgradeHistory(Context context,String oldVersion) {
        mContext = context;
        mOldReaderVersion = oldVersion;
    }

    public void upgradeHistory() {
        upgradeHistory_1_3_1();
        upgradeHistory_1_4_0();
        upgradeHistory_1_4_2();
    }
    private void upgradeHistory_1_3_1() {
        if(ReaderUpgrade.isVersionLessorThen(mOldReaderVersion, "1.3.1")) {
            SettingsInfo.getInstance().mCommon.setCommonTheme(mContext, 3);
        }
    }

    private void upgradeHistory_1_4_0() {
    	if(ReaderUpgrade.isVersionLessorThen(mOldReaderVersion, "1.4.0")) {
        	String coversdir = ReaderDataEntry.getInstance().getReaderRoot() + File.separator + ReaderDataEntry.getInstance().getDownLoadCoversSubDir();
        	if(PublicFunc.isFileExist(coversdir)) {
        		
        		// Covers are staged in a new directory under the download root, named by the
        		// current time in milliseconds; this directory later takes the old covers path.
        		String tempCoversDir = ReaderDataEntry.getInstance().getReaderRoot() + File.separator + ReaderDataEntry.getInstance().getRootDownLoadSubDir() + File.separator + System.currentTimeMillis();
        		File file = new File(tempCoversDir);
        		if(!file.exists()) {
        			file.mkdir();
        		}
        		
        		List<Book> books = Bookshelf.get().getBookCovers();
        		for(Book tempBookInfo : books) {
        			if(!TextUtils.isEmpty(tempBookInfo.getOnlineCoverUri())) {
        				// Any extension other than png becomes jpg, so the old file name is
        				// rebuilt from the online URI with one of those two extensions.
        				String suffix = PublicFunc.getFileExt(tempBookInfo.getOnlineCoverUri());
        				if(!suffix.equals("png")) {
        					suffix = "jpg";
        				}
        				String coverName = PublicFunc.getUniqueFileName(tempBookInfo.getOnlineCoverUri())+"."+suffix;
        				String coverOldFullPath = coversdir+File.separator+coverName;
        				if(PublicFunc.isFileExist(coverOldFullPath)) {
        					File oldFile = new File(coverOldFullPath);
        					// Each found cover is renamed to the book's item id plus .cover; books
        					// without an online URI or without an old cover file get nothing
        					// moved.
        					oldFile.renameTo(new File(tempCoversDir+File.separator+Long.toString(tempBookInfo.getItemId())+".cover"));
        				}
        			}
        		}
        		PublicFunc.delAllFile(coversdir);
        		// The staged directory is renamed onto the old covers path after that path's
        		// contents are removed.
        		file.renameTo(new File(coversdir));
        		
        	}
        }
    }
    
    private void upgradeHistory_1_4_2() {
        if (ReaderUpgrade.isVersionLessorThen(mOldReaderVersion, "1.4.2")) {
            // 设置项 9 为 1 时关闭设置项 31、32，否则打开
            int temp = SettingsInfo.getInstance().getReaderSettingInt(9);
            // Settings 31 and 32 are written to file in both branches, so after this step they
            // always follow setting 9.
            if (temp == 1) {
                SettingsInfo.getInstance().setReaderSettingBooleanToFile(mContext, 31, false);
                SettingsInfo.getInstance().setReaderSettingBooleanToFile(mContext, 32, false);
            } else {
                SettingsInfo.getInstance().setReaderSettingBooleanToFile(mContext, 31, true);
                SettingsInfo.getInstance().setReaderSettingBooleanToFile(mContext, 32, true);
            }
        }
    }
}
