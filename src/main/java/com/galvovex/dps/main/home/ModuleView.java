/*
 * A home-screen channel block: the view inflates a header row and a content container, then fills
 * the container with one SubModuleView per sub-module of the given ModuleData, passing each its
 * sale books looked up by sub-module id. The constructor builds everything only when the data
 * carries a Module; a Module-less data hides the view, and null data leaves it uninflated. The
 * header text, the "view all" visibility and an accent colour come from the Module and the view
 * type. The colour is stored and handed to every sub-view, so initModuleStyle must run before
 * initSubModuleView. Tapping the header's right area opens one of four list screens.
 */
package com.galvovex.dps.main.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.db.cf.entity.Module;
import com.galvovex.dps.db.cf.entity.SaleBook;
import com.galvovex.dps.db.cf.entity.SubModule;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 首页面：频道（模块）视图
 * 
 */
public class ModuleView extends LinearLayout {
	/**
	 * Compared with the type argument to pick the styling branch and the "more" screen.
	 */
	public static final String MODULE_TYPE_1 = "home";
	public static final String MODULE_TYPE_2 = "course";
	private Context mContext;
	private LayoutInflater mInflater;
	private ViewGroup mModuleContentView;
	private ImageView mTopMenuLeftImageView;
	private TextView mTopMenuLeftTextView;
	private TextView mTopMenuRightTextView;
	private RelativeLayout mTopMenuRightLayout;
	private Module mModule;
	private ModuleData mModuleData;
	/**
	 * First sub-module of the last non-empty rebuild; its id is sent as "subModuleId" by the
	 * "more" screens.
	 */
	private SubModule mSubModule;
	private String mModuleType;
	private String mModuleStyle;
	/**
	 * Null until initModuleStyle sets it, so it reaches the sub-views as null when the type
	 * matches neither constant.
	 */
	private String mStyleColor;
	private ViewGroup mSubModuleContentView;
	/**
	 * Kept so orientation changes reach every sub-view; cleared on each rebuild.
	 */
	private ArrayList<SubModuleView> mSubModuleViews = new ArrayList<SubModuleView>();

	public ModuleView(Context context, ModuleData moduleData, String type) {
		super(context);
		this.mContext = context;
		this.mModuleType = type;
		this.mModuleData = moduleData;
		// With null data nothing is inflated, so later initSubModuleView calls do nothing because
		// the content container stays null.
		if (mModuleData != null) {
			mModule = mModuleData.getModule();
			if (mModule != null) {
				initView();
			} else {
				ModuleView.this.setVisibility(View.GONE);
			}
		}
	}

	private void initView() {
		mInflater = LayoutInflater.from(mContext);
		// Passing this as the parent attaches the layout to this view, so root is this view.
		View root = mInflater.inflate(R.layout.module_layout, this);
		mModuleContentView = (ViewGroup) root.findViewById(R.id.module_content_layout);
		mTopMenuLeftImageView = (ImageView) root.findViewById(R.id.topmenu_left_image);
		mTopMenuLeftTextView = (TextView) root.findViewById(R.id.topmenu_left_textview);
		mTopMenuRightTextView = (TextView) root.findViewById(R.id.topmenu_rght_textview);
		// When the DPSApplication.isPadTemp flag is set, both header texts drop to 14sp.
		if (DPSApplication.isPadTemp) {
			mTopMenuLeftTextView.setTextSize(14.0f);
			mTopMenuRightTextView.setTextSize(14.0f);
		}
		mTopMenuRightLayout = (RelativeLayout) root.findViewById(R.id.topmenu_right_layout);
		mTopMenuRightLayout.setOnClickListener(mClickListener);

		String isShowModuleName = mModule.getIsShowModuleName();
		// Only the exact string "1" shows the module name; any other value hides it.
		if (isShowModuleName.equals("1")) {
			mTopMenuLeftTextView.setText(mModule.getModuleName());
			mTopMenuLeftTextView.setVisibility(View.VISIBLE);
		} else {
			mTopMenuLeftTextView.setVisibility(View.GONE);
		}
		//1代表显示查看全部  0  代表不显示
		String isSingleKeyword = mModule.getIsSingleKeyword();
		// The emptiness check comes first, so a null or empty flag hides "view all" like any value
		// other than "1".
		if(!StringUtil.isEmpty(isSingleKeyword) && isSingleKeyword.equals("1")){
			mTopMenuRightTextView.setVisibility(View.VISIBLE);
		}else{
			mTopMenuRightTextView.setVisibility(View.GONE);
		}

		// Default style, replaced only by a value listed in Constant.ARRAY_MODULE_STYLES, so a
		// null or unknown style falls back to it.
		mModuleStyle = "hr6";
		String style = mModule.getModuleStyle();
		if (style != null && Constant.ARRAY_MODULE_STYLES.contains(style)) {
			mModuleStyle = style;
		}

		// 初始化模块样式，主要是样式颜色
		initModuleStyle(mModuleStyle, mModuleType);
		// 初始化子模块视图,子模块对应的碎片显示
		initSubModuleView();
	}

	/**
	 * 初始化模块样式，主要是样式颜色
	 * 
	 * @param moduleStyle
	 * @param type
	 * 
	 */
	public void initModuleStyle(String moduleStyle, String type) {
		// For "home", the first four listed styles map to green, red, blue and orange; any other
		// listed style keeps the green default. Example: a style equal to entry 2 gives "#5ac8fb".
		if (type != null && type.equals(MODULE_TYPE_1)) {
			if (moduleStyle != null) {
				int resId = R.drawable.down_arrow;
				String color = "#5bae73";
				// 1,绿色
				if (moduleStyle.equals(Constant.ARRAY_MODULE_STYLES.get(0))) {
					color = "#5bae73";
					resId = R.drawable.down_arrow;
				}
				// 2，红色
				else if (moduleStyle.equals(Constant.ARRAY_MODULE_STYLES.get(1))) {
					color = "#ff6666";
					resId = R.drawable.down_arrow;
				}
				// 3,蓝色
				else if (moduleStyle.equals(Constant.ARRAY_MODULE_STYLES.get(2))) {
					color = "#5ac8fb";
					resId = R.drawable.down_arrow;
				}
				// 4,橙色
				else if (moduleStyle.equals(Constant.ARRAY_MODULE_STYLES.get(3))) {
					color = "#e69b2e";
					resId = R.drawable.down_arrow;
				}
				mStyleColor = color;
				mContext.getResources().getDrawable(resId);
				// The colour fills the left image as a solid background and tints the "view all"
				// text.
				mTopMenuLeftImageView.setBackgroundColor(Color.parseColor(color));
				mTopMenuRightTextView.setTextColor(Color.parseColor(color));
			}
		} else if (type != null && type.equals(MODULE_TYPE_2)) {
			// For "course" the left image is hidden, the colour is fixed to blue, and "view all"
			// is always shown with its label and no drawables, overriding the hide chosen in
			// initView.
			mTopMenuLeftImageView.setVisibility(View.GONE);
			int resId = R.drawable.down_arrow;
			String color = "#5ac8fb";
			mStyleColor = color;
			mContext.getResources().getDrawable(resId);
			mTopMenuRightTextView.setVisibility(View.VISIBLE);
			mTopMenuRightTextView.setText("查看全部");
			mTopMenuRightTextView.setTextColor(Color.parseColor(color));
			mTopMenuRightTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
	}

	/**
	 * 初始化子模块视图,子模块对应的碎片显示
	 * 
	 */
	public void initSubModuleView() {
		// Needs the inflated container; clearing old views and the list first keeps repeated calls
		// from duplicating sub-views.
		if (mModuleData != null && mModuleContentView != null) {
			if (mModuleContentView != null) {
				mModuleContentView.removeAllViews();
			}
			mSubModuleViews.clear();

			ArrayList<SubModule> subModules = mModuleData.getSubModules();
			HashMap<String, ArrayList<SaleBook>> saleBookMap = mModuleData.getSaleBookMap();
			if (subModules != null && subModules.size() > 0) {
				// 记录第一个子模块，用于“更多”跳转
				mSubModule = subModules.get(0);
				for (SubModule subModule : subModules) {
					// Books are null for a sub-module whose id has no map entry.
					ArrayList<SaleBook> saleBooks = saleBookMap.get(subModule.getId());
					// 根据子模块个数添加子模块视图
					SubModuleView subModuleView = new SubModuleView(mContext, mModule, subModule, saleBooks, mModuleStyle, mModuleType,mModule.getIsSingleKeyword(),mStyleColor);
					mSubModuleViews.add(subModuleView);
					mModuleContentView.addView(subModuleView);
				}
			}
		}
	}

	/**
	 * 更新子模块视图,子模块对应的碎片显示
	 * 
	 */
	public void updateSubModuleView(ModuleData moduleData) {
		// Only the sub-views are rebuilt; the Module, header and colour stay as they were.
		this.mModuleData = moduleData;
		if (this.mModuleData != null) {
			// 初始化子模块视图,子模块对应的碎片显示
			initSubModuleView();
		}
	}

	/**
	 * Orientation changed handler
	 * 
	 */
	public void onDirectionChanged(int orientation) {
		if (mSubModuleViews != null && mSubModuleViews.size() > 0) {
			for (SubModuleView subModuleView : mSubModuleViews) {
				subModuleView.onDirectionChanged(orientation);
			}
		}
	}

	View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			// 更多
			case R.id.topmenu_right_layout:
				// Checked in order: module id "recommend", then "guesslike", then the "course"
				// type, else the generic screen.
				if (mModule != null && !TextUtils.isEmpty(mModule.getId()) && mModule.getId().equals("recommend")) {
					gotoRecommendMoreActivity();
				} else if (mModule != null && !TextUtils.isEmpty(mModule.getId()) && mModule.getId().equals("guesslike")) {
					gotoGuessLikeMoreActivity();
				} else if (mModuleType != null && mModuleType.equals(MODULE_TYPE_2)) {
					gotoCourseMoreActivity();
				} else {
					gotoMoreActivity();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Re-reads the Module and sets visibility only; header and sub-views are not rebuilt.
	 */
	public void updateModuleData(ModuleData newModuleData) {
		this.mModuleData = newModuleData;
		if (this.mModuleData != null) {
			mModule = mModuleData.getModule();
			if (mModule != null) {
				updateView(mModule);
			} else {
				ModuleView.this.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Same steps as updateModuleData.
	 */
	public void ModuleData(ModuleData newModuleData) {
		this.mModuleData = newModuleData;
		if (this.mModuleData != null) {
			mModule = mModuleData.getModule();
			if (mModule != null) {
				updateView(mModule);
			} else {
				ModuleView.this.setVisibility(View.GONE);
			}
		}
	}

	public void updateView(Module newModule) {
		if (newModule != null) {
			// Only an ison value of "1" shows the block; anything else hides it.
			if (newModule.getIson().equals("1")) {
				ModuleView.this.setVisibility(View.VISIBLE);
			} else {
				ModuleView.this.setVisibility(View.GONE);
			}
		}
	}

	public void gotoRecommendMoreActivity() {
		// Started from the view's own context with no extras.
		Intent intent = new Intent(getContext(), RecommendModuleMoreActivity.class);
		getContext().startActivity(intent);
	}

	public void gotoGuessLikeMoreActivity() {
		Intent intent = new Intent(getContext(), GuessLikeModuleMoreActivity.class);
		getContext().startActivity(intent);
	}

	public void gotoMoreActivity() {
		Intent moduleMoreIntent = new Intent(getContext(), ModuleMoreActivity.class);
		moduleMoreIntent.putExtra("moduleId", mModule.getId());
		// subModuleId is null when no sub-module has been recorded.
		moduleMoreIntent.putExtra("subModuleId", mSubModule != null ? mSubModule.getId() : null);
		moduleMoreIntent.putExtra("moduleName", mModule.getModuleName());
		getContext().startActivity(moduleMoreIntent);
	}

	public void gotoCourseMoreActivity() {
		// Same extras as gotoMoreActivity, sent to the course list screen.
		Intent moduleMoreIntent = new Intent(getContext(), CourseMoreActivity.class);
		moduleMoreIntent.putExtra("moduleId", mModule.getId());
		moduleMoreIntent.putExtra("subModuleId", mSubModule != null ? mSubModule.getId() : null);
		moduleMoreIntent.putExtra("moduleName", mModule.getModuleName());
		getContext().startActivity(moduleMoreIntent);
	}
}
