/*
 * Mutable pair of the PPT package location and a content image path, both null until set.
 */
package com.galvovex.cebx.internal.domain.plugin.ppt;

import com.galvovex.cebx.internal.domain.plugin.AbsPlugin;

/**
 * PPT 组件：PPT 包及其占位图
 */
public class PPT extends AbsPlugin {

	private String pptPackageLoc;
	private String fpoContentImage;

	public PPT() {
		// Passes the constant 21 to AbsPlugin, distinct from every other plugin class shown.
		super(21);
	}

	public String getPptPackageLoc() {
		return pptPackageLoc;
	}

	public void setPptPackageLoc(String pptPackageLoc) {
		this.pptPackageLoc = pptPackageLoc;
	}

	public String getFpoContentImage() {
		return fpoContentImage;
	}

	public void setFpoContentImage(String fpoContentImage) {
		this.fpoContentImage = fpoContentImage;
	}
}
