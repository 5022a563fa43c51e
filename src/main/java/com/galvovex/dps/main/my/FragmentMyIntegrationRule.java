/*
 * Shows the integration rules by loading a fixed server page into the WebView from
 * BaseWebFragment.
 */
package com.galvovex.dps.main.my;

public class FragmentMyIntegrationRule extends BaseWebFragment {

	@Override
	protected void loadUrl() {
		mWebView.loadUrl("http://portal.reader.example/clientInterface/tbIntergrationRuleController/showIntergrationRule.do");
	}

}
