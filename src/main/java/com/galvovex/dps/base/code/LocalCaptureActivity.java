/*
 * Runs a QR-code scanning screen whose camera preview starts once a drawing surface exists and
 * stops on pause, with CaptureActivityHandler feeding decoded results back into handleDecode. A
 * decoded text holding a '?' followed later by a '&' (and no "project") is split into a card
 * number and password and sent to the cloud service by ActiveCardTask; other texts open a web,
 * audio or video screen, or an error dialog. A second path, used by ReflashTask, fetches the
 * user's licence record, looks up each licensed item and inserts or updates it in the local
 * textbook database, downloading its cover image. The background tasks pass their outcome to the
 * UI thread only through the shared message field, which onPostExecute turns into a toast or an
 * extra on the intent it starts. scanningImage decodes a QR code from an image file instead of
 * from the camera.
 */
package com.galvovex.dps.base.code;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.base.code.camera.CameraManagerNew;
import com.galvovex.dps.base.code.decoding.CaptureActivityHandler;
import com.galvovex.dps.base.code.decoding.InactivityTimer;
import com.galvovex.dps.base.code.decoding.RGBLuminanceSource;
import com.galvovex.dps.base.code.view.ViewfinderView;
import com.galvovex.dps.base.code.webview.WebActivity;
import com.galvovex.dps.base.shelf.ShelfActivity;
import com.galvovex.dps.db.cf.business.TextBookSQLiteDatabase;
import com.galvovex.dps.db.cf.entity.TextBook;
import com.galvovex.dps.db.cloudplatforms.dao.CPUserDao;
import com.galvovex.dps.db.cloudplatforms.dao.PersonCertDao;
import com.galvovex.dps.db.cloudplatforms.entity.CPUser;
import com.galvovex.dps.db.cloudplatforms.entity.DpubMsg;
import com.galvovex.dps.db.cloudplatforms.entity.DpubMsgRes;
import com.galvovex.dps.db.cloudplatforms.entity.PersonCert;
import com.galvovex.dps.db.cloudplatforms.entity.PersonCertData;
import com.galvovex.dps.db.cloudplatforms.utils.CloudPlatformsUtils;
import com.galvovex.dps.db.learningcenter.dao.TextBooksGroupDao;
import com.galvovex.dps.db.learningcenter.entity.TextBooksGroup;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.BitmapUtils;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.utils.MyAlertMessage;
import com.galvovex.dps.utils.file.FileHelper;
import com.galvovex.dps.view.audio.AudioActivity;
import com.galvovex.dps.view.video.VideoPlayerActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalCaptureActivity extends Activity implements SurfaceHolder.Callback {

	/**
	 * Stays null until initCamera opens the camera, and is set back to null in onPause, so callers
	 * of getHandler must allow null.
	 */
	private CaptureActivityHandler handler;
	private ViewfinderView viewfinderView;
	/**
	 * Records whether the preview surface exists, so onResume can tell whether to start the camera
	 * at once or wait for surfaceCreated.
	 */
	private boolean hasSurface;
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private MediaPlayer mediaPlayer;
	private boolean playBeep;
	private static final float BEEP_VOLUME = 0.10f;
	private boolean vibrate;
	private static final long VIBRATE_DURATION = 200L;
	private CameraManagerNew mCameraManagerNew; // 相机的管理者
	private TextView mReturn;
	private Context mContext;
	/**
	 * Result text shared between a task's background work and its onPostExecute; each task resets
	 * it to null before filling it, and null means nothing to report.
	 */
	private String message = null;
	private TextBookSQLiteDatabase textBookSQLiteDatabase;
	/**
	 * User of type "0" read once in onCreate; getGoodsByPC uses its user id for every item lookup
	 * and for each saved record.
	 */
	private CPUser savedUser;
	/**
	 * Used both as the bitmapType passed to loadImg and as the prefix of the cover file name.
	 */
	private static final String EMATERIAL_COVER = "ematerial";

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		boolean isTablet = DPSApplication.isPad;

		mContext = this;
		// 屏幕适配
		AndroidUtils.judgeTheORIENTATION(mContext);
		setContentView(R.layout.capture_ctivity);
		
		mCameraManagerNew = new CameraManagerNew(LocalCaptureActivity.this);

		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);

		mReturn = (TextView) findViewById(R.id.pre_return);
		// Keeps the return button above the camera preview and viewfinder views it shares the
		// layout with.
		mReturn.bringToFront();

		mReturn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				LocalCaptureActivity.this.finish();
			}
		});
		
		
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
		
		textBookSQLiteDatabase = new TextBookSQLiteDatabase(this);
		
		savedUser = CPUserDao.getInstance().getCPUserByUserType(
				mContext, "0");


	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// When the surface already exists, surfaceCreated will not fire again, so the camera must
		// be opened here or no preview starts.
		if (hasSurface) {
			// The activity was paused but not stopped, so the surface still
			// exists. Therefore
			// surfaceCreated() won't be called, so init the camera here.
			initCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.addCallback(this);
			// Push buffers are needed by the camera preview on old platform versions, which is why
			// this deprecated call is kept.
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;

		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		// The beep is suppressed in silent or vibrate ringer modes; vibration still happens
		// because vibrate is set to true regardless.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (handler != null) {
			// The decode thread is stopped and waited for before the camera is closed, so it never
			// works on a closed camera.
			handler.quitSynchronously();
			handler = null;
		}
		mCameraManagerNew.closeDriver();
	}

	@Override
	protected void onDestroy() {
		// The camera driver is not closed here because onPause always runs first and already
		// closed it.
		inactivityTimer.shutdown();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if(textBookSQLiteDatabase != null)
		{
			textBookSQLiteDatabase.close();
			textBookSQLiteDatabase = null;
		}
		// 置空相机的管理者
		if (mCameraManagerNew != null) {

			mCameraManagerNew = null;
		}
		super.onDestroy();
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		// Any failure to open the camera returns early with handler still null, leaving the screen
		// without decoding.
		try {
			mCameraManagerNew.openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		// Reuses an existing handler, so repeated calls do not start a second decode loop.
		if (handler == null) {
			handler = new CaptureActivityHandler(this, mCameraManagerNew);
		}
	}

	public CameraManagerNew getCameraManager() {
		return mCameraManagerNew;
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	public void surfaceCreated(SurfaceHolder holder) {
		// The guard keeps a second surfaceCreated callback from opening the camera twice.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	/**
	 * Handler scan result
	 */
	public void handleDecode(Result result, Bitmap barcode) {
		// Resets the inactivity countdown and gives audible and tactile feedback before the result
		// is routed.
		inactivityTimer.onActivity();
		playBeepSoundAndVibrate();

		String url = result.getText();
		String cardNo = "";
		String cardPwd = "";
		if (url != null) {
			url = url.trim();
			int i = url.lastIndexOf("?");
			int j = url.lastIndexOf("&");

			// Any text containing "project" goes straight to the web screen, even if it also looks
			// like a card link.
			if (url.contains("project")) {
				showResult(result);
			} else {
				// Both separators must exist, the '?' must not be the first character, and it must
				// come before the last '&'; with lastIndexOf, "x?a&b&c" gives cardNo "a&b" and
				// cardPwd "c".
				if (i > 0 && j > 0 && i < j) {
					cardNo = url.substring(i + 1, j);
					cardPwd = url.substring(j + 1);
					Log.d("aaa", cardNo);
					// Activation runs off the UI thread; its onPostExecute closes this screen.
					ActiveCardTask task = new ActiveCardTask();
					task.execute(new String[] { cardNo, cardPwd });
				} else {
					showResult(result);
					
				}
			}
		} else {
			showResult(result);
			
		}
	}

	/**
	 * 显示条码内容，现在只根据条码内容跳内部链接 用户判断是内部链接还是外链
	 * 
	 * @param result
	 */
	private void showResult(Result result)
	{
		Log.i("", "url : " + result.getText());
		// Routing order is: "project" link, then file extension, then an error dialog for texts
		// with no dot after the first character.
		if (result.getText() != null && result.getText().contains("project"))
		{
			Log.i("", "url project: " + result.getText());
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra("file_url", result.getText());
			// This flag is set only for "project" links; plain web links open the same screen
			// without it.
			intent.putExtra("isFile", "yes");
			startActivity(intent);
			finish();
		} else if (result.getText() != null
				&& result.getText().lastIndexOf(".") > 0)
		{
			// The type is everything from the last dot, so "a/b/c.mp3" gives ".mp3"; a text like
			// "x.com/page" gives ".com/page" and falls to the web branch.
			String type = result.getText().substring(
					result.getText().lastIndexOf("."));
			if (type.equals(".mp3"))
			{
				Intent intent = new Intent(this, AudioActivity.class);
				intent.putExtra("audio_url", result.getText());
				startActivity(intent);
				finish();
			} else if (type.equals(".mp4"))
			{
				Intent intent = new Intent(this, VideoPlayerActivity.class);
				intent.putExtra("video_url", result.getText());
				startActivity(intent);
				finish();
			} else
			{
				Log.i("", "url: " + result.getText());
				Intent intent = new Intent(this, WebActivity.class);
				intent.putExtra("file_url", result.getText());
				startActivity(intent);
				finish();
			}
		} else
		{
			// Shown for null texts and texts whose only dot, if any, is at index 0; the scanner is
			// left paused until the user picks an action.
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setTitle("二维码识别结果异常，请确认识别图片");
			dialog.setMessage(result.getText());
			dialog.setNegativeButton("退出识别",
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							finish();
						}

					});

			dialog.setPositiveButton("继续识别",
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							// Asks the decode handler to restart preview and decoding; the message
							// is sent only when the handler still exists.
							Message message = Message.obtain(getHandler(),
									R.id.restart_preview);
							if (handler != null)
								handler.sendMessage(message);
						}
					});

			AlertDialog Dialog = dialog.create();
			Dialog.show();
		}

	}

	private void initBeepSound() {
		// Creates the player only once per activity and only when beeping is allowed, so repeated
		// onResume calls reuse it.
		if (playBeep && mediaPlayer == null) {
			// Play the beep on the music stream so its volume can be
			// controlled.
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(
					R.raw.beep);
			try {
				// The raw resource is read through its file descriptor, offset and length, and the
				// descriptor can be closed once the data source is set.
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				// Dropping the player on failure makes playBeepSoundAndVibrate skip the sound
				// instead of starting an unprepared player.
				mediaPlayer = null;
			}
		}
	}

	/**
	 * 二维码识别成功声音
	 */
	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinding after each play lets the next scan's start() play the beep again without
			// preparing the player again.
			mediaPlayer.seekTo(0);
		}
	};

	/**
	 * 读取授权时用的方法
	 */
	public Object getPersonCert(String userid, String udid, String loginname) {
		// Returns null when the call throws; ReflashTask treats null as a network failure and
		// otherwise expects a PersonCert or a JSONObject error.
		Object result = null;
		try {

			result = new CloudPlatformsUtils(mContext).getCloudMessage(
					"itname=getPersonCert", "userid=" + userid, "udid=" + udid,
					"loginname=" + loginname, "Itver=1.1");
		} catch (Exception e) {
			LogTag.e("SettingPopupMenu", "getPersonCert error");
			e.printStackTrace();
		}

		return result;
	}

	public void getGoodsByPC(PersonCert pc)
	{
		// The licence data is parsed as a list of items; a null list means nothing was licensed
		// and sets the "buy first" message.
		List<PersonCertData> goodList = CloudPlatformsUtils.getJSONArray(
				PersonCertData.class, pc.getData());
		if(goodList != null)
		{
			List<String> needUpdateList = new ArrayList<String>();
			for (int i = 0; i < goodList.size(); i++)
			{
				
				// Items with a null or blank uuid are dropped before any lookup.
				if(goodList.get(i).getUuid()  == null || goodList.get(i).getUuid().trim().equals(""))
					continue;
				needUpdateList.add(goodList.get(i).getUuid());
			}
			int count =  needUpdateList.size();
			List<String>  hasExistList = checkHasThePC(needUpdateList);
			int countSize = hasExistList.size();
			message = null;
			// With no uuids, or when every uuid is already on the shelf, the method stops with the
			// "no updates" message; for example 3 uuids and 3 found locally.
			if(count == 0 || countSize == count)
			{
				message = "没有可更新资源";
				return;
			}
			int runNum = 0;
			// Every collected uuid is fetched, including ones already in the database, which get
			// their record updated.
			for(int j = 0; j < count; j++)
			{
				String goodID = needUpdateList.get(j);
				if(goodID.equals("null") || goodID == null || goodID.equals(""))
					continue;
				Object resultStr = null;
				try {
					resultStr = new CloudPlatformsUtils(mContext)
							.getCloudMessage("itname=getDpubMsg",
									"userId=" + savedUser.getUserid(), "uuid="
											+ goodID);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A JSONObject reply carries an error code, which is stored in message; a null
				// reply is skipped and not counted.
				boolean err = resultStr instanceof JSONObject;
				if (err) {
					JSONObject jsonObj = (JSONObject) resultStr;
					try {
						message = jsonObj.getString("errorcode");
						if (message.equals("服务器数据异常")) {
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (resultStr != null) {
					DpubMsgRes dpubmsgres = (DpubMsgRes) resultStr;
					DpubMsg goods_info = dpubmsgres.getData();
					// The local file name joins the item name with the extension of its remote
					// path, so name "Math" and path "d/m.zip" give "Math.zip".
					String fileName = goods_info.getName() + goods_info.getFilePath().substring(goods_info.getFilePath().lastIndexOf("."));
					// 保存ID
					TextBook tb = textBookSQLiteDatabase
							.getTextBookById(goodID);
					boolean isInDB = true;
					if (tb == null) {
						isInDB = false;
						tb = new TextBook();
					}
					tb.setCoverUrl(goods_info.getIconPath());
					tb.setFileUrl(goods_info.getFilePath());
					tb.setTextBookName(goods_info.getName());
					tb.setTextBookId(goodID);
					tb.setLocalBookName(goodID);
					tb.setFileName(fileName);
					tb.setBookType(goods_info.getBookType());

					tb.setFileSize(FileHelper.formatFileSize(goods_info
							.getFilesize()));
					tb.setAuthor(goods_info.getAuthor());

					// Starts as the cover directory; it stays so if loadImg throws, becomes null
					// if no image could be decoded, and otherwise is the saved file path.
					String localPath = Constant.TEXTBOOK_COVER + File.separator;
					try {
						localPath = loadImg(tb.getTextBookId(),
								tb.getCoverUrl(), localPath, EMATERIAL_COVER);
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					tb.setCoverLocal(localPath);

					tb.setTime(Long.parseLong((System.currentTimeMillis() + "")));
					tb.setDescription(null);
					tb.setUserID(savedUser.getUserid());

					// New records get the default group, not-downloaded, licensed and not-unpacked
					// flags; existing records keep those values and only the server fields are
					// refreshed.
					if (!isInDB) {
						tb.setGroup("全部");// 分组设置为默认所有教材
						tb.setFinish(0);// 教材下载完成状态设置为0(未下载完成)
						tb.setHasAccredit(1);// 教材已授权
						tb.setHasDeCompressed(0);// 教材未解压
						tb.setDownloadType(1);
						tb.setMainxml(null);
						// 将教材加入数据表
						textBookSQLiteDatabase.insertTextBook(tb);
					} else {
						// 更新教材信息
						textBookSQLiteDatabase.updateTextBook(tb);
					}
					runNum++;

				}
			}
			// Written after the loop, so it replaces any error code stored for a single item;
			// runNum counts only items that came back as DpubMsgRes.
			message = runNum+"本资源已放入书架";
		}else
		{
			message = "当前没有需要更新的内容，请您购买书籍后再更新";
		}
	}
	
	//check the good has exist in book shelf
	private List<String> checkHasThePC(List<String> checkIdList) {
		// 检查授权api本地数据库是否已经存在uuid(判断新授权是否是添加/修改)
		// 如果不存在即为添加到数据库中，再进行下载等操作
		int count = checkIdList.size();
		// Collects ids that already exist in the database, plus any id equal to the text "null";
		// getGoodsByPC compares its size with the full list.
		List<String> noExistList = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			boolean isExist = textBookSQLiteDatabase
					.checkBookHasExist(checkIdList.get(i));
			if (!isExist ) {
				if (checkIdList.get(i).equals("null")) {
					noExistList.add(checkIdList.get(i));
				}
			} else {
					noExistList.add(checkIdList.get(i));
			}
		}
		return noExistList;
	}
	/**
	 * 从网络上下载大图片到本地
	 */
	public String loadImg(String id, String point, String localPath,
			String bitmapType) throws ClientProtocolException, IOException {
		// Takes the text after the last '/', so "img/cover.png" gives "cover.png".
		String urlFileName = point.substring(point.lastIndexOf("/") + 1,
				point.length());
		// 用户头像单独处理
		if (bitmapType.equals("userIcon")) {

			// Only for "userIcon": returns a cached file whose name matches the URL's file name
			// and deletes other files it passes in the folder before reaching a match.
			File f = new File(localPath);

			if (f.exists()) {
				File[] list = f.listFiles();
				// 删除路径下，文件名不包含在url中的所有文件
				int size = list.length;
				for (int index = 0; index < size; index++) {
					String pathName = list[index].getName();
					if (pathName.equals(urlFileName)) {
						return list[index].getAbsolutePath();
					} else
						list[index].delete();
				}
			}
		}

		// A failed download returns null rather than throwing, so the caller gets null instead of
		// a path.
		Bitmap bitmap = DownloadImage(point);
		String result = null;
		if (bitmap != null) {
			// Files are named by type and id, for example "ematerial_42", so a later download of
			// the same item overwrites its previous cover.
			result = storeInSD(bitmap, localPath, bitmapType + "_" + id,
					bitmapType);
		}
		return result;
	}

	private Bitmap DownloadImage(String URL) {
		Bitmap bitmap = null;
		HttpClient client = new DefaultHttpClient();
		try {

			HttpGet get = new HttpGet(URL);
			HttpParams params = new BasicHttpParams();
			// Sets a 60 second read timeout; the connect timeout is left at its default.
			HttpConnectionParams.setSoTimeout(params, 60 * 1000);

			get.setParams(params);

			HttpResponse response = client.execute(get);
			byte[] data = null;
			data = EntityUtils.toByteArray(response.getEntity());

			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Shutting the connection manager in finally frees the connection on success and
			// failure alike.
			client.getConnectionManager().shutdown();
		}
		return bitmap;
	}

	private String storeInSD(Bitmap bitmap, String filepath, String filename,
			String bitmapType) {
		File file = new File(filepath);
		// If saving fails, the directory path is returned instead of the file path.
		String result = filepath;
		if (!file.exists()) {
			file.mkdirs();
		}
		try {
			file = new File(file, filename);
			if (file.exists() == false) {
				file.createNewFile();

			}
			BitmapUtils.saveBitmap(bitmap, file.getAbsolutePath());
			result = file.getAbsolutePath();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	protected Result scanningImage(String path) {

				
		Result result = null;
		if (!TextUtils.isEmpty(path)) {
			Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
			// Hints that the QR payload is UTF-8 text.
			hints.put(DecodeHintType.CHARACTER_SET, "utf-8"); // 设置二维码内容的编码
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the image size, so the sample size can be chosen before
			// pixels are loaded.
			options.inJustDecodeBounds = true; // 先获取原大小
			BitmapFactory.decodeFile(path, options);
			options.inJustDecodeBounds = false; // 获取新的大小
			// Scales the image to about 200 pixels high: 1000 high gives sampleSize 5; anything
			// under 200 high gives 0, raised to 1.
			int sampleSize = (int) (options.outHeight / (float) 200);
			if (sampleSize <= 0)
				sampleSize = 1;
			options.inSampleSize = sampleSize;

			Bitmap scanBitmap = BitmapFactory.decodeFile(path, options);
			RGBLuminanceSource source = new RGBLuminanceSource(scanBitmap);
			BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(source));
			QRCodeReader reader = new QRCodeReader();
			// A missing, damaged or badly formatted code is logged and leaves result null, the
			// same as an empty path.
			try {
				result = reader.decode(bitmap1, hints);

			} catch (NotFoundException e) {
				e.printStackTrace();
			} catch (ChecksumException e) {
				e.printStackTrace();
			} catch (FormatException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * used for load or reload goods which has been bind
	 */
	class ReflashTask extends AsyncTask<String, Integer, Void> {
		@Override
		protected void onPreExecute() {
			MyAlertMessage.showProgressBar("正在更新教材，请稍候...", mContext);
		}

		@Override
		protected Void doInBackground(String... params) {
			CPUser savedUser = CPUserDao.getInstance().getCPUserByUserType(
					mContext, "0");
			// Work is done only when the fourth parameter is "0"; the first three are the user id,
			// device id and login name for getPersonCert.
			if (params[3].equals("0")) {
				Object resultObj = getPersonCert(params[0], params[1], params[2]);
				
				message = null;
				boolean flag = resultObj instanceof PersonCert;
				if (resultObj == null) {
					message = "网络连接失败,请检查网络!";
					return null;
				}
				if (!flag) 
				{
						JSONObject jsonObj = (JSONObject) resultObj;
						try {
							message = jsonObj.getString("errorcode");
							// When the server does not know this device and the stored type-"0"
							// user is absent or differs from the requested id, all local textbooks
							// and groups are wiped and a single default group with id 1 is
							// recreated.
							if (message.equals("没有找到该设备")) 
							{
								if(savedUser == null || !savedUser.getUserid().equals(params[0]))
								{
									textBookSQLiteDatabase.deleteAllTextBooks();
									TextBooksGroupDao.getInstance().deleteGroups(mContext);
									TextBooksGroup textbookGroup = new TextBooksGroup();
									textbookGroup.setGroupID(1);
									textbookGroup.setGroupName("全部");
									TextBooksGroupDao.getInstance()
											.saveTextBooksGroup(textbookGroup, mContext);
									message=mContext.getString(R.string.pad_has_been_bound);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
				}else if (flag){
					PersonCert pc = (PersonCert) resultObj;
					// The licence record is stored only if none is already saved under its data
					// value; its items are then synced either way.
					PersonCert tempPerCert = PersonCertDao.getInstance().getPersonCertByUUID(mContext, pc.getData());
					if(tempPerCert == null)
						PersonCertDao.getInstance().savePersonCert(pc, mContext);
					getGoodsByPC(pc);
				}

			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		
			// A null message means the sync finished with nothing to report; the server data error
			// text gets an extra note appended.
			if (message != null) {
				MyAlertMessage.dismissProgress();
				if (message.equals("服务器数据异常"))
				{
					MyAlertMessage.showToast(message + mContext.getString(R.string.some_books_no_load), mContext);
				}else
				{
					MyAlertMessage.showToast(message,
							mContext);
				}
			} else {
				MyAlertMessage.dismissProgress();
				MyAlertMessage.showToast("教材更新完成", mContext);
			}
		}

	}
	
	/**
	 * used for binding and validate card num
	 */
	class ActiveCardTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			MyAlertMessage.showProgressBar("正在激活，请稍候...", mContext);
		}

		@Override
		protected String doInBackground(String... params) {
			// Logs in with the locally saved type-"0" user, re-read here rather than taken from
			// the field, plus this device's id.
			CPUser savedUser = CPUserDao.getInstance().getCPUserByUserType(mContext, "0");
			Object activeCardResult = null;
			try {
				activeCardResult = new CloudPlatformsUtils(mContext)
						.getCloudMessage(
								"itname=authorsbycard",
								"cardNo=" + params[0],
								"cardPwd=" + params[1],
								"udid="
										+ AndroidUtils
												.getDeviceId(mContext),
								"userLoginName=" + savedUser.getLoginname(),
								"udidtype=2");
			} catch (Exception e) {
				LogTag.e("ActiveCardTask", "ActiveCardTask error");
				e.printStackTrace();
			}

			message = null;
			if (activeCardResult == null) 
			{
				message = "激活失败！";
			}else 
			{
					// Any non-null reply is read as JSON, and its "msg" text becomes the message
					// shown on the shelf screen.
					JSONObject jsonobject = (JSONObject) activeCardResult;
					try {
						message = jsonobject.getString("msg");
						if ("1".equals(jsonobject.get("status"))) {
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			// Either way the progress dialog is dismissed and this screen closed; only a non-null
			// message opens the shelf on its cloud tab with that message.
			if (message != null) {
				Intent intent = new Intent(mContext, ShelfActivity.class);
				intent.putExtra("tab", "cloud");
				intent.putExtra("msg", message);
				MyAlertMessage.dismissProgress();
				((LocalCaptureActivity) mContext).finish();
				startActivity(intent);
			} else {
				MyAlertMessage.dismissProgress();
				((LocalCaptureActivity) mContext).finish();
			}
		}

	}

}
