// Stand-in for the Umeng feedback service's notification kinds (not served).
package com.umeng.fb;

public enum NotificationType {
	AlertDialog, NotificationBar
}
