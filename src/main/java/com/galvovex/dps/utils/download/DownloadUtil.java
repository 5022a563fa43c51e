/*
 * Builds download paths by joining segments with the platform separator. It also names the file
 * suffixes and keys used for download configuration and temporary files.
 */
package com.galvovex.dps.utils.download;

import com.galvovex.dps.utils.Constant;

import java.io.File;

/**
 * 下载管理类
 */
public class DownloadUtil {

	public static final String DOWNLOAD_CONFIG = ".cfg";
	public static final String DOWNLOAD_TMP = ".tmp";
	public static final String URL_NAME = "url";
	public static final String FILE_SIZE = "filesize";
	public static final String COMPLETE_SIZE = "completesize";
	public static final String LOCAL_PATH_NAME = "localpath";
	/**
	 * With separator / and user u1, getDownloadPath gives Constant.DATAPATH followed by
	 * /download/u1.
	 */
	public static final String DOWNLOAD_ROOT_PATH = Constant.DATAPATH + "/download";

	public static final String getTmpDownloadPath(String filePath, String btid) {

		// The segments are not checked, so a null argument is joined as the text null.
		return filePath + File.separatorChar + btid;
	}

	public static final String getRealDownloadPath(String path, String fileName) {

		return path + File.separatorChar + fileName;
	}

	public static String getDownloadPath(String userId) {
		return DOWNLOAD_ROOT_PATH + File.separatorChar + userId;
	}
}
