/*
 * Rebuilds the TableOfContents from the launching intent and shows one row per entry, indented
 * four spaces per grade above 1. A tap returns RESULT_OK with the entry's content reference split
 * into chapter and anchor, then closes the screen.
 */
package org.oblefen;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.oblefen.epub.NavPoint;
import org.oblefen.epub.TableOfContents;

import java.util.ArrayList;

/**
 * The book's table of contents (packed into the intent under "CHAPTERS_EXTRA"); choosing an entry
 * returns its chapter under "CHAPTER_EXTRA" and its anchor under "CHAPTERTAG_EXTRA".
 */
public class ListChaptersActivity extends ListActivity {
    public static final String CHAPTERS_EXTRA = "CHAPTERS_EXTRA";
    public static final String CHAPTER_EXTRA = "CHAPTER_EXTRA";
    public static final String CHAPTERTAG_EXTRA = "CHAPTERTAG_EXTRA";

    private TableOfContents mToc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mToc = new TableOfContents(getIntent(), CHAPTERS_EXTRA);
        ArrayList<String> labels = new ArrayList<String>();
        for (int i = 0; i < mToc.size(); i++) {
            NavPoint point = mToc.get(i);
            StringBuilder label = new StringBuilder();
            // Grade 1 gets no indent; a grade-3 entry gets two groups of four spaces, eight in
            // all, before its label.
            for (int g = 1; g < point.getGrade(); g++) {
                label.append("    ");
            }
            labels.add(label.append(point.getNavLabel()).toString());
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Rows were built in TableOfContents order, so the list position indexes mToc directly.
        NavPoint point = mToc.get(position);
        Intent result = new Intent();
        // The content reference is split: its part without the tag goes under CHAPTER_EXTRA and
        // the tag under CHAPTERTAG_EXTRA.
        result.putExtra(CHAPTER_EXTRA, point.getContentWithoutTag());
        result.putExtra(CHAPTERTAG_EXTRA, point.getContentTag());
        setResult(RESULT_OK, result);
        finish();
    }
}
