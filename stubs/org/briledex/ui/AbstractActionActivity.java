// Stand-in for the PDF viewer library's activity base (not served): creates the controller and
// hands the lifecycle to the *Impl hooks; the viewer controller calls back the page and tap hooks.
package org.briledex.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;

import org.ebookdroid.core.models.DocumentModel;

public abstract class AbstractActionActivity<A extends Activity, C> extends Activity {
	private C controller;

	protected AbstractActionActivity(boolean recreateController, int... actions) {
	}

	protected abstract C createController();

	public C getController() {
		return controller;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		controller = createController();
		onCreateImpl(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		onStartImpl();
	}

	@Override
	protected void onResume() {
		super.onResume();
		onResumeImpl();
	}

	@Override
	protected void onPause() {
		super.onPause();
		onPauseImpl(isFinishing());
	}

	@Override
	protected void onStop() {
		super.onStop();
		onStopImpl(isFinishing());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		onDestroyImpl(isFinishing());
	}

	protected void onCreateImpl(Bundle savedInstanceState) {
	}

	protected void onStartImpl() {
	}

	protected void onResumeImpl() {
	}

	protected void onPauseImpl(boolean finishing) {
	}

	protected void onStopImpl(boolean finishing) {
	}

	protected void onDestroyImpl(boolean finishing) {
	}

	/** Called by the viewer controller when another page becomes current. */
	public void currentPageChanged(String pageLabel, String title, DocumentModel documentModel) {
	}

	/** Called by the viewer on a single tap. */
	public void singleTap(MotionEvent e) {
	}

	/** Called by the viewer on a double tap. */
	public void doubleTap() {
	}
}
