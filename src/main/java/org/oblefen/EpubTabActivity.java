package org.oblefen;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

import com.galvovex.dps.founderreader.R;

public class EpubTabActivity extends TabActivity {

	private TabHost mTabHost;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.epub_tabs);

		// Tab one reuses the intent that started this activity and tab two a copy of it, so its
		// extras reach the chapter and bookmark lists. The notes tab gets a fresh intent with
		// FLAG_ACTIVITY_CLEAR_TOP.
		mTabHost = getTabHost();
		addOneTab();
		addTwoTab();
		addThreeTab();
	}

	public void addOneTab() {
		Intent intent = getIntent();
		intent.setClass(this, ListChaptersActivity.class);

		TabHost.TabSpec spec = mTabHost.newTabSpec("One");
		String indicator1 = "目录";
		spec.setIndicator(indicator1, null);
		spec.setContent(intent);
		mTabHost.addTab(spec);
	}

	public void addTwoTab() {
		Intent intent = new Intent(getIntent());
		intent.setClass(this, ListBookmarksActivity.class);

		TabHost.TabSpec spec = mTabHost.newTabSpec("Two");
		String indicator2 = "书签";
		spec.setIndicator(indicator2, null);
		spec.setContent(intent);
		mTabHost.addTab(spec);
	}

	public void addThreeTab() {
		TabHost.TabSpec spec = mTabHost
				.newTabSpec("Three")
				.setIndicator("笔记")
				.setContent(
						new Intent(this, ListNotesActivity.class)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		mTabHost.addTab(spec);
	}
}
