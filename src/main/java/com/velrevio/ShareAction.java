/*
 * Single-method callback that receives a context, text and web URL for sharing a page.
 */
package com.velrevio;

import android.content.Context;

public interface ShareAction{
	public void sharePage(Context context, String shareText, String weburl);
}
