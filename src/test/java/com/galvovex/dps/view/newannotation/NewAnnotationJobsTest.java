package com.galvovex.dps.view.newannotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.FrameLayout;

import com.galvovex.dps.AppHost;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.view.eduactionrecord.dao.impl.EducationRecordDao;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;
import com.galvovex.dps.view.newannotation.impl.AnnotationView;
import com.galvovex.dps.view.newannotation.impl.DraftView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import altanex.jni.GiCoreView;
import altanex.jni.GiGestureState;
import altanex.jni.GiGestureType;

/** The new annotation views over the new drawing core, made through AnnotationHelper. */
@RunWith(RobolectricTestRunner.class)
public class NewAnnotationJobsTest {

	private AppHost host;
	private FrameLayout page;

	@Before
	public void setUp() throws Exception {
		host = new AppHost();
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		page = new FrameLayout(screen);
		screen.setContentView(page);
	}

	/** A stroke drawn on a page is saved on exit as the page's annotation record (type 3) with its shapes. */
	@Test
	public void annotationDrawnOnAPageIsSavedOnExit() {
		AnnotationView view = (AnnotationView) AnnotationHelper.getAnnotationView(page.getContext());
		view.open(page, "u1", "nb1", 2);
		view.getViewHelper().setCommand("splines");
		stroke(view.getViewHelper().getView().coreView());
		view.onExit();
		host.run(1000);
		EducationRecord saved = new EducationRecordDao(host.app).getEducationRecordByType("u1", "nb1", 3);
		assertEquals(2, saved.getPageNum());
		assertTrue(new File(EducationRecordUtil.getFileName("u1", saved.getId(), "endorse.vg")).length() > 0);
	}

	/** The buttons' undo takes the last stroke off the page and redo puts it back. */
	@Test
	public void undoAndRedoButtonsTakeBackAndRestoreTheLastStroke() {
		AnnotationView view = (AnnotationView) AnnotationHelper.getAnnotationView(page.getContext());
		view.open(page, "u1", "nb1", 2);
		host.run(100);
		// the screen's first frame: undo records from the drawing core's first drawing on
		page.draw(new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888)));
		view.getViewHelper().setCommand("splines");
		stroke(view.getViewHelper().getView().coreView());
		stroke(view.getViewHelper().getView().coreView());
		page.findViewById(R.id.undoBtn).performClick();
		assertEquals(1, view.getViewHelper().getShapeCount());
		page.findViewById(R.id.redoBtn).performClick();
		assertEquals(2, view.getViewHelper().getShapeCount());
	}

	/** A draft is never saved: exit takes it off the page with its drawing. */
	@Test
	public void draftIsDroppedOnExit() {
		DraftView draft = (DraftView) AnnotationHelper.getDraftView(page.getContext());
		draft.open(page);
		draft.getViewHelper().setCommand("splines");
		stroke(draft.getViewHelper().getView().coreView());
		assertEquals(1, draft.getViewHelper().getShapeCount());
		draft.onExit();
		assertNull(draft.getParent());
		assertNull(new EducationRecordDao(host.app).getEducationRecordByType("u1", "nb1", 3));
	}

	private static void stroke(GiCoreView core) {
		core.onGesture(GiGestureType.kSinglePan, GiGestureState.kGestureBegan, 1, 10, 10, 10, 10);
		core.onGesture(GiGestureType.kSinglePan, GiGestureState.kGestureMoved, 1, 30, 40, 0, 0);
		core.onGesture(GiGestureType.kSinglePan, GiGestureState.kGestureMoved, 1, 60, 80, 60, 80);
		core.onGesture(GiGestureType.kSinglePan, GiGestureState.kGestureEnded, 1, 60, 80, 60, 80);
	}
}
