/*
 * Callbacks fired as a plugin install starts, progresses, fails, finishes or is canceled.
 */
package com.syteria.reader.domain.plugins;

public interface PluginInstallListener {

	void onStartInstall();
	void onInstallFailed();
	void onInstalled();
	
	void onInstalling(float progress);
	void onInstallCanceled();
	
}
