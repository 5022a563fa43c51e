/*
 * Shows the chapter list inherited from ListChaptersActivity in a fixed-size window placed at the
 * top-left, using the screen width and menu height that the launching Intent carries, and closes
 * when a touch reaches the activity.
 */
package com.galvovex.dps.view.menu.outline;

import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;

import org.oblefen.ListChaptersActivity;

public class EpubMenuDropDialog extends ListChaptersActivity {
	
	private static final int MARGIN_Right = 320;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		setContentView(R.layout.epub_catalog);
		super.onCreate(savedInstanceState);
		
		// Any extra that is missing reads as 0, so with no "menuHeight" the window sits at y = 0.
		int menuHeight = getIntent().getIntExtra("menuHeight", 0);
		int mScreenWidth = getIntent().getIntExtra("screenWidth", 0);
		int mScreenHeight = getIntent().getIntExtra("screenHeight", 0);

		
        int tDropDialogWidth = AndroidUtils.transform(300);
		int tDropDialogHeight = AndroidUtils.transform(500);
				
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(); 
		// Gravity is LEFT|TOP, so x counts from the left edge: with a screenWidth of 1280 the
		// window starts at 1280 - 320 = 960.
		params.x = mScreenWidth - MARGIN_Right; 
		params.y = menuHeight;
		params.width = tDropDialogWidth;
		params.height = tDropDialogHeight;
		params.gravity=Gravity.LEFT|Gravity.TOP;
		Window win = this.getWindow();
		win.setAttributes(params);
		win.setBackgroundDrawableResource(R.drawable.dropmenu_bg_new);
		
		getListView().setPadding(AndroidUtils.transform(5), AndroidUtils.transform(0),
									AndroidUtils.transform(5), AndroidUtils.transform(45));
	}
	
	@Override 
    public boolean onTouchEvent(MotionEvent event){ 
            // Android calls this only for touches that no view handled, so row taps in the list do
            // not close the activity.
            finish();
            return true;
    }

}
