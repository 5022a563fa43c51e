/*
 * Screen for writing a note on selected book text, returning the result to the caller through
 * setResult. It starts either from an existing Bookmark, which fills the quoted text and the note,
 * or from plain selected text, and the two startNoteActivity helpers choose which by the extra
 * they put. On confirm the note text, plus the updated Bookmark if one came in, goes back with
 * RESULT_OK; the return button sends code 11 with no data.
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

public class LInksNoteActivity extends Activity {

    public static final String EXTRA_NOTE_BEAN = "notebean";
    public static final String EXTRA_SELCTION_TEXT = "text";
    public static final String EXTRA_NOTE_TEXT="note";
    private EditText et_content;



    TextView note_text;
    Bookmark bm;

    /**
     * Maximum note length in characters, enforced by the input filter in setContentEditor.
     */
    int LENGTH_UPPER_LIMIT = 300;

    TextView tv_length;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.links_note);
        et_content = (EditText) findViewById(R.id.et_content);
        note_text = (TextView) findViewById(R.id.note_text);

        tv_length = (TextView) findViewById(R.id.tv_length);
        // A Bookmark extra takes priority; the selection-text extra is read only when it is
        // absent.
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

    public static void startNoteActivity(Activity context, Bookmark bean, int requestCode) {
        Intent intent = new Intent(context, LInksNoteActivity.class);
        intent.putExtra(EXTRA_NOTE_BEAN, bean);
        context.startActivityForResult(intent,requestCode);
    }

    public static void startNoteActivity(Activity context, String text, int requestCode) {
        Intent intent = new Intent(context, LInksNoteActivity.class);
        intent.putExtra(EXTRA_SELCTION_TEXT, text);
        context.startActivityForResult(intent,requestCode);
    }

    private void setContentEditor() {

        InputFilter inputFilter=new InputFilter.LengthFilter(LENGTH_UPPER_LIMIT);
        et_content.setFilters(new InputFilter[]{inputFilter});

        TextView tv_length = (TextView) findViewById(R.id.tv_length);
        FBReaderApp fbreader=(FBReaderApp) FBReaderApp.Instance();
        // Shows the reader's page as Current/Total, e.g. 12/240, from the shared FBReaderApp
        // instance, so that instance and its BookTextView must exist before this screen opens.
        tv_length.setText(""+fbreader.BookTextView.pagePosition().Current+"/"+fbreader.BookTextView.pagePosition().Total);
    }

	public void menuClick(View v) {

        int id=v.getId();
        if (id==R.id.fl_return){
            // Result code 11 with no data marks leaving without saving.
            setResult(11);
            finish();
        }else if(id==R.id.img_dl){
            Intent intent = new Intent();
            intent.putExtra(EXTRA_NOTE_TEXT, et_content.getText().toString());

            if (bm != null) {
                bm.setText(et_content.getText().toString());
                // The bookmark's original text is overwritten with what the screen shows, which
                // was loaded from the same bookmark in onCreate.
                bm.myOriginalText = note_text.getText().toString();
                intent.putExtra(EXTRA_NOTE_BEAN, bm);
            }
            setResult(RESULT_OK, intent);

            finish();
        }
    }

}
