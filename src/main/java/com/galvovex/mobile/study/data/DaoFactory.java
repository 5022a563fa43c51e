/*
 * Static entry point to the two singleton data facades, DataProvider for reads and DataManager for
 * writes, plus helpers that import a paper's local zip and reset a paper.
 */
package com.galvovex.mobile.study.data;

import android.content.Context;

import com.galvovex.mobile.study.util.Constants;
import com.galvovex.mobile.study.util.ConvertUtils;
import com.galvovex.mobile.study.util.FileUtils;

import java.io.File;

public class DaoFactory {
    public static DataProvider getDataProvider() {
        return DataProviderImpl.getInstance();
    }
    public static DataManager getDataManager() {
        return DataManagerImpl.getInstance();
    }

    /**
     * Sets the context on the shared provider first; true only when the paper's zip was unpacked
     * and parsed into a Paper.
     */
    public static boolean savePaperData(Context context, String paperId) {
            DataProvider dao = DaoFactory.getDataProvider();
            dao.setContext(context);
            return dao.savePaperById(paperId)!=null;
    }

    private static void loadData(final DataProvider dao, final String paperId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
            }
        }).start();
    }

    /**
     * The id goes through ConvertUtils.getInt for the database reset, while the raw string names
     * the zip: "12" resets paper 12 and deletes PAPER_BASE_PATH/12.zip if it exists.
     */
    public static void clearPaper(String paperId) {
        getDataManager().clearPaper(ConvertUtils.getInt(paperId));

        // 删除本地的试卷zip
        String xmlZip = Constants.PAPER_BASE_PATH + File.separator + paperId + ".zip";
        if (new File(xmlZip).exists()) {
            FileUtils fu = new FileUtils();
            fu.deleteFile(new File(xmlZip));
        }

    }

}
