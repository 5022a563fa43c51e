/*
 * Scans each paragraph of the reader's current text model for the case-sensitive substring passed
 * as the "text" extra. Every match is collected with its paragraph index, stored in ReaderGlobal
 * and listed. A tap turns the reader to that paragraph and closes the screen.
 */
package com.velrevio;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.text.model.ZLTextModel;

/**
 * Lists the paragraphs of the open book that hold the "text" extra (kept in ReaderGlobal); a tap
 * turns the reader to that paragraph.
 */
public class TextSearchActivity extends Activity implements AdapterView.OnItemClickListener {
	private List<SearchResult> results;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String text = getIntent().getStringExtra("text");
		setTitle(text);
		results = new ArrayList<SearchResult>();
		ZLTextModel model = ((FBReaderApp) FBReaderApp.Instance()).getTextView().getModel();
		// An empty or missing search text, or no open model, leaves the list empty, yet it is
		// still stored and shown.
		if (text != null && text.length() > 0 && model != null) {
			for (int i = 0; i < model.getParagraphsNumber(); i++) {
				if (model.getParagraphText(i).contains(text)) {
					results.add(new SearchResult(i, model.getParagraphText(i)));
				}
			}
		}
		ReaderGlobal.setSearchResultList(results);
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<SearchResult>(this, android.R.layout.simple_list_item_1, results));
		list.setOnItemClickListener(this);
		setContentView(list);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows are shown in results order, so position indexes results directly; a hit on
		// paragraph 12 runs turnPositionAction with 12.
		FBReaderApp.Instance().runAction("turnPositionAction", results.get(position).paragraphIndex);
		finish();
	}
}
