/*
 * Receives an operation's result: a URL on success or a message on failure.
 */
package org.geometerplus.android.fbreader.video;

interface CallBack {
	
	public void successAction(String url);
	public void failAction(String message);
}
