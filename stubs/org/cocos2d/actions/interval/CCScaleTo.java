// Stand-in for the cocos2d engine's CCScaleTo action (not served; the stand-in runs no animation).
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCAction;


public class CCScaleTo extends CCAction {
	public static CCScaleTo action(float t, float scale) {
		return new CCScaleTo();
	}

	public static CCScaleTo action(float t, float scaleX, float scaleY) {
		return new CCScaleTo();
	}
}
