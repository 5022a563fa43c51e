/*
 * Builds one sub module block: a header with an optional tag title and an optional more link,
 * above a content area. The content area holds one SubModuleContentView variant, chosen from the
 * module type and style. The chosen content view is kept so that orientation changes can be passed
 * on to it. The more link opens ModuleMoreActivity with the module and sub module ids. The
 * constructor stores every argument before calling initView, because initView and
 * initModuleContent read those fields.
 */
package com.galvovex.dps.main.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvovex.dps.db.cf.entity.SaleBook;
import com.galvovex.dps.db.cf.entity.SubModule;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.Constant;

import java.util.ArrayList;

public class SubModuleView extends LinearLayout {

	private Context mContext;
	private LayoutInflater mInflater;
	private ViewGroup mSubModuleContentView;
	private ContentView mContentView;
	private TextView mSubTopMenuLeftTextView;
	private TextView mSubTopMenuRightTextView;
	private SubModule mSubModule;
	private ArrayList<SaleBook> mSaleBooks;
	private String mModuleStyle;
	private com.galvovex.dps.db.cf.entity.Module mModule;
	private String mStyleColor;
	private String mIsSingleKeyword;
	private String mModuleType;

	/**
	 * An isSingleKeyword of "0" turns on both header texts; any other value, including null or
	 * empty, hides them.
	 */
	public SubModuleView(Context context, com.galvovex.dps.db.cf.entity.Module module, SubModule subModule,
			ArrayList<SaleBook> saleBooks, String moduleStyle, String moduleType,String isSingleKeyword,String styleColor) {
		super(context);
		mContext = context;
		mModule = module;
		mSubModule = subModule;
		mModuleStyle = moduleStyle;
		mModuleType = moduleType;
		mStyleColor = styleColor;
		mIsSingleKeyword = isSingleKeyword;
		mSaleBooks = saleBooks;
		initView();
	}

	private void initView() {
		mInflater = LayoutInflater.from(mContext);
		View subModuleView = mInflater.inflate(R.layout.module_sub_layout, this);
		mSubModuleContentView = (ViewGroup) subModuleView
				.findViewById(R.id.module_sub_content_layout);

		mSubTopMenuLeftTextView = (TextView) subModuleView
				.findViewById(R.id.topmenu_sub_left_textview);
		mSubTopMenuRightTextView = (TextView) subModuleView
				.findViewById(R.id.topmenu_sub_rght_textview);
		mSubTopMenuRightTextView.setOnClickListener(mClickListener);

		// The title needs both a non-empty tag name and isSingleKeyword "0"; otherwise GONE
		// removes it from the layout so it takes no space.
		if (!TextUtils.isEmpty(mSubModule.getTagName()) && !TextUtils.isEmpty(mIsSingleKeyword) && mIsSingleKeyword.equals("0")) {
			mSubTopMenuLeftTextView.setText(mSubModule.getTagName());
		}else {
			mSubTopMenuLeftTextView.setVisibility(View.GONE);

		}
		
		if (!TextUtils.isEmpty(mIsSingleKeyword) && mIsSingleKeyword.equals("0")) {
			// mStyleColor must be a string that Color.parseColor accepts, or this call throws
			// during construction.
			mSubTopMenuRightTextView.setTextColor(Color.parseColor(mStyleColor));
			mSubTopMenuRightTextView.setVisibility(View.VISIBLE);
			
		}else {
			mSubTopMenuRightTextView.setVisibility(View.GONE);
		}
		initModuleContent(mModuleStyle, mModuleType, mSaleBooks);
	}

	/**
	 * Home modules match the style against entries 0 to 3 of Constant.ARRAY_MODULE_STYLES; entries
	 * 1 and 3 both use SubModuleContentView2 with the style passed on. A null or unmatched style,
	 * a null type or an unknown type adds nothing and leaves mContentView null.
	 */
	private void initModuleContent(String moduleStyle, String moduleType, ArrayList<SaleBook> saleBooks) {
		ContentView contentView = null;
		if (moduleType != null) {
			if (moduleType.equals("home")) {
				if (moduleStyle != null) {
					if (moduleStyle.equals(Constant.ARRAY_MODULE_STYLES.get(0))) {
						contentView = new SubModuleContentView1(mContext);
						((SubModuleContentView1) contentView).setBooks(saleBooks);
					} else if (moduleStyle.equals(Constant.ARRAY_MODULE_STYLES
							.get(1))) {
						contentView = new SubModuleContentView2(mContext, moduleStyle);
						((SubModuleContentView2) contentView).setBooks(saleBooks);
					} else if (moduleStyle.equals(Constant.ARRAY_MODULE_STYLES
							.get(2))) {
						contentView = new SubModuleContentView3(mContext);
						((SubModuleContentView3) contentView).setBooks(saleBooks);
					} else if (moduleStyle.equals(Constant.ARRAY_MODULE_STYLES
							.get(3))) {
						contentView = new SubModuleContentView2(mContext, moduleStyle);
						((SubModuleContentView2) contentView).setBooks(saleBooks);
					}
					if (contentView != null) {
						mContentView = contentView;
						mSubModuleContentView.addView(contentView.getView());
					}
				}
			} else if (moduleType.equals("course")) {
				if (saleBooks != null && saleBooks.size() > 0) {
					// Course modules lay every book out in one row, because the column count is
					// the list size: 4 books give a 4-column grid. A null or empty list adds no
					// view.
					contentView = new SubModuleContentView4(mContext, saleBooks.size(), "style1");
					((SubModuleContentView4) contentView).setBooks(saleBooks);
				}
				if (contentView != null) {
					mContentView = contentView;
					mSubModuleContentView.addView(contentView.getView());
				}
			}
		}

	}

	public void updateBooks() {

	}

	/**
	 * Passed on only when initModuleContent added a content view; otherwise the call is ignored.
	 */
	public void onDirectionChanged(int orientation) {
		if (mContentView != null) {
			mContentView.onDirectionChanged(orientation);
		}
	}

	View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.topmenu_sub_rght_textview:
				gotoMoreActivity();
				break;

			default:
				break;
			}
		}

	};

	/**
	 * The sub module's tag name is sent as the "moduleName" extra alongside both ids.
	 */
	public void gotoMoreActivity() {
		Intent intent = new Intent(getContext(), ModuleMoreActivity.class);
		intent.putExtra("moduleId", mModule.getId());
		intent.putExtra("subModuleId", mSubModule.getId());
		intent.putExtra("moduleName", mSubModule.getTagName());
		getContext().startActivity(intent);
	}
}
