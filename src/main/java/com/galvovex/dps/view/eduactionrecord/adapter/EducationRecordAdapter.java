/*
 * Binds a list of education records to rows of a list shown inside an EducationRecordDialog, and
 * handles the clicks on those rows. getView picks a one-line bar row for entries without an id and
 * a full row for real records, then fills title, time, owner, share state and a type-specific
 * preview. Records whose meta carries a non-empty zipurl are shown as downloadable and are wired
 * to DownloadFileManager through DownloadListenerImpl. An edit mode, set through setEdit, swaps
 * the open-on-click behaviour for a checkbox toggle backed by a position-keyed SparseBooleanArray,
 * and shows the rename, email and share buttons. setList must run before the list is drawn, since
 * getView and getItem index mDataList directly; content clicks move the hosting ReaderActivity or
 * ViewerActivity to the record's page.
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

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.core.ViewerActivity;
import com.galvovex.dps.core.readerpage.ReaderActivity;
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

public class EducationRecordAdapter extends BaseAdapter {

	private static final String TAG = "EducationRecordAdapter";
	/**
	 * 图片的宽度，单位像素
	 */
	private static final int IMG_WIDTH = 90;

	/**
	 * 图片的高度，单位像素
	 */
	private static final int IMG_HEIGHT = 70;

	private final LayoutInflater mInflater;

	/**
	 * Backing list set by setList; getCount treats null as empty, but getItem and getView index it
	 * directly.
	 */
	private List<EducationRecord> mDataList;

	private Context mContext;

	/**
	 * Checked state per list position, used in edit mode. setList and reFreshCheckBoxs seed false
	 * only at positions of records with a non-empty id; SparseBooleanArray.get returns false for
	 * any absent key, so other positions also read as unchecked.
	 */
	private SparseBooleanArray mSelectedMap;

	/**
	 * Picture viewer created on the first click on a screen-capture record and reused for later
	 * ones.
	 */
	private ShowPictureDialog mDialog;
	/**
	 * 图片加载工作。
	 */
	private ImageWorker mImageWork;

	private SharedPreferences mSharedPreferences = null;

	/**
	 * Owning dialog: it receives progress updates, toasts, drawable changes and list refreshes,
	 * and is dismissed before moving to a record's page.
	 */
	private EducationRecordDialog mEducationRecordDialog;

	/**
	 * Read by getView and loadTitleAndCreateTimeAndOwner on each bind, so a change through setEdit
	 * only shows once the rows are redrawn.
	 */
	private boolean isEdit = false;

	public synchronized List<EducationRecord> getList() {
		return mDataList;
	}

	public EducationRecordAdapter(Context context, EducationRecordDialog dialog) {
		super();
		mSharedPreferences = context.getSharedPreferences("data",
				Context.MODE_PRIVATE);
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mImageWork = new ImageWorker(mContext, 1);
		mSelectedMap = new SparseBooleanArray();
		this.mEducationRecordDialog = dialog;
	}

	public SparseBooleanArray getSelectedArray() {
		return mSelectedMap;
	}

	private void dataChanged() {
		notifyDataSetChanged();
	}

	/**
	 * Replaces the map outright; later toggles and getView use the new instance, so a caller still
	 * holding the old one from getSelectedArray no longer sees changes.
	 */
	public void setIsSelected(SparseBooleanArray selectedArray) {
		mSelectedMap = selectedArray;
	}

	public boolean isEdit() {
		return isEdit;
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}

	/**
	 * 根据图片文件路径移除缓存图片。
	 * 
	 * @param path
	 *            图片文件路径。
	 */
	public void removeImageCacheByPath(String path) {
		mImageWork.removeImage(path);
	}

	@Override
	public int getCount() {
		return mDataList != null ? mDataList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they shift when setList drops entries.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Entries with a null or empty id are section bars that only show their name; everything
		// else is a full record row.
		EducationRecord educationRecord = mDataList.get(position);
		if (educationRecord.getId() == null
				|| educationRecord.getId().equals("")) {
			final ViewBar viewBar;
			if (convertView == null) {
				viewBar = new ViewBar();
				convertView = mInflater.inflate(
						R.layout.educationrecord_list_item_bar, null);
				viewBar.textView = (TextView) convertView
						.findViewById(R.id.educationrecord_bar);
				convertView.setTag(viewBar);
			} else {
				// Bar rows and record rows share one pool of recycled views, because
				// getViewTypeCount is not overridden and BaseAdapter reports one type, so the
				// tag's class decides whether convertView can be reused or a new row must be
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
			viewBar.textView.setText(educationRecord.getName());
		} else {
			final ViewHolder viewHolder;
			if (convertView == null) {
				// Pad and phone use different row layouts; getNewViewHolder looks up the same ids
				// in either one.
				if (DPSApplication.isPad) {
					convertView = mInflater.inflate(
							R.layout.educationrecord_listview_item, null);
				} else {
					convertView = mInflater.inflate(
							R.layout.educationrecord_listview_item_phone, null);
				}
				viewHolder = getNewViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				if (convertView.getTag() instanceof ViewHolder) {
					viewHolder = (ViewHolder) convertView.getTag();
				} else {
					if (DPSApplication.isPad) {
						convertView = mInflater.inflate(
								R.layout.educationrecord_listview_item, null);
					} else {
						convertView = mInflater
								.inflate(
										R.layout.educationrecord_listview_item_phone,
										null);
					}
					viewHolder = getNewViewHolder(convertView);
					convertView.setTag(viewHolder);
				}
			}
			// Null when meta is not valid JSON; an empty object when meta is null or empty.
			JSONObject metaJsonObject = getMetaObject(educationRecord.getMeta());
			// 显示 创建时间、标题、所属用户、分享状态、内容
			loadTitleAndCreateTimeAndOwner(educationRecord, viewHolder, metaJsonObject);
			// A non-empty zipurl marks a record whose files still have to be downloaded.
			String url = null;
			if (metaJsonObject != null) {
				url = metaJsonObject.optString("zipurl");
			}

			loadShareStateAndContent(educationRecord, viewHolder, url);

			// 处理转发的笔记 分享状态为1，且有url。转发笔记编辑时，不显示检查框，只显示内容、标题、时间。
			if (url == null || url.equals("")
					|| educationRecord.getShareState() != 1) {
				// 注册点击展开效果监听器
				registOnClickContentViewListener(isEdit, position, viewHolder,
						educationRecord, convertView);
				// 编辑模式
				if (isEdit) {
					// Rename and email handlers are rebound on every bind because a recycled row
					// may now show a different record.
					viewHolder.rename.setVisibility(View.VISIBLE);
					viewHolder.email_send.setVisibility(View.VISIBLE);
					viewHolder.selectBtn.setVisibility(View.VISIBLE);
					registerRenameClickListener(viewHolder.rename,
							educationRecord);
					registerEmailSendClickListener(viewHolder.email_send,
							educationRecord);

					// The check drawable is restored from mSelectedMap because the ImageButton
					// keeps no checked state across recycling.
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
				viewHolder.selectBtn.setVisibility(View.GONE);
				viewHolder.rename.setVisibility(View.GONE);
				viewHolder.email_send.setVisibility(View.GONE);
				// 取消监听
				convertView.setOnClickListener(null);
			}
		}
		return convertView;
	}

	/**
	 * In edit mode a tap anywhere on the row toggles selection; otherwise it opens the record. The
	 * new listener replaces whatever the recycled row had.
	 */
	private void registOnClickContentViewListener(boolean isEdit,
			int position, ViewHolder viewHolder,
			final EducationRecord educationRecord, View convertView) {
		if (isEdit) {
			convertView.setOnClickListener(new OnClickCheckBoxListener(
					position, viewHolder));
		} else {
			convertView
					.setOnClickListener(new OnClickContentListener(
							educationRecord));
		}
	}

	/**
	 * Sets up the download controls from url, then fills the preview by record type: 2 screen
	 * capture, 3 annotation, 4 screen recording, 99 note.
	 */
	private void loadShareStateAndContent(
			final EducationRecord educationRecord, final ViewHolder viewHolder,
			String url) {
		// Passed to the preview loaders: true means the record's files are not local yet.
		boolean isDownload;
		if (url != null && !url.equals("")) {
			// 需要下载，则显示下载笔记界面
			isDownload = true;
			viewHolder.progressBar.setVisibility(View.VISIBLE);

			// 先查找是否正在下载，如果是则直接显示进度。不是则显示下载按钮，等待下载。
			if (DownloadFileManager.getInstance().isInTaskQueue(url)) {
				// viewHolder.url is the zipurl whose download was last started from or bound to this row. Rows
				// are recycled, so a holder may now show a different record: the old download's
				// listener is muted so its progress is not drawn onto this row, and it is unmuted
				// when the same record comes back.
				if (viewHolder.url != null && !viewHolder.url.equals("")) {
					// Example: the holder last tracked url A and now binds a record whose url B is
					// queued; A's listener is muted, and below a fresh listener is installed for
					// B.
					if (viewHolder.url != null && !viewHolder.url.equals(url)) {
						// 如果路径不同，标记之前路径任务停止刷新通知，记得要在单击下载的时候判断一下。
						DownloadListenerImpl impl = (DownloadListenerImpl) DownloadFileManager
								.getListenerMap().get(viewHolder.url);
						if (impl != null) {
							impl.setActive(false);
						}
					} else if (viewHolder.url != null
							&& viewHolder.url.equals(url)) {
						// 如果路径相同，标记任务开启刷新通知。
						DownloadListenerImpl impl = (DownloadListenerImpl) DownloadFileManager
								.getListenerMap().get(viewHolder.url);
						if (impl != null) {
							impl.setActive(true);
						}
					}
					// Progress restarts at zero for the newly bound row; the next downloading
					// callback redraws the real rate.
					viewHolder.progressBar.setProgress(0);
				}
				String userId = educationRecord.getUserId();
				String bookId = educationRecord.getBookId();
				// Example: a record with id 42 is written as 42.zip into the folder that
				// getFileDownloadManager returns for its user and book; downloadFileFromMeta
				// builds the same name.
				String fileDownloadPathManager = EducationRecordUtil
						.getFileDownloadManager(userId, bookId);
				String OutFileName = fileDownloadPathManager + File.separatorChar
						+ educationRecord.getId() + ".zip";
				// 因为Activity的ListView动态刷新内容，所以覆盖之前的下载监听。
				DownloadFileManager.getInstance().refreshListener(url,
						OutFileName,
						new DownloadListenerImpl(educationRecord,
								userId, viewHolder));
				// Remembered so the next bind of this holder can mute or unmute this download's
				// listener.
				viewHolder.url = url;
				viewHolder.download.setVisibility(View.GONE);
			} else {
				// 没在下载，显示下载按钮，等待下载。
				if (viewHolder.url != null && !viewHolder.url.equals("")) {
					// Not queued: if the holder points at another record's download that listener
					// is muted; if it points at this url the listener is re-enabled and the link
					// cleared, since nothing is running for it here.
					if (viewHolder.url != null && !viewHolder.url.equals(url)) {
						// 如果路径不同，标记之前路径任务停止刷新通知，记得要在单击下载的时候判断一下。
						DownloadListenerImpl impl = (DownloadListenerImpl) DownloadFileManager
								.getListenerMap().get(viewHolder.url);
						if (impl != null) {
							impl.setActive(false);
						}
					} else if (viewHolder.url != null
							&& viewHolder.url.equals(url)) {
						// 如果路径相同，标记任务开启刷新通知。
						DownloadListenerImpl impl = (DownloadListenerImpl) DownloadFileManager
								.getListenerMap().get(viewHolder.url);
						if (impl != null) {
							impl.setActive(true);
						}
						viewHolder.url = null;
					}
				}
				viewHolder.progressBar.setProgress(0);
				// The button is the only way to start this record's download;
				// OnClickDownloadListener hides it again on click, and it stays hidden on later
				// binds while the url is queued.
				viewHolder.download.setVisibility(View.VISIBLE);
			}

			viewHolder.download.setOnClickListener(new OnClickDownloadListener(
					viewHolder, educationRecord));
		} else {
			// 不需要下载，则显示文件笔记界面
			isDownload = false;
			// Local record: no download controls, and the bar is reset for the next reuse of this
			// row.
			viewHolder.download.setVisibility(View.GONE);
			viewHolder.progressBar.setVisibility(View.GONE);
			viewHolder.progressBar.setProgress(0);
		}

		switch (educationRecord.getRecordType()) {
		// 刷新截屏类型内容
		case 2:
			loadScreenCaptureView(educationRecord, viewHolder, isDownload);
			break;
		// 刷新批注类型内容
		case 3:

			loadAnnoView(educationRecord, viewHolder, isDownload);
			break;
		// 刷新录屏类型内容
		case 4:
			loadRecordScreenView(educationRecord, viewHolder, isDownload);
			break;
		// 刷新笔记内容
		case 99:
			loadNoteWidgetView(educationRecord, viewHolder, isDownload);
			break;

		}
	}

	/**
	 * Fills the text fields and the share controls. State -1 shows the shared-style button with no
	 * listener in edit mode and the share icon otherwise; 0 shows an active share button only in
	 * edit mode; 1 hides both and uses the shared-record icon.
	 */
	private void loadTitleAndCreateTimeAndOwner(
			final EducationRecord educationRecord, final ViewHolder viewHolder,
			JSONObject metaJsonObject) {
		// 刷新创建时间
		viewHolder.createTime.setText(EducationRecordUtil.formatTime(
				educationRecord.getTimeCreated(),
				1));
		// 刷新标题
		viewHolder.recordName.setText(educationRecord.getName());
		// 刷新所属用户
		viewHolder.userName.setText(metaJsonObject != null ? metaJsonObject.optString(
				"userName", "") : "");
		// 刷新分享状态
		switch (educationRecord.getShareState()) {
		case -1:
			// 初始化
			viewHolder.icon
					.setBackgroundResource(R.drawable.educationrecord_myrecord_icon_unse);
			if (isEdit) {
				viewHolder.share.setVisibility(View.VISIBLE);
				viewHolder.share
						.setBackgroundResource(R.drawable.educationrecord_share_btn_shared);
				// Clearing the listener matters because the button may come from a recycled row
				// whose record had state 0.
				viewHolder.share.setOnClickListener(null);
				viewHolder.shareIcon.setVisibility(View.GONE);
			} else {
				viewHolder.share.setVisibility(View.GONE);
				viewHolder.shareIcon.setVisibility(View.VISIBLE);
			}
			break;
		case 0:
			// 初始化
			viewHolder.icon
					.setBackgroundResource(R.drawable.educationrecord_myrecord_icon_unse);
			if (isEdit) {
				viewHolder.share.setVisibility(View.VISIBLE);
				viewHolder.share
						.setBackgroundResource(R.drawable.educationrecord_share_selector);
				viewHolder.share
						.setOnClickListener(new OnClickShareBtn(
								educationRecord));
			} else {
				viewHolder.share.setVisibility(View.GONE);
			}
			viewHolder.shareIcon.setVisibility(View.GONE);

			break;
		case 1:
			// 初始化
			viewHolder.icon
					.setBackgroundResource(R.drawable.educationrecord_sharerecord_icon_unse);
			viewHolder.share.setVisibility(View.GONE);
			viewHolder.shareIcon.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * Parse failures are swallowed and yield null, so callers must null-check; null or empty meta
	 * gives an empty object instead.
	 */
	private JSONObject getMetaObject(String meta) {
		JSONObject metaJsonObject = null;
		if (meta != null && !meta.equals("")) {
			try {
				metaJsonObject = new JSONObject(meta);
			} catch (JSONException e) {
			}
		} else {
			metaJsonObject = new JSONObject();
		}
		return metaJsonObject;
	}

	/**
	 * Notes show text instead of an image; the ImageView is made INVISIBLE rather than GONE, so it
	 * keeps its space in the row. Before download there is no notetext.txt to read, and the text
	 * is cleared so a recycled row does not show another note.
	 */
	private void loadNoteWidgetView(final EducationRecord educationRecord,
			final ViewHolder viewHolder, boolean isDownload) {
		viewHolder.content.setVisibility(View.VISIBLE);
		viewHolder.imageView.setVisibility(View.INVISIBLE);
		viewHolder.type_icon
				.setBackgroundResource(R.drawable.educationrecord_notewidget_icon);
		viewHolder.content.setBackgroundResource(R.drawable.note_bg);
		if (!isDownload) {
			String fileName = EducationRecordUtil.getFileName(
					educationRecord.getUserId(), educationRecord.getId(),
					"notetext.txt");
			String content = FileHandlerUtil.readFile(fileName);
			viewHolder.content.setText(content);
		} else {
			viewHolder.content.setText("");
		}
	}

	/**
	 * Before download the thumbnail comes from the record's own file path instead of
	 * recordIcon.png in the record folder; both loads are scaled to IMG_WIDTH by IMG_HEIGHT.
	 */
	private void loadScreenCaptureView(final EducationRecord educationRecord,
			final ViewHolder viewHolder, boolean isDownload) {
		viewHolder.imageView.setVisibility(View.VISIBLE);
		viewHolder.content.setVisibility(View.INVISIBLE);
		viewHolder.type_icon
				.setBackgroundResource(R.drawable.educationrecord_screencapture_icon);
		if (!isDownload) {
			String fileName = EducationRecordUtil.getFileName(
					educationRecord.getUserId(), educationRecord.getId(),
					"recordIcon.png");
			mImageWork.loadImage(fileName, viewHolder.imageView, IMG_WIDTH,
					IMG_HEIGHT, null);
		} else {
			mImageWork.loadImage(educationRecord.getFilePath(),
					viewHolder.imageView, IMG_WIDTH, IMG_HEIGHT, null);
		}
	}

	/**
	 * Same as loadScreenCaptureView but with the screen-recording type icon.
	 */
	private void loadRecordScreenView(final EducationRecord educationRecord,
			final ViewHolder viewHolder, boolean isDownload) {
		viewHolder.imageView.setVisibility(View.VISIBLE);
		viewHolder.content.setVisibility(View.INVISIBLE);
		viewHolder.type_icon
				.setBackgroundResource(R.drawable.educationrecord_recordscreen_icon);
		if (!isDownload) {
			String fileName = EducationRecordUtil.getFileName(
					educationRecord.getUserId(), educationRecord.getId(),
					"recordIcon.png");
			mImageWork.loadImage(fileName, viewHolder.imageView, IMG_WIDTH,
					IMG_HEIGHT, null);
		} else {
			mImageWork.loadImage(educationRecord.getFilePath(),
					viewHolder.imageView, IMG_WIDTH, IMG_HEIGHT, null);
		}
	}

	/**
	 * Same as loadScreenCaptureView but with the annotation type icon.
	 */
	private void loadAnnoView(final EducationRecord educationRecord,
			final ViewHolder viewHolder, boolean isDownload) {
		viewHolder.imageView.setVisibility(View.VISIBLE);
		viewHolder.content.setVisibility(View.INVISIBLE);
		viewHolder.type_icon
				.setBackgroundResource(R.drawable.educationrecord_annotation_icon);
		if (!isDownload) {
			String fileName = EducationRecordUtil.getFileName(
					educationRecord.getUserId(), educationRecord.getId(),
					"recordIcon.png");
			mImageWork.loadImage(fileName, viewHolder.imageView, IMG_WIDTH,
					IMG_HEIGHT, null);
		} else {
			mImageWork.loadImage(educationRecord.getFilePath(),
					viewHolder.imageView, IMG_WIDTH, IMG_HEIGHT, null);
		}
	}

	/**
	 * Types 2, 3 and 4 mail their preview.png as an attachment, type 99 mails the note text as the
	 * body, and any other type only shows a toast.
	 */
	private void registerEmailSendClickListener(View v,
			final EducationRecord educationRecord) {
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String path = null;
				switch (educationRecord.getRecordType()) {
				case 2:
					path = EducationRecordUtil.getFileName(
							educationRecord.getUserId(),
							educationRecord.getId(),
							"preview.png");
					break;
				case 3:
					path = EducationRecordUtil.getFileName(
							educationRecord.getUserId(),
							educationRecord.getId(),
							"preview.png");
					break;
				case 4:
					path = EducationRecordUtil.getFileName(
							educationRecord.getUserId(),
							educationRecord.getId(),
							"preview.png");
					break;
				case 99:
					break;
				}

				if (educationRecord.getRecordType() == 99) {
					// ACTION_SENDTO with a bare mailto: URI is answered only by mail apps;
					// sendIntent handles the case where none can take it.
					Intent i = new Intent(Intent.ACTION_SENDTO);
					i.setData(Uri.parse("mailto:"));
					i.putExtra(Intent.EXTRA_SUBJECT, "分享");
					i.putExtra(
							Intent.EXTRA_TEXT,
							FileHandlerUtil.readFile(EducationRecordUtil
									.getFileName(educationRecord.getUserId(),
											educationRecord.getId(),
											"notetext.txt")));
					sendIntent(i);
				} else if (path != null && !path.equals("")) {
					File f = new File(path);
					Intent i = new Intent(Intent.ACTION_SENDTO);
					i.setData(Uri.parse("mailto:"));
					i.putExtra(Intent.EXTRA_SUBJECT, "分享");
					i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
					sendIntent(i);
				} else {
					Toast.makeText(mContext, "暂不支持", Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	/**
	 * On confirm, a non-blank trimmed name is stored on the record, persisted through
	 * EducationRecordManager.renameRecord and the list redrawn; a blank name shows an error inside
	 * the dialog instead.
	 */
	private void registerRenameClickListener(View v,
			final EducationRecord educationRecord) {
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
						.setTitle("提示");
				builder.setMessage("请输入新的名称？");
				View renameDialog = mInflater.inflate(
						R.layout.rename_dialog, null);
				final TextView remindMessage = (TextView) renameDialog
						.findViewById(R.id.rename_title);
				final EditText editText = (EditText) renameDialog
						.findViewById(R.id.rename_name);
				builder.setView(renameDialog);
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String newName = editText.getText().toString().trim();
						LogTag.i(TAG, "得到重命名" + newName);
						if (newName != null && !newName.equals("")) {
							remindMessage.setText("");
							educationRecord.setName(newName);
							EducationRecordManager.renameRecord(mContext,
									educationRecord);
							dataChanged();
							try {
								// The mShowing field is looked up on the dialog class's superclass
								// by reflection; if that fails the exception is only printed and
								// the dialog's usual button handling applies.
								Field field = dialog.getClass()
										.getSuperclass()
										.getDeclaredField("mShowing");
								field.setAccessible(true);
								// 将mShowing变量设为true，使窗口可以关闭
								field.set(dialog, true);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							remindMessage.setText("名称不能为空");
							// Writing false here is what keeps the dialog on screen after the
							// press, so the user can correct the name.
							try {
								Field field = dialog.getClass()
										.getSuperclass()
										.getDeclaredField("mShowing");
								field.setAccessible(true);
								// 将mShowing变量设为false，使窗口不关闭
								field.set(dialog, false);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
				// Cancel writes mShowing back to true, so a dialog kept open by an earlier blank
				// name can now close.
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							Field field = dialog.getClass().getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(true);
							// 将mShowing变量设为true，使窗口可以关闭
							field.set(dialog, true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				builder.show();
			}
		});
	}

	/**
	 * Looks up every row control by id; the holder's url starts null, meaning no download is tied
	 * to the row yet.
	 */
	private ViewHolder getNewViewHolder(View convertView) {
		final ViewHolder viewHolder = new ViewHolder();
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
	 * 发送Intent。
	 */
	public void sendIntent(Intent i) {

		// The email statistic is recorded before the launch, so it is counted even when no app
		// accepts the intent.
		StatisticDataUtil.readEmailInfo(ReaderPageView.PAGE_NUM_INDEX,
				System.currentTimeMillis());

		try {
			mContext.startActivity(i);
		} catch (Exception e1) {
			// Fallback when the intent cannot be started: open the system email account setup, by
			// explicit activity below API 14 and by the CREATE_ACCOUNT action otherwise, each with
			// its own FLOW_MODE value.
			try {
				if (AndroidUtils.getAndroidSdkVersionCode() < 14) {
					Intent i2 = new Intent();
					i2.setClassName("com.android.email",
							"com.android.email.activity.setup.AccountSetupBasics");
					i2.putExtra("FLOW_MODE", 1);
					mContext.startActivity(i2);
				} else {
					Intent i1 = new Intent("com.android.email.CREATE_ACCOUNT");
					i1.putExtra("FLOW_MODE", 0);
					mContext.startActivity(i1);
				}
				// The first failure is logged only after the fallback launched; if the fallback
				// also fails, its error is logged and a toast reports the failure.
				LogTag.i(e1.toString());
			} catch (Exception e2) {
				LogTag.i(e2.toString());
				Toast.makeText(mContext, "配置失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Starts the download for its record; a new one is made on each bind, so it always carries the
	 * record the holder currently shows.
	 */
	public class OnClickDownloadListener implements View.OnClickListener {

		private EducationRecord educationRecord;
		private ViewHolder viewHolder;

		public OnClickDownloadListener(ViewHolder viewHolder,
				EducationRecord educationRecord) {
			this.viewHolder = viewHolder;
			this.educationRecord = educationRecord;
		}

		@Override
		public void onClick(View v) {
			String meta = educationRecord.getMeta();
			// The button is hidden before the download starts; loadShareStateAndContent keeps it
			// hidden on later binds while the url stays queued.
			v.setVisibility(View.GONE);
			// Only a substring test; downloadFileFromMeta does the real parse and returns quietly
			// on bad JSON or a missing zipurl.
			if (meta.contains("zipurl")) {
				downloadFileFromMeta(meta, educationRecord, viewHolder);
			}
		}
	}

	/**
	 * Receives download callbacks for one record and draws progress into the holder it was created
	 * with. Because holders are recycled, isActive lets loadShareStateAndContent silence a
	 * listener whose holder now shows another record.
	 */
	private class DownloadListenerImpl extends DownloadListener {

		private EducationRecord educationRecord;
		private String userId;
		private ViewHolder viewHolder;
		private boolean isActive = true;

		public DownloadListenerImpl(EducationRecord educationRecord,
				String userId, ViewHolder viewHolder) {
			this.educationRecord = educationRecord;
			this.userId = userId;
			this.viewHolder = viewHolder;
		}

		@Override
		public void finishDownload(String downloadPath) {
			// Clearing the link first means the next bind of this holder treats it as free.
			viewHolder.url = null;

			// 成功下载后更新笔记信息，分享状态为1
			int shareState = 1;
			// After afterDownload, the in-memory record is brought in line below: zipurl dropped
			// from meta, file path cleared and share state 1, so the next bind shows it as a local
			// row with the shared-record icon.
			DownloadEducationManager.afterDownload(mContext, userId,
					downloadPath, shareState);

			// 因为后台已经完成任务，所以要自行更新记录。
			String placeHolderFilePath = educationRecord.getFilePath();
			JSONObject jsonObject = null;
			try {
				jsonObject = new JSONObject(educationRecord.getMeta());
			} catch (JSONException e) {
				e.printStackTrace();
				LogTag.i(TAG, "json解析失败");
				// On bad meta the method stops here, after afterDownload already ran, so the list
				// is not refreshed and the folder below is kept.
				return;
			}
			jsonObject.remove("zipurl");
			educationRecord.setMeta(jsonObject.toString());
			educationRecord.setFilePath("");
			educationRecord.setShareState(shareState);

			// 删除目录
			File file = new File(placeHolderFilePath);
			String s = file.getParentFile().getPath();
			FileHandlerUtil.deleteDirectory(s);
			// 删除压缩包
			File deleteFile = new File(s + ".zip");
			deleteFile.delete();

			// 刷新列表
			mEducationRecordDialog.NotifyDataSetChanged();
		}

		@Override
		public void downloading(int rate) {
			// Progress goes through the dialog rather than straight to the bar, and is skipped
			// while this holder shows another record.
			if (isActive) {
				mEducationRecordDialog.refreshProgressBar(viewHolder.progressBar, rate);
			}
		}

		public void setActive(boolean isActive) {
			this.isActive = isActive;
		}
	}

	/**
	 * Parses meta, links the holder to the zipurl so later binds can rebind its listener, and
	 * queues the download to the same id.zip path that loadShareStateAndContent builds. A missing
	 * zipurl makes getString throw, which is only printed, and then nothing is queued or linked.
	 */
	public void downloadFileFromMeta(String meta,
			EducationRecord educationRecord, ViewHolder viewHolder) {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(meta);
		} catch (JSONException e) {
			e.printStackTrace();
			LogTag.i(TAG, "json解析失败");
			return;
		}
		String url;
		try {
			url = jsonObject.getString("zipurl");
			viewHolder.url = url;
			String userId = educationRecord.getUserId();
			String bookId = educationRecord.getBookId();
			String fileDownloadPathManager = EducationRecordUtil
					.getFileDownloadManager(userId, bookId);
			String OutFileName = fileDownloadPathManager + File.separatorChar
					+ educationRecord.getId() + ".zip";
			DownloadFileManager.getInstance().startDownload(url, OutFileName,
					new DownloadListenerImpl(educationRecord,
							userId, viewHolder));
		} catch (JSONException e3) {
			e3.printStackTrace();
		}
	}

	/**
	 * Resets every selection, seeds false for positions of real records, and removes entries named
	 * "-1" from the given list itself, so the caller's list changes too. Example with names a, -1,
	 * -1, b: both -1 entries are removed at index 1 in turn and b ends at index 1.
	 */
	public void setList(List<EducationRecord> dataList) {
		mSelectedMap.clear();
		if (dataList != null) {
			for (int i = 0; i < dataList.size(); i++) {
				if (dataList.get(i).getId() != null
						&& !dataList.get(i).getId().equals("")) {
					mSelectedMap.put(i, false);
				}
				if (dataList.get(i).getName().equals("-1")) {
					dataList.remove(i);
					// 下一项已移到当前位置，需重新检查
					i--;
				}
			}
		}
		mDataList = dataList;
	}

	/**
	 * Clears all checks for the current list without changing it, seeding false at each real
	 * record's position as setList does.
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
	 * 点击勾选按钮监听器
	 */
	public class OnClickCheckBoxListener implements View.OnClickListener {
		private int position;
		private ViewHolder viewHolder;

		public OnClickCheckBoxListener(int position, ViewHolder viewHolder) {
			this.position = position;
			this.viewHolder = viewHolder;
		}

		@Override
		public void onClick(View v) {
			// Flips the stored state and the drawable together without notifyDataSetChanged, so
			// only this row changes; the bound position is the same key getView reads.
			if (mSelectedMap.get(position)) {
				// 设置为未选中
				mSelectedMap.put(position, false);
				viewHolder.selectBtn
						.setBackgroundResource(R.drawable.educationrecord_checkbox_unchecked);
			} else {
				// 设置为选中
				mSelectedMap.put(position, true);
				viewHolder.selectBtn
						.setBackgroundResource(R.drawable.educationrecord_checkbox_checked);
			}
		}
	}

	/**
	 * Opens a record in place: type 2 in the picture dialog, types 3, 4 and 99 on their page in
	 * the hosting activity. Nothing happens unless the path EducationRecordUtil.getFileName builds
	 * with no file name exists.
	 */
	public class OnClickContentListener implements View.OnClickListener {

		private EducationRecord mEducationRecord;

		public OnClickContentListener(EducationRecord educationRecord) {
			mEducationRecord = educationRecord;
		}

		@Override
		public void onClick(View v) {
			// 激活读者效果
			String path = EducationRecordUtil.getFileName(
					mEducationRecord.getUserId(), mEducationRecord.getId(),
					null);
			File file = new File(path);
			if (file.exists()) {
				switch (mEducationRecord.getRecordType()) {
				case 2:
					if (mDialog == null) {
						mDialog = new ShowPictureDialog(mContext, false);
					}
					String picPath = EducationRecordUtil.getFileName(
							mEducationRecord.getUserId(),
							mEducationRecord.getId(),
							"preview.png");
					String endorsePath = EducationRecordUtil.getFileName(
							mEducationRecord.getUserId(),
							mEducationRecord.getId(),
							"endorse.png");
					File previewFile = new File(picPath);
					File endorseFile = new File(endorsePath);
					// preview.png wins over endorse.png; with neither present no picture is shown.
					if (previewFile.exists()) {
						mDialog.show(picPath);
					} else if (endorseFile.exists()) {
						mDialog.show(endorsePath);
					}
					break;
				case 3:
					final String userId = mEducationRecord.getUserId();
					final String bookId = mEducationRecord.getBookId();
					// The list dialog is dismissed before any page change or scroll.
					mEducationRecordDialog.dismiss();
					if (mContext instanceof ReaderActivity) {
						// ReaderActivity counts pages from zero while records count from one: a
						// record on page 5 matches pager index 4 and is scrolled to index 4.
						// ViewerActivity compares and scrolls with the page number unchanged. On
						// the right page the action runs at once, otherwise in the scroll
						// callback.
						if (((ReaderActivity) mContext).getCurrentPagerIndex() == (mEducationRecord
								.getPageNum() - 1)) {
							loadAnno(userId, bookId);
						} else {
							((ReaderActivity) mContext).scrollPageCallBack(
									mEducationRecord.getPageNum() - 1,
									new ScrollPageCallBack() {

										@Override
										public void finish() {
											loadAnno(userId, bookId);
										}

									});
						}
					} else if (mContext instanceof ViewerActivity) {
						if (((ViewerActivity) mContext).getCurrentPageNum() == mEducationRecord
								.getPageNum()) {

							loadAnno(userId, bookId);
						} else {
							((ViewerActivity) mContext).scrollPageCallBack(
									mEducationRecord.getPageNum(),
									new ScrollPageCallBack() {

										@Override
										public void finish() {
											loadAnno(userId, bookId);
										}
									});
						}
					}
					break;

				// Same page handling as type 3, then the recording is played.
				case 4:
					final String userId2 = mEducationRecord.getUserId();
					final String bookId2 = mEducationRecord.getBookId();
					mEducationRecordDialog.dismiss();
					if (mContext instanceof ReaderActivity) {
						if (((ReaderActivity) mContext).getCurrentPagerIndex() == (mEducationRecord
								.getPageNum() - 1)) {
							loadRecordScreen(userId2, bookId2);
						} else {
							((ReaderActivity) mContext).scrollPageCallBack(
									mEducationRecord.getPageNum() - 1,
									new ScrollPageCallBack() {

										@Override
										public void finish() {
											loadRecordScreen(userId2, bookId2);
										}

									});
						}
					} else if (mContext instanceof ViewerActivity) {
						if (((ViewerActivity) mContext).getCurrentPageNum() == mEducationRecord
								.getPageNum()) {

							loadRecordScreen(userId2, bookId2);
						} else {
							((ViewerActivity) mContext).scrollPageCallBack(
									mEducationRecord.getPageNum(),
									new ScrollPageCallBack() {

										@Override
										public void finish() {
											loadRecordScreen(userId2, bookId2);
										}
									});
						}
					}
					break;
				// Same page handling as type 3, then the note is shown.
				case 99:
					mEducationRecordDialog.dismiss();
					if (mContext instanceof ReaderActivity) {
						if (((ReaderActivity) mContext).getCurrentPagerIndex() == (mEducationRecord
								.getPageNum() - 1)) {
							loadNoteWidget(mEducationRecord);
						} else {
							((ReaderActivity) mContext).scrollPageCallBack(
									mEducationRecord.getPageNum() - 1,
									new ScrollPageCallBack() {

										@Override
										public void finish() {
											loadNoteWidget(mEducationRecord);
										}

									});
						}
					} else if (mContext instanceof ViewerActivity) {
						if (((ViewerActivity) mContext).getCurrentPageNum() == mEducationRecord
								.getPageNum()) {

							loadNoteWidget(mEducationRecord);
						} else {
							((ViewerActivity) mContext).scrollPageCallBack(
									mEducationRecord.getPageNum(),
									new ScrollPageCallBack() {

										@Override
										public void finish() {
											loadNoteWidget(mEducationRecord);
										}
									});
						}
					}
					break;
				}
			}

		}

		/**
		 * Shows the note at once if the layout reports isInitlized; otherwise sets the auto-init
		 * flag and stores the record for later.
		 */
		private void loadNoteWidget(EducationRecord mCurrentRecord) {
			if (mContext instanceof ReaderActivity) {
				if (((ReaderActivity) mContext).getReaderLayout()
						.isInitlized()) {
					((ReaderActivity) mContext).getReaderLayout()
							.checkForShowNoteWidget(mCurrentRecord);
				} else {
					((ReaderActivity) mContext).getReaderLayout()
							.setAutoInitNoteWidget(true);
					((ReaderActivity) mContext).getReaderLayout()
							.setTempEducationRecord(mCurrentRecord);
				}
			} else if (mContext instanceof ViewerActivity) {
				if (((ViewerActivity) mContext).isInitlized()) {
					((ViewerActivity) mContext)
							.checkForShowNoteWidget(mCurrentRecord);
				} else {
					((ViewerActivity) mContext).setAutoInitNoteWidget(true);
					((ViewerActivity) mContext)
							.setTempEducationRecord(mCurrentRecord);
				}
			}
		}

		/**
		 * Plays the recording through the view handler once the layout reports isFinish; before
		 * that, sets the auto-init flag and stores the record.
		 */
		private void loadRecordScreen(String userId, String bookId) {
			if (mContext instanceof ReaderActivity) {
				if (((ReaderActivity) mContext).getReaderLayout().isFinish()) {
					((ReaderActivity) mContext).getReaderLayout()
							.getmAViewHandler().onPlay(mEducationRecord);
				} else {
					((ReaderActivity) mContext).getReaderLayout()
							.setAutoInitRecordScreen(true);
					((ReaderActivity) mContext).getReaderLayout()
							.setTempEducationRecord(mEducationRecord);
				}
			} else if (mContext instanceof ViewerActivity) {
				if (((ViewerActivity) mContext).isFinish()) {
					((ViewerActivity) mContext).getmAViewHandler().onPlay(
							mEducationRecord);
				} else {
					// 与打开录屏控件相同代码
					((ViewerActivity) mContext).setAutoInitRecordScreen(true);
					((ViewerActivity) mContext)
							.setTempEducationRecord(mEducationRecord);
				}
			}
		}

		/**
		 * Opens the annotation view for the record when the layout is initialised, or sets the
		 * auto-init flag with the record otherwise; in every branch the general button bar then
		 * gets a ClassChange click with argument 1.
		 */
		private void loadAnno(String userId, String bookId) {
			if (mContext instanceof ReaderActivity) {
				if (((ReaderActivity) mContext).getReaderLayout()
						.isInitlized()) {
					((ReaderActivity) mContext)
							.getReaderLayout()
							.initAnnotationView(userId, bookId, true,
									mEducationRecord);
					((ReaderActivity) mContext).mGeneralButton
							.getmGeneralButtonBar().clickEvent(
									IGeneralButtonListener.BtnCallbackType.ClassChange, 1);
				} else {
					((ReaderActivity) mContext).getReaderLayout()
							.setAutoInitAnnotation(true);
					((ReaderActivity) mContext).getReaderLayout()
							.setAutoInitAnnotationId(mEducationRecord);
					((ReaderActivity) mContext).mGeneralButton
							.getmGeneralButtonBar().clickEvent(
									IGeneralButtonListener.BtnCallbackType.ClassChange, 1);
				}
			} else if (mContext instanceof ViewerActivity) {
				if (((ViewerActivity) mContext).isInitlized()) {
					((ViewerActivity) mContext).initAnnotationView(userId,
							bookId, true, mEducationRecord);
					((ViewerActivity) mContext).mGeneralButtonBar.clickEvent(
							IGeneralButtonListener.BtnCallbackType.ClassChange, 1);
				} else {
					((ViewerActivity) mContext).setAutoInitAnnotation(true);
					((ViewerActivity) mContext)
							.setAutoInitAnnotationId(mEducationRecord);
					((ViewerActivity) mContext).mGeneralButtonBar.clickEvent(
							IGeneralButtonListener.BtnCallbackType.ClassChange, 1);
				}
			}
		}
	}

	/**
	 * Detaches the view's background and recycles its bitmap unless already recycled; the
	 * background must be a BitmapDrawable, or the cast throws. Once recycled, that bitmap cannot
	 * be drawn again.
	 */
	public void releaseBitmap(View v) {

		BitmapDrawable bitmapDrawable =
		(BitmapDrawable) v.getBackground();
		v.setBackgroundDrawable(null);
		if/*一定要判断是否为空*/ (bitmapDrawable != null) {
		Bitmap b = bitmapDrawable.getBitmap();
		if (b != null && !b.isRecycled()) {
		b.recycle();
		}
		}
	}

	/**
	 * Holder for bar rows, kept as the row view's tag.
	 */
	class ViewBar {
		TextView textView;
	}

	/**
	 * Holder for record rows; getView tells it from ViewBar by the tag's class.
	 */
	class ViewHolder {
		ImageView imageView;
		EditText recordName;
		TextView createTime;
		TextView userName;
		TextView content;
		ImageButton rename;
		ImageButton email_send;
		ImageButton selectBtn;
		ImageButton download;
		ImageButton share;
		ImageView icon;
		ImageView shareIcon;
		ImageView type_icon;
		HorizontalProgressBarView progressBar;
		String url;
	}

	/**
	 * Shares an unshared record, state 0, by copying it to a temporary record and folder and
	 * uploading that copy; clickable blocks repeat taps until the upload succeeds or fails.
	 */
	public class OnClickShareBtn implements View.OnClickListener {

		private EducationRecord educationRecord;
		private boolean clickable = true;

		public OnClickShareBtn(EducationRecord educationRecord) {
			this.educationRecord = educationRecord;
		}

		@Override
		public void onClick(final View v) {
			// 只处理未分享的记录
			if (educationRecord.getShareState() == 0) {
				if (clickable) {
					clickable = false;
					// The copy, after prepareToDelete, supplies the user and id for newPath; the
					// original's folder is copied there and the copy is what gets uploaded.
					EducationRecord tempShareRecord = educationRecord.copy();
					EducationRecordManager.prepareToDelete(tempShareRecord);
					// 复制文件并分享
					String oldPath = EducationRecordUtil.getFileName(
							educationRecord.getUserId(),
							educationRecord.getId(), null);
					final String newPath = EducationRecordUtil.getFileName(
							tempShareRecord.getUserId(),
							tempShareRecord.getId(), null);
					if (FileHandlerUtil.copyFolder(oldPath, newPath)) {
						ShareEducationRecordManager.shareEducation(mContext,
								tempShareRecord,
								new UploadShareManager.OnFinishShareListener() {

									@Override
									public void onFinishShare() {
										// 数据库同步状态
										IEducationRecordDao iDao = null;
										try {
											iDao = new EducationRecordDao(
													mContext);
											educationRecord
													.setShareState(-1);
											// On success the original moves to state -1, which the
											// list draws as shared, the button gets the shared
											// drawable and loses its listener, and the temporary
											// folder is removed.
											iDao.updateEducationRecordByID(educationRecord);
										} catch (Exception e) {
										} finally {
											iDao.close();
										}
										// 页面同步状态
										mEducationRecordDialog.changeViewDrawable(
												v,
												R.drawable.educationrecord_share_btn_shared);
										FileHandlerUtil
												.deleteDirectory(newPath);
										v.setOnClickListener(null);
									}

									@Override
									public void onFailedShare() {
										mEducationRecordDialog
												.showToast("分享失败");
										// Failure re-enables the button so the share can be
										// retried.
										clickable = true;
									}
								});
					} else {
						mEducationRecordDialog.showToast("分享失败");
						clickable = true;
					}
				} else {
					mEducationRecordDialog.showToast("正在为您分享此数据，请稍等...");
				}
			}
		}
	}

	/**
	 * Returns false only when meta parses and holds a non-empty zipurl; unparseable meta returns
	 * true, so the result is the opposite of the isDownload flag inside loadShareStateAndContent.
	 */
	public static boolean isDownload(String meta) {
		boolean isDownload = true;
		JSONObject metaJsonObject = null;
		try {
			metaJsonObject = new JSONObject(meta);
		} catch (JSONException e) {
			e.printStackTrace();
			return isDownload;
		}
		String url = null;
		if (metaJsonObject != null) {
			url = metaJsonObject.optString("zipurl");
		}
		if (url != null && !url.equals("")) {
			isDownload = false;
		}
		return isDownload;
	}
}
