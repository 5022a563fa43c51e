/*
 * Shows a page plugin that draws a puzzle game's poster image with an optional logo on top and,
 * when tapped, starts PuzzleGameActivity with the game's image items, rank settings, id and screen
 * orientation. initialize must run first: it stores the entity, builds the animation pair and the
 * two child layers, and sizes the view from the entity's box. onRender then fills those layers
 * from files, and playAnimation, destroy and releaseResources act on what it created. The click
 * handler reads only fields that initialize sets.
 */
package com.galvovex.dps.view.plugins.puzzlegame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galvovex.cebx.internal.domain.plugin.Box;
import com.galvovex.cebx.internal.domain.plugin.puzzle.PuzzleGame;
import com.galvovex.cebx.internal.domain.plugin.puzzle.PuzzleImageItem;
import com.galvovex.cebx.internal.domain.plugin.puzzle.Rank;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.animation.AnimationPair;
import com.galvovex.dps.view.animation.AnimationUtil;
import com.galvovex.dps.view.plugins.common.PluginFrameLayout;
import com.galvovex.dps.view.plugins.common.PluginView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Class:拼图游戏组件
 */
public class PuzzleGameView extends PluginFrameLayout implements
		PluginView<PuzzleGame> {
	private static final String TAG = "PuzzleGameView";
	/** 动画 */
	private AnimationPair mAnimationPair;
	/** 游戏的一些参数配置 */
	private PuzzleGame puzzleGame;
	/** 拼图组件上下文 */
	private Context mContext;
	/** 拼图的素材 */
	private List<PuzzleImageItem> mPuzzleImageItems = new ArrayList<PuzzleImageItem>();
	/** 拼图游戏的一些配置 */
	private Rank rank;
	/** 设置一个ID用于区分插件 */
	private int id;
	/** 拼图组件背景图 */
	private ImageView imageView;
	/** 拼图组件Loge lmageVIew */
	private ImageView logoImage;
	/** 拼图组件Logo文件所在布局 */
	private RelativeLayout relativeLayout;
	/** 跳转序列号 */
	public static final String PARCELABLEARRAYLIST = "ParcelableArrayList";
	/**
	 * Keys for the extras the click handler puts in the Bundle: the image items go under
	 * PARCELABLEARRAYLIST, the rank settings under RANK, the plugin id under ID, the activity's
	 * requested orientation under PAGE_DIRECTION and whether the screen is landscape under
	 * SCREEN_DIRECTION.
	 */
	public static final String RANK = "rank";
	public final static String ID = "id";
	public final static String PAGE_DIRECTION = "page_direction";
	public final static String SCREEN_DIRECTION = "Screen_Direction";

	/**
	 * 构造器
	 */
	public PuzzleGameView(Context context) {
		super(context);
		this.mContext = context;
	}

	/**
	 * 初始化拼图游戏组件
	 */
	@Override
	public void initialize(PuzzleGame entity) {
		LogTag.i(TAG, "初始化拼图组件");
		puzzleGame = entity;
		/** 初始化动画 */
		mAnimationPair = AnimationUtil.getAnimationPair(
				entity.getPluginAnimations(), entity.getPageWidth(),
				entity.getPageHeight());
		/** 获取拼图成功后需要显示的素材 */
		mPuzzleImageItems = entity.getPuzzleimage();
		/** 获取拼图游戏的一些配置 */
		rank = entity.getRankParam();
		/** 获取拼图组件的ID */
		id = entity.getId();
		/** 实例化拼图组件背景图控件 */
		imageView = new ImageView(mContext);
		/** 实例化拼图组件Logo ImageView所在布局 */
		relativeLayout = new RelativeLayout(mContext);
		/** 声明一个图层来将拼图游戏背景和logo图标集合在一起 */
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The background layer is added before the logo layout so the logo is drawn above it; both
		// fill this view.
		this.addView(imageView, layoutParams);
		this.addView(relativeLayout, layoutParams);
		setOnClickListener(onClickListener);
		setLayout(entity.getBoundBox());
	}

	/** 点击启动拼图游戏 */
	OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			readPluginInfo(13, null, puzzleGame.getId());
			Intent jumpToPuzzleGameActivityIntent = new Intent(
					PuzzleGameView.this.mContext, PuzzleGameActivity.class);
			Bundle mBundle = new Bundle();
			// The cast needs the list from getPuzzleimage to be an ArrayList at runtime, otherwise
			// a ClassCastException is thrown on tap.
			mBundle.putParcelableArrayList(PARCELABLEARRAYLIST,
					(ArrayList<? extends Parcelable>) mPuzzleImageItems);
			mBundle.putParcelable(RANK, rank);
			// 传递插件id
			mBundle.putInt(ID, id);
			/** 传递屏幕方向 */
			Activity act = (Activity) mContext;
			// mContext must be an Activity here, because its requested orientation is read; any
			// other Context throws ClassCastException on tap.
			int direction = (act).getRequestedOrientation();
			mBundle.putInt(PAGE_DIRECTION, direction);
			// The requested orientation can differ from the current one, for example when it is
			// unspecified, so the actual landscape state is passed as well.
			mBundle.putBoolean(SCREEN_DIRECTION,
					AndroidUtils.isOrientationLandscape(mContext));
			jumpToPuzzleGameActivityIntent.putExtras(mBundle);
			PuzzleGameView.this.mContext
					.startActivity(jumpToPuzzleGameActivityIntent);
		}
	};

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void destroy() {
		LogTag.i(TAG, "销毁拼图组件");
		this.getView().clearAnimation();
		// Throwable is caught because finalize declares it; any failure while removing or
		// releasing the logo is only printed.
		try {
			if (logoImage != null) {
				relativeLayout.removeView(logoImage);
				AndroidUtils.releaseResourceOfImageView(logoImage);
			}
			finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param box 布局边距
	 */
	private void setLayout(Box box) {
		// The box gives the view's width, height and left and top margins; a 200x100 box with
		// margins 30 and 40 puts this view's top-left corner 30 right and 40 down inside its
		// FrameLayout parent.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				box.getWidth(), box.getHeight(), Gravity.LEFT);
		params.leftMargin = box.getLeftMargin();
		params.topMargin = box.getTopMargin();
		this.setLayoutParams(params);
	}

	@Override
	public void onPause() {

	}

	@Override
	public void onRender() {
		// 加载显示拼图游戏的背景图
		Drawable imageBmp = null;
		InputStream is = null;
		// The path is passed to enDeCryption before the file at that same path is opened.
		String posterLoc = puzzleGame.getPosterLoc();
		AndroidUtils.enDeCryption(posterLoc);
		try {
			is = new FileInputStream(posterLoc);
			imageBmp = Drawable.createFromStream(is, "");
		} catch (Exception e) {
			LogTag.w(TAG, "加载拼图游戏的图片失败！");
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// If loading failed, imageBmp is null and the background is left empty.
		imageView.setImageDrawable(imageBmp);
		// 加载显示拼图游戏的logo图标
		/** 设置拼图组件的Logo图标 */
		String logoPosString = puzzleGame.getLogoLoc();
		// The logo is optional: with no path, or no file at the path, no logo view is created and
		// logoImage stays null, which destroy checks.
		if (logoPosString != null) {
			AndroidUtils.enDeCryption(logoPosString);
			File logoFile = new File(logoPosString);
			InputStream iss = null;
			if (logoFile != null & logoFile.exists()) {
				// 这里使用高效设置Bitmap的显示方法来显示Bitmap
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = false;
				// The scale is truncated to BitmapFactory's sample size, so 2.7 becomes 2 and
				// decodes at half width and half height, while any value of 1 or less decodes at
				// full size.
				opts.inSampleSize = (int) puzzleGame.getLogoScal();
				Bitmap logoByPose = null;
				try {
					iss = new FileInputStream(logoFile);
					logoByPose = BitmapFactory.decodeStream(iss, null, opts);
				} catch (Exception e) {
					LogTag.w(TAG, "加载拼图游戏的图标失败");
				} finally {
					if (iss != null) {
						try {
							iss.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// If decoding failed, logoByPose is null and an empty ImageView is still added at
				// the chosen position.
				RelativeLayout.LayoutParams relativeLayoutParams = getLayoutParams(puzzleGame
						.getLogoPos());
				logoImage = new ImageView(mContext);
				logoImage.setImageBitmap(logoByPose);
				relativeLayout.addView(logoImage, relativeLayoutParams);
			}
		}
	}

	/**
	 * 获取Logo图标在整个拼图组件中的位置
	 * 
	 * @param logoPosition
	 *            传来的Logo显示位置的说明参数
	 * @return 拼图Logo图标的显示位置参数
	 */
	private RelativeLayout.LayoutParams getLayoutParams(String logoPosition) {
		// Any value other than the five names below gets no rule and so sits at the layout's
		// top-left corner; a null value throws NullPointerException.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		if (logoPosition.equals("CENTER")) {
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		} else if (logoPosition.equals("LEFT_UPPER")) {
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutParams.addRule(RelativeLayout.ALIGN_TOP);
		} else if (logoPosition.equals("LEFT_DOWN")) {
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		} else if (logoPosition.equals("RIGHT_UPPER")) {
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		} else if (logoPosition.equals("RIGHT_DOWN")) {
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}
		return layoutParams;
	}

	@Override
	public void onResume() {

	}

	@Override
	public void playAnimation() {
		// Needs initialize to have built mAnimationPair; an earlier call throws
		// NullPointerException.
		mAnimationPair.startAnimation(this);
	}

	@Override
	public void releaseResources() {
		// Only the background image is released here; the logo view is released in destroy.
		AndroidUtils.releaseResourceOfImageView(this.imageView);
	}
}
