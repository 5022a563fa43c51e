/*
 * Builds one popup for the bookshelf screen, either a function menu or a search bar, chosen by the
 * type passed to the constructor. The constructor reads the "data" preferences, sizes the window,
 * inflates and wires the layout, and only then wraps that layout in the popup, since the popup
 * needs the finished view. Menu choices write sort order, list mode, download filter and
 * cloud/local flags back to those preferences. Each choice is then reported through the two
 * listener interfaces, which must be set before the user taps anything.
 */
package com.galvovex.dps.main.shelf.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.main.shelf.impl.IOnPopListOnClickListener;
import com.galvovex.dps.main.shelf.impl.IOnPopSearchOnClickListener;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.Constant;

public class ShelfFunctionPopupMenu {
	/**
	 * Sort key passed to the list listener when the default order button is chosen; the other
	 * buttons pass "name", "date" or "booktype".
	 */
	public static final String SORT_DEFAULT = "sort_default";
	private Context mContext;
	private PopupWindow mPopupWindow;
	private RelativeLayout popupLayout;
	private IOnPopSearchOnClickListener mOnPopSearchOnClickListener;
	private IOnPopListOnClickListener mIOnPopListOnClickListener;
	private LinearLayout mLListFunction;
	private RelativeLayout mLSearchFunction;
	/**
	 * Compared with Constant.POPTYPE[0]: equal means the function menu, and any other value means
	 * the search bar, both in building the layout and in showing it.
	 */
	private int mPopType;// 记录popupwindow的类型
	private int mWidth;
	private int mHeight;
	private SharedPreferences mSp;
	/**
	 * One shared editor; every put below is committed at once, so each toggle is persisted as soon
	 * as it is clicked.
	 */
	private SharedPreferences.Editor editor;
	/**
	 * Mirrors the stored list mode flag for the current shelf and is flipped in place by the list
	 * mode item.
	 */
	private boolean isListMode = false;
	/**
	 * Mirrors Constant.FUNCTION_UNDOWNLOAD, which is a single key shared by both shelves.
	 */
	private boolean isUnDownload = false;

	public ShelfFunctionPopupMenu(Context context, int poptype) {
		this.mContext = context;
		this.mPopType = poptype;
		mSp = mContext.getSharedPreferences("data", Activity.MODE_PRIVATE);
		editor = mSp.edit();
		initWindowSize();
		initLayout();
		initPopupMenu();
	}

	private void initWindowSize() {
		// Phones take the full screen size; pads use a fixed 220 by 300 size converted through
		// AndroidUtils.transform.
		if (!DPSApplication.isPad) {
			int[] wAh = AndroidUtils.getScreenWidthAndHeight(mContext);
			mWidth = wAh[0]; // view的宽度
			mHeight = wAh[1]; // view的高度
		} else {
			mWidth = AndroidUtils.transform(220);
			mHeight = AndroidUtils.transform(300);
		}
	}

	private void initLayout() {
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		{
			popupLayout = (RelativeLayout) mInflater.inflate(
					R.layout.pop_notific, null);
			mLListFunction = (LinearLayout) popupLayout
					.findViewById(R.id.layout_list);
			mLSearchFunction = (RelativeLayout) popupLayout
					.findViewById(R.id.layout_search);
			// Both panels live in one layout; the unused one is set to GONE rather than removed.
			if (mPopType == Constant.POPTYPE[0]) {
				mLListFunction.setVisibility(View.VISIBLE);
				mLSearchFunction.setVisibility(View.GONE);
				LinearLayout layout_sort = (LinearLayout) popupLayout
						.findViewById(R.id.ll_sort_out);
				LinearLayout layout_list_mode = (LinearLayout) popupLayout
						.findViewById(R.id.ll_list_mode);
				LinearLayout layout_undownload = (LinearLayout) popupLayout
						.findViewById(R.id.ll_undownload);
				LinearLayout layout_download = (LinearLayout) popupLayout
						.findViewById(R.id.ll_download);
				LinearLayout llImport = (LinearLayout) popupLayout
						.findViewById(R.id.ll_import);
				TextView list_import = (TextView) popupLayout
						.findViewById(R.id.tv_undownload);
				TextView list_mode = (TextView) popupLayout
						.findViewById(R.id.tv_list_mode);
				TextView view = (TextView) popupLayout
						.findViewById(R.id.tv_import);
				initDisticShowView(layout_sort, list_import, list_mode);
				RadioGroup orderType = (RadioGroup) popupLayout
						.findViewById(R.id.layout_order);
				int lstOrderType;
				// The saved order is a view id, kept separately for the cloud and local shelves
				// and picked by "cloudshelf_show"; if nothing is saved, the default button's id is
				// used.
				if (mSp.getBoolean("cloudshelf_show", false)) {
					lstOrderType = mSp.getInt(Constant.ORDERTYPE_CLOUD,
							R.id.rb_order_default);
				} else {
					lstOrderType = mSp.getInt(Constant.ORDERTYPE_LOCAL,
							R.id.rb_order_default);
				}
				// Restores the saved choice by marking the matching button checked with the check
				// icon and clearing the rest. This runs before the change listener is attached, so
				// the restore does not fire a sort callback or dismiss the popup. Every child of
				// the group is cast to RadioButton.
				for (int i = 0; i < orderType.getChildCount(); i++) {
					if (orderType.getChildAt(i).getId() == lstOrderType) {
						((RadioButton) orderType.getChildAt(i)).setChecked(true);
						((RadioButton) orderType.getChildAt(i))
								.setCompoundDrawablesWithIntrinsicBounds(
										null,
										null,
										mContext.getResources().getDrawable(
												R.drawable.checked_icon), null);
						orderType.performClick();
					} else {
						((RadioButton) orderType.getChildAt(i))
								.setChecked(false);
						((RadioButton) orderType.getChildAt(i))
								.setCompoundDrawablesWithIntrinsicBounds(
										null,
										null,
										mContext.getResources().getDrawable(
												android.R.color.transparent),
										null);
					}
				}
				orderType
						.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(RadioGroup parent,
									int id) {
								// Saves the new button id under the same cloud or local key used
								// when restoring it. The listener is called without a null check,
								// so setOnPopListOnClickListener must already have been called.
								resetOrderType(parent, id);
								switch (id) {
								case R.id.rb_order_default:
									mIOnPopListOnClickListener
											.onPopListOrderByTypeClick(SORT_DEFAULT);
									break;
								case R.id.rb_order_name:
									mIOnPopListOnClickListener
											.onPopListOrderByTypeClick("name");
									break;
								case R.id.rb_order_time:
									mIOnPopListOnClickListener
											.onPopListOrderByTypeClick("date");
									break;
								case R.id.rb_order_type:
									mIOnPopListOnClickListener
											.onPopListOrderByTypeClick("booktype");
									break;
								}
								// Any order choice closes the popup right away.
								mPopupWindow.dismiss();
							}

							private void resetOrderType(RadioGroup parent,
									int id) {
								if (mSp.getBoolean("cloudshelf_show", false)) {
									mSp.edit()
											.putInt(Constant.ORDERTYPE_CLOUD,
													id).commit();
								} else {
									mSp.edit()
											.putInt(Constant.ORDERTYPE_LOCAL,
													id).commit();
								}
							}
						});
				layout_sort.setOnClickListener(mViewClickListener);
				layout_list_mode.setOnClickListener(mViewClickListener);
				layout_undownload.setOnClickListener(mViewClickListener);
				layout_download.setOnClickListener(mViewClickListener);
				llImport.setOnClickListener(mViewClickListener);
			} else {
				mLListFunction.setVisibility(View.GONE);
				mLSearchFunction.setVisibility(View.VISIBLE);
				initSearch(popupLayout);
			}
		}

	}

	/**
	 * 按类型初始化
	 */
	private void initDisticShowView(LinearLayout layout_sort,
			TextView list_import, TextView list_mode) {
		// Sets the two state fields and the item labels from preferences. The labels name the mode
		// the user can switch to, not the current one. For example, with list mode false the item
		// reads function_list_mode. With the undownload filter true it reads function_cloud_all
		// and the sort item is hidden.
		isUnDownload = mSp.getBoolean(Constant.FUNCTION_UNDOWNLOAD, false);
		if (!mSp.getBoolean("cloudshelf_show", false)) {
			isListMode = mSp.getBoolean(Constant.MODE_LOCALLIST, false);
			if (!isListMode) {
				list_mode.setText(mContext.getResources().getString(
						R.string.function_list_mode));
			} else {
				list_mode.setText(mContext.getResources().getString(
						R.string.function_list_shelf));
			}
			if (!isUnDownload) {
				list_import
						.setText(R.string.function_cloud_undownload);
			} else {
				list_import
						.setText(R.string.function_cloud_all);
			}
			if (!isUnDownload) {
				list_import
						.setText(R.string.function_cloud_undownload);
				layout_sort.setVisibility(View.VISIBLE);
			} else {
				list_import
						.setText(R.string.function_cloud_all);
				layout_sort.setVisibility(View.GONE);
			}
		} else {
			// The cloud branch differs from the local one only in reading Constant.MODE_CLOUDLIST;
			// the download filter handling is the same.
			isListMode = mSp.getBoolean(Constant.MODE_CLOUDLIST, false);
			if (!isListMode) {
				list_mode.setText(mContext.getResources().getString(
						R.string.function_list_mode));
			} else {
				list_mode.setText(mContext.getResources().getString(
						R.string.function_list_shelf));
			}
			if (!isUnDownload) {
				list_import
						.setText(R.string.function_cloud_undownload);
			} else {
				list_import
						.setText(R.string.function_cloud_all);
			}
			if (!isUnDownload) {
				list_import
						.setText(R.string.function_cloud_undownload);
				layout_sort.setVisibility(View.VISIBLE);
			} else {
				list_import
						.setText(R.string.function_cloud_all);
				layout_sort.setVisibility(View.GONE);
			}
		}
	}

	private void initSearch(View popView) {
		final EditText mSearchEditText = (EditText) popView
				.findViewById(R.id.edt_search);
		final TextView mTvSearchCancel = (TextView) popView
				.findViewById(R.id.tv_search_cancel);
		// The cancel button doubles as the search button.
		mTvSearchCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Searches only when the trimmed text is non-empty, but passes the untrimmed text.
				// The popup closes in either case.
				if (mSearchEditText.getText().toString().trim().length() > 0) {
					mOnPopSearchOnClickListener.onPopSearchOnClick(mSearchEditText
							.getText().toString());
				}
				mPopupWindow.dismiss();
			}
		});

		mSearchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The label checks the untrimmed length. So for input of two spaces it reads "搜索",
				// yet a tap only dismisses, because the trimmed text is empty.
				if (s.toString().length() > 0) {
					mTvSearchCancel.setText("搜索");
				} else {
					mTvSearchCancel.setText("取消");
				}
			}
		});
	}

	private void initPopupMenu() {
		if (!DPSApplication.isPad) {
			// Phones get a full-width popup and pads one that wraps its content; both get a
			// transparent background.
			mPopupWindow = new myPopupWindow(popupLayout, WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.WRAP_CONTENT, false);
			mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		} else {
			mPopupWindow = new myPopupWindow(popupLayout, WindowManager.LayoutParams.WRAP_CONTENT,
					WindowManager.LayoutParams.WRAP_CONTENT, false);
			mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		}
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mPopupWindow.setOutsideTouchable(true);
		// Focusable so the search field can take keyboard input; with outside touch enabled, a tap
		// outside dismisses the popup.
		mPopupWindow.setFocusable(true);

		// The host window is dimmed here, when the menu is built, not when it is shown. The
		// context must be an Activity, or these casts fail.
		WindowManager.LayoutParams params = ((Activity) mContext).getWindow()
				.getAttributes();
		params.alpha = 0.8f;
		params.dimAmount = 0.5f;
		((Activity) mContext).getWindow().setAttributes(params);
		((Activity) mContext).getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DIM_BEHIND);

		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				WindowManager.LayoutParams params = ((Activity) mContext)
						.getWindow().getAttributes();
				// Only the window alpha is put back to 1 on dismiss.
				params.alpha = 1f;
				((Activity) mContext).getWindow().setAttributes(params);
			}
		});

	}

	public void showPopupWindow(View anchor) {
		// The function menu drops below the given anchor. The search bar ignores the anchor and is
		// placed relative to its own layout: as a drop-down on API 24 and at the top-left corner
		// (0, 0) otherwise.
		if (mPopType == Constant.POPTYPE[0]) {
			mPopupWindow.showAsDropDown(anchor, 0, 0);
		} else {
			if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.N) { // 7.0
				mPopupWindow.showAsDropDown(popupLayout, 0, 0);
			} else {
				mPopupWindow.showAtLocation(popupLayout, Gravity.NO_GRAVITY,
						0, 0);
			}
		}
	}

	public void closePopupWindow() {
		// Safe to call at any time, because a dismiss on an already hidden popup has no effect.
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
		}
	}

	/**
	 * Configuration.orientation is 0 for undefined, 1 for portrait and 2 for landscape. So this
	 * returns false only in portrait and true for every other value.
	 */
	public boolean judgeTheORIENTATION() {
		int orientation_state = mContext.getResources().getConfiguration().orientation;
		if (orientation_state == 0) {
			return true;
		} else if (orientation_state == 1) { // 纵向屏
			return false;
		}
		return true;
	}

	// OnClickListener的接口，实现想要实现的功能
	View.OnClickListener mViewClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Every branch, including unknown ids, ends with the dismiss after the switch.
			switch (v.getId()) {
			case R.id.ll_sort_out:
				mIOnPopListOnClickListener.onPopListSortOnClick();
				break;

			case R.id.ll_list_mode:
				// Flips list mode and writes the same value to both the local and cloud keys, so
				// the two shelves stay in the same mode after a toggle.
				if (isListMode) {
					isListMode = false;
				} else {
					isListMode = true;
				}
				editor.putBoolean(Constant.MODE_LOCALLIST, isListMode).commit();
				editor.putBoolean(Constant.MODE_CLOUDLIST, isListMode).commit();
				mIOnPopListOnClickListener.onPopListListModeOnClick();
				break;
			case R.id.ll_undownload:
				// Marks the cloud shelf as shown and commits that before flipping and saving the
				// undownload filter. The branch below reads "cloudshelf_show" only after this
				// commit.
				editor.putBoolean("cloudshelf_show", true).commit();
				if (isUnDownload) {
					isUnDownload = false;
				} else {
					isUnDownload = true;
				}
				editor.putBoolean(Constant.FUNCTION_UNDOWNLOAD, isUnDownload)
						.commit();
				if (mSp.getBoolean("cloudshelf_show", false)) {
					mIOnPopListOnClickListener
							.onPopListCloudAllOrUnDownloadOnClick();
				} else {
					mIOnPopListOnClickListener.onPopListImportOnClick();
				}
				break;
			case R.id.ll_download:
				// Switching to the downloaded shelf clears the cloud flag, so later sort and list
				// mode reads use the local keys.
				editor.putBoolean("cloudshelf_show", false).commit();
				if (mIOnPopListOnClickListener != null) {
					mIOnPopListOnClickListener.onPopListDownloadOnClick();
				}
				break;
			case R.id.ll_import:
				if (mIOnPopListOnClickListener != null) {
					mIOnPopListOnClickListener.onPopListImportOnClick();
				}
				break;
			default:
				break;
			}
			mPopupWindow.dismiss();
		}
	};

	/**
	 * Needed only for the search type; the search button calls it without a null check.
	 */
	public void setOnPopSearchOnClickListener(
			IOnPopSearchOnClickListener OnPopSearchOnClickListener) {
		this.mOnPopSearchOnClickListener = OnPopSearchOnClickListener;
	}

	/**
	 * Needed for the function type; the sort order, sort item, list mode and undownload items call
	 * it without a null check.
	 */
	public void setOnPopListOnClickListener(
			IOnPopListOnClickListener OnPopListOnClickListener) {
		this.mIOnPopListOnClickListener = OnPopListOnClickListener;
	}
}
