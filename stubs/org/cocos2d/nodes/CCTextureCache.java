// Stand-in for the cocos2d engine's texture cache (not served; the engine is not rebuilt): the
// stand-in caches no textures, so there is nothing to remove.
package org.cocos2d.nodes;

public class CCTextureCache {
	private static final CCTextureCache shared = new CCTextureCache();

	public static CCTextureCache sharedTextureCache() {
		return shared;
	}

	public void removeAllTextures() {
	}

	public void removeUnusedTextures() {
	}
}
