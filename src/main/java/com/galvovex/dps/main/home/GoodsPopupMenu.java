/*
 * Builds a drop-down menu anchored to an image view that either jumps to a tab of MainActivity or
 * opens share choices for a goods item, and sends that item to QQ or WeChat. The constructor fills
 * the ShareParam with the saved user's login name, then sizes, inflates and wraps the menu in a
 * PopupWindow, in that order, because each step reads the fields set by the one before. Menu
 * clicks arrive in onClick; the share entry opens a lazily built Dialog whose buttons call
 * postToQQ or sendWX. Both senders rewrite share.url from resourceUuid and resourceType. addShare
 * records a share on the server only while the global DPSApplication.share flag is true.
 */
package com.galvovex.dps.main.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.db.cloudplatforms.dao.CPUserDao;
import com.galvovex.dps.db.cloudplatforms.entity.CPUser;
import com.galvovex.dps.db.cloudplatforms.utils.HttpClientNetworkTask;
import com.galvovex.dps.db.cloudplatforms.utils.NetworkTask;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.main.MainActivity;
import com.galvovex.dps.main.bean.StatusBean;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.utils.JsonTool;
import com.galvovex.dps.utils.SdcardUtils;
import com.galvovex.dps.utils.share.QQShareUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

import org.oblefen.ToastUtil;

public class GoodsPopupMenu implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String WX_APP_ID = "YOUR_WX_APP_ID";

	private Context mContext;

	private PopupWindow mPopupWindow, mSharePopupWindow;
	private RelativeLayout popupLayout;
	private int mWidth, mHeight;
	private ImageView parentImageView;

	private ShareDialog mShareDialog;

	/**
	 * Looked up once in the constructor by user type "0"; the constructor dereferences it, so a
	 * missing user of that type fails construction.
	 */
	private CPUser savedUser;
	private LayoutInflater mInflater;

	/**
	 * Shared, mutable share data: the senders overwrite url, and the click handlers set session,
	 * on this same instance the caller passed in.
	 */
	private ShareParam share;

	/**
	 * Recreated and re-registered on every WeChat send, so it only holds the most recent API
	 * handle.
	 */
	private IWXAPI api;

	public GoodsPopupMenu(Context mContext, ImageView parentImageView,
			ShareParam share
			) {
		this.mContext = mContext;
		savedUser = CPUserDao.getInstance().getCPUserByUserType(this.mContext,
				"0");
		this.parentImageView = parentImageView;
		mInflater = LayoutInflater.from(mContext);
		this.share = share;

		// Runs before the three init calls; addShare later puts this login name into its request.
		this.share.loginName = savedUser.getLoginname();
		initWindowSize();// 初始化窗口大小
		initLayout();// 初始化布局视图
		initPopupMenu();// 初始化弹出的菜单
	}

	/**
	 * 初始化窗口的大小
	 */
	private void initWindowSize() {
		// The phone and pad branches differ only in width, 120 against 220 units before scaling by
		// AndroidUtils.transform; the height is 300 units in both.
		if (!DPSApplication.isPad) {
			AndroidUtils.getScreenWidthAndHeight(mContext);
			mWidth = AndroidUtils.transform(120);
			mHeight = AndroidUtils.transform(300);
		} else {
			mWidth = AndroidUtils.transform(220);
			mHeight = AndroidUtils.transform(300);
		}
	}

	/**
	 * 初始化布局视图
	 */
	private void initLayout() {
		// Both branches inflate the same phone layout, so pad and phone menus share one set of
		// ids.
		mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		if (!DPSApplication.isPad) {
			popupLayout = (RelativeLayout) mInflater.inflate(
					R.layout.goods_pop_list_phone_layout, null);
		} else {
			popupLayout = (RelativeLayout) mInflater.inflate(
					R.layout.goods_pop_list_phone_layout, null);
		}

		// 设置键目的id
		popupLayout.findViewById(R.id.llayout01).setOnClickListener(this);
		// Entries 02 to 05 are shown only when MainActivity.mShowTabs holds TABS[0], [1], [2] or
		// [4] in turn; entry 01 has no such check and keeps its layout visibility.
		popupLayout.findViewById(R.id.llayout02).setOnClickListener(this);
		popupLayout.findViewById(R.id.llayout03).setOnClickListener(this);
		popupLayout.findViewById(R.id.llayout04).setOnClickListener(this);
		popupLayout.findViewById(R.id.llayout05).setOnClickListener(this);

		if (MainActivity.mShowTabs.contains(Constant.TABS[0])) {
			popupLayout.findViewById(R.id.llayout02).setVisibility(
					View.VISIBLE);
		} else {
			popupLayout.findViewById(R.id.llayout02).setVisibility(View.GONE);
		}
		if (MainActivity.mShowTabs.contains(Constant.TABS[1])) {
			popupLayout.findViewById(R.id.llayout03).setVisibility(
					View.VISIBLE);
		} else {
			popupLayout.findViewById(R.id.llayout03).setVisibility(View.GONE);
		}
		if (MainActivity.mShowTabs.contains(Constant.TABS[2])) {
			popupLayout.findViewById(R.id.llayout04).setVisibility(
					View.VISIBLE);
		} else {
			popupLayout.findViewById(R.id.llayout04).setVisibility(View.GONE);
		}
		if (MainActivity.mShowTabs.contains(Constant.TABS[4])) {
			popupLayout.findViewById(R.id.llayout05)
					.setVisibility(View.VISIBLE);
		} else {
			popupLayout.findViewById(R.id.llayout05).setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// The share entry needs both the thumbnail and the resource id, because sendWX compresses
		// share.thumb and both senders build the link from resourceUuid.
		case R.id.llayout01:
			closePopupWindow();
			if(share.thumb!=null&&share.resourceUuid!=null){
				share();
			}else{
				Toast.makeText(mContext, "请等待图片加载完成再分享!", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.llayout02:
			gotoMain("home");
			break;
		case R.id.llayout03:
			gotoMain("category");
			break;
		case R.id.llayout04:
			gotoMain("shelf");
			break;
		case R.id.llayout05:
			gotoMain("my");
			break;
		default:
			break;
		}
	}

	/**
	 * Copies the raw pixel buffer, so the result is uncompressed and its length equals
	 * getByteCount, not an encoded image.
	 */
	private byte[] bitMap2Array(Bitmap bitmap) {
		int bytes = bitmap.getByteCount();
		ByteBuffer buf = ByteBuffer.allocate(bytes);
		bitmap.copyPixelsToBuffer(buf);
		return buf.array();
	}
	
	/**
	 * 将Bitmap转换成字节
	 */
	public static byte[] bmpToByteArray(Bitmap paramBitmap,
			boolean paramBoolean) {
		int i;
		int j;
		if (paramBitmap.getHeight() > paramBitmap.getWidth()) {
			i = paramBitmap.getWidth();
			j = paramBitmap.getWidth();
		} else {
			i = paramBitmap.getHeight();
			j = paramBitmap.getHeight();
		}
		Bitmap localBitmap = Bitmap.createBitmap(i, j, Bitmap.Config.RGB_565);
		int quality = 100;
		if (localBitmap.getByteCount() > 32768) {
			quality = (int) (100.0D * (30720.0D / localBitmap.getByteCount()));
		}
		Canvas localCanvas = new Canvas(localBitmap);
		while (true) {
			localCanvas.drawBitmap(paramBitmap, new Rect(0, 0, i, j), new Rect(
					0, 0, i, j), null);
			if (paramBoolean)
				paramBitmap.recycle();
			ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
			localBitmap
					.compress(Bitmap.CompressFormat.JPEG, quality,
							localByteArrayOutputStream);
			// The scratch bitmap is recycled right after encoding; only the byte array outlives
			// this call.
			localBitmap.recycle();
			byte[] arrayOfByte = localByteArrayOutputStream.toByteArray();
			try {
				localByteArrayOutputStream.close();
				return arrayOfByte;
			} catch (Exception e) {
				i = paramBitmap.getHeight();
				j = paramBitmap.getHeight();
			}
		}
	}

	private void sendWX2(ShareParam share) {
		api = WXAPIFactory.createWXAPI(mContext, WX_APP_ID, false);
		api.registerApp(WX_APP_ID);
		WXTextObject textObj = new WXTextObject();
		// Mutates the caller's title, so each call adds the prefix again to the same ShareParam.
		share.title = "云书院分享:" + share.title;
		textObj.text = share.title;

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = share.description;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction tag pairs the title with the current time so repeated sends get distinct
		// tags.
		req.transaction = share.title + System.currentTimeMillis();
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneSession;

		api.sendReq(req);
	}

	private void gotoShareDialog() {
		closePopupWindow();
		// Built once and reused on later calls until releaseRes clears it.
		if (mShareDialog == null) {
			mShareDialog = new ShareDialog(mContext);
		}
		mShareDialog.show();
	}

	/**
	 * 初始化弹出的菜单
	 */
	private void initPopupMenu() {
		if (!DPSApplication.isPad) {
			mPopupWindow = new PopupWindow(popupLayout, mWidth,
					LayoutParams.WRAP_CONTENT, false);
			// A transparent background drawable is set so the outside-touch settings in
			// showPopupWindow can dismiss the window.
			mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		} else {
			mPopupWindow = new PopupWindow(popupLayout, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, false);
			mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		}

	}

	/**
	 * 显示弹出的菜单
	 */
	public void showPopupWindow() {
		// Focusable plus outside-touchable lets a tap outside the menu close it; both are set on
		// every show.
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		if (!DPSApplication.isPad) {
			// Both branches anchor below the image view with the same scaled offsets of 10 right
			// and 15 up.
			mPopupWindow.showAsDropDown(parentImageView,
					AndroidUtils.transform(10),
					AndroidUtils.transform(-15));
			mPopupWindow.update();
		} else {
			mPopupWindow.showAsDropDown(parentImageView,
					AndroidUtils.transform(10),
					AndroidUtils.transform(-15));
			mPopupWindow.update();
		}
	}

	/**
	 * 关闭弹出的菜单
	 */
	public void closePopupWindow() {
		// The null check lets this run after releaseRes; showPopupWindow has no such check and
		// needs the window created by the constructor.
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
	}

	/**
	 * 释放资源
	 */
	public void releaseRes() {
		// Only drops references; it neither dismisses the menu nor the share dialog.
		mPopupWindow = null;
		mShareDialog = null;
	}

	private void gotoMain(String category) {
		closePopupWindow();
		Intent i = new Intent(mContext,
				com.galvovex.dps.main.MainActivity.class);
		// MainActivity reads the "goto" extra; the values sent are "home", "category", "shelf" and
		// "my".
		i.putExtra("goto", category);
		mContext.startActivity(i);
	}

	public void addShare() {
		// sendWX sets this global flag to false, so after a WeChat send this method posts nothing
		// until other code sets it back to true.
		if(DPSApplication.share){
			NetworkTask netWorkTask = new HttpClientNetworkTask(NetworkTask.POST);
			String url = "http://cloudacademy.example/clientInterface/share/saveShareRecord.do";
			// All parameters go in the query string of a POST, concatenated without encoding, so
			// the values must already be URL-safe.
			netWorkTask.execute(url + "?loginName=" + share.loginName 
					+ "&resourceUuid=" + share.resourceUuid 
					+ "&resourceType=" + share.resourceType 
					+ "&originType=" + share.originType
					+ "&platformType=" + share.platformType);
			netWorkTask.setResponceLintener(new NetworkTask.ResponceLintener() {
				@Override
				public void onSuccess(String data) {
					StatusBean status = JsonTool.toBean(data, StatusBean.class);
					// Only a body that JsonTool cannot turn into a StatusBean counts as failure; a
					// parsed status is not inspected further.
					if (status == null) {
						Toast.makeText(mContext, "分享失败！", Toast.LENGTH_SHORT).show();
					}
				}
	
				@Override
				public void onError(String errorData) {
					Toast.makeText(mContext, "网络错误！", Toast.LENGTH_SHORT).show();
				}
	
			});
		}
	}

	public void share() {
		// The dialog is built and wired once, then reused on every later share.
		if (shareDialg == null) {
			shareDialg = new Dialog(mContext, R.style.AlertDialogStyle);
			LinearLayout shareLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.share_layout, null);
			shareLayout.findViewById(R.id.xinlang).setOnClickListener(mShareClickListener);
			shareLayout.findViewById(R.id.wc).setOnClickListener(mShareClickListener);
			shareLayout.findViewById(R.id.wc_circle).setOnClickListener(mShareClickListener);
			shareLayout.findViewById(R.id.other).setOnClickListener(mShareClickListener);
			shareLayout.findViewById(R.id.cancle).setOnClickListener(mShareClickListener);
			shareDialg.setContentView(shareLayout);
			Window window = shareDialg.getWindow();
			window.setWindowAnimations(R.style.DialogAnim);
			window.setGravity(Gravity.CENTER);
			WindowManager.LayoutParams lp = window.getAttributes();
			// Width is the full display width; y is set to the display height while gravity is
			// centre.
			lp.width = ((Activity)mContext).getWindowManager().getDefaultDisplay().getWidth();
			lp.x = 0;
			lp.y = ((Activity)mContext).getWindowManager().getDefaultDisplay().getHeight();
			shareDialg.onWindowAttributesChanged(lp);
		}
		shareDialg.show();
		
	}
	
	private Dialog shareDialg;
	
	private String message = null;
	
	/**
	 * Every branch, including cancel and the two that only show a toast, falls through to dismiss
	 * the dialog.
	 */
	View.OnClickListener mShareClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.xinlang:
				// 分享到QQ好友
				if(SdcardUtils.isInstall(mContext, "com.tencent.mobileqq") || SdcardUtils.isInstall(mContext, "com.tencent.tim")){
					ToastUtil.showMessage(mContext, "分享到QQ好友");
					postToQQ(share);
				}else{
					ToastUtil.showMessage(mContext, "未安装QQ客户端！");
				}
				
				break;
			case R.id.wc:
				// 分享到微信好友
				if(SdcardUtils.isInstall(mContext, "com.tencent.mm")){
					ToastUtil.showMessage(mContext, "分享到微信");
					// session true sends to a WeChat chat; false would send to the timeline.
					share.session = true;
					sendWX(share);
				}else{
					ToastUtil.showMessage(mContext, "未安装微信客户端！");
				}
				break;
			case R.id.wc_circle:
				// 分享到微信朋友圈
				ToastUtil.showMessage(mContext, "分享到朋友圈");
				break;
			case R.id.other:
				 // 分享到其他
				ToastUtil.showMessage(mContext, "分享到其他");
				break;
			case R.id.cancle:
				// 取消
				break;
			}
			shareDialg.dismiss();
		}
	};


	/**
	 * Plain holder passed between the caller and the senders; thumb and resourceUuid must be set
	 * before the share entry works.
	 */
	public static class ShareParam {
		public String url;
		public String title;
		public String description;
		public Bitmap thumb;
		public String loginName;
		public String resourceUuid;
		public String platformType;
		public int originType;
		public int resourceType;

		public boolean session;
	}

	/**
	 * The first call builds the grid window, half the decor view's height; a later call dismisses
	 * it instead of rebuilding it.
	 */
	public void createPopulWindow() {
		if (mSharePopupWindow == null) {
			View contentView = mInflater.inflate(
					R.layout.window_gridview_share, null);

			GridView gridView = (GridView) contentView
					.findViewById(R.id.my_property_list);
			ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
			String[] titles = { "QQ好友", "微信好友" };
			int[] images = { R.drawable.qq_img, R.drawable.socialize_wechat };
			// titles and images are paired by index, so the grid positions are 0 for QQ and 1 for
			// WeChat, matching onItemClick.
			for (int i = 0; i < titles.length; i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("img", images[i]);
				map.put("text", titles[i]);
				dataList.add(map);
			}
			String[] from = new String[] { "img", "text" };
			int[] to = new int[] { R.id.my_property_img, R.id.my_property_txt };
			SimpleAdapter adapter = new SimpleAdapter(mContext, dataList,
					R.layout.grid_share_item, from, to);

			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(this);

			mSharePopupWindow = new PopupWindow(contentView,
					LayoutParams.MATCH_PARENT, ((Activity) mContext)
							.getWindow().getDecorView().getHeight() / 2, false);
			mSharePopupWindow.setOnDismissListener(null);
		} else {
			mSharePopupWindow.dismiss();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.i("aaa", "position=" + position);
		// Positions follow the order of titles in createPopulWindow.
		switch (position) {
		// 分享到QQ
		case 0:
			postToQQ(share);
			break;

		// 分享到微信好友
		case 1:
			share.session = true;
			sendWX(share);
			break;

		// 分享到朋友圈
		case 2:
			share.session = false;
			sendWX(share);
			break;
		}

		// The share window is dismissed after any tapped position.
		if (mSharePopupWindow != null) {
			mSharePopupWindow.dismiss();
		}
	}

	private void sendWX(ShareParam share) {
		// Clearing the flag turns addShare into a no-op for as long as it stays false.
		DPSApplication.share = false;
		api = WXAPIFactory.createWXAPI(mContext, WX_APP_ID, false);
		api.registerApp(WX_APP_ID);

		WXWebpageObject webpage = new WXWebpageObject();
		// The link carries resourceUuid as goodsuuid plus resourceType, the same link postToQQ
		// builds.
		share.url = "http://cloudacademy.example/ossFront/account/cart-item!wxdetail.action" 
				+ "?goodsuuid=" + share.resourceUuid 
				+ "&resourceType="+ share.resourceType;
		webpage.webpageUrl = share.url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = share.title;
		msg.description = share.description;

		Bitmap thumb = share.thumb;
		byte[] thumData = null;
		// false leaves share.thumb intact so it can be shared again; the compressed square
		// thumbnail goes into thumbData.
		thumData = bmpToByteArray(thumb, false);
		int len = thumData.length;
		
		msg.thumbData = thumData;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = share.title + System.currentTimeMillis();
		req.message = msg;
		// share.session picks the chat scene when true and the timeline scene otherwise.
		req.scene = share.session ? SendMessageToWX.Req.WXSceneSession
				: SendMessageToWX.Req.WXSceneTimeline;
		boolean b = api.sendReq(req);
		Log.i("aaa", "b=" + b);

	}

	private void postToQQ(ShareParam share) {
		// A null ShareParam skips QQ sharing without any message to the user.
		if (share != null) {
			final String copyAppName = "开放云书院";
			final String copyTitle = share.title;
			final String copyText = share.description;
			share.url = "http://cloudacademy.example/ossFront/account/cart-item!wxdetail.action" 
					+ "?goodsuuid=" + share.resourceUuid 
					+ "&resourceType="+ share.resourceType;
			final String copyExpr = share.url;
			final String copyLatLng = "";

			// The listener ignores completion, cancel and error, so the user sees no result from
			// QQ.
			QQShareUtil.getInstantce().shareToQQ((Activity) mContext,
					copyTitle, copyText, copyExpr, null, copyAppName,
					copyLatLng, new IUiListener() {

						@Override
						public void onError(UiError arg0) {

						}

						@Override
						public void onComplete(Object arg0) {

						}

						@Override
						public void onCancel() {

						}
					});
		}
	}

}
