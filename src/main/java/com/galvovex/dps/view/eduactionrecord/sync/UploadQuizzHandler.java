/*
 * Packs a quiz directory into a nested zip on a background thread, uploads the zip over a socket
 * and resumes from the offset the server reports. It records each uploaded quiz id per user in a
 * JSON-array flag file. doUpload stores the quiz directory, id and page in fields, skips ids
 * already in the flag file, and starts mUploadQuizzTask. That task reads those fields, runs
 * makeQuizzZip and then uploadZipFile. A zip left over from a failed attempt is reused rather than
 * rebuilt, so a later doUpload for the same id retries the send.
 */
package com.galvovex.dps.view.eduactionrecord.sync;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.utils.Formater;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.decompress.zip.EducationRecordZipCompressor;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;

import java.io.File;
import java.io.IOException;
import java.net.UnknownHostException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadQuizzHandler {

	public final String QUIZZ_PATH = Constant.DATAPATH + "/quizz";
	public final String FLAG_DIR = "flagdir";
	public final String FLAG_File = "flag";
	public final String SEND_DIR = "senddir";

	private final String BOOKNAME_KEY = "bookname";
	private final String PAGENUM_KEY = "pageno";

	// 用于socket传输构造的字符串
	private final String POSITION = "position";
	private final String STATUS = "status";
	private final String BUSY = "busy";
	private final String YES = "yes";

	private String mBookName;
	private String mBookID;
	private String mUserId;

	private int mPageNum;
	private String mQuizzDir;
	private String mQuizzId;
	private static final String TAG = "UploadQuizzHandler";

	public interface onFinishUploadQuizzListener {
		public void onFinishUpload();
	}

	public UploadQuizzHandler(String userID, String bookId, String bookName) {
		mBookID = bookId;
		mUserId = userID;
		mBookName = bookName;
	}

	/**
	 * 进行未完成笔记的上传 当该笔记已经上传过不再去进行任何操作
	 * 
	 * @param quizzDir
	 * @param quizzID
	 * @param pageNum
	 */
	public void doUpload(String quizzDir, String quizzID, int pageNum) {

		// The fields must be set first, because both isUploaded and the worker thread read
		// mQuizzId from them.
		initMembers(quizzDir, quizzID, pageNum);

		if (isUploaded(mUserId, mQuizzId)) {
			return;
		}

		// 未上传过,在新线程中打包并上传
		Thread thread = new Thread(mUploadQuizzTask);

		thread.start();
	}

	private void initMembers(String quizzDir, String quizzID, int pageNum) {
		mQuizzDir = quizzDir;
		mQuizzId = quizzID;
		mPageNum = pageNum;
	}

	/**
	 * 获得标志文件路径
	 * 
	 * @return
	 */
	private String getFlagFile(String userId) {
		// For user "u1" this gives QUIZZ_PATH/u1/flagdir/flag, one flag file shared by every quiz
		// of that user.
		StringBuffer path = new StringBuffer();
		path.append(QUIZZ_PATH).append(File.separatorChar).append(userId)
				.append(File.separatorChar).append(FLAG_DIR)
				.append(File.separatorChar).append(FLAG_File);
		return path.toString();
	}

	/**
	 * gain the path of the upload directory
	 * 
	 * @return quizz/uid/senddir/qid
	 */
	private String getUploadDir(String userId, String quizzID) {
		StringBuffer path = new StringBuffer();
		path.append(QUIZZ_PATH).append(File.separatorChar).append(userId)
				.append(File.separatorChar).append(SEND_DIR)
				.append(File.separatorChar).append(quizzID);
		return path.toString();
	}

	/**
	 * 检查某个笔记是否上传过
	 * 
	 * @param quizzID
	 * @return
	 */
	private boolean isUploaded(String userID, String quizzID) {
		// The flag file holds a JSON array of quiz id strings. A missing file, empty content,
		// unparsable JSON or an unreadable element all count as "not uploaded", so the upload is
		// attempted.
		String flagFileStr = getFlagFile(userID);
		File flagFile = new File(flagFileStr);
		if (flagFile.exists()) {
			// 读取文件
			String quizzIDs = FileHandlerUtil.readFile(flagFileStr);
			if (quizzIDs != null && !quizzIDs.equals("")) {
				// 判断文件是否包含笔记号
				JSONArray jsonArray = null;
				try {
					jsonArray = new JSONArray(quizzIDs);
				} catch (JSONException e) {
					e.printStackTrace();
					return false;
				}

				int length = jsonArray.length();
				if (length > 0) {
					for (int i = 0; i < length; i++) {
						try {
							if (quizzID.equals(jsonArray.getString(i))) {
								return true;
							}
						} catch (JSONException e) {
							e.printStackTrace();
							return false;
						}
					}
				}

			}
		}
		return false;
	}

	/**
	 * Builds an object with the bookname and pageno keys. A null book name becomes an empty string
	 * so the key is always present. A JSONException is only printed, and whatever was put before
	 * it is still returned.
	 */
	private String makeJsonFile(String bookName, int pageNum) {
		JSONObject jsonObject = new JSONObject();

		try {
			if (bookName != null) {
				jsonObject.put(BOOKNAME_KEY, bookName);
			} else {
				jsonObject.put(BOOKNAME_KEY, "");
			}

			jsonObject.put(PAGENUM_KEY, pageNum);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject.toString();
	}

	private Runnable mUploadQuizzTask = new Runnable() {
		public void run() {
			// The upload runs only if a packaged zip exists, either built now or left from an
			// earlier attempt.
			if (makeQuizzZip()) {
				uploadZipFile();
			}
		}
	};

	/**
	 * 完成上传一个zip文件
	 */
	private void uploadZipFile() {
		SocketManager socketManager = new SocketManager();
		LogTag.i("upload---请求上传" + mQuizzId + ".zip", "请求连接");
		try {
			// If the connection fails the method returns before the try, so the outer zip stays on
			// disk for the next attempt.
			socketManager.connect(
					Formater
							.formatIPNoPort(DPSApplication.cloudStorageIPAddress),
					SocketManager.port);
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
			return;
		} catch (IOException e1) {
			e1.printStackTrace();
			return;
		}

		// 获得zip地址
		String uploadzipstr = getUploadDir(mUserId, mQuizzId) + ".zip";
		File uploadzip = new File(uploadzipstr);

		try {
			StringBuffer strBuf = new StringBuffer();
			// The request is one line of key=value pairs separated by ';' and ended by CRLF, for
			// example
			// "content-Length=2048;filename=q7.zip;sourceid=q7;userid=u1;bookid=b3;timestamp=...;type=android;".
			strBuf.append("content-Length=").append(uploadzip.length())
					.append(";").append("filename=")
					.append(uploadzip.getName()).append(";")
					.append("sourceid=").append(mQuizzId).append(";")
					.append("userid=").append(mUserId).append(";")
					.append("bookid=").append(mBookID).append(";")
					.append("timestamp=").append(System.currentTimeMillis())
					.append(";").append("type=android;").append("\r\n");

			// 发用户id, 文件名，资源id，长度
			socketManager.sendMsg(strBuf.toString());
			String readline = socketManager.read();
			LogTag.i("upload---读取socket获得", readline);

			// 读取返回结果,并查看返回信息
			String status = EducationRecordUtil.getSubstrFromString(readline,
					STATUS);
			String position = EducationRecordUtil.getSubstrFromString(readline,
					POSITION);

			// Every early return inside this try still reaches the finally block, which closes the
			// socket.
			if (status == null) {
				return;
			}

			// "yes" means the server already holds the whole file, so the local zip is deleted and
			// the id is recorded without sending anything.
			if (status.equals(YES)) {// 该zip文件已经上传完成,删除zip并且记录这个资源id
				LogTag.i(mQuizzId + ".zip", "文件删除成功");
				uploadzip.delete();
				addQuizzIDToFlagFile(mQuizzId);
				socketManager.closeSocket();
				return;
			}
			else if (status.equals(BUSY)) {// 服务器繁忙,停止连接
				LogTag.i("UploadQuizzHandler", "请求socket繁忙");
				socketManager.closeSocket();
				return;
			}

			// 获得position
			if (position == null || position.equals("")) {
				return;
			}

			// 发送文件
			LogTag.i(uploadzip.length() + "", position);
			// The reply's position is used as the byte offset to resume from, so a partly sent
			// file continues where the server stopped. A non-numeric value throws and is caught
			// below.
			boolean isSendSuccess = socketManager.sendFile(uploadzip.getPath(),
					Long.valueOf(position));
			if (!isSendSuccess) {
				return;
			}

			// 再次读取socket，判断是否上传成功
			String line = socketManager.read();
			LogTag.i("upload---再次读取socket获得", line);
			String value = EducationRecordUtil.getSubstrFromString(line, STATUS);
			if (value == null) {
				return;
			}

			// The zip is deleted and the id recorded only on "success". Any other reply leaves the
			// zip for a retry.
			if (value.equals("success")) {
				uploadzip.delete();
				addQuizzIDToFlagFile(mQuizzId);
				LogTag.i(uploadzip.getName(), "文件删除成功");
			}

		} catch (Exception e) {
			LogTag.i(TAG, "上传过程出现问题");
			LogTag.i(e.getMessage(), e.toString());
		} finally {
			socketManager.closeSocket();
			LogTag.i("退出线程", "退出线程");
		}
	}

	/**
	 * 打包笔记并存放到里面的后缀名为.zip的上传文件位
	 * 
	 * @return
	 */
	private boolean makeQuizzZip() {
		// 源文件地址
		boolean important = false;
		// For user u1 and quiz q7 this is .../u1/senddir/q7/q7, one level inside the temporary
		// upload directory .../u1/senddir/q7.
		String sourceDir = getUploadDir(mUserId, mQuizzId) + File.separatorChar
				+ mQuizzId;// 直接将要打包的文件存放在senddir目录下

		// 临时目录地址
		String uploadDir = getUploadDir(mUserId, mQuizzId);

		File uploadFile = new File(uploadDir + ".zip");

		// An existing outer zip means an earlier attempt packaged this quiz, so packaging is
		// skipped and the upload resumes.
		if (uploadFile.exists()) {
			return true;
		}

		// 将文件拷贝到临时上传文件夹下
		boolean copyFolderState = FileHandlerUtil.copyFolder(mQuizzDir,
				sourceDir);
		if (!copyFolderState) {
			return important;
		}

		// 1.打包文件夹下所有的文件到.zip文件
		try {
			// Produces the inner zip .../senddir/q7/q7.zip next to the copied folder, which is
			// then removed so only the zip remains.
			EducationRecordZipCompressor.compress(sourceDir, sourceDir + ".zip");
		} catch (IOException e1) {
			e1.printStackTrace();
			return important;
		}

		// 2.删除源文件夹
		FileHandlerUtil.deleteDirectory(sourceDir);

		// 3.在临时目录下生成json文件
		String json = makeJsonFile(mBookName, mPageNum - 1);
		FileHandlerUtil.saveFile(uploadDir + File.separatorChar + mQuizzId
				+ ".json", json);

		// 4.打包临时上传文件夹下所有文件到.zip
		try {
			// Packs the inner zip and q7.json into .../senddir/q7.zip, which is the file
			// uploadZipFile sends.
			EducationRecordZipCompressor.compress(uploadDir, uploadDir + ".zip");
		} catch (IOException e) {
			e.printStackTrace();
			return important;
		}

		// 5.删除临时上传文件夹
		important = FileHandlerUtil.deleteDirectory(uploadDir);
		// The result is whether the temporary directory was deleted, even though the outer zip was
		// already written.
		return important;
	}

	// 将上传好的笔记id写入flag文件
	private void addQuizzIDToFlagFile(String quizzID) {
		JSONArray jsonArray = null;
		String fileContent = FileHandlerUtil.readFile(getFlagFile(mUserId));
		if (fileContent != null && !fileContent.equals("")) {
			try {
				jsonArray = new JSONArray(fileContent);
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
		} else {
			jsonArray = new JSONArray();
		}

		// 查看flag文件是否记录了该id
		int len = jsonArray.length();
		if (len > 0) {
			for (int i = 0; i < len; i++) {
				try {
					if (quizzID.equals(jsonArray.getString(i))) {
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
			}
		}

		// Duplicates were returned on above, so each id appears at most once in the flag file.
		jsonArray.put(quizzID);
		FileHandlerUtil.saveFile(getFlagFile(mUserId), jsonArray.toString());
	}
}
