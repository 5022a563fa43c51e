/*
 * Forwarding activity: it copies the incoming intent's data and action onto an intent for the
 * application's main activity, starts it, and finishes itself.
 */
package com.syteria.reader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class QzReaderActivity extends Activity {

		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			final Intent intent = getIntent();
			final Intent mainIntent = new Intent(this, QzReader.get().getMainActivityClass());
			mainIntent.fillIn(intent, Intent.FILL_IN_DATA | Intent.FILL_IN_ACTION);
			startActivity(mainIntent);
			finish();
		}
}
