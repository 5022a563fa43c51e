/*
 * Plays the audio source of an embedded media element by handing its URL to a service on the base
 * activity. run accepts only a single ZLTextVideoRegionSoul. It walks the known video MIME types
 * and builds a data connection URL for each source the element has. Only sources whose MIME string
 * contains mp3 are played; if none qualifies, an error message is shown.
 */
package org.geometerplus.android.fbreader;

import android.media.MediaPlayer;

import org.geometerplus.android.fbreader.httpd.DataUtil;
import org.geometerplus.android.util.UIMessageUtil;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.util.MimeType;
import org.geometerplus.zlibrary.text.view.ZLTextVideoElement;
import org.geometerplus.zlibrary.text.view.ZLTextVideoRegionSoul;

class OpenAudioAction extends FBAndroidAction {
	public MediaPlayer mediaPlayer;
	OpenAudioAction(FBReader baseActivity, FBReaderApp fbreader) {
		super(baseActivity, fbreader);
	}

	protected void run(Object ... params) {
		if (params.length != 1 || !(params[0] instanceof ZLTextVideoRegionSoul)) {
			return;
		}
		final ZLTextVideoElement element = ((ZLTextVideoRegionSoul)params[0]).VideoElement;
		boolean playerNotFound = true;
		for (MimeType mimeType : MimeType.TYPES_VIDEO) {
			final String mime = mimeType.toString();
			final String path = element.Sources.get(mime);
			if (path != null) {
				final String url = DataUtil.buildUrl(BaseActivity.DataConnection, mime, path);
				if(mime.contains("mp3")){
					playAudio(url);
					playerNotFound = false;
				}
			}
		}
		if (playerNotFound) {
			UIMessageUtil.showErrorMessage(BaseActivity, "videoPlayerNotFound");
		}
	}
 	public void playAudio(String url){
 		// The URL is passed as the url extra of the activity's shared audio intent, so each start
 		// overwrites the previous value.
 		BaseActivity.audioIntent.putExtra("url", url);
 		BaseActivity.startService(BaseActivity.audioIntent);
 	
		
		
	}
	
}
