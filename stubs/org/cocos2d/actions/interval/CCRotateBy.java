// Stand-in for the cocos2d engine's CCRotateBy action (not served; the stand-in runs no animation).
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCAction;


public class CCRotateBy extends CCAction {
	public static CCRotateBy action(float t, float angle) {
		return new CCRotateBy();
	}
}
