/*
 * Shows a plugin that pairs a list of nodes, each with images and an audio track, with an optional
 * slider bar whose icon marks the playback position. initialize builds the image switcher, the
 * control bar and the icon view. onRender, or the first touch, computes pixel boundaries for each
 * node and each image, and playback then starts through the handler. The handler loop polls the
 * SlideMediaPlayer, moving the icon and switching images as the position crosses boundaries, while
 * touch events pause, seek and resume it. mMarginLeft, mCurrentNodeIndex and imageIndex are shared
 * by the handler, the touch code and the callbacks.
 */
package com.galvovex.dps.view.plugins.slideline;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galvovex.cebx.internal.domain.plugin.Box;
import com.galvovex.cebx.internal.domain.plugin.slideline.SlideLine;
import com.galvovex.cebx.internal.domain.plugin.slideline.SlideNode;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.BitmapUtils;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.animation.AnimationPair;
import com.galvovex.dps.view.animation.AnimationUtil;
import com.galvovex.dps.view.plugins.common.PluginFrameLayout;
import com.galvovex.dps.view.plugins.common.PluginView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class SlideLineView extends PluginFrameLayout implements PluginView<SlideLine>,IPlayRandomListener,IAudioCompleteListener {

	/** LOG tag */
	private static final String TAG = "SlideLineView";

	/**
	 * Message codes for the handler loop: MSG_PLAY_MUSIC starts the current node and later posts
	 * MSG_UPDATE, which fans out to MSG_UPDATE_ICON and MSG_UPDATE_IMAGE; those two reschedule
	 * themselves until the end of the bar.
	 */
	private static final int MSG_PLAY_MUSIC = 1;// 播放音乐
	private static final int MSG_UPDATE = 2;// 更新图片和控制条游标
	private static final int MSG_STOP_UPDATE = 3;// 停止更新
	private static final int MSG_UPDATE_ICON = 4;// 更新图标位置
	private static final int MSG_UPDATE_IMAGE = 5;// 更新图片
	private SlideLine mEntity;
	private ArrayList<SlideNode> mNodes = null;
	private Box mBox;

	/**
	 * Seconds to wait before playback starts; multiplied by 1000 when MSG_PLAY_MUSIC is scheduled.
	 */
	private float mDelayTime;

	private Bitmap mBitmapIcon = null;

	private SlideImageSwitcher nodeImageView = null;

	private ImageView mLogoImageView;
	private SlideLineControllView slideLineControllBar = null;
	private AnimationPair mAnimationPair = null;

	// 节点下的图片路径
	private String mCurrentNodeImagePath;
	// 滑块的宽度
	private int mIconWidth;
	// 滑块的高度
	private int mIconHeight;

	// 滑块上的图标的显示控件
	private IconView mIconView = null;
	
	/**音频播放控制*/
	SlideMediaPlayer mMediaPlayer = null;
	private boolean isShowLineAxis;

	private boolean isAutoPlay;

	/**
	 * Cumulative pixel boundaries of the nodes on the bar, with one more entry than there are
	 * nodes: node i spans nodePosition[i] to nodePosition[i+1].
	 */
	private int[] nodePosition = null;

	/**
	 * For each node, the image boundaries in pixels, measured from the node's start.
	 */
	private List<int[]> nodeImagePosition = null;
	/**
	 * For each node, the drag distance in pixels that a move must exceed before the image is
	 * switched.
	 */
	private int[] nodeOffset = null;

	/**手指触摸的位置 */
	private int mMarginLeft;
	/**控制条触摸区域的宽度*/
	private int controller_max_width;

	/** context */
	private Context mContext;
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Stops any running track and plays mCurrentNodeIndex; when the bar is shown it snaps
			// the cursor to that node's start, so the polling that begins 500 ms later starts from
			// the node boundary.
			case MSG_PLAY_MUSIC:
			{
				// 初始化媒体播放器
				if (mMediaPlayer == null) {
					mMediaPlayer = new SlideMediaPlayer(mNodes);
					mMediaPlayer.setOnAudioCompleteListener(SlideLineView.this);
				}
				// 播放当前位置对应的音频
				if(mMediaPlayer.isPlaying()){
					mMediaPlayer.stop();
				}
				mMediaPlayer.playMusicIndex(mCurrentNodeIndex);
				// 更新游标位置到当前节点开始处
				if(isShowLineAxis&&nodePosition!=null)
				{
					mMarginLeft = nodePosition[mCurrentNodeIndex];
				}
				if(isFristTouch && mLogoImageView!=null){
					mLogoImageView.setVisibility(View.INVISIBLE);
					isFristTouch = false;
				}
				handler.sendEmptyMessageDelayed(MSG_UPDATE, 500);
				break;
			}

			case MSG_UPDATE:
			{
				if (isShowLineAxis)
					handler.sendEmptyMessage(MSG_UPDATE_ICON);// 更新游标位置
				handler.sendEmptyMessage(MSG_UPDATE_IMAGE);// 更改图片
				break;
			}

			// Removing every pending message ends both polling loops.
			case MSG_STOP_UPDATE:
				handler.removeCallbacksAndMessages(null);
				handler.removeMessages(MSG_UPDATE_IMAGE);
				handler.removeMessages(MSG_UPDATE_ICON);
				break;

			case MSG_UPDATE_ICON:
			{
				// 根据播放进度修改滑条的位置
				int marginLeft = calculateLeftMarginWhenPlaying(mMarginLeft);
				setIconMarginLeft(marginLeft);
				mMarginLeft = marginLeft;
				// 判断是否到头
				if (marginLeft < controller_max_width || isAutoPlay) {
					handler.sendEmptyMessageDelayed(
							MSG_UPDATE_ICON, 200);
				} else {
					handler.removeMessages(MSG_STOP_UPDATE);
				}
				break;
			}
			
			case MSG_UPDATE_IMAGE:
			{
				int marginLeft = calculateLeftMarginWhenPlaying(mMarginLeft);
				mMarginLeft = marginLeft;
				// 获取播放进度，与节点的分割点位置比较，如果超过了分割位置则换下一段音频
				if (mMediaPlayer != null && mMediaPlayer.isValidPath())
				{
					// The playing node may change here to the node under the position; the image
					// is updated from the same position in either case.
					judgeMusicPlay(marginLeft);
				}
				// 根据播放进度改变并设置图片
				judgeMovedPositionInNodes(marginLeft);// 改变图片
				// 判断是否到头
				if (marginLeft < controller_max_width || isAutoPlay) {
					// Polls every 200 ms while isValidPath is true, otherwise once a second.
					if (mMediaPlayer != null && mMediaPlayer.isValidPath()) {
						handler.sendEmptyMessageDelayed(
								MSG_UPDATE_IMAGE, 200);
					} else {
						handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE,
								1000);
					}
				} else {
					handler.removeMessages(MSG_STOP_UPDATE);
				}

				break;
			}
			}
		}
	};
	/**
	 * Height of the control strip at the bottom of the box; the icon is scaled to fit half of it
	 * and is drawn TOP pixels below the strip's top.
	 */
	private final int HEIGHT = AndroidUtils.transform(80); // 滑条高度
	// 图标距控制条顶部的距离
	private final int TOP = HEIGHT / 4 - 5;
	// 是否已激活
	private boolean isActived = false;
	

	/** 构造方法 */
	public SlideLineView(Context context) {
		super(context);
		mContext = context;
		mNodes = new ArrayList<SlideNode>();
	}

	@Override
	public void initialize(SlideLine entity) {
		LogTag.i(TAG, "initialize");
		mBox = entity.getBoundBox();
		mEntity = entity;
		setLayout(mBox); // 插件布局
		mNodes = entity.getNodes();
		isShowLineAxis = entity.isShowSliderLine();
		isAutoPlay = entity.isAutoPlay();
	
		if (isAutoPlay)
			mDelayTime = entity.getDelayTime();
		if (isShowLineAxis) {
			AndroidUtils.enDeCryption(entity.getSliderIconPath());
			mBitmapIcon = BitmapUtils.getBitMap(entity.getSliderIconPath());
			if (mBitmapIcon == null) {
				//若图标获取失败，则使用默认图标
				mBitmapIcon = BitmapFactory.decodeResource(mContext.getResources(),
                        R.drawable.plugins_slideline_icon);
			}

			mIconHeight = mBitmapIcon.getHeight();
			// Icons taller than HEIGHT/2 are scaled to a HEIGHT/2 square, ignoring their aspect
			// ratio; if HEIGHT were 160, a 100 pixel high icon would become 80 by 80.
			if(mIconHeight > HEIGHT/2){
				mBitmapIcon = Bitmap.createScaledBitmap(mBitmapIcon,
						HEIGHT/2, HEIGHT/2, false);
			}
			mIconHeight = mBitmapIcon.getHeight();
			mIconWidth = mBitmapIcon.getWidth();
		}
		
		// The usable bar length is the box width minus the icon width, so the icon's right edge
		// stays inside the box; without the slider line mIconWidth stays 0 and the full width is
		// used.
		controller_max_width = mBox.getWidth() - mIconWidth;
		// 初始化动画
		mAnimationPair = AnimationUtil.getAnimationPair(
				entity.getPluginAnimations(), entity.getPageWidth(),
				entity.getPageHeight());
		// 初始化插件视图
		initViews(isShowLineAxis);
		mCurrentNodeIndex = 0;
		imageIndex = 0;

		// 显示第一个节点的第一张图片
		mCurrentNodeImagePath = mNodes.get(mCurrentNodeIndex)
				.getNodeImagePath()[0];
		// Requires at least one node with a non-empty image path array; the first image of node 0
		// is shown before any playback.
		nodeImageView.onNodeItemChanged(mCurrentNodeImagePath);
		
		initLogo();
	}
	
	 /** 初始化插件logo */
	 private void initLogo() {
			String loc = mEntity.getLogoLoc();
			// A logo is added only when a location is given.
			if (loc != null) {
				AndroidUtils.enDeCryption(loc);

				mLogoImageView = new ImageView(mContext);
				mLogoImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				BitmapUtils.loadBitmapByPx(mLogoImageView, loc);
				FrameLayout.LayoutParams mParms = getLogoParams(mEntity.getLogoPos());

				addView(mLogoImageView, mParms);
				mLogoImageView.setVisibility(View.VISIBLE);
			}
		}
		
		 /**
	     * 根据去上下左右，获取不同的logo布局参数
	     */
	    private FrameLayout.LayoutParams getLogoParams(String logoPos) {
	        int height = FrameLayout.LayoutParams.WRAP_CONTENT;
	        int width = FrameLayout.LayoutParams.WRAP_CONTENT;
	        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);

	        // The DOWN positions place the logo two thirds of the box height from the top; any
	        // other value centers it.
	        if ("RIGHT_DOWN".equals(logoPos)) {
	            params.gravity = Gravity.RIGHT;
	            params.topMargin = (int) (mEntity.getBoundBox().getHeight() * 0.6666666666666666);
	        } else if ("LEFT_UPPER".equals(logoPos)) {
	            params.gravity = Gravity.LEFT;
	            params.topMargin = 0;
	        } else if ("LEFT_DOWN".equals(logoPos)) {
	            params.gravity = Gravity.LEFT;
	            params.topMargin = (int) (mEntity.getBoundBox().getHeight() * 0.6666666666666666);
	        } else if ("RIGHT_UPPER".equals(logoPos)) {
	            params.gravity = Gravity.RIGHT;
	            params.topMargin = 0;

	        } else// 默认，居中
	        {
	            params.gravity = Gravity.CENTER;
	        }

	        return params;
	    }
	    
	/** 插件视图初始化 */
	private void initViews(boolean isShowControllBar) {
		int imageHeight = mBox.getHeight();
		if (isShowControllBar) {
			// With the control bar shown, the image area gives up HEIGHT pixels at the bottom for
			// it.
			imageHeight = mBox.getHeight() - HEIGHT;
		}
		nodeImageView = new SlideImageSwitcher(mContext,
				mBox.getWidth(), imageHeight);
		addView(nodeImageView);
		// 初始化控制条
		if (isShowControllBar) {
			// The bar is as wide as the icon's travel range and draws its line at the icon's
			// vertical center, mIconHeight/2 + TOP.
			slideLineControllBar = new SlideLineControllView(mContext,
					mBox.getWidth() - mIconWidth, HEIGHT, mNodes, mIconHeight / 2
							+ TOP);
			addView(slideLineControllBar);
			slideLineControllBar.setOnPlayRandomListener(this);
			
			// 初始化图标显示控件
			mIconView = new IconView(mContext);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					mBox.getWidth(), HEIGHT, Gravity.LEFT);
			lp.leftMargin = 0;
			lp.topMargin = mBox.getHeight() - HEIGHT;
			mIconView.setLayoutParams(lp);
			mIconView.setBitmapShow(mBitmapIcon, 0, TOP);
			addView(mIconView);

		}
	}

	/**
	 * 插件布局
	 * 
	 * @param box
	 */
	private void setLayout(Box box) {

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				box.getWidth(), box.getHeight(), Gravity.LEFT);
		lp.leftMargin = box.getLeftMargin();
		lp.topMargin = box.getTopMargin();

		setLayoutParams(lp);
	}

	/** 渲染，播放音频视频 */
	@Override
	public void onRender() {
		LogTag.i(TAG, "onRender");
		// 加载节点位置数据
		if (nodePosition == null || nodeImagePosition == null)
			loadDatas();
		// With autoplay, reports a behavior record with PlayMode 0 and starts playback after the
		// delay; for example, 1.5 seconds gives 1500 ms.
		if (isAutoPlay) {
			HashMap<String, Object> behavior = new HashMap<String, Object>();
			behavior.put("PlayMode", 0);
			readPluginInfo(25, behavior, mEntity.getId());
			handler.sendEmptyMessageDelayed(MSG_PLAY_MUSIC,
					(long) (mDelayTime * 1000));
		}

	}

	/**
	 * Converts each node's value, its fraction of the bar, into pixel spans. With a 400 pixel bar
	 * and node values 0.25 and 0.75, nodePosition becomes [0, 100, 400]; a 100 pixel node with
	 * three images gets image splits [0, 33, 66, 100] and an offset of 100 / 3 / 3 = 11.
	 */
	private void loadDatas() {
		int nodeSize = mNodes.size();
		if (nodeImagePosition != null) {
			nodeImagePosition.clear();
			nodeImagePosition = null;
		}
		nodeImagePosition = new ArrayList<int[]>(nodeSize);
		nodePosition = new int[nodeSize + 1];
		int boxWidth = mBox.getWidth() - mIconWidth;
		nodePosition[0] = 0;
		nodeOffset = new int[nodeSize];
		for (int nodeIndex = 1; nodeIndex < nodeSize + 1; nodeIndex++) {
			SlideNode node = mNodes.get(nodeIndex - 1);
			int currentNodeWidth = (int) (boxWidth * node.getNodeValue());
			nodePosition[nodeIndex] = nodePosition[nodeIndex - 1]
					+ currentNodeWidth;
			String[] imagePaths = node.getNodeImagePath();

			if (imagePaths != null) {
				int imageSize = imagePaths.length;
				int[] currentNodeImageSplitPosition = new int[imageSize + 1];
				currentNodeImageSplitPosition[0] = 0;
				// Each node needs at least one image path here, because the width is divided by
				// the image count.
				nodeOffset[nodeIndex - 1] = currentNodeWidth / imageSize / 3;

				for (int imageIndex = 1; imageIndex < imageSize + 1; imageIndex++) {
					currentNodeImageSplitPosition[imageIndex] = currentNodeWidth
							* imageIndex / imageSize;
				}

				nodeImagePosition.add(nodeIndex - 1,
						currentNodeImageSplitPosition);
			}
		}

	}

	/**
	 * 播放时计算滑动距离
	 */
	private int calculateLeftMarginWhenPlaying(int marginLeft) {
		// While audio plays, maps track progress linearly onto the current node's span: node [100,
		// 400] at 50 percent gives 100 + 300 * 0.5 = 250. Otherwise each call steps forward a
		// tenth of the node's width, capped at controller_max_width.
		int index;
		double preNodeWidth = 0;
		if(mCurrentNodeIndex > 0)
		{
			preNodeWidth = nodePosition[mCurrentNodeIndex];
		}
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			float currentPosition = mMediaPlayer.getCurrentPosition();
			float totalDuration = mMediaPlayer.getDuration();
			double percent = currentPosition / totalDuration;
			index = (int) (preNodeWidth
					+ (nodePosition[mCurrentNodeIndex + 1] - nodePosition[mCurrentNodeIndex])
					* percent);
		} else {
			int distance = 0;
			distance = (nodePosition[mCurrentNodeIndex + 1] - nodePosition[mCurrentNodeIndex])
					/ 10;
			index = marginLeft + distance;
			if(index >= controller_max_width)
			{
				index = controller_max_width;
			}

		}

		return index;

	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void onPause() {
		LogTag.i(TAG, "onPause");
		// Pausing tears down playback the same way as destroy.
		destroy();
	}

	@Override
	public void destroy() {
		LogTag.i(TAG, "destroy");
		// Restores the first-touch state, so the logo reappears and hides again when playback next
		// starts.
		isFristTouch = true;
		if(mLogoImageView!=null){
			mLogoImageView.setVisibility(View.VISIBLE);
		}
		getView().clearAnimation();
		// 释放音频资源
		if (mMediaPlayer != null) {
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
			}
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}

		mCurrentNodeIndex = 0;
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		// mBitmapIcon is non-null only when the slider line is shown, which is also the only case
		// in which mIconView exists.
		if (isAutoPlay && mBitmapIcon != null)
			setIconMarginLeft(0);
	}

	@Override
	public void playAnimation() {
		LogTag.i(TAG, "playAnimation");
		if (mAnimationPair != null)
			mAnimationPair.startAnimation(this);
	}

	@Override
	public void releaseResources() {
		LogTag.i(TAG, "releaseResources");
		// 释放handler..
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			// The handler becomes null here, so onRender, onTouchEvent and playRandom must not run
			// after this call.
			handler = null;
		}
		if (mBitmapIcon != null && !mBitmapIcon.isRecycled()) {
			mBitmapIcon.recycle();
			mBitmapIcon = null;
		}
		
		if (mLogoImageView != null) {
			removeView(mLogoImageView);
		}
		nodeImageView.releaseResource();
	}

	/**
	 * Horizontal drag accumulated since the last image switch; 0 means the next move only records
	 * lastX.
	 */
	private int tempDistance = 0;
	private int lastX = 0;// 前一个位置
	private boolean isFristTouch = true;

	@Override
	public boolean onTouchEvent(MotionEvent mEvent) {

		boolean ret = false;
		// 请求父控件不要拦截touch事件
		getParent().requestDisallowInterceptTouchEvent(true);
		if(isFristTouch && mLogoImageView!=null){
			mLogoImageView.setVisibility(View.INVISIBLE);
			isFristTouch = false;
		}
		// Without autoplay, the first touch only schedules playback after the delay and returns
		// false; later events are consumed and drive seeking.
		if (!isActived && !isAutoPlay) {
			handler.sendEmptyMessageDelayed(MSG_PLAY_MUSIC,
					(long) (mDelayTime * 1000));
			isActived = true;
		} else {
			ret = true;
			switch (mEvent.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				// 暂停播放音频
				if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
					mMediaPlayer.pause();
				}
				// Stops both polling loops so they do not move the icon while the finger is down.
				handler.removeCallbacksAndMessages(null);
				handler.removeMessages(MSG_STOP_UPDATE);
			}
				break;
			case MotionEvent.ACTION_UP: {
				/** 抬起事件播放指定点的音频 */
				HashMap<String, Object> behavior = new HashMap<String, Object>();
				behavior.put("PlayMode", 1);
				behavior.put("TouchMode", 4);
				readPluginInfo(25, behavior, mEntity.getId());
				// 设置滑条左边距
				mMarginLeft = (int) mEvent.getX();
				
				//限制滑动范围，控制点与控制条滑动边界相差2
				if (mMarginLeft < 0)
					mMarginLeft = 1;
				else if (mMarginLeft > controller_max_width)
					mMarginLeft = controller_max_width - 2;
				// 判断所在的节点，获取对应节点的音频及图片
				judgeMovedPositionInNodes(mMarginLeft);
				// The release point is clamped first, so values below 0 become 1 and values past
				// controller_max_width become two less than it; the node and image are then chosen
				// before MSG_UPDATE restarts polling.
				judgeMusicPlay(mMarginLeft);
				// 更新游标位置
				handler.sendEmptyMessage(MSG_UPDATE);
			}
				break;
			case MotionEvent.ACTION_MOVE: {
				mMarginLeft = (int) mEvent.getX();
				// Starting at x 50, moves to 55 and then 62 give tempDistance 1, then 6, then 13;
				// with a nodeOffset of 11 the image switches and the count restarts at 0.
				if (tempDistance == 0) {
					lastX = (int) mEvent.getX();
					tempDistance = 1;
				} else {
					tempDistance = tempDistance + mMarginLeft - lastX;
					lastX = mMarginLeft;
				}
				// 限制滑动范围，控制点与控制条滑动边界相差1
				if (mMarginLeft > controller_max_width)
					mMarginLeft = controller_max_width - 1;
				else if (mMarginLeft < 0)
					mMarginLeft = 1;
				
				// 移动图标控件
				if (isShowLineAxis)
					setIconMarginLeft(mMarginLeft);

				// 滑动距离超过节点内的阈值时才切换图片，避免频繁切换
				if (nodeOffset != null) {
					// The threshold is read for the current node, which dragging alone does not
					// change.
					if (Math.abs(tempDistance) > nodeOffset[mCurrentNodeIndex]) {
						tempDistance = 0;
						judgeMovedPositionInNodes(mMarginLeft);
					}

				} else {
					judgeMovedPositionInNodes(mMarginLeft);
				}

			}
				break;

		}
		}
		return ret;
	}
	// 当前节点的下标
	private int mCurrentNodeIndex;
	/**
	 * Encodes the shown image as node index * 10 + image index within the node, so node 2 image 3
	 * is 23; an unchanged code skips reloading the image.
	 */
	int imageIndex;

	/**
	 * 根据playercontrol的偏移量得到其所在的节点，并且调用图片的切换方法切换图片
	 *
	 * @param marginLeft
	 */
	private void judgeMovedPositionInNodes(float marginLeft) {
		if (nodePosition == null) {
			loadDatas();
		}

		// Searches with the field mMarginLeft to find the node whose span contains it; positions
		// outside the first to last boundary give -1 and change nothing.
		int index = binarySearch(nodePosition, mMarginLeft);
		if (index >= 0)
		{
			int[] positions = nodeImagePosition.get(index);
			// 查找图片的偏移量在整个节点之中的位置
			int imageOffset = mMarginLeft - nodePosition[index];
			int imageIndexWhithinNodes = binarySearch(positions, imageOffset);

			if (imageIndexWhithinNodes >= 0) {
				if (imageIndex != index * 10 + imageIndexWhithinNodes) {
					imageIndex = index * 10 + imageIndexWhithinNodes;
					nodeImagePaths = mNodes.get(index).getNodeImagePath();
					// 切换播放图片
					nodeImageView
							.onNodeItemChanged(nodeImagePaths[imageIndexWhithinNodes]);
				}
			}
		}
	}

	/** 手指触摸移动游标 立刻执行对应音频文件 */
	private void judgeMusicPlay(float marginLeft) {
		// 播放对应的音频
		if (mMediaPlayer == null) {
			mMediaPlayer = new SlideMediaPlayer(mNodes);
			mMediaPlayer.setOnAudioCompleteListener(this);
		}

		if (nodePosition == null) {
			loadDatas();
		}
		// Starts the node's track when the position lands in another node or when nothing is
		// playing; staying inside the playing node keeps the track running.
		int index = binarySearch(nodePosition, mMarginLeft);
		if (index >= 0) {

			if (mCurrentNodeIndex != index || !mMediaPlayer.isPlaying()) {
				mCurrentNodeIndex = index;
				mMediaPlayer.playMusicIndex(mCurrentNodeIndex);
			}
			// isValidPath turns false only in the prepared callback, and only then is the track
			// seeked to the cursor's fraction of the node: 250 in node [100, 400] gives 0.5.
			if (!mMediaPlayer.isValidPath()) {
				float nodeWidth = nodePosition[index + 1]
						- nodePosition[index];
				float position = (marginLeft - nodePosition[index])
						/ nodeWidth;
				mMediaPlayer.setCurrentPosition(position);
			}

		}
	}

	/**
	 * 点击随机播放某条音频
	 */
	@Override
	public void playRandom() {
		LogTag.i(TAG, "点击随机播放");
		Random rand = new Random();
		// 播放一段随机的音频
		mCurrentNodeIndex = rand.nextInt(mNodes.size());
		// Pending updates are cleared first so the previous loop does not run alongside the new
		// one.
		handler.removeCallbacksAndMessages(null);
		mCurrentNodeImagePath = mNodes.get(mCurrentNodeIndex)
				.getNodeImagePath()[0];
		// Resets the image code to image 0 of the chosen node, matching what is shown.
		imageIndex = mCurrentNodeIndex * 10 + 0;
		nodeImageView.onNodeItemChanged(mCurrentNodeImagePath);
		handler.sendEmptyMessage(MSG_PLAY_MUSIC);
	}

	/**
	 * 设置滑块以及其显示的图标的位置
	 *
	 * @param marginLeft
	 */
	private void setIconMarginLeft(int marginLeft) {
		// 移动图标控件
		mIconView.setBitmapShow(mBitmapIcon, marginLeft, TOP);
		mIconView.invalidate();
	}

	/**
	 * 二分查找
	 *
	 * @param srcArray
	 *            有序数组
	 * @param des
	 *            查找元素
	 * @return 下标，没找到返回-1
	 */
	public static int binarySearch(int srcArray[], int des) {

		// Treats srcArray as ascending boundaries and returns i where srcArray[i] <= des <
		// srcArray[i+1], or -1 if des lies outside the first to last boundary. For [0, 100, 250,
		// 400] and des 120: middle 1 sends low to 2, middle 2 is above 120 so high drops to 1, and
		// since 120 > 100 it returns 1.
		int low = 0;
		int high = srcArray.length - 1;
		int middle = -1;
		// 判断元素是否存在与数组中
		if (des >= srcArray[0] && des < srcArray[high]) {
			while (low <= high) {
				middle = (low + high) / 2;

				if (des == srcArray[middle]) {
					return middle;
				} else if (des < srcArray[middle]) {
					high = middle - 1;
					// When des lies just above the new high boundary, that boundary starts des's
					// segment.
					if (des > srcArray[high])
						return high;
				} else {
					low = middle + 1;
				}
			}
			return middle;
		} else {
			return -1;
		}
	}
	String[] nodeImagePaths = null;

	@Override
	public void onResume() {
	}

	@Override
	public void onComplete() {
		// 修改播放的音频及节点图片
		mCurrentNodeIndex = (mCurrentNodeIndex + 1) % mNodes.size();
		mCurrentNodeImagePath = mNodes.get(mCurrentNodeIndex)
				.getNodeImagePath()[0];
		nodeImageView.onNodeItemChanged(mCurrentNodeImagePath);
	}
}
