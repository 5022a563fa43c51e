// Stand-in for the cocos2d engine's action (not served; scenes are not animated by the stand-in).
package org.cocos2d.actions.base;

public class CCAction {
}
