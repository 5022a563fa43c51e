/*
 * Shows a centered dialog with a quoted sample and an editable note, and reports the result
 * through addNoteListener. The constructor does all the setup: it fills the sample and note views,
 * wires Cancel, Save and the Back key, then posts a task that adjusts the window flags and asks
 * for the soft keyboard. Save reports the text and the share flag before it dismisses. Cancel and
 * Back dismiss first and then call cancel. Nothing appears until the caller calls show().
 */
package com.syteria.reader.ui.reading;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.syteria.reader.ReaderEnv;
import com.syteria.reader.ui.general.CenterDialog;
import com.syteria.reader.ui.general.PinView;
import com.syteria.reader.ui.general.QzLabelView;
import com.syteria.reader.ui.general.ReaderUi;
import com.syteria.readercore.R;

public class AddNoteDialog
{
    /**
     * Receives the outcome of the dialog. addNote gets the edit field's text exactly as typed,
     * which may be empty.
     */
    public static interface addNoteListener
    {
        void addNote( String text, boolean shareToBookFriends );

        void cancel();
    }

    private EditText mEditText;
    private Dialog mDialog;
    private addNoteListener mListener;
    private Context mContext;
    private static final String PREF_DEFAULT_SHARE_NOTE_TO_BOOK_FRIENDS = "pref_default_share_note_to_book_friends";

    public AddNoteDialog( Context context, String sampleText, String noteText, final boolean showShareToBookFriends, addNoteListener listener )
    {
        mDialog = new CenterDialog( context );
        mDialog.setContentView(R.layout.reading__add_note_view );

        PinView sample = (PinView) mDialog.findViewById(R.id.reading__addnotedlg_view__sample );
        sample.setText( sampleText );
        sample.setTextSize( TypedValue.COMPLEX_UNIT_DIP, 15 );

        final CheckBox shareCheckBox = (CheckBox) mDialog.findViewById(R.id.reading__addnotedlg_view__share );
        shareCheckBox.setTypeface(ReaderEnv.get().getAppZhFontFace());

        // The box starts unchecked, and is shown only if showShareToBookFriends is set. The share
        // flag sent on save is true only if showShareToBookFriends is set and the box ends up checked.
        shareCheckBox.setChecked(false);
        shareCheckBox.setVisibility(showShareToBookFriends ? View.VISIBLE : View.INVISIBLE);

        mEditText = (EditText) mDialog.findViewById(R.id.reading__addnotedlg_view__note );
        mEditText.setText( noteText );
        // Puts the caret after the existing note text. noteText must not be null, or length()
        // throws a NullPointerException.
        mEditText.setSelection( noteText.length() );

        QzLabelView cancelBtn = (QzLabelView) mDialog.findViewById(R.id.reading__addnotedlg_view__cancel );
        cancelBtn.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                mDialog.dismiss();
                // The listener may be null. The dialog still closes, and nothing is reported.
                if ( mListener != null )
                {
                    mListener.cancel();
                }
            }
        } );

        // The click handlers read these fields when they run, not when they are created. Assigning
        // them here, after the cancel handler is built, still takes effect before any click.
        mContext = context;
        mListener = listener;
        QzLabelView saveBtn = (QzLabelView) mDialog.findViewById(R.id.reading__addnotedlg_view__save );
        saveBtn.setOnClickListener( new View.OnClickListener()
        {
            @Override
            public void onClick( View v )
            {
                if ( mListener != null )
                {
                    String s = mEditText.getText().toString();
                    mListener.addNote( s, showShareToBookFriends && shareCheckBox.isChecked() );
                }
                mDialog.dismiss();
            }
        } );

        // Posting defers the window-flag and keyboard work until after the constructor returns,
        // when the UI thread handles the edit field's queued task.
        mEditText.post(new Runnable() {
            @Override
            public void run() {
                setupDialogWindowAttr();
                ReaderUi.requestVirtualKeyboard(mContext, mEditText);
            }
        });

        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The listener acts only on the key-up event and returns true for it, so it
                // handles a back press once and the dialog's own back handling does not also run.
                if (keyCode == KeyEvent.KEYCODE_BACK && KeyEvent.ACTION_UP == event.getAction()) {
                    mDialog.dismiss();
                    if ( mListener != null ) {
                        mListener.cancel();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Clears three layout flags on the dialog's window. It is reached only through the posted
     * task, after the content view has been set.
     */
    private void setupDialogWindowAttr() {
        Window window = mDialog.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }

    public void show()
    {
        mDialog.show();
    }
}
