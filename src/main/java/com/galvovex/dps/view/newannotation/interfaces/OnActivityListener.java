/*
 * Activity lifecycle and result callbacks for objects that follow their host Activity's resume,
 * pause, destroy, state saving and results.
 */
package com.galvovex.dps.view.newannotation.interfaces;

import android.content.Intent;
import android.os.Bundle;

public interface OnActivityListener {

	public void onResume();

	public void onPause();

	public void onDestroy();

	public void onSaveInstanceState(Bundle mOutState);

	public void onRestoreInstanceState(Bundle mSavedState);

	public void onActivityResult(int requestCode, int resultCode, Intent data);

}
