// Stand-in for the Umeng feedback service (not served): no replies ever arrive, and the feedback
// screen cannot be opened, which the user is told.
package com.umeng.fb;

import android.content.Context;
import android.widget.Toast;

public class UMFeedbackService {
	public static void enableNewReplyNotification(Context context, NotificationType type) {
	}

	public static void openUmengFeedbackSDK(Context context) {
		Toast.makeText(context, "Feedback service not available", Toast.LENGTH_SHORT).show();
	}
}
