/*
 * Drives the pull-down-to-bookmark gesture on the reading view. MarkPageGesture calls
 * onMarkPageStart, then onMarkPage for each move, then onMarkPageEnd. Start checks that the page
 * is ready and resets the header, logo, arrow and overlay icon. Each move slides the page views
 * and the hint header by a third of the drag and flips mDoMarkWorked around a 4dp threshold. End
 * animates everything back and, once the page views settle, posts a main-thread runnable that adds
 * or removes the page's bookmark; mIsDoMarkPageReady and mDoMarkWorked carry the gesture's state
 * between these calls.
 */
package com.syteria.reader.ui.reading;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.syteria.reader.UmengManager;
import com.syteria.reader.domain.bookshelf.Annotation;
import com.syteria.reader.domain.bookshelf.Bookmark;
import com.syteria.reader.ui.reading.gestures.MarkPageGesture;
import com.syteria.readercore.R;
import com.syteria.util.PublicFunc;

import java.util.LinkedList;

public class BookMarkAnimationHelper implements MarkPageGesture.OnMarkPageDetectorListener {

	/**
	 * Base time in ms: each arrow rotation takes a fifth of it (200 ms), and the release animation
	 * scales it by how far the pages were pulled.
	 */
	public static final int ANIM_DURATION = 1000;
	
	private final ReadingFeature mReadingFeature;
	private final ReadingView mReadingView;
	
	private Context mContext;
	private Animation mRotateUpAnimation;
	private Animation mRotateDownAnimation;
	
	private View mRootView;
	
	private View mLogoView;
	private ImageView mPageMarkIcon;
	private View mDoMarkHeaderView;
	private TextView mDoMarkMsg;
	private ImageView mDoMarkIcon;
	
	/**
	 * Accumulated vertical translation of the page views, clamped so it never drops below 0.
	 */
	private float mPageViewAnimOffset;
	/**
	 * Translation of the hint header. It starts at minus the header's height, fully hidden above,
	 * and is clamped there from below, so it reaches 0 only after the pages have been pulled by
	 * the header's height.
	 */
	private float mDoMarkHeaderViewAnimOffset;
	
	// whether the pulldown is large than 4dp to do mark, user can update state by lift finger if this mark is false
	private boolean mDoMarkWorked = false;
	
	/**
	 * Set at gesture start from isDoMarkPageReady; move and end events do nothing while it is
	 * false.
	 */
	private boolean mIsDoMarkPageReady = false;
	
	private final Handler mNotifier;
	private final Runnable mDoBookMarkRunnable;
	
	public BookMarkAnimationHelper(Context context, ReadingFeature readingFeature, ReadingView readingView){
		mNotifier = new Handler(Looper.getMainLooper());
		// Runs after the page views finish sliding back. It restores the page's own mark icon and
		// hides the overlay icon. If the drag passed the threshold, it toggles the bookmark: it
		// removes every existing mark on the page when any exists, and otherwise adds a new one.
		// It then hides the pull-down background.
		mDoBookMarkRunnable = new Runnable() {
			
			@Override
			public void run() {
				getCurrentPageView().setIsHideMarkIcon(false);
				alphaAnimateView(mPageMarkIcon, 0.0f, 0.0f, 0, null);
				if(mDoMarkWorked){
					// do mark
					LinkedList<Annotation> marks = getCurrentPageView().getPageMarks();
					if (marks.size() > 0) {
						UmengManager.get().onEvent("V2_READING_GESTURE_BOOKMARK", "Delete");

						mReadingFeature.getReadingBook().removeAnnotation(marks,
								true);
					} else {
						
						UmengManager.get().onEvent("V2_READING_GESTURE_BOOKMARK", "Add");

						mReadingFeature.getReadingBook().addAnnotation(newBookmark());
					}
				}
				mRootView.setVisibility(View.INVISIBLE);
			}
		};
		
		mReadingFeature = readingFeature;
		mReadingView = readingView;
		mContext = context;
		// Both rotations fill after, so the arrow keeps pointing up or down between events.
		mRotateUpAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_up);
		mRotateDownAnimation = AnimationUtils.loadAnimation(context, R.anim.rotate_down);
		
		mRotateUpAnimation.setDuration(ANIM_DURATION/5);
		mRotateUpAnimation.setFillAfter(true);
		mRotateUpAnimation.setFillEnabled(true);
		
		mRotateDownAnimation.setDuration(ANIM_DURATION/5);
		mRotateDownAnimation.setFillAfter(true);
		mRotateDownAnimation.setFillEnabled(true);
		
		mRootView = mReadingView.findViewById(R.id.reading__reading_view__pull_down_background);
		
		mLogoView = mReadingView.findViewById(R.id.reading__reading_background_view__logo);
		mPageMarkIcon = (ImageView) mReadingView.findViewById(R.id.reading__reading_view__bookmark);
		mDoMarkHeaderView = mReadingView.findViewById(R.id.reading__reading_background_view__header);
		mDoMarkMsg = (TextView) mDoMarkHeaderView.findViewById(R.id.reading__reading_background_view__bookmark_hint);
		mDoMarkIcon = (ImageView) mDoMarkHeaderView.findViewById(R.id.reading__reading_background_view__arrow);
		
		// The overlay icon starts fully transparent.
		alphaAnimateView(mPageMarkIcon, 0.0f, 0.0f, 0, null);
	}
	
	@Override
	public void onMarkPageStart(MotionEvent e1, MotionEvent e2) {
		// Reading mode is reset to normal even when the page is not ready and the rest of the
		// gesture is ignored.
		mReadingFeature.changeReadingMode(ReadingMode.FLAG_NORMAL, 0);
		mIsDoMarkPageReady = isDoMarkPageReady();
		if(mIsDoMarkPageReady){
			mRootView.setVisibility(View.VISIBLE);
			mPageViewAnimOffset = 0f;
			mDoMarkWorked = false;
			mDoMarkHeaderViewAnimOffset = -mDoMarkHeaderView.getHeight();
			// A zero duration snaps the arrow to its down position at once; onMarkPage sets it
			// back to 200 ms for later reversals.
			mRotateDownAnimation.setDuration(0);
			mDoMarkIcon.startAnimation(mRotateDownAnimation);
			
			updateDoMarkHeaderView();
			
			// make DoMarkHeaderView appears at top
			animateView(mDoMarkHeaderView, 0.0f, 0.0f, 0.0f, mDoMarkHeaderViewAnimOffset,
					0, null);
			
			// make logo view appears at the middle of DoMarkHeaderView
			animateView(mLogoView, 0.0f, 0.0f, mDoMarkHeaderView.getHeight(), mDoMarkHeaderView.getHeight(),
					0, null);
			
			// hide the page's own mark icon and show the overlay icon only if the page is marked
			getCurrentPageView().setIsHideMarkIcon(true);
			
			if (!isPageMarked()) {
				alphaAnimateView(mPageMarkIcon, 0.0f, 0.0f, 0, null);
			} else {
				alphaAnimateView(mPageMarkIcon, 0.0f, 1.0f, 0, null);
			}
		}
	}

	@Override
	public void onMarkPage(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if(mIsDoMarkPageReady){
			
			// calculate whether big than 4dp
			if(!mDoMarkWorked && mDoMarkHeaderViewAnimOffset >= PublicFunc.dip2px(mContext, 4)){
				mDoMarkWorked = true;
				mDoMarkIcon.startAnimation(mRotateUpAnimation);
				updateDoMarkHeaderView();
			}
			// Pulling back below 4dp disarms the mark and rotates the arrow down again.
			if(mDoMarkWorked && mDoMarkHeaderViewAnimOffset < PublicFunc.dip2px(mContext, 4)){
				mDoMarkWorked = false;
				mDoMarkIcon.startAnimation(mRotateDownAnimation);
				mRotateDownAnimation.setDuration(ANIM_DURATION/5);
				updateDoMarkHeaderView();
			}
			// calculate pullDown offset
			mPageViewAnimOffset += distanceY/3;
			mDoMarkHeaderViewAnimOffset += distanceY/3;
			mPageViewAnimOffset = mPageViewAnimOffset < 0 ? 0 : mPageViewAnimOffset;
			mDoMarkHeaderViewAnimOffset = mDoMarkHeaderViewAnimOffset < -mDoMarkHeaderView.getHeight() ? -mDoMarkHeaderView.getHeight() : mDoMarkHeaderViewAnimOffset;
			
			// pullDown header with background
			if(!mDoMarkWorked){
				animateView(mDoMarkHeaderView, 0.0f, 0.0f, Math.min(0, mDoMarkHeaderViewAnimOffset), Math.min(0, mDoMarkHeaderViewAnimOffset),
						0, null);
			}
			
			// pullDown pageViews
			animateView(mReadingView.getShowingPagesView(), 0.0f, 0.0f, mPageViewAnimOffset, mPageViewAnimOffset,
					0, null);
		}
	}

	@Override
	public void onMarkPageEnd(MotionEvent e1, MotionEvent e2) {
		if(mIsDoMarkPageReady){
			// Release time scales with the pull relative to the page height. For example, 300px of
			// 1200px gives 300/1200*1000 = 250 ms, and a zero offset gives an instant return.
			int curDuration = (int) (mPageViewAnimOffset / mReadingView.getShowingPagesView().getHeight() * ANIM_DURATION);
			// restore appear logoView
			animateView(mLogoView, 0.0f, 0.0f, mDoMarkHeaderView.getHeight(), mDoMarkHeaderView.getHeight()/4,
					curDuration, null);
			
			// hide DoMarkHeaderView
			animateView(mDoMarkHeaderView, 0.0f, 0.0f, 0.0f, -mDoMarkHeaderView.getHeight(), 
					curDuration, null);
			
			// move page views back, then apply the bookmark change
			animateView(mReadingView.getShowingPagesView(), 0.0f, 0.0f, mPageViewAnimOffset, 0.0f,
					curDuration, new Animation.AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
							
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							// Posting defers the bookmark change and the view cleanup until after
							// this animation callback returns.
							mNotifier.post(mDoBookMarkRunnable);
						}
					});
		}
	}

	/**
	 * Every animation started here fills after, so a view keeps its translated position until the
	 * next animation replaces it; a zero duration therefore just moves the view instantly.
	 */
	private void animateView(View view, float dxFrom, float dxTo, float dyFrom, float dyTo,
			long duration, Animation.AnimationListener animListener) {
		TranslateAnimation anim = new TranslateAnimation(dxFrom, dxTo, dyFrom, dyTo);
		anim.setDuration(duration);
		anim.setFillAfter(true);
		anim.setFillEnabled(true);
		anim.setAnimationListener(animListener);
		view.startAnimation(anim);
	}
	
	private void alphaAnimateView(View view, float fromAlpha, float toAlpha,
			long duration, Animation.AnimationListener animListener) {
		AlphaAnimation alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
		alphaAnimation.setDuration(duration);
		alphaAnimation.setFillAfter(true);
		alphaAnimation.setFillEnabled(true);
		alphaAnimation.setAnimationListener(animListener);
		view.startAnimation(alphaAnimation);
	}
	
	/**
	 * Joins two strings: the action prompt (lift finger when armed, drag down otherwise), then
	 * remove or add depending on whether the page already has marks.
	 */
	private String getDoMarkMsgToast() {
		String toastString;
		if(mDoMarkWorked)
			toastString = mContext.getString(R.string.lift_finger);
		else
			toastString = mContext.getString(R.string.down_drag);
		if (isPageMarked())
			toastString += mContext.getString(R.string.remove_bookmark);
		else
			toastString += mContext.getString(R.string.add_bookmark);
		return toastString;
	}
	
	private int getDoMarkIconResouce() {
		// XOR picks the highlighted icon when the mark is armed on an unmarked page or unarmed on
		// a marked page, and the plain icon in the other two cases.
		int res = (mDoMarkWorked ^ isPageMarked()) ? R.drawable.reading__shared__bookmark_highlight
				: R.drawable.reading__shared__bookmark;
		return res;
	}

	private void updateDoMarkHeaderView(){
		mDoMarkMsg.setText(getDoMarkMsgToast());
		int res = getDoMarkIconResouce();
		// The overlay icon fades in over 200 ms when the highlight applies, and is hidden at once
		// otherwise.
		if (res == R.drawable.reading__shared__bookmark_highlight)
			alphaAnimateView(mPageMarkIcon, 0.0f, 1.0f, 200, null);
		else
			alphaAnimateView(mPageMarkIcon, 0.0f, 0.0f, 0, null);
	}
	
	private boolean isPageMarked(){
		return getCurrentPageView().getPageMarks().size() > 0;
	}
	
	private boolean isDoMarkPageReady(){
		// Order matters: getCurrentPageView dereferences the current page, so the null check must
		// come first.
		if (mReadingFeature.getCurrentPage() == null)
			return false;
		
		if (getCurrentPageView().getPageDrawable() == null)
			return false;

		if (mReadingFeature.getCurrentPage().getDocPageAnchor().isEmpty())
			return false;
		return true;
	}
	
	/**
	 * Builds a bookmark spanning the current page's start and end anchors. Its sample is up to 100
	 * characters of the page's text, or an empty string when there is none.
	 */
	private Bookmark newBookmark() {
		String text = getMarkText();
		if (TextUtils.isEmpty(text))
			text = "";
		
		Bookmark mark = (Bookmark) Annotation.newBookmark(null);
		mark.setBookId(mReadingFeature.getReadingBook().getItemId());
		mark.setSample(text);
		mark.setStartAnchor(mReadingFeature.getCurrentPageAnchor().getStartAnchor());
		mark.setEndAnchor(mReadingFeature.getCurrentPageAnchor().getEndAnchor());

		return mark;
	}
	
	private String getMarkText() {
		String text = mReadingFeature.getCurrentPageDrawable().getOriginalTextContent();
		if (text == null)
			text = null;
		else if (text.length() > 100)
			text = text.substring(0, 100);
		return text;
	}
	
	/**
	 * Casts the current page's view to DocPageView and needs a non-null current page; within a
	 * gesture it is reached only after isDoMarkPageReady passed.
	 */
	private DocPageView getCurrentPageView(){
		return (DocPageView) mReadingFeature.getCurrentPage().getPageView();
	}
}
