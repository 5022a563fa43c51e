package com.galvovex.dps.utils.download.downloadgroup;

import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.download.DownloadListener;
import com.galvovex.dps.utils.download.DownloadResource;
import com.galvovex.dps.utils.download.DownloadUtil;
import com.galvovex.dps.utils.download.downloadfile.DownloadFileManager;
import com.galvovex.dps.view.eduactionrecord.threadpool.MyThreadPool;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 批量文件下载管理器
 */
public class DownloadFileGroupsManager {
	/**
	 * With DiscardOldestPolicy, a rejected task evicts the oldest queued task instead of raising
	 * an error.
	 */
	private static MyThreadPool threadPool = new MyThreadPool(
			new ArrayBlockingQueue<Runnable>(10),
			new ThreadPoolExecutor.DiscardOldestPolicy()); // 下载线程池
	private static final int FINISHED = 0;// 完成状态
	private static final int DOWNLOADING = 1;// 下载中状态
	private static int state = FINISHED;// 当前状态
	private static MyThreadPool.OnFinishEachTaskListener onFinishEachTaskListener;
	private static final String TAG = "DownloadFileGroupsManager";

	/**
	 * 功能描述：注册每完成一个文件下载的监听器
	 * 
	 * @param finishEachTaskListener
	 */
	public static void registOnFinishEachTaskListener(
			MyThreadPool.OnFinishEachTaskListener finishEachTaskListener) {
		onFinishEachTaskListener = finishEachTaskListener;
	}

	/**
	 * 功能描述：检查下载目录是否存在，不存在则创建
	 * 
	 * @return 下载目录路径
	 */
	private synchronized static String checkDirectory(String userId) {
		String path = DownloadUtil.getDownloadPath(userId);
		File filepath = new File(path);
		if (!filepath.exists()) {
			filepath.mkdirs();
		}
		return path;
	}

	/**
	 * 功能描述：开始批量下载文件
	 * 
	 * @param pathLists
	 * @param downloadListeners
	 */
	public synchronized static void startDownload(final String userId,
			final Map<String, String> pathLists,
			Map<String, DownloadListener> downloadListeners,
			final DownloadAllFinishedListener onAllFinishedListener) {
		// DOWNLOADING is set before any file is checked, so getState reports it for the whole
		// call.
		setState(DOWNLOADING);
		Set<String> urls = pathLists.keySet();
		List<Runnable> list = new ArrayList<Runnable>();
		for (String eachUrl : urls) {
			String filePath = pathLists.get(eachUrl);
			if (new File(filePath).exists()) {
				// Every url key must also be in downloadListeners. A file that already exists is
				// reported finished at once and never queued.
				downloadListeners.get(eachUrl).finishDownload(filePath);
				continue;
			}
			File file = new File(filePath);
			String directory = file.getParent();
			if (!new File(directory).exists())
				FileHandlerUtil.createNewDirectory(directory);
			String downloadPath = checkDirectory(userId);// 检查下载目录是否存在
			if (downloadPath != null) {
				// The cfg name uses only the target's file name, so two targets with the same name
				// in different folders share one cfg file; one saved for the other target is not
				// resumed from. This path must match getDownloadResFromCFG and deleteConfig.
				File configFile = new File(downloadPath + File.separatorChar
						+ file.getName() + ".cfg");
				if (!configFile.exists()) {// 配置文件不存在，下载文件从头开始下载
					DownloadResource downloadResource = new DownloadResource();
					downloadResource.setFilepath(pathLists.get(eachUrl));
					downloadResource.setUrl(eachUrl);
					list.add(new DownloadGroupTask(downloadResource,
							downloadListeners.get(eachUrl), userId));
				} else {// 配置文件存在，下载文件继续下载
					// The saved state is read from the cfg file under the download path of the
					// userId argument, as are the existence check above and deleteConfig.
					DownloadResource downloadResource = getDownloadResFromCFG(
							userId,
							filePath);// 从cfg文件中读取下载的对象
					// An empty or missing cfg yields null. The stale cfg is then deleted and the
					// file is downloaded from the start. A cfg saved for another target of the same
					// name is treated the same way.
					if (downloadResource == null || !filePath.equals(downloadResource.getFilepath())) {
						downloadResource = new DownloadResource();
						deleteConfig(userId, filePath);
						downloadResource.setFilepath(pathLists.get(eachUrl));
						downloadResource.setUrl(eachUrl);
					}
					list.add(new DownloadGroupTask(downloadResource,
							downloadListeners.get(eachUrl), userId));
				}
			}
		}
		if (list != null && list.size() > 0) {
			if (onFinishEachTaskListener != null)
				threadPool.registFinishEachTaskListener(onFinishEachTaskListener);
			threadPool.submitTasks(list);
			// The FINISHED state and the all-finished callback run on this thread once isEndTask
			// returns, not on the caller's thread.
			new Thread(new Runnable() {

				@Override
				public void run() {
					threadPool.isEndTask();
					setState(FINISHED);
					if (onAllFinishedListener != null) {
						onAllFinishedListener.finishAll();
						// The per-task listener is cleared only when an all-finished listener was
						// given.
						if (onFinishEachTaskListener != null) {
							onFinishEachTaskListener = null;
						}
					}

				}
			}).start();
		} else {
			// When nothing is queued, the state goes back to FINISHED and onAllFinishedListener is
			// called at once.
			setState(FINISHED);
			if (onAllFinishedListener != null)
				onAllFinishedListener.finishAll();
		}
	}

	private static void deleteConfig(String userId, String filePath) {
		String cFGConfig = DownloadUtil.getDownloadPath(userId)
				+ File.separatorChar + new File(filePath).getName() + ".cfg";
		new File(cFGConfig).delete();
	}

	/**
	 * 功能描述：从CFG文件中读取DownloadResource对象
	 * 
	 * @param filePath
	 *            文件路径
	 */
	private static DownloadResource getDownloadResFromCFG(String userId,
			String filePath) {
		DownloadResource downloadResource = null;
		String cFGConfig = DownloadUtil.getDownloadPath(userId)
				+ File.separatorChar + new File(filePath).getName() + ".cfg";
		String content = FileHandlerUtil.readFile(cFGConfig);
		if (content == null || content.equals(""))
			return null;
		try {
			JSONObject j = new JSONObject(content);
			downloadResource = new DownloadResource();

			downloadResource.setUrl(j.getString("url"));
			downloadResource.setFileSize(j.getLong("filesize"));
			downloadResource.setFilepath(j.getString("localpath"));
			downloadResource.setCompleteSize(j.getLong("completesize"));

		} catch (JSONException e) {
			// A JSON error returns null, so the caller downloads the file from the start.
			downloadResource = null;
			e.printStackTrace();
			LogTag.w(TAG, e.getMessage() + "");
		}
		return downloadResource;

	}

	public static int getState() {
		return state;
	}

	public static void setState(int state) {
		DownloadFileGroupsManager.state = state;
	}

}
