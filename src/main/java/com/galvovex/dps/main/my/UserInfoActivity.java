/*
 * Shows the signed-in user's profile and lets them change their avatar and nickname. initData
 * fills the views from the shared MyFragment.userBean, and loadData refreshes that bean from the
 * server and calls initData again. A new avatar moves through a chain of activity results: gallery
 * pick or camera capture, then the system crop, then getImageToView. getImageToView uploads the
 * file on a worker thread through doPost. The nickname dialog sends the trimmed text to editName,
 * which updates the label only when the server reports status "1".
 */
package com.galvovex.dps.main.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.dps.db.cloudplatforms.dao.ActivateInfosDao;
import com.galvovex.dps.db.cloudplatforms.entity.ActivateInfos;
import com.galvovex.dps.db.cloudplatforms.utils.HttpClientNetworkTask;
import com.galvovex.dps.db.cloudplatforms.utils.NetworkTask;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.main.bean.StatusBean;
import com.galvovex.dps.main.bean.UserListBean;
import com.galvovex.dps.utils.JsonTool;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.gradationscroll.StatusBarUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.lang.StringUtils;

/**
 * 用户信息activity
 */
public class UserInfoActivity extends Activity implements View.OnClickListener {

	/**
	 * Request codes that onActivityResult uses to tell the gallery pick, the camera capture and
	 * the crop result apart.
	 */
	private static final int IMAGE_REQUEST_CODE = 0;
	private static final int CAMERA_REQUEST_CODE = 1;
	private static final int RESULT_REQUEST_CODE = 2;
	/**
	 * The camera writes its full-size photo here, so onActivityResult reads this file rather than
	 * the returned intent.
	 */
	private static final File IMAGE_FILE_LOCATION = new File(
			Environment.getExternalStorageDirectory(), "user_photo.jpg");
	/**
	 * The crop step writes its 320x320 JPEG here, and getImageToView reads it back from here for
	 * decoding and upload.
	 */
	private static final File IMAGE_FILE_TEMP = new File(
			Environment.getExternalStorageDirectory(), "temp_photo.jpg");

	private TextView name, nikeName, schoolNo;
	private TextView schoolName, groupName;
	private LinearLayout schoolLayout1, schoolLayout2, schoolLayout3;
	/**
	 * Set by getImageToView before the upload starts, and read later by the runnable that doPost
	 * posts after a successful upload.
	 */
	private Bitmap bitmap;

	private DisplayImageOptions options;
	private CircleImageView userImg;

	public static void startActivity(Context context) {
		Intent intent = new Intent(context, UserInfoActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_user_info);
		initTitle();
		StatusBarUtil.setColor(this,getResources().getColor(R.color.my_title_bg), 1);
		name = (TextView) findViewById(R.id.my_user_name);
		userImg = (CircleImageView) findViewById(R.id.my_user_img);
		userImg.setOnClickListener(this);
		nikeName = (TextView) findViewById(R.id.my_nike_name);
		nikeName.setOnClickListener(this);

		schoolLayout1 = (LinearLayout) findViewById(R.id.school_layout_1);
		schoolLayout2 = (LinearLayout) findViewById(R.id.school_layout_2);
		schoolLayout3 = (LinearLayout) findViewById(R.id.school_layout_3);
		schoolNo = (TextView) findViewById(R.id.my_school_no);
		schoolName = (TextView) findViewById(R.id.my_school_name);
		groupName = (TextView) findViewById(R.id.my_group_name);
		// When the face path is empty or the image fails to load, the default head icon is shown;
		// RGB_565 uses half the memory of ARGB_8888.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.showImageForEmptyUri(R.drawable.icon_head)
				.showImageOnFail(R.drawable.icon_head) // 图片加载失败显示默认图片
				.build();
		// The cached bean is drawn first so the screen is filled at once; loadData then redraws it
		// when the server answers.
		initData();
		loadData(); // 加载用户信息
	}

	/**
	 * 显示用户信息
	 */
	private void initData() {
		// Needs both the DAO record and MyFragment.userBean to be present, or the dereferences
		// below fail.
		ActivateInfos user = ActivateInfosDao.getInstance().getMyActivateInfos(
				this);
		// The avatar URL is the server root followed by the relative face path stored in the bean.
		ImageLoader.getInstance().displayImage(
				"http://portal.example" + MyFragment.userBean.face, userImg,
				options);
		Log.i("UserInfoActivity", "=======================face="
				+ MyFragment.userBean.face);
		name.setText(user.getLoginName());
		nikeName.setText(MyFragment.userBean.username);
		// The school-number row is always hidden, whatever the bean holds.
		schoolNo.setText("");
		schoolNo.setVisibility(View.GONE);
		schoolLayout1.setVisibility(View.GONE);
		// A row is hidden only when its value is empty; otherwise its text is set.
		if (!StringUtils.isEmpty(MyFragment.userBean.collegeName)) {//学院
			schoolName.setText(MyFragment.userBean.collegeName);
		} else
			schoolLayout2.setVisibility(View.GONE);
		if (!StringUtils.isEmpty(MyFragment.userBean.organizationName)) {//学校
			groupName.setText(MyFragment.userBean.organizationName);
		} else
			schoolLayout3.setVisibility(View.GONE);
	}

	// 初始化头部标题栏
	private void initTitle() {
		findViewById(R.id.return_icon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.my_title)).setText("个人信息");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_user_img: // 打开图片选择对话框
			showDialog();
			break;
		case R.id.my_nike_name: // 修改用户昵称
				showEditDialog();
			break;
			
		}
	}

	private String[] items = new String[] { "选择本地图片", "拍照" };

	/**
	 * 显示修改头像的对话框
	 */
	private void showDialog() {

		// The gallery option's result arrives with IMAGE_REQUEST_CODE, and the camera option's
		// result arrives with CAMERA_REQUEST_CODE.
		new AlertDialog(this).builder().setTitle("设置头像")
				.setItem1("选择本地图片", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intentFromGallery = new Intent(
								Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						intentFromGallery.setType("image/*"); // 设置文件类型
						startActivityForResult(intentFromGallery,
								IMAGE_REQUEST_CODE);
					}
				}).setItem2("拍照", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intentFromCapture = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// EXTRA_OUTPUT makes the camera save the photo to IMAGE_FILE_LOCATION
						// instead of returning a thumbnail.
						intentFromCapture.putExtra(
								MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(IMAGE_FILE_LOCATION));
						startActivityForResult(intentFromCapture,
								CAMERA_REQUEST_CODE);
					}
				}).setNegativeButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).show();
	}

	/**
	 * 显示编辑昵称的对话框
	 */
	private void showEditDialog() {
		// The current nickname prefills the edit field.
		String name=nikeName.getText().toString();
		if(name==null){
			name="";
		}
		new AlertEditDialog(this).builder().setTitle("修改昵称")
				.setItem1(name, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
					}
				}).setNegativeButton("取消", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				}).setPositiveButton("确认", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
			            // Climbs two parents from the button to reach the dialog's edit field, so
			            // this line depends on the layout that AlertEditDialog uses.
			            EditText ed = (EditText)((View)v.getParent().getParent()).findViewById(R.id.txt_edit_item1);
			            String s = ed.getText().toString().trim();
			            // A nickname made only of spaces trims to "" and is rejected here, so it
			            // never reaches the server.
			            if("".equals(s)){
			            	Toast.makeText(UserInfoActivity.this, "昵称不能为空", Toast.LENGTH_SHORT).show();
			            }else{
			            	editName(s);
			            }
					}
				}).show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, capture or crop ends the flow here, and the current avatar stays
		// unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
		case IMAGE_REQUEST_CODE:
			try {
				// Gallery and camera results both go through cropping, and the crop's result comes
				// back under RESULT_REQUEST_CODE.
				startPhotoZoom(data.getData());
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case CAMERA_REQUEST_CODE:
			startPhotoZoom(Uri.fromFile(IMAGE_FILE_LOCATION));
			break;
		case RESULT_REQUEST_CODE:
			Uri imageUri = Uri.fromFile(IMAGE_FILE_TEMP);
			if (imageUri != null) {
				getImageToView(imageUri);
			}
			break;
		}
	}

	/**
	 * 裁剪图片
	 */
	public void startPhotoZoom(Uri uri) {
		// Asks for a square crop (aspect 1:1) scaled to 320x320 pixels.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("scale", true);
		// With return-data false, the cropped image is not put in the result intent; it is written
		// to IMAGE_FILE_TEMP through EXTRA_OUTPUT.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(IMAGE_FILE_TEMP));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	/**
	 * 从 Uri 中提取 Bitmap
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		// Returns null when the file cannot be opened or cannot be decoded. The stream is closed
		// in the finally block on both paths.
		Bitmap bitmap = null;
		InputStream in = null;
		try {
			in = getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(in);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	/**
	 * 上传图片uri 修改用户头像
	 * 
	 * @param imageUri 裁剪后的图片
	 */
	private void getImageToView(Uri imageUri) {
		// The upload starts only when the cropped file decodes to a bitmap.
		bitmap = decodeUriAsBitmap(imageUri);// 解析Bitmap
		if (bitmap != null) {
			// For a file Uri, getPath gives the filesystem path that doPost opens.
			final String urlpath = imageUri.getPath();
			// Runs the blocking HttpClient call off the main thread, because Android rejects
			// network calls made on the main thread.
			new Thread(){

				@Override
				public void run() {
					doPost(urlpath);
				}
				
			}.start();
		}
	}

	/**
	 * Sends the cropped file as a multipart POST together with the user's id and login name.
	 */
	private void doPost(String localFile) {
		ActivateInfos user = ActivateInfosDao.getInstance().getMyActivateInfos(
				this);
		File file = new File(localFile);
		String url = "http://portal.example"
				+ "/userCenter/rest/UserInfoForClientInterface/uploadFacePicture";
		PostMethod filePost = new PostMethod(url);
		HttpClient client = new HttpClient();

		try {
			// The suffix is the text after the last dot: "temp_photo.jpg" has its last dot at
			// index 10, so the suffix is "jpg". A name with no dot gives an index of -1, so the
			// whole name is sent.
			String name = file.getName();
			// 通过以下方法可以模拟页面参数提交
			Part[] parts = new Part[] {
					new StringPart("userId", user.getUserid()),
					new StringPart("suffix", name.substring(name
							.lastIndexOf(".") + 1)),
					new StringPart("loginName", user.getLoginName()),
					new FilePart("facePicFile", file) };
			filePost.setRequestEntity(new MultipartRequestEntity(parts,
					filePost.getParams()));
			// Sets the connection timeout to 15000 ms (15 s).
			client.getHttpConnectionManager().getParams()
					.setConnectionTimeout(15000);
			int status = client.executeMethod(filePost);
			if (status == 200) {
				Log.i("bean", "200");
				String s = new String(filePost.getResponseBody(), "utf-8");
				UserListBean userListBean = JsonTool.toBean(s,
						UserListBean.class);
				// After the server accepts the upload, the profile is reloaded and the local
				// bitmap is shown at once.
				if (userListBean != null && "1".equals(userListBean.status)) {
					loadData();
					// doPost runs on the worker thread, so the view is updated through post, which
					// runs the code on the UI thread.
					userImg.post(new Runnable() {
						
						@Override
						public void run() {
							Log.i("UserInfoActivity", "====================bitmap====" + bitmap);
							userImg.setImageBitmap(bitmap);
						}
					});
				}
			} else {
				Log.i("fff", filePost.getResponseBodyAsString());
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Runs on success and on every exception, so the connection is always returned.
			filePost.releaseConnection();
		}
	}

	/**
	 * 查询用户信息
	 */
	private void loadData() {
		ActivateInfos user = ActivateInfosDao.getInstance().getMyActivateInfos(
				this);
		NetworkTask netWorkTask = new HttpClientNetworkTask(NetworkTask.POST);
		String url = "http://portal.example"
				+ "/clientInterface/tbUserInfoClientController/getUserInfoClientList.do";
		// Sends "userid=<id>" as the POST body.
		netWorkTask.execute(url, "userid=" + user.getUserid());
		netWorkTask.setResponceLintener(new NetworkTask.ResponceLintener() {
			@Override
			public void onSuccess(String result) {
				UserListBean userList = JsonTool.toBean(result,
						UserListBean.class);
				if (userList != null && "1".equals(userList.status)) {
					// Only the first entry of the returned list is used, and it replaces the
					// shared MyFragment.userBean before the screen is redrawn.
					if (userList.data != null && userList.data.size() > 0) {
						MyFragment.userBean = userList.data.get(0);
						initData();
					}
				}
			}

			@Override
			public void onError(String error) {
				LogTag.i(error);
			}
		});
	}
	/**
	 * 提交修改昵称请求
	 * @param name 新昵称
	 */
	private void editName(final String name){
		ActivateInfos user = ActivateInfosDao.getInstance().getMyActivateInfos(
				this);
		NetworkTask netWorkTask = new HttpClientNetworkTask(NetworkTask.GET);
		String url = "http://portal.example"
				+ "/ossFront/service/resta/updateNick";
		// 昵称需编码后再拼入查询串
		String nick = name;
		try {
			// The nickname is URL-encoded as UTF-8, so "a b" becomes "a+b" and Chinese characters
			// become percent-encoded bytes. If encoding fails, the raw text is sent.
			nick = URLEncoder.encode(name, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The login name is added to the query string without encoding.
		netWorkTask.execute(url+"?loginName="+user.getLoginName()+"&nick="+nick);
		netWorkTask.setResponceLintener(new NetworkTask.ResponceLintener() {
			@Override
			public void onSuccess(String result) {
				StatusBean statusBean = JsonTool.toBean(result,
						StatusBean.class);
				if (statusBean != null && "1".equals(statusBean.status)) {
					Toast.makeText(UserInfoActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
					// Shows the nickname the user typed, because this path does not reload the
					// profile.
					nikeName.setText(name);
				}else{
					Toast.makeText(UserInfoActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
				}
				
			}

			@Override
			public void onError(String error) {
				Toast.makeText(UserInfoActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
				LogTag.i(error);
			}
		});
	}
}
