/*
 * Variant of the note screen that edits an existing Bookmark in place instead of returning it.
 * Setup matches the other note screen: bookmark extra first, selection text otherwise, a
 * 300-character limit and a page-position label. On confirm it writes the edited text into the
 * bookmark and passes it to the reader's updateNoteAction; no result is set on that path, and the
 * return button sends code 11.
 */
package com.velrevio.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.ui.android.R;

public class LInksNoteEditActivity extends Activity {

    public static final String EXTRA_NOTE_BEAN = "notebean";
    public static final String EXTRA_SELCTION_TEXT = "text";
    public static final String EXTRA_NOTE_TEXT="note";
    private EditText et_content=null;



    TextView note_text;
    Bookmark bm;

    int LENGTH_UPPER_LIMIT = 300;

    TextView tv_length;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.links_note);
        et_content = (EditText) findViewById(R.id.et_content);
        note_text = (TextView) findViewById(R.id.note_text);

        tv_length = (TextView) findViewById(R.id.tv_length);
        bm = (Bookmark) getIntent().getSerializableExtra(EXTRA_NOTE_BEAN);
        if (bm != null) {
            note_text.setText(bm.getOriginalText());
            et_content.setText(bm.getText());
        } else {
            String selectText = getIntent().getStringExtra(EXTRA_SELCTION_TEXT);
            note_text.setText(selectText);
        }

        setContentEditor();
    }

    /**
     * Static launchers share the class name; the Bookmark overload starts an edit, the String
     * overload passes only selected text.
     */
    public static void LInksNoteEditActivity(Activity context, Bookmark bean, int requestCode) {
        Intent intent = new Intent(context, LInksNoteEditActivity.class);
        intent.putExtra(EXTRA_NOTE_BEAN, bean);
        context.startActivityForResult(intent,requestCode);
    }

    public static void LInksNoteEditActivity(Activity context, String text, int requestCode) {
        Intent intent = new Intent(context, LInksNoteEditActivity.class);
        intent.putExtra(EXTRA_SELCTION_TEXT, text);
        context.startActivityForResult(intent,requestCode);
    }

    private void setContentEditor() {

        InputFilter inputFilter=new InputFilter.LengthFilter(LENGTH_UPPER_LIMIT);
        et_content.setFilters(new InputFilter[]{inputFilter});

        TextView tv_length = (TextView) findViewById(R.id.tv_length);
        FBReaderApp fbreader=(FBReaderApp) FBReaderApp.Instance();
        // Reads the page position from the global FBReaderApp, e.g. 3/120, so it must already be
        // created.
        tv_length.setText(""+fbreader.BookTextView.pagePosition().Current+"/"+fbreader.BookTextView.pagePosition().Total);
    }

    public void menuClick(View v) {

        int id=v.getId();
        if (id==R.id.fl_return){
            setResult(11);
            finish();
        }else if(id==R.id.img_dl){
            // Without a bookmark nothing is saved and the screen just closes.
            if (bm != null) {
                bm.setText(et_content.getText().toString());
                // The edited bookmark goes to the reader's registered updateNoteAction.
                FBReaderApp.Instance().runAction("updateNoteAction",bm);
            }

            finish();
        }
    }

}
