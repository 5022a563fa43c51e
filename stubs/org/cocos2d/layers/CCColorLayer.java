// Stand-in for the cocos2d engine's coloured layer (not served; the engine is not rebuilt): the
// touch hooks are there to be overridden; the stand-in engine delivers no touches.
package org.cocos2d.layers;

import android.view.MotionEvent;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.ccColor4B;

public class CCColorLayer extends CCNode {
	protected CCColorLayer(ccColor4B color) {
	}

	public void setIsTouchEnabled(boolean enabled) {
	}

	public boolean ccTouchesBegan(MotionEvent event) {
		return false;
	}

	public boolean ccTouchesEnded(MotionEvent event) {
		return false;
	}
}
