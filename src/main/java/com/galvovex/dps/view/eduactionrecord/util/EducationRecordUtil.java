/*
 * Builds the folder and file paths used to store education records and their sync queues, and
 * converts records to and from JSON. It also formats timestamps and reads values out of
 * "key=value;key=value" strings. Every path method starts from EDUCATIONRECORD_PATH, then adds the
 * user id and the exfc id. The sync-queue folders sit one level deeper, under the FILESYNMANAGER
 * folder. A cached DataHelper is shared across calls to count the records on a page until
 * releaseDataHelper drops it.
 */
package com.galvovex.dps.view.eduactionrecord.util;

import android.content.Context;

import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, so callers use it without creating an instance.
 */
public class EducationRecordUtil {
	private static final String TAG = "EducationRecordUtil";

	public static final String BACKGROUND_IMG = "preview.png";
	public static final String TRANSPARENT_IMG = "endorse.png";

	/**
	 * Multiples of this base give the shape-group codes: STATICSHAPES is 10000, DYNAMICSHAPES is
	 * 20000 and SHAPESManager is 30000.
	 */
	public static final int SIGNBIT = 10000;

	public static final int STATICSHAPES = SIGNBIT;
	public static final int DYNAMICSHAPES = 2 * SIGNBIT;
	public static final int SHAPESManager = 3 * SIGNBIT;

	/**
	 * Record type codes are not contiguous: 5 and 10 to 20 are not defined here, so do not treat
	 * them as a range.
	 */
	public static final int VIDEO_OR_AUDIO_MARK_TYPE = 1;
	public static final int SCREEN_CAPTURE_TYPE = 2;
	public static final int ANNOTATION_TYPE = 3;
	public static final int RECORD_SCREEN_TYPE = 4;
	public static final int INPUT_WRITE_TYPE = 6;
	public static final int PAGE_MARK_TYPE = 7;
	public static final int EPUB_NOTE_TYPE = 8; // EPUB笔记类型
	public static final int PROCESS_TYPE = 9;
	public static final int RECORD_AUDIO_TYPE = 21;
	public static final int HAND_WRITE_TYPE = 22;

	public static final int NOTE_WIDGET_TYPE = 99;

	public static final String NOTE_WIDGET_CONTENT = "notetext.txt";

	/**
	 * A new formatter is returned on each call because SimpleDateFormat is not thread-safe and
	 * must not be shared. The pattern puts a tab between the date and the time, and it uses the
	 * device's default locale and time zone.
	 */
	public static SimpleDateFormat getTimeCreateFormat() {
		return new SimpleDateFormat("yyyy/MM/dd\tHH:mm");
	}

	/**
	 * Uses the same pattern as getTimeCreateFormat, so both produce identical text for the same
	 * millisecond value.
	 */
	public static String formatTime(long time) {
		Date date = new Date(Long.valueOf(time));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd\tHH:mm");
		return sdf.format(date);
	}

	/*
	 * type is not used; only the date part is formatted
	 */
	public static String formatTime(long time, int type) {
		Date date = new Date(Long.valueOf(time));
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		return sdf.format(date);
	}

	/**
	 * Splits on ";" and then on "=", and returns the value of the first pair whose key matches
	 * exactly. For "a=1;b=2" with name "b" it returns "2". An entry such as "b=" splits to one
	 * element and is skipped, and "b=2=3" yields only "2". The method returns null on null or
	 * empty input, or when no key matches.
	 */
	public static String getSubstrFromString(String receive_str, String name) {
		if (receive_str != null && !receive_str.equals("")) {
			String[] receive_strs = receive_str.split(";");
			for (String r_str : receive_strs) {
				if (r_str != null && !r_str.equals("")) {
					String[] values = r_str.split("=");
					if (values != null && values.length > 1 && values[0].equals(name)) {
						return values[1];
					}
				}
			}
		}
		return null;
	}

	public static final int RECORD_ICON_WIDTH = 178;
	public static final int RECORD_ICON_HEIGHT = 96;

	/**
	 * Share-state values. Only MYUNSHAREDRECORD is passed to DataHelper.getAllInPage below.
	 */
	public static final int MYSHAREDRECORD = -1;
	public static final int MYUNSHAREDRECORD = 0;
	public static final int OTHERSHARERECORD = 1;

	public static final int POSITIVENUM = 1;
	public static final int NEGATIVENUM = 2;

	public static final String EDUCATIONRECORD_PATH = Constant.DATAPATH + "/educationrecord";

	public static final String RECORD_VOICE_MP3 = "record.mp3";
	public static final String RECORD_VOICE_AMR = "record.amr";
	public static final String RECORD_VOICE = "recordvoice";

	public static final String ID = "id";
	public static final String STATUS = "status";
	public static final String SUCCESS = "success";
	public static final String TIME = "time";

	public static final String PNG = ".png";
	public static final String JSON = ".json";
	public static final String ZIP = ".zip";
	public static final String RECORD_ICON = "recordIcon.png";
	public static final String X = "x";
	/**
	 * Keys are case-sensitive: X is lowercase but Y is uppercase, and readers must use the same
	 * strings.
	 */
	public static final String Y = "Y";
	public static final String CAPTURE_IMAGE_NAME = "captuerimage";

	public static final String VERSION = "version";
	public static final String POS = "pos";
	public static final String HORIZONTAL = "hor";

	public static final String DEFAULT_ANN_NAME = "批注";

	public static final String Endorse_V = "Endorse_V";
	public static final String Endorse_H = "Endorse_H";
	public static final String Endorse = "Endorse";

	// the background image for record screen
	public static final String RECORD_SCREEN_BACKGROUND = "preview.png";

	/**
	 * OLD_SHAPES has the same digits as SHAPESManager, and OLD_BACKGROUND is 4 times SIGNBIT,
	 * written as text.
	 */
	public static final String OLD_BACKGROUND = "40000";
	public static final String OLD_SHAPES = "30000";

	// 用户名
	public static final String RECORD_USER_NAME = "userName";

	public static final String DEFAULT_USER_NAME = "XXX";

	public static final String SCREEN_SHOT_IMG = "preview.png";

	/**
	 * Same name as RECORD_VOICE_AMR.
	 */
	public static final String RECORD_FILE = "record.amr";

	public static final String FILENAME = "fileName";

	public static final String TEMPSENDMANAGER = "tempSendManager";
	public static final String TEMPDELETEFILE = "tempDeleteFile";
	public static final String FILESHARESENDMANAGER = "tempShareSendManager";
	public static final String FILESYNMANAGER = "fileSynManager";
	public static final String FILESHAREMANAGER = "tempShareManager";
	public static final String FILESYNCSHAREMANAGER = "fileSyncShareManager";
	public static final String FILESENDMANAGER = "fileSendManager";
	public static final String FILEUPLOADMANAGER = "fileLoadManager";
	public static final String TEMPDOWNLOADMANAGER = "tempDownloadManager";
	/**
	 * Private, and read only by getICONFileDownloadManager.
	 */
	private static final String TEMPICONDOWNLOADMANAGER = "tempIconDownloadManager";

	public static final String SHAPES = "endorse.vg";

	public static final String TIMELENGTH = "timeLength";

	/**
	 * For userId "u1" and exfcId "e1" this gives
	 * EDUCATIONRECORD_PATH/u1/e1/fileSynManager/tempDownloadManager. The sibling methods below
	 * differ only in the last folder name.
	 */
	public static String getFileDownloadManager(String userId, String exfcId) {
		return EDUCATIONRECORD_PATH + File.separatorChar + userId + File.separatorChar + exfcId + File.separatorChar
				+ FILESYNMANAGER + File.separatorChar + TEMPDOWNLOADMANAGER;
	}

	public static String getICONFileDownloadManager(String userId, String exfcId) {
		return EDUCATIONRECORD_PATH + File.separatorChar + userId + File.separatorChar + exfcId + File.separatorChar
				+ FILESYNMANAGER + File.separatorChar + TEMPICONDOWNLOADMANAGER;
	}

	public static String getFileDeleteManager(String userId, String exfcId) {
		return EDUCATIONRECORD_PATH + File.separatorChar + userId + File.separatorChar + exfcId + File.separatorChar
				+ FILESYNMANAGER + File.separatorChar + TEMPDELETEFILE;
	}

	public static String getFileSendManager(String userId, String exfcId) {
		return EDUCATIONRECORD_PATH + File.separatorChar + userId + File.separatorChar + exfcId + File.separatorChar
				+ FILESYNMANAGER + File.separatorChar + TEMPSENDMANAGER;
	}

	public static String getFileShareSendManager(String userId, String exfcId) {
		return EDUCATIONRECORD_PATH + File.separatorChar + userId + File.separatorChar + exfcId + File.separatorChar
				+ FILESYNMANAGER + File.separatorChar + FILESHARESENDMANAGER;
	}

	public static String getFileShareManager(String userId, String exfcId) {
		return EDUCATIONRECORD_PATH + File.separatorChar + userId + File.separatorChar + exfcId + File.separatorChar
				+ FILESYNMANAGER + File.separatorChar + FILESHAREMANAGER;
	}

	public static String getFileUploadManager(String userId, String exfcId) {
		return EDUCATIONRECORD_PATH + File.separatorChar + userId + File.separatorChar + exfcId + File.separatorChar
				+ FILESYNMANAGER + File.separatorChar + FILEUPLOADMANAGER;
	}

	/**
	 * Unlike the fixed queue folders, the version string itself becomes a folder under
	 * fileSynManager, with fileName inside it.
	 */
	public static String getFileSynManagerFile(String userId, String exfcId, String version, String fileName) {
		return EDUCATIONRECORD_PATH + File.separatorChar + userId + File.separatorChar + exfcId + File.separatorChar
				+ FILESYNMANAGER + File.separatorChar + version + File.separatorChar + fileName;
	}

	public static String getFileSynManager(String userId, String exfcId, String version) {
		return EDUCATIONRECORD_PATH + File.separatorChar + userId + File.separatorChar + exfcId + File.separatorChar
				+ FILESYNMANAGER + File.separatorChar + version;
	}

	public static String getFileShareSynManager(String userId, String exfcId) {
		return EDUCATIONRECORD_PATH + File.separatorChar + userId + File.separatorChar + exfcId + File.separatorChar
				+ FILESYNMANAGER + File.separatorChar + FILESYNCSHAREMANAGER;
	}

	/**
	 * A null or empty filename returns the record folder itself, with no trailing separator.
	 */
	public static String getFileName(String userId, String exfcId, String filename) {
		return filename != null && !filename.equals("") ? EDUCATIONRECORD_PATH + File.separatorChar + userId
				+ File.separatorChar + exfcId + File.separatorChar + filename : EDUCATIONRECORD_PATH
				+ File.separatorChar + userId + File.separatorChar + exfcId;
	}

	/** Folder of a drawing that belongs to no record yet (drafts, hand writing). */
	public static String getTempImagePath() {
		return EDUCATIONRECORD_PATH + File.separatorChar + "temp";
	}

	public static EducationRecord jsonToEducationRecord(String value) {
		EducationRecord mEducationRecord = new EducationRecord();
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(value);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		// If the text does not parse, null is returned, the same as for a parsed object without
		// an id.
		if (jsonObject != null) {
			// The upper-case key "ID" is tried first because educationRecordToJson writes "ID".
			// The lower-case "id" is the fallback, since optString gives "" for a missing key.
			String id = jsonObject.optString("id".toUpperCase());
			if (id == null || id.equals("")) {
				id = jsonObject.optString("id".toLowerCase());
			}
			if (id != null && !id.equals("")) {
				mEducationRecord.setId(id);
				mEducationRecord.setBookId(jsonObject.optString("book_id"));
				mEducationRecord.setExfcId(jsonObject.optString("exfc_id"));
				mEducationRecord.setFilePath(jsonObject.optString("file_path"));
				mEducationRecord.setMeta(jsonObject.optString("meta"));
				mEducationRecord.setName(jsonObject.optString("name"));
				// The stored page_num is zero-based and the record keeps it one-based, so a stored
				// 0 becomes page 1. educationRecordToJson subtracts 1 again.
				mEducationRecord.setPageNum(Integer.valueOf(jsonObject.optInt("page_num")) + 1); // 从0开始
				// optInt and optLong give 0 when a key is missing or not numeric, so absent fields
				// read as 0 rather than failing.
				mEducationRecord.setRecordType(Integer.valueOf(jsonObject.optInt("record_type")));
				mEducationRecord.setShareState(Integer.valueOf(jsonObject.optInt("share_state")));
				mEducationRecord.setTimeCreated(Long.valueOf(jsonObject.optLong("time_created")));
				mEducationRecord.setUserId(jsonObject.optString("user_id"));
				mEducationRecord.setExtra(jsonObject.optString("extra"));
			} else {
				mEducationRecord = null;
			}
		}
		return mEducationRecord;
	}

	/**
	 * A null record gives "{}". Null string fields are written as "", so each key is present when
	 * reading back. "bookname" is written but jsonToEducationRecord does not read it.
	 */
	public static String educationRecordToJson(EducationRecord mEducationRecord, String book_name) {
		JSONObject jsonObject = new JSONObject();
		if (mEducationRecord != null) {

			try {
				if (book_name != null) {
					jsonObject.put("bookname", book_name);
				} else {
					jsonObject.put("bookname", "");
				}
				if (mEducationRecord.getId() == null) {
					// Written under "ID" so that jsonToEducationRecord finds it on its first
					// lookup.
					jsonObject.put("id".toUpperCase(), "");
				} else {
					jsonObject.put("id".toUpperCase(), mEducationRecord.getId());
				}
				if (mEducationRecord.getBookId() == null) {
					jsonObject.put("book_id", "");
				} else {
					jsonObject.put("book_id", mEducationRecord.getBookId());
				}
				if (mEducationRecord.getExfcId() == null) {
					jsonObject.put("exfc_id", "");
				} else {
					jsonObject.put("exfc_id", mEducationRecord.getExfcId());
				}
				if (mEducationRecord.getFilePath() == null) {
					jsonObject.put("file_path", "");
				} else {
					jsonObject.put("file_path", mEducationRecord.getFilePath());
				}
				if (mEducationRecord.getMeta() == null) {
					jsonObject.put("meta", "");
				} else {
					jsonObject.put("meta", mEducationRecord.getMeta());
				}
				if (mEducationRecord.getName() == null) {
					jsonObject.put("name", "");
				} else {
					jsonObject.put("name", mEducationRecord.getName());
				}
				if (mEducationRecord.getUserId() == null) {
					jsonObject.put("user_id", "");
				} else {
					jsonObject.put("user_id", mEducationRecord.getUserId());
				}
				// Converts the one-based page back to zero-based: page 1 is stored as 0.
				jsonObject.put("page_num", mEducationRecord.getPageNum() - 1);
				jsonObject.put("record_type", mEducationRecord.getRecordType());
				jsonObject.put("share_state", mEducationRecord.getShareState());
				jsonObject.put("time_created", mEducationRecord.getTimeCreated());

				if (mEducationRecord.getExtra() == null) {
					jsonObject.put("extra", "");
				} else {
					jsonObject.put("extra", mEducationRecord.getExtra());
				}
			} catch (Exception e) {
				LogTag.i(TAG, e.getMessage());
			}
		}
		return jsonObject.toString();
	}

	/**
	 * Created on first use by getEducationRecordNumInPage and kept until releaseDataHelper sets it
	 * to null.
	 */
	private static DataHelper mDataHelper;

	/**
	 * The helper is built only on the first call, from that call's context and userId. Later calls
	 * reuse it and pass userId only to initAllInPage. The result is the number of MYUNSHAREDRECORD
	 * records for the page, or 0 when the list is null.
	 */
	public static int getEducationRecordNumInPage(Context mContext, String userId, String exfcId, int pageNum) {

		if (mDataHelper == null) {
			mDataHelper = new DataHelper(mContext, userId);
		}

		// Must run before getAllInPage, which reads the page loaded here.
		mDataHelper.initAllInPage(userId, exfcId, pageNum);
		List<EducationRecord> myRecords = mDataHelper.getAllInPage(EducationRecordUtil.MYUNSHAREDRECORD);
		int size=0;
		if(null!=myRecords){
			size = myRecords.size();
		}
		return size;
	}

	/**
	 * After this, the next count call builds a new DataHelper from its own context and userId.
	 */
	public static void releaseDataHelper() {
		if (mDataHelper != null) {
			mDataHelper = null;
		}
	}

}
