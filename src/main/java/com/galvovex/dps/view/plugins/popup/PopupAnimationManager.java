/*
 * Sorts a popup's plugin animations into levels and plays them one level at a time.
 * initWithOldPack builds the levels once, at construction: level 0 holds CLICK animations, each
 * level grows with its WITH_LAST_ANIMATION followers, and AFTER_LAST_ANIMATION followers open the
 * next level. playPageLoadAnimation starts every animation of the next level, merged into one
 * AnimationSet per plugin. Each listener's end callback counts a completion and calls it again, so
 * a new level begins once the count reaches the level size. Plugins that no level uses are shown
 * directly by showNoAnimPluginView.
 */
package com.galvovex.dps.view.plugins.popup;

import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import com.galvovex.cebx.internal.domain.journal.model.PluginAnimation;
import com.galvovex.dps.view.animation.AnimationUtil;
import com.galvovex.dps.view.plugins.common.PluginView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public class PopupAnimationManager {
	public static final String ANIMATION_EVENT_CLICK = "CLICK";
	public static final String ANIMATION_EVENT_WITH_LAST_ANIMATION = "WITH_LAST_ANIMATION";
	public static final String ANIMATION_EVENT_AFTER_LAST_ANIMATION = "AFTER_LAST_ANIMATION";
	public static final String ANIMATION_EVENT_LOAD_PAGE = "LOAD_PAGE";

	public static final String ANIMATION_EVENT_ACTION_TYPE_IN = "IN";
	public static final String ANIMATION_EVENT_ACTION_TYPE_OUT = "OUT";

	/**
	 * Animations are keyed by animation id and plugin views by plugin id; the constructor keeps
	 * the caller's maps rather than copies.
	 */
	private HashMap<Integer, PluginAnimation> pageAnimations;
	private HashMap<Integer, PluginView<?>> pluginViews;
	/**
	 * listLoadAnims.get(n) holds the animation ids of level n; noAnimPluginList holds the plugin
	 * views that no collected animation names.
	 */
	private ArrayList<ArrayList<Integer>> listLoadAnims = new ArrayList<ArrayList<Integer>>();
	private HashMap<Integer, PluginView<?>> noAnimPluginList = new HashMap<Integer, PluginView<?>>();

	/**
	 * mCurrentLoadLevel is the next level to play, mNumOfLoadLevel is the size of the level now
	 * playing, and mNumOfLoadFinish counts its ended animations. Both counts start at 0, so the
	 * first play call passes the equality check.
	 */
	private int mCurrentLoadLevel = 0;
	private int mNumOfLoadLevel = 0;
	private int mNumOfLoadFinish = 0;

	private int mPageWidth;
	private int mPageHeight;

	public PopupAnimationManager(HashMap<Integer, PluginAnimation> pageAnimations,
			HashMap<Integer, PluginView<?>> pluginViews, int mPageWidth, int mPageHeight) {
		this.pageAnimations = pageAnimations;
		this.pluginViews = pluginViews;
		this.mPageWidth = mPageWidth;
		this.mPageHeight = mPageHeight;
		initAnimationList();
	}

	public void initAnimationList() {
		initWithOldPack();
	}

	/**
	 * Rewinds playback to level 0, then stops and hides every plugin view. The levels are kept, so
	 * a later playPageLoadAnimation replays from the start.
	 */
	public void resetData() {
		mCurrentLoadLevel = 0;
		mNumOfLoadLevel = 0;
		mNumOfLoadFinish = 0;
		if (pluginViews != null) {

			for (PluginView<?> pluginView : pluginViews.values()) {
				pluginView.getView().clearAnimation();
				pluginView.getView().setVisibility(View.INVISIBLE);

			}
		}
	}

	public void initWithOldPack() {

		listLoadAnims.add(new ArrayList<Integer>());
		ArrayList<ArrayList<Integer>> listClickAnims = new ArrayList<ArrayList<Integer>>();
		listClickAnims.add(new ArrayList<Integer>());
		ArrayList<Integer> aniPluginList = new ArrayList<Integer>();
		for (PluginAnimation animation : pageAnimations.values()) {
			String strAnimEvent = animation.getAnimEvent();
			if (strAnimEvent == null) {
				// An animation without an event is skipped and belongs to no level.
				continue;
			}
			if (strAnimEvent.equals(ANIMATION_EVENT_CLICK)) {
				listLoadAnims.get(0).add(new Integer(animation.getAnimId()));
				aniPluginList.add(animation.getPluginId());
			}
		}
		// Example: A is CLICK, B is WITH_LAST_ANIMATION of A, C is AFTER_LAST_ANIMATION of B, and
		// D is WITH_LAST_ANIMATION of C. The pass with i=0 adds B to level 0 {A} and opens level 1
		// with C. The pass with i=1 adds D to level 1. Nothing follows C or D, so the size stays 2
		// and the loop stops when i reaches 2.
		int i = 0;
		// 逐层收集与上一动画同时或在其后播放的动画，直到不再产生新的层级
		do {
			boolean added;
			// Repeats until a full pass adds nothing, so chains of followers are collected in
			// whatever order the map yields them; the second test keeps an id from being added
			// twice.
			do {
				added = false;
				for (PluginAnimation animation : pageAnimations.values()) {

					// An event may be null here, so the constant is compared first.
					if (listLoadAnims.get(i).contains(animation.getRelatedAnimId())
							&& !listLoadAnims.get(i).contains(animation.getAnimId())
							&& ANIMATION_EVENT_WITH_LAST_ANIMATION.equals(animation.getAnimEvent())) {
						listLoadAnims.get(i).add(new Integer(animation.getAnimId()));
						aniPluginList.add(animation.getPluginId());
						added = true;
					}

				}
			} while (added);
			for (PluginAnimation animation : pageAnimations.values()) {
				if (listLoadAnims.get(i).contains(animation.getRelatedAnimId())
						&& ANIMATION_EVENT_AFTER_LAST_ANIMATION.equals(animation.getAnimEvent())) {
					// The next level is created by the first AFTER_LAST_ANIMATION follower found,
					// and that new level is what keeps the outer loop going.
					if (listLoadAnims.size() == i + 1) {
						listLoadAnims.add(new ArrayList<Integer>());
					}
					listLoadAnims.get(i + 1).add(new Integer(animation.getAnimId()));
					aniPluginList.add(animation.getPluginId());
				}
			}
			i++;
		} while (listLoadAnims.size() != i);
		// 收集无动画的plugin
		noAnimationPlugin(aniPluginList);
	}

	/**
	 * 获得无动画的动画list
	 * 
	 * @param aniPluginList
	 */
	private void noAnimationPlugin(ArrayList<Integer> aniPluginList) {
		// A plugin counts as animated only if some collected animation names it, so a plugin whose
		// animations fall outside every level joins the no-animation list.
		Set<Integer> pKey = pluginViews.keySet();
		for (Integer k : pKey) {
			if (!aniPluginList.contains(k)) {
				noAnimPluginList.put(k, pluginViews.get(k));
			}
		}
	}

	public void showNoAnimPluginView() {
		if (noAnimPluginList == null || noAnimPluginList.size() <= 0) {
			return;
		}
		for (PluginView<?> pluginView : noAnimPluginList.values()) {
			pluginView.getView().setVisibility(View.VISIBLE);
		}
	}

	private Animation getStyledLoadAnimation(PluginAnimation pluginAnimation, PluginView<?> pluginView) {

		
		Animation animation = AnimationUtil.getStyledAnimation(pluginAnimation);
		// Only IN and OUT action types get a listener, and only listener end callbacks advance the
		// level count.
		if (pluginAnimation.getAnimActionType().equals(ANIMATION_EVENT_ACTION_TYPE_IN)) {
			animation.setAnimationListener(new InAnimListenerOfLoad(pluginView, pluginAnimation.isLast(), pluginAnimation
					.getAnimId()));
		} else if (pluginAnimation.getAnimActionType().equals(ANIMATION_EVENT_ACTION_TYPE_OUT)) {
			animation.setAnimationListener(new OutAnimListenerOfLoad(pluginView, pluginAnimation.isLast(), pluginAnimation
					.getAnimId()));
		}
		return animation;
	}

	/**
	 * 播放
	 */
	public void playPageLoadAnimation() {
		/**
		 * 收到一个当前动画内可执行的最后一个动画的结束消息
		 */
		if (listLoadAnims.size() > 0 && mNumOfLoadFinish == mNumOfLoadLevel) {
			/**
			 * 如果加载动画未都执行完
			 */
			if (mCurrentLoadLevel < listLoadAnims.size()) {
				Log.i("animation", "playPageLoadAnimation被调用");
				
				/**
				 * 播放当前可执行动画
				 */
				int animationId = -1;
				// The post-increment reads the current level and moves the cursor before any
				// animation starts, so calls coming back from end callbacks see the following
				// level.
				ArrayList<Integer> listCurrentLoadLevel = listLoadAnims.get(mCurrentLoadLevel++);
				mNumOfLoadLevel = listCurrentLoadLevel.size();
				mNumOfLoadFinish = 0;
				AnimationSet am = null;   //动画集合
				HashMap<Integer,  AnimationSet> hasMaps = new  HashMap<Integer,  AnimationSet>();
				/**
				 * 遍历当前要执行的id的动画
				 */
				for (int i = listCurrentLoadLevel.size(); i > 0; i--) {
					animationId = listCurrentLoadLevel.get(i - 1);
					PluginAnimation tPluginAnimation = pageAnimations.get(animationId);
					tPluginAnimation.setPageWidth(mPageWidth);
					tPluginAnimation.setPageHeight(mPageHeight);
					PluginView pluginView = pluginViews.get(tPluginAnimation.getPluginId());
					Animation animation = getStyledLoadAnimation(tPluginAnimation, pluginView);
					if(!hasMaps.containsKey(tPluginAnimation.getPluginId())){
						am = new AnimationSet(true);
						am.addAnimation(animation);
						hasMaps.put(tPluginAnimation.getPluginId(), am);
					}else{
						am = hasMaps.get(tPluginAnimation.getPluginId());
						am.addAnimation(animation);
						hasMaps.put(tPluginAnimation.getPluginId(), am);
					}
					
					
				}
				Set<Integer> hKeys = hasMaps.keySet();
				PluginView<?> pluginView = null;
				for(Integer k: hKeys){
					 am = hasMaps.get(k);
					 pluginView = pluginViews.get(k);
					 pluginView.getView().setAnimation(am);
					 Log.i("", "startam: "+k);
					 pluginView.getView().startAnimation(am);
					
				}
			}

		}

	}

	/**
	 * On start the view becomes visible and stays visible afterwards; on end the completion is
	 * counted, which may start the next level.
	 */
	class InAnimListenerOfLoad implements Animation.AnimationListener {

		private PluginView<?> pluginView;

		private boolean isLast;

		private int animateId;

		public InAnimListenerOfLoad(PluginView<?> pluginView, boolean isLast, int animateId) {
			this.pluginView = pluginView;
			this.isLast = isLast;
			this.animateId = animateId;
		}

		public void onAnimationEnd(Animation animation) {
			Log.i("animation", "InAnimListenerOfLoad中onAnimationEnd被调用");

			mNumOfLoadFinish++;
			playPageLoadAnimation();
			pluginView.getView().setVisibility(View.VISIBLE);

		}

		public void onAnimationRepeat(Animation animation) {

		}

		public void onAnimationStart(Animation animation) {
			Log.e("oooo", "in----animaion start=" + animateId);

			pluginView.getView().setVisibility(View.VISIBLE);
			Log.i("animation", "InAnimListenerOfLoad中onAnimationStart被调用");

		}
	}

	/**
	 * The view is shown while it animates out and hidden once it ends, after the end is counted
	 * and the next level possibly started.
	 */
	class OutAnimListenerOfLoad implements Animation.AnimationListener {

		private PluginView<?> pluginView;

		private boolean isLast;

		private int animateId;

		public OutAnimListenerOfLoad(PluginView<?> pluginView, boolean isLast, int animateId) {
			this.pluginView = pluginView;
			this.isLast = isLast;
			this.animateId = animateId;
		}

		public void onAnimationEnd(Animation animation) {
			Log.i("animation", "OutAnimListenerOfLoad中onAnimationEnd被调用");

			mNumOfLoadFinish++;

			playPageLoadAnimation();

			pluginView.getView().setVisibility(View.INVISIBLE);
		}

		public void onAnimationRepeat(Animation animation) {

		}

		public void onAnimationStart(Animation animation) {
			pluginView.getView().setVisibility(View.VISIBLE);

			Log.i("animation", "OutAnimListenerOfLoad中onAnimationStart被调用");
		}
	}

}
