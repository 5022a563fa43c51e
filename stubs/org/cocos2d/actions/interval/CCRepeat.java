// Stand-in for the cocos2d engine's CCRepeat action (not served; the stand-in runs no animation).
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCAction;


public class CCRepeat extends CCAction {
	public static CCRepeat action(CCAction a, int times) {
		return new CCRepeat();
	}
}
