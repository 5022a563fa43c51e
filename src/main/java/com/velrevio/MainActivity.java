/*
 * Builds a vertical layout with two buttons in code. One button opens a bundled epub asset through
 * the copy-and-open path. The other opens a password-protected file at a fixed absolute path
 * through OpenActivity. The activity also installs a share action in the static hook
 * LinksRerader.shareAction. That action shows the page image and the selected text in a popup over
 * a dimmed window.
 */
package com.velrevio;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.geometerplus.zlibrary.ui.android.R;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout lay = new LinearLayout(this);
		lay.setOrientation(LinearLayout.VERTICAL);
		Button btn = new Button(this);
		btn.setText("点我");
		btn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The first click copies f8.epub out of assets; then the reader launches and this
				// activity finishes.
				LinksRerader.openAssertActivity(MainActivity.this, "f8.epub");
			}
			
		});
		Button btn2 = new Button(this);
		btn2.setText("点sd");
		btn2.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Goes through the password variant, so none of LinksRerader's static book fields
				// are set by this button.
				LinksRerader.openBookPath(MainActivity.this, "/data/data/com.galvovex.dps.founderreader/chaye.epub", "chaye","chaye", "BOOK_PASSWORD_PLACEHOLDER");
			}
			
		});
		lay.addView(btn);
		lay.addView(btn2);
		setContentView(lay);
		// Written straight to the static field, so it replaces any earlier share action and stays
		// set after this activity finishes.
		LinksRerader.shareAction = createShareAction();
	}

	private static ShareAction createShareAction() {
		return new ShareAction(){

			@Override
			public void sharePage(Context context, String pageImg,
					String selectText) {
				// The context must be an Activity, because both the window dimming and the anchor
				// view come from it.
				final Activity act = (Activity) context;
				View popLayout = LayoutInflater.from(context).inflate(R.layout.activity_share, null);
		    	// Width 300 and height 500 are raw pixels, not density-independent units.
		    	PopupWindow mPopupWindow = new PopupWindow(popLayout, 300, 500);
		    	//设置参数透明度
		        WindowManager.LayoutParams lp=act.getWindow().getAttributes();
		        // Alpha 0.4 makes the whole activity window translucent while the popup is shown;
		        // the dismiss listener sets it back to 1.
		        lp.alpha=0.4f;
		        act.getWindow().setAttributes(lp);
		        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
		        	@Override
		        	public void onDismiss() {
		        		WindowManager.LayoutParams p = act.getWindow().getAttributes();
		        		p.alpha = 1f;
		        		act.getWindow().setAttributes(p);
		        	}
		        });
		        // Outside touches, focus and the background drawable set below together let a tap
		        // outside or the back key close the popup, which triggers the alpha restore.
		        mPopupWindow.setOutsideTouchable(true);
		        mPopupWindow.setFocusable(true);
		        // pageImg is a file path; the same image becomes both the popup background and the
		        // ImageView content.
		        Drawable drawable = new BitmapDrawable(pageImg);
		        TextView t = (TextView) popLayout.findViewById(R.id.txtSelect);
		        t.setText(selectText);
		        ImageView i = (ImageView) popLayout.findViewById(R.id.img);
		        i.setImageBitmap(BitmapFactory.decodeFile(pageImg));
		        mPopupWindow.setBackgroundDrawable(drawable);
		        // Centered on screen; the anchor view only supplies the window to attach to.
		        mPopupWindow.showAtLocation((View) act.findViewById(R.id.menu_links), Gravity.CENTER, 0, 0);	
			}
			
		};

	}

}
