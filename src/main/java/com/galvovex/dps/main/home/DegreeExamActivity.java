/*
 * Builds its whole screen in code with no layout file. It lists the passed exams by name and opens
 * a tapped exam's url with ACTION_VIEW in whichever app handles it.
 */
package com.galvovex.dps.main.home;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galvovex.dps.main.bean.DegreeExamBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 学位考试: the exams the home page's app link hands over (extra "exme_test"); a tap opens the
 * exam's page.
 */
public class DegreeExamActivity extends Activity {

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("学位考试");
		// A missing extra yields an empty list, which shows an empty screen.
		final List<DegreeExamBean> exams = getIntent().hasExtra("exme_test")
				? (List<DegreeExamBean>) getIntent().getSerializableExtra("exme_test")
				: new ArrayList<DegreeExamBean>();
		List<String> names = new ArrayList<String>();
		// names is built in the same order as exams, so a clicked position indexes both lists
		// alike.
		for (DegreeExamBean exam : exams) {
			names.add(exam.getName());
		}
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String url = exams.get(position).getUrl();
				// A null or empty url makes the tap do nothing.
				if (url != null && url.length() > 0) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
			}
		});
		setContentView(list);
	}
}
