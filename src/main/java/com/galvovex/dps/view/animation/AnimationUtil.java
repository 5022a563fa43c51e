/*
 * Builds Android view animations for plugin elements from PluginAnimation descriptions, which
 * carry an action type (IN or OUT), a style, a path, run and delay times in seconds and a bound
 * box. getAnimationPair picks one IN and one OUT description from a map, and getStyledAnimation
 * handles a single description; both send each style string to a matching builder. Builders turn
 * seconds into milliseconds and, for the moving styles, work out pixel offsets from the box and
 * the page size. They then group translate, alpha, scale or Rotate3dAnimation pieces in an
 * AnimationSet, with start offsets that run them in sequence. Nothing is kept between calls.
 */
package com.galvovex.dps.view.animation;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.galvovex.cebx.internal.domain.journal.model.PluginAnimation;
import com.galvovex.cebx.internal.domain.plugin.Box;

import java.lang.reflect.Array;
import java.util.HashMap;

/**
 * Holds only static factory methods and no fields, so it is used without creating an instance.
 */
public class AnimationUtil {

	/**
	 * 获取动画组(入场动画和退场动画)
	 * @param animHashMap
	 * @param pageWidth
	 * @param pageHeight
	 * @return
	 */
	public static AnimationPair getAnimationPair(
			HashMap<Integer, PluginAnimation> animHashMap,
			int pageWidth,
			int pageHeight) {

		// Returned even when nothing matches. A slot is written only when a description of that
		// action type is found with one of the seven handled styles; otherwise it keeps whatever
		// AnimationPair starts it with.
		AnimationPair anipair = new AnimationPair();

		// A null map yields the untouched pair instead of an exception.
		if (null != animHashMap) {
			// The map is keyed by animation id, so the in and out animations are found by their
			// action type; the first of each is taken.
			PluginAnimation inAnimation = null;
			PluginAnimation outAnimation = null;
			// Iteration follows HashMap order, which HashMap does not define, so with two IN
			// entries the one that wins is not tied to key order, and the rest are ignored.
			// Because of the else-if, an IN entry seen after the first is only tested against OUT
			// and skipped. Calling "IN".equals(...) also lets a null action type pass without
			// error.
			for (PluginAnimation animation : animHashMap.values()) {
				if (inAnimation == null && "IN".equals(animation.getAnimActionType())) {
					inAnimation = animation;
				} else if (outAnimation == null && "OUT".equals(animation.getAnimActionType())) {
					outAnimation = animation;
				}
			}

			if (inAnimation != null) {

				// getAnimStyle() must not be null here, because equals is called on it. A style
				// outside these seven leaves inAni unset. The branches match the IN branch of
				// getStyledAnimation.
				if (inAnimation.getAnimStyle().equals("BOUNCE")) {
					anipair.inAni = getReboundAnimation(inAnimation, pageWidth,
                            pageHeight);
				} else if (inAnimation.getAnimStyle().equals("FADE")) {
					anipair.inAni = getInFadeAnimation(inAnimation);
				} else if (inAnimation.getAnimStyle().equals("FALL")) {
					anipair.inAni = getScaleInAnimation(inAnimation);
				} else if (inAnimation.getAnimStyle().equals("FLIP")) {
					anipair.inAni = getReverseRotateFadeInAnimation(inAnimation);
				} else if (inAnimation.getAnimStyle().equals("FLY")) {
					anipair.inAni = getFlyInAnimation(inAnimation);
				} else if (inAnimation.getAnimStyle().equals("POP")) {
					anipair.inAni = getBubbleAnimation(inAnimation);
				} else if (inAnimation.getAnimStyle().equals("SLIDE")) {
					// true makes the element travel from offscreen to its placement.
					anipair.inAni = getSlideAnimation(inAnimation, true, pageWidth, pageHeight);
				}
			}

			if (outAnimation != null) {

				// Same style table as above, but with the OUT builders: FADE, FALL, FLIP, FLY, POP
				// and BOUNCE use separate out methods, while SLIDE reuses getSlideAnimation with
				// the direction flag false.
				if (outAnimation.getAnimStyle().equals("BOUNCE")) {
					anipair.outAni = getReboundOutAnimation(outAnimation, pageWidth,
                            pageHeight);
				} else if (outAnimation.getAnimStyle().equals("FADE")) {
					anipair.outAni = getOutFadeAnimation(outAnimation);
				} else if (outAnimation.getAnimStyle().equals("FALL")) {
					anipair.outAni = getScaleOutAnimation(outAnimation);
				} else if (outAnimation.getAnimStyle().equals("FLIP")) {
					anipair.outAni = getReverseRotateFadeOutAnimation(outAnimation);
				} else if (outAnimation.getAnimStyle().equals("FLY")) {
					anipair.outAni = getFlyOutAnimation(outAnimation);
				} else if (outAnimation.getAnimStyle().equals("POP")) {
					anipair.outAni = getBubbleOutAnimation(outAnimation);
				} else if (outAnimation.getAnimStyle().equals("SLIDE")) {
					anipair.outAni = getSlideAnimation(outAnimation, false, pageWidth, pageHeight);
				}
			}
		}
		return anipair;
	}

	/**
	 * 横纵向动画代码
	 * @param pluginAnimation
	 *            PluginAnimation
	 * @param isInAnim
	 *            boolean,true-进入动画，false-退出动画
	 * @return animation 横纵向动画
	 */
	private static Animation getSlideAnimation(PluginAnimation pluginAnimation, boolean isInAnim, int pageWidth, int pageHeight) {
		// Offsets stay 0 for a path not listed, which gives a translation with no movement. Times
		// become ms as (long)(t*1000)+1. The multiply comes before the cast, so a fraction of a
		// second is kept, and +1 keeps both values at least 1 ms when the time is 0: 2 s gives
		// 2001 ms.
		int fromXTemp = 0;
		int toXTemp = 0;
		int fromYTemp = 0;
		int toYTemp = 0;
		// The box and getAnimPath() must be non-null, since methods are called on both.
		Box box = pluginAnimation.getBoundBox();

		// Offsets are deltas from the view's own place. LEFT moves the box's right edge to x = 0:
		// with leftMargin 100 and width 200, fromX is -300, so the box starts spanning -200 to 0.
		if (pluginAnimation.getAnimPath().equals("LEFT")) {
			// 绘制边框在x轴的移入初始值
			fromXTemp = -(box.getLeftMargin() + box.getWidth());
		} else if (pluginAnimation.getAnimPath().equals("RIGHT")) {
			// RIGHT puts the box's left edge on the page's right edge: pageWidth 1000 and
			// leftMargin 100 give fromX 900, so the box starts at x = 1000.
			fromXTemp = pageWidth - box.getLeftMargin();
		} else if (pluginAnimation.getAnimPath().equals("TOP")) {
			// TOP and BOTTOM do the same on the y axis, using topMargin, height and pageHeight.
			fromYTemp = -(box.getTopMargin() + box.getHeight());
		} else if (pluginAnimation.getAnimPath().equals("BOTTOM")) {
			fromYTemp = pageHeight - box.getTopMargin();
		} else if (pluginAnimation.getAnimPath().equals("LEFT_UPPER")) {
			// 绘制边框在x轴、y轴的移入初始值
			fromXTemp = -(box.getLeftMargin() + box.getWidth());
			// Diagonal paths combine one x start and one y start from the single-axis cases, so
			// the box comes in from a corner.
			fromYTemp = -(box.getTopMargin() + box.getHeight());
		} else if (pluginAnimation.getAnimPath().equals("RIGHT_UPPER")) {
			// 绘制边框在x轴、y轴的移入初始值
			fromXTemp = pageWidth - box.getLeftMargin();
			fromYTemp = -(box.getTopMargin() + box.getHeight());
		} else if (pluginAnimation.getAnimPath().equals("LEFT_DOWN")) {
			// 绘制边框在x轴、y轴的移入初始值
			fromXTemp = -(box.getLeftMargin() + box.getWidth());
			fromYTemp = pageHeight - box.getTopMargin();
		} else if (pluginAnimation.getAnimPath().equals("RIGHT_DOWN")) {
			// 绘制边框在x轴、y轴的移入初始值
			fromXTemp = pageWidth - box.getLeftMargin();
			fromYTemp = pageHeight - box.getTopMargin();
		}
		// 退出动画：起点与终点互换
		if (isInAnim == false) {
			// toX and toY are still 0 here, so after the swap an OUT slide starts at the view's
			// placement and ends at the offscreen point computed above.
			int temp = fromXTemp;
			fromXTemp = toXTemp;
			toXTemp = temp;
			temp = fromYTemp;
			fromYTemp = toYTemp;
			toYTemp = temp;
		}
		// 横纵向移动的动画
		Animation animation = getSlideAnim((long)(pluginAnimation.getAnimRunTime()*1000)+1,
                (long)(pluginAnimation.getAnimDelayTime()*1000)+1,fromXTemp, toXTemp, fromYTemp,
				toYTemp);
		return animation;
	}

	/**
	 * 回弹效果动画
	 * @param pluginAnimation
	 *            PluginAnimation
	 * @return animation 回弹动画
	 */
	private static Animation getReboundAnimation(PluginAnimation pluginAnimation, int pageWidth, int pageHeight) {

		// Three stages of four values each: column 0 is fromX, 1 is toX, 2 is fromY and 3 is toY,
		// matching how getReboundAnimation(float[][], long, long) reads each row. The new array is
		// zero-filled, so any slot not set below stays 0, and an unknown path gives no movement.
		int[] sizes = { 3, 4 };
		float[][] translateValue = (float[][]) Array.newInstance(float.class,
				sizes);

		Box box = pluginAnimation.getBoundBox();
		int fromXValue;
		int fromYValue;
		// For LEFT, row 0 goes from -(leftMargin + width) to 0, row 1 from 0 to 30% of that start,
		// and row 2 from 0 to the opposite 30%. With leftMargin 100 and width 200 this gives
		// -300→0, 0→-90 and 0→90, and the three end values add to 0. Integer division truncates
		// toward zero and -a*3/10 equals -(a*3/10), so the two 30% values cancel exactly.
		if (pluginAnimation.getAnimPath().equals("LEFT")) {
			fromXValue = -(box.getLeftMargin() + box.getWidth());
			translateValue[0][0] = fromXValue;
			translateValue[1][1] = fromXValue * 3 / 10;
			translateValue[2][1] = -fromXValue * 3 / 10;
		} else if (pluginAnimation.getAnimPath().equals("RIGHT")) {
			// RIGHT uses a different layout. Row 0 runs from pageWidth - leftMargin past the
			// placement to -30%, row 1 from 0 to +30%, and row 2 from +30% back to 0. pageWidth
			// 1000 and leftMargin 100 give 900→-270, 0→270 and 270→0, whose end values again add
			// to 0.
			fromXValue = pageWidth - box.getLeftMargin();
			translateValue[0][0] = fromXValue;
			translateValue[0][1] = -fromXValue * 3 / 10;
			translateValue[1][1] = fromXValue * 3 / 10;
			translateValue[2][0] = fromXValue * 3 / 10;
		} else if (pluginAnimation.getAnimPath().equals("TOP")) {
			// TOP and BOTTOM repeat the LEFT and RIGHT layouts in columns 2 and 3, using
			// topMargin, height and pageHeight.
			fromYValue = -(box.getTopMargin() + box.getHeight());
			translateValue[0][2] = fromYValue;
			translateValue[1][3] = fromYValue * 3 / 10;
			translateValue[2][3] = -fromYValue * 3 / 10;
		} else if (pluginAnimation.getAnimPath().equals("BOTTOM")) {
			fromYValue = pageHeight - box.getTopMargin();
			translateValue[0][2] = fromYValue;
			translateValue[0][3] = -fromYValue * 3 / 10;
			translateValue[1][3] = fromYValue * 3 / 10;
			translateValue[2][2] = fromYValue * 3 / 10;
		} else if (pluginAnimation.getAnimPath().equals("LEFT_UPPER")) {
			// Diagonal paths fill the x columns as LEFT or RIGHT and the y columns as TOP or
			// BOTTOM in the same rows, so both axes move in step.
			fromXValue = -(box.getLeftMargin() + box.getWidth());
			fromYValue = -(box.getTopMargin() + box.getHeight());
			translateValue[0][0] = fromXValue;
			translateValue[1][1] = fromXValue * 3 / 10;
			translateValue[2][1] = -fromXValue * 3 / 10;
			translateValue[0][2] = fromYValue;
			translateValue[1][3] = fromYValue * 3 / 10;
			translateValue[2][3] = -fromYValue * 3 / 10;
		} else if (pluginAnimation.getAnimPath().equals("RIGHT_UPPER")) {
			fromXValue = pageWidth - box.getLeftMargin();
			fromYValue = -(box.getTopMargin() + box.getHeight());
			translateValue[0][0] = fromXValue;
			translateValue[0][1] = -fromXValue * 3 / 10;
			translateValue[1][1] = fromXValue * 3 / 10;
			translateValue[2][0] = fromXValue * 3 / 10;
			translateValue[0][2] = fromYValue;
			translateValue[1][3] = fromYValue * 3 / 10;
			translateValue[2][3] = -fromYValue * 3 / 10;
		} else if (pluginAnimation.getAnimPath().equals("LEFT_DOWN")) {
			fromXValue = -(box.getLeftMargin() + box.getWidth());
			fromYValue = pageHeight - box.getTopMargin();
			translateValue[0][0] = fromXValue;
			translateValue[1][1] = fromXValue * 3 / 10;
			translateValue[2][1] = -fromXValue * 3 / 10;
			translateValue[0][2] = fromYValue;
			translateValue[0][3] = -fromYValue * 3 / 10;
			translateValue[1][3] = fromYValue * 3 / 10;
			translateValue[2][2] = fromYValue * 3 / 10;
		} else if (pluginAnimation.getAnimPath().equals("RIGHT_DOWN")) {
			fromXValue = pageWidth - box.getLeftMargin();
			fromYValue = pageHeight - box.getTopMargin();
			translateValue[0][0] = fromXValue;
			translateValue[0][1] = -fromXValue * 3 / 10;
			translateValue[1][1] = fromXValue * 3 / 10;
			translateValue[2][0] = fromXValue * 3 / 10;
			translateValue[0][2] = fromYValue;
			translateValue[0][3] = -fromYValue * 3 / 10;
			translateValue[1][3] = fromYValue * 3 / 10;
			translateValue[2][2] = fromYValue * 3 / 10;
		}

		// The float[][] argument selects the three-stage overload below rather than this method.
		// Times get the same +1 ms conversion as getSlideAnimation.
		Animation animation = getReboundAnimation(translateValue,
                (long)(pluginAnimation.getAnimRunTime()*1000)+1,
                (long)(pluginAnimation.getAnimDelayTime()*1000)+1);
		return animation;
	}

	/**
	 * 回弹效果动画(OUT)
	 * 
	 * @param pluginAnimation
	 *            PluginAnimation
	 * @return animation 回弹动画
	 */
	private static Animation getReboundOutAnimation(
			PluginAnimation pluginAnimation, int pageWidth, int pageHeight) {
		// Same three-row layout as the IN rebound, but every path uses one pattern per axis. With
		// F as the offscreen offset, row 0 moves 0 to 30% of F, row 1 moves 0 to -30%, and row 2
		// moves 0 to F. For LEFT with F = -300, the end values are -90, 90 and -300, which add up
		// to the full offscreen offset.
		int[] sizes = { 3, 4 };
		float[][] translateValue = (float[][]) Array.newInstance(float.class,
				sizes);

		Box box = pluginAnimation.getBoundBox();
		int fromXValue;
		int fromYValue;
		if (pluginAnimation.getAnimPath().equals("LEFT")) {
			fromXValue = -(box.getLeftMargin() + box.getWidth());
			translateValue[0][1] = fromXValue * 3 / 10;
			translateValue[1][1] = -fromXValue * 3 / 10;
			translateValue[2][1] = fromXValue;
		} else if (pluginAnimation.getAnimPath().equals("RIGHT")) {
			fromXValue = pageWidth - box.getLeftMargin();
			translateValue[0][1] = fromXValue * 3 / 10;
			translateValue[1][1] = -fromXValue * 3 / 10;
			translateValue[2][1] = fromXValue;
		} else if (pluginAnimation.getAnimPath().equals("TOP")) {
			fromYValue = -(box.getTopMargin() + box.getHeight());
			translateValue[0][3] = fromYValue * 3 / 10;
			translateValue[1][3] = -fromYValue * 3 / 10;
			translateValue[2][3] = fromYValue;
		} else if (pluginAnimation.getAnimPath().equals("BOTTOM")) {
			fromYValue = pageHeight - box.getTopMargin();
			translateValue[0][3] = fromYValue * 3 / 10;
			translateValue[1][3] = -fromYValue * 3 / 10;
			translateValue[2][3] = fromYValue;
		} else if (pluginAnimation.getAnimPath().equals("LEFT_UPPER")) {
			fromXValue = -(box.getLeftMargin() + box.getWidth());
			fromYValue = -(box.getTopMargin() + box.getHeight());
			translateValue[0][1] = fromXValue * 3 / 10;
			translateValue[1][1] = -fromXValue * 3 / 10;
			translateValue[2][1] = fromXValue;
			translateValue[0][3] = fromYValue * 3 / 10;
			translateValue[1][3] = -fromYValue * 3 / 10;
			translateValue[2][3] = fromYValue;
		} else if (pluginAnimation.getAnimPath().equals("RIGHT_UPPER")) {
			fromXValue = pageWidth - box.getLeftMargin();
			fromYValue = -(box.getTopMargin() + box.getHeight());
			translateValue[0][1] = fromXValue * 3 / 10;
			translateValue[1][1] = -fromXValue * 3 / 10;
			translateValue[2][1] = fromXValue;
			translateValue[0][3] = fromYValue * 3 / 10;
			translateValue[1][3] = -fromYValue * 3 / 10;
			translateValue[2][3] = fromYValue;
		} else if (pluginAnimation.getAnimPath().equals("LEFT_DOWN")) {
			fromXValue = -(box.getLeftMargin() + box.getWidth());
			fromYValue = pageHeight - box.getTopMargin();
			translateValue[0][1] = fromXValue * 3 / 10;
			translateValue[1][1] = -fromXValue * 3 / 10;
			translateValue[2][1] = fromXValue;
			translateValue[0][3] = fromYValue * 3 / 10;
			translateValue[1][3] = -fromYValue * 3 / 10;
			translateValue[2][3] = fromYValue;
		} else if (pluginAnimation.getAnimPath().equals("RIGHT_DOWN")) {
			fromXValue = pageWidth - box.getLeftMargin();
			fromYValue = pageHeight - box.getTopMargin();
			translateValue[0][1] = fromXValue * 3 / 10;
			translateValue[1][1] = -fromXValue * 3 / 10;
			translateValue[2][1] = fromXValue;
			translateValue[0][3] = fromYValue * 3 / 10;
			translateValue[1][3] = -fromYValue * 3 / 10;
			translateValue[2][3] = fromYValue;
		}

		// Also uses the three-stage overload, so the 10/21, 6/21 and 5/21 split of the run time
		// applies here too.
		Animation animation = getReboundAnimation(translateValue,
                (long)(pluginAnimation.getAnimRunTime()*1000)+1,
                (long)(pluginAnimation.getAnimDelayTime()*1000)+1);
		return animation;
	}

	/**
	 * 回弹效果动画
	 * @return animation 回弹动画
	 */

	private static Animation getIPADReboundAnimation(
			PluginAnimation pluginAnimation, int pageWidth, int pageHeight) {

		// Only two rows, matching the two-stage getIPADReboundAnimation(float[][], long, long)
		// called below, which reads rows 0 and 1.
		int[] sizes = { 2, 4 };
		float[][] translateValue = (float[][]) Array.newInstance(float.class,
				sizes);

		Box box = pluginAnimation.getBoundBox();
		int fromXValue;
		int toXValue;
		int fromYValue;
		int toYValue;
		if (pluginAnimation.getAnimPath().equals("LEFT")) {
			fromXValue = -(box.getLeftMargin() + box.getWidth());
			// pageWidth - -fromXValue is pageWidth + fromXValue, that is pageWidth - leftMargin -
			// width. With pageWidth 1000, leftMargin 100 and width 200, row 0 is -300→700 and row
			// 1 is 0→-700, so the row ends add to 0.
			toXValue = pageWidth - -fromXValue;
			translateValue[0][0] = fromXValue;
			translateValue[0][1] = toXValue;
			translateValue[1][1] = -toXValue;
		} else if (pluginAnimation.getAnimPath().equals("RIGHT")) {
			fromXValue = pageWidth - box.getLeftMargin();
			// For RIGHT the end is -leftMargin: leftMargin 100 and pageWidth 1000 give row 0 as
			// 900→-100 and row 1 as 0→100.
			toXValue = -box.getLeftMargin();
			translateValue[0][0] = fromXValue;
			translateValue[0][1] = toXValue;
			translateValue[1][1] = -toXValue;
		} else if (pluginAnimation.getAnimPath().equals("TOP")) {
			fromYValue = -(box.getTopMargin() + box.getHeight());
			// The y axis uses the same two formulas with topMargin, height and pageHeight; the
			// diagonal paths below pair them per axis.
			toYValue = pageHeight - -fromYValue;
			translateValue[0][2] = fromYValue;
			translateValue[0][3] = toYValue;
			translateValue[1][3] = -toYValue;
		} else if (pluginAnimation.getAnimPath().equals("BOTTOM")) {
			fromYValue = pageHeight - box.getTopMargin();
			toYValue = -box.getTopMargin();
			translateValue[0][2] = fromYValue;
			translateValue[0][3] = toYValue;
			translateValue[1][3] = -toYValue;
		} else if (pluginAnimation.getAnimPath().equals("LEFT_UPPER")) {
			fromXValue = -(box.getLeftMargin() + box.getWidth());
			toXValue = pageWidth - -fromXValue;
			fromYValue = -(box.getTopMargin() + box.getHeight());
			toYValue = pageHeight - -fromYValue;
			translateValue[0][0] = fromXValue;
			translateValue[0][1] = toXValue;
			translateValue[1][1] = -toXValue;
			translateValue[0][2] = fromYValue;
			translateValue[0][3] = toYValue;
			translateValue[1][3] = -toYValue;
		} else if (pluginAnimation.getAnimPath().equals("RIGHT_UPPER")) {
			fromXValue = pageWidth - box.getLeftMargin();
			toXValue = -box.getLeftMargin();
			fromYValue = -(box.getTopMargin() + box.getHeight());
			toYValue = pageHeight - -fromYValue;
			translateValue[0][0] = fromXValue;
			translateValue[0][1] = toXValue;
			translateValue[1][1] = -toXValue;
			translateValue[0][2] = fromYValue;
			translateValue[0][3] = toYValue;
			translateValue[1][3] = -toYValue;
		} else if (pluginAnimation.getAnimPath().equals("LEFT_DOWN")) {
			fromXValue = -(box.getLeftMargin() + box.getWidth());
			toXValue = pageWidth - -fromXValue;
			fromYValue = pageHeight - box.getTopMargin();
			toYValue = -box.getTopMargin();
			translateValue[0][0] = fromXValue;
			translateValue[0][1] = toXValue;
			translateValue[1][1] = -toXValue;
			translateValue[0][2] = fromYValue;
			translateValue[0][3] = toYValue;
			translateValue[1][3] = -toYValue;
		} else if (pluginAnimation.getAnimPath().equals("RIGHT_DOWN")) {
			fromXValue = pageWidth - box.getLeftMargin();
			toXValue = -box.getLeftMargin();
			fromYValue = pageHeight - box.getTopMargin();
			toYValue = -box.getTopMargin();
			translateValue[0][0] = fromXValue;
			translateValue[0][1] = toXValue;
			translateValue[1][1] = -toXValue;
			translateValue[0][2] = fromYValue;
			translateValue[0][3] = toYValue;
			translateValue[1][3] = -toYValue;
		}
		// Runs the two rows as 4/5 and 1/5 of the run time.
		Animation animation = getIPADReboundAnimation(translateValue,
                (long)(pluginAnimation.getAnimRunTime()*1000)+1,
                (long)(pluginAnimation.getAnimDelayTime()*1000)+1);
		return animation;
	}

	/**
	 * 回弹效果动画(OUT)
	 * @param pluginAnimation
	 *            PluginAnimation
	 * @return animation 回弹动画
	 */
	private static Animation getIPADReboundOutAnimation(
			PluginAnimation pluginAnimation, int pageWidth, int pageHeight) {

		// Three rows are allocated but only rows 0 and 1 are written, so row 2 stays zero and its
		// stage in the three-stage builder moves nothing. Only the to-columns (1 and 3) are set,
		// so each row starts at 0.
		int[] sizes = { 3, 4 };
		float[][] translateValue = (float[][]) Array.newInstance(float.class,
				sizes);

		Box box = pluginAnimation.getBoundBox();
		int fromXValue;
		int toXValue;
		int fromYValue;
		int toYValue;
		if (pluginAnimation.getAnimPath().equals("LEFT")) {
			// For LEFT, row 0 moves by pageWidth - leftMargin - width and row 1 by -pageWidth.
			// pageWidth 1000, leftMargin 100 and width 200 give 0→700, then 0→-1000.
			fromXValue = pageWidth - box.getLeftMargin() - box.getWidth();
			toXValue = -pageWidth;
			translateValue[0][1] = fromXValue;
			translateValue[1][1] = toXValue;
		} else if (pluginAnimation.getAnimPath().equals("RIGHT")) {
			// For RIGHT, row 0 moves by -leftMargin and row 1 by pageWidth.
			fromXValue = -box.getLeftMargin();
			toXValue = pageWidth;
			translateValue[0][1] = fromXValue;
			translateValue[1][1] = toXValue;
		} else if (pluginAnimation.getAnimPath().equals("TOP")) {
			fromYValue = (pageWidth - box.getHeight()) - box.getTopMargin();
			toYValue = -pageWidth;
			translateValue[0][3] = fromYValue;
			translateValue[1][3] = toYValue;
		} else if (pluginAnimation.getAnimPath().equals("BOTTOM")) {
			fromYValue = -box.getTopMargin();
			toYValue = pageHeight;
			translateValue[0][3] = fromYValue;
			translateValue[1][3] = toYValue;
		} else if (pluginAnimation.getAnimPath().equals("LEFT_UPPER")) {
			fromXValue = pageWidth - box.getLeftMargin() - box.getWidth();
			toXValue = -pageWidth;
			fromYValue = (pageWidth - box.getHeight()) - box.getTopMargin();
			toYValue = -pageWidth;
			translateValue[0][1] = fromXValue;
			translateValue[1][1] = toXValue;
			translateValue[0][3] = fromYValue;
			translateValue[1][3] = toYValue;
		} else if (pluginAnimation.getAnimPath().equals("RIGHT_UPPER")) {
			fromXValue = -box.getLeftMargin();
			toXValue = pageWidth;
			fromYValue = (pageWidth - box.getHeight()) - box.getTopMargin();
			toYValue = -pageWidth;
			translateValue[0][1] = fromXValue;
			translateValue[1][1] = toXValue;
			translateValue[0][3] = fromYValue;
			translateValue[1][3] = toYValue;
		} else if (pluginAnimation.getAnimPath().equals("LEFT_DOWN")) {
			fromXValue = pageWidth - box.getLeftMargin() - box.getWidth();
			toXValue = -pageWidth;
			fromYValue = -box.getTopMargin();
			toYValue = pageHeight;
			translateValue[0][1] = fromXValue;
			translateValue[1][1] = toXValue;
			translateValue[0][3] = fromYValue;
			translateValue[1][3] = toYValue;
		} else if (pluginAnimation.getAnimPath().equals("RIGHT_DOWN")) {
			fromXValue = -box.getLeftMargin();
			toXValue = pageWidth;
			fromYValue = -box.getTopMargin();
			toYValue = pageHeight;
			translateValue[0][1] = fromXValue;
			translateValue[1][1] = toXValue;
			translateValue[0][3] = fromYValue;
			translateValue[1][3] = toYValue;
		}
		// This calls the three-stage getReboundAnimation, not the two-stage
		// getIPADReboundAnimation.
		Animation animation = getReboundAnimation(translateValue,
                (long)(pluginAnimation.getAnimRunTime()*1000)+1,
                (long)(pluginAnimation.getAnimDelayTime()*1000)+1);
		return animation;
	}

	/**
	 * 旋转矩阵(OUT)
	 * @param pluginAnimation
	 *            PluginAnimation
	 * @return animationSet 旋转矩阵
	 */
	static Animation getRotateFadeOutAnimation(PluginAnimation pluginAnimation) {
		// true makes the set share one interpolator across its children.
		AnimationSet animationSet = new AnimationSet( true);

		// No +1 here, unlike the slide and rebound builders, so a zero run time gives a
		// zero-length rotation. A fraction of a second is kept because the multiply comes before
		// the cast.
		long duration = (long)(pluginAnimation.getAnimRunTime()*1000);
		long delay = (long)(pluginAnimation.getAnimDelayTime()*1000);

		// The rotation spans the whole run time after the delay, and the fade is laid over its
		// end.
		Rotate3dAnimation anim = new Rotate3dAnimation(0,180, 50, true);
		anim.setStartOffset(delay);
		anim.setDuration(duration);
		animationSet.addAnimation(anim);
		// 渐变效果的动画
		AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
		// The fade covers the last 3/7 of the run: duration 700 and delay 100 give a start at 500
		// and a length of 300, ending at 800 together with the rotation. Integer division can end
		// it a millisecond early: duration 1000 gives 571 + 428 = 999.
		animation.setStartOffset(4*duration/7+delay);
		animation.setDuration(3*duration/7);

		animationSet.addAnimation(animation);
		return animationSet;
	}

	/**
	 * 渐变(旋转+渐变)
	 *
	 * @param pluginAnimation
	 *            PluginAnimation
	 * @return animationSet
	 */
	static Animation getRotateFadeInAnimation(PluginAnimation pluginAnimation) {
		AnimationSet animationSet = new AnimationSet(true);

		long duration = (long)(pluginAnimation.getAnimRunTime()*1000);
		long delay = (long)(pluginAnimation.getAnimDelayTime()*1000);

		// Same timing as the out variant, but the angles and the fade run the other way, so the
		// element turns in and becomes opaque during the last 3/7.
		Rotate3dAnimation anim = new Rotate3dAnimation(180,360, 0, true);
		anim.setStartOffset(delay);
		anim.setDuration(duration);
		animationSet.addAnimation(anim);
		// 渐变效果的动画
		AlphaAnimation animation = new AlphaAnimation(0f, 1.0f);
		animation.setStartOffset(4*duration/7+delay);
		animation.setDuration(3*duration/7);

		animationSet.addAnimation(animation);
		return animationSet;
	}

	/**
	 * 翻转渐变(旋转+渐变)(OUT)
	 * @param pluginAnimation
	 *            PluginAnimation
	 * @return animationSet 翻转渐变动画
	 */
	static Animation getReverseRotateFadeOutAnimation(PluginAnimation pluginAnimation) {
		AnimationSet animationSet = new AnimationSet(true);

		long duration = (long)(pluginAnimation.getAnimRunTime()*1000);
		long delay = (long)(pluginAnimation.getAnimDelayTime()*1000);

		// Turns toward -180 instead of 180 as in getRotateFadeOutAnimation; the fade timing is
		// identical.
		Rotate3dAnimation anim = new Rotate3dAnimation(0, -180, 50, true);
		anim.setStartOffset(delay);
		anim.setDuration(duration);
		animationSet.addAnimation(anim);
		// 渐变效果的动画
		AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setStartOffset(4*duration/7+delay);
		animation.setDuration(3*duration/7);

		animationSet.addAnimation(animation);
		return animationSet;
	}

	/**
	 * 翻转渐变(旋转+渐变)
	 * @param pluginAnimation
	 *            PluginAnimation
	 * @return animationSet 翻转渐变动画
	 */
	static Animation getReverseRotateFadeInAnimation(PluginAnimation pluginAnimation) {
		AnimationSet animationSet = new AnimationSet(true);

		// This builder adds 1 ms to both times, so a zero run time still yields a 1 ms animation
		// and a zero delay becomes 1 ms.
		long duration = (long)(pluginAnimation.getAnimRunTime()*1000)+1;
		long delay = (long)(pluginAnimation.getAnimDelayTime()*1000)+1;

		Rotate3dAnimation anim = new Rotate3dAnimation(180, 0, 0, true);
		anim.setStartOffset(delay);
		anim.setDuration(duration);
		animationSet.addAnimation(anim);
		// 渐变效果的动画
		AlphaAnimation animation = new AlphaAnimation(0f, 1.0f);
		// Here the fade starts with the rotation and lasts its first 3/7: a run time of 1 s gives
		// duration 1001 and a fade of 3003/7 = 429 ms.
		animation.setStartOffset(delay);
		animation.setDuration(3 * duration/7);

		animationSet.addAnimation(animation);
		return animationSet;
	}

	/**
	 * 横纵向移动动画
	 * @param fromX
	 *            移出时的X轴参数
	 * @param toX
	 *            移入时的X轴参数
	 * @param fromY
	 *            移出时的Y轴参数
	 * @param toY
	 *            移入时的Y轴参数
	 * @return 横纵向移动动画
	 */
	static Animation getSlideAnim(long duration, long delay, int fromX, int toX, int fromY,
                                  int toY) {
		TranslateAnimation animation;
		// The four-float constructor uses absolute pixel deltas from the view's laid-out position,
		// so (0, 0) means its own place.
		animation = new TranslateAnimation(fromX, toX, fromY, toY);
		animation.setDuration(duration);
		// The start is pushed back by delay milliseconds after the animation is started.
		animation.setStartOffset(delay);

		return animation;
	}

	/**
	 * 渐变动画(OUT)
	 * @param pluginAnimation
	 *            PluginAnimation
	 * @return animation 渐变动画
	 */
	static Animation getOutFadeAnimation(PluginAnimation pluginAnimation) {
        // Times are truncated to whole milliseconds with no +1: 0.0015 s becomes 1 ms and 0 stays
        // 0.
        Animation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setStartOffset((long)(pluginAnimation.getAnimDelayTime() * 1000.0f));
        animation.setDuration((long) (pluginAnimation.getAnimRunTime() * 1000.0f));
		return animation;
	}

	/**
	 * 渐变动画(IN)
	 * @param pluginAnimation
	 *            PluginAnimation
	 * @return animation 渐变动画
	 */
	static Animation getInFadeAnimation(PluginAnimation pluginAnimation) {
		Animation animation = null;
		// Matches getOutFadeAnimation in reverse: opacity rises from 0 to 1 over the same
		// converted run time and delay.
		animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setStartOffset((long) (pluginAnimation.getAnimDelayTime() * 1000.0f));
		animation.setDuration((long) (pluginAnimation.getAnimRunTime() * 1000.0f));
		return animation;
	}

	/**
	 * 缩放动画(IN)
	 * @param pluginAnimation
	 *            PluginAnimation
	 * @return animation 缩放动画
	 */
	static Animation getFlyInAnimation(PluginAnimation pluginAnimation) {
		AnimationSet animationSet = new AnimationSet(true);

		long duration = (long)(pluginAnimation.getAnimRunTime()*1000);
		long delay = (long)(pluginAnimation.getAnimDelayTime()*1000);

		// Grows from 10% to full size around the view's centre, since both pivots are 0.5 relative
		// to the view itself. The set holds only this scale, with no fade.
		ScaleAnimation scaleAnim = new ScaleAnimation(0.1f, 1.0f, 0.1f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnim.setStartOffset(delay);
		scaleAnim.setDuration(duration);
		animationSet.addAnimation(scaleAnim);
		return animationSet;
	}

	/**
	 * 缩放动画(OUT)
	 * @param pluginAnimation
	 *            PluginAnimation
	 * @return animation 缩放动画
	 */
	static Animation getFlyOutAnimation(PluginAnimation pluginAnimation) {
		AnimationSet animationSet = new AnimationSet(true);

		long duration = (long)(pluginAnimation.getAnimRunTime()*1000);
		long delay = (long)(pluginAnimation.getAnimDelayTime()*1000);

		// Grows to 130% around the centre while the fade below takes the element away.
		ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, 1.3f, 1.0f, 1.3f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnim.setStartOffset(delay);
		scaleAnim.setDuration(duration);
		animationSet.addAnimation(scaleAnim);
		// 渐变效果的动画
		AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
		// The fade takes the second half: duration 1000 and delay 200 give a start at 700 and a
		// length of 500. With an odd duration such as 1001, both halves are 500, so the fade ends
		// 1 ms before the scale.
		animation.setDuration(duration / 2);
		animation.setStartOffset(duration / 2 + delay);

		animationSet.addAnimation(animation);
		return animationSet;
	}

	/**
	 * 缩放(Scale)(IN)
	 * @param pluginAnimation
	 *            PluginAnimation
	 * @return animationSet 缩放动画
	 */
	static Animation getScaleInAnimation(PluginAnimation pluginAnimation) {
		AnimationSet animationSet = new AnimationSet(true);

		long duration = (long)(pluginAnimation.getAnimRunTime()*1000);
		long delay = (long)(pluginAnimation.getAnimDelayTime()*1000);

		// Starts at twice the size and shrinks to normal around the centre while fading in over
		// the same span, so both pieces start and end together.
		ScaleAnimation scaleAnim = new ScaleAnimation(2.0f, 1.0f, 2.0f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnim.setStartOffset(delay);
		scaleAnim.setDuration(duration);
		animationSet.addAnimation(scaleAnim);
		// 渐变效果的动画
		AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(duration);
		animation.setStartOffset(delay);
		animationSet.addAnimation(animation);
		return animationSet;
	}

	/**
	 * 缩放(Scale)(OUT)
	 * @param pluginAnimation
	 *            PluginAnimation
	 * @return animationSet 缩放动画
	 */
	static Animation getScaleOutAnimation(PluginAnimation pluginAnimation) {
		AnimationSet animationSet = new AnimationSet(true);

		long duration = (long)(pluginAnimation.getAnimRunTime()*1000);
		long delay = (long)(pluginAnimation.getAnimDelayTime()*1000);

		// Shrinks to nothing around the centre while fading out over the same span.
		ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnim.setStartOffset(delay);
		scaleAnim.setDuration(duration);
		animationSet.addAnimation(scaleAnim);
		// 渐变效果的动画
		AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(duration);
		animation.setStartOffset(delay);

		animationSet.addAnimation(animation);

		return animationSet;
	}

	/**
	 * 弹出效果动画(IN)
	 * @param pluginAnimation
	 *            PluginAnimation
	 * @return animationSet 弹出效果动画
	 */
	static Animation getBubbleAnimation(PluginAnimation pluginAnimation) {
		AnimationSet animationSet = new AnimationSet(true);

		long duration = (long)(pluginAnimation.getAnimRunTime()*1000);
		long delay = (long)(pluginAnimation.getAnimDelayTime()*1000);

		// The first stage grows from 0 to 120% in the first 5/14 of the run.
		ScaleAnimation scaleAnim = new ScaleAnimation(0.0f, 1.2f, 0.0f, 1.2f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnim.setStartOffset(delay);
		scaleAnim.setDuration(5*duration/14);
		animationSet.addAnimation(scaleAnim);
		// 回缩效果的动画
		ScaleAnimation scaleAnim1 = new ScaleAnimation(1.0f, 0.833f, 1.0f, 0.833f,

				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		// The set composes its children, so this 0.833 applies on top of 1.2 and settles near full
		// size (1.2 × 0.833 ≈ 1.0). It runs for 2/7 of the run straight after the first stage:
		// duration 1400 gives a grow from 0 to 500, then a shrink from 500 to 900.
		scaleAnim1.setDuration(2*duration/7);
		scaleAnim1.setStartOffset(5*duration/14+delay);
		animationSet.addAnimation(scaleAnim1);

		// 渐变效果的动画
		AlphaAnimation animation = new AlphaAnimation(0.6f, 1.0f);
		// Opacity goes from 0.6 to 1 over the last 4/10 of the run: with duration 1400 it starts
		// at 840 and lasts 560, overlapping the shrink.
		animation.setStartOffset(6*duration/10+delay);
		animation.setDuration(4*duration/10);

		animationSet.addAnimation(animation);

		return animationSet;
	}

	/**
	 * 弹出效果动画(OUT)
	 * @param pluginAnimation
	 *            PluginAnimation
	 * @return animationSet 弹出效果动画
	 */
	static Animation getBubbleOutAnimation(PluginAnimation pluginAnimation) {
		AnimationSet animationSet = new AnimationSet(true);

		long duration = (long)(pluginAnimation.getAnimRunTime()*1000);
		long delay = (long)(pluginAnimation.getAnimDelayTime()*1000);

		// Grows to 120% over the first 5/9 of the run.
		ScaleAnimation scaleAnim = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnim.setStartOffset(delay);
		scaleAnim.setDuration(5*duration/9);
		animationSet.addAnimation(scaleAnim);
		// 回缩效果的动画
		ScaleAnimation scaleAnim1 = new ScaleAnimation(1.0f, 0.633f,
				1.0f, 0.633f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		// Then shrinks by 0.633 for the remaining 4/9, which composed with 1.2 gives about 76% of
		// the size. Duration 900 gives a grow from 0 to 500 and a shrink from 500 to 900.
		scaleAnim1.setDuration(4*duration/9);
		scaleAnim1.setStartOffset(5*duration/9+delay);
		animationSet.addAnimation(scaleAnim1);

		// 渐变效果的动画
		AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
		// The fade shares the shrink's window exactly, so the element vanishes as it contracts.
		animation.setStartOffset(5*duration/9+delay);
		animation.setDuration(4*duration/9);

		animationSet.addAnimation(animation);

		return animationSet;
	}

	/**
	 * 回弹动画(in)
	 * @param rebound
	 * @param duration
	 * @param delay
	 * @return animationSet 回弹动画(in)
	 */
	static Animation getReboundAnimation(float[][] rebound, long duration, long delay) {
		// rebound needs at least three rows of four values, or indexing throws
		// ArrayIndexOutOfBoundsException. The run time splits into 10/21, 6/21 and 5/21 back to
		// back: duration 2100 and delay 0 put the rows at 0–1000, 1000–1600 and 1600–2100.
		// Rounding down can leave a gap of a millisecond or so between stages.
		AnimationSet animationSet = new AnimationSet(true);
		TranslateAnimation anim1 = new TranslateAnimation(rebound[0][0], rebound[0][1], rebound[0][2], rebound[0][3]);
		anim1.setStartOffset(delay);
		anim1.setDuration(10*duration/21);
		animationSet.addAnimation(anim1);

		// 第一次回弹
		TranslateAnimation animation = new TranslateAnimation(rebound[1][0], rebound[1][1], rebound[1][2], rebound[1][3]);
		animation.setDuration(6*duration/21);
		animation.setStartOffset(10*duration/21+delay);
		animationSet.addAnimation(animation);

		// 第二次回弹
		TranslateAnimation anim2 = new TranslateAnimation(rebound[2][0], rebound[2][1], rebound[2][2], rebound[2][3]);
		anim2.setDuration(5*duration/21);
		anim2.setStartOffset(16*duration/21+delay);
		animationSet.addAnimation(anim2);
		return animationSet;
	}

	/**
	 * 回弹动画(in)
	 * @param rebound
	 * @param duration
	 * @param delay
	 * @return animationSet 回弹动画(in)
	 */
	static Animation getIPADReboundAnimation(float[][] rebound, long duration, long delay) {
		// Needs at least two rows. Row 0 takes 4/5 of the run and row 1 the last 1/5, so duration
		// 1000 gives 0–800 and 800–1000.
		AnimationSet animationSet = new AnimationSet(true);
		TranslateAnimation anim1 = new TranslateAnimation(rebound[0][0], rebound[0][1], rebound[0][2], rebound[0][3]);
		anim1.setStartOffset(delay);
		anim1.setDuration(4*duration/5);
		animationSet.addAnimation(anim1);

		// 回弹
		TranslateAnimation animation = new TranslateAnimation(rebound[1][0], rebound[1][1], rebound[1][2], rebound[1][3]);
		animation.setDuration(1*duration/5);
		animation.setStartOffset(4*duration/5+delay);
		animationSet.addAnimation(animation);
		return animationSet;
	}

	/**
	 * 根据动画元素对象，执行入场与出场动画
	 * @param pluginAnimation
	 * @return animation
	 */
    public static Animation getStyledAnimation(PluginAnimation pluginAnimation) {

        // Page size comes from the description itself here, whereas getAnimationPair takes it as
        // arguments.
        int pageWidth = pluginAnimation.getPageWidth();
        int pageHeight = pluginAnimation.getPageHeight();

        // Stays null when the action type is neither IN nor OUT or the style is not one of the
        // seven handled, so callers must check for null. Unlike getAnimationPair, equals is called
        // on getAnimActionType(), so a null action type throws NullPointerException.
        Animation animation = null;

		// 执行入场动画
        if (pluginAnimation.getAnimActionType().equals("IN")) {
            // The style table is the same as in getAnimationPair, so a new style must be added in
            // both places to behave the same through either entry point.
            if (pluginAnimation.getAnimStyle().equals("BOUNCE")) {
                animation = getReboundAnimation(pluginAnimation, pageWidth, pageHeight);
            } else if (pluginAnimation.getAnimStyle().equals("FADE")) {
                animation = getInFadeAnimation(pluginAnimation);
            } else if (pluginAnimation.getAnimStyle().equals("FALL")) {
                animation = getScaleInAnimation(pluginAnimation);
            } else if (pluginAnimation.getAnimStyle().equals("FLIP")) {
                animation = getReverseRotateFadeInAnimation(pluginAnimation);
            } else if (pluginAnimation.getAnimStyle().equals("FLY")) {
                animation = getFlyInAnimation(pluginAnimation);
            } else if (pluginAnimation.getAnimStyle().equals("POP")) {
                animation = getBubbleAnimation(pluginAnimation);
            } else if (pluginAnimation.getAnimStyle().equals("SLIDE")) {
                animation = getSlideAnimation(pluginAnimation, true, pageWidth, pageHeight);
            }
        } else if (pluginAnimation.getAnimActionType().equals("OUT")) {
            // OUT uses the out builders, and SLIDE passes false so that start and end are swapped.
            if (pluginAnimation.getAnimStyle().equals("BOUNCE")) {
                animation = getReboundOutAnimation(pluginAnimation, pageWidth, pageHeight);
            } else if (pluginAnimation.getAnimStyle().equals("FADE")) {
                animation = getOutFadeAnimation(pluginAnimation);
            } else if (pluginAnimation.getAnimStyle().equals("FALL")) {
                animation = getScaleOutAnimation(pluginAnimation);
            } else if (pluginAnimation.getAnimStyle().equals("FLIP")) {
                animation = getReverseRotateFadeOutAnimation(pluginAnimation);
            } else if (pluginAnimation.getAnimStyle().equals("FLY")) {
                animation = getFlyOutAnimation(pluginAnimation);
            } else if (pluginAnimation.getAnimStyle().equals("POP")) {
                animation = getBubbleOutAnimation(pluginAnimation);
            } else if (pluginAnimation.getAnimStyle().equals("SLIDE")) {
                animation = getSlideAnimation(pluginAnimation, false, pageWidth, pageHeight);
            }
        }

        return animation;
    }

}
