/*
 * Stand-in for the outside reader library (FBReader-style, not served): the reader activity. It
 * opens the book of its intent, else the host's current book (LinksRerader), shows it in the
 * plain text widget with a menu panel (page progress, table of contents, font size, line space,
 * capture, sharing the page through the host's share action), registers the reader's actions under the ids below, hands
 * a tapped <audio> element to the audio action, shows for another tap in the middle the
 * note list of that paragraph (or, where it has none, the menu) and, for a selection,
 * a panel to write a note on it, or edit the note it has (LInksNoteActivity, saved by the note action), search it or
 * underline it in one of the eight styles.
 */
package org.geometerplus.android.fbreader;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velrevio.CropImageView;
import com.velrevio.LinksRerader;
import com.velrevio.MyTOCFragment;
import com.velrevio.StyleAdapter;
import com.velrevio.activity.LInksNoteActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.geometerplus.android.fbreader.httpd.DataUtil;
import org.geometerplus.android.fbreader.libraryService.SQLiteBooksDatabase;
import org.geometerplus.android.util.UIMessageUtil;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.SeekBarPageAction;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.text.view.ZLTextPosition;
import org.geometerplus.zlibrary.text.view.ZLTextVideoRegionSoul;
import org.geometerplus.zlibrary.ui.android.R;
import org.geometerplus.zlibrary.ui.android.view.ZLAndroidWidget;
import org.links.reader.core.FBReaderIntents;

public class FBReader extends FragmentActivity implements ZLAndroidWidget.OnParagraphTapListener {
	public static final String[] ACTION_IDS = { "increaseFontAction", "decreaseFontAction", "resetFontAction",
		"lineSpaceSmallAction", "lineSpaceMiddleAction", "lineSpaceLargeAction", "turnPageAction", "turnPositionAction",
		"seekBarNextPageAction", "seekBarPreviousPageAction", "saveNoteAction", "updateNoteAction",
		"noteListHidePanelAction", "selectionDrawColorLineAction", "selectionSearchAction", "openAudioAction",
		"stopAudioAction", "plusLeiseAction", "plusSetAction", "plusSnapAction" };

	public Intent audioIntent;
	public DataUtil.Connection DataConnection;
	public View links_menu_plus;
	private static final int REQUEST_NOTE = 1;
	private LinearLayout mySelectionPanel;
	private FBReaderApp myFBReaderApp;
	private ZLAndroidWidget myWidget;
	private TextView myProgress;
	private FrameLayout myTocFrame;
	private NoteListPopup myNoteListPopup;
	private final Handler myHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message message) {
			if (message.what == 10) {
				hideToc();
				setupMenuProgress(true);
			}
		}
	};

	public static Intent defaultIntent(Context context) {
		return new Intent(context, FBReader.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new SQLiteBooksDatabase(getApplicationContext());
		myFBReaderApp = new FBReaderApp(this);
		final RelativeLayout root = new RelativeLayout(this);
		myWidget = new ZLAndroidWidget(this, myFBReaderApp, this);
		root.addView(myWidget, new RelativeLayout.LayoutParams(-1, -1));
		myFBReaderApp.setViewWidget(myWidget);

		final LinearLayout menu = new LinearLayout(this);
		menu.setId(R.id.menu_links);
		menu.setBackgroundColor(0xFFDDDDDD);
		myProgress = new TextView(this);
		menu.addView(myProgress);
		final Button toc = new Button(this);
		toc.setText("目录");
		toc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showToc();
			}
		});
		menu.addView(toc);
		final String[][] buttons = { { "A+", "increaseFontAction" }, { "A-", "decreaseFontAction" },
			{ "1.0", "lineSpaceSmallAction" }, { "1.5", "lineSpaceMiddleAction" }, { "2.0", "lineSpaceLargeAction" },
			{ "截图", "plusSnapAction" } };
		for (final String[] button : buttons) {
			final Button view = new Button(this);
			view.setText(button[0]);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					myFBReaderApp.runAction(button[1]);
					setupMenuProgress(true);
				}
			});
			menu.addView(view);
		}
		final Button share = new Button(this);
		share.setText("分享");
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sharePage();
			}
		});
		menu.addView(share);
		menu.setVisibility(View.GONE);
		final RelativeLayout.LayoutParams menuParams = new RelativeLayout.LayoutParams(-1, -2);
		menuParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		root.addView(menu, menuParams);
		links_menu_plus = menu;

		mySelectionPanel = new LinearLayout(this);
		mySelectionPanel.setOrientation(LinearLayout.VERTICAL);
		mySelectionPanel.setBackgroundColor(0xFFEEEEEE);
		final Button note = new Button(this);
		note.setText("笔记");
		note.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final ArrayList<Bookmark> notes = SQLiteBooksDatabase.Instance().getBookmarkList(myFBReaderApp.BookId,
					myFBReaderApp.getTextView().getSelectionStartPosition().getParagraphIndex(), true);
				if (notes.isEmpty()) {
					LInksNoteActivity.startNoteActivity(FBReader.this, myFBReaderApp.getTextView().getSelectedText(), REQUEST_NOTE);
				} else {
					LInksNoteActivity.startNoteActivity(FBReader.this, notes.get(0), REQUEST_NOTE);
				}
			}
		});
		mySelectionPanel.addView(note);
		final Button search = new Button(this);
		search.setText("搜索");
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				myFBReaderApp.runAction("selectionSearchAction");
				hideSelectionPanel();
			}
		});
		mySelectionPanel.addView(search);
		final GridView styles = new GridView(this);
		styles.setNumColumns(8);
		styles.setAdapter(new StyleAdapter(this));
		styles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				myFBReaderApp.runAction("selectionDrawColorLineAction", String.valueOf(position + 1));
			}
		});
		mySelectionPanel.addView(styles, new LinearLayout.LayoutParams(-1, 120));
		mySelectionPanel.setVisibility(View.GONE);
		root.addView(mySelectionPanel, new RelativeLayout.LayoutParams(-1, -2));

		myTocFrame = new FrameLayout(this);
		myTocFrame.setId(View.generateViewId());
		root.addView(myTocFrame, new RelativeLayout.LayoutParams(-1, -1));
		final CropImageView crop = new CropImageView(this);
		crop.setId(R.id.cropImageView);
		crop.setVisibility(View.GONE);
		root.addView(crop, new RelativeLayout.LayoutParams(-1, -1));
		setContentView(root);

		Book book = FBReaderIntents.getBookExtra(getIntent());
		if (book == null) {
			book = LinksRerader.book;
		}
		audioIntent = new Intent(this, AudioService.class);
		try {
			DataConnection = new DataUtil.Connection(book.Path, getCacheDir());
			myFBReaderApp.openBook(book, LinksRerader.bookID);
		} catch (IOException e) {
			UIMessageUtil.showErrorMessage(this, "errorOpeningBook");
			finish();
			return;
		}
		final Bookmark bookmark = FBReaderIntents.getBookmarkExtra(getIntent());
		if (bookmark != null) {
			myFBReaderApp.BookTextView.gotoPosition(bookmark.ParagraphIndex, bookmark.ElementIndex, bookmark.CharIndex);
		}
		addActions(myFBReaderApp);
		myNoteListPopup = new NoteListPopup(myFBReaderApp);
		myNoteListPopup.setPanelInfo(this, root);
		setupMenuProgress(false);
	}

	private void addActions(FBReaderApp app) {
		final Object[] actions = { new ChangeFontSizeAction(app, 2, this), new ChangeFontSizeAction(app, -2, this),
			new ChangeFontSizeAction(app, 0, this), new ChangeLineSpaceAction(app, 10), new ChangeLineSpaceAction(app, 15),
			new ChangeLineSpaceAction(app, 20), new TurnPageAction(this, app), new TurnPositionAction(this, app),
			new SeekBarPageAction(this, app, true), new SeekBarPageAction(this, app, false), new SaveNoteAction(this, app),
			new UpdateNoteAction(this, app), new NoteListHidePanelAction(this, app), new SelectionDrawColorLineAction(this, app),
			new SelectionSearchAction(this, app), new OpenAudioAction(this, app), new StopAudioAction(this, app),
			new PlusLeiseAction(this, app), new PlusSetAction(this, app), new PlusSnapAction(this, app) };
		for (int i = 0; i < actions.length; i++) {
			app.addAction(ACTION_IDS[i], (ZLApplication.ZLAction) actions[i]);
		}
	}

	public Handler getHandler() {
		return myHandler;
	}

	public boolean isMenuShow() {
		return links_menu_plus.getVisibility() == View.VISIBLE;
	}

	/** Writes the page "current/total" into the menu panel; with repaint, the page is drawn again. */
	public void setupMenuProgress(boolean repaint) {
		final FBReaderApp reader = myFBReaderApp;
		myProgress.setText(reader.BookTextView.pagePosition().Current + "/" + reader.BookTextView.pagePosition().Total);
		if (repaint) {
			myWidget.repaint();
		}
	}

	/** Shows the menu panel. */
	public void showleise(View view) {
		links_menu_plus.setVisibility(View.VISIBLE);
		setupMenuProgress(true);
	}

	@Override
	public void onSelectionMade() {
		mySelectionPanel.setVisibility(View.VISIBLE);
	}

	public void hideSelectionPanel() {
		mySelectionPanel.setVisibility(View.GONE);
		myFBReaderApp.getTextView().clearSelection();
		myWidget.repaint();
	}

	/** A note written on the selection: a new note text, or an edited bookmark. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_NOTE && resultCode == RESULT_OK && data != null) {
			final Object bookmark = data.getSerializableExtra(LInksNoteActivity.EXTRA_NOTE_BEAN);
			myFBReaderApp.runAction("saveNoteAction",
				bookmark != null ? bookmark : data.getStringExtra(LInksNoteActivity.EXTRA_NOTE_TEXT));
		}
		hideSelectionPanel();
	}

	public void hideNoteListPanel() {
		myNoteListPopup.hide_();
	}

	@Override
	public void onParagraphTap(int x, int y, int paragraphIndex) {
		if (isMenuShow()) {
			links_menu_plus.setVisibility(View.GONE);
		} else if (myFBReaderApp.Model.Media.containsKey(paragraphIndex)) {
			// a tapped <audio> element goes to the add-on action with its region
			myFBReaderApp.runAction("openAudioAction", new ZLTextVideoRegionSoul(new ZLTextPosition(paragraphIndex, 0, 0),
				myFBReaderApp.Model.Media.get(paragraphIndex)));
		} else if (SQLiteBooksDatabase.Instance().getBookmarkList(myFBReaderApp.BookId, paragraphIndex, true).isEmpty()) {
			myFBReaderApp.runAction("plusLeiseAction");
		} else {
			myNoteListPopup.move(x, y, paragraphIndex);
			myNoteListPopup.show_();
		}
	}

	/** Hands the page, drawn into a PNG file, and the selected text to the host's share action. */
	private void sharePage() {
		if (LinksRerader.shareAction == null) {
			return;
		}
		final Bitmap page = Bitmap.createBitmap(Math.max(1, myWidget.getWidth()), Math.max(1, myWidget.getHeight()),
			Bitmap.Config.ARGB_8888);
		myWidget.draw(new Canvas(page));
		final File file = new File(getCacheDir(), "page.png");
		try {
			final FileOutputStream out = new FileOutputStream(file);
			page.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			UIMessageUtil.showErrorMessage(this, "errorSharingPage");
			return;
		}
		LinksRerader.shareAction.sharePage(this, file.getPath(), myFBReaderApp.getTextView().getSelectedText());
	}

	private void showToc() {
		getSupportFragmentManager().beginTransaction().replace(myTocFrame.getId(), new MyTOCFragment()).commit();
	}

	private void hideToc() {
		final Fragment toc = getSupportFragmentManager().findFragmentById(myTocFrame.getId());
		if (toc != null) {
			getSupportFragmentManager().beginTransaction().remove(toc).commit();
		}
		links_menu_plus.setVisibility(View.GONE);
	}

	@Override
	protected void onPause() {
		myFBReaderApp.storePosition();
		super.onPause();
	}
}
