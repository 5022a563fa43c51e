/*
 * Dialog that asks for a bookmark name and URL. The add button builds a BookMark with an empty
 * picture, passes it to the listener given in the constructor and closes the dialog. The exit
 * button only closes it. The theme comes from one R class, while the layout and view ids come from
 * the reader module's R.
 */
package com.galvovex.dps.view.browser;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galvovex.mobile.study.R;

public class BookMarkAddDialog extends Dialog {
	private IItemMarkListener mAddListener;
	private Button addBtn, exitBtn;
	private EditText nameEdit, urlEdit;

	public BookMarkAddDialog(Context context, IItemMarkListener l) {
		super(context, R.style.dialog);
		// The layout must be set before initView, because findViewById only finds views in the
		// inflated content.
		setContentView(com.galvovex.dps.founderreader.R.layout.html5_bookmark_dialog);
		initView();
		// Assigned after initView, but clicks can only happen once the dialog is shown, so the
		// listener is in place by then.
		mAddListener = l;
	}
	private void initView(){
		addBtn = (Button) findViewById(com.galvovex.dps.founderreader.R.id.html5_bookmark_add_btn);
		exitBtn = (Button) findViewById(com.galvovex.dps.founderreader.R.id.html5_bookmark_exit_btn);
		nameEdit = (EditText) findViewById(com.galvovex.dps.founderreader.R.id.html5_bookmark_urlname_edit);
		urlEdit = (EditText) findViewById(com.galvovex.dps.founderreader.R.id.html5_bookmark_urladdress_edit);
		
		addBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both fields must be non-empty, and whitespace alone passes this check. Otherwise
				// a short toast appears and the dialog stays open.
				if (!nameEdit.getText().toString().equals("") && !urlEdit.getText().toString().equals("")) {
					BookMark bookMark = new BookMark();
					bookMark.setBookMarkPic("");
					bookMark.setBookMarkTitle(nameEdit.getText().toString());
					bookMark.setBookMarkUrl(urlEdit.getText().toString());
					// The listener gets the bookmark before the dialog is dismissed.
					mAddListener.addBookItem(bookMark);
					dismiss();
				}else{
					 Toast.makeText(getContext(), "请检查输入！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		exitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BookMarkAddDialog.this.dismiss();
			}
		});
	}
}
