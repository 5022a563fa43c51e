/*
 * Holds the settings of a link plugin: a URL string and four flags that HyperLinkParser fills from
 * matching property entries.
 */
package com.galvovex.cebx.internal.domain.plugin.hylnk;

import com.galvovex.cebx.internal.domain.plugin.AbsPlugin;

/**
 * 指定一个超链接信息
 *
 */
public class Hyperlink extends AbsPlugin {

	private String url;
	private boolean allowSafari;
	private boolean scaleToFit;
	private boolean localFile;
	private boolean needNavBar;

	public Hyperlink() {
		// Passes 9 to the AbsPlugin constructor, while DragAndDrop passes 15, so each plugin type
		// supplies its own number.
		super(9);
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isAllowSafari() {
		return allowSafari;
	}

	public void setAllowSafari(boolean allowSafari) {
		this.allowSafari = allowSafari;
	}

	public boolean isScaleToFit() {
		return scaleToFit;
	}

	public void setScaleToFit(boolean scaleToFit) {
		this.scaleToFit = scaleToFit;
	}

	public boolean isLocalFile() {
		return localFile;
	}

	public void setLocalFile(boolean localFile) {
		this.localFile = localFile;
	}

	public boolean isNeedNavBar() {
		return needNavBar;
	}

	public void setNeedNavBar(boolean needNavBar) {
		this.needNavBar = needNavBar;
	}
}
