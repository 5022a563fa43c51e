/*
 * Plays an optional in animation and then an optional out animation on one plugin view. When the
 * in animation ends, it starts the out animation, or renders the plugin if there is no out. When
 * the out animation ends, the view is hidden.
 */
package com.galvovex.dps.view.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;

import com.galvovex.dps.view.plugins.common.PluginView;

public class AnimationPair {
	public Animation inAni; //先播入动画
	public Animation outAni; //再播出动画
	
	/**
	 * 开始播放动画，当in/out有一个为null时，播放另一个，如果都为null，则认为为不播放状态，这时调用onRender渲染插件
	 * @param pluginView
	 */
	public void startAnimation(PluginView<?> pluginView){
		Animation tmpAni = null;
		if (inAni != null) {
			tmpAni = inAni;
		}else if (outAni != null) {
			tmpAni = outAni;
		}else {
			// With neither animation set, an empty AnimationSet becomes inAni, so its end listener
			// still renders the plugin.
			inAni = new AnimationSet(true);
			tmpAni = inAni;
		}
		// Listeners are attached before starting so the first end is caught; outAni gets its
		// listener now too, ready for when InAnimListener starts it.
		setLinstener(pluginView);
		pluginView.getView().startAnimation(tmpAni);
	}
	private void setLinstener(PluginView<?> pluginView){
		if (inAni != null) {
			inAni.setAnimationListener(new InAnimListener(pluginView, this));
		}
		if(outAni != null)
			outAni.setAnimationListener(new OutAnimListener(pluginView, this));
	}
	/**
	 * 职责： inAni动画监听
	 */
	class InAnimListener implements AnimationListener {
		private AnimationPair animPair;
		private PluginView<?> pluginView;

		public InAnimListener(PluginView<?> pluginView, AnimationPair animPair) {
			super();
			this.animPair = animPair;
			this.pluginView = pluginView;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (null != animPair.outAni) {
				pluginView.getView().startAnimation(animPair.outAni);
			} else {
				pluginView.onRender();
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

	}

	/**
	 * 职责： outAni动画监听
	 */
	class OutAnimListener implements AnimationListener {
		private AnimationPair animPair;
		private PluginView<?> pluginView;
		
		public OutAnimListener(PluginView<?> pluginView, AnimationPair animPair) {
			super();
			this.pluginView = pluginView;
			this.animPair = animPair;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// After the out animation, the view only stays hidden; the plugin is neither rendered
			// nor destroyed here.
			pluginView.getView().setVisibility(View.INVISIBLE);

		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

	}
}
