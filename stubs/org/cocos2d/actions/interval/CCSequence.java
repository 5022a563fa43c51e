// Stand-in for the cocos2d engine's CCSequence action (not served; the stand-in runs no animation).
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCAction;

public class CCSequence extends CCAction {
	public static CCSequence actions(CCAction first, CCAction... rest) {
		return new CCSequence();
	}
}
