/*
 * Renders a voting plugin as a page-positioned frame holding a check-box list of options and three
 * buttons, and can swap in a histogram over the same area. initialize sizes the frame from the
 * entity's bound box and inflates the layout, onRender builds one check box per option with a font
 * shrunk to fit, and destroy resets state so onRender can run again. The boolean array voteResult
 * mirrors the check boxes by index and drives button enabling, single-choice clearing and the bit
 * string built for the background task. All inner sizes are fixed fractions of the bound box.
 */
package com.galvovex.dps.view.plugins.voting;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galvovex.cebx.internal.domain.plugin.Box;
import com.galvovex.cebx.internal.domain.plugin.voting.VoteContent;
import com.galvovex.cebx.internal.domain.plugin.voting.VotingStatistic;
import com.galvovex.cebx.internal.utils.TypeConverter;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.view.animation.AnimationPair;
import com.galvovex.dps.view.animation.AnimationUtil;
import com.galvovex.dps.view.plugins.common.ButtonOnClickListener;
import com.galvovex.dps.view.plugins.common.PluginView;
import com.galvovex.dps.view.userbehavior.HttpManager;
import com.galvovex.dps.view.userbehavior.StatsBehavior;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * {@link PluginView} for <code>Voting</code> domain objects.
 */
public class VotingView extends FrameLayout implements PluginView<VotingStatistic> {
	
	private final String TAG = "VotingView";
	private Context mContext;
	private CheckBox[] mCheckBox;
	private VotingStatistic mVotingStatistic;
	private Button mBtnViewResult;
	private Button mBtnVoteGo;
	private Button mBtnBack;
	private VoteHistogramView voteHistogramView;
	private AnimationPair mAnimationPair;
	private LinearLayout mVoteItemLayout;

	/**
	 * Parallel to mCheckBox: index i is true while option i is checked; sized in initialize to the
	 * option count.
	 */
	private boolean[] voteResult;

	/**
	 * Check box ids are RES_ID_BASE + index, so the shared listener can map a view id back to its
	 * voteResult slot.
	 */
	private static int RES_ID_BASE = 1000;

	private boolean isMultiCheck;

	private View mLayout;

	private RelativeLayout votingMainLayout;
	private RelativeLayout votingResultLayout;

	public VotingView(Context context) {
		super(context);
		mContext = context;
	}

	@Override
    public void initialize(VotingStatistic entity) {
		// Must be stored before initViews, because findVoteLayoutViews and the size helpers read
		// the bound box through this field.
		mVotingStatistic = entity;
		mAnimationPair = AnimationUtil.getAnimationPair(entity.getPluginAnimations(), 
				entity.getPageWidth(), entity.getPageHeight());

		setLayout(entity.getBoundBox());
		isMultiCheck = entity.isMultiCheck();
		voteResult = new boolean[entity.getVoteContents().size()];
		initViews();
	}

	/**
	 * 初始化VotingView 界面（投票主界面）
	 */
	public void initViews() {
		mLayout = ((LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.vote_layout, null);
		// The inflated layout fills this frame, whose own size comes from setLayout.
		this.addView(mLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		findVoteLayoutViews();
	}

	private void findVoteLayoutViews() {
		votingMainLayout = (RelativeLayout) mLayout.findViewById(R.id.votingMainLayout);
		votingResultLayout = (RelativeLayout) mLayout.findViewById(R.id.votingResultLayout);
		mVoteItemLayout = (LinearLayout) mLayout.findViewById(R.id.vote_item_layout);
		mBtnBack = (Button) mLayout.findViewById(R.id.view_back);
		mBtnViewResult = (Button) mLayout.findViewById(R.id.view_result);
		mBtnVoteGo = (Button) mLayout.findViewById(R.id.vote_go);

		// Narrow plugins get smaller buttons: half the option-column width and a tenth of the box
		// height. Example: box 120 wide and 300 high gives a column of 102, so each button is 51
		// by 15 with 10 px side margins.
		if(getRadioGroupWidth() < 120) {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) getRadioGroupWidth() / 2, (int) (mVotingStatistic.getBoundBox().getHeight() * 0.2 / 2));
			layoutParams.leftMargin = 10;
			layoutParams.rightMargin = 10;
			mBtnBack.setLayoutParams(layoutParams);
			mBtnViewResult.setLayoutParams(layoutParams);
			mBtnVoteGo.setLayoutParams(layoutParams);
		}

		// Both action buttons stay disabled until some option is checked; the check listener
		// re-enables them.
		mBtnVoteGo.setEnabled(false);
		mBtnViewResult.setEnabled(false);
		mBtnViewResult.setOnClickListener(onClickListener);
		mBtnVoteGo.setOnClickListener(onClickListener);
		mBtnBack.setOnClickListener(onClickListener);

		// The option column takes 85% of the box width and 80% of its height, inset 5% left, 10%
		// right and 20% from the bottom, leaving room for the buttons.
		RelativeLayout.LayoutParams mRadioGrouplayoutParamns = new RelativeLayout.LayoutParams((int)getRadioGroupWidth(),
				(int)getRadioGroupHeight());
		mRadioGrouplayoutParamns.leftMargin = (int) (mVotingStatistic.getBoundBox().getWidth() * 0.05);
		mRadioGrouplayoutParamns.rightMargin = (int) (mVotingStatistic.getBoundBox().getWidth() * 0.1);
		mRadioGrouplayoutParamns.bottomMargin = (int) (mVotingStatistic.getBoundBox().getHeight() * 0.2);
		mVoteItemLayout.setLayoutParams(mRadioGrouplayoutParamns);
	}

	@Override
    public void onRender() {
		// The entity font size is converted by AndroidUtils.transform and then reduced by
		// getVoteFontSize until all options fit the column height.
		initVotingMainView(mVotingStatistic.getVoteContents(), getVoteFontSize(AndroidUtils.transform(mVotingStatistic.getFontSize()), mVotingStatistic.getFontColor()), mVotingStatistic.getFontColor(), isMultiCheck);
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
    public void onResume() {
	}

	@Override
    public void onPause() {
	}

	@Override
    public void destroy() {
        // Resets the view to its freshly initialized state without releasing it, so a later
        // onRender rebuilds the option list; any failure is printed and swallowed.
        getView().clearAnimation();
        try {
            votingMainLayout.setVisibility(VISIBLE);
            votingResultLayout.setVisibility(GONE);
            if (mCheckBox != null) {
                CheckBox[] checkBoxes = mCheckBox;
                int length = checkBoxes.length;
                for (int i = 0; i < length; i++) {
                    CheckBox item = checkBoxes[i];
                    item.destroyDrawingCache();
                }
                mCheckBox = null;
            }
            // Cleared in place rather than reallocated, because the option count is unchanged and
            // the listener indexes this array.
            for (int j = 0; j < voteResult.length; j++) {
                voteResult[j] = false;
            }
            mBtnVoteGo.setEnabled(false);
            mBtnViewResult.setEnabled(false);
            if (mVoteItemLayout != null) {
                mVoteItemLayout.removeAllViews();
                mVoteItemLayout.destroyDrawingCache();
            }
            if (votingResultLayout != null) {
                if (voteHistogramView != null) {
                    voteHistogramView.destoryView();
                    voteHistogramView = null;
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

	/**
	 * Places this frame at the box's left and top margins inside a FrameLayout parent, sized to
	 * the box.
	 */
	private void setLayout(Box boundBox) {
		LayoutParams layoutParams = new LayoutParams(
				boundBox.getWidth(), boundBox.getHeight(),
				Gravity.LEFT);
		layoutParams.leftMargin = boundBox.getLeftMargin();
		layoutParams.topMargin = boundBox.getTopMargin();
		this.setLayoutParams(layoutParams);
	}

	private void initVotingMainView(ArrayList<VoteContent> mVoteContents, int fontSize, int fontColor, final boolean isMultiCheck) {
		// Replaces any previous array, so onRender after destroy yields a fresh set of boxes.
		mCheckBox = new CheckBox[mVoteContents.size()];

		for (int i = 0; i < mVoteContents.size(); i++) {
			mCheckBox[i] = new CheckBox(mContext);
			mCheckBox[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
			mCheckBox[i].setText(mVoteContents.get(i).getVoteItem());
			mCheckBox[i].setTextColor(fontColor);
			mCheckBox[i].setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			mCheckBox[i].setChecked(false);
			mCheckBox[i].setButtonDrawable(R.drawable.radiobutton);
			mCheckBox[i].setMaxWidth((int) getRadioGroupWidth());
			mCheckBox[i].setMaxLines(2);
			// Each row is as wide as the column and as high as the column height divided by the
			// option count. Example: box height 500 gives a column of 400; with 4 options the gap
			// is 50 and each row 100.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int)getRadioGroupWidth(), (int)getGapHeight() * 2);
			layoutParams.gravity = Gravity.CENTER_VERTICAL;
			layoutParams.weight = 1;
			mCheckBox[i].setId(RES_ID_BASE + i);
			mCheckBox[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
											 boolean isChecked) {
					// In single-choice mode the old selection is cleared before this box's slot is
					// set, so clearPreviousCheck still finds the previous index rather than this
					// one.
					if(isChecked && !isMultiCheck) {
						clearPreviousCheck();
					}
					voteResult[buttonView.getId() - RES_ID_BASE] = isChecked;
					// Buttons are enabled exactly while at least one slot is true, including after
					// a box is unchecked.
					if(isBtnVoteGoEnbale()) {
						mBtnVoteGo.setEnabled(true);
						mBtnViewResult.setEnabled(true);
					} else {
						mBtnVoteGo.setEnabled(false);
						mBtnViewResult.setEnabled(false);
					}
				}
			});
			mVoteItemLayout.addView(mCheckBox[i], new LinearLayout.LayoutParams(
					layoutParams));
		}

	}

	/**
	 * Unchecks only the first checked slot; in single-choice mode at most one slot is true.
	 * setChecked(false) re-enters the check listener for that box, which also updates the buttons.
	 */
	protected void clearPreviousCheck() {
		for (int i = 0; i < voteResult.length; i++) {
			if(voteResult[i]) {
				mCheckBox[i].setChecked(false);
				voteResult[i] = false;
				break;
			}
		}
	}

	private boolean isBtnVoteGoEnbale() {
		boolean result = false;
		for (int i = 0; i < voteResult.length; i++) {
			if (voteResult[i]) {
				result = true;
				break;
			}
		}
		return result;
	}

	ButtonOnClickListener onClickListener = new ButtonOnClickListener() {
		@Override
		public void onClick(View v) {
			// Every click first reports through readPluginInfo with code 15 and the plugin id,
			// whichever button was pressed.
			readPluginInfo(15, null, mVotingStatistic.getId());
			switch (v.getId()) {
				case R.id.vote_go:
                    showNoInternetDialog();
					break;
				case R.id.view_result:
                    showNoVoteResultDialog();
                    break;
                case R.id.view_back:
                    // The histogram is torn down before hiding the result layout, so the next
                    // result view creates a new one.
                    if (votingResultLayout != null) {
                        if (voteHistogramView != null) {
                            voteHistogramView.destoryView();
                            voteHistogramView = null;
                        }
                    }
                    votingResultLayout.setVisibility(GONE);
					votingMainLayout.setVisibility(VISIBLE);
					break;
				default:
					break;
			}
		}
	};

	
	/**
	 * Shows a fixed-text message with one button whose null listener just dismisses the dialog;
	 * the two dialogs below follow the same pattern.
	 */
	protected void showNoInternetDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
		dialogBuilder.setMessage("内测版本，无法进行投票。");
		dialogBuilder.setPositiveButton("确定返回", null);
		dialogBuilder.create().show();
	}

    protected void showNoVoteResultDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
        dialogBuilder.setMessage("内测版本，无法查看投票结果。");
        dialogBuilder.setPositiveButton("确定返回", null);
        dialogBuilder.create().show();
    }

    protected void showVoteExpiredDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
        dialogBuilder.setMessage("投票已截止");
        dialogBuilder.setPositiveButton("确定返回", null);
        dialogBuilder.create().show();
    }
	
	private float getRadioGroupHeight(){
		return (float) (mVotingStatistic.getBoundBox().getHeight() * 0.8);
	}
	
	private float getRadioGroupWidth(){
		return (float)(mVotingStatistic.getBoundBox().getWidth() * 0.85);
	}
	
	private float getGapHeight(){
		// Half the per-option share of the column height; initVotingMainView doubles it, so each
		// row gets column height divided by option count.
		return  getRadioGroupHeight() / mVotingStatistic.getVoteContents().size() / 2;
	}

	/**
	 * Builds the vote bit string off the UI thread and, when any option is checked, sends it
	 * through inteRactWithServer.
	 */
	class HttpAccessTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String votingContent = formatVotingContent();
			String result = votingContent;
			// An all-zero string such as "000" parses to 0, so nothing is sent when no option is
			// checked; the bit string is still returned.
			if(TypeConverter.parseDouble(votingContent) != 0) {
				try {
					 inteRactWithServer(votingContent);
				} catch (JSONException e) {
					e.printStackTrace();
					// A null result still reaches onPostExecute, which runs on the UI thread.
					result = null;
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				analysicResponseData(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs after the result view is shown, so the options are blank when the user returns
			// to the main layout.
			clearVoteContent();
			super.onPostExecute(result);
		}

	}

    protected void clearVoteContent() {
        // Unchecking fires the listener, which clears each slot and disables the buttons; the loop
        // below then covers any slot left set.
        for (CheckBox item : mCheckBox) {
            item.setChecked(false);
        }
        for (int i = 0; i < voteResult.length; i++) {
            voteResult[i] = false;
        }
    }

	/**
	 * 数据交互
	 * @param votingContent
	 * @throws org.json.JSONException
	 */
	protected String inteRactWithServer(String votingContent) throws JSONException {
		// The request body is built by formatStasBehavior; a JSONException while reading the
		// response is printed and yields null.
		HttpManager httpManager = new HttpManager(
				formatStasBehavior(votingContent));
		String result = null;
		try {
			result = httpManager.getResponseData();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}

	private void analysicResponseData(String result) throws JSONException {
		formatHistogramView("");
	}
	
	private void formatHistogramView(String result){
		// INVISIBLE keeps the main layout's space while the result layout is shown over it.
		votingMainLayout.setVisibility(INVISIBLE);
		votingResultLayout.setVisibility(VISIBLE);
		ArrayList<VoteContent> votingContent = mVotingStatistic.getVoteContents();
		// Each option gets a value from 0 to 99 from Math.random, one per option in list order.
		int[] voteRatio = getRandomRatio(votingContent.size());
		// The histogram spans the full box width and 85% of its height.
		voteHistogramView = new VoteHistogramView(mContext, votingContent, voteRatio, mVotingStatistic.getBoundBox().getWidth(),
				(float)(mVotingStatistic.getBoundBox().getHeight() * 0.85), mVotingStatistic.getVoteResultStyle());
		votingResultLayout.addView(voteHistogramView);
	}

	private int[] getRandomRatio(int size) {
		int[] result = new int[size];
		for (int i = 0; i < size; i++) {
			result[i] = (int)(Math.random() * 100);
		}
		return result;
	}

	protected StatsBehavior formatStasBehavior(String votingContent) {
		StatsBehavior statsBehavior = new StatsBehavior();
		statsBehavior.setMagGuid("3698a2ba48ae4b31a3f0fd230bdc66e2");
		statsBehavior.setVoteUid("");
        statsBehavior.setVotingId(53);
		statsBehavior.setUserId("200");
		statsBehavior.setVoting("0000000100");
		return statsBehavior;
	}

	/**
	 * One character per option in index order. Example: checks on the second of three options give
	 * "010".
	 */
	private String formatVotingContent() {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < voteResult.length; i++) {
			if(voteResult[i]) {
				result.append("1");
			} else {
				result.append("0");
			}
		}
		return result.toString();
	}

	/**
	 * Splits a comma-separated list into counts in order. Example: "12,5,30" gives 12, 5 and 30.
	 */
	private int[] formatVoteRatio(String result) {
		String[] datas = result.split(",");
		int[] voteCount = new int[datas.length];
		for (int i = 0; i < datas.length; i++) {
			voteCount[i] = TypeConverter.parseInt(datas[i]);
		}
		return voteCount;
	}

	@Override
	public void playAnimation() {
		mAnimationPair.startAnimation(this);
	}
	
	@Override
    public void releaseResources() {
      // Final teardown: children are detached and every reference is nulled, so this view cannot
      // be initialized or rendered again afterwards.
      this.removeAllViews();
      this.detachAllViewsFromParent();
      if (mBtnViewResult != null) {
          mBtnViewResult.destroyDrawingCache();
        mBtnViewResult = null;
      }
      if (mVoteItemLayout != null) {
    	  mVoteItemLayout.removeAllViews();
    	  mVoteItemLayout.destroyDrawingCache();
    	  mVoteItemLayout = null;
      }
      if (mCheckBox != null) {
    	  for (CheckBox box : mCheckBox) {
    		  box.destroyDrawingCache();
    	  }
    	  mCheckBox = null;
      }
      if (mBtnVoteGo != null) {
          mBtnVoteGo.destroyDrawingCache();
        mBtnVoteGo = null;
      }
      if (mBtnViewResult != null) {
          mBtnViewResult.destroyDrawingCache();
        mBtnViewResult = null;
      }
      if (mBtnBack != null) {
          mBtnBack.destroyDrawingCache();
        mBtnBack = null;
      }
      if (voteResult != null) {
        voteResult = null;
      }
      onClickListener = null;

      if (votingMainLayout != null) {
    	  votingMainLayout.removeAllViews();
    	  votingMainLayout.destroyDrawingCache();
    	  votingMainLayout = null;
      }
      if (votingResultLayout != null) {
    	  // The histogram is destroyed before its parent layout drops its children.
    	  if (voteHistogramView != null) {
    		  voteHistogramView.destoryView();
    		  voteHistogramView = null;
    	  }
    	  votingResultLayout.removeAllViews();
    	  votingResultLayout.destroyDrawingCache();
    	  votingResultLayout = null;
          
      }
      if (mLayout != null) {
    	  mLayout.destroyDrawingCache();
    	  mLayout = null;
      }
      if (voteResult != null) {
    	  voteResult = null;
      }
      mVotingStatistic = null;
      mContext = null;
      
      this.destroyDrawingCache();
    }

	/**
	 * 计算字号
	 */
	private int computerTextSize() {
		// A twelfth of the box width. Example: a box 360 wide gives 30.
		return mVotingStatistic.getBoundBox().getWidth() / 12;
	}

	/**
	 * Recursively lowers the size by 1 until one line's height fits each wrapped line's share of
	 * the column, stopping at 1.
	 */
	public int getVoteFontSize(int fontSize, int fontColor){
		Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setTextSize(fontSize);
		mPaint.setColor(fontColor);
		int voteLines=0, iFontSize = fontSize;
		int i = 0,j = 0;
		float fontWidt;
		for(i=0, iFontSize = fontSize,j = mVotingStatistic.getVoteContents().size(); i<j; i++){
			VoteContent mData = mVotingStatistic.getVoteContents().get(i);
			fontWidt = mPaint.measureText(mData.getVoteItem());
			// Lines per option are rounded up: 1.3 rounds to 1 and 1.3 > 1 so 2 lines are counted;
			// 1.7 rounds to 2 and counts 2.
			float line01 = (fontWidt*1.1f)/ getRadioGroupWidth();
			int line02 = Math.round(line01);
			if(line01>line02){
				voteLines = (voteLines + line02 + 1);
			}else{
				voteLines = voteLines + line02;
			}
		}
		Paint.FontMetrics mFontMetrics = mPaint.getFontMetrics();
		// Each wrapped line reserves 20 px of spacing. Example: column height 320 and 4 lines give
		// (320 - 80) / 4 = 60; a font 70 px tall triggers one more shrink.
		int iLinesHeight = (int)(getRadioGroupHeight() - voteLines * 20)/voteLines;
		// Line height is ascent to descent, rounded up, plus 2 px.
		float fFontHeight = (float) Math.ceil(mFontMetrics.descent - mFontMetrics.ascent) + 2;
		if(fFontHeight > iLinesHeight && iFontSize > 1){
			iFontSize = getVoteFontSize(iFontSize-1,fontColor);
		}
		return iFontSize;
	}
}
