/*
 * Top menu bar built from an inflated layout whose back, search and bookmark buttons all forward
 * their view id to one ButtonOnClick. It starts invisible; showView() reveals the status bar,
 * slides the bar in, refreshes the bookmark icon from the activity and stops the parent from
 * intercepting touches, and clearView() undoes these steps. The context must be an EpubActivity,
 * and the view must be attached before showView() or clearView(), since both call getParent().
 */
package org.oblefen.menu;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galvovex.dps.core.EpubActivity;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.gradationscroll.StatusBarUtil;

public class EpubPageTopMenu extends FrameLayout {
	private Context context;
	private RelativeLayout btnViews;
	private LayoutInflater layoutInflater;
	private ButtonOnClick allButtonOnClick;
	/**
	 * Time in milliseconds of the latest touch event delivered to this view's onTouchEvent.
	 */
	public long touchTime;
	private ImageView mIvBookMark;

	public EpubPageTopMenu(Context context) {
		super(context);
		this.context = context;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		btnViews = (RelativeLayout) layoutInflater.inflate(
				R.layout.page_top_menu_epub_new, null);

		ImageView btnBack = (ImageView) btnViews.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(onClickListener);

		ImageView btnSearch = (ImageView) btnViews.findViewById(R.id.btn_search);
		btnSearch.setOnClickListener(onClickListener);

		mIvBookMark = (ImageView) btnViews.findViewById(R.id.btn_mark);
		mIvBookMark.setOnClickListener(onClickListener);

		initViews();
	}

	private void initViews() {
		addView(btnViews, new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, AndroidUtils.transform(75)));
		setVisibility(View.INVISIBLE);
	}

	public void showView() {
		Log.i("showview", "visible=====>>>>>");
		StatusBarUtil.showTopStatusBar((Activity) context);
		Animation ainm1 = AnimationUtils.loadAnimation(context,
				com.syteria.readerx.R.anim.push_top_in);
		setVisibility(View.VISIBLE);
		startAnimation(ainm1);
		updateBookMarkBtnState();
		// Stops the parent and its ancestors from intercepting touch events while the bar is
		// shown; clearView() lifts this again.
		getParent().requestDisallowInterceptTouchEvent(true);
	}

	public void clearView() {
		StatusBarUtil.hideTopStatusBar((Activity) context);
		Animation ainm2 = AnimationUtils.loadAnimation(context,
				com.syteria.readerx.R.anim.push_top_out);
		startAnimation(ainm2);
		setVisibility(View.INVISIBLE);
		getParent().requestDisallowInterceptTouchEvent(false);
	}

	/**
	 * allButtonOnClick must be set through setAllButtonClick before any button is clicked, since
	 * each case calls it without a null check.
	 */
	OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				allButtonOnClick.buttonClick(v.getId());
				break;

			case R.id.btn_search:
				allButtonOnClick.buttonClick(v.getId());
				break;

			case R.id.btn_mark:
				allButtonOnClick.buttonClick(v.getId());
				// ismark() is read after the callback has run, so the icon is chosen from the
				// state the callback left.
				if (((EpubActivity)context).ismark()){
					mIvBookMark.setImageResource(R.drawable.epub_btn_bookmark);
				}else{
					mIvBookMark.setImageResource(R.drawable.epub_btn_bookmark_marked);
				}
				break;

			default:
				break;
			}
		}
	};

	public void setHandler(Handler h) {
	}
	
	/**
	 * 释放资源
	 */
	public void releaseResource() {
		// Only the field is cleared; the inflated child stays added to this FrameLayout until
		// EpubPageMenu calls removeAllViews() right after this method.
		if (btnViews != null) {
			btnViews.destroyDrawingCache();
			btnViews.clearAnimation();
			btnViews = null;
		}
	}	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touchTime = System.currentTimeMillis();
		LogTag.w("View", String.valueOf(touchTime));
		return super.onTouchEvent(event);
	}

	/**
	 * 设置所有按钮的点击事件
	 * 
	 * @param btnButtonOnClick
	 */
	public void setAllButtonClick(ButtonOnClick btnButtonOnClick) {
		this.allButtonOnClick = btnButtonOnClick;
	}

	public void updateBookMarkBtnState() {
		if (!((EpubActivity) context).ismark()) {
			mIvBookMark.setImageResource(R.drawable.epub_btn_bookmark);
		} else {
			mIvBookMark.setImageResource(R.drawable.epub_btn_bookmark_marked);
		}
	}
}
