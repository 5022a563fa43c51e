/*
 * Shows a configurable toolbar of toggle buttons in a GridView and passes each press to a
 * PageTopMenu.ButtonOnClick callback. initData reads the "data" preferences, builds the button
 * table and keeps the rows whose column 4 is 0 in showImagess. It then sizes the bar and fills
 * showImagesOrder, which maps each grid position to a pair: a list index and an icon column. A
 * click turns that pair into a drawable id, dispatches on it in onItemImageClickListenter and
 * flips the pair's state when the callback reports success. picToState and picToPos, both keyed by
 * a row's first drawable id, record which features are on and where they sit; a long press
 * followed by the ReplaceBarDialog callback swaps a button and stores the new order.
 */
package com.galvovex.dps.view.controlpanel;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.galvovex.cebx.internal.utils.TypeConverter;
import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.core.ViewerActivity;
import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.menu.PageTopMenu;
import com.galvovex.dps.view.notewidget.NoteWidgetView;

import java.util.ArrayList;

/**
 * Implements IReplaceButtonCallback so ReplaceBarDialog can return the chosen entry through
 * setButtonInt.
 */
public class GeneralButtonGridView extends GridView implements
		IReplaceButtonCallback {

	private MenusAdapter mMenusAdapter;
	private GeneralButtonBar mParent;
	private Context mContext;
	private FrameLayout.LayoutParams mGridviewParams;
	/**
	 * Buttons per line. setDouble raises it to 7 or 8 when the extra epub or share entries are
	 * shown, and updateGridviewLocation uses it for both the column count and the bar length.
	 */
	int numPerLine = 6;
	/**
	 * Maps a row's first drawable id to its grid position. A button moved off its position is
	 * parked at -1, and lookups pass -1 as the default for missing keys.
	 */
	SparseIntArray picToPos;
	/**
	 * Maps a row's first drawable id to whether that feature is currently on; absent keys read as
	 * off.
	 */
	SparseBooleanArray picToState;
	/**
	 * Set to 1 when some actions succeed and to -1 when annotations are hidden; setCurrentClass
	 * lets callers change it and refreshes the adapter.
	 */
	int mCurrentClass = -1;
	private boolean isShowEpub;
	private boolean isShowShare;
	private boolean isDouble;
	private boolean isShowCharacters;
	private boolean isShowEpubAndShare = false;
	/**
	 * Number of grid cells: numPerLine for one line, twice that for two. setImageSequence pads the
	 * order with space buttons up to this count.
	 */
	int showNum;
	/**
	 * Position recorded on long press; changeImageview places the replacement button there.
	 */
	private int longSelectedPosition;
	public int selectedPosition;
	/**
	 * One row per button. Columns 0 to 3 are the drawables for the four icon states, and column 4
	 * decides inclusion, with 0 keeping the row. Outside ReaderActivity and ViewerActivity, column
	 * 6 must be 0 for clicks to be handled.
	 */
	private Integer[][] totleImages;
	/**
	 * Rows of totleImages whose column 4 is 0, in table order; every index stored in
	 * showImagesOrder points into this list.
	 */
	ArrayList<Integer[]> showImagess;
	private PageTopMenu.ButtonOnClick mButtonOnClick;
	/**
	 * Grid position to {index in showImagess, icon column}. The column is 0 or 1 when names are
	 * shown and 2 or 3 when they are hidden, and the odd value means switched on.
	 */
	SparseArray<int[]> showImagesOrder;
	private SettingView mSettingView;
	/**
	 * Index of the space entry in showImagess, used to fill unused cells.
	 */
	private int spaceBtn = 0;
	public static final String SHOW_ICON_NAME_IN_TOOLBAR = "show_icon_name_in_toolbar";
	public static final String SHOW_EPUB = "show_epub";
	public static final String SHOW_DOUBLE_ROWS = "show_double_rows";
	public static final String SHOW_ANNOTATION = "show_annotation";
	public static final String SHOW_SHARE = "show_share";
	public static final String HIDEMENUS_SEQUENCE = "hidemenus_sequence";
	/**
	 * Set by onItemImageClickListenter when the callback accepts an action; onItemClickListener
	 * reads it to flip the icon state and then clears it.
	 */
	private boolean isSuccess = false;

	public GeneralButtonGridView(Context context) {
		super(context);
		initialise(context);
	}

	public GeneralButtonGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialise(context);
	}

	public GeneralButtonGridView(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialise(context);
	}

	/**
	 * Builds the button tables before the adapter is created, so they exist when the adapter is
	 * attached.
	 */
	private void initialise(Context context) {
		mContext = context;
		initData();
		initView();
		mMenusAdapter = new MenusAdapter(context, this);
		setAdapter(mMenusAdapter);
	}

	/**
	 * Order matters: filterImages must build showImagess before setImageSequence indexes into it,
	 * and setDouble must fix showNum before the padding loop reads it.
	 */
	private void initData() {
		picToPos = new SparseIntArray();
		picToState = new SparseBooleanArray();
		SharedPreferences sp = mContext.getSharedPreferences("data",
				Context.MODE_PRIVATE);
		showImagesOrder = new SparseArray<int[]>();
		isShowEpub = sp.getBoolean(SHOW_EPUB, false);
		isShowShare = sp.getBoolean(SHOW_SHARE, false);
		isDouble = sp.getBoolean(SHOW_DOUBLE_ROWS, false);
		isDouble = false;
		isShowCharacters = sp.getBoolean(SHOW_ICON_NAME_IN_TOOLBAR, true);
		totleImages = initTotleImages();
		filterImages();
		setDouble(isDouble);
		setImageSequence();
	}

	/**
	 * Recomputes row length and cell count from the visibility flags. For example, with share
	 * shown and two lines, numPerLine is 7 and showNum is 14; with neither flag and one line,
	 * showNum is 6.
	 */
	public void setDouble(boolean isTure) {
		if (isShowEpub) {
			numPerLine = 7;
		}
		if (isShowShare) {
			numPerLine = 7;
		}
		if (isShowEpubAndShare) {
			numPerLine = 8;
		}
		isDouble = isTure;
		if (isDouble) {
			showNum = numPerLine * 2;
		} else {
			showNum = numPerLine;
		}
	}

	/**
	 * Only stores the flag; the icon columns change when setImageSequence runs again, as the
	 * settings listener does.
	 */
	public void setShowCharacters(boolean isTure) {
		isShowCharacters = isTure;
	}

	/**
	 * Fills showImagesOrder and picToPos from a comma-separated list of showImagess indices, one
	 * per grid position, and writes the list back to preferences. Any index not below
	 * showImagess.size() becomes entry 0. With the table as built, nine rows pass the filter, so 9
	 * through 12 in the default list all map to entry 0.
	 */
	public void setImageSequence() {
		SharedPreferences sp = mContext.getSharedPreferences("data",
				Context.MODE_PRIVATE);
		// Each reader starts from its own defaults (ViewerActivity sets show_share for the PDF
		// row). A later rebuild, from the name setting, keeps the order stored by saveImageSequence.
		String sequence = "1,3,6,2,4,5,7,8,11,9,12,10,0,0";
		if (isShowShare) {
			sequence = "1,3,6,2,4,5,8,7,11,9,12,10,0,0";
		}
		if (isShowEpubAndShare) {
			sequence = "1,3,6,2,4,5,7,8,11,9,12,10,0,0";
		}
		// Only a rebuild, when positions already exist, reads the stored order; the first call
		// from initData always writes the default for the current flags.
		if (showImagesOrder.size() > 0) {
			sequence = sp.getString(HIDEMENUS_SEQUENCE, sequence);
		}

		SharedPreferences.Editor editor = sp.edit();
		editor.putString(HIDEMENUS_SEQUENCE, sequence);
		editor.commit();
		String[] sequences = sequence.split(",");
		int size = sequences.length;
		int imageSize = showImagess.size();

		for (int i = 0; i < size; i++) {
			int picIndex;
			if (TypeConverter.parseInt(sequences[i].trim()) < imageSize) {
				picIndex = TypeConverter.parseInt(sequences[i].trim());
			} else {
				picIndex = 0;
			}
			int[] tuple = new int[2];
			tuple[0] = picIndex;
			// The on/off flag comes from picToState via getStateByPic and is then shifted to
			// columns 2 and 3 when names are hidden, e.g. an active button becomes 1 with names
			// and 3 without.
			tuple[1] = getStateByPic(picIndex) ? 1 : 0;
			if (isShowCharacters) {
				tuple[1] = tuple[1] % 2;
			} else {
				tuple[1] = (tuple[1] % 2) + 2;
			}
			showImagesOrder.put(i, tuple);
			// Several positions can hold the space entry; each put overwrites the last, so
			// picToPos keeps only the final position of a repeated entry.
			picToPos.put(showImagess.get(picIndex)[0], i);
		}
		// Runs only when the list is shorter than showNum; filler tuples keep state 0.
		for (int i = showImagesOrder.size(); i < showNum; i++) {// 以空格按钮补全
			int[] tuple = new int[2];
			tuple[0] = spaceBtn;
			showImagesOrder.put(i, tuple);
		}
	}

	/**
	 * Stores the first element of every position, in position order, as HIDEMENUS_SEQUENCE. Its
	 * only caller runs after setImageSequence has filled positions, so the built string ends in a
	 * comma that the substring drops; positions holding 1, 3 and 0 give "1,3,0".
	 */
	private void saveImageSequence() {
		String strs = "";
		for (int i = 0; i < showImagesOrder.size(); i++) {
			strs += showImagesOrder.get(i)[0] + ",";
		}
		strs = strs.substring(0, strs.length() - 1);
		SharedPreferences sp = mContext.getSharedPreferences("data",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(HIDEMENUS_SEQUENCE, strs);
		editor.commit();
	}

	private void filterImages() {
		showImagess = new ArrayList<Integer[]>();
		for (int i = 0; i < totleImages.length; i++) {
			if (totleImages[i][4] == 0)
				showImagess.add(totleImages[i]);
		}
	}

	private void initView() {
	}

	/**
	 * Each row lists the four state drawables followed by the flag columns 4 to 6 described at
	 * totleImages.
	 */
	private Integer[][] initTotleImages() {
		Integer[][] images = new Integer[][] {
				// 空格
				{ R.drawable.generalbtn_space_a, R.drawable.generalbtn_space_a,
						R.drawable.generalbtn_space,
						R.drawable.generalbtn_space, 0, 0, 0 },
				// 激光笔
				{ R.drawable.generalbtn_pen_a_un,
						R.drawable.generalbtn_pen_a,
						R.drawable.generalbtn_pen_un,
						R.drawable.generalbtn_pen, 0, 0, 0 },
				// 截屏
				{ R.drawable.generalbtn_screen_a,
						R.drawable.generalbtn_screen_a,
						R.drawable.generalbtn_screen,
						R.drawable.generalbtn_screen, 0, 0, 0 },

				// 橡皮
				{ R.drawable.generalbtn_eraser_a,
						R.drawable.generalbtn_eraser_a,
						R.drawable.generalbtn_eraser,
						R.drawable.generalbtn_eraser, -1, 0, 0 },
				// 批注
				{ R.drawable.generalbtn_notes_a, R.drawable.generalbtn_notes_a,
						R.drawable.generalbtn_notes,
						R.drawable.generalbtn_notes, 0, 1, 1 },
				// 便签
				{ R.drawable.generalbtn_note_a, R.drawable.generalbtn_note_a,
						R.drawable.generalbtn_note,
						R.drawable.generalbtn_note, 0, 0, 1 },

				// 设置
				{ R.drawable.generalbtn_set_a, R.drawable.generalbtn_set_a,
						R.drawable.generalbtn_set, R.drawable.generalbtn_set, 0,
						0, 0 },
				// 印屏
				{ R.drawable.generalbtn_printscreen_a,
						R.drawable.generalbtn_printscreen_a,
						R.drawable.generalbtn_printscreen,
						R.drawable.generalbtn_printscreen, 0, 0, 0 },
				{ R.drawable.generalbtn_epub_a, R.drawable.generalbtn_epub_a,
						R.drawable.generalbtn_epub_a,
						R.drawable.generalbtn_epub_a, 0, 0, 0 },
				// 分享
				{ R.drawable.generalbtn_share_a, R.drawable.generalbtn_share_a,
						R.drawable.generalbtn_share_a,
						R.drawable.generalbtn_share_a, 0, 0, 0, } };
		return images;
	}

	/**
	 * Sizes and places the grid from mParent's direction: 0 and 2 stack the buttons with one or
	 * two columns, while 1 and 3 line them up with numPerLine columns. setmParent must have been
	 * called and FrameLayout.LayoutParams must already be attached. The bar length before
	 * transform is numPerLine * picWith + 30; for example, 6 buttons on a phone give 6 * 40 + 30 =
	 * 270.
	 */
	public void updateGridviewLocation() {
		mGridviewParams = (FrameLayout.LayoutParams) getLayoutParams();
		int picWith = 50;
		if (!DPSApplication.isPad) {
			picWith = 40;
			this.setPadding(0, 0, 0, 0);
		}
		mGridviewParams.leftMargin = AndroidUtils.transform(30);
		mGridviewParams.rightMargin = AndroidUtils.transform(30);
		mGridviewParams.topMargin = AndroidUtils.transform(30);
		mGridviewParams.bottomMargin = AndroidUtils.transform(30);
		switch (mParent.getDir()) {
		case 0:
			mGridviewParams.height = AndroidUtils
					.transform(numPerLine * picWith + 30);
			if (isDouble) {
				mGridviewParams.width = AndroidUtils.transform(120);
				setNumColumns(2);
			} else {
				mGridviewParams.width = AndroidUtils.transform(76);
				if (!DPSApplication.isPad) {
					mGridviewParams.width = AndroidUtils.transform(60);
				}
				setNumColumns(1);
			}
			// isLeft decides which end of the bar gets the 80 margin and which gets the 55.
			if (mParent.isLeft) {
				mGridviewParams.topMargin = AndroidUtils.transform(80);
				mGridviewParams.bottomMargin = AndroidUtils.transform(55);
			} else {
				mGridviewParams.topMargin = AndroidUtils.transform(55);
				mGridviewParams.bottomMargin = AndroidUtils.transform(80);
			}
			break;
		case 1:
			setNumColumns(numPerLine);
			mGridviewParams.width = AndroidUtils.transform(numPerLine * picWith
					+ 30);
			mGridviewParams.height = LayoutParams.WRAP_CONTENT;
			if (mParent.isLeft) {
				mGridviewParams.leftMargin = AndroidUtils.transform(80);
				mGridviewParams.rightMargin = AndroidUtils.transform(55);
			} else {
				mGridviewParams.leftMargin = AndroidUtils.transform(55);
				mGridviewParams.rightMargin = AndroidUtils.transform(80);
			}

			break;
		case 2:
			mGridviewParams.height = AndroidUtils
					.transform(numPerLine * picWith + 30);
			if (isDouble) {
				mGridviewParams.width = AndroidUtils.transform(120);
				setNumColumns(2);
			} else {
				mGridviewParams.width = AndroidUtils.transform(76);
				if (!DPSApplication.isPad) {
					mGridviewParams.width = AndroidUtils.transform(60);
				}
				setNumColumns(1);
			}
			if (mParent.isLeft) {
				mGridviewParams.topMargin = AndroidUtils.transform(80);
				mGridviewParams.bottomMargin = AndroidUtils.transform(55);
			} else {
				mGridviewParams.topMargin = AndroidUtils.transform(55);
				mGridviewParams.bottomMargin = AndroidUtils.transform(80);
			}
			break;
		case 3:
			setNumColumns(numPerLine);
			mGridviewParams.width = AndroidUtils.transform(numPerLine * picWith
					+ 30);
			mGridviewParams.height = LayoutParams.WRAP_CONTENT;
			if (mParent.isLeft) {
				mGridviewParams.leftMargin = AndroidUtils.transform(80);
				mGridviewParams.rightMargin = AndroidUtils.transform(55);
			} else {
				mGridviewParams.leftMargin = AndroidUtils.transform(55);
				mGridviewParams.rightMargin = AndroidUtils.transform(80);
			}
			break;
		}
		setLayoutParams(mGridviewParams);
	}

	public void setButtonOnClick(PageTopMenu.ButtonOnClick btnOnClick) {
		mButtonOnClick = btnOnClick;
	}

	/*
	 * @return the mParent
	 */
	public GeneralButtonBar getmParent() {
		return mParent;
	}

	/*
	 * @param mParent
	 *            the mParent to set
	 */
	public void setmParent(GeneralButtonBar mParent) {
		this.mParent = mParent;
	}

	/**
	 * The position waits here until the replacement dialog answers through setButtonInt.
	 */
	public void onItemLongClickListener(View view, int position) {
		longSelectedPosition = position;
	}

	/**
	 * GridView 的单击事件
	 * 
	 * @return 按钮类型，未处理时为 -1
	 */
	public int onItemClickListener(View view, int position) {
		selectedPosition = position;
		int[] tuple = showImagesOrder.get(position);
		int pic = tuple[0], state = tuple[1];
		int btntype = -1;
		// Outside ReaderActivity and ViewerActivity, only rows whose column 6 is 0 respond; other
		// presses return -1 and change nothing.
		if (mContext instanceof ReaderActivity
				|| mContext instanceof ViewerActivity
				|| showImagess.get(tuple[0])[6] == 0) {
			// Runs before dispatch so an active laser pen is switched off first. Because state was
			// read before this call, pressing the pen itself resolves to its "on" drawable, which
			// is refused, leaving the reset done here in place.
			handleSpecialOperations();
			btntype = onItemImageClickListenter(showImagess.get(pic)[state]);
			if (isSuccess) {// 点击成功后切换按钮的选中状态
				// Flips the low bit and keeps the names/no-names half: 0 becomes 1, 1 becomes 0, 2
				// becomes 3 and 3 becomes 2.
				int[] a = new int[] { pic, 1 - state % 2 + (state / 2) * 2 };
				showImagesOrder.put(position, a);
				isSuccess = false;
			}
			mMenusAdapter.notifyDataSetChanged();
		}
		return btntype;
	}

	/**
	 * 当按钮被点击时的相应处理
	 * 
	 * @param image
	 * @return
	 */
	public int onItemImageClickListenter(int image) {
		// Each case passes the row's "_a" drawable id with true to switch on or false to switch
		// off, and stores the answer in isSuccess. btntype is returned to the caller and stays -1
		// where a case sets none. When called from onItemClickListener, isSuccess is normally
		// false on entry, so a case that never assigns it leaves the icon unflipped.
		int btntype = -1;
		switch (image) {
		case R.drawable.generalbtn_lock_a:
		case R.drawable.generalbtn_lock:// 冻屏
			LogTag.i("按钮", "锁屏");
			btntype = 5;
			isSuccess = mButtonOnClick.buttonClick(R.drawable.generalbtn_lock_a,
					true);
			picToState.put(R.drawable.generalbtn_lock_a, true);
			mMenusAdapter.notifyDataSetChanged();
			break;
		case R.drawable.generalbtn_lock_un:
		case R.drawable.generalbtn_lock_a_un:
			LogTag.i("按钮", "解屏");
			isSuccess = mButtonOnClick.buttonClick(R.drawable.generalbtn_lock_a,
					false);
			picToState.put(R.drawable.generalbtn_lock_a, false);
			mMenusAdapter.notifyDataSetChanged();
			break;
		case R.drawable.generalbtn_amplify:
		case R.drawable.generalbtn_amplify_a:
			isSuccess = mButtonOnClick.buttonClick(R.drawable.generalbtn_amplify_a,
					true);
			picToState.put(R.drawable.generalbtn_amplify_a, true);
			LogTag.i("按钮", "放大");
			mMenusAdapter.notifyDataSetChanged();
			break;
		case R.drawable.generalbtn_amplify_un:
		case R.drawable.generalbtn_amplify_a_un:
			LogTag.i("按钮", "解除放大");
			isSuccess = mButtonOnClick.buttonClick(R.drawable.generalbtn_amplify_a,
					false);
			picToState.put(R.drawable.generalbtn_amplify_a, false);
			mMenusAdapter.notifyDataSetChanged();
			break;
		case R.drawable.generalbtn_nosound:
		case R.drawable.generalbtn_nosound_a:
			LogTag.i("按钮", "静音");
			btntype = 12;
			isSuccess = mButtonOnClick.buttonClick(
					R.drawable.generalbtn_nosound_a, true);
			picToState.put(R.drawable.generalbtn_nosound_a, true);
			mMenusAdapter.notifyDataSetChanged();
			break;
		case R.drawable.generalbtn_nosound_un:
		case R.drawable.generalbtn_nosound_a_un:
			LogTag.i("按钮", "解除静音");
			isSuccess = mButtonOnClick.buttonClick(
					R.drawable.generalbtn_nosound_a, false);
			picToState.put(R.drawable.generalbtn_nosound_a, false);
			mMenusAdapter.notifyDataSetChanged();
			break;
		case R.drawable.generalbtn_draft:
		case R.drawable.generalbtn_draft_a:
			LogTag.i("按钮", "草稿");
			btntype = 1;
			isSuccess = mButtonOnClick.buttonClick(R.drawable.generalbtn_draft_a,
					true);
			if (isSuccess) {
				mCurrentClass = 1;
			}
			break;
		// The pen's "on" drawables are refused here; switching it off is done by
		// handleSpecialOperations before dispatch.
		case R.drawable.generalbtn_pen:
		case R.drawable.generalbtn_pen_a:
			LogTag.i("按钮", "不适用激光笔");
			isSuccess = false;
			break;
		case R.drawable.generalbtn_pen_a_un:
		case R.drawable.generalbtn_pen_un:// 激光笔
			LogTag.i("按钮", "激光笔");
			btntype = 0;
			isSuccess = mButtonOnClick.buttonClick(R.drawable.generalbtn_pen_a_un,
					true);
			picToState.put(R.drawable.generalbtn_pen_a_un, true);
			mMenusAdapter.notifyDataSetChanged();
			break;
		case R.drawable.generalbtn_nosoundmonitor:
		case R.drawable.generalbtn_nosoundmonitor_a:
			LogTag.i("按钮", "静音录屏");
			btntype = 13;
			isSuccess = mButtonOnClick.buttonClick(
					R.drawable.generalbtn_nosoundmonitor_a, true);
			if (isSuccess) {
				mCurrentClass = 1;
			}
			break;
		case R.drawable.generalbtn_screenrecording_un:
		case R.drawable.generalbtn_screenrecording_a_un:
			LogTag.i("按钮", "有声录屏");
			btntype = 15;
			isSuccess = mButtonOnClick.buttonClick(
					R.drawable.generalbtn_screenrecording_a_un, true);
			if (isSuccess) {
				mCurrentClass = 1;
			}
			break;
		case R.drawable.generalbtn_notes:
		case R.drawable.generalbtn_notes_a:
			LogTag.i("按钮", "批注");
			btntype = 6;
			isSuccess = mButtonOnClick
					.buttonClick(R.drawable.generalbtn_notes_a, true);

			if (isSuccess) {
				mCurrentClass = 1;
			}
			break;
		// Hiding annotations needs no callback and counts as success, so the icon flips back.
		case R.drawable.generalbtn_notes_a_un:
		case R.drawable.generalbtn_notes_un:
			LogTag.i("按钮", "不显示批注");
			mCurrentClass = -1;
			isSuccess = true;
			break;
		case R.drawable.generalbtn_share_a:
			btntype = 24;
			isSuccess = mButtonOnClick
					.buttonClick(R.drawable.generalbtn_share_a, true);
			break;
		case R.drawable.generalbtn_spot:
		case R.drawable.generalbtn_spot_a:
			btntype = 17;
			isSuccess = mButtonOnClick.buttonClick(R.drawable.generalbtn_spot_a,
					true);
			picToState.put(R.drawable.generalbtn_spot_a, true);
			break;
		case R.drawable.generalbtn_spot_a_open:
		case R.drawable.generalbtn_spot_open:
			isSuccess = mButtonOnClick.buttonClick(R.drawable.generalbtn_spot_a,
					false);
			picToState.put(R.drawable.generalbtn_spot_a, false);
			break;
		case R.drawable.generalbtn_curtain:
		case R.drawable.generalbtn_curtain_a:
			btntype = 16;
			isSuccess = mButtonOnClick.buttonClick(
					R.drawable.generalbtn_curtain_a, true);
			picToState.put(R.drawable.generalbtn_curtain_a, true);
			break;
		case R.drawable.generalbtn_curtain_a_open:
		case R.drawable.generalbtn_curtain_open:
			isSuccess = mButtonOnClick.buttonClick(
					R.drawable.generalbtn_curtain_a, false);
			picToState.put(R.drawable.generalbtn_curtain_a, false);
			break;
		case R.drawable.generalbtn_eraser:
		case R.drawable.generalbtn_eraser_a:
			LogTag.i("按钮", "橡皮");
			isSuccess = mButtonOnClick.buttonClick(
					R.drawable.generalbtn_eraser_a, true);
			break;
		// Only reports btntype 8 to the caller; no callback is made and isSuccess is not set.
		case R.drawable.generalbtn_monitor:
		case R.drawable.generalbtn_monitor_a:
			LogTag.i("按钮", "监控");
			btntype = 8;
			break;
		case R.drawable.generalbtn_black:
		case R.drawable.generalbtn_black_a:
			LogTag.i("按钮", "黑屏");
			btntype = 10;
			picToState.put(R.drawable.generalbtn_black_a, true);
			isSuccess = mButtonOnClick.buttonClick(
					R.drawable.generalbtn_black_a, true);
			mMenusAdapter.notifyDataSetChanged();
			break;
		case R.drawable.generalbtn_black_un:
		case R.drawable.generalbtn_black_a_un:
			LogTag.i("按钮", "取消黑屏");
			picToState.put(R.drawable.generalbtn_black_a, false);
			isSuccess = mButtonOnClick.buttonClick(
					R.drawable.generalbtn_black_a, false);
			mMenusAdapter.notifyDataSetChanged();
			break;
		case R.drawable.generalbtn_screen:
		case R.drawable.generalbtn_screen_a:
			LogTag.i("按钮", "截屏");
			btntype = 2;
			isSuccess = mButtonOnClick.buttonClick(
					R.drawable.generalbtn_screen_a, true);
			break;
		case R.drawable.generalbtn_printscreen:
		case R.drawable.generalbtn_printscreen_a:
			LogTag.i("按钮", "截图");
			btntype = 9;
			// This button toggles by its own flag rather than by icon column, choosing on or off
			// from picToState.
			if (!picToState.get(R.drawable.generalbtn_printscreen_a, false)) {
				isSuccess = mButtonOnClick.buttonClick(
						R.drawable.generalbtn_printscreen_a, true);
				picToState.put(R.drawable.generalbtn_printscreen_a, true);
			} else {
				isSuccess = mButtonOnClick.buttonClick(
						R.drawable.generalbtn_printscreen_a, false);
				picToState.put(R.drawable.generalbtn_printscreen_a, false);
			}
			break;
		case R.drawable.generalbtn_set_a:
		case R.drawable.generalbtn_set:
			LogTag.i("按钮", "设置");
			btntype = 4;
			showSettingView();
			break;
		case R.drawable.generalbtn_camera:
		case R.drawable.generalbtn_camera_a:
			LogTag.i("按钮", "拍照");
			btntype = 3;
			isSuccess = mButtonOnClick.buttonClick(
					R.drawable.generalbtn_camera_a, true);// 拍照
			if (isSuccess) {
				mCurrentClass = 1;
			}
			break;
		case R.drawable.generalbtn_note:
		case R.drawable.generalbtn_note_a:
			LogTag.i("按钮", "便签");
			btntype = 14;
			// While the note widget is already open the callback is skipped, so the press has no
			// effect beyond btntype.
			if(!NoteWidgetView.NOTE_WIDGET_OPENED){
				isSuccess=mButtonOnClick.buttonClick(
						R.drawable.generalbtn_note_a, true);
			}
			break;
		case R.drawable.generalbtn_epub_a:
			btntype = 23;
			isSuccess = mButtonOnClick
					.buttonClick(R.drawable.generalbtn_epub_a, true);
			break;
		case R.drawable.generalbtn_browser:
		case R.drawable.generalbtn_browser_a:
			isSuccess = mButtonOnClick.buttonClick(
					R.drawable.generalbtn_browser_a, true);
			break;
		}
		return btntype;
	}

	/**
	 * Switches the laser pen off through the callback and resets its icon to the off column for
	 * the current name setting.
	 */
	private void handleSpecialOperations() {
		if (picToState.get(R.drawable.generalbtn_pen_a_un, false)) {

			int i = picToPos.get(R.drawable.generalbtn_pen_a_un, -1);
			if (i != -1) {
				if (isShowCharacters) {
					showImagesOrder.get(i)[1] = 0;
				} else {
					showImagesOrder.get(i)[1] = 2;
				}

			}

			mButtonOnClick.buttonClick(R.drawable.generalbtn_pen_a_un, false);// 关闭激光笔
			picToState.put(R.drawable.generalbtn_pen_a_un, false);
		}
	}

	/**
	 * 切换按钮
	 * 
	 * @param pic
	 *            按钮在 showImagess 中的序号
	 */
	private void changeImageview(int pic) {
		// 清除原来的position
		int pos = picToPos.get(showImagess.get(pic)[0], -1);
		// The moved entry's old position becomes an empty tuple, which is the space entry in state
		// 0.
		if (pos != -1) {
			int oldState = showImagesOrder.get(pos)[1];
			int[] emptyTuple = new int[2];
			showImagesOrder.put(pos, emptyTuple);
		}

		// 清除新位置的原始按钮
		int index = picToPos.indexOfValue(longSelectedPosition);
		// indexOfValue finds only the first key mapped to that position; that key is parked at -1
		// so it counts as not shown.
		if (index >= 0) {
			picToPos.put(picToPos.keyAt(index), -1);
		}
		// 新位置赋值
		picToPos.put(showImagess.get(pic)[0], longSelectedPosition);
		// 新数值改变
		int state = getState(picToState
				.get(showImagess.get(pic)[0], false));
		int[] tuple = new int[] { pic, state };
		showImagesOrder.put(longSelectedPosition, tuple);
		// Persists the new layout so the next rebuild in setImageSequence reads it.
		saveImageSequence();
	}

	/**
	 * true gives 1 or 3 and false gives 0 or 2; the odd column is the "on" icon and the upper pair
	 * is the no-name icons.
	 */
	private int getState(Boolean bool) {
		return bool ? (isShowCharacters ? 1 : 3) : (isShowCharacters ? 0 : 2);
	}

	/**
	 * Opens the replacement picker over showImagess with this view as the callback; setButtonInt
	 * receives the choice.
	 */
	private void initReplaceDialog() {
		ReplaceBarDialog.getInstance(mContext, showImagess, this).show();
	}

	public void setCurrentClass(int currentClass) {
		mCurrentClass = currentClass;
		mMenusAdapter.notifyDataSetChanged();
	}

	/**
	 * Looks up by the row's first drawable id; an index beyond the list counts as off.
	 */
	public boolean getStateByPic(int pic) {
		boolean state;
		if (pic >= showImagess.size()) {
			state = false;
		} else {
			int basePic = showImagess.get(pic)[0];
			state = picToState.get(basePic, false);
		}
		return state;
	}

	/**
	 * Only two-column vertical layouts are remapped: even cells take the first numPerLine slots
	 * and odd cells the rest. With numPerLine 6, cell 4 becomes 2 and cell 5 becomes 2 + 6 = 8;
	 * other layouts return the position unchanged.
	 */
	public int updateBtnsPosition(int position) {
		if (isDouble
				&& (mParent.getDir() == 0 || mParent.getDir() == 2)) {
			if (position % 2 == 0) {
				position = position / 2;
			} else {
				position = (position / 2) + numPerLine;
			}
		}
		return position;
	}

	/**
	 * 设置按钮回调函数
	 *
	 */
	private void showSettingView() {
		// Created on first use; later calls toggle it, saving values when it is dismissed and
		// reloading them when it reappears.
		if (mSettingView == null) {
			mSettingView = new SettingView(mContext);
			mSettingView.setCancelable(true);
			mSettingView.setCanceledOnTouchOutside(false);
			mSettingView.show();
			mSettingView.setOnSettingCompleteListener(new SettingView.IOnSettingComplete() {

				public void complete() {
					mSettingView.saveNewValue();
				}
			});
			mSettingView
					.setOnCheckedChangerListener(new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(
								CompoundButton buttonView, boolean isChecked) {
							switch (buttonView.getId()) {
							// Because showImagesOrder is already filled, setImageSequence now
							// reads the stored sequence, so the arrangement survives while the
							// icon columns switch.
							case R.id.cbx_show_name_in_toolbar:
								setShowCharacters(isChecked);
								updateGridviewLocation();
								setImageSequence();
								mMenusAdapter.notifyDataSetChanged();
								break;
							case R.id.cbx_show_double_row:
								// Recomputes showNum and the column count before redrawing; the
								// order itself is not rebuilt.
								setDouble(isChecked);
								updateGridviewLocation();
								mMenusAdapter.notifyDataSetChanged();
								break;

							}
						}
					});

			mSettingView.loadOldValue();
		} else if (mSettingView.isShowing()) {
			mSettingView.dismiss();
			mSettingView.saveNewValue();
		} else {
			mSettingView.show();
			mSettingView.loadOldValue();
		}
	}

	/** 回调函数 **/
	public void setButtonInt(int pic) {
		// 替换图像
		changeImageview(pic);
		// pic is the chosen index in showImagess, and it lands at the position saved by the last
		// long press.
		mMenusAdapter.notifyDataSetChanged();
		ReplaceBarDialog.destory();
	}

	/**
	 * Switches off every feature marked on. One with a grid position is pressed again through
	 * onItemClickListener so its callback and icon update; one without a position just has its
	 * flag cleared. Updating existing keys keeps picToState's size and indices fixed during the
	 * loop.
	 */
	public void closeAll() {
		for (int i = 0; i < picToState.size(); i++) {
			if (picToState.get(picToState.keyAt(i))) {
				int pos = picToPos.get(picToState.keyAt(i), -1);
				if (pos != -1)
					onItemClickListener(null, pos);
				else
					picToState.put(picToState.keyAt(i), false);
			}

		}
		mMenusAdapter.notifyDataSetChanged();
	}

	/**
	 * Redraws the grid from current state without rebuilding any table.
	 */
	public void update() {
		mMenusAdapter.notifyDataSetChanged();
	}

}
