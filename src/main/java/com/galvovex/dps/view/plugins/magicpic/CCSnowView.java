/*
 * Animates many copies of one element image over a full-screen background with cocos2d, each
 * sprite flying along a random Bezier path while rotating and, for centre paths, scaling. init
 * reads the settings from the MagicPicture and prepares the shared texture. scenebg builds the
 * scene with the background, and startItemSprite schedules 0.1 s callbacks that add one sprite per
 * tick up to maxCount and remove sprites that have left the box. Touches move entries from
 * listSprites to listInteraction: DISPERSE flings touched sprites toward an edge, GATHER pulls
 * them toward the finger, and release sends gathered sprites back onto normal paths.
 */
package com.galvovex.dps.view.plugins.magicpic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.MotionEvent;

import com.galvovex.cebx.internal.domain.plugin.Box;
import com.galvovex.cebx.internal.domain.plugin.magicpic.MagicPicture;
import com.galvovex.cebx.internal.utils.EnDeCryption;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.BitmapUtils;
import com.galvovex.dps.view.plugins.common.PluginFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.interval.CCBezierTo;
import org.cocos2d.actions.interval.CCRepeat;
import org.cocos2d.actions.interval.CCRotateBy;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.actions.interval.CCSpawn;
import org.cocos2d.layers.CCColorLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.opengl.GLResourceHelper;
import org.cocos2d.types.CCBezierConfig;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor4B;

/**
 * Layer whose own colour is fully transparent; it shows only the background sprite added by
 * scenebg and the particle sprites added by the scheduled callbacks.
 */
public class CCSnowView extends CCColorLayer {

	private static final String TAG = "CCSnowView";

	/** 成员对象 */
	private ArrayList<HashMap<String, Object>> listSprites = null;
	/** 最大个数 */
	private int maxCount;
	/**
	 * Live sprites across listSprites and listInteraction together. addItemSprite raises it and
	 * adds a sprite only while it is below maxCount; each removal path lowers it, and
	 * stopItemSprite resets it to zero.
	 */
	private int currentCount = 0;
	/** 动感的范围 */
	private float fBoxWidth = 0;
	/**
	 * init sets fBoxWidth and fBoxHeight to the screen size; every path helper and removal test
	 * uses them, and start and end points overshoot them by up to RANDOM_FACTOR of the box.
	 */
	private float fBoxHeight = 0;
	/** 屏幕尺寸 */
	private static int screenWidth;
	/**
	 * Static, so every instance shares the window size from the latest buildCCSnowView call; that
	 * call must come before init reads them.
	 */
	private static int screenHeight;
	/** 动感的路径 */
	private String strSnowPath = "";
	/** 动感路径的形式 */
	private String strSnowPathStyle = "";
	/** 元素大小范围 */
	private float[] elementSizeRange;
	/** 旋转形式 */
	private String strSnowRotateStyle = "";
	/** 动感与触碰事件的交互形式(点击/触屏) */
	private String strInteractionStyle = "";
	/** 交互范围半径 */
	private float fR = 80;
	/** 交互对象 */
	private ArrayList<HashMap<String, Object>> listInteraction = null;
	/** 当前触碰点的坐标 */
	private float fToucheX = -1;
	/**
	 * A value of -1 in either coordinate means no GATHER touch is held; getCCSpriteTouche and
	 * destroyInterationGATHER stop as soon as one is negative.
	 */
	private float fToucheY = -1;
	/** 雪花的旋转角度 */
	private float fSRotate = 0;
	/**
	 * After init, fSRotate is the starting rotation and fERotate the angle each rotation step
	 * turns by.
	 */
	private float fERotate = 360;
	/** 每个雪花的开始和消失的时间比 */
	private float animationTime;

	/**
	 * Used only by addItemSprite to build each sprite's run time; getAnimationDuration declares a
	 * local of the same name that does not touch this field.
	 */
	private float F_TIme = 5; // 每一轮的所有时间
	/**
	 * Seconds for one rotation step, from getRotateDuration.
	 */
	private float animationRotateTime;
	/** 常量因子 */
	private float RANDOM_FACTOR = 0.25f;
	/** 比例控制 */
	private float fSCALESIZEMIN = 0.1f;
	private float fSCALESIZEMAX = 5f;
	/**
	 * fProportionWidth and fProportionHeight map touch coordinates from the picture's bound box to
	 * screen units. For example, a 1080-wide screen over a 540-wide box gives 2.
	 */
	private float fProportionWidth = 0;
	private float fProportionHeight = 0;
	private Box mBox = null;
	private MagicPicture magicPicture;
	private Context mContext;
	/**
	 * Kept copy of the element bitmap, so the texture loader can build the texture from it each
	 * time the loader runs.
	 */
	private Bitmap bmpCopy;

	/**
	 * One texture shared by every particle sprite; init sets its loader before any sprite is
	 * created from it.
	 */
	private CCTexture2D ccTexture2Dsprite = new CCTexture2D();

	/**
	 * <p>
	 * 创建函数.
	 * </p>
	 * 
	 * @param entity
	 * @param context
	 * @return
	 */
	public static CCSnowView buildCCSnowView(MagicPicture entity,
			Context context) {
		// Records the window size in the static fields before the instance exists, because init
		// later sizes the box from them.
		CGSize screen = CCDirector.sharedDirector().winSize();
		screenWidth = (int) screen.getWidth();
		screenHeight = (int) screen.getHeight();
		// Alpha 0 makes the layer's white fill invisible.
		return new CCSnowView(ccColor4B.ccc4(255, 255, 255, 0), entity, context);
	}

	/**
	 * Only stores its arguments; the sprite lists are created in init, so init must run before
	 * startItemSprite, stopItemSprite or any touch.
	 */
	protected CCSnowView(ccColor4B color, MagicPicture entity, Context context) {
		super(color);
		mContext = context;
		this.magicPicture = entity;
	}

	/**
	 * <p>
	 * 初始化动感参数和元素纹理
	 * </p>
	 */
	public void init() {
		// Bound box of the picture, used later to flip and scale touch coordinates.
		mBox = magicPicture.getBoundBox();
		setIsTouchEnabled(true);
		listSprites = new ArrayList<HashMap<String, Object>>();
		listInteraction = new ArrayList<HashMap<String, Object>>();
		this.maxCount = magicPicture.getElementNum();
		this.strSnowPath = magicPicture.getAnimationPath();
		this.strSnowPathStyle = magicPicture.getElementPathStyle();
		this.strSnowRotateStyle = magicPicture.getElementRotateStyle();
		this.strInteractionStyle = magicPicture.getInteractionStyle();

		// The rotate range array must hold at least two entries: the start and end angle.
		fSRotate = magicPicture.getElementRotateRange()[0];
		fERotate = magicPicture.getElementRotateRange()[1];
		elementSizeRange = magicPicture.getElementSizeRange();
		// Clamps the start angle to no less than -180 and the end angle to no more than 180.
		if (fSRotate < -180)
			fSRotate = -180;
		if (fERotate > 180)
			fERotate = 180;
		// A non-zero span is turned into start 0 and a step of the span. For example, -90..90
		// gives start 0 and step 180. Equal ends keep their values, so 30..30 starts at 30 and
		// turns by 30 per step.
		float fSERotate = Math.abs(fERotate - fSRotate);
		if (fSERotate > 0) {
			fERotate = fSERotate;
			fSRotate = 0;
		}

		fBoxWidth = screenWidth;
		fBoxHeight = screenHeight;
		// The two 0.1f factors cancel, so this is the screen size divided by the box size on each
		// axis.
		fProportionWidth = (screenWidth * 0.1f)
				/ (magicPicture.getBoundBox().getWidth() * 0.1f);
		fProportionHeight = (screenHeight * 0.1f)
				/ (magicPicture.getBoundBox().getHeight() * 0.1f);
		// Runs on the element location before getBitMap reads from that same location.
		EnDeCryption.resDecode(magicPicture.getElementLoc());
		// animationTime is a multiplier on the base run time, and animationRotateTime is in
		// seconds; both come from the same speed setting.
		animationTime = getAnimationDuration(magicPicture.getAnimationSpeed());
		animationRotateTime = getRotateDuration(magicPicture
				.getAnimationSpeed());
		// The original bitmap is copied and then recycled, so only bmpCopy keeps the element
		// pixels. If loading returned null, bmpCopy stays null.
		Bitmap bmpsnow = BitmapUtils.getBitMap(magicPicture.getElementLoc());
		if (bmpsnow != null) {
			bmpCopy = bmpsnow.copy(bmpsnow.getConfig(), false);
			bmpsnow.recycle();
		}
		// Each time the loader runs it hands the texture a fresh mutable copy, leaving bmpCopy
		// intact for later loads. With no element bitmap, the texture is left uninitialised.
		ccTexture2Dsprite.setLoader(new GLResourceHelper.GLResourceLoader() {
			@Override
			public void load(GLResourceHelper.Resource res) {
				if (bmpCopy != null) {
					((CCTexture2D) res).initWithImage(bmpCopy.copy(
							bmpCopy.getConfig(), true));
				}
			}
		});
	}

	/**
	 * 添加动画的精灵
	 */
	protected void startItemSprite() {
		// cocos2d finds these callbacks by name, so each string must match a public method taking
		// a float. Each callback runs about every 0.1 s.
		schedule("addItemSprite", 0.1f);
		schedule("destoryItemSprite", 0.1f);
		schedule("destroyInterationDISPERSE", 0.1f);
	}

	/**
	 * Does nothing on null; otherwise stops the sprite's actions, detaches it from its parent and
	 * releases its children and scheduled state.
	 */
	private void destorySprite(CCSprite sprite) {
		if (sprite != null) {
			sprite.stopAllActions();
			sprite.removeAllChildren(true);
			sprite.removeFromParentAndCleanup(true);
			sprite.removeSelf();
			sprite.onExit();
			sprite.cleanup();
		}
	}

	/**
	 * 删除动画的物体
	 */
	protected void stopItemSprite() {
		// Unschedules first, so no callback walks the lists while they are being emptied.
		unschedule("addItemSprite");
		unschedule("destoryItemSprite");
		unschedule("destroyInterationDISPERSE");
		for (int i = 0; i < listSprites.size(); i++) {
			CCSprite sprite = (CCSprite) listSprites.get(i).get("ccsprite");
			removeChild(sprite, true);
			destorySprite(sprite);
		}
		for (int i = 0; i < listInteraction.size(); i++) {
			CCSprite sprite = (CCSprite) listInteraction.get(i).get("ccsprite");
			removeChild(sprite, true);
			destorySprite(sprite);
		}
		listSprites.clear();
		listInteraction.clear();
		// Both lists are empty now, so the live count starts again from zero and the next
		// addItemSprite ticks refill up to maxCount.
		currentCount = 0;
		System.gc();
	}

	/**
	 * Works on the layer passed in, not on this. The background is added with the default z order
	 * before any particle sprite, so particles added later are drawn over it.
	 */
	public CCScene scenebg(CCSnowView layer) {
		CCScene scene = CCScene.node();
		CCSprite m = layer.getBackGroundSprite(layer.magicPicture);
		layer.addChild(m);
		scene.addChild(layer);
		return scene;
	}

	/**
	 * <p>
	 * 获取背景
	 * </p>
	 * 
	 * @param entity
	 * @return
	 */
	private CCSprite getBackGroundSprite(MagicPicture entity) {
		// Decodes at full size; ARGB_4444 is requested as the preferred pixel format.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_4444;
		entity.getPageIndex();
		Bitmap backgroudBitmap = null;
		// A failed decode can either throw or return null. The catch handles the first case and
		// the null check below handles the second; both fall back to the bundled default page
		// image.
		try {
			backgroudBitmap = BitmapFactory.decodeFile(entity.getImageLoc(),
					options);
		} catch (Exception e) {
			Log.e("动感图像 CCSnow", "加载背景图片失败！");
			backgroudBitmap = BitmapFactory.decodeResource(
					mContext.getResources(), R.drawable.defaultpageimage,
					options);
		}
		if (backgroudBitmap == null) {
			backgroudBitmap = BitmapFactory.decodeResource(
					mContext.getResources(), R.drawable.defaultpageimage,
					options);
		}
		// The loader copies from this bitmap on every load, so the texture never takes ownership
		// of the kept copy.
		final Bitmap bmpCopy = backgroudBitmap.copy(backgroudBitmap.getConfig(),
				false);
		final CCTexture2D ccTexture2DBackgroud = new CCTexture2D();
		ccTexture2DBackgroud.setLoader(new GLResourceHelper.GLResourceLoader() {
			@Override
			public void load(GLResourceHelper.Resource res) {
				Bitmap bmpForInit = bmpCopy.copy(bmpCopy.getConfig(), false);
				((CCTexture2D) res).initWithImage(bmpForInit);
			}
		});

		CCSprite sprite = CCSprite.sprite(ccTexture2DBackgroud);
		// Content size is taken from the texture, so later sizing and the scale factors below are
		// in texture pixels.
		sprite.setContentSize(sprite.getTexture().getWidth(), sprite
				.getTexture().getHeight());
		// Centres the background on the screen.
		sprite.setPosition(CGPoint.ccp((float) screenWidth / 2,
				(float) screenHeight / 2));
		// 缩放到背景大小
		CCScaleTo sy = CCScaleTo.action(0.001f, (float) screenWidth
				/ sprite.getTexture().getWidth(), (float) screenHeight
				/ sprite.getTexture().getHeight());
		sprite.runAction(sy);
		return sprite;
	}

	/**
	 * 获取动感效果持续时间
	 * 
	 * @return
	 */
	private float getAnimationDuration(String animationSpeed) {
		// Returns a multiplier for the base run time: NORMAL 1, FAST 0.5, SLOW 2, VERY_FAST 0.25,
		// VERY_SLOW 4. Null or any other value gives 1.
		float F_TIme = 1;
		if ("NORMAL".equals(animationSpeed)) {
			F_TIme = 1;
		} else if ("FAST".equals(animationSpeed)) {
			F_TIme = 0.5f;
		} else if ("SLOW".equals(animationSpeed)) {
			F_TIme = 2;
		} else if ("VERY_FAST".equals(animationSpeed)) {
			F_TIme = 0.25f;
		} else if ("VERY_SLOW".equals(animationSpeed)) {
			F_TIme = 4;
		} else {
			F_TIme = 1;
		}
		return F_TIme;
	}

	/**
	 * 获取单个元素效果持续时间
	 * 
	 * @return
	 */
	private float getRotateDuration(String animationSpeed) {
		// Returns seconds per rotation step. Any speed not listed, including null, gets 2.5, the
		// same as VERY_SLOW.
		float duration = 2.5f;
		if ("NORMAL".equals(animationSpeed)) {
			duration = 1.6f;
		} else if ("FAST".equals(animationSpeed)) {
			duration = 1.3f;
		} else if ("SLOW".equals(animationSpeed)) {
			duration = 2.3f;
		} else if ("VERY_FAST".equals(animationSpeed)) {
			duration = 0.8f;
		} else if ("VERY_SLOW".equals(animationSpeed)) {
			duration = 2.5f;
		}
		return duration;
	}

	/**
	 * <p>
	 * 添加动感效果
	 * </p>
	 * 
	 * @param dt
	 */
	public void addItemSprite(float dt) {
		Log.i("CCCC", "addItemSprite");

		boolean isScale = false;
		// Run time in seconds: a random whole number 0..4 (because the field F_TIme is 5) plus 5
		// times the speed multiplier. For example, NORMAL gives 5 to 9 s, and FAST gives 2.5 to
		// 6.5 s.
		float fRadomTime = (int) (Math.random() * 100 % (int) F_TIme)
				+ F_TIme * animationTime;
		// At most one sprite per tick, so a full set of maxCount sprites builds up over maxCount
		// tenths of a second.
		if (currentCount < maxCount) {
			currentCount++;
			CCSprite spriteSnow = CCSprite.sprite(ccTexture2Dsprite);

			spriteSnow.setAnchorPoint(0.5f, 0.5f);
			/** 随机产生图片的大小 */
			float fScale = getRandom(elementSizeRange[0], elementSizeRange[1]);

			HashMap<String, Float> pointData;
			CCScaleTo actionScaleTo = null;
			// Each path value picks a helper that returns a map of start, control and end points
			// under the keys sx, sy, cx1, cy1, cx2, cy2, ex and ey.
			if ("LEFT_TO_RIGHT".equals(strSnowPath)) {
				spriteSnow.setScale(fScale);
				pointData = setLeftToRight(strSnowPathStyle,
						spriteSnow.getContentSize().width, fBoxWidth,
						fBoxHeight);
			} else if ("RIGHT_TO_LEFT".equals(strSnowPath)) {
				spriteSnow.setScale(fScale);
				pointData = setRightToLeft(strSnowPathStyle,
						spriteSnow.getContentSize().width, fBoxWidth,
						fBoxHeight);
			} else if ("UP_TO_DOWN".equals(strSnowPath)) {
				spriteSnow.setScale(fScale);
				pointData = setUpToDown(strSnowPathStyle,
						spriteSnow.getContentSize().height, fBoxWidth,
						fBoxHeight);
			} else if ("DOWN_TO_UP".equals(strSnowPath)) {
				spriteSnow.setScale(fScale);
				pointData = setDownToUp(strSnowPathStyle,
						spriteSnow.getContentSize().height, fBoxWidth,
						fBoxHeight);
			} else if ("TO_CENTER".equals(strSnowPath)) {
				// TO_CENTER sprites start at the random scale and shrink to fSCALESIZEMIN over the
				// run time.
				isScale = true;
				spriteSnow.setScale(fScale);
				pointData = setTOCENTER(strSnowPathStyle,
						spriteSnow.getContentSize().height,
						spriteSnow.getContentSize().width, fBoxWidth,
						fBoxHeight);
				actionScaleTo = CCScaleTo.action(fRadomTime, fSCALESIZEMIN);
			} else {
				// Any path value not matched above, including FROM_CENTER, starts tiny at
				// fSCALESIZEMIN and grows to fSCALESIZEMAX while moving out from the centre.
				isScale = true;
				/** FROM CENTER */
				spriteSnow.setScale(fSCALESIZEMIN);
				pointData = setFromCenter(strSnowPathStyle,
						spriteSnow.getContentSize().height,
						spriteSnow.getContentSize().width, fBoxWidth,
						fBoxHeight);
				actionScaleTo = CCScaleTo.action(fRadomTime, fSCALESIZEMAX);
			}
			spriteSnow.setPosition(pointData.get("sx"), pointData.get("sy"));

			// Starting angle is 0 unless the configured rotate range had equal ends.
			spriteSnow.setRotation(fSRotate);

			// 追踪动画执行
			CCBezierConfig bezier = new CCBezierConfig();
			bezier.controlPoint_1 = CGPoint.ccp(pointData.get("cx1"),
					pointData.get("cy1"));
			bezier.controlPoint_2 = CGPoint.ccp(pointData.get("cx2"),
					pointData.get("cy2"));
			bezier.endPosition = CGPoint.ccp(pointData.get("ex"),
					pointData.get("ey"));
			// The move lasts the whole run time, and the control and end points are absolute
			// positions in the box.
			CCBezierTo actionMove = CCBezierTo.action(fRadomTime, bezier);

			/** 单个动感的效果 */
			CCSequence actionSequence;
			// REVERSE swings forward by the step and back again. Otherwise the sprite turns
			// forward and snaps back almost instantly, which reads as continuous spinning in one
			// direction.
			if ("REVERSE".equals(strSnowRotateStyle)) {
				CCRotateBy actionRotae1 = CCRotateBy.action(animationRotateTime,
						fERotate);
				CCRotateBy actionRotae2 = CCRotateBy.action(animationRotateTime,
						-fERotate);
				actionSequence = CCSequence.actions(actionRotae1, actionRotae2);
			} else {
				CCRotateBy actionRotate1 = CCRotateBy.action(animationRotateTime,
						fERotate);
				CCRotateBy actionRotate2 = CCRotateBy.action(0.00001f,
						-fERotate);
				actionSequence = CCSequence.actions(actionRotate1,
						actionRotate2);
			}
			// Enough rotation cycles to cover the move, with at least one, plus one extra. For
			// example, 7 s over 1.6 s steps gives 4, so the sequence repeats 5 times.
			int iRepeat = (int) (fRadomTime / animationRotateTime);
			iRepeat = iRepeat <= 0 ? 1 : iRepeat;
			CCRepeat actionRepeat = CCRepeat.action(actionSequence,
					iRepeat + 1);

			/** 动感所有效果 */
			CCAction action;
			// CCSpawn runs the move, the optional scale and the rotation at the same time.
			if (isScale) {
				action = CCSpawn.actions(actionMove, actionScaleTo,
						actionRepeat);
			} else {
				action = CCSpawn.actions(actionMove, actionRepeat);
			}
			spriteSnow.runAction(action);
			addChild(spriteSnow);

			// The touch code reads these three keys back. runTime is stored as a Float and reused
			// as the base duration for interaction moves and restored paths.
			HashMap<String, Object> demoMap = new HashMap<String, Object>();
			demoMap.put("ccsprite", spriteSnow);
			demoMap.put("moveaction", actionMove);
			demoMap.put("runTime", fRadomTime);
			listSprites.add(demoMap);

			// The point values are already copied into CGPoints, so the helper map is no longer
			// needed.
			pointData.clear();
		}
	}

	/**
	 * 移除不可见的精灵
	 * 
	 * @param dt
	 */
	public void destoryItemSprite(float dt) {
		// Removals are gathered first and taken out of listSprites after the loop, so the list is
		// not changed while it is being iterated.
		ArrayList<HashMap<String, Object>> demoList = new ArrayList<HashMap<String, Object>>();
		for (HashMap<String, Object> item : listSprites) {
			CCSprite sprite = (CCSprite) item.get("ccsprite");
			boolean isRemove = false;
			// The exit test matches the side each path ends beyond. For TO_CENTER, a sprite counts
			// as done once it is within 1 unit of the centre on both axes.
			if ("LEFT_TO_RIGHT".equals(strSnowPath)) {
				if (sprite.getPosition().x >= fBoxWidth) {
					isRemove = true;
				}
			} else if ("RIGHT_TO_LEFT".equals(strSnowPath)) {
				if (sprite.getPosition().x <= 0) {
					isRemove = true;
				}
			} else if ("UP_TO_DOWN".equals(strSnowPath)) {
				if (sprite.getPosition().y <= 0) {
					isRemove = true;
				}
			} else if ("DOWN_TO_UP".equals(strSnowPath)) {
				if (sprite.getPosition().y >= fBoxHeight) {
					isRemove = true;
				}
			} else if ("TO_CENTER".equals(strSnowPath)) {
				if (Math.abs(sprite.getPosition().x - fBoxWidth / 2) < 1
						&& Math.abs(sprite.getPosition().y - fBoxHeight / 2) < 1) {
					isRemove = true;
				}
			} else {
				// Centre-out sprites are removed once they cross any edge. The right edge is
				// reduced by one sprite width.
				if (sprite.getPosition().x >= fBoxWidth
						- sprite.getContentSize().width
						|| sprite.getPosition().x <= 0
						|| sprite.getPosition().y <= 0
						|| sprite.getPosition().y >= fBoxHeight) {
					isRemove = true;
				}
			}
			if (isRemove) {
				demoList.add(item);
				// Keeps the live count in step, so addItemSprite can replace the sprite on a later
				// tick.
				currentCount--;
				removeChild(sprite, true);
				destorySprite(sprite);
			}
		}
		listSprites.removeAll(demoList);
		for (HashMap<String, Object> map : demoList) {
			CCSprite sprite = (CCSprite) map.get("ccsprite");
			destorySprite(sprite);
		}
		demoList.clear();
	}

	/**
	 * Removes sprites that have gone below y = 0, whatever the path style, and adjusts the live
	 * count the same way as destoryItemSprite.
	 */
	public void destoryItemSprite2(float dt) {

		List<HashMap<String, Object>> listSpritesTemp = new ArrayList<HashMap<String, Object>>();
		int itemSize = listSprites.size();
		for (int i = 0; i < itemSize; i++) {
			HashMap<String, Object> item = listSprites.get(i);
			CCSprite sprite = (CCSprite) item.get("ccsprite");
			if (sprite.getPosition().y < 0) {
				listSpritesTemp.add(item);
				currentCount--;
				sprite.onExit();
				removeChild(sprite, true);
				destorySprite(sprite);
			}
		}
		listSprites.removeAll(listSpritesTemp);
		if (!listSpritesTemp.isEmpty()) {
			listSpritesTemp.clear();
		}
	}

	/**
	 * 删除页面上的所有元素
	 * 
	 * @param gl
	 */
	public void removeItems(GL10 gl) {
		// Stops the three callbacks started by startItemSprite and the layer's own actions, then
		// removes every child, including the background.
		unschedule("addItemSprite");
		unschedule("destoryItemSprite");
		unschedule("destroyInterationDISPERSE");
		this.stopAllActions();
		if (listSprites != null) {
			listSprites.clear();
		}
		if (listInteraction != null) {
			listInteraction.clear();
		}

		this.removeAllChildren(true);
		System.gc();
		// With magicPicture null, ccTouchesBegan skips its report, and init cannot run again on
		// this instance because it reads the picture.
		this.magicPicture = null;
	}

	/**
	 * Returns a value in [min, max); when max is below min it returns min. For example, 0.5 and
	 * 1.5 give 0.5 plus a random fraction of 1.0. The *100 and /100 cancel.
	 */
	private float getRandom(float min, float max) {
		float mf = min;
		float max_float = (min) > (max) ? min : max;
		double mm = mf * 100.0 + Math.random() * (max_float - mf) * 100.0;
		return (float) (mm / 100.0);
	}

	/**
	 * Starts up to a quarter box width left of the box and ends up to a quarter beyond the right
	 * edge. For example, width 1080 gives start x in (-270, 0] and end x in [1080, 1350).
	 */
	private HashMap<String, Float> setLeftToRight(String strPath,
			float spriteWidht, float rangeWidth, float rangeHeight) {
		HashMap<String, Float> xyPoint = new HashMap<String, Float>();
		float sex, sey, cx1, cy1, cx2, cy2, ex, ey;
		if ("CURVE".equals(strPath)) {
			/* 左 */
			sex = (float) -(Math.random() * (fBoxWidth * RANDOM_FACTOR));
			sey = (float) (rangeHeight * Math.random());
			cx1 = (float) (rangeWidth * Math.random());
			cy1 = (float) (rangeHeight * Math.random());
			// Draws again until the second control point lies right of the first, so the curve
			// keeps moving rightward.
			while ((cx2 = (float) (rangeWidth * Math.random())) <= cx1) {
			}
			cy2 = (float) (rangeHeight * Math.random());

			xyPoint.put("sx", sex);
			xyPoint.put("sy", sey);
			xyPoint.put("cx1", cx1);
			xyPoint.put("cy1", cy1);
			xyPoint.put("cx2", cx2);
			xyPoint.put("cy2", cy2);

			ex = (float) (rangeWidth + fBoxWidth * RANDOM_FACTOR * Math.random());
			ey = (float) (rangeHeight * Math.random());
			xyPoint.put("ex", ex);
			xyPoint.put("ey", ey);
		} else {
			sex = (float) -(Math.random() * (fBoxWidth * RANDOM_FACTOR));
			sey = (float) (rangeHeight * Math.random());
			cx1 = (float) (rangeWidth * Math.random());
			cy1 = sey;
			while ((cx2 = (float) (rangeWidth * Math.random())) <= cx1) {
			}
			cy2 = sey;

			xyPoint.put("sx", sex);
			xyPoint.put("sy", sey);
			xyPoint.put("cx1", cx1);
			xyPoint.put("cy1", cy1);
			xyPoint.put("cx2", cx2);
			xyPoint.put("cy2", cy2);

			ex = (float) (rangeWidth + (Math.random() * (fBoxWidth * RANDOM_FACTOR)));
			ey = sey;
			xyPoint.put("ex", ex);
			xyPoint.put("ey", ey);
		}
		return xyPoint;
	}

	/**
	 * Mirror of setLeftToRight: starts beyond the right edge and ends up to a quarter width left
	 * of the box.
	 */
	private HashMap<String, Float> setRightToLeft(String strPath,
			float spriteWidht, float rangeWidth, float rangeHeight) {
		HashMap<String, Float> xyPoint = new HashMap<String, Float>();
		float sex, sey, cx1, cy1, cx2, cy2, ex, ey;
		if ("CURVE".equals(strPath)) {
			/** 右 */
			sex = (float) (rangeWidth + (Math.random() * (fBoxWidth * RANDOM_FACTOR)));
			sey = (float) (rangeHeight * Math.random());
			cx1 = (float) (rangeWidth * Math.random());
			cy1 = (float) (rangeHeight * Math.random());
			// Draws again until the second control point lies left of the first.
			while ((cx2 = (float) (rangeWidth * Math.random())) >= cx1) {
			}
			cy2 = (float) (rangeHeight * Math.random());
			ey = (float) (rangeHeight * Math.random());
			xyPoint.put("sx", sex);
			xyPoint.put("sy", sey);
			xyPoint.put("cx1", cx1);
			xyPoint.put("cy1", cy1);
			xyPoint.put("cx2", cx2);
			xyPoint.put("cy2", cy2);

			ex = (float) -(Math.random() * (fBoxWidth * RANDOM_FACTOR));
			xyPoint.put("ex", ex);
			xyPoint.put("ey", ey);
		} else {
			sex = (float) (rangeWidth + (Math.random() * (fBoxWidth * RANDOM_FACTOR)));
			sey = (float) (rangeHeight * Math.random());
			cx1 = (float) (rangeWidth * Math.random());
			cy1 = sey;
			while ((cx2 = (float) (rangeWidth * Math.random())) >= cx1) {
			}
			cy2 = sey;

			xyPoint.put("sx", sex);
			xyPoint.put("sy", sey);
			xyPoint.put("cx1", cx1);
			xyPoint.put("cy1", cy1);
			xyPoint.put("cx2", cx2);
			xyPoint.put("cy2", cy2);

			ex = (float) (-(Math.random() * (fBoxWidth * RANDOM_FACTOR)));
			ey = sey;
			xyPoint.put("ex", ex);
			xyPoint.put("ey", ey);
		}

		return xyPoint;
	}

	/**
	 * Starts up to a quarter box height above the top and ends up to a quarter below the bottom.
	 */
	private HashMap<String, Float> setUpToDown(String strPath,
			float spriteHeight, float rangeWidth, float rangeHeight) {
		HashMap<String, Float> xyPoint = new HashMap<String, Float>();
		float sex, sey, cx1, cy1, cx2, cy2, ex, ey;
		if ("CURVE".equals(strPath)) {
			/** 上 */
			sex = (float) (rangeWidth * Math.random());
			sey = (float) (rangeHeight + (Math.random() * (fBoxHeight * RANDOM_FACTOR)));
			cx1 = (float) (rangeWidth * Math.random());
			while ((cy1 = (float) (rangeHeight * Math.random())) < 0) {
			}
			cx2 = (float) (rangeWidth * Math.random());
			// The second control point must be below the first, so the curve keeps falling.
			while ((cy2 = (float) (rangeHeight * Math.random())) >= cy1
					|| cy2 < 0) {
			}
			xyPoint.put("sx", sex);
			xyPoint.put("sy", sey);
			xyPoint.put("cx1", cx1);
			xyPoint.put("cy1", cy1);
			xyPoint.put("cx2", cx2);
			xyPoint.put("cy2", cy2);

			ex = (float) (rangeWidth * Math.random());
			ey = (float) -(Math.random() * (fBoxHeight * RANDOM_FACTOR));
			xyPoint.put("ex", ex);
			xyPoint.put("ey", ey);
		} else {
			// Straight style shares one x for start, both control points and end, giving a
			// vertical line.
			ex = sex = (float) (rangeWidth * Math.random());
			sey = (float) (rangeHeight + (Math.random() * (fBoxHeight * RANDOM_FACTOR)));
			cx1 = sex;
			while ((cy1 = (float) (rangeHeight * Math.random())) < 0) {
			}
			cx2 = sex;
			while ((cy2 = (float) (rangeHeight * Math.random())) >= cy1
					|| cy2 < 0) {
			}
			ey = (float) -(Math.random() * (fBoxHeight * RANDOM_FACTOR));
			xyPoint.put("sx", sex);
			xyPoint.put("sy", sey);
			xyPoint.put("cx1", cx1);
			xyPoint.put("cy1", cy1);
			xyPoint.put("cx2", cx2);
			xyPoint.put("cy2", cy2);

			xyPoint.put("ex", ex);
			xyPoint.put("ey", ey);
		}

		return xyPoint;
	}

	/**
	 * Mirror of setUpToDown: starts below the bottom and ends above the top, with the second
	 * control point above the first.
	 */
	private HashMap<String, Float> setDownToUp(String strPath,
			float spriteHeight, float rangeWidth, float rangeHeight) {
		HashMap<String, Float> xyPoint = new HashMap<String, Float>();
		float sex, sey, cx1, cy1, cx2, cy2, ex, ey;
		if ("CURVE".equals(strPath)) {
			/** 下 */
			sex = (float) (rangeWidth * Math.random());
			sey = (float) -(Math.random() * (fBoxHeight * RANDOM_FACTOR));
			cx1 = (float) (rangeWidth * Math.random());
			while ((cy1 = (float) (rangeHeight * Math.random())) < 0) {
			}
			cx2 = (float) (rangeWidth * Math.random());
			while ((cy2 = (float) (rangeHeight * Math.random())) <= cy1
					|| cy2 < 0) {
			}
			xyPoint.put("sx", sex);
			xyPoint.put("sy", sey);
			xyPoint.put("cx1", cx1);
			xyPoint.put("cy1", cy1);
			xyPoint.put("cx2", cx2);
			xyPoint.put("cy2", cy2);

			ex = (float) (rangeWidth * Math.random());
			ey = (float) (rangeHeight + (Math.random() * (fBoxHeight * RANDOM_FACTOR)));
			xyPoint.put("ex", ex);
			xyPoint.put("ey", ey);
		} else {
			ex = sex = (float) (rangeWidth * Math.random());
			sey = (float) -(Math.random() * (fBoxHeight * RANDOM_FACTOR));
			cx1 = sex;
			while ((cy1 = (float) (rangeHeight * Math.random())) < 0) {
			}
			cx2 = sex;
			while ((cy2 = (float) (rangeHeight * Math.random())) <= cy1
					|| cy2 < 0) {
			}
			ey = (float) (rangeHeight + (Math.random() * (fBoxHeight * RANDOM_FACTOR)));
			xyPoint.put("sx", sex);
			xyPoint.put("sy", sey);
			xyPoint.put("cx1", cx1);
			xyPoint.put("cy1", cy1);
			xyPoint.put("cx2", cx2);
			xyPoint.put("cy2", cy2);

			xyPoint.put("ex", ex);
			xyPoint.put("ey", ey);
		}
		return xyPoint;
	}

	/**
	 * Starts at the box centre. A random value 0..3 picks the exit side: 0 bottom, 1 right, 2 top,
	 * any other left.
	 */
	private HashMap<String, Float> setFromCenter(String strPath,
			float spriteHeight, float spriteWidth, float rangeWidth,
			float rangeHeight) {
		HashMap<String, Float> xyPoint = new HashMap<String, Float>();
		float sex, sey, cx1, cy1, cx2, cy2, ex, ey;
		int iRam;
		if ("CURVE".equals(strPath)) {
			iRam = (int) (Math.random() * 100) % 4;
			sex = rangeWidth / 2;
			sey = rangeHeight / 2;
			xyPoint.put("sx", sex);
			xyPoint.put("sy", sey);
			// Curve style draws random control points, drawing again if one falls exactly on the
			// centre coordinate.
			while ((cx1 = (float) (rangeWidth * Math.random())) == sex) {
			}
			while ((cy1 = (float) (rangeHeight * Math.random())) < 0
					|| cy1 == sey) {
			}
			while ((cx2 = (float) (rangeWidth * Math.random())) == sex) {
			}
			while ((cy2 = (float) (rangeHeight * Math.random())) < 0
					|| cy2 == sey) {
			}

			xyPoint.put("cx1", cx1);
			xyPoint.put("cy1", cy1);
			xyPoint.put("cx2", cx2);
			xyPoint.put("cy2", cy2);

			if (iRam == 0) {
				ex = (float) (fBoxWidth * Math.random());
				ey = (float) -(Math.random() * (fBoxHeight * RANDOM_FACTOR));
			} else if (iRam == 1) {
				ex = (float) (fBoxWidth + (fBoxWidth * RANDOM_FACTOR * Math
						.random()));
				ey = (float) (Math.random() * fBoxHeight);
			} else if (iRam == 2) {
				ex = (float) (fBoxWidth * Math.random());
				ey = (float) (fBoxHeight + (fBoxHeight * RANDOM_FACTOR * Math
						.random()));
			} else {
				ex = (float) -(Math.random() * (fBoxWidth * RANDOM_FACTOR));
				ey = (float) (fBoxHeight * Math.random());
			}
			xyPoint.put("ex", ex);
			xyPoint.put("ey", ey);
		} else {
			iRam = (int) (Math.random() * 100) % 4;
			sex = rangeWidth / 2;
			sey = rangeHeight / 2;
			xyPoint.put("sx", sex);
			xyPoint.put("sy", sey);

			/** 下 */
			if (iRam == 0) {
				ex = (float) (rangeWidth * Math.random());
				ey = (float) -(Math.random() * (fBoxHeight * RANDOM_FACTOR));

				cx1 = (float) ((1.0 / 3) * (2.0 * sex + ex));
				cy1 = (2.f / 3) * sey;
				cx2 = (float) ((1.0 / 3) * (sex + 2.0 * ex));
				cy2 = (1.f / 3) * sey;

				xyPoint.put("sx", sex);
				xyPoint.put("sy", sey);
				xyPoint.put("cx1", cx1);
				xyPoint.put("cy1", cy1);
				xyPoint.put("cx2", cx2);
				xyPoint.put("cy2", cy2);

				xyPoint.put("ex", ex);
				xyPoint.put("ey", ey);
			} else if (iRam == 2) {
				/** 上 */
				ex = (float) (rangeWidth * Math.random());
				ey = (float) (rangeHeight + (Math.random() * (fBoxHeight * RANDOM_FACTOR)));

				cx1 = (2.f / 3) * sex + (1.f / 3) * ex;
				cy1 = (4.f / 3) * sey;
				cx2 = (2.f / 3) * ex + (1.f / 3) * sex;
				cy2 = (5.f / 3) * sey;

				xyPoint.put("sx", sex);
				xyPoint.put("sy", sey);
				xyPoint.put("cx1", cx1);
				xyPoint.put("cy1", cy1);
				xyPoint.put("cx2", cx2);
				xyPoint.put("cy2", cy2);

				xyPoint.put("ex", ex);
				xyPoint.put("ey", ey);
			} else if (iRam == 1) {
				/** 右 */
				ex = (float) (rangeWidth + (Math.random() * (fBoxWidth * RANDOM_FACTOR)));
				ey = (float) (rangeHeight * Math.random());

				cx1 = (4.f / 3) * sex;
				cy1 = (2.f / 3) * sey + (1.f / 3) * ey;
				cx2 = (5.f / 3) * sex;
				cy2 = (1.f / 3) * sey + (2.f / 3) * ey;

				xyPoint.put("sx", sex);
				xyPoint.put("sy", sey);
				xyPoint.put("cx1", cx1);
				xyPoint.put("cy1", cy1);
				xyPoint.put("cx2", cx2);
				xyPoint.put("cy2", cy2);

				xyPoint.put("ex", ex);
				xyPoint.put("ey", ey);
			} else {
				/** 左 */
				ex = (float) -(Math.random() * (fBoxWidth * RANDOM_FACTOR));
				ey = (float) (rangeHeight * Math.random());

				cx1 = (2.f / 3) * sex;
				cy1 = (2.f / 3) * sey + (1.f / 3) * ey;
				cx2 = (1.f / 3) * sex;
				cy2 = (1.f / 3) * sey + (2.f / 3) * ey;

				xyPoint.put("sx", sex);
				xyPoint.put("sy", sey);
				xyPoint.put("cx1", cx1);
				xyPoint.put("cy1", cy1);
				xyPoint.put("cx2", cx2);
				xyPoint.put("cy2", cy2);

				xyPoint.put("ex", ex);
				xyPoint.put("ey", ey);
			}
		}

		return xyPoint;
	}

	/**
	 * Mirror of setFromCenter: starts beyond a random side (0 bottom, 1 right, 2 top, any other
	 * left) and ends exactly at the centre, which destoryItemSprite tests within 1 unit.
	 */
	private HashMap<String, Float> setTOCENTER(String strPath,
			float spriteHeight, float spriteWidth, float rangeWidth,
			float rangeHeight) {
		HashMap<String, Float> xyPoint = new HashMap<String, Float>();
		float sex, sey, cx1, cy1, cx2, cy2, ex, ey;
		int iRam;
		iRam = (int) (Math.random() * 100) % 4;
		if ("CURVE".equals(strPath)) {
			/** 曲线 */
			if (iRam == 0) {
				/** 下 */
				sex = (float) (rangeWidth * Math.random());
				sey = (float) -(Math.random() * (fBoxHeight * RANDOM_FACTOR));
				while ((cx1 = (float) (rangeWidth * Math.random())) == sex) {
				}
				while ((cy1 = (float) (rangeHeight / 2 * Math.random())) == sey) {
				}

				while ((cx2 = (float) (rangeWidth * Math.random())) == cx1) {
				}
				while ((cy2 = (float) (rangeHeight / 2 * Math.random())) == cy1) {
				}
				ex = rangeWidth / 2;
				ey = rangeHeight / 2;

				xyPoint.put("sx", sex);
				xyPoint.put("sy", sey);
				xyPoint.put("cx1", cx1);
				xyPoint.put("cy1", cy1);
				xyPoint.put("cx2", cx2);
				xyPoint.put("cy2", cy2);
				xyPoint.put("ex", ex);
				xyPoint.put("ey", ey);
			} else if (iRam == 1) {
				/** 右 */
				sex = (float) (rangeWidth + (Math.random() * (fBoxWidth * RANDOM_FACTOR)));
				sey = (float) (rangeHeight * Math.random());
				while ((cx1 = (float) ((rangeWidth / 2) * Math.random() + (rangeWidth / 2))) == sex) {
				}
				while ((cy1 = (float) (rangeHeight * Math.random())) == sey) {
				}
				while ((cx2 = (float) ((rangeWidth / 2) * Math.random() + (rangeWidth / 2))) == cx1) {
				}
				while ((cy2 = (float) (rangeHeight * Math.random())) == cy1) {
				}

				ex = rangeWidth / 2;
				ey = rangeHeight / 2;

				xyPoint.put("sx", sex);
				xyPoint.put("sy", sey);
				xyPoint.put("cx1", cx1);
				xyPoint.put("cy1", cy1);
				xyPoint.put("cx2", cx2);
				xyPoint.put("cy2", cy2);
				xyPoint.put("ex", ex);
				xyPoint.put("ey", ey);
			} else if (iRam == 2) {
				/** 上 */
				sex = (float) (rangeWidth * Math.random());
				sey = (float) (rangeHeight + (Math.random() * (fBoxHeight * RANDOM_FACTOR)));

				while ((cx1 = (float) (rangeWidth * Math.random())) == sex) {
				}
				while ((cy1 = (float) ((rangeHeight / 2) * Math.random() + (rangeHeight / 2))) == sey) {
				}

				while ((cx2 = (float) (rangeWidth * Math.random())) == cx1) {
				}
				while ((cy2 = (float) ((rangeHeight / 2) * Math.random() + (rangeHeight / 2))) == cy1) {
				}
				ex = rangeWidth / 2;
				ey = rangeHeight / 2;

				xyPoint.put("sx", sex);
				xyPoint.put("sy", sey);
				xyPoint.put("cx1", cx1);
				xyPoint.put("cy1", cy1);
				xyPoint.put("cx2", cx2);
				xyPoint.put("cy2", cy2);
				xyPoint.put("ex", ex);
				xyPoint.put("ey", ey);
			} else {
				/** 左 */
				sex = (float) -(Math.random() * (fBoxWidth * RANDOM_FACTOR));
				sey = (float) (rangeHeight * Math.random());

				while ((cx1 = (float) (rangeWidth / 2 * Math.random())) == sex) {
				}
				while ((cy1 = (float) (rangeHeight * Math.random())) == sey) {
				}

				while ((cx2 = (float) (rangeWidth / 2 * Math.random())) == cx1) {
				}
				while ((cy2 = (float) (rangeHeight * Math.random())) == cy1) {
				}
				ex = rangeWidth / 2;
				ey = rangeHeight / 2;

				xyPoint.put("sx", sex);
				xyPoint.put("sy", sey);
				xyPoint.put("cx1", cx1);
				xyPoint.put("cy1", cy1);
				xyPoint.put("cx2", cx2);
				xyPoint.put("cy2", cy2);
				xyPoint.put("ex", ex);
				xyPoint.put("ey", ey);
			}
		} else {
			/** 直线 */
			if (iRam == 0) {
				/** 下 */
				sex = (float) (rangeWidth * Math.random());
				sey = (float) -(Math.random() * (fBoxHeight * RANDOM_FACTOR));
				ex = rangeWidth / 2;
				ey = rangeHeight / 2;

				cx1 = (1.f / 3) * (2 * sex + ex);
				cy1 = (1.f / 3) * ey;
				cx2 = (float) ((1.0 / 3) * (sex + 2.0 * ex));
				cy2 = (2.f / 3) * ey;

				xyPoint.put("sx", sex);
				xyPoint.put("sy", sey);
				xyPoint.put("cx1", cx1);
				xyPoint.put("cy1", cy1);
				xyPoint.put("cx2", cx2);
				xyPoint.put("cy2", cy2);

				xyPoint.put("ex", ex);
				xyPoint.put("ey", ey);
			} else if (iRam == 2) {
				/** 上 */
				sex = (float) (rangeWidth * Math.random());
				sey = (float) (rangeHeight + (Math.random() * (fBoxHeight * RANDOM_FACTOR)));
				ex = rangeWidth / 2;
				ey = rangeHeight / 2;

				cx1 = (1.f / 3) * (2 * sex + ex);
				cy1 = (5.f / 3) * ey;
				cx2 = (1.f / 3) * (2 * ex + sex);
				cy2 = (4.f / 3) * ey;

				xyPoint.put("sx", sex);
				xyPoint.put("sy", sey);
				xyPoint.put("cx1", cx1);
				xyPoint.put("cy1", cy1);
				xyPoint.put("cx2", cx2);
				xyPoint.put("cy2", cy2);

				xyPoint.put("ex", ex);
				xyPoint.put("ey", ey);
			} else if (iRam == 1) {
				/** 右 */
				sex = (float) (rangeWidth + (Math.random() * (fBoxWidth * RANDOM_FACTOR)));
				sey = (float) (rangeHeight * Math.random());
				ex = rangeWidth / 2;
				ey = rangeHeight / 2;

				cx1 = (5.f / 3) * ex;
				cy1 = (2.f / 3) * sey + (1.f / 3) * ey;
				cx2 = (4.f / 3) * ex;
				cy2 = (1.f / 3) * sey + (2.f / 3) * ey;

				xyPoint.put("sx", sex);
				xyPoint.put("sy", sey);
				xyPoint.put("cx1", cx1);
				xyPoint.put("cy1", cy1);
				xyPoint.put("cx2", cx2);
				xyPoint.put("cy2", cy2);

				xyPoint.put("ex", ex);
				xyPoint.put("ey", ey);
			} else {
				/** 左 */
				sex = (float) -(Math.random() * (fBoxWidth * RANDOM_FACTOR));
				sey = (float) (rangeHeight * Math.random());
				ex = rangeWidth / 2;
				ey = rangeHeight / 2;

				cx1 = (1.f / 3) * ex;
				cy1 = (2.f / 3) * sey + (1.f / 3) * ey;
				cx2 = (2.f / 3) * ex;
				cy2 = (1.f / 3) * sey + (2.f / 3) * ey;

				xyPoint.put("sx", sex);
				xyPoint.put("sy", sey);
				xyPoint.put("cx1", cx1);
				xyPoint.put("cy1", cy1);
				xyPoint.put("cx2", cx2);
				xyPoint.put("cy2", cy2);

				xyPoint.put("ex", ex);
				xyPoint.put("ey", ey);
			}
		}

		return xyPoint;
	}

	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		Log.i("KKKK", "ccTouchesBegan");
		if ("DISPERSE".equals(strInteractionStyle)) {
			// Android touch y grows downward, so it is flipped against the box height and then
			// scaled. For example, box 540x960 on a 1080x1920 screen maps touch (100, 160) to
			// (200, 1600).
			getCCSpriteByXY(event.getX() * fProportionWidth, (mBox.getHeight() - event
					.getY()) * fProportionHeight);
		} else if ("GATHER".equals(strInteractionStyle)) {
			listInteraction.clear();
			// While the finger is held, both GATHER callbacks run every 0.01 s; ccTouchesEnded
			// unschedules them.
			schedule("destroyInterationGATHER", 0.01f);
			fToucheX = event.getX() * fProportionWidth;
			fToucheY = (mBox.getHeight() - event.getY()) * fProportionHeight;
			schedule("getCCSpriteTouche", 0.01f);
		}
		// Skipped once removeItems has nulled magicPicture.
		if (magicPicture != null) {
			PluginFrameLayout bl = new PluginFrameLayout(mContext);
			bl.readPluginInfo(12, null, magicPicture.getId());
		}
		return super.ccTouchesBegan(event);
	}

	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
		Log.i("KKKK", "ccTouchesEnded");
		// Resetting the touch to -1 also makes any GATHER callback that still runs this frame stop
		// early.
		unschedule("destroyInterationGATHER");
		fToucheX = -1;
		fToucheY = -1;
		unschedule("getCCSpriteTouche");
		// Gathered sprites get fresh normal paths and go back to listSprites.
		if ("GATHER".equals(strInteractionStyle)) {
			setInteractionPath();
		}
		return super.ccTouchesEnded(event);
	}

	/**
	 * <p>
	 * 触碰事件响应函数.
	 * </p>
	 * 
	 * @param x
	 * @param y
	 */
	public void getCCSpriteByXY(float x, float y) {
		// The first call moves hit sprites from listSprites into listInteraction. The second call
		// walks listInteraction, so sprites just moved are sent on a new random path a second
		// time, and sprites already dispersing are re-targeted without being added again.
		getTouchSprite(x, y, listSprites, true);
		getTouchSprite(x, y, listInteraction, false);
	}

	public void getCCSpriteTouche(float f) {
		float ft = 0;
		float px = 0, py = 0, w = 0, h = 0;
		// Every GATHER tick pulls each sprite now inside its path's visible area toward the
		// finger. Sprites added later by addItemSprite are caught on later ticks.
		for (HashMap<String, Object> item : listSprites) {
			if (fToucheX < 0 || fToucheY < 0)
				break;
			CCSprite sprite = (CCSprite) item.get("ccsprite");
			CCAction action = (CCAction) item.get("moveaction");
			ft = Float.parseFloat(item.get("runTime").toString());
			boolean isAddSprite = false;
			px = sprite.getPosition().x;
			py = sprite.getPosition().y;
			w = sprite.getContentSize().width;
			h = sprite.getContentSize().height;
			if ("LEFT_TO_RIGHT".equals(strSnowPath)) {
				if (px > w * 0.1f && px < fBoxWidth) {
					isAddSprite = true;
				}
			} else if ("RIGHT_TO_LEFT".equals(strSnowPath)) {
				if (px < fBoxWidth - w && px > 0) {
					isAddSprite = true;
				}
			} else if ("UP_TO_DOWN".equals(strSnowPath)) {
				if (py < fBoxHeight - h && py > 0) {
					isAddSprite = true;
				}
			} else if ("DOWN_TO_UP".equals(strSnowPath)) {
				if (py > h && py < fBoxHeight) {
					isAddSprite = true;
				}
			} else if ("TO_CENTER".equals(strSnowPath)) {
				if (px > 0 && py > 0 && px < fBoxWidth - w && py < fBoxHeight
						- h) {
					isAddSprite = true;
				}
			} else {
				if (px > 0 && py > 0 && px < fBoxWidth && py < fBoxHeight) {
					isAddSprite = true;
				}
			}

			if (isAddSprite) {
				listInteraction.add(item);
				InterationSprite(fToucheX, fToucheY, sprite, action, ft);
			}
		}
		// Taken out after the loop, so listSprites is not changed during iteration; each sprite is
		// pulled at most once per hold.
		listSprites.removeAll(listInteraction);
	}

	/**
	 * Hits a sprite when its centre lies within fR plus its content diagonal of the point. For
	 * example, a 30x30 sprite has a diagonal of about 42.4, so the limit is about 122.4. Content
	 * size does not include the sprite's scale.
	 */
	private void getTouchSprite(float x, float y,
			List<HashMap<String, Object>> map, boolean isAdd) {
		CCSprite sprite;
		CCAction action;
		float ft = 0;
		float px = 0, py = 0, w = 0, h = 0, w_h = 0, x_x, y_y, xx, yy;
		double rr;
		for (HashMap<String, Object> item : map) {
			sprite = (CCSprite) item.get("ccsprite");
			action = (CCAction) item.get("moveaction");
			ft = Float.parseFloat(item.get("runTime").toString());
			px = sprite.getPosition().x;
			py = sprite.getPosition().y;
			w = sprite.getContentSize().width;
			h = sprite.getContentSize().height;

			w_h = (float) Math.sqrt(w * w + h * h) * 1;
			x_x = Math.abs(x - px);
			y_y = Math.abs(y - py);
			xx = x_x * x_x;
			yy = y_y * y_y;
			rr = Math.sqrt(xx + yy);

			if (rr <= (double) (fR + w_h)) {
				// Only the pass over listSprites moves entries into listInteraction; the pass over
				// listInteraction just re-targets them.
				if (isAdd) {
					listInteraction.add(item);
				}
				InterationSprite(x, y, sprite, action, ft);
			}
		}
		listSprites.removeAll(listInteraction);
	}

	private void InterationSprite(float x, float y, CCSprite sprite,
			CCAction action, float t) {
		float sx = 0, sy = 0, cx1 = 0, cy1 = 0, cx2 = 0, cy2 = 0, ex = 0, ey = 0;
		// DISPERSE replaces all actions with a fast flight to a random side. Each end point meets
		// the edge test in destroyInterationDISPERSE, so the sprite is removed on arrival.
		if ("DISPERSE".equals(strInteractionStyle)) {
			sprite.stopAllActions();
			float spriteWidth = sprite.getContentSize().width;
			float spriteHeight = sprite.getContentSize().height;
			cx1 = (float) (fBoxWidth * Math.random());
			cy1 = (float) (fBoxHeight * Math.random());
			while ((cx2 = (float) (fBoxWidth * Math.random())) == cx1) {
			}
			cy2 = (float) (fBoxHeight * Math.random());
			while (cy2 == cy1) {
				cy2 = (float) (fBoxWidth * Math.random());
			}

			int iRam = (int) (Math.random() * 100) % 4;
			// 0 ends half a sprite below the bottom, 2 at the top edge, 1 half a sprite inside the
			// right edge (still past fBoxWidth minus width), and any other value half a sprite
			// left of zero.
			if (iRam == 0) {
				ex = (float) (fBoxWidth * Math.random());
				ey = -spriteHeight / 2;
			} else if (iRam == 2) {
				ex = (float) (fBoxWidth * Math.random());
				ey = fBoxHeight;
			} else if (iRam == 1) {
				ex = fBoxWidth - spriteWidth / 2;
				ey = (float) (fBoxHeight * Math.random());
				ey = ey < 0 ? 0 : ey;
			} else {
				ex = -spriteWidth / 2;
				ey = (float) (fBoxHeight * Math.random());
				ey = ey < 0 ? 0 : ey;
			}

			CCBezierConfig bezier = new CCBezierConfig();
			bezier.controlPoint_1 = CGPoint.ccp(cx1, cy1);
			bezier.controlPoint_2 = CGPoint.ccp(cx2, cy2);
			bezier.endPosition = CGPoint.ccp(ex, ey);
			// Flies in an eighth of the sprite's run time. For example, 7 s gives 0.875 s.
			CCBezierTo actionBezier = CCBezierTo.action(t / 8, bezier);

			/** 单个动感的效果 */
			CCSequence actionSequence;
			if ("REVERSE".equals(strSnowRotateStyle)) {
				CCRotateBy actionRotae1 = CCRotateBy.action(animationRotateTime,
						fERotate);
				CCRotateBy actionRotae2 = CCRotateBy.action(animationRotateTime,
						-fERotate);
				actionSequence = CCSequence.actions(actionRotae1, actionRotae2);
			} else {
				CCRotateBy actionRotate1 = CCRotateBy.action(animationRotateTime,
						fERotate);
				CCRotateBy actionRotate2 = CCRotateBy.action(0.00001f,
						-fERotate);
				actionSequence = CCSequence.actions(actionRotate1,
						actionRotate2);
			}
			// Same rotation cycle count as addItemSprite, based on the sprite's stored run time.
			int iRepeat = (int) (t / animationRotateTime);
			iRepeat = iRepeat <= 0 ? 1 : iRepeat;
			CCRepeat actionRepeat = CCRepeat.action(actionSequence,
					iRepeat + 1);

			CCAction actionAll = CCSpawn.actions(actionBezier, actionRepeat);
			sprite.runAction(actionAll);
		} else if ("GATHER".equals(strInteractionStyle)) {
			/** 有触碰事件的聚拢事件 */
			sprite.stopAllActions();
			// GATHER moves from the current position straight to the touch. The control points sit
			// at one and two thirds of that segment: from (100, 100) toward (400, 700), they are
			// (200, 300) and (300, 500).
			sx = sprite.getPosition().x;
			sy = sprite.getPosition().y;

			ex = x;
			ey = y;
			/** 控制点 */
			int iRam;
			if (sx <= x) {
				iRam = 1;
			} else {
				iRam = 2;
			}
			if (iRam == 1) {
				cx1 = sx + ((x - sx) * (1.f / 3));
				cy1 = (1.f / 3) * (2 * sy + y);
				cx2 = sx + ((x - sx) * (2.f / 3));
				cy2 = (1.f / 3) * (2 * y + sy);
			} else {
				cx1 = sx - ((sx - x) * (1.f / 3));
				cy1 = (1.f / 3) * (2 * sy + y);
				cx2 = sx - ((sx - x) * (2.f / 3));
				cy2 = (1.f / 3) * (2 * y + sy);
			}

			CCBezierConfig bezier = new CCBezierConfig();
			bezier.controlPoint_1 = CGPoint.ccp(cx1, cy1);
			bezier.controlPoint_2 = CGPoint.ccp(cx2, cy2);
			bezier.endPosition = CGPoint.ccp(ex, ey);
			// Reaches the finger in a quarter of the sprite's run time.
			CCBezierTo actionBezier = CCBezierTo.action(t / 4, bezier);

			/** 单个动感的效果 */
			CCSequence actionSequence;
			if ("REVERSE".equals(strSnowRotateStyle)) {
				CCRotateBy actionRotae1 = CCRotateBy.action(animationRotateTime,
						fERotate);
				CCRotateBy actionRotae2 = CCRotateBy.action(animationRotateTime,
						-fERotate);
				actionSequence = CCSequence.actions(actionRotae1, actionRotae2);
			} else {
				CCRotateBy actionRotate1 = CCRotateBy.action(animationRotateTime,
						fERotate);
				CCRotateBy actionRotate2 = CCRotateBy.action(0.00001f,
						-fERotate);
				actionSequence = CCSequence.actions(actionRotate1,
						actionRotate2);
			}
			int iRepeat = (int) (t / animationRotateTime);
			iRepeat = iRepeat <= 0 ? 1 : iRepeat;
			CCRepeat actionRepeat = CCRepeat.action(actionSequence,
					iRepeat + 1);

			CCAction actionAll = CCSpawn.actions(actionBezier, actionRepeat);
			sprite.runAction(actionAll);
		}
	}

	/**
	 * Scheduled from startItemSprite in every interaction style. It removes any listInteraction
	 * sprite that has crossed an edge, with the right edge reduced by one sprite width.
	 */
	public void destroyInterationDISPERSE(float di) {

		ArrayList<HashMap<String, Object>> demoList = new ArrayList<HashMap<String, Object>>();
		for (HashMap<String, Object> item : listInteraction) {
			CCSprite sprite = (CCSprite) item.get("ccsprite");
			if (sprite.getPosition().x >= fBoxWidth
					- sprite.getContentSize().width
					|| sprite.getPosition().x <= 0 || sprite.getPosition().y <= 0
					|| sprite.getPosition().y >= fBoxHeight) {
				/** 移除 */
				demoList.add(item);
				removeChild(sprite, true);
				// Sprites in listInteraction still count as live, so removing one here frees a
				// slot for addItemSprite.
				currentCount--;
				sprite.stopAllActions();
				sprite.removeAllChildren(true);
				sprite.removeFromParentAndCleanup(true);
				sprite.removeSelf();
				sprite.onExit();
				sprite.cleanup();
			}
		}
		listInteraction.removeAll(demoList);
		demoList.clear();
		System.gc();

	}

	/**
	 * Runs every 0.01 s while GATHER is held. A gathered sprite is removed once its centre is
	 * within fR (80) of the touch; for example, one 60 away is removed.
	 */
	public void destroyInterationGATHER(float di) {
		if (fToucheX < 0 || fToucheY < 0) {
			return;
		}
		ArrayList<HashMap<String, Object>> demoList = new ArrayList<HashMap<String, Object>>();
		for (HashMap<String, Object> item : listInteraction) {
			if (fToucheX < 0 || fToucheY < 0)
				break;
			CCSprite sprite = (CCSprite) item.get("ccsprite");
			/** 判断进入R范围内移除 */
			float x_x, y_y, xx, yy;
			double rr;
			float px = sprite.getPosition().x;
			float py = sprite.getPosition().y;
			x_x = Math.abs(fToucheX - px);
			y_y = Math.abs(fToucheY - py);
			xx = (x_x * x_x);
			yy = (y_y * y_y);
			rr = Math.sqrt(xx + yy);
			if (rr <= fR) {
				demoList.add(item);
				removeChild(sprite, true);
				currentCount--;
				sprite.stopAllActions();
				sprite.removeAllChildren(true);
				sprite.removeFromParentAndCleanup(true);
				sprite.removeSelf();
				sprite.onExit();
				sprite.cleanup();
			}
		}
		listInteraction.removeAll(demoList);
		demoList.clear();
		System.gc();
	}

	/**
	 * <p>
	 * 聚拢后回到正常运行轨迹.
	 * </p>
	 */
	private void setInteractionPath() {
		boolean isScale = false;
		CCSprite sprite;
		float ft = 0;
		for (HashMap<String, Object> item : listInteraction) {
			sprite = (CCSprite) item.get("ccsprite");
			ft = Float.parseFloat(item.get("runTime").toString());
			// Stops the gather move and spin before the replacement actions start.
			sprite.stopAllActions();

			HashMap<String, Float> pointData;
			CCScaleTo actionScaleTo = null;
			if ("LEFT_TO_RIGHT".equals(strSnowPath)) {
				pointData = setLeftToRight(strSnowPathStyle,
						sprite.getContentSize().width, fBoxWidth, fBoxHeight);
			} else if ("RIGHT_TO_LEFT".equals(strSnowPath)) {
				pointData = setRightToLeft(strSnowPathStyle,
						sprite.getContentSize().width, fBoxWidth, fBoxHeight);
			} else if ("UP_TO_DOWN".equals(strSnowPath)) {
				pointData = setUpToDown(strSnowPathStyle,
						sprite.getContentSize().height, fBoxWidth, fBoxHeight);
			} else if ("DOWN_TO_UP".equals(strSnowPath)) {
				pointData = setDownToUp(strSnowPathStyle,
						sprite.getContentSize().height, fBoxWidth, fBoxHeight);
			} else if ("TO_CENTER".equals(strSnowPath)) {
				isScale = true;
				sprite.setScale(sprite.getScale());
				pointData = setTOCENTER(strSnowPathStyle,
						sprite.getContentSize().height, sprite
								.getContentSize().width, fBoxWidth, fBoxHeight);
				// Scaling continues from the sprite's current scale toward the path's target over
				// the full stored run time.
				actionScaleTo = CCScaleTo.action(ft, fSCALESIZEMIN);
			} else {
				/** FROM CENTER */
				isScale = true;
				sprite.setScale(sprite.getScale());
				pointData = setFromCenter(strSnowPathStyle,
						sprite.getContentSize().height, sprite
								.getContentSize().width, fBoxWidth, fBoxHeight);
				actionScaleTo = CCScaleTo.action(ft, fSCALESIZEMAX);
			}

			CCBezierConfig bezier = new CCBezierConfig();
			bezier.controlPoint_1 = CGPoint.ccp(pointData.get("cx1"),
					pointData.get("cy1"));
			bezier.controlPoint_2 = CGPoint.ccp(pointData.get("cx2"),
					pointData.get("cy2"));
			bezier.endPosition = CGPoint.ccp(pointData.get("ex"),
					pointData.get("ey"));
			// Uses the full original run time again rather than what was left before the touch.
			CCBezierTo actionMove = CCBezierTo.action(ft, bezier);

			/** 单个动感的效果 */
			CCSequence actionSequence;
			if ("REVERSE".equals(strSnowRotateStyle)) {
				CCRotateBy actionRotae1 = CCRotateBy.action(animationRotateTime,
						fERotate);
				CCRotateBy actionRotae2 = CCRotateBy.action(animationRotateTime,
						-fERotate);
				actionSequence = CCSequence.actions(actionRotae1, actionRotae2);
			} else {
				CCRotateBy actionRotate1 = CCRotateBy.action(animationRotateTime,
						fERotate);
				CCRotateBy actionRotate2 = CCRotateBy.action(0.00001f,
						-fERotate);
				actionSequence = CCSequence.actions(actionRotate1,
						actionRotate2);
			}
			int iRepeat = (int) (ft / animationRotateTime);
			iRepeat = iRepeat <= 0 ? 1 : iRepeat;
			CCRepeat actionRepeat = CCRepeat.action(actionSequence,
					iRepeat + 1);

			CCAction actionAll = null;
			/** 动感所有效果 */
			if (isScale) {
				actionAll = CCSpawn
						.actions(actionMove, actionScaleTo, actionRepeat);
			} else {
				actionAll = CCSpawn.actions(actionMove, actionRepeat);
			}

			sprite.runAction(actionAll);
			// The entry goes back under normal removal. Clearing listInteraction afterwards
			// empties it, because every entry has been returned.
			listSprites.add(item);
		}
		listInteraction.clear();
	}
}
