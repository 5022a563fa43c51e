// Stand-in for the cocos2d engine's sprite (not served; the engine is not rebuilt): a node showing
// a texture, sized as the texture.
package org.cocos2d.nodes;

import org.cocos2d.opengl.CCTexture2D;

public class CCSprite extends CCNode {
	private final CCTexture2D texture;

	private CCSprite(CCTexture2D texture) {
		this.texture = texture;
		setContentSize(texture.getWidth(), texture.getHeight());
	}

	public static CCSprite sprite(CCTexture2D texture) {
		return new CCSprite(texture);
	}

	public CCTexture2D getTexture() {
		return texture;
	}
}
