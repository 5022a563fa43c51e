/*
 * Base for plugin managers: it keeps the app, the plugin name and a state, and leaves reporting
 * the state and installing to subclasses. Listeners are kept in registration order. Each notify
 * method walks that list on the calling thread and passes one install event to every registered
 * listener.
 */
package com.syteria.reader.domain.plugins;

import android.content.Context;

import com.syteria.reader.QzApp;

import java.util.LinkedList;

/**
 * 
 * A base class for plugin manager.
 *
 */
public abstract class PluginManager {
	
	public enum PluginState { INSTALLED, INSTALLING, INSTALL_FAILED, DISABLE };
	
	/**
	 * Starts at DISABLE until a subclass changes it.
	 */
	protected PluginState mPluginState = PluginState.DISABLE;
	public abstract PluginState getPluginState();
	public abstract void installPlugin(Context context);
	
	protected PluginManager(QzApp app, String name) {
		mApp = app;
		mPluginName = name;
	}
	
	protected QzApp mApp;
	protected String mPluginName;
	
	protected LinkedList<PluginInstallListener> mListenerList = new LinkedList<PluginInstallListener>();
	/**
	 * The assert checks for null only when assertions are enabled. Duplicates are kept, so a
	 * listener added twice is notified twice.
	 */
	public void addInstallListener(PluginInstallListener listener) {
		assert listener != null;
		mListenerList.add(listener);
	}
	
	/**
	 * LinkedList.remove drops only the first matching entry, so one copy of a twice-added listener
	 * stays.
	 */
	public void removeInstallListener(PluginInstallListener listener) {
		assert listener != null;
		mListenerList.remove(listener);
	}
	
	/**
	 * Callbacks must not add or remove listeners, because the for-each iterator would then throw
	 * ConcurrentModificationException.
	 */
	public void notifyListenersStartInstall() {
		for (PluginInstallListener listener : mListenerList) {
			listener.onStartInstall();
		}
	}
	
	public void notifyListenersInstalling(float progress) {
		for (PluginInstallListener listener : mListenerList) {
			listener.onInstalling(progress);
		}
	}
	
	public void notifyListenersInstalled() {
		for (PluginInstallListener listener : mListenerList) {
			listener.onInstalled();
		}
	}
	
	public void notifyListenersInstallFailed() {
		for (PluginInstallListener listener : mListenerList) {
			listener.onInstallFailed();
		}
	}
	
	public void notifyListenersInstallCancel() {
		for (PluginInstallListener listener : mListenerList) {
			listener.onInstallCanceled();
		}
	}

}
