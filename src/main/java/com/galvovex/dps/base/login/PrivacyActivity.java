/*
 * Shows a titled web page picked by the IntentTitle extra: the privacy policy title loads the
 * privacy page, and any other value loads the user agreement.
 */
package com.galvovex.dps.base.login;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.galvovex.dps.founderreader.R;

public class PrivacyActivity extends Activity {
	public static final String INTETN_TITLE = "IntentTitle";
	private String title;
	private WebView webviewPrivacy;
	private TextView my_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy);

		// getExtras() is dereferenced directly, so the launching intent must carry extras; a
		// missing title is null and falls to the agreement branch.
		title = getIntent().getExtras().getString(INTETN_TITLE);
		my_title = (TextView) this.findViewById(R.id.my_title);
		webviewPrivacy=(WebView) findViewById(R.id.webviewPrivacy);
		if("隐私政策".equals(title)){
			my_title.setText("隐私政策");			
			webviewPrivacy.loadUrl("http://portal.example/privacy.html");
		}else{
			my_title.setText("用户协议");
			webviewPrivacy.loadUrl("http://portal.example/useragree.html");
		}
	}

}
