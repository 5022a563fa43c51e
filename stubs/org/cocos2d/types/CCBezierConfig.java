// Stand-in for the cocos2d engine's bezier path (not served).
package org.cocos2d.types;

public class CCBezierConfig {
	public CGPoint controlPoint_1, controlPoint_2, endPosition;
}
