/*
 * Hosts a slideshow plugin: main images, caption images, navigation buttons and thumbnails, plus
 * optional per-slide audio. initialize reads settings from the Slideshow entity and builds each
 * subview that has content. onRender then starts the auto-play timer through handler message 1.
 * Every index change, timed or forced, is reduced modulo itemCount and broadcast to every subview
 * present, then the matching audio file is played. destroy and onPause stop the timer, and
 * releaseResources frees the subviews' bitmaps.
 */
package com.galvovex.dps.view.plugins.slide;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.galvovex.cebx.internal.domain.plugin.slide.MainImage;
import com.galvovex.cebx.internal.domain.plugin.slide.NavImage;
import com.galvovex.cebx.internal.domain.plugin.slide.Slideshow;
import com.galvovex.cebx.internal.domain.plugin.slide.TextImage;
import com.galvovex.cebx.internal.domain.plugin.slide.ThumbImage;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.animation.AnimationPair;
import com.galvovex.dps.view.animation.AnimationUtil;
import com.galvovex.dps.view.plugins.common.PluginFrameLayout;
import com.galvovex.dps.view.plugins.common.PluginView;
import com.galvovex.dps.view.plugins.slide.mainimage.MainImageViews;

import java.util.HashMap;
import java.util.List;

public class SlideView extends PluginFrameLayout implements
        PluginView<Slideshow>, IItemChanged, IAnimationChangedListener {
    /**
     * Grows without bound when the timer increments it, but onItemChanged folds it back into range
     * at once.
     */
    private int currentIndex = 0;
    private Slideshow mEntity;
    private AnimationPair mAnimationPair;
    private String[] mAudioPaths = null;

    public boolean canFullScreen;// 是否允许全屏显示
    public boolean isAutoPlay;// 播放方式，自动播放 = true, 手动播放 = false
    public boolean isSlideSmooth;// 切换方式， 滑动 = true, 跳动 = false
    public boolean touch_To_slide;// 切换幻灯片是否靠轻扫实现
    public float intervalTime;// 间隔时间
    public float delayTime;// 延迟时间
    public int animationDuration;// 每张图动画播放的时间

    private MainImageViews mainPage = null;

    private NavImageView navImageView = null;

    private TextImageView textImageView = null;

    private ThumbImageView thumbImageView = null;

    /**
     * Defaults to 1 so the modulo arithmetic never divides by zero when no images exist.
     */
    public int itemCount = 1;// 幻灯片一共有多少页

    public SlideView(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void initialize(final Slideshow entity) {
        this.isAutoPlay = entity.isAutoPlay();
        mEntity = entity;
        mAnimationPair = AnimationUtil.getAnimationPair(
                entity.getPluginAnimations(), entity.getPageWidth(),
                entity.getPageHeight());
        if (isAutoPlay) {
            intervalTime = entity.getIntervalTime();
            delayTime = entity.getDelayTime();
            animationDuration = getAnimationDuration(entity.getScrollSpeed());
        } else {
            // Manual mode never reads interval or delay and fixes the animation at 5 seconds.
            animationDuration = 5;
        }
        this.isSlideSmooth = entity.isSlideSmooth();
        this.touch_To_slide = entity.isTouchToSlide();
        // With neither auto-play nor swipe set, swipe switching is turned on.
        if (isAutoPlay == false && touch_To_slide == false)// 如果都没点上，默认为轻点
            touch_To_slide = true;
        this.canFullScreen = entity.isFullScreen();
        MainImage mainImage = entity.getMainImage();
        if (mainImage != null && mainImage.getImagePaths() != null
                && mainImage.getImagePaths().size() != 0) {
            itemCount = mainImage.getImagePaths().size();
            mainPage = new MainImageViews(context, this, mainImage,
                    entity.getId());
        }

        TextImage textImage = entity.getTextImage();
        if (textImage != null && textImage.getTextImagePath() != null
                && textImage.getTextImagePath().size() != 0) {
            // Caption images override the main image count when both exist, so indices follow the
            // caption list.
            itemCount = textImage.getTextImagePath().size();
            textImageView = new TextImageView(context, this, textImage);
        }

        List<NavImage> navList = entity.getNavImages();
        if (navList != null && navList.size() != 0) {
            navImageView = new NavImageView(context, this, navList,
                    entity.getId());
        }

        List<ThumbImage> thList = entity.getThumbImages();
        if (thList != null && thList.size() != 0) {
            thumbImageView = new ThumbImageView(context, this, thList,
                    entity.getId());
        }
        this.mAudioPaths = entity.getAudioPath();
    }

    // 根据滚动速度返回动画时长（秒）
    private int getAnimationDuration(String speed) {
        int durationPic = 0;
        if ("SLOW".equals(speed)) {
            durationPic = 7;
        } else if ("FAST".equals(speed)) {
            durationPic = 3;
        } else {
            durationPic = 5;
        }
        return durationPic;
    }

    @Override
    public void onRender() {

        LogTag.i("幻灯片", "isAutoPlay" + isAutoPlay);
        if (isAutoPlay == true) {// 如果是自动播放，启动handler
            // The first switch waits delayTime seconds; 1.5 gives 1500 ms.
            handler.sendEmptyMessageDelayed(1, (long) (this.delayTime * 1000));
        HashMap<String, Object> behaviorParam = new HashMap<String, Object>();
        // 数字阅读方式
        // 自动播放 = 0, 手动播放 = 1
        behaviorParam.put("PlayMode", 0);

        // The behavior event is logged only in auto-play mode, with PlayMode 0.
        readPluginInfo(4, behaviorParam, mEntity.getId());
        }

    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void destroy() {
        this.getView().clearAnimation();
        // Removing pending message 1 stops the auto-play cycle.
        if (handler != null)
            handler.removeMessages(1);
        if (mainPage != null) {
            mainPage.pause();
        }
    }

    @Override
    public void releaseResources() {
        this.clearAnimation();
        // Views are detached first, then each subview recycles its bitmaps; nulling them makes the
        // index callbacks skip them afterwards.
        this.removeAllViews();
        if (mainPage != null) {
            mainPage.releaseResource();
            mainPage = null;
        }

        if (navImageView != null) {
            navImageView.releaseResource();
            navImageView = null;
        }
        if (textImageView != null) {
            textImageView.releaseResource();
            textImageView = null;
        }
        if (thumbImageView != null) {
            thumbImageView.releaseResource();
            thumbImageView = null;
        }
        System.gc();
    }

    /**
     * 自动播放幻灯片根据图片线程跳转
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:// 循环切换
                currentIndex++;
                onItemChanged(currentIndex);
                handler.sendEmptyMessageDelayed(1,
                        (long) ((SlideView.this.intervalTime + SlideView.this.animationDuration) * 1000));

                break;
            case 2:// 结束后的效果
                break;
            }
        }

    };

    MediaPlayer mediaPlayer = null;;
	private Context context;

    @Override
    public void onItemChanged(int id) {
        // Wraps the index; with 5 slides, id 7 becomes 2.
        id = id % itemCount;
        currentIndex = id;
        if (mainPage != null)
            mainPage.onItemChanged(id);
        if (navImageView != null)
            navImageView.onItemChanged(id);
        if (thumbImageView != null)
            thumbImageView.onItemChanged(id);
        if (textImageView != null)
            textImageView.onItemChanged(id);
        // Audio is played only when the entity supplied paths.
        if (mAudioPaths != null && mAudioPaths.length != 0) {
            playMusic(id);
        }
    }

    @Override
    public void onItemForceChanged(int id) {
        // Same fan-out as onItemChanged, but calls the forced variant on each subview.
        id = id % itemCount;
        currentIndex = id;
        if (mainPage != null)
            mainPage.onItemForceChanged(id);
        if (navImageView != null)
            navImageView.onItemForceChanged(id);
        if (thumbImageView != null)
            thumbImageView.onItemForceChanged(id);
        if (textImageView != null)
            textImageView.onItemForceChanged(id);
        if (mAudioPaths != null && mAudioPaths.length != 0) {
            playMusic(id);
        }
    }

    @Override
    public int getCurrentIndex() {
        // Reduced again because currentIndex can be raised by the timer before being wrapped.
        return currentIndex % itemCount;
    }

    @Override
    public void onAnimationChanged(boolean isAnimationOn, boolean rightToLeft) {
        if (mainPage != null)
            mainPage.onAnimationChanged(isAnimationOn, rightToLeft);
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
        // Stops the timer, then stops and frees the media player; onResume does nothing, so
        // auto-play does not restart from here.
        this.destroy();

        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void playAnimation() {
        mAnimationPair.startAnimation(this);
    }

    private void playMusic(int currentId) {
        // Looks for the first path containing "Audio<id>.mp3"; for slide 2 that is "Audio2.mp3".
        // With no match, the player is left untouched.
        int playId = -1;
        for (int i = 0; i < mAudioPaths.length; i++) {
            if (mAudioPaths[i].contains("Audio" + currentId + ".mp3")) {
                playId = i;
                break;
            } else if (i == mAudioPaths.length - 1) {
                return;
            }
        }
        if (mediaPlayer == null) {
            // A single player is reused, and reset clears the previous source before the new one
            // is set.
            mediaPlayer = new MediaPlayer();
        }
        try {
            mediaPlayer.reset();
            AndroidUtils.enDeCryption(mAudioPaths[playId]);
            mediaPlayer.setDataSource(mAudioPaths[playId]);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            LogTag.w("music ", "music play exception" + playId + "th"
                    + e.toString());
            e.printStackTrace();
        }
    }
}
