/*
 * Feeds a list of education records that mixes group header rows (records whose id is null or
 * empty) with full record rows. getView chooses the layout from the id, reuses a recycled row only
 * when its tag holds the matching holder type, then fills the row from the record and from its
 * meta JSON. A non-empty "zipurl" entry in meta marks a record still to be downloaded; such rows
 * get a download button and a progress bar fed by DownloadListenerImpl objects registered with
 * DownloadFileManager, and ViewHolder.url ties a recycled holder to the download that draws into
 * it. In edit mode mSelectedMap keeps a checked flag per list position, reset to false for every
 * record row by setList and reFreshCheckBoxs. Row and button clicks open a record in the hosting
 * ViewerActivity, rename, email, share or download it.
 */
package com.galvovex.dps.view.eduactionrecord.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.dps.core.ViewerActivity;
import com.galvovex.dps.core.readerpage.view.ReaderPageView;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.download.DownloadListener;
import com.galvovex.dps.utils.download.downloadfile.DownloadFileManager;
import com.galvovex.dps.utils.image.ImageWorker;
import com.galvovex.dps.utils.statistic.StatisticDataUtil;
import com.galvovex.dps.view.controlpanel.IGeneralButtonListener;
import com.galvovex.dps.view.eduactionrecord.business.EducationRecordManager;
import com.galvovex.dps.view.eduactionrecord.dao.IEducationRecordDao;
import com.galvovex.dps.view.eduactionrecord.dao.impl.EducationRecordDao;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.share.ShareEducationRecordManager;
import com.galvovex.dps.view.eduactionrecord.share.UploadShareManager;
import com.galvovex.dps.view.eduactionrecord.sync.DownloadEducationManager;
import com.galvovex.dps.view.eduactionrecord.ui.EducationRecordDialog;
import com.galvovex.dps.view.eduactionrecord.ui.HorizontalProgressBarView;
import com.galvovex.dps.view.eduactionrecord.ui.ShowPictureDialog;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 教育记录列表的适配器
 */
public class PdfEducationRecordAdapter extends BaseAdapter {

	private final static String TAG = "EducationRecordAdapter";

	/**
	 * Target size handed to ImageWorker.loadImage for every thumbnail, paired with IMG_HEIGHT
	 * below.
	 */
	private static final int IMG_WIDTH = 90;

	private static final int IMG_HEIGHT = 70;

	private Context mContext;

	private final LayoutInflater mInflater;

	/**
	 * Keyed by list position; only record rows get an entry, and get() on a header position (or
	 * any missing key) returns false.
	 */
	private SparseBooleanArray mSelectedMap;

	/**
	 * Assigned only through setList; getCount tolerates null, but getItem and getView index it
	 * directly.
	 */
	private List<EducationRecord> mDataList;

	private ImageWorker mImageWork;

	/**
	 * Created on the first screen-capture click and reused for later ones.
	 */
	private ShowPictureDialog mDialog;

	/**
	 * Hands out the adapter's own list reference, so changes by the caller show on the next
	 * redraw.
	 */
	public synchronized List<EducationRecord> getList() {
		return mDataList;
	}

	private SharedPreferences mSharedPreferences = null;

	private EducationRecordDialog mEducationRecordDialog;

	/**
	 * Read on each getView; setEdit only stores the flag, so rows change only after the list
	 * redraws.
	 */
	private boolean isEdit = false;

	/**
	 * Click handling later casts mContext to ViewerActivity, so record clicks work only when the
	 * context passed here is one.
	 */
	public PdfEducationRecordAdapter(Context context,
			EducationRecordDialog educationRecordDialog) {
		mSharedPreferences = context.getSharedPreferences("data",
				Context.MODE_PRIVATE);
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mImageWork = new ImageWorker(mContext, 1);
		mSelectedMap = new SparseBooleanArray();
		mEducationRecordDialog = educationRecordDialog;
	}

	/**
	 * Live map; callers read the selection by list position after the user toggles rows.
	 */
	public SparseBooleanArray getSelectedArray() {
		return mSelectedMap;
	}

	private void dataChanged() {
		notifyDataSetChanged();
	}

	/**
	 * Replaces the map in place; the next setList or reFreshCheckBoxs clears this new map, not the
	 * old one.
	 */
	public void setIsSelected(SparseBooleanArray isSelected) {
		this.mSelectedMap = isSelected;
	}

	public boolean isEdit() {
		return isEdit;
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}

	/**
	 * Drops the cached thumbnail for the path so the next loadImage on it decodes the file again.
	 */
	public void removeImageCacheByPath(String path) {
		mImageWork.removeImage(path);
	}

	@Override
	public int getCount() {
		return (mDataList != null) ? mDataList.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		return mDataList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// The position doubles as the id, so ids shift whenever the list is reordered or replaced.
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {

		final EducationRecord currentRecord = mDataList.get(position);

		// A null or empty id marks a group header whose name is the group title.
		if (currentRecord.getId() == null || currentRecord.getId().equals("")) {// 分组标题
			ViewBar viewBar;
			if (convertView == null) {
				viewBar = new ViewBar();
				convertView = mInflater.inflate(
						R.layout.educationrecord_list_item_bar, null);
				viewBar.textView = (TextView) convertView
						.findViewById(R.id.educationrecord_bar);
				convertView.setTag(viewBar);
			} else {
				// The adapter declares no separate view types, so a recycled view may come from
				// either layout; the tag type decides whether it can be reused or a fresh one is
				// inflated.
				if (convertView.getTag() instanceof ViewBar) {
					viewBar = (ViewBar) convertView.getTag();
				} else {
					viewBar = new ViewBar();
					convertView = mInflater.inflate(
							R.layout.educationrecord_list_item_bar, null);
					viewBar.textView = (TextView) convertView
							.findViewById(R.id.educationrecord_bar);
					convertView.setTag(viewBar);
				}
			}
			viewBar.textView.setText(currentRecord.getName());
		} else {// 记录条目

			ViewHolder viewHolder;
			if (null == convertView) {
				convertView = mInflater.inflate(
						R.layout.educationrecord_listview_item, null);
				viewHolder = getNewViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				if (convertView.getTag() instanceof ViewHolder) {
					viewHolder = (ViewHolder) convertView.getTag();
				} else {
					convertView = mInflater.inflate(
							R.layout.educationrecord_listview_item, null);
					viewHolder = getNewViewHolder(convertView);
					convertView.setTag(viewHolder);
				}
			}

			// 添加头部
			JSONObject jsonObject = getMetaObject(currentRecord.getMeta());

			loadTitleAndCreateTimeAndOwner(currentRecord, viewHolder,
					jsonObject);

			String downloadUrl = null;
			if (jsonObject != null) {
				// optString returns an empty string when the key is absent, which counts as "no
				// URL" in the checks that follow.
				downloadUrl = jsonObject.optString("zipurl");
			}

			loadShareStateAndContent(currentRecord, viewHolder, downloadUrl);

			// 是否是未下载的数据
			if (downloadUrl == null || downloadUrl.equals("")
					|| currentRecord.getShareState() != 1) { // 下载了或不是分享数据
				registOnClickContentViewListener(isEdit, position, viewHolder,
						currentRecord, convertView);

				if (isEdit) {
					viewHolder.rename.setVisibility(View.VISIBLE);
					viewHolder.email_send.setVisibility(View.VISIBLE);
					viewHolder.selectBtn.setVisibility(View.VISIBLE);

					registerRenameClickListener(viewHolder.rename,
							currentRecord);
					registerEmailSendClickListener(viewHolder.email_send,
							currentRecord);

					// Absent keys read as false, so an unknown position shows unchecked.
					if (mSelectedMap.get(position)) {
						viewHolder.selectBtn
								.setBackgroundResource(R.drawable.educationrecord_checkbox_checked);
					} else {
						viewHolder.selectBtn
								.setBackgroundResource(R.drawable.educationrecord_checkbox_unchecked);
					}
				} else {
					viewHolder.rename.setVisibility(View.GONE);
					viewHolder.email_send.setVisibility(View.GONE);
					viewHolder.selectBtn.setVisibility(View.GONE);
				}
			} else {
				// 下载条
				viewHolder.rename.setVisibility(View.GONE);
				viewHolder.email_send.setVisibility(View.GONE);
				viewHolder.selectBtn.setVisibility(View.GONE);
				// Removes any click listener left from an earlier binding of this recycled row, so
				// tapping an undownloaded row does nothing.
				convertView.setOnClickListener(null);
			}
		}

		return convertView;
	}

	/**
	 * The isEdit parameter shadows the field; getView passes the field value. In edit mode a row
	 * tap toggles selection instead of opening the record.
	 */
	private void registOnClickContentViewListener(boolean isEdit,
			final int position, ViewHolder viewHolder,
			final EducationRecord currentRecord, View convertView) {
		if (isEdit) {// 编辑模式下点击切换选中状态
			convertView.setOnClickListener(new OnClickCheckBoxListener(
					position, viewHolder));
		} else {
			convertView.setOnClickListener(new OnClickContentListener(
					currentRecord));
		}
	}

	private void loadShareStateAndContent(final EducationRecord currentRecord,
			final ViewHolder viewHolder, final String downloadUrl) {
		// hasUrl tells the per-type loaders whether to read files from the record folder or use
		// the record's own file path.
		boolean hasUrl = false;
		if (downloadUrl != null && !downloadUrl.equals("")) {// 下载
			hasUrl = true;

			viewHolder.progressBar.setVisibility(View.VISIBLE);
			// viewHolder.url holds the URL of the download last started from or bound to this holder. When the
			// holder is recycled for a record with another URL, that download's listener is made
			// inactive so its progress stops drawing on this row's bar. When the URL matches, the
			// listener is made active again.
			if (DownloadFileManager.getInstance().isInTaskQueue(downloadUrl)) {

				if (viewHolder.url != null && !viewHolder.url.equals("")) {
					if (viewHolder.url != null
							&& !viewHolder.url.equals(downloadUrl)) {// viewHolder
																		// 的url不是状态意义上的url

						DownloadListenerImpl impl = (DownloadListenerImpl) DownloadFileManager
								.getListenerMap().get(viewHolder.url);// 设置非活动状态
						if (impl != null) {
							impl.setActive(false);
						}

					} else if (viewHolder.url != null
							&& viewHolder.url.equals(downloadUrl)) {

						DownloadListenerImpl impl = (DownloadListenerImpl) DownloadFileManager
								.getListenerMap().get(viewHolder.url);
						if (impl != null) {
							impl.setActive(true);
						}
					}

					viewHolder.progressBar.setProgress(0);// 把当前的条刷为0
				}

				// 为当前viewHolder重新注册下载监听
				String userId = currentRecord.getUserId();
				String bookId = currentRecord.getBookId();
				// The zip target is <download folder>/<record id>.zip, built the same way as in
				// downloadFileFromMeta so refreshListener addresses the same task.
				String fileLocalPath = EducationRecordUtil
						.getFileDownloadManager(userId, bookId);
				String filepath = fileLocalPath + File.separatorChar
						+ currentRecord.getId() + ".zip";

				DownloadFileManager.getInstance().refreshListener(downloadUrl,
						filepath,
						new DownloadListenerImpl(currentRecord, userId,
								viewHolder));
				viewHolder.url = downloadUrl;

				viewHolder.download.setVisibility(View.GONE);

			} else {
				// No download is queued for this URL: a holder tied to another URL silences that
				// listener; one tied to this URL reactivates its listener and forgets the URL.
				if (viewHolder.url != null && !viewHolder.url.equals("")) {
					if (viewHolder.url != null
							&& !viewHolder.url.equals(downloadUrl)) {
						DownloadListenerImpl impl = (DownloadListenerImpl) DownloadFileManager
								.getListenerMap().get(viewHolder.url);
						if (impl != null) {
							impl.setActive(false);
						}
					} else if (viewHolder.url != null
							&& viewHolder.url.equals(downloadUrl)) {
						DownloadListenerImpl impl = (DownloadListenerImpl) DownloadFileManager
								.getListenerMap().get(viewHolder.url);
						if (impl != null) {
							impl.setActive(true);
						}
						viewHolder.url = null;
					}

				}

				viewHolder.progressBar.setProgress(0);// 把当前的条刷为0
				// With nothing running for this URL, the download button is offered so the user
				// can start it.
				viewHolder.download.setVisibility(View.VISIBLE);

			}
			// Rebound on every pass so the button always starts the download of the record now
			// shown.
			viewHolder.download.setOnClickListener(new OnClickDownloadListener(
					viewHolder, currentRecord));
		} else {
			// Rows without a URL hide the download controls left over from a recycled download
			// row.
			viewHolder.download.setVisibility(View.GONE);
			viewHolder.progressBar.setVisibility(View.GONE);
			viewHolder.progressBar.setProgress(0);// 把当前的条刷为0
		}

		// Record types other than 2, 3, 4 and 99 leave the image and content views as the recycled
		// row last set them.
		switch (currentRecord.getRecordType()) {
		case 3:
			loadAnnoView(currentRecord, viewHolder, hasUrl);
			break;
		case 4:
			loadRecordScreenView(currentRecord, viewHolder, hasUrl);
			break;
		case 2:
			loadScreenCaptureView(currentRecord, viewHolder, hasUrl);
			break;
		case 99:
			loadNoteWidgetView(currentRecord, viewHolder, hasUrl);
			break;
		default:
			break;
		}
	}

	private void loadTitleAndCreateTimeAndOwner(
			final EducationRecord currentRecord, ViewHolder viewHolder,
			JSONObject jsonObject) {
		// Mode 1 is passed through to formatTime unchanged.
		viewHolder.createTime.setText(EducationRecordUtil.formatTime(
				currentRecord.getTimeCreated(), 1));
		viewHolder.recordName.setText(currentRecord.getName());
		viewHolder.userName.setText(jsonObject != null ? jsonObject
				.optString("userName", "") : "");

		// Share state 1 hides both share views; state 0 shows an active share button only in edit
		// mode; state -1 shows a disabled "shared" button in edit mode and a badge otherwise.
		// Other values keep whatever the recycled row showed.
		switch (currentRecord.getShareState()) {
		case 1:// 下载的分享数据
			viewHolder.icon
					.setBackgroundResource(R.drawable.educationrecord_sharerecord_icon_unse);
			viewHolder.share.setVisibility(View.GONE);
			viewHolder.shareIcon.setVisibility(View.GONE);
			break;
		case 0:// 自己的未分享数据
			viewHolder.icon
					.setBackgroundResource(R.drawable.educationrecord_myrecord_icon_unse);
			if (isEdit) {
				viewHolder.share.setVisibility(View.VISIBLE);
				viewHolder.share
						.setBackgroundResource(R.drawable.educationrecord_share_selector);
				viewHolder.share.setOnClickListener(new OnClickShareBtn(
						currentRecord));
			} else {
				viewHolder.share.setVisibility(View.GONE);
			}
			viewHolder.shareIcon.setVisibility(View.GONE);
			break;
		case -1:// 已分享
			viewHolder.icon
					.setBackgroundResource(R.drawable.educationrecord_myrecord_icon_unse);
			if (isEdit) {
				viewHolder.share.setVisibility(View.VISIBLE);
				viewHolder.share
						.setBackgroundResource(R.drawable.educationrecord_share_btn_shared);
				// Clears the OnClickShareBtn a recycled row may still carry, so an already shared
				// record cannot be shared again.
				viewHolder.share.setOnClickListener(null);
				viewHolder.shareIcon.setVisibility(View.GONE);
			} else {
				viewHolder.share.setVisibility(View.GONE);
				viewHolder.shareIcon.setVisibility(View.VISIBLE);
			}

			break;
		default:
			break;
		}

	}

	/**
	 * Returns an empty object for null or empty meta and null when parsing fails; callers treat
	 * both as having no download URL.
	 */
	private JSONObject getMetaObject(String meta) {
		JSONObject jsonObject;
		if (meta == null || meta.equals("")) {
			jsonObject = new JSONObject();
		} else {
			try {
				jsonObject = new JSONObject(meta);
			} catch (JSONException e) {
				jsonObject = null;
			}
		}
		return jsonObject;
	}

	/**
	 * Note rows show text instead of an image; a local record reads notetext.txt from its folder,
	 * a record still to be downloaded shows empty text.
	 */
	private void loadNoteWidgetView(EducationRecord currentRecord,
			ViewHolder viewHolder, boolean hasUrl) {
		viewHolder.content.setVisibility(View.VISIBLE);
		viewHolder.imageView.setVisibility(View.INVISIBLE);
		viewHolder.type_icon
				.setBackgroundResource(R.drawable.educationrecord_notewidget_icon);

		viewHolder.content.setBackgroundResource(R.drawable.note_bg);

		if (!hasUrl) {
			String fileName = EducationRecordUtil.getFileName(
					currentRecord.getUserId(), currentRecord.getId(),
					"notetext.txt");

			String content = FileHandlerUtil.readFile(fileName);
			viewHolder.content.setText(content);

		} else {
			viewHolder.content.setText("");
		}
	}

	/**
	 * Local records load recordIcon.png from their folder; records still to be downloaded load the
	 * record's filePath instead. The screen-recording and annotation loaders below follow the same
	 * rule.
	 */
	private void loadScreenCaptureView(EducationRecord currentRecord,
			ViewHolder viewHolder, boolean hasUrl) {
		viewHolder.imageView.setVisibility(View.VISIBLE);
		viewHolder.content.setVisibility(View.INVISIBLE);
		viewHolder.type_icon
				.setBackgroundResource(R.drawable.educationrecord_screencapture_icon);

		if (!hasUrl) {
			String fileName = EducationRecordUtil.getFileName(
					currentRecord.getUserId(), currentRecord.getId(),
					"recordIcon.png");
			mImageWork.loadImage(fileName, viewHolder.imageView, IMG_WIDTH,
					IMG_HEIGHT, null);
		} else {
			mImageWork.loadImage(currentRecord.getFilePath(),
					viewHolder.imageView, IMG_WIDTH, IMG_HEIGHT, null);
		}
	}

	private void loadRecordScreenView(EducationRecord currentRecord,
			ViewHolder viewHolder, boolean hasUrl) {
		viewHolder.imageView.setVisibility(View.VISIBLE);
		viewHolder.content.setVisibility(View.INVISIBLE);

		viewHolder.type_icon
				.setBackgroundResource(R.drawable.educationrecord_recordscreen_icon);
		if (!hasUrl) {
			String fileName = EducationRecordUtil.getFileName(
					currentRecord.getUserId(), currentRecord.getId(),
					"recordIcon.png");
			mImageWork.loadImage(fileName, viewHolder.imageView, IMG_WIDTH,
					IMG_HEIGHT, null);

		} else {
			mImageWork.loadImage(currentRecord.getFilePath(),
					viewHolder.imageView, IMG_WIDTH, IMG_HEIGHT, null);
		}
	}

	private void loadAnnoView(EducationRecord currentRecord,
			ViewHolder viewHolder, boolean hasUrl) {
		viewHolder.imageView.setVisibility(View.VISIBLE);
		viewHolder.content.setVisibility(View.INVISIBLE);

		viewHolder.type_icon
				.setBackgroundResource(R.drawable.educationrecord_annotation_icon);
		if (!hasUrl) {
			String fileName = EducationRecordUtil.getFileName(
					currentRecord.getUserId(), currentRecord.getId(),
					"recordIcon.png");
			mImageWork.loadImage(fileName, viewHolder.imageView, IMG_WIDTH,
					IMG_HEIGHT, null);
		} else {
			mImageWork.loadImage(currentRecord.getFilePath(),
					viewHolder.imageView, IMG_WIDTH, IMG_HEIGHT, null);
		}
	}

	/**
	 * Types 2, 3 and 4 attach the record's preview.png as a file URI stream; type 99 sends the
	 * note text as the body; any other type only shows a toast.
	 */
	private void registerEmailSendClickListener(View v,
			final EducationRecord currentRecord) {
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				String fileName = null;

				switch (currentRecord.getRecordType()) {
				case 2:
					fileName = EducationRecordUtil.getFileName(
							currentRecord.getUserId(), currentRecord.getId(),
							"preview.png");
					break;
				case 99:

					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
					intent.putExtra(Intent.EXTRA_TEXT, FileHandlerUtil
							.readFile(EducationRecordUtil.getFileName(
									currentRecord.getUserId(),
									currentRecord.getId(),
									"notetext.txt")));

					intent.setType("message/rfc822");
					sendIntent(intent);
					// Returns early so the attachment branch below does not run for notes.
					return;
				case 3:
					fileName = EducationRecordUtil.getFileName(
							currentRecord.getUserId(), currentRecord.getId(),
							"preview.png");
					break;
				case 4:
					fileName = EducationRecordUtil.getFileName(
							currentRecord.getUserId(), currentRecord.getId(),
							"preview.png");
					break;
				default:
					break;
				}

				if (fileName == null || fileName.equals("")) {
					Toast.makeText(mContext, "暂不支持", Toast.LENGTH_SHORT).show();
				} else {
					File file = new File(fileName);
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.putExtra(Intent.EXTRA_SUBJECT, "分享");
					intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
					intent.setType("message/rfc822");
					sendIntent(intent);
				}

			}
		});
	}

	/**
	 * Shows a dialog with a text field; a non-empty trimmed name is stored through
	 * EducationRecordManager and the list redraws.
	 */
	private void registerRenameClickListener(final View view,
			final EducationRecord currentRecord) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				AlertDialog.Builder alert = new AlertDialog.Builder(mContext)
						.setTitle("提示");
				alert.setMessage("请输入新的名称？");
				View renameDialog = mInflater.inflate(
						R.layout.rename_dialog, null);
				final TextView textView = (TextView) renameDialog
						.findViewById(R.id.rename_title);
				final EditText editText = (EditText) renameDialog
						.findViewById(R.id.rename_name);

				alert.setView(renameDialog);

				alert.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String newNameStr = editText.getText()
										.toString().trim();
								LogTag.i(TAG, "得到重命名" + newNameStr);
								if (newNameStr == null
										|| newNameStr.equals("")) { // 再次设置
									textView.setText("名称不能为空");
									// Setting the dialog's private mShowing field (looked up on
									// the superclass of its runtime class) to false makes the
									// automatic close after the button click see an already closed
									// dialog, so it stays open and shows the empty-name message.
									try {
										Field field = dialog.getClass()
												.getSuperclass()
												.getDeclaredField("mShowing");
										field.setAccessible(true);
										// 将mShowing变量设为false，表示对话框已关闭

										field.set(dialog, false);
									} catch (Exception e) {
										e.printStackTrace();
									}

								} else {
									textView.setText("");
									currentRecord.setName(newNameStr);
									EducationRecordManager.renameRecord(
											mContext, currentRecord);
									dataChanged();

									// Sets mShowing back to true so this click closes the dialog
									// normally after an earlier empty attempt.
									try {
										Field field = dialog.getClass()
												.getSuperclass()
												.getDeclaredField("mShowing");
										field.setAccessible(true);
										// 将mShowing变量设为true，使对话框可以正常关闭
										field.set(dialog, true);
									} catch (Exception e) {
										e.printStackTrace();
									}

								}

							}
						});

				alert.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Restores mShowing to true so Cancel closes the dialog even after
								// an empty-name attempt has left it false.
								try {
									Field field = dialog.getClass()
											.getSuperclass()
											.getDeclaredField("mShowing");
									field.setAccessible(true);
									// 将mShowing变量设为true，使对话框可以正常关闭
									field.set(dialog, true);
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						});

				alert.show();

			}
		});
	}

	/**
	 * Looks up every child view once per inflated row; recordName is cast to EditText, so the
	 * layout must use one there.
	 */
	private ViewHolder getNewViewHolder(View convertView) {
		ViewHolder viewHolder;
		viewHolder = new ViewHolder();
		viewHolder.imageView = (ImageView) convertView
				.findViewById(R.id.educationrecord_item_imageview);
		viewHolder.recordName = (EditText) convertView
				.findViewById(R.id.educationrecord_name);
		viewHolder.createTime = (TextView) convertView
				.findViewById(R.id.educationrecord_time);
		viewHolder.userName = (TextView) convertView
				.findViewById(R.id.educationrecord_username);
		viewHolder.content = (TextView) convertView
				.findViewById(R.id.educationrecord_item_content);
		viewHolder.rename = (ImageButton) convertView
				.findViewById(R.id.educationrecord_rename);
		viewHolder.email_send = (ImageButton) convertView
				.findViewById(R.id.educationrecord_email_send);
		viewHolder.selectBtn = (ImageButton) convertView
				.findViewById(R.id.educationrecord_selectbtn);
		viewHolder.share = (ImageButton) convertView
				.findViewById(R.id.educationrecord_share);
		viewHolder.shareIcon = (ImageView) convertView
				.findViewById(R.id.educationrecord_share_icon);
		viewHolder.icon = (ImageView) convertView
				.findViewById(R.id.educationrecord_item_icon);
		viewHolder.download = (ImageButton) convertView
				.findViewById(R.id.educationrecord_download);
		viewHolder.progressBar = (HorizontalProgressBarView) convertView
				.findViewById(R.id.educationrecord_progressbar);
		viewHolder.type_icon = (ImageView) convertView
				.findViewById(R.id.educationrecord_item_type_icon);
		return viewHolder;
	}

	/**
	 * Logs a statistic before launching. If no activity accepts the intent, it opens email account
	 * setup instead: an explicit setup activity below SDK 14, the CREATE_ACCOUNT action from 14
	 * on. A toast shows if that fails too.
	 */
	public void sendIntent(Intent intent) {

		// 统计
		StatisticDataUtil.readEmailInfo(ReaderPageView.PAGE_NUM_INDEX,
				System.currentTimeMillis());

		try {
			mContext.startActivity(intent);
		} catch (Exception e) {
			try {
				if (AndroidUtils.getAndroidSdkVersionCode() < 14) {
					Intent i = new Intent();
					i.setClassName("com.android.email",
							"com.android.email.activity.setup.AccountSetupBasics");
					i.putExtra("FLOW_MODE", 1);
					mContext.startActivity(i);
				} else {
					Intent i2 = new Intent("com.android.email.CREATE_ACCOUNT");
					i2.putExtra("FLOW_MODE", 0);
					mContext.startActivity(i2);
				}
			} catch (Exception e2) {
				Toast.makeText(mContext, "配置失败", Toast.LENGTH_SHORT).show();
			}
		}

	}

	class ViewHolder {
		ImageView imageView;
		EditText recordName;
		TextView createTime;
		TextView userName;
		TextView content;
		ImageButton rename;
		ImageButton email_send;
		ImageButton selectBtn;
		ImageButton share;
		ImageButton download;
		ImageView shareIcon;
		ImageView icon;
		ImageView type_icon;
		/**
		 * URL of the download this holder last started or was bound to; null or empty when none.
		 */
		String url;
		HorizontalProgressBarView progressBar;
	}

	class ViewBar {
		TextView textView;
	}

	/**
	 * Bad JSON is logged and ignored; a missing zipurl makes getString throw, which is caught
	 * before any download starts. The holder URL is set first so later getView calls recognise
	 * this download.
	 */
	public void downloadFileFromMeta(String meta,
			EducationRecord educationRecord, ViewHolder viewHolder) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(meta);
		} catch (JSONException e) {
			e.printStackTrace();
			LogTag.i(TAG, "json解析失败");
			return;
		}

		try {
			String downloadUrl = jsonObject.getString("zipurl");
			viewHolder.url = downloadUrl;// 设置url为当前的下载地址
			String userId = educationRecord.getUserId();
			String bookId = educationRecord.getBookId();
			String fileLocalPath = EducationRecordUtil
					.getFileDownloadManager(userId, bookId);
			String filepath = fileLocalPath + File.separatorChar
					+ educationRecord.getId() + ".zip";

			DownloadFileManager.getInstance().startDownload(downloadUrl,
					filepath,
					new DownloadListenerImpl(educationRecord, userId, viewHolder));
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Clears the selection, then marks every record row unchecked; headers get no entry. Example:
	 * [header, record, record] leaves keys 1 and 2 false. Does not call notifyDataSetChanged
	 * itself.
	 */
	public void setList(List<EducationRecord> list) {
		mSelectedMap.clear();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getId() != null
						&& !list.get(i).getId().equals("")) {
					mSelectedMap.put(i, false);
				}
			}
		}

		this.mDataList = list;
	}

	/**
	 * Same reset as setList, for the list already held, without replacing it.
	 */
	public void reFreshCheckBoxs() {
		mSelectedMap.clear();
		if (mDataList != null) {
			for (int i = 0; i < mDataList.size(); i++) {
				if (mDataList.get(i).getId() != null
						&& !mDataList.get(i).getId().equals("")) {
					mSelectedMap.put(i, false);
				}
			}
		}
	}

	/**
	 * The background must be a BitmapDrawable or null, or the cast throws. It is detached from the
	 * view before the bitmap is recycled so the view never draws a recycled bitmap.
	 */
	public void releaseBitmap(View v) {
		BitmapDrawable drawable = (BitmapDrawable) v.getBackground();
		v.setBackgroundDrawable(null);
		if (drawable != null) {
			Bitmap bitmap = drawable.getBitmap();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}

	/**
	 * Bound to one record and one row holder. isActive gates progress drawing and is switched by
	 * loadShareStateAndContent through DownloadFileManager's listener map, keyed by URL.
	 */
	private class DownloadListenerImpl extends DownloadListener {

		private ViewHolder viewHolder;

		private EducationRecord educationRecord;

		private String userId;

		private boolean isActive = true;

		public DownloadListenerImpl(EducationRecord educationRecord,
				String userId, ViewHolder viewHolder) {
			this.educationRecord = educationRecord;
			this.userId = userId;
			this.viewHolder = viewHolder;
		}

		@Override
		public void finishDownload(String filePath) {

			// Unties the holder first so its next binding does not treat the finished URL as its
			// own.
			viewHolder.url = null;

			int newShareState = 1;

			// Imports the downloaded file with share state 1 before the in-memory record is
			// updated.
			DownloadEducationManager.afterDownload(mContext, userId, filePath,
					newShareState);

			// 覆盖原有的数据库数据

			String oldPath = educationRecord.getFilePath();
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(educationRecord.getMeta());
			} catch (JSONException e) {
				e.printStackTrace();
				LogTag.i(TAG, "json解析失败");
				// On unparsable meta the record keeps its zipurl and file path and the dialog is
				// not refreshed.
				return;
			}
			jsonObject.remove("zipurl");
			educationRecord.setMeta(jsonObject.toString());

			educationRecord.setFilePath("");
			educationRecord.setShareState(newShareState);

			File oldFile = new File(oldPath);
			// The folder holding the old file is deleted along with a sibling zip of the same
			// name; for an old path dir/rec/icon.png that is dir/rec and dir/rec.zip.
			String zipPath = oldFile.getParentFile().getPath();
			FileHandlerUtil.deleteDirectory(zipPath);// 删除相应的目录中数据

			File zipFile = new File(zipPath + ".zip");
			zipFile.delete();

			mEducationRecordDialog.NotifyDataSetChanged();
		}

		@Override
		public void downloading(int rate) {
			if (isActive) {
				mEducationRecordDialog.refreshProgressBar(
						viewHolder.progressBar, rate);
			}
		}

		public void setActive(boolean isActive) {
			this.isActive = isActive;
		}
	}

	/**
	 * True when meta cannot be parsed or has no or an empty zipurl, false when a URL is still
	 * pending.
	 */
	public static boolean isDownload(String meta) {
		boolean download;
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(meta);
		} catch (JSONException e) {
			e.printStackTrace();
			return true;
		}

		String downloadUrl = null;
		if (jsonObject != null) {
			downloadUrl = jsonObject.optString("zipurl");
		}

		if (downloadUrl == null || downloadUrl.equals("")) {
			download = true;
		} else {
			download = false;
		}

		return download;

	}

	/**
	 * Flips the position's flag and repaints only this row's checkbox, without a full list redraw.
	 */
	public class OnClickCheckBoxListener implements View.OnClickListener {
		private int position;

		private ViewHolder viewHolder;

		public OnClickCheckBoxListener(int position, ViewHolder viewHolder) {
			this.position = position;
			this.viewHolder = viewHolder;
		}

		@Override
		public void onClick(View arg0) {
			if (mSelectedMap.get(position)) {
				mSelectedMap.put(position, false);
				viewHolder.selectBtn
						.setBackgroundResource(R.drawable.educationrecord_checkbox_unchecked);
			} else {
				mSelectedMap.put(position, true);
				viewHolder.selectBtn
						.setBackgroundResource(R.drawable.educationrecord_checkbox_checked);
			}
		}
	}

	/**
	 * Acts only when the record's folder exists. Types 3, 4 and 99 close the dialog and open on
	 * the record's page: ViewerActivity pages are 0-based and pageNum is 1-based, so for pageNum 5
	 * and current page 4 the record opens at once; otherwise it opens in the scroll callback.
	 */
	public class OnClickContentListener implements View.OnClickListener {

		private EducationRecord mEducationRecord;

		public OnClickContentListener(EducationRecord educationRecord) {
			this.mEducationRecord = educationRecord;
		}

		@Override
		public void onClick(View v) {
			String path = EducationRecordUtil.getFileName(
					mEducationRecord.getUserId(), mEducationRecord.getId(),
					null);
			if (new File(path).exists()) {// 是否是下载数据
				switch (mEducationRecord.getRecordType()) {
				case 3:
					final String userId = mEducationRecord.getUserId();
					final String bookId = mEducationRecord.getBookId();
					mEducationRecordDialog.dismiss();
					if (((ViewerActivity) mContext).getCurrentPageNum() == mEducationRecord
							.getPageNum() - 1) {
						loadAnno(userId, bookId);
					} else {

						((ViewerActivity) mContext).scrollPageCallBack(
								mEducationRecord.getPageNum() - 1,
								new ScrollPageCallBack() {

									@Override
									public void finish() {
										loadAnno(userId, bookId);
									}

								});
					}
					break;
				case 4:
					final String userId2 = mEducationRecord.getUserId();
					final String bookId2 = mEducationRecord.getBookId();
					mEducationRecordDialog.dismiss();
					if (((ViewerActivity) mContext).getCurrentPageNum() == mEducationRecord
							.getPageNum() - 1) {
						loadRecordScreen(userId2, bookId2);
					} else {

						((ViewerActivity) mContext).scrollPageCallBack(
								mEducationRecord.getPageNum() - 1,
								new ScrollPageCallBack() {

									@Override
									public void finish() {
										loadRecordScreen(userId2, bookId2);
									}

								});
					}
					break;
				case 2:
					if (mDialog == null) {
						mDialog = new ShowPictureDialog(mContext, false);
					}
					String previewPath = EducationRecordUtil.getFileName(
							mEducationRecord.getUserId(),
							mEducationRecord.getId(),
							"preview.png");
					String endorsePath = EducationRecordUtil.getFileName(
							mEducationRecord.getUserId(),
							mEducationRecord.getId(),
							"endorse.png");

					// Prefers preview.png, falls back to endorse.png, and shows nothing when
					// neither file exists.
					if (new File(previewPath).exists()) {
						mDialog.show(previewPath);
					} else if (new File(endorsePath).exists()) {
						mDialog.show(endorsePath);
					}
					break;
				case 99:
					mEducationRecordDialog.dismiss();

					if (((ViewerActivity) mContext).getCurrentPageNum() == mEducationRecord
							.getPageNum() - 1) {
						loadNoteWidget(mEducationRecord);
					} else {
						((ViewerActivity) mContext).scrollPageCallBack(
								mEducationRecord.getPageNum() - 1,
								new ScrollPageCallBack() {

									@Override
									public void finish() {
										loadNoteWidget(mEducationRecord);
									}
								});
					}

					break;
				default:
					break;
				}
			}
		}

		/**
		 * Shows the note now if the viewer is ready; otherwise flags auto-init and stores the
		 * record for the viewer to pick up.
		 */
		private void loadNoteWidget(EducationRecord currentRecord) {
			if (((ViewerActivity) mContext).isInitlized()) {
				((ViewerActivity) mContext)
						.checkForShowNoteWidget(currentRecord);
			} else {
				((ViewerActivity) mContext).setAutoInitNoteWidget(true);
				((ViewerActivity) mContext)
						.setTempEducationRecord(currentRecord);
			}
		}

		/**
		 * Unlike the other loaders, readiness here is checked with isFinish, and playback starts
		 * through the viewer's handler.
		 */
		private void loadRecordScreen(final String userId, final String bookId) {
			if (((ViewerActivity) mContext).isFinish()) {
				((ViewerActivity) mContext).getmAViewHandler().onPlay(
						mEducationRecord);
			} else {
				((ViewerActivity) mContext).setAutoInitRecordScreen(true);
				((ViewerActivity) mContext)
						.setTempEducationRecord(mEducationRecord);
			}

		}

		/**
		 * Either branch then fires ClassChange with 1 on the viewer's button bar; only the
		 * annotation setup differs with readiness.
		 */
		private void loadAnno(final String userId, final String bookId) {

			if (((ViewerActivity) mContext).isInitlized()) {

				((ViewerActivity) mContext).initAnnotationView(userId, bookId,
						true, mEducationRecord);

				((ViewerActivity) mContext).mGeneralButtonBar
						.clickEvent(IGeneralButtonListener.BtnCallbackType.ClassChange, 1);
			} else {
				((ViewerActivity) mContext).setAutoInitAnnotation(true);
				((ViewerActivity) mContext)
						.setAutoInitAnnotationId(mEducationRecord);

				((ViewerActivity) mContext).mGeneralButtonBar
						.clickEvent(IGeneralButtonListener.BtnCallbackType.ClassChange, 1);
			}
		}
	}

	/**
	 * Hides the button at once so a second tap cannot start the same download twice.
	 */
	public class OnClickDownloadListener implements View.OnClickListener {

		private ViewHolder viewHolder;

		private EducationRecord educationRecord;

		public OnClickDownloadListener(ViewHolder viewHolder,
				EducationRecord educationRecord) {
			this.viewHolder = viewHolder;
			this.educationRecord = educationRecord;
		}

		@Override
		public void onClick(View v) {
			String meta = educationRecord.getMeta();
			v.setVisibility(View.GONE);
			// A plain substring test on the raw meta text; downloadFileFromMeta then does the real
			// parsing.
			if (meta.contains("zipurl")) {
				downloadFileFromMeta(meta, educationRecord, viewHolder);
			}
		}
	}

	/**
	 * The clickable guard lives in this instance; getView creates a new instance on each bind of a
	 * state-0 row, so a redraw resets the guard.
	 */
	public class OnClickShareBtn implements View.OnClickListener {

		private boolean clickable = true;

		private EducationRecord educationRecord;

		public OnClickShareBtn(EducationRecord educationRecord) {
			this.educationRecord = educationRecord;
		}

		@Override
		public void onClick(final View v) {
			if (educationRecord.getShareState() == 0) {
				if (clickable) {
					clickable = false;

					// Shares a copy: the original folder is copied to the copy's folder and
					// uploaded from there, and the original record keeps its files.
					EducationRecord tempShareRecord = educationRecord.copy();
					EducationRecordManager.prepareToDelete(tempShareRecord);
					String oldPath = EducationRecordUtil.getFileName(
							educationRecord.getUserId(),
							educationRecord.getId(), null);
					final String newPath = EducationRecordUtil.getFileName(
							tempShareRecord.getUserId(),
							tempShareRecord.getId(), null);
					boolean copyFolder = FileHandlerUtil.copyFolder(oldPath,
							newPath);

					// A failed folder copy re-enables the button without uploading.
					if (copyFolder) {
						ShareEducationRecordManager.shareEducation(mContext,
								tempShareRecord,
								new UploadShareManager.OnFinishShareListener() {

									@Override
									public void onFinishShare() { // 标记为已经分享状态
										IEducationRecordDao iDao = null;
										try {
											iDao = new EducationRecordDao(
													mContext);
											// Success marks the original record as shared (-1) in
											// the database, swaps the button drawable, removes the
											// temporary copy and detaches this listener.
											educationRecord
													.setShareState(-1);

											iDao.updateEducationRecordByID(educationRecord);
										} catch (Exception e) {

										} finally {
											iDao.close();
										}

										mEducationRecordDialog
												.changeViewDrawable(
														v,
														R.drawable.educationrecord_share_btn_shared);
										FileHandlerUtil
												.deleteDirectory(newPath);
										v.setOnClickListener(null);
									}

									@Override
									public void onFailedShare() { // 提示分享失败

										mEducationRecordDialog
												.showToast("分享失败");
										// On failure the temporary folder stays and the button can
										// be tapped again.
										clickable = true;
									}
								});
					} else {
						clickable = true;
					}
				} else {
					mEducationRecordDialog.showToast("正在为您分享此数据，请稍等...");
				}

			}
		}
	}

}
