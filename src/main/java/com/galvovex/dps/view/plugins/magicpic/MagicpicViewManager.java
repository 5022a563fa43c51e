/*
 * Keeps one process-wide instance that decides which MagicPicView is active, one at a time. It
 * holds static flags for an active view and for pending requests, a view count, and a shared
 * cocos2d GL surface view. requestActiveMagicpicView has three paths: with no active view, the new
 * one becomes current; with the same plugin id, the current one is reactivated. Otherwise the old
 * view is destroyed, the GL view is detached, the new view's image view is moved into its layout,
 * and the new view is activated and rendered. destroy tears everything down: it ends the director,
 * pauses the GL view, empties the texture cache and, by reflection, clears the GLResourceHelper
 * queues.
 */
package com.galvovex.dps.view.plugins.magicpic;

import android.view.ViewGroup;

import com.galvovex.dps.utils.LogTag;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.cocos2d.opengl.GLResourceHelper;

public class MagicpicViewManager {

	private static final String TAG = "MagicPicView";
	/**
	 * MagicPicView计数
	 */
	private static int VIEW_COUNT = 0;
	/**
	 * 是否存在已激活的MagicpicView
	 */
	public static boolean IS_EXIST_ACTIVED_MAGICPIC_VIEW = false;
	/**
	 * 有请求存在
	 */
	public static boolean HAS_REQUEST = false;
	/**
	 * 类对象
	 */
	private static MagicpicViewManager mMagicpicViewManager = new MagicpicViewManager();
	/**
	 * gl view
	 */
	protected static CCGLSurfaceView mGLSurfaceView = null;
	/**
	 * 当前被激活的MagicpicView
	 */
	public MagicPicView mCurrentMagicPicView = null;

	/**
	 * The instance is created eagerly when the class loads, so this never returns null.
	 */
	public static MagicpicViewManager getMagicManagerInstance() {
		return mMagicpicViewManager;
	}

	/**
	 * 返回当前的MagicPicView。注意返回值可能为null
	 * 
	 * @return
	 */
	public MagicPicView getCurrentMagicpicView() {
		return mCurrentMagicPicView;
	}

	/**
	 * 激活一个MagicpicView（每次只能激活一个）
	 * 
	 * @param activeView
	 */
	public synchronized void requestActiveMagicpicView(MagicPicView activeView) {
		LogTag.i(TAG, "requestActiveMagicpicView");
		// The flag is static and is also cleared by pause and destroy, so after pause a request
		// takes this branch even while mCurrentMagicPicView is still set.
		if (!IS_EXIST_ACTIVED_MAGICPIC_VIEW) {
			// * 不存在激活的view
			// 添加view
			LogTag.i(TAG, "requestActiveMagicpicView:新增");
			mCurrentMagicPicView = activeView;
			mCurrentMagicPicView.doActive();
			IS_EXIST_ACTIVED_MAGICPIC_VIEW = true;
		} else {
			// Matching is by plugin id: when the ids are equal, the view already current is
			// reactivated and activeView is not stored, even if it is a different object.
			if (mCurrentMagicPicView.getPluginId() == activeView.getPluginId()) {
				LogTag.i(TAG, "requestActiveMagicpicView:相同");
				// * 存在激活的view ，并且是同一个对象
				mCurrentMagicPicView.doActive();
			} else {
				LogTag.i(TAG, "requestActiveMagicpicView:替换");
				// The old view is destroyed before the reference is replaced, because afterwards
				// nothing here points to it.
				mCurrentMagicPicView.destroy();
				IS_EXIST_ACTIVED_MAGICPIC_VIEW = true;
				mCurrentMagicPicView = activeView;

				// * 存在激活的view ，并且不是同一个对象
				if (mGLSurfaceView != null && mGLSurfaceView.getParent() != null) {
					// The shared GL surface view is taken out of whichever parent holds it, so it
					// is no longer shown inside the previous view's layout.
					ViewGroup parent = (ViewGroup) mGLSurfaceView.getParent();
					// 移除
					parent.removeView(mGLSurfaceView);
				}
				// Android refuses to add a child that already has a parent, so the image view is
				// removed from any current parent before it is added to the new view's own layout.
				if (mCurrentMagicPicView.mImageView != null
						&& mCurrentMagicPicView.mImageView.getParent() != null) {
					ViewGroup parent = (ViewGroup) mCurrentMagicPicView.mImageView
							.getParent();
					parent.removeView(mCurrentMagicPicView.mImageView);
				}
				mCurrentMagicPicView.mLayout.addView(mCurrentMagicPicView.mImageView);
				mCurrentMagicPicView.doActive();
				mCurrentMagicPicView.allowActivie = true;
				mCurrentMagicPicView.onRender();
			}
		}
	}

	/**
	 * 刷新视图基数。
	 * 
	 * @param value
	 *            :value>0表示+value，value<0表示：-value。即count+-value。
	 */
	public static synchronized void updateViewsCount(int value) {
		// For example, with a count of 3, updateViewsCount(-1) leaves 2. The sign of value decides
		// add or subtract, and nothing keeps the count from going below zero.
		VIEW_COUNT += value;
	}

	/**
	 * 得到所有的视图基数
	 * 
	 * @return
	 */
	public static int getViewCount() {
		return VIEW_COUNT;
	}


	/**
	 * 暂停
	 */
	public static synchronized void pause() {
		// pause and resume change only the flag; no view is destroyed or reactivated here.
		IS_EXIST_ACTIVED_MAGICPIC_VIEW = false;

	}

	/**
	 * 恢复
	 */
	public static synchronized void resume() {
		IS_EXIST_ACTIVED_MAGICPIC_VIEW = true;

	}

	/**
	 * 注销对象和View
	 */
	public void destroy() {
		LogTag.w(TAG, "destroy   MagicpicViewManager");
		// The flag is cleared first so that a later request takes the no-active-view branch.
		IS_EXIST_ACTIVED_MAGICPIC_VIEW = false;

		if (mCurrentMagicPicView != null) {

			if (mCurrentMagicPicView.mCCDirector != null) {
				// 清除缓存
				CCDirector.sharedDirector().purgeCachedData();
				mCurrentMagicPicView.mCCDirector.end();
			}
			if (mGLSurfaceView != null) {
				mGLSurfaceView.destroyDrawingCache();
				mGLSurfaceView.clearAnimation();
				// onPause is called on the GL surface view before the static reference to it is
				// dropped.
				mGLSurfaceView.onPause();
				mGLSurfaceView = null;
			}
			// The children of the view and its image view are removed before the reference is
			// dropped.
			mCurrentMagicPicView.removeAllViews();
			mCurrentMagicPicView.removeImageView();
			mCurrentMagicPicView.removeAllViewsInLayout();
			mCurrentMagicPicView = null;
		}
		// The count is set to zero outright, whatever increments and decrements came before.
		VIEW_COUNT = 0;

		HAS_REQUEST = false;

		CCTextureCache.sharedTextureCache().removeUnusedTextures();
		// Unused textures are removed first, then all the rest, which leaves the shared cache
		// empty.
		CCTextureCache.sharedTextureCache().removeAllTextures();
		clearGLResourceHelper();
		System.gc();
	}

	/**
	 * 通过反射清空GLResourceHelper的任务队列和重载表
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected void clearGLResourceHelper() {
		// The helper's fields are looked up by the names taskQueue and reloadMap. If a name is
		// absent, the exception is printed and the rest is skipped, so a queue cleared before a
		// failure on reloadMap stays cleared while the map does not.
		try {
			GLResourceHelper mGLResourceHelper = GLResourceHelper.sharedHelper();

			Class clazz = mGLResourceHelper.getClass();
			Field fieldTaskQueue = clazz.getDeclaredField("taskQueue");
			// setAccessible lets get read the field whatever its access modifier.
			fieldTaskQueue.setAccessible(true);

			ConcurrentLinkedQueue<GLResourceHelper.GLResorceTask> taskQueue = (ConcurrentLinkedQueue<GLResourceHelper.GLResorceTask>) fieldTaskQueue
					.get(mGLResourceHelper);

			taskQueue.clear();

			Field fieldReloadMap = clazz.getDeclaredField("reloadMap");
			fieldReloadMap.setAccessible(true);

			Map<GLResourceHelper.Resource, GLResourceHelper.GLResourceLoader> reloadMap = (Map<GLResourceHelper.Resource, GLResourceHelper.GLResourceLoader>) fieldReloadMap
					.get(mGLResourceHelper);

			reloadMap.clear();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {

			e.printStackTrace();
		} catch (IllegalArgumentException e) {

			e.printStackTrace();
		}
	}

}
