/*
 * Declares an empty activity whose behavior is entirely inherited from AbsWXPayCallbackActivity.
 */
package com.galvovex.dps.founderreader.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity {

}
