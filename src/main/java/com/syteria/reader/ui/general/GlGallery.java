/*
 * Displays a swipeable OpenGL picture gallery over a background model and keeps up to three items
 * loaded at once: the current item and its previous and next neighbours, all taken from a
 * GlGalleryAdapter. Opening starts from the default item's first model. notifyGalleryWatching then
 * swaps that model for a reusable item and loads the neighbours around it. Touch events enter
 * through doDetect, which starts a drag, routes a drag locked to one axis to paging, panning or
 * drag-to-close, or hands the event to the current item. On release, flingItems picks a direction,
 * and flipForward or flipBackward animates the items and shifts the three-item window. mIsFling,
 * mIsDragging and mFuzzyModel2Prefect together decide which input is accepted.
 */
package com.syteria.reader.ui.general;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.syteria.core.app.ManagedActivity;
import com.syteria.core.ui.FlingGesture;
import com.syteria.core.ui.TranslateGesture;
import com.syteria.core.ui.UiUtils;
import com.syteria.core.ui.ViewGesture;
import com.syteria.reader.ui.reading.ReadingFeature;

public class GlGallery extends GlView implements GlGalleryContext {

	public enum GlGalleryStatus {
		Opening, // 正在打开相册
		Watching, // 欣赏相册中
		Closing, // 正在关闭相册
		Closed // 已关闭相册
	}

	public static abstract class GlGalleryAdapter {
		public abstract int getItemCount();

		public abstract GlGalleryItem getItem(int index,
				GlGalleryContext context, boolean isTagForReuse);
	}

	public interface GlGalleryListener {

		public void requestClosed();

		public void onSelectedItemChanged(int index, int from);

		public void shareItem(GlGalleryItem item);
	}

	private GlGalleryStatus mStatus;
	private GlModel mBackgroundModel;
	private GlGalleryItem mCurrentItem;
	private GlGalleryItem mPrevItem;
	private GlGalleryItem mNextItem;
	/**
	 * Model added by setDefaultSelect for the initially selected item; onModelRemoved skips the
	 * GlBitmapModel cast for this model only.
	 */
	private GlModel mFuzzyModel;
	/**
	 * Stays -1 until setDefaultSelect gets an in-range index, and changes by one on each completed
	 * flip.
	 */
	private int mCurrentIndex = -1;
	private GlGalleryAdapter mAdapter;
	private int mDefaultItemIndex = -1;
	private GlGalleryListener mListener;
	private boolean mIsFling = false;
	private boolean mIsDragging = false;
	private boolean mDraggEnable = true;
	private boolean mMoreShowing = false;
	/**
	 * Set by a vertical drag on an unscaled item; onViewDragEnd then closes the picture instead of
	 * flipping.
	 */
	private boolean mDrag2Close = false;
	/**
	 * True from the start of fuzzyModel2Prefect until notifyfuzzyModel2PrefectFinished; while it
	 * is set, doDetect ignores all input and isStationaryGallery returns false.
	 */
	private boolean mFuzzyModel2Prefect = false;
	private final FlingGesture mFlingGesture;
	private final TranslateGesture mHorTranslateGesture;
	private final TranslateGesture mVerTranslateGesture;
	private final TranslateGesture mTranslateGesture;
	private final int mHeight;
	private final int mWidth;
	private final boolean mIsHorizontal;
	private final boolean mIsTablet;
	private ManagedActivity.OnScreenRotationChangedListener mOnScreenRotationChanged;

	public GlGallery(Context context, GlGalleryListener listener,
			ReadingFeature readingFeature, float offsetRotation) {
		super(context);
		mListener = listener;
		mFlingGesture = new FlingGesture();
		mHorTranslateGesture = new TranslateGesture();
		// The horizontal gesture only reports moves within -60 to 60 degrees and the vertical one
		// only within 60 to 120; notifyOrientationChanged swaps these ranges on a quarter turn.
		mHorTranslateGesture.setMinAngle(-60f);
		mHorTranslateGesture.setMaxAngle(60f);
		mVerTranslateGesture = new TranslateGesture();
		mVerTranslateGesture.setMinAngle(60f);
		mVerTranslateGesture.setMaxAngle(120f);
		// Has no angle limit and is used only to notice that a drag has begun.
		mTranslateGesture = new TranslateGesture();
		setGlViewListener(new GlViewListener() {

			@Override
			public void onModelRemoved(GlView view, GlModel model) {
				if (model != mFuzzyModel) {
					GlBitmapModel bitmodel = (GlBitmapModel) model;
					bitmodel.getBorderBitmap();
				}
			}
		});
		mHeight = readingFeature.getReadingHeight();
		mIsHorizontal = !readingFeature.isLandscapeOriented();
		mWidth = context.getResources().getDisplayMetrics().widthPixels;
		// By operator precedence this is true when the reading feature is landscape-oriented with
		// zero offsetRotation, or not landscape-oriented with a non-zero one.
		mIsTablet = !mIsHorizontal
				&& offsetRotation == 0 || mIsHorizontal
				&& offsetRotation != 0;
	}

	@Override
	public GlGalleryStatus getGlGalleryStatus() {
		return mStatus;
	}

	public void setGlGalleryStatus(GlGalleryStatus status) {
		mStatus = status;
	}

	public void setBackgroundModel(GlBitmapModel glModel) {
		if (mBackgroundModel != null) {
			removeModel(mBackgroundModel);
		}
		mBackgroundModel = glModel;
		addModel(mBackgroundModel, getDefaultGlTransform2d(glModel));
	}

	@Override
	public void requestClosingGallery() {
		mStatus = GlGalleryStatus.Closing;
		if (mListener != null) {
			// Reports the index being closed on together with the index the gallery opened on, so
			// the listener can tell whether the selection moved.
			mListener.onSelectedItemChanged(mCurrentIndex, mDefaultItemIndex);
		}
	}

	public void onBack() {
		if (mCurrentItem != null)
			mCurrentItem.onClosePic();
	}

	@Override
	public void requestClosedGallery() {
		if (mOnScreenRotationChanged != null) {
			((ManagedActivity) UiUtils.getActivity(getContext())).removeOnScreenRotationChangedListener(
					mOnScreenRotationChanged);
		}
		mListener.requestClosed();
		release();
		mStatus = GlGalleryStatus.Closed;
	}

	public void setAdapter(GlGalleryAdapter adapter) {
		this.mAdapter = adapter;
	}

	@Override
	public void animate(GlModel model, GlTransform2dAnimation animation) {
		super.animate(model, animation);
	}

	@Override
	public GlTransform2d getCurrentTransform(GlModel model) {
		return (GlTransform2d) super.getCurrentTransform(model);
	}

	@Override
	public void notifyGalleryWatching() {
		// Acts only once, on the Opening to Watching transition. The background jumps to zero
		// opacity with no animation before the model swap and neighbour loading start.
		if (mStatus == GlGalleryStatus.Opening) {
			requestRefreshBkgd(0f, 0L);
			mStatus = GlGalleryStatus.Watching;
			fuzzyModel2Prefect();
			loadmoreItems();
		}
	}

	public void doDetect(final View v, final MotionEvent m, boolean immediate,
			ViewGesture.GestureListener listener) {
		// No input is handled while the first model is being replaced. The rotation listener is
		// registered lazily on the first event and removed in requestClosedGallery.
		if (!mFuzzyModel2Prefect) {
			if (mOnScreenRotationChanged == null) {
				mOnScreenRotationChanged = new ManagedActivity.OnScreenRotationChangedListener() {

					@Override
					public void onScreenRotationChanged(int rotation) {
						notifyOrientationChanged(v, rotation);
					}
				};
				((ManagedActivity) UiUtils.getActivity(getContext())).addOnScreenRotationChangedListener(mOnScreenRotationChanged);
			}
			if (mStatus == GlGalleryStatus.Watching) {
				if (mIsDragging) {
					// Runs before the ACTION_UP check, so a real fling ends the drag first. The
					// synthetic call that follows then only re-enables the axis gestures, because
					// mIsDragging is already false.
					mFlingGesture.detect(v, m, immediate,
							new FlingGesture.GestureListener() {

								@Override
								public void onTouchUp(View v, PointF point) {
								}

								@Override
								public void onTouchDown(View v, PointF point) {
								}

								@Override
								public void onTouchCancel(View v, PointF point) {
								}

								@Override
								public void onFling(ViewGesture g, View v,
										PointF flingPoint, PointF velocity) {
									onViewDragEnd(v, velocity);
								}
							});
					// A release without a fling still ends the drag, using the minimum fling
					// velocity along +x. At rotation 0, an item dragged right of centre therefore
					// flips backward and one left of centre snaps back.
					if (m.getActionMasked() == MotionEvent.ACTION_UP) {
						onViewDragEnd(v, new PointF(ViewConfiguration.get(
								v.getContext()).getScaledMinimumFlingVelocity(),
								0f));
					}
					mHorTranslateGesture.detect(v, m, immediate,
							new TranslateGesture.GestureListener() {
								@Override
								public void onTouchUp(View v, PointF point) {
								}

								@Override
								public void onTouchDown(View v, PointF point) {
								}

								@Override
								public void onTouchCancel(View v, PointF point) {
								}

								@Override
								public void onTranslate(ViewGesture g, View v,
										PointF origin, PointF translation) {
									// Whichever axis gesture reports a move first disables the
									// other one, locking the drag to that axis until onViewDragEnd
									// re-enables both.
									if (mHorTranslateGesture.getIsEnabled()) {
										mVerTranslateGesture.setIsEnabled(false);
										onViewHorizontalDragging(v, m, origin,
												translation);
									}
								}
							});

					mVerTranslateGesture.detect(v, m, immediate,
							new TranslateGesture.GestureListener() {
								@Override
								public void onTouchUp(View v, PointF point) {
								}

								@Override
								public void onTouchDown(View v, PointF point) {
								}

								@Override
								public void onTouchCancel(View v, PointF point) {
								}

								@Override
								public void onTranslate(ViewGesture g, View v,
										PointF origin, PointF translation) {
									if (mVerTranslateGesture.getIsEnabled()) {
										mHorTranslateGesture
												.setIsEnabled(false);
										onViewVerticalDragging(v, m, origin,
												translation);
									}
								}
							});
					return;
				} else {
					// While not dragging, any translation may start a drag; onViewDragStart
					// decides whether it is allowed.
					mTranslateGesture.detect(v, m, immediate,
							new TranslateGesture.GestureListener() {
								@Override
								public void onTouchUp(View v, PointF point) {
								}

								@Override
								public void onTouchDown(View v, PointF point) {
								}

								@Override
								public void onTouchCancel(View v, PointF point) {
								}

								@Override
								public void onTranslate(ViewGesture g, View v,
										PointF origin, PointF translation) {
									onViewDragStart(v, m);
								}
							});
				}
			}
			// Events go to the current item only when the gallery is not flinging or dragging, so
			// the item never sees the moves of a drag that started in this same event.
			if (!mIsFling && !mIsDragging) {
				mCurrentItem.doDetect(v, m, immediate, listener);
			}
		}
	}

	public void doRestart(View rootView, boolean immediate) {
		mHorTranslateGesture.restart(rootView, immediate);
		mTranslateGesture.restart(rootView, immediate);
		mVerTranslateGesture.restart(rootView, immediate);
		mCurrentItem.doRestart(rootView, immediate);
	}

	@Override
	public void lockDragItem() {
		mDraggEnable = false;
	}

	@Override
	public void unlockDragItem() {
		mDraggEnable = true;
	}

	@Override
	public boolean isStationaryGallery() {
		// True only when no fling, drag or first-model swap is in progress.
		return !mIsFling && !mIsDragging && !mFuzzyModel2Prefect;
	}

	public void setDefaultSelect(int index) {
		assert mAdapter != null;
		// Out-of-range indexes are ignored, so mCurrentIndex stays -1 if no valid index is ever
		// given.
		if (index < 0 || index > mAdapter.getItemCount() - 1) {
			return;
		} else {
			mCurrentIndex = index;
			mDefaultItemIndex = mCurrentIndex;
			// Fetched with isTagForReuse false, whereas fuzzyModel2Prefect and the neighbour loads
			// pass true.
			mCurrentItem = mAdapter.getItem(mCurrentIndex, this, false);
			if (mCurrentItem != null) {
				mFuzzyModel = mCurrentItem.getModel();
				addModel(mCurrentItem.getModel(),
						mCurrentItem.getDefaultTransform2d());
			}
		}
	}

	@Override
	public void requestShowMoreInfo() {
		// The footer is shown only for an unscaled, stationary item and only once; if the item has
		// no footer, mMoreShowing stays false.
		if (mCurrentItem != null && !mCurrentItem.isScaled(this)) {
			if (!mMoreShowing && isStationaryGallery()) {
				GlBitmapModel bitmapModel = (GlBitmapModel) mCurrentItem
						.getFooterModel(true);
				if (bitmapModel != null) {
					GlTransform2d start = mCurrentItem
							.getFooterModelGlTransform2d(bitmapModel);
					start.setOpacity(0f);
					addModel(bitmapModel, start);
					// Same centre, rotation and scale as the start with z set to 1, so the 300 ms
					// animation only fades opacity from 0 to 1.
					GlTransform2d dest = new GlTransform2d(new float[] {
							start.getCenter()[0], start.getCenter()[1], 1.0f },
							start.getRotation(), start.getScaleX(),
							start.getScaleY());
					dest.setOpacity(1.0f);
					animate(bitmapModel,
							new GlTransform2dAnimation(dest, 300L));
				} else {
					return;
				}
				mMoreShowing = true;
			}
		}
	}

	@Override
	public void requestHideMoreInfo() {
		if (mMoreShowing) {
			// The footer is removed at once without a fade; mMoreShowing is cleared whether or not
			// a footer existed.
			GlModel removeModel = mCurrentItem.getFooterModel(false);
			if (removeModel == null) {
				mMoreShowing = false;
				return;
			} else {
				removeModel(removeModel);
			}
			mMoreShowing = false;
		}
	}

	@Override
	public void requestRefreshBkgd(float opacity, long duration) {
		if (mBackgroundModel != null) {
			// Targets the screen centre with no rotation and unit scale, so only the opacity
			// changes in effect when the background already sits there.
			GlTransform2d dest = new GlTransform2d(new float[] {
					mWidth / 2f, mHeight / 2f, 1.0f }, 0f, 1.0f, 1.0f);
			dest.setOpacity(opacity);
			animate(mBackgroundModel, new GlTransform2dAnimation(dest, duration));
		}
	}

	private void onViewDragStart(View v, MotionEvent m) {
		// A drag starts only when dragging is unlocked, nothing else is moving and a single
		// pointer is down; any footer is hidden first.
		if (mDraggEnable) {
			if (isStationaryGallery()) {
				if (m.getPointerCount() < 2) {
					mIsDragging = true;
					requestHideMoreInfo();
				}
			}
		}
	}

	private void onViewDragEnd(View v, PointF velocity) {
		// Ends a drag exactly once and never while a fling is running. Both axis gestures are
		// re-enabled unconditionally so the next drag can choose its axis again.
		if (mIsDragging && !mIsFling) {
			mIsDragging = false;
			if (mDrag2Close) {
				onBack();
				mDrag2Close = false;
			} else {
				flingItems(v, velocity);
			}
		}
		mHorTranslateGesture.setIsEnabled(true);
		mVerTranslateGesture.setIsEnabled(true);
	}

	@Override
	public boolean isLockedDragItem() {
		return !mDraggEnable;
	}

	private void onViewHorizontalDragging(View v, MotionEvent m, PointF origin,
			PointF translation) {
		onItemHorizontalDragging(v, m, origin, translation);
	}

	private void onViewVerticalDragging(View v, MotionEvent m, PointF origin,
			PointF translation) {
		onItemVerticalDragging(v, m, origin, translation);
	}

	private void onItemHorizontalDragging(View v, MotionEvent m, PointF origin,
			PointF translation) {
		if (mIsDragging) {
			// A scaled picture or a multi-touch move pans inside the current item; otherwise all
			// three items slide together to page.
			if (mCurrentItem.isScaled(v) || m.getPointerCount() >= 2) {
				mCurrentItem.doMovePic(translation, v);
			} else {
				dragItems(translation, v);
			}
		}
	}

	private void onItemVerticalDragging(View v, MotionEvent m, PointF origin,
			PointF translation) {
		// A vertical move on an unscaled item is taken as drag-to-close. On a scaled item it pans
		// instead and unlocks both axes, so the pan can continue in any direction.
		if (!mCurrentItem.isScaled(v)) {
			mDrag2Close = true;
			mCurrentItem.doVerticalDragPic(translation, v);
		} else {
			mDrag2Close = false;
			mCurrentItem.doMovePic(translation, v);
			mHorTranslateGesture.setIsEnabled(true);
			mVerTranslateGesture.setIsEnabled(true);
		}
	}

	private void loadmoreItems() {
		// Neighbours take the current item's rotation. The previous one is placed left and the
		// next one right, and each is skipped at its end of the adapter.
		if (mCurrentIndex > 0) {
			mPrevItem = mAdapter.getItem(mCurrentIndex - 1, this, true);
			addModel(mPrevItem.getModel(), mPrevItem.getDefaultTransform2d());
			mPrevItem.autoFit2Screen(this, ScreenStatus.LEFT_OF_CURRENTSCREEN,
					mCurrentItem.getCurrentGlTransform2d().getRotation());
		}
		if (mCurrentIndex < mAdapter.getItemCount() - 1) {
			mNextItem = mAdapter.getItem(mCurrentIndex + 1, this, true);
			addModel(mNextItem.getModel(), mNextItem.getDefaultTransform2d());
			mNextItem.autoFit2Screen(this, ScreenStatus.RIGHT_OF_CURRENTSCREEN,
					mCurrentItem.getCurrentGlTransform2d().getRotation());
		}
	}

	private void fuzzyModel2Prefect() {
		mFuzzyModel2Prefect = true;
		final GlGalleryItem item = mAdapter.getItem(mCurrentIndex, this, true);
		addModel(item.getModel(), item.getDefaultTransform2d());
		GlTransform2d trans = mCurrentItem.getCurrentGlTransform2d();
		// Displayed size of the first model is its scale times its bitmap size. Example: a 200×150
		// bitmap at scale 3 gives 600×450, so a 1200×900 replacement gets sx = sy = 0.5 and starts
		// at the same on-screen size.
		float wid = trans.getScaleX()
				* ((GlBitmapModel) mCurrentItem.getModel()).getBitmap()
						.getWidth();
		float heig = trans.getScaleY()
				* ((GlBitmapModel) mCurrentItem.getModel()).getBitmap()
						.getHeight();
		float sx = wid
				/ ((GlBitmapModel) item.getModel()).getBitmap().getWidth();
		float sy = heig
				/ ((GlBitmapModel) item.getModel()).getBitmap().getHeight();
		final GlTransform2d defaultTrans = new GlTransform2d(new float[] {
				trans.getCenter()[0], trans.getCenter()[1], 1.0f },
				trans.getRotation(), sx, sy, 1.0f);
		GlTransform2d fuzzyTrans = mCurrentItem.getCurrentGlTransform2d();
		final GlTransform2d destTrans = item.getFit2ScreenGlTransform2d(this,
				ScreenStatus.CURRENTSCREEN, trans.getRotation());
		float destWid = destTrans.getScaleX()
				* ((GlBitmapModel) item.getModel()).getBitmap().getWidth();
		float desHeig = destTrans.getScaleY()
				* ((GlBitmapModel) item.getModel()).getBitmap().getHeight();
		// If the fitted size differs from the current one by more than 2 pixels in either
		// dimension, the models cross-fade over 300 ms. Otherwise the new model is placed opaque
		// at once and the swap finishes immediately.
		if (Math.abs(destWid - wid) > 2f || Math.abs(desHeig - heig) > 2f) {
			defaultTrans.setOpacity(0.0f);
			transform(item.getModel(), defaultTrans);
			fuzzyTrans.setOpacity(0.0f);
			animate(
					mCurrentItem.getModel(),
					new GlTransform2dAnimation(fuzzyTrans, 300L));
			animate(item.getModel(), new GlTransform2dAnimation(destTrans,
					300L, new GlAnimationListener() {

						@Override
						public void onAnimationStart(GlAnimation animation) {
						}

						@Override
						public void onAnimationEnd(GlAnimation animation) {
							// Cancel also finishes the swap, so mFuzzyModel2Prefect cannot stay
							// set and block input.
							notifyfuzzyModel2PrefectFinished(item, destTrans);
						}

						@Override
						public void onAnimationCancel(GlAnimation animation) {
							notifyfuzzyModel2PrefectFinished(item, destTrans);
						}
					}));
		} else {
			defaultTrans.setOpacity(1.0f);
			transform(item.getModel(), defaultTrans);
			notifyfuzzyModel2PrefectFinished(item, destTrans);
		}
	}

	private void notifyfuzzyModel2PrefectFinished(final GlGalleryItem item,
			final GlTransform2d destTrans) {
		// Removes the first model, adopts the new item as current and reopens input, then snaps
		// the item to the animation's target centre, rotation and x scale.
		removeModel(mCurrentItem.getModel());
		mCurrentItem = item;
		mFuzzyModel2Prefect = false;
		mCurrentItem.fastLocatePic(
				new PointF(destTrans.getCenter()[0], destTrans.getCenter()[1]),
				destTrans.getRotation(), destTrans.getScaleX());
		requestShowMoreInfo();
	}

	private GlTransform2d getDefaultGlTransform2d(GlBitmapModel model) {
		return new GlTransform2d(new float[] { mWidth / 2f, mHeight / 2f, 1.0f },
				0f, 1.0f, 1.0f);
	}

	private void flingItems(View v, PointF velocity) {
		// A scaled item runs its own fling inside the picture, and mIsFling clears when it
		// finishes; only an unscaled item pages.
		if (!mIsFling) {
			mIsFling = true;
			if (mCurrentItem.isScaled(v)) {
				mCurrentItem.doFlingPic(v, new Runnable() {
					@Override
					public void run() {
						mIsFling = false;
					}
				});
			} else {
				// getFlipDirection returns 1, -1 or 0; a 0 falls to default and snaps everything
				// back.
				switch (getFlipDirection(velocity)) {
				case Flip.BACKWARD:
					flipBackward(v);
					break;
				case Flip.FORWARD:
					flipForward(v);
					break;
				default:
					cancelFlip(v);
					break;
				}
			}
		}
	}

	/**
	 * Neighbours return to their side slots and the current item returns to centre. Only the
	 * current item's callback clears mIsFling and shows the footer again.
	 */
	private void cancelFlip(View v) {
		float rotation = mCurrentItem.getCurrentGlTransform2d().getRotation();
		if (mNextItem != null)
			mNextItem.doFlingPic(v, null, getNextItemScreen(rotation));
		if (mPrevItem != null)
			mPrevItem.doFlingPic(v, null, getPrevItemScreen(rotation));
		if (mCurrentItem != null)
			mCurrentItem.doFlingPic(v, new Runnable() {
				@Override
				public void run() {
					mIsFling = false;
					requestShowMoreInfo();
				}
			}, ScreenStatus.CURRENTSCREEN);
	}

	private void flipBackward(View v) {
		if (mNextItem != null) {
			final GlGalleryItem deleteItem = mNextItem;
			float rotation = mCurrentItem.getCurrentGlTransform2d()
					.getRotation();
			// The next item is removed only if a previous item still exists when its animation
			// ends. At the first item it instead bounces back to its neighbour slot and is kept.
			mNextItem.doFlingPic(v, new Runnable() {
				@Override
				public void run() {
					if (!isReachedFirst()) {
						removeModel(deleteItem.getModel());
					}
				}
			}, getNextItemFlingScreen(false, rotation));
		}
		// At the first item the current picture just springs back to centre.
		if (isReachedFirst()) {
			mCurrentItem.doFlingPic(v, new Runnable() {
				@Override
				public void run() {
					mIsFling = false;
					requestShowMoreInfo();
				}
			}, ScreenStatus.CURRENTSCREEN);
		} else {
			float rotation = mCurrentItem.getCurrentGlTransform2d()
					.getRotation();
			mCurrentItem.doFlingPic(v, null,
					getCurrentItemFlingScreen(false, rotation));
			mPrevItem.doFlingPic(v, new Runnable() {
				@Override
				public void run() {
					// Shifts the window one step back. Example: at index 5, next becomes item 5,
					// current becomes item 4, and item 3 is loaded as the new previous; at index 1
					// the previous becomes null.
					mNextItem = mCurrentItem;
					mCurrentItem = mPrevItem;
					mCurrentIndex--;
					if (mCurrentIndex - 1 >= 0) {
						mPrevItem = mAdapter.getItem(mCurrentIndex - 1,
								GlGallery.this, true);
						addModel(mPrevItem.getModel(),
								mPrevItem.getDefaultTransform2d());
						float rotation = mCurrentItem
								.getCurrentGlTransform2d().getRotation();
						transform(
								mPrevItem.getModel(),
								mPrevItem.autoFit2Screen(GlGallery.this,
										getPrevItemScreen(rotation), rotation));
					} else {
						mPrevItem = null;
					}
					mIsFling = false;
					requestShowMoreInfo();
				}
			}, ScreenStatus.CURRENTSCREEN);
		}
	}

	private void flipForward(View v) {
		if (mPrevItem != null) {
			final GlGalleryItem deleteItem = mPrevItem;
			float rotation = mCurrentItem.getCurrentGlTransform2d()
					.getRotation();
			mPrevItem.doFlingPic(v, new Runnable() {
				@Override
				public void run() {
					if (!isReachedLast()) {
						removeModel(deleteItem.getModel());
					}
				}
			}, getPrevItemFlingScreen(true, rotation));
		}
		// At the last item the current picture just springs back to centre.
		if (isReachedLast()) {
			mCurrentItem.doFlingPic(v, new Runnable() {
				@Override
				public void run() {
					mIsFling = false;
					requestShowMoreInfo();
				}
			}, ScreenStatus.CURRENTSCREEN);
		} else {
			float rotation = mCurrentItem.getCurrentGlTransform2d()
					.getRotation();
			mCurrentItem.doFlingPic(v, null,
					getCurrentItemFlingScreen(true, rotation));
			mNextItem.doFlingPic(v, new Runnable() {
				@Override
				public void run() {
					// Shifts the window one step forward. Example: with 10 items at index 8, the
					// gallery moves to index 9, and since 10 > 9 the next item becomes null.
					mPrevItem = mCurrentItem;
					mCurrentItem = mNextItem;
					mCurrentIndex++;
					if (mCurrentIndex + 1 <= mAdapter.getItemCount() - 1) {
						mNextItem = mAdapter.getItem(mCurrentIndex + 1,
								GlGallery.this, true);
						addModel(mNextItem.getModel(),
								mNextItem.getDefaultTransform2d());
						float rotation = mCurrentItem
								.getCurrentGlTransform2d().getRotation();
						transform(
								mNextItem.getModel(),
								mNextItem.autoFit2Screen(GlGallery.this,
										getNextItemScreen(rotation), rotation));
					} else {
						mNextItem = null;
					}
					mIsFling = false;
					requestShowMoreInfo();
				}
			}, ScreenStatus.CURRENTSCREEN);
		}
	}

	/**
	 * All loaded items get the same translation, so neighbours stay in their side slots while
	 * paging.
	 */
	private void dragItems(PointF translation, View v) {
		if (mCurrentItem != null) {
			mCurrentItem.doDragPic(translation, v);
		}
		if (mPrevItem != null) {
			mPrevItem.doDragPic(translation, v);

		}
		if (mNextItem != null) {
			mNextItem.doDragPic(translation, v);
		}
	}

	private void notifyOrientationChanged(View v, int newOrientation) {
		float rotation = 0f;
		float prevRotation = 0f;
		boolean flag = true;
		if (mCurrentItem != null) {
			prevRotation = mCurrentItem.getCurrentGlTransform2d().getRotation();
			// The current item handles the new orientation first. Its resulting rotation then
			// places the neighbours on the correct sides.
			flag = mCurrentItem.onOrientationChanged(v, newOrientation, 1, true);
			rotation = mCurrentItem.getCurrentGlTransform2d().getRotation();
		}
		if (mNextItem != null) {
			mNextItem.onOrientationChanged(v, rotation,
					getNextItemScreen(rotation), false);
		}
		if (mPrevItem != null) {
			mPrevItem.onOrientationChanged(v, rotation,
					getPrevItemScreen(rotation), false);
		}
		if (flag) {
			float offset = Math.abs(prevRotation - rotation);
			// A quarter turn swaps the two gestures' angle ranges. Example: going from rotation 0
			// to 90 gives the horizontal gesture 60 to 120 and the vertical one -60 to 60.
			if (offset == 90f || offset == 270f) {
				float v_min_angle = mVerTranslateGesture.getMinAngle();
				float v_max_angle = mVerTranslateGesture.getMaxAngle();
				mVerTranslateGesture.setMinAngle(mHorTranslateGesture
						.getMinAngle());
				mVerTranslateGesture.setMaxAngle(mHorTranslateGesture
						.getMaxAngle());
				mHorTranslateGesture.setMinAngle(v_min_angle);
				mHorTranslateGesture.setMaxAngle(v_max_angle);
			}
			requestHideMoreInfo();
		}
	}

	private boolean isReachedFirst() {
		return mPrevItem == null;
	}

	private boolean isReachedLast() {
		return mNextItem == null;
	}

	/**
	 * Uses the screen axis that matches the item's rotation and the centre of that axis. Example:
	 * at rotation 0 with mWidth 1080, the centre is 540. Velocity -800 with the item centred at
	 * 400 gives FORWARD; centred at 600 it gives a cancel.
	 */
	private int getFlipDirection(PointF velocity) {
		final int FORWARD = 1;
		final int BACKWARD = -1;
		final int CANCELFLIP = 0;
		GlTransform2d transform = mCurrentItem.getCurrentGlTransform2d();
		// Rotations other than 0, 90 and 180 fall through to the last branch and are treated like
		// 270.
		int rotation = (int) transform.getRotation();
		int center;
		if (rotation == 0 || rotation == 180) {
			center = mWidth / 2;
		} else {
			center = mHeight / 2;
		}
		float velocity_point;
		if (rotation == 0 || rotation == 180) {
			velocity_point = velocity.x;
		} else {
			velocity_point = velocity.y;
		}
		float trans_point;
		if (rotation == 0 || rotation == 180) {
			trans_point = transform.getCenter()[0];
		} else {
			trans_point = transform.getCenter()[1];
		}
		int result = FORWARD;
		if (velocity_point <= 0f && trans_point >= center) {
			result = CANCELFLIP;
		}
		else if ((velocity_point > 0f && trans_point <= center)) {
			result = CANCELFLIP;
		} else if (rotation == 0) {
			result = (velocity.x <= 0f) ? (FORWARD) : (BACKWARD);
		} else if (rotation == 90) {
			result = (velocity.y >= 0f) ? (FORWARD) : (BACKWARD);
		} else if (rotation == 180) {
			result = (velocity.x >= 0f) ? (FORWARD) : (BACKWARD);
		} else {
			result = (velocity.y <= 0f) ? (FORWARD) : (BACKWARD);
		}
		return result;
	}

	private int getNextItemScreen(float rotation) {
		// The next item sits on the left at rotation 90 or 180 and on the right otherwise;
		// getPrevItemScreen mirrors this, so at rotation 0 the previous item is on the left.
		boolean onLeft = rotation == 180 || rotation == 90;
		return onLeft ? ScreenStatus.LEFT_OF_CURRENTSCREEN
				: ScreenStatus.RIGHT_OF_CURRENTSCREEN;
	}

	private int getPrevItemScreen(float rotation) {
		boolean onLeft = rotation == 270 || rotation == 0;
		return onLeft ? ScreenStatus.LEFT_OF_CURRENTSCREEN
				: ScreenStatus.RIGHT_OF_CURRENTSCREEN;
	}

	/**
	 * A forward flip brings the next item to centre. A backward flip sends it to the far slot, or
	 * only to its neighbour slot when there is no previous item.
	 */
	private int getNextItemFlingScreen(boolean forward, float rotation) {
		return forward ? ScreenStatus.CURRENTSCREEN
				: rotation != 0 && rotation != 270 ? isReachedFirst() ? ScreenStatus.LEFT_OF_CURRENTSCREEN
						: ScreenStatus.SCREEN_LEFT
						: isReachedFirst() ? ScreenStatus.RIGHT_OF_CURRENTSCREEN
								: ScreenStatus.SCREEN_RIGHT;
	}

	/**
	 * Operator precedence makes mIsTablet irrelevant here. Forward moves the current item left at
	 * rotation 0 or 270, backward moves it left at 90 or 180, and any other case moves it right.
	 */
	private int getCurrentItemFlingScreen(boolean forward, float rotation) {
		return forward ? mIsTablet && rotation == 0 || rotation == 270
				|| !mIsTablet && rotation == 0 || rotation == 270 ? ScreenStatus.LEFT_OF_CURRENTSCREEN
				: ScreenStatus.RIGHT_OF_CURRENTSCREEN
				: mIsTablet && rotation == 90 || rotation == 180
						|| !mIsTablet && rotation == 90 || rotation == 180 ? ScreenStatus.LEFT_OF_CURRENTSCREEN
						: ScreenStatus.RIGHT_OF_CURRENTSCREEN;
	}

	/**
	 * A backward flip brings the previous item to centre. Forward sends it left at rotation 0 or
	 * 270 and right otherwise, and only to its neighbour slot when there is no next item.
	 */
	private int getPrevItemFlingScreen(boolean forward, float rotation) {
		return forward ? mIsTablet
				&& rotation == 0 || rotation == 270 || !mIsTablet
				&& rotation == 0 || rotation == 270 ? isReachedLast() ? ScreenStatus.LEFT_OF_CURRENTSCREEN
				: ScreenStatus.SCREEN_LEFT
				: isReachedLast() ? ScreenStatus.RIGHT_OF_CURRENTSCREEN
						: ScreenStatus.SCREEN_RIGHT
				: ScreenStatus.CURRENTSCREEN;
	}

	/**
	 * Removes the neighbours, the current model and the background; any footer model is left as it
	 * is.
	 */
	private void release() {
		if (mPrevItem != null) {
			removeModel(mPrevItem.getModel());
		}
		if (mNextItem != null) {
			removeModel(mNextItem.getModel());
		}
		if (mCurrentItem != null) {
			removeModel(mCurrentItem.getModel());
		}
		if (mBackgroundModel != null) {
			removeModel(mBackgroundModel);
		}
	}

	@Override
	public int getViewportWidth() {
		return mWidth;
	}

	@Override
	public int getViewportHeight() {
		return mHeight;
	}

	// Screen slots that gallery items are placed or flung into.
	private static class ScreenStatus {

		private static final int SCREEN_LEFT = -3;
		private static final int LEFT_OF_CURRENTSCREEN = -1;
		private static final int CURRENTSCREEN = 1;
		private static final int RIGHT_OF_CURRENTSCREEN = 3;
		private static final int SCREEN_RIGHT = 5;
	}

	/**
	 * These match the values getFlipDirection returns. The cancel value 0 has no constant here and
	 * is handled by the switch's default branch.
	 */
	private static class Flip {

		private static final int FORWARD = 1;
		private static final int BACKWARD = -1;
	}
}
