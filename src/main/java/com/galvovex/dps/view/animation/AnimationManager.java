/*
 * Builds ordered groups of plugin view animations for one page and plays them. LOAD_PAGE and CLICK
 * animations start chains. WITH_LAST_ANIMATION entries join the level of the animation they
 * reference, and AFTER_LAST_ANIMATION entries go into the next level. The constructor hides every
 * plugin view and runs the grouping, after which playPageLoadAnimation, playClickAnimation or
 * playClickAnimInSingleMode start level 0. Listeners count finished animations in shared counters
 * and call back into the play method, which starts the next level only once every animation of the
 * current one has ended.
 */
package com.galvovex.dps.view.animation;

import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

import com.galvovex.cebx.internal.domain.journal.model.PluginAnimation;
import com.galvovex.dps.view.plugins.common.PluginView;

import java.util.ArrayList;
import java.util.HashMap;

public class AnimationManager {
	public final static String ANIMATION_EVENT_LOAD_PAGE = "LOAD_PAGE";
	public final static String ANIMATION_EVENT_WITH_LAST_ANIMATION = "WITH_LAST_ANIMATION";
	public final static String ANIMATION_EVENT_AFTER_LAST_ANIMATION = "AFTER_LAST_ANIMATION";
	public final static String ANIMATION_EVENT_ACTION_TYPE_IN = "IN";
	public final static String ANIMATION_EVENT_ACTION_TYPE_OUT = "OUT";
	public final static String ANIMATION_EVENT_CLICK = "CLICK";
	/**
	 * Keyed by animation id; each id placed in a load or click level is looked up here, and its
	 * plugin id is then looked up in pluginViews.
	 */
	private HashMap<Integer, PluginAnimation> pageAnimations;
	private HashMap<Integer, PluginView<?>> pluginViews;

	private ArrayList<ArrayList<Integer>> listLoadAnims; // 所有动画组成的list,第一维表示level,第二维存放动画
	/**
	 * Each initWithOldPack run appends one element, a list of click levels; getClickAnims and
	 * getAllAnimsByClickAnimId read only index 0.
	 */
	private ArrayList<ArrayList> listClicks; // 所有动画组成的list,第一维：click次数,第二维list(level), 第三维：存放动画
	/**
	 * 专门保存没有动画的插件View
	 */
	private HashMap<Integer, PluginView<?>> noAnimPluginList;
	/**
	 * Levels of the click chain now playing, set by playClickAnimation or
	 * playClickAnimInSingleMode and walked by executeOneClickAnim.
	 */
	private ArrayList<ArrayList<Integer>> listCurrentClickAnims = null;

	/**
	 * Index of the next load level to start, post-incremented when that level begins.
	 */
	private int mCurrentLoadLevel;
	/**
	 * Size of the running load level; when mNumOfLoadFinish equals it, including the initial 0 and
	 * 0, the next level may begin.
	 */
	private int mNumOfLoadLevel;
	private int mNumOfLoadFinish;

	/**
	 * Click counterparts of the load counters; mCurrentClick indexes listClicks.
	 */
	private int mCurrentClick;
	private int mCurrentClickLevel;
	private int mNumOfClickLevel;
	private int mNumOfClickFinish;

	/**
	 * Once clearAnimationListener sets it, nothing resets it, and every listener ignores later
	 * animation ends, so no chain advances.
	 */
	private boolean mAnimationCleared;

	/**
	 * True while no single-mode click chain is running; playClickAnimInSingleMode starts a new
	 * chain only when it is true.
	 */
	private boolean mOnceClickFinished ;
	/**
	 * Root click animation ids for single mode; mClickAnimsNum is the index of the next one to
	 * play.
	 */
	private ArrayList<Integer> mClickAnims;
	private int mClickAnimsNum;

	/**
	 * Ids whose start callback has fired but whose end has not; an end for an id missing here is
	 * ignored, so it neither counts nor advances a level.
	 */
	private ArrayList<Integer> mStartedAnimation;
	/**
	 * Set by resetData and cleared only at the start of playPageLoadAnimation; while it is set,
	 * listeners drop animation ends.
	 */
	private boolean mIsDeactived;

	private int mPageWidth;
	private int mPageHeight;

	public AnimationManager(int[] animationIdList,
							HashMap<Integer, PluginAnimation> pageAnimations,
							HashMap<Integer, PluginView<?>> pluginViews, int pageWidth, int pageHeight) {
		super();
		listLoadAnims = new ArrayList<ArrayList<Integer>>();
		listClicks = new ArrayList<ArrayList>();
		mCurrentLoadLevel = 0;
		mNumOfLoadLevel = 0;
		mNumOfLoadFinish = 0;
		mCurrentClick = 0;
		mCurrentClickLevel = 0;
		mNumOfClickLevel = 0;
		mNumOfClickFinish = 0;
		mAnimationCleared = false;
		mStartedAnimation = new ArrayList<Integer>();
		mIsDeactived = false;
        noAnimPluginList = new HashMap<Integer,PluginView<?>>();
        mOnceClickFinished = true;

		this.pageAnimations = pageAnimations;
		this.pluginViews = pluginViews;
		this.mPageWidth = pageWidth;
		this.mPageHeight = pageHeight;
		initAnimationList();
	}

	/**
	 * 初始化动画列表
	 */
	public void initAnimationList() {
		// Every plugin starts hidden; the animation listeners or showNoAnimationPluginView make
		// the views visible.
		if (pluginViews != null) {
			for (PluginView<?> view : pluginViews.values()) {
				view.getView().clearAnimation();
				view.getView().setVisibility(View.INVISIBLE);
			}
		}
		// pageAnimations is dereferenced unguarded, so it must not be null, unlike pluginViews.
		if (!pageAnimations.isEmpty()) { // 页面存在动画时才分析
			initWithOldPack();
		} else {
			// An empty id list makes every plugin count as having no animation.
			noAnimationPlugin(new ArrayList<Integer>());
		}
	}
	
	/**
	 * Rewinds load, click and single-mode progress and hides every view so the page can be played
	 * again. The built levels are kept, and mIsDeactived makes ends from animations still running
	 * be dropped.
	 */
	public void resetData(){
		mOnceClickFinished = true;
		mClickAnimsNum = 0;
		mIsDeactived = true;
		mCurrentLoadLevel = 0;
		mNumOfLoadLevel = 0;
		mNumOfLoadFinish = 0;
		mCurrentClick = 0;
		mCurrentClickLevel = 0;
		mNumOfClickLevel = 0;
		mNumOfClickFinish = 0;
		if (pluginViews != null) {
			for (PluginView<?> view : pluginViews.values()) {
				view.getView().clearAnimation();
				view.getView().setVisibility(View.INVISIBLE);
			}
		}
	}

	public void clearAnimationListener() {
		mAnimationCleared = true;
	}

	/**
	 * old mg分析
	 */
	private void initWithOldPack() { // 分析老版本
		// 加载事件
		listLoadAnims.add(new ArrayList<Integer>());
		// Level 0 holds the roots: LOAD_PAGE ids for load, CLICK ids for click.
		ArrayList<ArrayList<Integer>> listClickAnims = new ArrayList<ArrayList<Integer>>();
		listClickAnims.add(new ArrayList<Integer>());

        // Plugin ids that appear in any chain; the remaining plugins go to noAnimPluginList.
        ArrayList<Integer> animPluginList = new ArrayList<Integer>();
		ArrayList<Integer> listWith = new ArrayList<Integer>();

		for (PluginAnimation tPluginAnimation : pageAnimations.values()) {
			Log.e("AAAA"," event, id, pluginId===>" + pageAnimations.values().size() +", " + tPluginAnimation.getAnimEvent() + ", " + tPluginAnimation.getAnimId() + ", " + tPluginAnimation.getRelatedAnimId() + ", " +tPluginAnimation.getPluginId());
			String strAnimEvent = tPluginAnimation.getAnimEvent();
			// A null event stops the whole analysis: later animations are not grouped, no
			// unanimated plugin is collected, listClicks stays empty and mClickAnims stays null.
			if (strAnimEvent == null)
				return;
			// "LOAD_PAGE"
			if (strAnimEvent.equals(ANIMATION_EVENT_LOAD_PAGE)) {
				listLoadAnims.get(0).add(new Integer(tPluginAnimation.getAnimId()));
                animPluginList.add(tPluginAnimation.getPluginId());
			} else { // "CLICK"
				if (strAnimEvent.equals(ANIMATION_EVENT_CLICK)) {
					listClickAnims.get(0).add(new Integer(tPluginAnimation.getAnimId()));
                    animPluginList.add(tPluginAnimation.getPluginId());
				}
			}
		}
		// 填充loadanim
		int i = 0;
		// Grows listLoadAnims one level per pass. Example: A is LOAD_PAGE, B is WITH_LAST related
		// to A, C is AFTER_LAST related to A, and D is AFTER_LAST related to C; the result is
		// [[A,B],[C],[D]].
		while (true) {
			for (PluginAnimation tPluginAnimation : pageAnimations.values()) {
				if (listLoadAnims.get(i).contains(tPluginAnimation.getRelatedAnimId())	&& tPluginAnimation.getAnimEvent().equals(ANIMATION_EVENT_WITH_LAST_ANIMATION)) {
					listLoadAnims.get(i).add(new Integer(tPluginAnimation.getAnimId()));
                    animPluginList.add(tPluginAnimation.getPluginId());
				}
			}
			for (PluginAnimation tPluginAnimation : pageAnimations.values()) {
				if (listLoadAnims.get(i).contains(tPluginAnimation.getRelatedAnimId()) && tPluginAnimation	.getAnimEvent().equals(ANIMATION_EVENT_AFTER_LAST_ANIMATION)) {
					// A new level is created only when something follows level i, and its absence
					// is what ends the loop.
					if (listLoadAnims.size() == i + 1)
						listLoadAnims.add(new ArrayList<Integer>());
					listLoadAnims.get(i + 1).add(new Integer(tPluginAnimation.getAnimId()));
                    animPluginList.add(tPluginAnimation.getPluginId());
				}
			}
			// 最后一个，退出循环
			if (listLoadAnims.size() == i + 1)
				break;
			i++;
		}
		
		// 对于CLICK也做同样处理
		i = 0;
		// Same walk for click chains, except WITH_LAST ids are collected in listWith and appended
		// after the scan. A WITH entry therefore joins level i only if it references an id that
		// was already there before the scan.
		while (true) {
			for (PluginAnimation tPluginAnimation : pageAnimations.values()) {
				if (listClickAnims.get(i).contains(tPluginAnimation.getRelatedAnimId()) && tPluginAnimation.getAnimEvent().equals(ANIMATION_EVENT_WITH_LAST_ANIMATION)) {
					listWith.add(new Integer(tPluginAnimation.getAnimId()));
                    animPluginList.add(tPluginAnimation.getPluginId());
				}
			}
			listClickAnims.get(i).addAll(listWith);
			listWith.clear();
			for (PluginAnimation tPluginAnimation : pageAnimations.values()) {
				if (listClickAnims.get(i).contains(tPluginAnimation.getRelatedAnimId()) && tPluginAnimation.getAnimEvent().equals(ANIMATION_EVENT_AFTER_LAST_ANIMATION)) {
					if (listClickAnims.size() == i + 1)
						listClickAnims.add(new ArrayList<Integer>());
					listClickAnims.get(i + 1).add(new Integer(tPluginAnimation.getAnimId()));
                    animPluginList.add(tPluginAnimation.getPluginId());
				}
			}
			// 最后一个，退出循环
			if (listClickAnims.size() == i + 1)
				break;
			i++;
		}
		listClicks.add(listClickAnims);
        noAnimationPlugin(animPluginList);
		// Must run after listClicks is filled, because getClickAnims reads its index 0.
		mClickAnims = getClickAnims();
	}

    /***
     * 收集没有动画的插件
     */
    private void noAnimationPlugin(ArrayList<Integer> animPluginList){
        // Plugins referenced by no load or click chain would otherwise stay hidden. If the page
        // has no animations, every plugin view is collected here.
        if (pluginViews != null) {
            for(Integer key:pluginViews.keySet()){
                if(!animPluginList.contains(key)){
                    noAnimPluginList.put(key, pluginViews.get(key));
                }
            }
        }
    }

    /***
     * 显示没有动画的插件的View对象
     */
    public void showNoAnimationPluginView(){
       // Shows and renders the plugins that no chain will ever reveal, since initAnimationList or
       // resetData left them hidden.
       if(noAnimPluginList != null && noAnimPluginList.size() > 0){
           for(PluginView<?> pluginView:noAnimPluginList.values()){
               pluginView.getView().setVisibility(View.VISIBLE);
               pluginView.onRender();
           }
       }
    }

    public void showOutClickAnimationPluginView(){
        // Checks only root click animations; a plugin whose animation is OUT is shown and rendered
        // up front, so its click animation has a visible view to hide.
        if(mClickAnims != null && mClickAnims.size() > 0){
            for(Integer mClickAnimId:mClickAnims){
                PluginAnimation tPluginAnimation = pageAnimations.get(mClickAnimId);
                if (tPluginAnimation.getAnimActionType().equals(ANIMATION_EVENT_ACTION_TYPE_OUT)) {
					PluginView<?> pluginView = pluginViews.get(tPluginAnimation.getPluginId());
					pluginView.getView().setVisibility(View.VISIBLE);
                    pluginView.onRender();
				}
            }
        }
    }
	
	/**
	 * Picks the load listener by action type. Any type other than IN or OUT gets no listener, so
	 * the end of that animation is never counted in mNumOfLoadFinish.
	 */
	private Animation getStyledLoadAnimation(PluginAnimation pluginAnimation, PluginView<?> pluginView) {
		Animation ret = AnimationUtil.getStyledAnimation(pluginAnimation);
		Log.i("UUUU", "AnimActionType, AnimStyle, id=" + pluginAnimation.getAnimActionType() + ", " + pluginAnimation.getAnimStyle() +", " + pluginAnimation.getAnimId() + ", " + pluginAnimation.isLast());

		if (pluginAnimation.getAnimActionType().equals(ANIMATION_EVENT_ACTION_TYPE_IN)) {
			ret.setAnimationListener(new InAnimListenerOfLoad(pluginView, pluginAnimation.isLast(), pluginAnimation.getAnimId()));
		} else if (pluginAnimation.getAnimActionType().equals(ANIMATION_EVENT_ACTION_TYPE_OUT)) {
			ret.setAnimationListener(new OutAnimListenerOfLoad(pluginView, pluginAnimation.isLast(), pluginAnimation.getAnimId()));
		}
		return ret;
	}

	/**
	 * Like getStyledLoadAnimation but with click listeners, which count into mNumOfClickFinish and
	 * continue through executeOneClickAnim.
	 */
	private Animation getStyledClickAnimation(PluginAnimation tPluginAnimation, PluginView<?> pluginView) {
		Animation ret = AnimationUtil.getStyledAnimation(tPluginAnimation);

		if (tPluginAnimation.getAnimActionType().equals(ANIMATION_EVENT_ACTION_TYPE_IN)) {
			ret.setAnimationListener(new InAnimListenerOfClick(pluginView, tPluginAnimation.getAnimId()));
		} else if (tPluginAnimation.getAnimActionType().equals(ANIMATION_EVENT_ACTION_TYPE_OUT)) {
			ret.setAnimationListener(new OutAnimListenerOfClick(pluginView, tPluginAnimation.getAnimId()));
		}
		return ret;
	}

	// load第一组属于onstart，后面需要在上一个level结束后执行。
	public void playPageLoadAnimation() {
		// Starting load playback lifts a reset, so listeners count animation ends again.
		if (mIsDeactived)
			mIsDeactived = false;
		// Example: level 0 holds two ids. The first end gives 1 of 2 and this check fails; the
		// second gives 2 of 2, so level 1 starts. After the last level, nothing happens.
		if ((listLoadAnims.size() > 0 && mNumOfLoadFinish == mNumOfLoadLevel && mCurrentLoadLevel < listLoadAnims.size())) {
			ArrayList<Integer> listCurrentLoadLevel = listLoadAnims.get(mCurrentLoadLevel++);
			mNumOfLoadLevel = listCurrentLoadLevel.size();
			mNumOfLoadFinish = 0;
			for (Integer animationId : listCurrentLoadLevel) {
				PluginAnimation tPluginAnimation = pageAnimations.get(animationId);
				// The page size is set on each animation before it is styled.
				tPluginAnimation.setPageWidth(mPageWidth);
				tPluginAnimation.setPageHeight(mPageHeight);
				PluginView<?> pluginView = pluginViews.get(tPluginAnimation.getPluginId());
				Animation animation = getStyledLoadAnimation(tPluginAnimation, pluginView);
				pluginView.getView().startAnimation(animation);
			}
		}
	}

	/**
	 * Plays the next whole click chain, with all roots together at level 0; once mCurrentClick
	 * reaches listClicks.size(), further calls do nothing.
	 */
	public void playClickAnimation() {
		if (listClicks.size() > 0 && mCurrentClick < listClicks.size()) {
			listCurrentClickAnims = listClicks.get(mCurrentClick++);
			mCurrentClickLevel = 0;
			mNumOfClickLevel = 0;
			mNumOfClickFinish = 0;
			executeOneClickAnim();
		}
	}

	/**
	 * 单次显示模式下第一次或更多次点击执行函数
	 */
	public void playClickAnimInSingleMode() {
		// Example with roots [X,Y]: the first call plays X's chain, a call made before that chain
		// ends is dropped, and the next call after it ends plays Y's chain.
		if (mClickAnims != null && mClickAnimsNum < mClickAnims.size() && mOnceClickFinished) {
			mOnceClickFinished = false;
			listCurrentClickAnims = getAllAnimsByClickAnimId(mClickAnims.get(mClickAnimsNum++));
			mCurrentClickLevel = 0;
			mNumOfClickLevel = 0;
			mNumOfClickFinish = 0;
			executeOneClickAnim();
		}
	}

	/***
	 * 单次显示模式下，获取所有点击动画ID
	 * 
	 * @return
	 */
	private ArrayList<Integer> getClickAnims() {
		// Level 0 also holds WITH_LAST ids joined to the roots, so only CLICK ids are kept.
		ArrayList<Integer> listClick = new ArrayList<Integer>();
		ArrayList<ArrayList<Integer>> list = listClicks.get(0);
		for (Integer i : list.get(0)) {
			PluginAnimation tPluginAnimation = pageAnimations.get(i);
			if (tPluginAnimation.getAnimEvent().equals(ANIMATION_EVENT_CLICK)) {
				listClick.add(i);
			}
		}
		return listClick;
	}

	/**
	 * 通过开始一个click动画获取所有相关动画
	 * 
	 * @param animationId
	 * @return
	 */
	private ArrayList<ArrayList<Integer>> getAllAnimsByClickAnimId(Integer animationId) {
		// Rewalks the precomputed click levels from a single root. Result level i takes the
		// WITH_LAST ids in lists.get(i) that reference it, and level i+1 takes the matching
		// AFTER_LAST ids from lists.get(i + 1), so the result never has more levels than lists.
		ArrayList<ArrayList<Integer>> lists = listClicks.get(0);
		ArrayList<Integer> list = lists.get(0);
		ArrayList<ArrayList<Integer>> listAll = new ArrayList<ArrayList<Integer>>();
		int i = 0;
		ArrayList<Integer> listTemp = new ArrayList<Integer>();
		listAll.add(new ArrayList<Integer>());
		listAll.get(0).add(animationId);
		while (true) {
			list = lists.get(i);
			listTemp.clear();
			for (Integer j : list) {
				PluginAnimation tPluginAnimation = pageAnimations.get(j);
				if (listAll.get(i).contains(tPluginAnimation.getRelatedAnimId()) && tPluginAnimation.getAnimEvent().equals(ANIMATION_EVENT_WITH_LAST_ANIMATION)) {
					listTemp.add(j);
				}
			}
			listAll.get(i).addAll(listTemp);
			if (i + 1 < lists.size()) {
				list = lists.get(i + 1);
				for (Integer j : list) {
					PluginAnimation tPluginAnimation = pageAnimations.get(j);
					if (listAll.get(i).contains(tPluginAnimation.getRelatedAnimId()) && tPluginAnimation.getAnimEvent().equals(ANIMATION_EVENT_AFTER_LAST_ANIMATION)) {
						if (listAll.size() == i + 1)
							listAll.add(new ArrayList<Integer>());
						listAll.get(i + 1).add(j);
					}
				}
			}
			// Stops when no AFTER_LAST id followed level i.
			if (listAll.size() == i + 1)
				break;
			i++;
		}
		return listAll;
	}

	/**
	 * 通过递归执行一次Click事件多个动画的启动
	 */
	public void executeOneClickAnim() {

		// A null or empty chain counts as finished at once.
		if ((listCurrentClickAnims != null && listCurrentClickAnims.size() > 0)) {
			// Same gating as playPageLoadAnimation: the next level starts only when
			// mNumOfClickFinish reaches the size of the level that just ran.
			if (mNumOfClickFinish == mNumOfClickLevel && mCurrentClickLevel < listCurrentClickAnims.size()) {
				
				ArrayList<Integer> listCurrentClickLevel = listCurrentClickAnims.get(mCurrentClickLevel++);
				mNumOfClickLevel = listCurrentClickLevel.size();
				mNumOfClickFinish = 0;
				
				for (Integer animationId : listCurrentClickLevel) {
					Log.d("z","Play PluginID==>" + pageAnimations.get(animationId).getPluginId() + " animID===>" + pageAnimations.get(animationId).getAnimId());
					PluginAnimation tPluginAnimation = pageAnimations.get(animationId);
					tPluginAnimation.setPageWidth(mPageWidth);
					tPluginAnimation.setPageHeight(mPageHeight);
					PluginView<?> pluginView = pluginViews.get(tPluginAnimation.getPluginId());
					Animation animation = getStyledClickAnimation(tPluginAnimation, pluginView);
					pluginView.getView().startAnimation(animation);
				}
			} else {
				// The end of the last animation in the last level arrives here and frees single
				// mode for the next click.
				if (mNumOfClickFinish == mNumOfClickLevel
						&& mCurrentClickLevel >= listCurrentClickAnims.size()) {
					mOnceClickFinished = true;
				}
			}
		}else{
			mOnceClickFinished = true;
		}
	}

	/**
	 * Load listener for IN animations; an end counts only if its start was recorded and the
	 * manager is neither cleared nor reset.
	 */
	class InAnimListenerOfLoad implements AnimationListener {
		private PluginView<?> pluginView;
		private boolean isLast;
		private int animateId;

		public InAnimListenerOfLoad(PluginView<?> pluginView, boolean isLast, int animateId) {
			super();
			this.pluginView = pluginView;
			this.isLast = isLast;
			this.animateId = animateId;
		}

		@Override
		public void onAnimationEnd(Animation animation) {

			if (mStartedAnimation.contains(animateId)) {
				// Passing new Integer calls remove(Object), so the id itself is removed, not the
				// element at that index.
				mStartedAnimation.remove(new Integer(animateId));
			} else {
				return;
			}

			if (mAnimationCleared)
				return;
			Log.i("iiii", "animaion end=" + animateId);
			if (mIsDeactived)
				return;
			mNumOfLoadFinish++;
			// Only the animation flagged isLast renders the plugin; every counted end makes the
			// view visible and tries to start the next level.
			if (isLast) {
				pluginView.onRender();
			}
			pluginView.getView().setVisibility(View.VISIBLE);
			playPageLoadAnimation();
		}

		@Override
		public void onAnimationStart(Animation animation) {
			Log.e("oooo", "animaion start=" + animateId);
			mStartedAnimation.add(animateId);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * Load listener for OUT animations: it destroys the plugin when isLast, hides the view, then
	 * tries the next level.
	 */
	class OutAnimListenerOfLoad implements AnimationListener {
		private PluginView<?> pluginView;
		private boolean isLast;
		private int animateId;

		public OutAnimListenerOfLoad(PluginView<?> pluginView, boolean isLast, int animateId) {
			super();
			this.pluginView = pluginView;
			this.isLast = isLast;
			this.animateId = animateId;
		}

		@Override
		public void onAnimationEnd(Animation animation) {

			if (mStartedAnimation.contains(animateId)) {
				mStartedAnimation.remove(new Integer(animateId));
			} else {
				return;
			}

			if (mAnimationCleared)
				return;

			Log.e("iiii", "animaion end=" + animateId);

			if (mIsDeactived)
				return;
			if (isLast) {
				pluginView.destroy();
			}
			mNumOfLoadFinish++;
			pluginView.getView().setVisibility(View.INVISIBLE);
			playPageLoadAnimation();
		}

		@Override
		public void onAnimationStart(Animation animation) {
			Log.e("oooo", "animaion start=" + animateId);
			mStartedAnimation.add(animateId);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

	}

	/**
	 * Click listener for IN animations: every counted end shows and renders the plugin, then tries
	 * the next click level.
	 */
	class InAnimListenerOfClick implements AnimationListener {
		private PluginView<?> pluginView;
		private int animateId;

		public InAnimListenerOfClick(PluginView<?> pluginView, int animateId) {
			super();
			this.pluginView = pluginView;
			this.animateId = animateId;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (mStartedAnimation.contains(animateId)) {
				mStartedAnimation.remove(new Integer(animateId));
			} else {
				return;
			}

			if (mAnimationCleared)
				return;
			if (mIsDeactived)
				return;
			mNumOfClickFinish++;
			pluginView.getView().setVisibility(View.VISIBLE);
			pluginView.onRender();
			executeOneClickAnim();
		}

		@Override
		public void onAnimationStart(Animation animation) {
			mStartedAnimation.add(animateId);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

	}

	/**
	 * Click listener for OUT animations: every counted end hides and destroys the plugin, then
	 * tries the next click level.
	 */
	class OutAnimListenerOfClick implements AnimationListener {
		private PluginView<?> pluginView;
		private int animateId;

		public OutAnimListenerOfClick(PluginView<?> pluginView, int animateId) {
			super();
			this.pluginView = pluginView;
			this.animateId = animateId;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (mStartedAnimation.contains(animateId)) {
				mStartedAnimation.remove(new Integer(animateId));
			} else {
				return;
			}
			if (mAnimationCleared)
				return;
			if (mIsDeactived)
				return;
			mNumOfClickFinish++;
			pluginView.getView().setVisibility(View.INVISIBLE);
			pluginView.destroy();
			executeOneClickAnim();
		}

		@Override
		public void onAnimationStart(Animation animation) {
			mStartedAnimation.add(animateId);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

	}
}
