// Stand-in for the XG push SDK clicked-notification result (not served).
package com.tencent.android.tpush;

public class XGPushClickedResult {
}
