package org.oblefen;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/** Small helpers of the reader's screens. */
public class Utility {
    public static final String ERROR_EXTRA = "ERROR_EXTRA";

    /** Shows the error a cancelled screen handed back under ERROR_EXTRA, if any. */
    public static void showErrorToast(Context context, Intent data) {
        String error = data == null ? null : data.getStringExtra(ERROR_EXTRA);
        if (error != null) {
            Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
        }
    }
}
