// Stand-in for the PanoramaGL library's texture (not served): holds its image; no GL texture is made.
package com.panoramagl;

public class PLTexture {
	private final PLImage image;

	private PLTexture(PLImage image) {
		this.image = image;
	}

	public static PLTexture textureWithImage(PLImage image) {
		return new PLTexture(image);
	}
}
