// Stand-in for the cocos2d engine's CCBezierTo action (not served; the stand-in runs no animation).
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.types.CCBezierConfig;

public class CCBezierTo extends CCAction {
	public static CCBezierTo action(float t, CCBezierConfig c) {
		return new CCBezierTo();
	}
}
