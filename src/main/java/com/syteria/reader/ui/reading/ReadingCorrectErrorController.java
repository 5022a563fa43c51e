/*
 * Screen for reporting an error in selected book text. The user types a note, and submit sends it
 * to a feedback service along with the selection, chapter name, book id and stored user id. On
 * creation the edit field takes focus and the soft keyboard opens. Sending runs in an AsyncTask;
 * when it finishes, whatever the result, the keyboard is hidden and the controller asks to go
 * back. Detaching from the stub hides the system bar.
 */
package com.syteria.reader.ui.reading;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.syteria.core.app.Controller;
import com.syteria.core.app.ManagedContextBase;
import com.syteria.reader.ReaderFeature;
import com.syteria.reader.ui.general.ReaderUi;
import com.syteria.readerx.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class ReadingCorrectErrorController extends Controller {

	private EditText mEdittext;
	private View mBackView;
	private View mSubmitView;
	private String mSelectContent;
	private String mChapterName;
	private String mUserId;
	private String mBookid;
	private boolean mSubmitting;
	

	public ReadingCorrectErrorController(ManagedContextBase context,String selectContent,String chapterName) {
		super(context);
		
		mChapterName = chapterName;
		mSelectContent = selectContent;
		
		setContentView(R.layout.reading__custom_correct_error_view);
		
		mEdittext = (EditText) findViewById(R.id.correct_error_edittext);
		mBackView = findViewById(R.id.correct_error_back);
		mSubmitView = findViewById(R.id.correct_error_submit);
		mEdittext.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				// After each edit, submit is enabled only if the field is non-empty, so a note
				// that was typed and then cleared cannot be sent.
				if(mEdittext.getText().toString().isEmpty()){
					mSubmitView.setEnabled(false);
				}
				else{
					mSubmitView.setEnabled(true);
					
				}
			}
		});
		
		mBackView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				back();

			}
		});
		
		mSubmitView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			    SharedPreferences sp = getContext().getSharedPreferences("data", Context.MODE_PRIVATE);				
				// The flag is set before the task starts and is not cleared here, so further taps
				// are ignored until the screen goes back.
				if (mSubmitting) {
					return;
				}
				mSubmitting = true;
				// user_id comes from the "data" preferences with null as the default; encode turns
				// a null into the text "null".
				mUserId = sp.getString("user_id", null);
				mBookid = ReadingController.bookID;
				String feedback = mEdittext.getText().toString();
				
				// The argument order matters: doInBackground reads the arguments by position as
				// userId, resourceUuid, title, content and feedbackContent.
				new submitFeedbackTask().execute(mUserId,mBookid,mChapterName,mSelectContent,feedback);
				
				
			}
			
		});
		
			mEdittext.setFocusable(true);
			mEdittext.setFocusableInTouchMode(true);
			mEdittext.requestFocus();		
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

		
	}
	
	/**
	 * Hides the keyboard attached to the edit field, then asks to go back.
	 */
	private void back() {
		ReaderUi.hideVirtualKeyboard(getContext(), mEdittext);
		requestBack();
	}
	
	private class submitFeedbackTask extends AsyncTask<String,Void,Void>{

		// Form values are URL-encoded so that '&' or '=' in user text cannot break the request body.
		private String encode(String value) throws UnsupportedEncodingException {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		}

		@Override
		protected Void doInBackground(String... params) {
			HttpURLConnection connection = null;
			try{
					
					URL url = new URL("http://feedback.example/clientInterface/tbFeedbackController/save.do");
					connection = (HttpURLConnection)url.openConnection();
					// Output must be enabled before connect(), because the form body is written to
					// the request stream afterwards.
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					connection.setDoInput(true);
					connection.connect();
					
					StringBuilder stringBuilder = new StringBuilder();
					// The body is a form-encoded string with five fields, in the order they were
					// passed to execute.
					stringBuilder.append("userId=").append(encode(params[0])).append("&").
					append("resourceUuid=").append(encode(params[1])).append("&").
					append("title=").append(encode(params[2])).append("&").
					append("content=").append(encode(params[3])).append("&").
					append("feedbackContent=").append(encode(params[4]));

					OutputStream outputStream = connection.getOutputStream();					
					outputStream.write(stringBuilder.toString().getBytes());					
					
					outputStream.close();
				    // Only a 200 reply is read: its lines are trimmed, joined and logged. Other
				    // status codes are ignored and IO errors only print a stack trace. The
				    // connection is disconnected in finally whenever it was opened.
				    if(connection.getResponseCode() == 200){
				    	BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				    	String line;
				    	String info ="";
				    	while ((line = br.readLine()) != null){
				    		info += line.trim();
				    	}
				    	br.close();
				    	Log.i("uploadfeedback", info);			
				    }
				}
				catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
			
			
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
	    	// Runs on the UI thread after the request, whether it succeeded or not, and closes the
	    	// screen.
	    	back();
			
		}

	}

	@Override
	protected void onDetachFromStub() {
		// On leaving, the reader's system bar is hidden again.
		super.onDetachFromStub();
		getContext().queryFeature(ReaderFeature.class).hideSystemBar();
	}
	
}
