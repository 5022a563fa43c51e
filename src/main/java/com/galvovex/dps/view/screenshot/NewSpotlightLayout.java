/*
 * Shows a full-screen overlay that holds a SpotlightSelectView and a magnifier button in the
 * bottom-right corner. Tapping the button crops the current spotlight selection, scales it by 2
 * and shows it in a ShowMagnifierDialog. The button stays hidden until that dialog is dismissed.
 * getInstance caches one layout per Context, and onDestroy clears that cache. Building a layout
 * attaches it straight to the given view group, so construction has a visible effect.
 */
package com.galvovex.dps.view.screenshot;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.view.controlpanel.IGeneralButtonListener;

public class NewSpotlightLayout extends FrameLayout{
	private Context mContext;
	private SpotlightSelectView mCurtainSelectView;
	private ImageView mImageBtn;
	private ShowMagnifierDialog mDialog;
	
	/**
	 * Shared cache for getInstance, replaced when a different Context is requested and reset to
	 * null by onDestroy.
	 */
	private static NewSpotlightLayout instance;
	private ViewGroup mViewGroup;
	
	/**
	 * Read only once, in the constructor, to build matrix, so changing it later has no effect;
	 * with 2.0 a 300x200 selection becomes 600x400.
	 */
	private float scale = 2.0f;
	private Matrix matrix;
	
	public static NewSpotlightLayout getInstance(Context context, ViewGroup viewGroup,IGeneralButtonListener hideMenusLayoutListener) {
		// Contexts are compared by identity; when the cached instance is returned, the viewGroup
		// and listener arguments are ignored.
		if(instance==null || context!=instance.getContext()){
			instance = new NewSpotlightLayout(context, viewGroup,hideMenusLayoutListener);
		}
		return instance;
	}
	
	public NewSpotlightLayout(Context context, ViewGroup viewGroup,IGeneralButtonListener mHideMenusLayoutListener) {
		super(context);
		mContext = context;
		mViewGroup = viewGroup;
		
		matrix = new Matrix();
		matrix.setScale(scale, scale);
		
		LayoutParams layoutparams=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		this.setLayoutParams(layoutparams);
		// The select view gets this layout as its container and receives the caller's listener.
		mCurtainSelectView = new SpotlightSelectView(context,this,mHideMenusLayoutListener);
		
	    mImageBtn=new ImageView(context);
	    LayoutParams params=new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	    params.gravity=Gravity.BOTTOM|Gravity.RIGHT;
	    //调节位置
	    params.bottomMargin=AndroidUtils.transform(50);
	    params.rightMargin = AndroidUtils.transform(100);
	    this.addView(mImageBtn, params);
	    mImageBtn.setImageResource(R.drawable.generalbtn_amplify);
	    mImageBtn.setOnClickListener(onClickListener);
	    // The layout attaches itself here, so callers must not add it to a parent again.
	    mViewGroup.addView(this);
	}
	private OnClickListener onClickListener =new OnClickListener(){
		@Override
		public void onClick(View v) {
			// The click toggles: it dismisses the dialog if it is showing, otherwise it builds and
			// shows a magnified copy of the selection.
			if(mDialog!=null&&mDialog.isShowing()){
				mDialog.dismiss();
			}else{
				// The button is hidden before the dialog opens; the dismiss listener registered
				// below makes it visible again.
				mImageBtn.setVisibility(View.GONE);
				Bitmap b = mCurtainSelectView.getSelectionBitmap();
				Bitmap scaleBitmap = null;
				// A null selection leaves scaleBitmap null, and the dialog then receives b itself,
				// which is null here.
				if(b!=null){
					scaleBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, false);
				}
				// The dialog is created lazily on first use and reused afterwards, so its dismiss
				// listener is attached only once.
				if(mDialog==null){
					mDialog = new ShowMagnifierDialog(mContext);
					mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							mImageBtn.setVisibility(View.VISIBLE);
						}
					});
				}
				if(scaleBitmap!=null){
					mDialog.show(scaleBitmap);
				}else{
					mDialog.show(b);
				}
			}
		}
		
	};
	
	/**
	 * Releases the select view and clears the cached instance, so the next getInstance builds a
	 * fresh layout.
	 */
	public void onDestroy(){
		mCurtainSelectView.onDestroy();
		instance = null;
	}
}
