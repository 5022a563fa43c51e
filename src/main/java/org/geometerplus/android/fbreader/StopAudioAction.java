/*
 * Stops the service identified by the host activity's audioIntent by passing that intent to
 * Android's stopService.
 */
package org.geometerplus.android.fbreader;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

class StopAudioAction extends FBAndroidAction {

  StopAudioAction(FBReader baseActivity, FBReaderApp fbreader) {
        super(baseActivity, fbreader);
    }
  protected void run(Object ... params) {
    BaseActivity.stopService(
    		BaseActivity.audioIntent);
  	}

}
