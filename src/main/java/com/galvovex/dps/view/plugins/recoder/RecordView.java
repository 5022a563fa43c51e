/*
 * Hosts the recording plugin on a page. It is a transparent FrameLayout sized to the whole page,
 * with a ControlBarView placed at the plugin's bounding box. initialize builds the animation pair
 * and the control bar, so it must run before onRender, onPause, destroy, playAnimation or
 * releaseResources, which all use them. Those lifecycle calls are forwarded to the control bar.
 */
package com.galvovex.dps.view.plugins.recoder;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.galvovex.cebx.internal.domain.plugin.Box;
import com.galvovex.cebx.internal.domain.plugin.recorder.Record;
import com.galvovex.dps.view.animation.AnimationPair;
import com.galvovex.dps.view.animation.AnimationUtil;
import com.galvovex.dps.view.plugins.common.PluginView;

/*
 * 录音插件外框
 */
public class RecordView extends FrameLayout implements PluginView<Record> {
  private AnimationPair mAnimationPair = null;
  private ControlBarView mControlView = null;
  private Context mContext;

  public RecordView(Context context) {
    super(context);
    mContext = context;
  }

  @Override
  public void initialize(Record entity) {
      // The animation is built against the page size, which matches this view's own layout size.
      mAnimationPair = AnimationUtil.getAnimationPair(entity.getPluginAnimations()
              , entity.getPageWidth(), entity.getPageHeight());
      setLayoutParams(new FrameLayout.LayoutParams(entity.getPageWidth(), entity.getPageHeight(), Gravity.LEFT));
      setBackgroundColor(Color.TRANSPARENT);
      initControlBarView(entity.getBoundBox(),entity);
  }

  private void initControlBarView(Box box, Record entity) {
        mControlView = new ControlBarView(mContext, entity, this);
      // Margins from the bounding box position the control bar inside the page-sized frame,
      // measured from its top-left corner.
      FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(box.getWidth(), box.getHeight(), Gravity.LEFT);
      lp.leftMargin = box.getLeftMargin();
      lp.topMargin = box.getTopMargin();
      addView(mControlView, lp);
  }

  @Override
  public void onRender() {
      mControlView.onRender();
  }

  @Override
  public View getView() {
    return this;
  }

  @Override
  public void onResume() {
  }

  @Override
  public void onPause() {
      mControlView.onPause();
  }

  /* 
   * 插件销毁方法.
   */
  @Override
  public void destroy() {
      // Any running animation is cleared before the control bar is torn down.
      clearAnimation();
      mControlView.onDestory();
  }

  @Override
  public void playAnimation() {
      mAnimationPair.startAnimation(this);
  }

  @Override
  public void releaseResources()
  {
      mControlView.onRelease();
  }
}
