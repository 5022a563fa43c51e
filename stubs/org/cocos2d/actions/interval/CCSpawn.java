// Stand-in for the cocos2d engine's CCSpawn action (not served; the stand-in runs no animation).
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCAction;

public class CCSpawn extends CCAction {
	public static CCSpawn actions(CCAction first, CCAction... rest) {
		return new CCSpawn();
	}
}
