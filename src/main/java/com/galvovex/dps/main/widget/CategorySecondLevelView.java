/*
 * Shows a titled grid of text cells in two or three columns, with a toggle that switches between
 * the first defaultShowCount entries and the full list. setTableData stores the list and picks the
 * slice to show. addItems then rebuilds every cell, giving the cells of a row one line count taken
 * from the longest text in that row, and pads a short last row with filler cells. onClick either
 * flips the collapsed state and rebuilds from the stored list, or reports the tapped index to the
 * listener.
 */
package com.galvovex.dps.main.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.founderreader.R;

import java.util.List;

public class CategorySecondLevelView extends RelativeLayout implements View.OnClickListener {
	
	public static final String TAG = "CategorySecondLevelView";
	/**
	 * 12dp converted to pixels for the current screen, used as the top and bottom padding of every
	 * cell; the field initializer runs after the RelativeLayout constructor, so getResources is
	 * already usable here.
	 */
	public final int DEFAULT_PADDING = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
	
	private TextView mTitleTv;
	private TextView mShowMoreTv;
	private TableView mTableView;
	
	/**
	 * When false, setTableData always shows the whole list and setHasShowMore hides the toggle
	 * view.
	 */
	private boolean hasShowMore = true;
	private int defaultShowCount = 18;//默认显示数目
	private boolean isShowMore = false;//是否显示全部
	
	private OnItemClickListener listener;
	
	/*默认2列*/
	private int mColumnCount  = 2;
	
	/*列表数据*/
	private List<String> mTableData;
	
	public CategorySecondLevelView(Context context) {
		this(context, null);
	}
	
	public CategorySecondLevelView(Context context, AttributeSet attrs) {
		super(context,attrs);
		initView(context);
		initEvent();
	}
	
	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.category_second_level_view, this);
		mTitleTv = (TextView) findViewById(R.id.category_second_level_title);
		mShowMoreTv = (TextView) findViewById(R.id.category_second_level_show_more);
		
		if(DPSApplication.isPadTemp){
			mTitleTv.setTextSize(15f);
			mShowMoreTv.setTextSize(14f);
		}
		
		mTableView = (TableView) findViewById(R.id.category_second_level_tv);
	}
	private void initEvent() {
		mShowMoreTv.setOnClickListener(this);
	}
	/**
	 * 设置标题
	 * @param title
	 */
	public void setTitle(String title){
		mTitleTv.setText(title);
	}
	/**
	 * 设置列数
	 * @param columnCount
	 */
	public void setColumnCount(int columnCount){
		// Read by addItems at build time: 2 selects the two-column line rules and any other value
		// the three-column rules, so set it before setTableData.
		mColumnCount = columnCount;
		if(mTableView != null){
			mTableView.setColumnCount(columnCount);
		}
	}
	/**
	 * 设置列表数据
	 * @param tableData
	 */
	public void setTableData(List<String> tableData) {
		// The list is kept in mTableData, and it is what gets redrawn when the toggle is pressed.
		mTableData = tableData;
	
		// With a null list nothing is rebuilt and the cells from the previous call stay on screen.
		if(mTableData == null){
			return;
		}
		// Collapsed only when the toggle is enabled and not expanded; e.g. 25 entries with the
		// default count of 18 show entries 0 to 17, while 10 entries are shown whole.
		if(hasShowMore && !isShowMore){
			if(tableData.size()>defaultShowCount){
				addItems(tableData.subList(0, defaultShowCount));
			}else {
				addItems(tableData);
			}
		}else {
			addItems(tableData);
		}
	}

	/***
	 * 根据设置添加item
	 * 
	 * @param data
	 */
	private void addItems(List<String> data) {
		if (data == null) {
			return;
		}
		// Each call starts from an empty table, so rebuilding on a toggle never duplicates cells.
		mTableView.removeAllViews();
		int size = data.size();
		for (int i = 0; i < data.size(); i++) {
			TextView TextView = new TextView(getContext());
			TextView.setTextColor(getResources().getColor(R.color.category_default_text_color));
			TextView.setPadding(0, DEFAULT_PADDING, 0, DEFAULT_PADDING);
			TextView.setBackgroundColor(Color.WHITE);
			TextView.setGravity(Gravity.CENTER);
			// The rules treat index i as column i % 2 or i % 3 and give every cell in a row the
			// same line count, so a row's cells match in height.
			if (mColumnCount == 2) {
				// Two columns: 2 lines if either text in the pair is longer than 12 characters,
				// else 1; e.g. a 27-character name at index 4 and "Art" at index 5 both get 2
				// lines.
				switch (i % 2) {
				case 0:
					if (size == i + 1) {// 如果是最后一个
						if (data.get(i).length() > 12) {
							TextView.setLines(2);
						} else {
							TextView.setLines(1);
						}
					} else if(size > i +1){
						if (data.get(i).length() > 12
								|| data.get(i + 1).length() > 12) {// 获得当前文字和其下一个文字长度判断行数,如果大于12,行数两行
							TextView.setLines(2);
						} else {
							TextView.setLines(1);//否则一行
						}
					}
					break;

				case 1://当行数为偶数时,需要看其前一个与当前文字长度和判断行数
					if (data.get(i - 1).length() > 12
							|| data.get(i).length() > 12) {
						TextView.setLines(2);
					} else {
						TextView.setLines(1);
					}
					break;
				}

			} else {
				// 3列比较复杂,需要判断行数
				switch (i % 3) {
				// Three columns: 3 lines if any text in the row is longer than 16 characters, 2 if
				// any is longer than 8, else 1; the first column looks ahead to as many as two
				// neighbours, depending on how many entries remain.
				case 0:
					if (i + 1 == size) {
						// 最后,
						if (data.get(i).length() > 16) {//第一列文字的长度大于16
							TextView.setLines(3);
						} else {
							if (data.get(i).length() > 8) {
								TextView.setLines(2);
							} else {
								TextView.setLines(1);
							}
						}
					} else {
						if (i + 2 == size) {//倒数第二个
							if (data.get(i).length() > 16 || data.get(i + 1).length() > 16) {//或长度大于16
								TextView.setLines(3);
							} else if (data.get(i).length() > 8 || data.get(i + 1).length() > 8) {
								TextView.setLines(2);
							} else {
								TextView.setLines(1);
							}
						} else {
							if (data.get(i).length() > 16
									|| data.get(i + 1).length() > 16
									|| data.get(i + 2).length() > 16) {
								TextView.setLines(3);
							} else if (data.get(i).length() > 8
									|| data.get(i + 1).length() > 8
									|| data.get(i + 2).length() > 8) {
								TextView.setLines(2);
							} else {
								TextView.setLines(1);
							}
						}
					}
					break;

				// The middle column looks back one and ahead one, or only back when it holds the
				// last entry.
				case 1:
					if (i + 1 == size) {
						// 最后,后一个为空
						if (data.get(i).length() > 16 || data.get(i - 1).length() > 16) {
							TextView.setLines(3);
						} else if (data.get(i).length() > 8 || data.get(i - 1).length() > 8) {
							TextView.setLines(2);
						} else {
							TextView.setLines(1);
						}
					} else {

						if (data.get(i).length() > 16
								|| data.get(i + 1).length() > 16
								|| data.get(i - 1).length() > 16) {
							TextView.setLines(3);
						} else if (data.get(i).length() > 8
								|| data.get(i + 1).length() > 8
								|| data.get(i - 1).length() > 8) {
							TextView.setLines(2);
						} else {
							TextView.setLines(1);
						}
					}
					break;
				// The last column only looks back, since it always has two entries before it.
				case 2:
					if (data.get(i).length() > 16 || data.get(i - 1).length() > 16
							|| data.get(i - 2).length() > 16) {
						TextView.setLines(3);
					} else if (data.get(i).length() > 8
							|| data.get(i - 1).length() > 8
							|| data.get(i - 2).length() > 8) {
						TextView.setLines(2);
					} else {
						TextView.setLines(1);
					}
					break;
				}
			}
			TextView.setText(data.get(i));
			// The tag is the index in the list passed in; the collapsed list is a prefix of the
			// stored one, so the index also matches mTableData.
			TextView.setTag(i);

			if (DPSApplication.isPadTemp) {
				TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			} else {
				TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			}

			mTableView.addView(TextView);
			TextView.setOnClickListener(this);
		}
		
		// Filler cells complete a short last row, counted from the table's own column count; e.g.
		// 20 entries in 3 columns leave 20 % 3 = 2, so one filler cell is added.
		int columnCount = mTableView.getColumnCount();
		//如果没有尾数，就不填充了
		int lastCount = data.size() % columnCount;
		if (lastCount != 0) {
			for (int i = lastCount; i < columnCount; i++) {
				TextView TextView = new TextView(getContext());
				TextView.setPadding(0, DEFAULT_PADDING, 0, DEFAULT_PADDING);
				TextView.setBackgroundColor(Color.WHITE);
				// White text on a white background, so the filler shows nothing yet still takes
				// the row's height; it gets no tag and no click listener.
				TextView.setText("kongde");
				TextView.setTextColor(getResources().getColor(com.syteria.readerx.R.color.white));
				TextView.setGravity(Gravity.CENTER);
				
				if (DPSApplication.isPadTemp) {
					TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				} else {
					TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				}
				// The filler copies the line count of the real cells in its row, worked out from
				// the last one or two entries.
				if (mColumnCount == 2) {
					//2列
					if (lastCount == 1) {
						if (data.get(size - 1).length() > 12) {
							TextView.setLines(2);
						} else {
							TextView.setLines(1);
						}
					}
				} else {
					if (lastCount == 1) {
						if (data.get(size - 1).length() > 16) {
							TextView.setLines(3);
						} else if (data.get(size - 1).length() > 8) {
							TextView.setLines(2);
						} else {
							TextView.setLines(1);
						}
					} else {
						if (data.get(size - 1).length() > 16
								|| data.get(size - 2).length() > 16) {
							TextView.setLines(3);
						} else if (data.get(size - 1).length() > 8
								|| data.get(size - 2).length() > 8) {
							TextView.setLines(2);
						} else {
							TextView.setLines(1);
						}
					}
				}
				mTableView.addView(TextView);
			}
		}
	}
	
	/**
	 * Nothing happens, the toggle included, until a listener has been set.
	 */
	@Override
	public void onClick(View view) {
	
		if(listener != null){
			
			// Cells created in addItems are given no id, so only the toggle view matches here.
			if(view.getId() == R.id.category_second_level_show_more){
				// Label and arrow are chosen from the state before the flip: expanding shows the
				// up arrow with the collapse text, and collapsing shows the down arrow with the
				// expand text.
				if(isShowMore){
					Drawable drawable= getResources().getDrawable(R.drawable.categoty_down_arrow);
			        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			        mShowMoreTv.setCompoundDrawables(null, null, drawable, null);
			        mShowMoreTv.setText("展开更多");
				}else {
					Drawable rawble= getResources().getDrawable(R.drawable.category_up_arrow);
					rawble.setBounds(0, 0, rawble.getMinimumWidth(), rawble.getMinimumHeight());
					mShowMoreTv.setCompoundDrawables(null, null, rawble, null);
					mShowMoreTv.setText("收起");
				}
				// Flip first, then rebuild from the stored list so setTableData sees the new
				// state, then notify the listener.
				isShowMore = !isShowMore;
				setTableData(mTableData);
				listener.onShowMoreClick(view);
			}else {
				// Only views carrying an Integer tag report a click; -1 stands for no position.
				int position = -1 ;
				if (view.getTag() instanceof Integer) {
					position = (Integer) view.getTag();
				}
				if (position != -1) {
					listener.onTableClick(this,view,position);
				}
			}
			
		}
	}
	/**
	 * onTableClick receives this view as rootView, the tapped cell and its index in the list.
	 */
	public interface OnItemClickListener{
		void onShowMoreClick(View clickedView);
		void onTableClick(View rootView,View clickedView,int position);
	}
	/**
	 * 设置是否拥有展示全部,默认拥有
	 * @param hasShowMore
	 */
	public void setHasShowMore(boolean hasShowMore) {
		// Only the flag and visibility change; the cells are rebuilt on the next setTableData.
		this.hasShowMore = hasShowMore;
		mShowMoreTv.setVisibility(hasShowMore?VISIBLE:GONE);
	}
	/**
	 * 设置默认显示数目,默认18条
	 * @param defaultShowCount
	 */
	public void setDefaultShowCount(int defaultShowCount) {
		// Takes effect on the next setTableData call; the current cells are not rebuilt.
		this.defaultShowCount = defaultShowCount;
	}
	
	public void setOnItemClickListener(OnItemClickListener l){
		listener = l;
	}
}
