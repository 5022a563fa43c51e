/*
 * Builds a horizontal strip of three percussion icons; tapping one places its "played" icon in the
 * first free corner of rootView, trying bottom-right, then top-right, top-left and bottom-left.
 * Four corner flags shared by the listeners track which corners are taken, and the corner index
 * rides on each placed icon's tag so a long press can free it. Each placed icon's id is the
 * instrument index plus 3, which the tap listener on placed icons maps to one entry of
 * mMediaPlayer. The same instrument may fill several corners.
 */
package com.galvovex.dps.view.plugins.recoderplayer.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.LogTag;

public class MusicalView extends LinearLayout {
	
	public Context context;
	
	private final String TAG ="MusicalView";
	
	/**
	 * Container that receives the placed icons; each is added with FrameLayout.LayoutParams whose
	 * gravity selects its corner.
	 */
	private View rootView;
	
	//条目数
	private int itemsCount = 3;
	
	/**
	 * Index i is the strip icon for instrument i (0 wood, 1 triangle, 2 drum), matching the view
	 * id given in intializedViews.
	 */
	private int[] percussions;
	
	/**
	 * Placed-icon images, indexed by the same instrument number as percussions.
	 */
	private int[] percussionsShow;
	
	//四个角的位置控制标记
	private static final int TOPLEFT = 0;
	private static final int TOPRIGHT = 1;
	private static final int BOTTOMLEFT = 2;
	private static final int BOTTOMRIGHT = 3;
	
	//左上角，右上角，左下角，右下角是否显示了乐器的标记
	private boolean topLeftShow = false,topRightShow = false,bottomLeftShow = false,bottomRightShow = false;
	
	private static final int PERCUSSION_WOOD = 0;
	private static final int PERCUSSION_TRIANGLE =1;
	private static final int PERCUSSION_DRUM = 2;
	
	/**
	 * One player per instrument number, started by percussionShowClickListener and stopped by
	 * release().
	 */
	private MediaPlayer[] mMediaPlayer;
	
	public MusicalView(Context context,View rootView) {
		super(context);
		this.context = context;
		this.rootView  = rootView;
		
		percussions = new int[] {R.drawable.percussion1,
				R.drawable.percussion2,
				R.drawable.percussion3};
		
		percussionsShow = new int[] {R.drawable.percussion1show,
				R.drawable.percussion2show,
				R.drawable.percussion3show};
		
		setLayout();
		intializedViews();
	
}
	
	private void setLayout(){
		LayoutParams layoutParams = new LayoutParams(200, 78);
		layoutParams.gravity =Gravity.CENTER_HORIZONTAL;
		setLayoutParams(layoutParams);
		layoutParams.bottomMargin = 10;
		setBackgroundDrawable(context.getResources().getDrawable(R.drawable.progressbar_h_bg));
		setOrientation(LinearLayout.HORIZONTAL);
	}
	
	private void intializedViews(){	
		// Weight 1 on a shared params object gives the three icons equal shares of the 200-pixel
		// width.
		LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,1);
			layoutParams.topMargin = 10;
			layoutParams.bottomMargin = 10;
			for(int i = 0; i < itemsCount; i ++){
				ImageView img = new ImageView(context);
				// The id doubles as the index into percussions and percussionsShow, so ids must
				// stay 0 to itemsCount-1.
				img.setId(i);
				addView(img,layoutParams);
				img.setImageResource(percussions[i]);
				img.setOnClickListener(percussionClickListener);
			}
		
	
	}
	
	
	//点击击打乐器图标时生成的动画
	View.OnClickListener percussionClickListener = new OnClickListener() {
		public void onClick(View v) {
			
			//生成击打后的效果图片在位置图层上
			//调整其位置为上下左右四个位置
			int localIndex = 0;
			// The first free corner wins, so after all four fill and the top-left one is removed,
			// the next tap lands top-left.
			int gravity = Gravity.BOTTOM;
			if(!bottomRightShow){
				bottomRightShow = true;
				localIndex = BOTTOMRIGHT;//右下角
				gravity = Gravity.BOTTOM|Gravity.RIGHT;
			}
			else if(!topRightShow){
				topRightShow = true;
				localIndex = TOPRIGHT;//右上角
				gravity = Gravity.TOP|Gravity.RIGHT;
			}
			else if(!topLeftShow){
				topLeftShow = true;
				localIndex = TOPLEFT;//左上角
				gravity = Gravity.TOP|Gravity.LEFT;
			}
			else if(!bottomLeftShow){
				bottomLeftShow = true;
				localIndex = BOTTOMLEFT;//左下角
				gravity = Gravity.BOTTOM|Gravity.LEFT;
			}
			else {
				// All four corners are occupied; nothing is added.
				Toast.makeText(context, "显示的乐器数不能超过4个！", 900).show();
				return;
			}
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT	,gravity);
			
			ImageView img = new ImageView(context);
			//效果图标的id为乐器图标id +3
			img.setId(v.getId() + 3);
			// Stores the corner index so onLongClickListener can clear the matching flag.
			img.setTag(localIndex);
			((ViewGroup) rootView).addView(img,layoutParams);
			img.setImageResource(percussionsShow[v.getId()]);
			img.setOnClickListener(percussionShowClickListener);
			img.setOnLongClickListener(onLongClickListener);
			
			}
		};
		
		//点击击打乐器效果图层上的图标触发的动作，长按时
		OnLongClickListener onLongClickListener = new OnLongClickListener() {
			public boolean onLongClick(View v) {
				int localIndex = -1;
				
				// The tag is an Integer boxed in onClick; it is parsed back via its string form.
				localIndex = Integer.parseInt(v.getTag()+ "");
				switch(localIndex){
				case TOPLEFT:
					topLeftShow = false;
					break;
				case TOPRIGHT:
					topRightShow = false;
					break;
				case BOTTOMLEFT:
					bottomLeftShow = false;
					break;
				case BOTTOMRIGHT:
					bottomRightShow = false;
					break;
				}
				((ViewGroup) rootView).removeView(v);
			
				return true;
			}
		};
			
		//点击击打乐器效果图层上的图标触发的动作，单击时
		OnClickListener percussionShowClickListener = new OnClickListener() {
			public void onClick(View v) {
				
				// Ids are instrument plus 3, so a tapped triangle icon has id 4 and hits
				// PERCUSSION_TRIANGLE + 3.
				switch(v.getId()){
				case PERCUSSION_WOOD + 3:
					LogTag.i(TAG, "PERCUSSION_WOOD");
					// Rewinding before start makes every tap replay the sound from its beginning,
					// even mid-playback.
					mMediaPlayer[0].seekTo(0);
					mMediaPlayer[0].start();
					break;
				
				case PERCUSSION_TRIANGLE + 3:
					LogTag.i(TAG, "PERCUSSION_TRIANGLE");
					mMediaPlayer[1].seekTo(0);
					mMediaPlayer[1].start();
					break;
				case PERCUSSION_DRUM + 3:
					LogTag.i(TAG, "PERCUSSION_DRUM");
					mMediaPlayer[2].seekTo(0);
					mMediaPlayer[2].start();
					break;
				}
				
			}
		};
		
		/**
		 * Stops and frees every player; they cannot be started again afterwards.
		 */
		public void release(){
			if(mMediaPlayer != null){
				for(int i = 0; i < mMediaPlayer.length; i++){
					mMediaPlayer[i].stop();
					mMediaPlayer[i].release();
				}
			}
		}
}
