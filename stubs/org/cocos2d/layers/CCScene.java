// Stand-in for the cocos2d engine's scene (not served; the engine is not rebuilt).
package org.cocos2d.layers;

import org.cocos2d.nodes.CCNode;

public class CCScene extends CCNode {
	public static CCScene node() {
		return new CCScene();
	}
}
