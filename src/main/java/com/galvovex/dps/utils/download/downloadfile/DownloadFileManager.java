/*
 * Manages downloads keyed by URL through four shared static maps: downloadingQueue holds the
 * running resource, startQueue the waiting ones, pauseQueue the paused ones, and downloaders maps
 * each URL to its DownloaderTask, while listenerMap holds weak references to UI listeners.
 * startDownload acts as a toggle: a running URL is paused, a paused or new URL starts if the slot
 * is free or else waits, and a waiting URL becomes paused. downloadNext promotes the oldest
 * waiting entry when the slot is free, and the pause and exception paths call it. Progress comes
 * either from the in-memory DownloadResource sizes or from a per-file .cfg JSON file in the user's
 * download directory. setContext must run before initWorkspace or startDownload, because both rely
 * on mContext or on the database it creates.
 */
package com.galvovex.dps.utils.download.downloadfile;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvovex.dps.db.cf.business.TextBookSQLiteDatabase;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.download.DownloadListener;
import com.galvovex.dps.utils.download.DownloadResource;
import com.galvovex.dps.utils.download.DownloadUtil;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadFileManager {
	/**
	 * Upper bound on running downloads; downloadNext compares against it, while startDownload
	 * writes the same limit as size() < 1.
	 */
	private static final int DOWNLOAD_MAX = 1;
	private static DownloadFileManager instance = null;
	/**
	 * Cached preferences, loaded from the first context seen by initWorkspace.
	 */
	private static SharedPreferences sp = null;
	public static Context mContext;
	public static TextBookSQLiteDatabase mSqLiteDatabase;
	/**
	 * An entry in downloadingQueue with no task here is treated as stale, and startDownload and
	 * downloadNext drop it before checking the slot.
	 */
	public static Map<String, DownloaderTask> downloaders = new HashMap<String, DownloaderTask>();
	/**
	 * Weak references so a registered listener is not kept alive by this manager; getListenerMap
	 * skips any that were collected.
	 */
	private static Map<String, WeakReference<DownloadListener>> listenerMap = new HashMap<String, WeakReference<DownloadListener>>();
	/**
	 * 下载完成后清除对应队列的url可以是downloadingQueue startQueue
	 * pauseQueue
	 */
	public static Map<String, DownloadResource> downloadingQueue = new LinkedHashMap<String, DownloadResource>(
			DOWNLOAD_MAX);
	/**
	 * Insertion order matters: downloadNext always starts the first key, so the oldest waiting URL
	 * runs first.
	 */
	public static Map<String, DownloadResource> startQueue = new LinkedHashMap<String, DownloadResource>();
	/**
	 * Paused entries keep their DownloadResource, so a resume reuses the same object and its
	 * recorded sizes.
	 */
	public static Map<String, DownloadResource> pauseQueue = new LinkedHashMap<String, DownloadResource>();
	public static String downloadTempPath = null;
	/**
	 * A null, empty or "admin" value makes callers re-read preferences first; "admin" is also the
	 * preference default, so preferences are re-read on each call until a real id is stored.
	 */
	public static String userId = null;
	public static boolean isAutoDownload = true;
	/**
	 * When true, pushDownloadByExceptionNoNext still advances the queue after moving a URL to
	 * paused.
	 */
	public static boolean isNext = false;

	// 成功
	public static final int All_RIGHT = 0;
	// 网络错误
	public static final String BAD_NETWORK = "网络连接异常!";
	/**
	 * Each *_FLAG code pairs with the message just above it; getErrorMsgFromErrorCord maps a code
	 * back to its message.
	 */
	public static final int BAD_NETWORK_FLAG = 1;
	// url不可用
	public static final String UNUSED_URL = "下载失败";
	public static final int UNUSED_URL_FLAG = 2;
	// 服务器响应超时
	public static final String TIME_OUT = "请求超时";
	public static final int TIME_OUT_FLAG = 3;
	// 磁盘不可用
	public static final String UN_AVAIL_SPACE = "本地存储空间不足";
	public static final int UN_AVAIL_DISK_SPACE = 4;
	// 文件替换异常
	public static final String FILE_HANDLER_ERROR = "更新失败!\n应用内升级失败，建议您通过应用宝或开放云书院网站下载安装新版本.";
	public static final int FILE_HANDLER_ERROR_FLAG = 5;

	public static synchronized DownloadFileManager getInstance() {
		if (instance == null) {
			instance = new DownloadFileManager();
		}
		return instance;
	}

	/**
	 * 根据错误码获取文字提示
	 * 
	 * @param errorCord
	 * @return
	 */
	public static String getErrorMsgFromErrorCord(int errorCord) {
		// Unmatched codes keep this default; for example All_RIGHT (0) or 7 both return
		// UNUSED_URL.
		String msg = UNUSED_URL;
		switch (errorCord) {
		case BAD_NETWORK_FLAG:
			msg = BAD_NETWORK;
			break;
		case UNUSED_URL_FLAG:
			msg = UNUSED_URL;
			break;
		case TIME_OUT_FLAG:
			msg = TIME_OUT;
			break;
		case UN_AVAIL_DISK_SPACE:
			msg = UN_AVAIL_SPACE;
			break;
		case FILE_HANDLER_ERROR_FLAG:
			msg = FILE_HANDLER_ERROR;
			break;
		default:
			break;
		}
		return msg;
	}

	/**
	 * 更新listener
	 * 
	 * @param url
	 * @param filePathString
	 * @param listener
	 */
	public boolean refreshListener(String url, String filePathString,
			DownloadListener listener) {
		// Returns false only for a null listener; with a null path the listener is registered but
		// gets no state replay.
		if (listener != null) {
			putListener(url, new WeakReference<DownloadListener>(listener));
			if (filePathString != null) {
				// Replays the current state: running gives beginDownload then progress, waiting
				// gives waiting then progress, and anything else gives only the progress from the
				// cfg file.
				if (downloadingQueue.containsKey(url)) {
					listener.beginDownload();
					int percent = 0;
					percent = getProgressByMemory(downloadingQueue, url);
					// Below 1 covers both an unknown size and under one percent; e.g. 5 of 1000
					// bytes gives 0, so the cfg file is consulted instead.
					if (percent < 1) {
						percent = getProgressByFile(filePathString);
					}
					listener.downloading(percent);
				} else if (startQueue.containsKey(url)) {
					listener.waiting();
					int percent = 0;
					percent = getProgressByMemory(startQueue, url);
					if (percent < 1) {
						percent = getProgressByFile(filePathString);
					}
					listener.downloading(percent);
				} else {
					int percent = getProgressByFile(filePathString);
					listener.downloading(percent);
				}
			}
		} else {
			return false;
		}
		return true;
	}

	private int getProgressByMemory(Map<String, DownloadResource> tempQueue,
			String url) {
		int percent = 0;
		DownloadResource resourceInDownload = tempQueue.get(url);
		if (resourceInDownload != null) {
			// Guards the division, since fileSize stays 0 until the size is known; e.g. 250 of
			// 1000 bytes gives 25.0, cast to 25.
			if (resourceInDownload.getFileSize() > 0) {
				long fileSize = resourceInDownload.getFileSize();
				long completeSize = resourceInDownload.getCompleteSize();
				if (fileSize > 0) {
					percent = (int) (completeSize * 100.0 / fileSize);
				}
			}
		}
		return percent;
	}

	private int getProgressByFile(String filePathString) {
		int percent = 0;
		// Loads the user id lazily so the cfg path below points at the stored user's directory.
		if (userId == null || userId.equals("") || userId.equals("admin")) {
			initWorkspace();
		}
		// The cfg name is the download directory plus the file's bare name and ".cfg"; e.g.
		// /a/b/book.pdf maps to <download dir>/book.pdf.cfg.
		String config = DownloadUtil.getDownloadPath(userId)
				+ File.separatorChar + new File(filePathString).getName()
				+ ".cfg";
		String configStr = FileHandlerUtil.readFile(config);
		long fSize = 0;
		long cSize = 0;
		if (configStr != null && !configStr.equals("")) {
			try {
				JSONObject jsonObject = new JSONObject(configStr);
				cSize = jsonObject.getLong("completesize");
				fSize = jsonObject.getLong("filesize");
				if (fSize > 0) {
					// Integer arithmetic truncates; e.g. 333 of 1000 gives 33. A missing file,
					// empty text or bad JSON all leave 0.
					percent = (int) ((cSize * 100) / fSize);
				}
			} catch (JSONException e) {
				// 配置文件格式错误时进度按 0 处理
			}
		}
		return percent;
	}

	public static void setContext(Context context) {
		mContext = context;
		// The database is built only once; later calls replace mContext but keep the first
		// database.
		if (mSqLiteDatabase == null) {
			mSqLiteDatabase = new TextBookSQLiteDatabase(mContext);
		}
	}

	public void initWorkspace() {
		if (sp == null) {
			sp = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
		}
		// Falls back to "admin" when no user id is stored, which keeps the lazy reload checks
		// firing.
		userId = sp.getString("user_id", "admin");
		downloadTempPath = DownloadUtil.getDownloadPath(userId);
	}

	/**
	 * 开始下载
	 * 
	 * @param url
	 * @param filePath
	 * @param listener
	 * @return
	 */
	public boolean startDownload(final String url, final String filePath,
			DownloadListener listener) {
		if (userId == null || userId.equals("") || userId.equals("admin")) {
			initWorkspace();
		}
		boolean is = true;
		// 文件不存在，添加到下载队列
		java.io.File file = new java.io.File(filePath);
		// An existing file counts as finished: status 0 is written, finishDownload is called and
		// false is returned without queueing anything.
		if (file.exists()) {
			// 如果文件已存在，更新状态
			mSqLiteDatabase.updateDownBookByUrl(url, 0);
			if (listener != null) {
				listener.finishDownload(filePath);
			}
			is = false;
		} else {
			// started, waiting or paused: the book is in the download list (isDowding) until it finishes
			mSqLiteDatabase.updateDownBookByUrl(url, 1);
			File files = new File(filePath);
			File dirs = files.getParentFile();
			// Creates the parent directory so the task has somewhere to write the file.
			if (!dirs.exists()) {
				dirs.mkdirs();
			}
			// Locks are taken in the order downloadingQueue, pauseQueue, startQueue, downloaders;
			// pauseDownload and downloadNext, called inside, re-enter monitors this thread already
			// holds.
			synchronized (downloadingQueue) {
				synchronized (pauseQueue) {
					synchronized (startQueue) {
						synchronized (downloaders) {
							// A running URL is paused and the method returns false, so calling
							// startDownload twice on the same URL toggles it.
							if (downloadingQueue.containsKey(url)) {
								// 存在正在下载队列当中
								pauseDownload(url);
								is = false;
							} else if (pauseQueue.containsKey(url)) {
								// 存在暂停队列当中
								Set<String> downloadKeySet = downloadingQueue
										.keySet();
								// Drops running entries whose task is gone, so a leftover entry
								// does not block the single slot.
								for (String tmpKey : downloadKeySet) {
									if (!downloaders.containsKey(tmpKey)) {
										downloadingQueue.remove(tmpKey);
									}
								}
								if (downloadingQueue.size() < 1) {
									// 当前正在下载队列未超出限制.直接开始下载
									DownloadResource resource = pauseQueue
											.get(url);
									// The paused resource moves to running and a new task is built
									// on it, resuming with its recorded sizes.
									pauseQueue.remove(url);
									DownloaderTask task = new DownloaderTask(
											resource);
									downloadingQueue.put(url, resource);
									if (listener != null) {
										putListener(
												url,
												new WeakReference<DownloadListener>(
														listener));
									}
									downloaders.put(url, task);
									task.start();
								} else {
									// The slot is busy, so the paused entry moves to waiting and
									// the listener is told to wait.
									startQueue.put(url, pauseQueue.remove(url));
									if (listener != null) {
										putListener(
												url,
												new WeakReference<DownloadListener>(
														listener));
										listener.waiting();
									}
								}
							} else if (!startQueue.containsKey(url)) {
								Set<String> downloadKeySet = downloadingQueue
										.keySet();
								for (String tmpKey : downloadKeySet) {
									if (!downloaders.containsKey(tmpKey)) {
										downloadingQueue.remove(tmpKey);
									}
								}
								// A URL in none of the queues gets a fresh DownloadResource and
								// either takes the free slot or joins the end of startQueue.
								if (downloadingQueue.size() < 1) {
									// 当前正在下载队列未超出限制.直接开始下载
									DownloadResource resource = new DownloadResource(
											url, filePath);
									DownloaderTask task = new DownloaderTask(
											resource);
									downloadingQueue.put(
											resource.getUrl(),
											resource);
									if (listener != null) {
										putListener(
												url,
												new WeakReference<DownloadListener>(
														listener));
									}
									downloaders.put(url, task);
									task.start();
								} else {
									// 当前正在下载队列超出限制.添加到等待队列
									DownloadResource resource = new DownloadResource(
											url, filePath);
									startQueue.put(url, resource);
									if (listener != null) {
										putListener(
												url,
												new WeakReference<DownloadListener>(
														listener));
										listener.waiting();
									}
								}
							} else { // 此处为等待队列当中
								// A waiting URL becomes paused; its listener gets pause() and is
								// removed from listenerMap, and false is returned.
								pauseQueue.put(url, startQueue.remove(url));
								if (listener != null) {
									listener.pause();
								}
								clearListener(url);
								is = false;
							}
						}
					}
				}
			}
		}
		// True means the URL was started or queued as waiting; false means it was already complete
		// or has just been paused.
		return is;
	}

	/**
	 * 暂停URl 表示的下载的资源
	 * 
	 * @param url
	 *            对应的下载URL
	 */
	public void pauseDownload(String url) {
		// 可能涉及到等待 暂停队列的操作
		// 非正常下载进入 stopDownload
		synchronized (downloadingQueue) {
			// 与只停止列表里的下载文件 但是为了保证downloadingQueue 里的元素满足等待队列的启动所以要synchronized
			synchronized (downloaders) {
				// Neither map is changed here, so the downloadNext call that follows starts a
				// waiting URL only if this URL has already left downloaders by then.
				if (downloadingQueue.containsKey(url)) {
					DownloaderTask downloaderTask = downloaders.get(url);
					if (downloaderTask != null && !downloaderTask.isFinish()) {
						downloaderTask.stopDownload();
					}
				}
				downloadNext();
			}
		}
	}

	/**
	 * 暂停目前所有下载
	 */
	public void pauseAllDownload() {
		// 可能涉及到等待 暂停队列的操作
		// 非正常下载进入 stopDownload
		synchronized (downloadingQueue) {
			// 与只停止列表里的下载文件 但是为了保证downloadingQueue 里的元素满足等待队列的启动所以要synchronized
			synchronized (downloaders) {
				// 下载队列正在下载
				if (downloadingQueue != null && downloadingQueue.size() > 0) {
					// Iterates over a copy of the running entries rather than the live map; the
					// capacity of 1 is only an initial size.
					Map<String, DownloadResource> tmpDownloadingQueueMap = new LinkedHashMap<String, DownloadResource>(
							1);
					tmpDownloadingQueueMap.putAll(downloadingQueue);
					Set<String> downloadingQueueSet = tmpDownloadingQueueMap
							.keySet();
					// Each unfinished task's listener is told to pause before the task is stopped;
					// finished tasks are skipped.
					for (String url : downloadingQueueSet) {
						DownloaderTask downloaderTask = downloaders.get(url);
						if (downloaderTask != null
								&& !downloaderTask.isFinish()) {
							WeakReference<DownloadListener> tempRef = listenerMap
									.get(url);
							if (tempRef != null) {
								DownloadListener tempListener = tempRef.get();
								if (tempListener != null) {
									tempListener.pause();
								}
							}
							downloaderTask.stopDownload();
						}
					}
				}
				// 等待队列
				if (startQueue != null && startQueue.size() > 0) {
					Map<String, DownloadResource> tmpStartQueueMap = new LinkedHashMap<String, DownloadResource>(
							1);
					tmpStartQueueMap.putAll(startQueue);
					Set<String> startQueueSet = tmpStartQueueMap.keySet();
					// The copied key set allows removing from startQueue inside the loop; each
					// waiting URL moves to pauseQueue and its listener is paused and detached.
					for (String url : startQueueSet) {
						pauseQueue.put(url, startQueue.remove(url));
						WeakReference<DownloadListener> tempRef = listenerMap
								.get(url);
						if (tempRef != null) {
							DownloadListener tempListener = tempRef.get();
							if (tempListener != null) {
								tempListener.pause();
							}
						}
						clearListener(url);
					}
				}
			}
		}
	}

	/**
	 * 下载指定文本
	 * 
	 * @param url
	 * @param filePathString
	 * @param downloadListener
	 */
	public boolean startDownloadBook(String url, String filePathString,
			DownloadListener downloadListener) {
		// A null URL or path returns false without touching any queue.
		if ((url != null) && (filePathString != null)) {
			// An already running or waiting URL returns true without calling startDownload, so
			// this entry point never toggles it to paused.
			if (downloadingQueue.containsKey(url)
					|| startQueue.containsKey(url)) {
				return true;
			}
			return startDownload(url, filePathString, downloadListener);
		} else {
			return false;
		}
	}

	/**
	 * 当网络发生异常时把下载队列的下载列表放到暂停队列
	 * 
	 * @param url
	 */
	protected void pushDownloadByException(String url) {
		synchronized (downloadingQueue) {
			synchronized (pauseQueue) {
				synchronized (downloaders) {
					// Acts only when the URL is the running one; otherwise it goes straight to
					// downloadNext.
					if (downloadingQueue.containsKey(url)) {
						if (downloaders.get(url) != null) {
							DownloaderTask dTask = downloaders.get(url);
							// A finished task is left alone and the method returns before
							// downloadNext runs.
							if (dTask.isFinish()) {
								// 任务已经完成
								return;
							} else {
								dTask.stopDownload();
								downloaders.remove(url);
							}
						}
						// The resource moves to pauseQueue with its sizes, so a later
						// startDownload resumes it.
						pauseQueue.put(url, downloadingQueue.remove(url));
						// getListenerMap builds a new map on each call, so a listener whose
						// reference was collected simply yields null.
						DownloadListener listener = getListenerMap().get(url);
						if (listener != null) {
							listener.pause();
						}
						clearListener(url);
					}
					// Runs whether or not the URL was running, so a free slot is refilled from
					// startQueue.
					downloadNext();
				}
			}
		}
	}

	/**
	 * 当网络发生异常时把下载队列的下载列表放到暂停队列 不进行下载下一个的操作
	 * 
	 * @param url
	 */
	protected void pushDownloadByExceptionNoNext(String url) {
		synchronized (downloadingQueue) {
			synchronized (pauseQueue) {
				synchronized (downloaders) {
					if (downloadingQueue.containsKey(url)) {
						if (downloaders.get(url) != null) {
							DownloaderTask dTask = downloaders.get(url);
							if (dTask.isFinish()) {
								// 任务已经完成
								return;
							} else {
								dTask.stopDownload();
								downloaders.remove(url);
							}
						}
						pauseQueue.put(url, downloadingQueue.remove(url));
						DownloadListener listener = getListenerMap().get(url);
						if (listener != null) {
							listener.pause();
						}
						clearListener(url);
					}
					// This is the only difference from pushDownloadByException: the queue advances
					// only when isNext is set.
					if (isNext) {
						downloadNext();
					}
				}
			}
		}
	}

	public synchronized void downloadNext() {
		// 启动等待队列
		synchronized (downloadingQueue) {
			synchronized (startQueue) {
				synchronized (downloaders) {
					// 清除downloadQueue 垃圾站位
					Set<String> allKeySet = downloadingQueue.keySet();
					// Removes stale running entries before the size check, as startDownload does.
					for (String tmpKey : allKeySet) {
						if (!downloaders.containsKey(tmpKey)) {
							downloadingQueue.remove(tmpKey);
						}
					}
					// With DOWNLOAD_MAX of 1, a waiting URL starts only when nothing is running,
					// and only one is promoted per call.
					if (downloadingQueue.size() < DOWNLOAD_MAX
							&& startQueue.size() > 0) {
						Iterator<String> iter = startQueue.keySet().iterator();
						String key = iter.next();
						DownloadResource res = startQueue.remove(key);
						DownloaderTask download = new DownloaderTask(res);
						// The resource and its task are registered in both maps before start(),
						// keeping the two maps in step.
						downloadingQueue.put(res.getUrl(), res);
						downloaders.put(res.getUrl(), download);
						download.start();
					}
				}
			}
		}
	}

	/**
	 * 删除监听
	 * 
	 * @param url
	 */
	public void clearListener(final String url) {
		// listenerMap is guarded by its own monitor, separate from the queue locks.
		synchronized (listenerMap) {
			listenerMap.remove(url);
		}
	}

	public void putListener(final String url,
			WeakReference<DownloadListener> listener) {
		synchronized (listenerMap) {
			listenerMap.put(url, listener);
		}
	}

	/**
	 * Cleanup after completion: drops the URL from the running map, the task map and the
	 * listeners, but does not start the next waiting URL. A null resource is ignored.
	 */
	public void clearByRes(DownloadResource mDownloadResource) {
		if (mDownloadResource != null) {
			synchronized (downloadingQueue) {
				synchronized (downloaders) {
					String keyUrl = mDownloadResource.getUrl();
					downloadingQueue.remove(keyUrl);
					downloaders.remove(keyUrl);
					clearListener(keyUrl);
					LogTag.i("执行下载完成清除操作", "执行下载完成清除操作");
				}
			}
		}
	}

	private synchronized void clearAllListener() {
		synchronized (listenerMap) {
			listenerMap.clear();
		}
	}

	/**
	 * 快速停止下载的方法。
	 */
	public void closeDownloadTask() {
		// 切断下载对应的输入输出流
		Set<String> downingkey = downloadingQueue.keySet();

		// Stops each running task and then clears all queues, tasks and listeners; this method
		// takes none of the queue locks.
		Iterator<String> iterator = downingkey.iterator();
		while (iterator.hasNext()) {
			String keyStr = iterator.next();
			String keyUrl = null;
			// The value's own URL is used as the downloaders key; a null value leaves keyUrl null,
			// so nothing is removed for it.
			if (downloadingQueue.get(keyStr) != null) {
				keyUrl = downloadingQueue.get(keyStr).getUrl();
			}
			DownloaderTask task = downloaders.remove(keyUrl);
			if (task != null) {
				task.stopDownload();
			}
		}
		downloadingQueue.clear();

		Set<String> startKey = startQueue.keySet();

		iterator = startKey.iterator();
		while (iterator.hasNext()) {
			String keyStr = iterator.next();
			String keyUrl = null;
			if (startQueue.get(keyStr) != null) {
				keyUrl = startQueue.get(keyStr).getUrl();
			}
			// Waiting entries normally have no task, so these removals are usually no-ops.
			downloaders.remove(keyUrl);
		}

		startQueue.clear();

		Set<String> pausetKey = pauseQueue.keySet();

		iterator = pausetKey.iterator();
		while (iterator.hasNext()) {
			String keyStr = iterator.next();
			String keyUrl = null;
			if (startQueue.get(keyStr) != null) {
				keyUrl = startQueue.get(keyStr).getUrl();
			}
			downloaders.remove(keyUrl);
		}
		// Every remaining task entry is dropped here, whatever the loops above removed.
		downloaders.clear();

		pauseQueue.clear();
		clearAllListener();
		// Resetting userId makes the next start or progress read call initWorkspace again.
		userId = null;
	}

	public static Map<String, DownloadListener> getListenerMap() {
		// Returns a new map of strong references; collected entries are logged and skipped but
		// stay in listenerMap.
		Map<String, DownloadListener> result = new HashMap<String, DownloadListener>();
		synchronized (listenerMap) {
			Set<Map.Entry<String, WeakReference<DownloadListener>>> entrySet = listenerMap
					.entrySet();
			for (Map.Entry<String, WeakReference<DownloadListener>> entry : entrySet) {
				if (entry.getValue() != null && entry.getValue().get() != null) {
					result.put(entry.getKey(), entry.getValue().get());
				} else {
					LogTag.d("DownloadFileManager", entry.getKey() + " 的监听被回收了！");
				}
			}
		}
		return result;
	}

	/**
	 * 当前URL是否在下载管理器中
	 * 
	 * @param url
	 * @return true 在队列中 false 不在队列中
	 */
	public boolean isInTaskQueue(String url) {
		// True when the URL is running, waiting or paused; finished or unknown URLs give false.
		synchronized (downloadingQueue) {
			synchronized (startQueue) {
				synchronized (pauseQueue) {
					if (downloadingQueue.containsKey(url)) {
						return true;
					} else if (startQueue.containsKey(url)) {
						return true;
					} else if (pauseQueue.containsKey(url)) {
						return true;
					} else {
						return false;
					}
				}
			}
		}
	}

	/**
	 * 删除下载资源对应的 cfg 文件
	 * 
	 * @param fileName
	 *            必须未包括后缀(.cfg) 的文件名字
	 */
	public void removeDownloadResCFG(String fileName) {
		// Unlike the other methods, this always re-reads preferences. For example, "book.pdf"
		// deletes <download dir>/book.pdf.cfg, the file getProgressByFile reads; nothing happens
		// if that file is absent.
		initWorkspace();
		String filePathString = DownloadUtil.getDownloadPath(userId)
				+ File.separatorChar + fileName + ".cfg";
		File file = new File(filePathString);
		if (file.exists()) {
			file.delete();
		}
	}
}
