/*
 * Shows a panel of three checkboxes, translation, slide and curl, for choosing the page-flipping
 * effect, with the same width rule as the reading-options panel. The boxes start from the
 * feature's current effect. When a click leaves a box checked, its handler sets the live effect,
 * saves the matching animation mode to prefs and unchecks the other two. Hide and detach callbacks
 * are stored by the request methods and run once when the controller is detached from its stub.
 */
package com.syteria.reader.ui.reading;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.syteria.core.app.Controller;
import com.syteria.core.app.ManagedContextBase;
import com.syteria.core.ui.UiUtils;
import com.syteria.reader.ReaderEnv;
import com.syteria.readercore.R;

public class ReadingSlideModeChangeController extends Controller{
	protected static final int ANIM_DURATION = 200;
	private final ReadingFeature mReadingFeature;
	private final ViewGroup mOptionsView;
	private Runnable mOnHidden = null;
	private Runnable mOnDetach = null;
	/**
	 * Kept as fields so each click handler can uncheck the other two boxes.
	 */
	private final CheckBox tranCheck;
	private final CheckBox slideCheck;
	private final CheckBox curlCheck;

	public ReadingSlideModeChangeController(ManagedContextBase context) {
		super(context);

		mReadingFeature = getContext().queryFeature(ReadingFeature.class);
		mOptionsView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(
				R.layout.reading__reading_slide_mode_view, null);
		
		int w = ViewGroup.LayoutParams.MATCH_PARENT;
        // With forHd the panel is a fixed 320 dp wide; otherwise it fills the parent's width.
        if( ReaderEnv.get().forHd() ){
            w = UiUtils.dip2px(getContext(), 320);
        }
        mOptionsView.setLayoutParams(new ViewGroup.LayoutParams( w, ViewGroup.LayoutParams.WRAP_CONTENT ));
		
		setContentView(mOptionsView);

		tranCheck = (CheckBox)findViewById(R.id.reading__reading_options_view__typesetting_translation);
		slideCheck = (CheckBox)findViewById(R.id.reading__reading_options_view__typesetting_slide);
		curlCheck = (CheckBox)findViewById(R.id.reading__reading_options_view__typesetting_curl);
		
		// TRANSLATION and CURL_OUT check their own boxes; any other effect, including SLIDE_OUT,
		// falls back to checking the slide box.
		if(mReadingFeature.getPageFlippingEffect() == PageFlippingEffect.TRANSLATION){
		    tranCheck.setChecked(true);
		}else if(mReadingFeature.getPageFlippingEffect() == PageFlippingEffect.CURL_OUT){
		    curlCheck.setChecked(true);
		}else{
		    slideCheck.setChecked(true);
		}
		
		// the three modes act like radio buttons: a checked box can't be unchecked by clicking it again
		tranCheck.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			    // A CheckBox toggles before its click listener runs, so isChecked here is already
			    // the new state; the else branch handles a box the user just unchecked and checks
			    // it again.
			    if(tranCheck.isChecked()){
			        // Both the live effect and the saved animation mode are set, and the commit
			        // makes the choice persist across sessions.
			        mReadingFeature.setPageFlippingEffect(PageFlippingEffect.TRANSLATION);
				    mReadingFeature.getPrefs().setPageAnimationMode(PageAnimationMode.TRANSLATION);
				    mReadingFeature.getPrefs().commit();
				    slideCheck.setChecked(false);
				    curlCheck.setChecked(false);
			    }else{
			    	if(!tranCheck.isChecked()){
			    		tranCheck.setChecked(true);
			    	}
			    }
			}
		});
		// Same pattern for slide: the effect is set, the other boxes are cleared, then prefs are
		// saved.
		slideCheck.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(slideCheck.isChecked()){
					mReadingFeature.setPageFlippingEffect(PageFlippingEffect.SLIDE_OUT);
					tranCheck.setChecked(false);
					curlCheck.setChecked(false);
					mReadingFeature.getPrefs().setPageAnimationMode(PageAnimationMode.SLIDE_OUT);
					mReadingFeature.getPrefs().commit();
			    }else{
			    	if(!slideCheck.isChecked()){
			    		slideCheck.setChecked(true);
			    	}
			    }
			}
		});
		// Same pattern for curl, mapping to CURL_OUT in both the effect and the saved mode.
		curlCheck.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(curlCheck.isChecked()){
					mReadingFeature.setPageFlippingEffect(PageFlippingEffect.CURL_OUT);
					tranCheck.setChecked(false);
					slideCheck.setChecked(false);
					mReadingFeature.getPrefs().setPageAnimationMode(PageAnimationMode.CURL_OUT);
					mReadingFeature.getPrefs().commit();
			    }else{
			    	if(!curlCheck.isChecked()){
			    		curlCheck.setChecked(true);
			    	}
			    }
				
			}
		});
	}

	@Override
	protected void onDetachFromStub() {
		// Runs the hide callback and then the detach callback, nulling each so a later detach does
		// not run it again.
		super.onDetachFromStub();
		if (mOnHidden != null) {
			mOnHidden.run();
			mOnHidden = null;
		}
		if (mOnDetach != null) {
			mOnDetach.run();
			mOnDetach = null;
		}
	}
	
    protected void requestHideMenu(Runnable onHidden) {
        // Stored before the base request so onDetachFromStub can run it; a later call before
        // detach replaces it.
        mOnHidden = onHidden;
        requestHideMenu();
    }

    protected void requestDetach(Runnable onDetach) {
        // Same as requestHideMenu, but the callback is stored for the detach step.
        mOnDetach = onDetach;
        requestDetach();
    }
}
