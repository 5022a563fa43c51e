/*
 * Shows a four-column grid of text cells built entirely in code, with no collapse toggle.
 * setTableData clears the table and adds one cell per entry, giving each cell the line count
 * needed by the longest text in its row. It then pads a short last row with blank filler cells of
 * matching height. Taps on real cells reach the listener with the entry's index.
 */
package com.galvovex.dps.main.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvovex.dps.founderreader.R;

import java.util.List;

public class CategoryThirdLevelView extends RelativeLayout implements
		View.OnClickListener {

	public static final String TAG = "CategoryThirdLevelView";
	/**
	 * 12dp in pixels, used as the vertical padding of each cell.
	 */
	public final int DEFAULT_PADDING = (int) TypedValue.applyDimension(
			TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());

	private TableView mTableView;

	private OnItemClickListener listener;

	public CategoryThirdLevelView(Context context) {
		this(context, null);
	}

	public CategoryThirdLevelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
		initEvent();
	}

	private void initView(Context context) {
		mTableView = new TableView(context);
		// The column count is fixed here at 4, and the line rules in setTableData assume four
		// columns.
		mTableView.setColumnCount(4);
		mTableView.setBackgroundColor(Color.parseColor("#E5E5E5"));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		addView(mTableView, params);
	}

	private void initEvent() {
	}

	/**
	 * 设置列表数据
	 * 
	 * @param tableData
	 */
	public void setTableData(List<String> tableData) {
		// 添加
		mTableView.removeAllViews();
		// Each call clears the table first; the list must not be null.
		int size = tableData.size();
		for (int i = 0; i < tableData.size(); i++) {
			TextView TextView = new TextView(getContext());
			TextView.setTextColor(getResources().getColor(
					R.color.category_default_text_color));
			TextView.setPadding(0, DEFAULT_PADDING, 0, DEFAULT_PADDING);
			TextView.setBackgroundColor(Color.WHITE);
			TextView.setGravity(Gravity.CENTER);

			// Line rule: 3 lines if any text in the cell's row is longer than 14 characters, 2 if
			// any is longer than 7, else 1; e.g. a row holding "History" (7) and "World
			// literature" (16) gets 3 lines in every cell.
			switch (i % 4) {
			case 0:
				// The first column looks ahead to up to three neighbours, fewer when the list ends
				// within the row, and only at itself when it is the last entry.
				if (i + 1 == size) {
					// 最后,
					if (tableData.get(i).length() > 14) {
						TextView.setLines(3);
					} else {
						if (tableData.get(i).length() > 7) {
							TextView.setLines(2);
						} else {
							TextView.setLines(1);
						}
					}
				} else {
					if (i + 2 == size) {
						if (tableData.get(i).length() > 14
								|| tableData.get(i + 1).length() > 14) {
							TextView.setLines(3);
						} else if (tableData.get(i).length() > 7
								|| tableData.get(i + 1).length() > 7) {
							TextView.setLines(2);
						} else {
							TextView.setLines(1);
						}
					} else {
						if (i + 3 == size) {
							if (tableData.get(i).length() > 14
									|| tableData.get(i + 1).length() > 14
									|| tableData.get(i + 2).length() > 14) {
								TextView.setLines(3);
							} else if (tableData.get(i).length() > 7
									|| tableData.get(i + 1).length() > 7
									|| tableData.get(i + 2).length() > 7) {
								TextView.setLines(2);
							} else {
								TextView.setLines(1);
							}
						} else {
							if (tableData.get(i).length() > 14
									|| tableData.get(i + 1).length() > 14
									|| tableData.get(i + 2).length() > 14
									|| tableData.get(i + 3).length() > 14) {
								TextView.setLines(3);
							} else if (tableData.get(i).length() > 7
									|| tableData.get(i + 1).length() > 7
									|| tableData.get(i + 2).length() > 7
									|| tableData.get(i + 3).length() > 7) {
								TextView.setLines(2);
							} else {
								TextView.setLines(1);
							}
						}
					}
				}
				break;

			case 1:
				// The second column checks one entry behind plus up to two ahead, depending on
				// whether the list ends two or one entries later.
				if (i + 2 == size) {
					if (tableData.get(i).length() > 14
							|| tableData.get(i + 1).length() > 14
							|| tableData.get(i - 1).length() > 14) {
						TextView.setLines(3);
					} else if (tableData.get(i).length() > 7
							|| tableData.get(i + 1).length() > 7
							|| tableData.get(i - 1).length() > 7) {
						TextView.setLines(2);
					} else {
						TextView.setLines(1);
					}
				} else {
					if (i + 1 == size) {
						// 如果是最后一个
						if (tableData.get(i).length() > 14
								|| tableData.get(i - 1).length() > 14) {
							TextView.setLines(3);
						} else if (tableData.get(i).length() > 7
								|| tableData.get(i - 1).length() > 7) {
							TextView.setLines(2);
						} else {
							TextView.setLines(1);
						}
					} else {
						if (tableData.get(i).length() > 14
								|| tableData.get(i + 1).length() > 14
								|| tableData.get(i - 1).length() > 14
								|| tableData.get(i + 2).length() > 14) {
							TextView.setLines(3);
						} else if (tableData.get(i).length() > 7
								|| tableData.get(i + 1).length() > 7
								|| tableData.get(i - 1).length() > 7
								|| tableData.get(i + 2).length() > 7) {
							TextView.setLines(2);
						} else {
							TextView.setLines(1);
						}
					}
				}
				break;
			case 2:
				// The third column checks two entries behind, plus the next one unless this is the
				// last entry.
				if (i + 1 == size) {
					if (tableData.get(i).length() > 14
							|| tableData.get(i - 1).length() > 14
							|| tableData.get(i - 2).length() > 14) {
						TextView.setLines(3);
					} else if (tableData.get(i).length() > 7
							|| tableData.get(i - 1).length() > 7
							|| tableData.get(i - 2).length() > 7) {
						TextView.setLines(2);
					} else {
						TextView.setLines(1);
					}
				} else {
					if (tableData.get(i).length() > 14
							|| tableData.get(i - 1).length() > 14
							|| tableData.get(i - 2).length() > 14
							|| tableData.get(i + 1).length() > 14) {
						TextView.setLines(3);
					} else if (tableData.get(i).length() > 7
							|| tableData.get(i - 1).length() > 7
							|| tableData.get(i - 2).length() > 7
							|| tableData.get(i + 1).length() > 7) {
						TextView.setLines(2);
					} else {
						TextView.setLines(1);
					}
				}

				break;
			case 3:
				// The fourth column ends the row, so it checks itself and the three entries before
				// it.
				if (tableData.get(i).length() > 14
						|| tableData.get(i - 1).length() > 14
						|| tableData.get(i - 2).length() > 14
						|| tableData.get(i - 3).length() > 14) {
					TextView.setLines(3);
				} else if (tableData.get(i).length() > 7
						|| tableData.get(i - 1).length() > 7
						|| tableData.get(i - 2).length() > 7
						|| tableData.get(i - 3).length() > 7) {
					TextView.setLines(2);
				} else {
					TextView.setLines(1);
				}
				break;
			}
			TextView.setText(tableData.get(i));
			// The tag is the entry's index, read back by onClick.
			TextView.setTag(i);
			TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			mTableView.addView(TextView);
			TextView.setOnClickListener(this);
		}

		int columnCount = mTableView.getColumnCount();
		// Leftover entries in the last row; e.g. 10 entries leave 10 % 4 = 2, so two filler cells
		// are added.
		int lastCount = tableData.size() % columnCount;
		if (lastCount != 0) {
			for (int i = lastCount; i < columnCount; i++) {
				TextView TextView = new TextView(getContext());
				TextView.setPadding(0, DEFAULT_PADDING, 0, DEFAULT_PADDING);
				TextView.setBackgroundColor(Color.WHITE);
				// White text on white keeps the filler blank while it still measures like text; it
				// has no tag or listener, so taps on it are not reported.
				TextView.setText("kongde");
				TextView.setTextColor(getResources().getColor(com.syteria.readerx.R.color.white));
				TextView.setGravity(Gravity.CENTER);
				TextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

				// The filler takes the line count of the last row's real entries, which are the
				// last lastCount items.
				if (lastCount == 3) {
					if (tableData.get(size - 1).length() > 14
							|| tableData.get(size - 2).length() > 14
							|| tableData.get(size - 3).length() > 14) {
						TextView.setLines(3);
					} else if (tableData.get(size - 1).length() > 7
							|| tableData.get(size - 2).length() > 7
							|| tableData.get(size - 3).length() > 7) {
						TextView.setLines(2);
					} else {
						TextView.setLines(1);
					}
				} else {
					if (lastCount == 2) {
						if (tableData.get(size - 1).length() > 14
								|| tableData.get(size - 2).length() > 14) {
							TextView.setLines(3);
						} else if (tableData.get(size - 1).length() > 7
								|| tableData.get(size - 2).length() > 7) {
							TextView.setLines(2);
						} else {
							TextView.setLines(1);
						}
					} else {
						if (tableData.get(size - 1).length() > 14) {
							TextView.setLines(3);
						} else if (tableData.get(size - 1).length() > 7) {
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
	

	@Override
	public void onClick(View view) {

		// Clicks are ignored without a listener; only views with an Integer tag, the real cells,
		// are reported.
		if (listener != null) {
			int position = -1;
			if (view.getTag() instanceof Integer) {
				position = (Integer) view.getTag();
			}
			if (position != -1) {
				listener.onTableClick(view, position);
			}
		}
	}

	/**
	 * Receives the tapped cell and its index in the list last passed to setTableData.
	 */
	public interface OnItemClickListener {
		void onTableClick(View clickedView, int position);
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		listener = l;
	}
}
