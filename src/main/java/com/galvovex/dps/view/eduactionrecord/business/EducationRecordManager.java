/*
 * Static entry point for storing, changing and removing education records. Each operation makes a
 * fresh EducationRecordProxyBusiness and passes the record to it, so no state is kept between
 * calls. Before a record is saved, updated or renamed, the sync directories for its user, book and
 * id are created. Before a delete, an {id, version} entry is added to a per-user, per-book JSON
 * delete list. The share state decides the path: 1 blocks save and update, above 0 skips the
 * delete list, and -1 uses the share-sync folder instead of the upload folder.
 */
package com.galvovex.dps.view.eduactionrecord.business;

import android.content.Context;
import android.util.Log;

import com.galvovex.dps.core.ViewerActivity;
import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.view.eduactionrecord.adapter.EducationRecordAdapter;
import com.galvovex.dps.view.eduactionrecord.business.impl.EducationRecordProxyBusiness;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.ui.EducationRecordDialog;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;
import com.galvovex.dps.view.menu.PdfPageMenu;
import com.galvovex.dps.view.menu.PdfPageTopMenu;
import com.galvovex.dps.view.menu.ReaderPageMenu;
import com.galvovex.dps.view.menu.ReaderPageTopMenu;

import java.io.File;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记录管理类
 */
public class EducationRecordManager {
	
	/**
	 * 电纸书同步记录文件名 public
	 */
	public static final String PROGRESS_BOOKID = "progressBookid";
	
	private static final String TAG = "EducationRecordManager";
	
	/**
	 * 说明：保存记录
	 * @param context
	 * @param eRecord
	 */
	public static boolean save(Context context, EducationRecord eRecord) {
		// Stays false when the share state is 1, and then nothing is written.
		boolean isSucc = false;
		if(eRecord.getShareState() == 1) {
			//只读状态不保存
		} else {
			// Directories are created before the write, and the timestamp is set before the call
			// to the proxy. The stored record therefore carries the save time, which
			// prepareToDelete later records as its version.
			prepareToUpdateOrSave(eRecord);
			eRecord.setTimeCreated(System.currentTimeMillis());
			IEducationRecordProxyBusiness mProxyBusiness = new EducationRecordProxyBusiness();
			isSucc = mProxyBusiness.save(context, eRecord);
		}
		return isSucc;
	}
	
	/**
	 * 说明：更新前的准备
	 * @param eRecord
	 */
	public static void prepareToUpdateOrSave(EducationRecord eRecord) {
		// Share state -1 uses the share-sync folder and a "fileSyncShareManager" subfolder. Every
		// other value, including 1 when this method is called directly, uses the upload folder and
		// "fileLoadManager". Either way a subdirectory named by the record id is created under it.
		if(eRecord.getShareState() == -1) {
			String filesyncCreate = EducationRecordUtil.getFileShareSynManager(eRecord.getUserId(), eRecord.getBookId());
			if(!FileHandlerUtil.isexist(filesyncCreate)) {
				FileHandlerUtil.createNewDirectory(filesyncCreate);// 创建文件夹
			}
			File file = new File(EducationRecordUtil.getFileSynManagerFile(eRecord.getUserId(), //存储记录数据同步目录
					eRecord.getBookId(), "fileSyncShareManager", eRecord.getId())+File.separatorChar);
			// mkdirs also creates any missing parent directories of the per-record folder.
			if(!file.exists() || !file.isDirectory()) {
				file.mkdirs();
			}
		} else {
			//获取同步文件夹绝对路径
			String filesyncupload = EducationRecordUtil.getFileUploadManager(eRecord.getUserId(), eRecord.getBookId());
			if(!FileHandlerUtil.isexist(filesyncupload)) {
				FileHandlerUtil.createNewDirectory(filesyncupload);//创建文件夹
			}
			//创建colid记录保存目录
			File file = new File(EducationRecordUtil.getFileSynManagerFile(eRecord.getUserId(), eRecord.getBookId(), //存储记录数据同步目录
					"fileLoadManager", eRecord.getId())+File.separatorChar);
			if(!file.exists() || !file.isDirectory()) {
				file.mkdirs();
			}
		}
	}
	
	/**
	 * 说明：更新前的准备
	 * @param e
	 */
	public static void prepareToUpdateOrSaveProgress(EducationRecord e) {
		//获取同步文件夹绝对路径
		String filesyncupload = EducationRecordUtil.getFileUploadManager(e.getUserId(), PROGRESS_BOOKID);//非特殊符号 
		// The constant PROGRESS_BOOKID replaces the record's book id, so each user's progress
		// records share one folder whatever the book. The share state is not checked here, so the
		// upload path is always used.
		if(!FileHandlerUtil.isexist(filesyncupload)) {
			FileHandlerUtil.createNewDirectory(filesyncupload);//创建文件夹
		}
		//创建colid记录保存目录
		File file = new File(EducationRecordUtil.getFileSynManagerFile(e.getUserId(), PROGRESS_BOOKID, 
				"fileLoadManager", e.getId())+File.separatorChar);
		Log.i("text", "file="+file.getAbsolutePath());
		if(!file.exists() || !file.isDirectory()) {
			file.mkdirs();
		}
	}
	

	
	/**
	 * 说明：删除前的准备
	 * @param eRecord
	 */
	public static void prepareToDelete(EducationRecord eRecord) {
		// isCreate is true only for share states of 0 or below, such as 0 or -1. Shared records
		// with a state above 0 get no delete-list entry.
		boolean isCreate = false;
		//共享状态大于0的记录不登记删除
		if(eRecord.getShareState() > 0) {
			isCreate = false;
		} else {
			isCreate = true;
		}
		if(isCreate) {
			String filename = EducationRecordUtil.getFileDeleteManager(eRecord.getUserId(), eRecord.getBookId());
			// The file is created when missing, so the read below finds an empty file rather than
			// none.
			if(!FileHandlerUtil.isexist(filename)) {
				FileHandlerUtil.createNewFile(filename);
			}
			
			JSONObject jObject = new JSONObject();
			try {
				jObject.put("id", eRecord.getId());
				// The version is the record's timeCreated, which holds the time of its last save,
				// update or rename.
				jObject.put("version", eRecord.getTimeCreated());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			String content = FileHandlerUtil.readFile(filename);
			// 读取文件获得删除的Json文件
			// 添加新的删除记录
			JSONArray jArray = null;
			// A null or empty file starts a new array; otherwise the stored entries are parsed and
			// kept.
			if(content == null || content.equals("")) {
				jArray = new JSONArray();
			} else {
				try {
					jArray = new JSONArray(content);
				} catch (JSONException e1) {
					// If the existing content is not a JSON array, a new array is started so the
					// new entry is still recorded, replacing the unreadable content.
					e1.printStackTrace();
					jArray = new JSONArray();
				}
			}
			// jArray is non-null on every path above. The whole array is rewritten: with
			// [{"id":"a","version":5}] stored, deleting record b leaves both entries. Deleting the
			// same id twice adds two entries.
			if(jArray != null) {
				jArray.put(jObject);
				// 保存删除的记录
				FileHandlerUtil.saveFile(filename, jArray.toString());
			}
			
			
		}
	}
	
	/**
	 * 说明：删除记录
	 * @param context
	 * @param eRecord
	 */
	public static boolean delete(Context context, EducationRecord eRecord) {
		// The delete-list entry is written before the real delete, so it stays even when the proxy
		// returns false.
		prepareToDelete(eRecord);
		IEducationRecordProxyBusiness mProxyBusiness = new EducationRecordProxyBusiness();
		return mProxyBusiness.delete(context, eRecord);
	}
	
	/**
	 * 说明：获取EducationRecord的实例
	 * @param recordType
	 * @return
	 */
	public static EducationRecord getRecordInstance(int recordType) {
		// Returns a new record with a random UUID and the given type. Types without a case in
		// TaskDispatcher are not supported.
		return TaskDispatcher.getEducationRecordInstance(recordType);
	}
	
	/**
	 * 说明：获取指定页的所有实例
	 * @param context
	 * @param eRecord
	 */
	public static List<EducationRecord> getEducationRecordInPage(Context context, EducationRecord eRecord) {
		IEducationRecordProxyBusiness mProxyBusiness = new EducationRecordProxyBusiness();
		return mProxyBusiness.getEducationRecordInPage(context, eRecord);
	}
	
	/**
	 * Looks up one record through the handler for its type. isPdfTextbook is passed through
	 * unchanged.
	 */
	public static EducationRecord getEducationRecordByID(Context context,
			EducationRecord eRecord, boolean isPdfTextbook) {
		IEducationRecordProxyBusiness mProxyBusiness = new EducationRecordProxyBusiness();
		return mProxyBusiness.getEducationRecordByID(context, eRecord, isPdfTextbook);
	}

	/**
	 * 修改 EducationRecord
	 * @param context
	 * @param eRecord
	 */
	public static boolean updateEducationRecordByID(Context context, EducationRecord eRecord) {
		boolean isSucc = false;
		// Read-only records (state 1) are left as they are and false is returned.
		if(eRecord.getShareState() == 1) {
			//只读状态不更新
		} else {
			// Directories are prepared while the old share state is still set, so a -1 record gets
			// share-sync folders before it is reset to 0 below.
			prepareToUpdateOrSave(eRecord);
			eRecord.setShareState(0);
			eRecord.setTimeCreated(System.currentTimeMillis());
			IEducationRecordProxyBusiness mProxyBusiness = new EducationRecordProxyBusiness();
			isSucc = mProxyBusiness.updateEducationRecordByID(context, eRecord);
		}
		return isSucc;
	}

	/**
	 * 说明：重命名记录
	 * @param context
	 * @param eRecord
	 * @return
	 */
	public static boolean renameRecord(Context context, EducationRecord eRecord) {
		// Unlike save and update, a record with state 1 is still renamed here. Only the directory
		// setup and the new timestamp are skipped.
		if(eRecord.getShareState() != 1) {
			prepareToUpdateOrSave(eRecord);
			eRecord.setTimeCreated(System.currentTimeMillis());
		}
		IEducationRecordProxyBusiness mProxyBusiness = new EducationRecordProxyBusiness();
		return mProxyBusiness.renameRecord(context, eRecord);
	}
	
	/**
	 * 说明：删除缓存中的图片
	 * @param context
	 * @param path
	 */
	public static void refreshImageCache(final Context context,
			final String path) {
		// The chain from activity to menu, top menu, dialog and adapter is checked for null at
		// each step, and the first null ends the call. Any context other than these two activity
		// types does nothing.
		if(context instanceof ReaderActivity) {
			ReaderPageMenu mPageMenu = ((ReaderActivity)context).mPageMenu;
			if(mPageMenu != null) {
				ReaderPageTopMenu mPageTopMenu = mPageMenu.getPageTopMenu();
				if(mPageTopMenu != null) {
					EducationRecordDialog recordDialog = mPageTopMenu.getEducationRecordDialog();
					if(recordDialog != null) {
						EducationRecordAdapter eAdapter = recordDialog.getRecordAdapter();
						if(eAdapter != null) {
							eAdapter.removeImageCacheByPath(path);
						}
					}
				}
			}
		} else if(context instanceof ViewerActivity) {
			// Same path for the PDF viewer activity, through its own menu classes.
			PdfPageMenu mPageMenu = ((ViewerActivity)context).mPageMenu;
			if(mPageMenu != null) {
				PdfPageTopMenu mPageTopMenu = mPageMenu.getPageTopMenu();
				if(mPageTopMenu != null) {
					EducationRecordDialog recordDialog = mPageTopMenu.getEducationRecordDialog();
					if(recordDialog != null) {
						EducationRecordAdapter eAdapter = recordDialog.getRecordAdapter();
						if(eAdapter != null) {
							eAdapter.removeImageCacheByPath(path);
						}
					}
				}
			}
		}
	}
	
	/**
	 * 说明：清空所有数据
	 * @param context
	 */
	public static void deleteAllData(Context context) {
		IEducationRecordProxyBusiness mProxyBusiness = new EducationRecordProxyBusiness();
		mProxyBusiness.deleteAllData(context);
	}
	
	public static void deleteAllSharedRecord(Context context, String userId) {
		IEducationRecordProxyBusiness mProxyBusiness = new EducationRecordProxyBusiness();
		mProxyBusiness.deleteAllSharedRecord(context, userId);
	}
	
	
	/**
	 * Always builds a plain EducationRecord, whatever record_type is, with a fresh UUID, share
	 * state 0, no file path or meta and a fixed default name. Nothing is stored until save is
	 * called.
	 */
	public static EducationRecord getNewRecord(String bookId,String userId,String exfcId,int pageNum,int record_type){
		EducationRecord e = new EducationRecord();
		e.setBookId(bookId);
		e.setUserId(userId);
		e.setId(UUID.randomUUID().toString());//创建核心ID
		e.setExfcId(exfcId);
		e.setFilePath(null);
		e.setMeta(null);
		e.setName("图文框");
		e.setPageNum(pageNum);
		e.setRecordType(record_type);
		e.setTimeCreated(System.currentTimeMillis());
		e.setShareState(0);
		
		return e;
	}
	
}
