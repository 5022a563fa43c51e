/*
 * Shows a grid of page thumbnails for a PDF and sends the user back to ViewerActivity at a chosen
 * page. It reads the book details from its launching intent and builds an ImageAdapter over them,
 * and two tabs switch the adapter between all pages and bookmarked pages. Every exit goes through
 * toPDFPage, which passes a zero-based page index, stores the book in preferences and finishes
 * this activity.
 */
package com.galvovex.dps.view.pdf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galvovex.dps.core.ViewerActivity;
import com.galvovex.dps.founderreader.R;

import java.io.File;

public class PDFThumbActivity extends Activity {

	private GridView mPicGrid;
	private ImageAdapter mImageAdapter;
	private String mBookID;
	private int mCurrentPage;
	private int mTotalPage;
	private String mBookName;
	private String mPassport;
	TextView btnAll;
	TextView btnMarkd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pdfthumb);

		Intent intent = getIntent();
		mBookID = intent.getStringExtra("bookID");
		// pageNum is one-based, since both the selection below and the return button subtract 1.
		mCurrentPage = intent.getIntExtra("pageNum", 1);
		mTotalPage = intent.getIntExtra("TotalPage", 1);
		mBookName = intent.getStringExtra("bookName");
		mPassport = intent.getStringExtra("passport");

		mPicGrid = (GridView) findViewById(R.id.gridThumb);

		mImageAdapter = new ImageAdapter(this, mBookID, mBookName,
				mCurrentPage, mTotalPage, mPassport);
		mImageAdapter.changeModel(false);

		mPicGrid.setAdapter(mImageAdapter);
		mPicGrid.setSelection(mCurrentPage - 1);

		mPicGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int arg2, long arg3) {

				// In bookmarked mode the clicked position is mapped through the bookmark list to a
				// page index.
				int selectPage = mImageAdapter.getSelectPage(arg2);
				Log.i("pdf", "go to page:" + String.valueOf(selectPage));

				toPDFPage(selectPage);
			}
		});

		ImageButton btnReturn = (ImageButton) findViewById(R.id.return_pdf);
		btnReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returning reopens the page the viewer came from, as a zero-based index.
				toPDFPage(mCurrentPage - 1);
			}
		});

		btnAll = (TextView) findViewById(R.id.btnAllPage);
		btnAll.setBackgroundResource(R.drawable.background_login_inputs_a);
		btnAll.setTextColor(Color.parseColor("#17aae6"));
		// This listener uses btnMarkd, which is only assigned below, and that works because clicks
		// arrive after onCreate has finished.
		btnAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current page is read before the mode changes, because getCurrentPage
				// interprets mCurrentPage by mode; here it yields the page index to select in the
				// full list.
				int currentPage = mImageAdapter.getCurrentPage();
				if (mImageAdapter.getMode()) {
					mImageAdapter.changeModel(false);
					// Invalidating makes the grid rebuild with the new count before the selection
					// is set.
					mImageAdapter.notifyDataSetInvalidated();
					mPicGrid.setSelection(currentPage);
				}

				btnAll.setTextColor(Color.parseColor("#17aae6"));
				btnAll.setBackgroundResource(R.drawable.background_login_inputs_a);
				btnMarkd.setTextColor(Color.WHITE);
				btnMarkd.setBackgroundResource(R.drawable.background_login_input);
			}
		});

		btnMarkd = (TextView) findViewById(R.id.btnMarkdPage);
		btnMarkd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Here the current page becomes a position in the bookmark list: the first
				// bookmark at or after it, or 0.
				int currentPage = mImageAdapter.getCurrentPage();
				if (mImageAdapter.getMode() == false) {
					mImageAdapter.changeModel(true);
					mImageAdapter.notifyDataSetInvalidated();
					mPicGrid.setSelection(currentPage);
				}

				btnAll.setTextColor(Color.WHITE);
				btnAll.setBackgroundResource(R.drawable.background_login_inputs);
				btnMarkd.setTextColor(Color.parseColor("#17aae6"));
				btnMarkd.setBackgroundResource(R.drawable.background_login_input_a);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.pdfthumb, menu);
		return true;
	}

	public void toPDFPage(int pageNum) {
		mImageAdapter.destroy();
		Intent intent = new Intent(PDFThumbActivity.this, ViewerActivity.class);
		intent.putExtra("bookID", mBookID);
		intent.putExtra("viewMode", "SINGLE_PAGE");
		intent.putExtra("animationType", "NONE");
		intent.putExtra("pageIndex", String.valueOf(pageNum));
		intent.putExtra("pageAlign", "AUTO");
		
		// The book ID and name are also written to the "data" preferences, committed synchronously
		// before the viewer starts.
		SharedPreferences sp = getSharedPreferences("data", Context.MODE_PRIVATE);
		SharedPreferences.Editor eidt = sp.edit();
		eidt.putString("bookID", mBookID);
		eidt.putString("book_name", mBookName);
		eidt.commit();

		// mBookName is used as a file path and becomes the intent's data URI.
		File file = new File(mBookName);
		Uri uri = Uri.fromFile(file);
		intent.setData(uri);

		finish();
		startActivity(intent);
	}

}
