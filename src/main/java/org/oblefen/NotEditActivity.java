/*
 * Edits the text of one note. The caller supplies a Serializable Note under "not_text" and the
 * current and total page under "not_curpage" and "not_totalpage". The screen shows the page label,
 * the note's paragraph with its passage highlighted and trimmed by the same rule as the notes
 * list, and the existing mark in an editable field. The done button returns the trimmed text and
 * the note's modify type under CONTENT and MODIFYNOTETYPE. The back button returns empty content
 * with type "del" only for a note being added, and otherwise finishes without setting a result.
 */
package org.oblefen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvovex.dps.founderreader.R;

import org.oblefen.db.Note;

public class NotEditActivity extends Activity
{
    EditText notTv;

    TextView pageTv;

    TextView contentTv;

    ImageView back;

    View over;

    Note note;

    private int mTotalPage;

    public final static String CONTENT = "content";

    protected final static String MODIFYNOTETYPE = "modifyNoteType";

    protected final static int REQUESTCODE = 11011;

    private int mCurPage;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.not_edit_layout);
        Intent intent = this.getIntent();
        // initView dereferences the note and its paragraph, text and mark, so all of them must be
        // present.
        note = (Note) intent.getSerializableExtra("not_text");
        mTotalPage = intent.getIntExtra("not_totalpage", 0);
        mCurPage = intent.getIntExtra("not_curpage", 0);
        pageTv = (TextView) this.findViewById(R.id.page);
        // For example, page 12 of 300 reads "12/300"; missing extras default to 0 and give "0/0".
        pageTv.setText(new StringBuilder(String.valueOf(mCurPage)).append("/")
                .append(mTotalPage).toString());

        contentTv = (TextView) this.findViewById(com.syteria.readerx.R.id.content);
        notTv = (EditText) this.findViewById(R.id.not_text);
        over = this.findViewById(R.id.over);
        back = (ImageView) this.findViewById(R.id.back);
        initView(note);
    }

    private void initView(Note note)
    {
        back.setOnClickListener(listener);
        over.setOnClickListener(listener);
        SpannableStringBuilder builder = new SpannableStringBuilder(note.getHtParContent());
        // Only the first occurrence of the note's text is highlighted, and no span is added when
        // it is not found.
        int startPos = note.getHtParContent().indexOf(note.getHtContent());
        int lastPos = startPos + note.getHtContent().length();
        if (startPos > -1)
        {
            String bgColor = getColor(note.getCls());
            BackgroundColorSpan colorSpan = new BackgroundColorSpan(Color.parseColor(bgColor));
            builder.setSpan(colorSpan, startPos, lastPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // When fewer than 10 characters follow the highlight, the paragraph's last two characters
        // are dropped. Otherwise the text is cut 6 characters past the highlight and "..." is
        // appended.
        if (lastPos + 10 > builder.length())
        {
            builder = builder.delete(Math.max(0, builder.length() - 2), builder.length());
        }
        else
        {
            lastPos += 6;
            builder = builder.delete(lastPos, builder.length());
            builder.append("...");
        }
        contentTv.setText(builder);
        notTv.setText(note.getMark());
        // The cursor is placed at the end of the existing note text.
        notTv.setSelection(note.getMark().length());
    }

    /**
     * Gives the same class-to-colour mapping as ListNotesActivity.getColor, with "#FFD700" for a
     * null or unknown class.
     */
    public String getColor(String color)
    {

        String bgColor = "#FFD700";
        if (color != null)
        {
            if (color.equals("highlight red1"))
            {
                bgColor = "#FF0000";
            }
            else if (color.equals("highlight gray1"))
            {
                bgColor = "#DA70D6";
            }
            else if (color.equals("highlight pink1"))
            {
                bgColor = "#EEA9B8";
            }
            else if (color.equals("highlight blue1"))
            {
                bgColor = "#B6D1D3";
            }
            else if (color.equals("highlight green1"))
            {
                bgColor = "#E3EDCD";
            }
            else if (color.equals("highlight yellow1"))
            {
                bgColor = "#FFD700";
            }
        }
        return bgColor;
    }

    View.OnClickListener listener = new View.OnClickListener()
    {

        @Override
        public void onClick(View arg0)
        {
            switch (arg0.getId())
            {
            case R.id.back:
                // Backing out of a newly added note reports "del" so the caller can discard it.
                // For other notes no result is set, so the caller receives RESULT_CANCELED.
                if (note != null && note.getModifyNoteType() != null && note.getModifyNoteType().equals("add"))
                {
                    Intent intent = new Intent();
                    intent.putExtra(CONTENT, "");
                    intent.putExtra(MODIFYNOTETYPE, "del");
                    setResult(RESULT_OK, intent);
                }
                NotEditActivity.this.finish();
                break;
            case R.id.over:
                // Trimming turns text that is only whitespace into an empty string.
                String nottext = notTv.getText().toString().trim();
                Intent intent = new Intent();
                intent.putExtra(CONTENT, nottext);
                // The note's modify type is passed back unchanged, so the caller can tell an add
                // from an edit.
                intent.putExtra(MODIFYNOTETYPE, note.getModifyNoteType());
                setResult(RESULT_OK, intent);
                NotEditActivity.this.finish();

            }
        }
    };
}
