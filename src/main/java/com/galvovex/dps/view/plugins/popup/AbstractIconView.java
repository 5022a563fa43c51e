/*
 * Base for popup icon views: a frame layout whose subclasses supply showing, dismissing, releasing
 * and an exit listener.
 */
package com.galvovex.dps.view.plugins.popup;

import android.content.Context;
import android.widget.FrameLayout;

import com.galvovex.dps.view.plugins.recoderplayer.IOnExitListener;

public abstract class AbstractIconView extends FrameLayout {

	public AbstractIconView(Context context) {
		super(context);
		bringToFront();
	}
	
	public abstract void dismiss();
	public abstract void show();
	public abstract void onRelease();
	public abstract void setOnExitListener(IOnExitListener listener);

}
