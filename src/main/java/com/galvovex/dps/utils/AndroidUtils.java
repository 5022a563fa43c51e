/*
 * Static helpers for screen size and orientation, device identity, storage space, view snapshots
 * and freeing view bitmaps, plus thin wrappers over EnDeCryption for resource and audio files. The
 * device id feeds both the derived UUID and the passport decryption, so all three agree for one
 * device. mRate is shared state read by transform and must be refreshed with setRate for the
 * current display.
 */
package com.galvovex.dps.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.galvovex.cebx.internal.utils.EnDeCryption;
import com.galvovex.dps.db.cf.entity.TextBook;

import java.util.HashMap;
import java.util.UUID;

/**
 * 屏幕、设备与资源加解密的公共方法。
 */
public class AndroidUtils {

	/** 屏幕密度（dp 到 px 的倍数），由 {@link #setRate(Context)} 按当前屏幕更新。 */
	public static float mRate = Resources.getSystem().getDisplayMetrics().density;

	public static void setRate(Context context) {
		mRate = context.getResources().getDisplayMetrics().density;
	}

	/** dp 转为 px。 */
	public static int transform(int dp) {
		// The cast truncates, so adding ±0.5 first rounds half away from zero. At density 1.5, dp
		// 3 gives 4.5 + 0.5 = 5 and dp -3 gives -5.
		return (int) (dp * mRate + (dp >= 0 ? 0.5f : -0.5f));
	}

	public static int[] getScreenWidthAndHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/**
	 * 屏幕信息：densityDpi、width、height、statusBarHeight。
	 */
	public static HashMap<String, Integer> getAndroidScreenInfos(Context context, WindowManager wm) {
		DisplayMetrics dm = new DisplayMetrics();
		// The metrics come from the given window manager's default display, not from the context's
		// resources.
		wm.getDefaultDisplay().getMetrics(dm);
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		map.put("densityDpi", dm.densityDpi);
		map.put("width", dm.widthPixels);
		map.put("height", dm.heightPixels);
		int statusBarHeight = 0;
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when the platform has no such dimension, and the height then
		// stays 0.
		if (id > 0) {
			statusBarHeight = context.getResources().getDimensionPixelSize(id);
		}
		map.put("statusBarHeight", statusBarHeight);
		return map;
	}

	public static int getAndroidSdkVersionCode() {
		return Build.VERSION.SDK_INT;
	}

	/** 设备标识（ANDROID_ID），登录、绑定与 Main.xml 解密都用它。 */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (StringUtil.isEmpty(id)) {
			// Fallback when ANDROID_ID is empty: a name-based UUID of the build's manufacturer,
			// model and device, with dashes removed and cut to 16 hex characters, so repeated
			// calls on one build give the same id.
			id = UUID.nameUUIDFromBytes((Build.MANUFACTURER + Build.MODEL + Build.DEVICE).getBytes())
					.toString().replace("-", "").substring(0, 16);
		}
		return id;
	}

	/** 由设备标识得到的 UUID，用于统计数据。 */
	public static String getUuid(Context context) {
		// A name-based UUID depends only on its input bytes, so this stays stable for as long as
		// the device id does.
		return UUID.nameUUIDFromBytes(getDeviceId(context).getBytes()).toString();
	}

	/**
	 * 书的口令：用激活得到的通用密钥和本机标识解开书的 Main.xml 内容（与 EnDeVideo 的做法一致）。
	 * 未激活（generalKey 为空）或书没有 mainxml 时返回 null。
	 */
	public static String getPassport(Context context, TextBook book, String generalKey) {
		if (book == null || StringUtil.isEmpty(book.getMainxml()) || StringUtil.isEmpty(generalKey)) {
			return null;
		}
		return EnDeCryption.mainXmlDecodeContent(book.getMainxml(), generalKey, getDeviceId(context));
	}

	/** 就地解密资源文件。 */
	public static boolean enDeCryption(String path) {
		return EnDeCryption.resDecode(path);
	}

	/** 就地加密资源文件。 */
	public static boolean encodeRes(String path) {
		return EnDeCryption.resEncode(path);
	}

	public static boolean isAudioResEncode(String path) {
		return EnDeCryption.isAudioEncode(path);
	}

	public static boolean decodeAudioRes(String path) {
		return EnDeCryption.audioResDecode(path);
	}

	public static boolean encodeAudioRes(String path) {
		return EnDeCryption.audioResEncode(path);
	}

	public static boolean isOrientationLandscape(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static boolean isOrientationPortrait(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	/** 是否竖屏。 */
	public static boolean judgeTheORIENTATION(Context context) {
		// Anything not landscape, including an undefined orientation, counts as portrait here.
		return !isOrientationLandscape(context);
	}

	public static void setNoTitleBar_Fullscreen(Activity activity) {
		// The platform accepts window features only before the content view is set, so this must
		// run before setContentView.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/** 外部存储可用字节数。 */
	public static long getAvailSpaceOnSDCard() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return stat.getAvailableBytes();
	}

	/** 图片尺寸大于显示尺寸时需要缩放。 */
	public static boolean isNeedScale(String path, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Only the header is read, so no pixel memory is used. When the file cannot be decoded,
		// the platform sets both sizes to -1 and the result is false.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		return opts.outWidth > width || opts.outHeight > height;
	}

	/** 把视图画成位图。 */
	public static Bitmap getFullScreen(View view) {
		// A view that is not laid out or has no size gives null, since a bitmap of zero width or
		// height cannot be created.
		if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	public static void releaseResourceOfViewBG(View view) {
		if (view == null) {
			return;
		}
		Drawable bg = view.getBackground();
		// The view lets go of the drawable before its bitmap is recycled, so the view is not drawn
		// from a recycled bitmap. The bitmap must not be shared with a view that still shows it.
		view.setBackgroundDrawable(null);
		if (bg != null) {
			bg.setCallback(null);
			if (bg instanceof BitmapDrawable) {
				releaseResourceOfBitmapDrawable((BitmapDrawable) bg);
			}
		}
	}

	public static void releaseResourceOfImageView(ImageView view) {
		if (view == null) {
			return;
		}
		Drawable d = view.getDrawable();
		view.setImageDrawable(null);
		if (d != null) {
			d.setCallback(null);
			if (d instanceof BitmapDrawable) {
				releaseResourceOfBitmapDrawable((BitmapDrawable) d);
			}
		}
		// The ImageView's own background is freed too.
		releaseResourceOfViewBG(view);
	}

	public static void releaseResourceOfBitmapDrawable(BitmapDrawable drawable) {
		if (drawable != null && drawable.getBitmap() != null && !drawable.getBitmap().isRecycled()) {
			drawable.getBitmap().recycle();
		}
	}
}
