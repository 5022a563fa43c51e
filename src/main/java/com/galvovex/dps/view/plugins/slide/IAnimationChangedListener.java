/*
 * Notifies whether slide animation is on, and its direction.
 */
package com.galvovex.dps.view.plugins.slide;

public interface IAnimationChangedListener {
	// 动画改变的事件
	public void onAnimationChanged(boolean isAnimationOn, boolean rightToLeft);
}
