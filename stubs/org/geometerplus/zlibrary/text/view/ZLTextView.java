/*
 * Stand-in for the outside reader library (FBReader-style, not served), a plain renderer: it
 * breaks the paragraphs into lines of a 480x800 page by the base style's font size and line
 * space, keeps the current page and pages through the text.
 */
package org.geometerplus.zlibrary.text.view;

import android.content.Context;

import java.util.ArrayList;

import org.geometerplus.zlibrary.text.model.ZLTextModel;
import org.geometerplus.zlibrary.text.view.style.ZLTextStyleCollection;
import org.zenvovel.util.MyPageMark;
import org.zenvovel.util.PageUtill;

public class ZLTextView {
	public static final int PAGE_WIDTH = 480;
	public static final int PAGE_HEIGHT = 800;

	public final Context activity;
	private ZLTextModel myModel;
	/** Each line as {paragraph, first char, end char}. */
	private final ArrayList<int[]> myLines = new ArrayList<int[]>();
	private int myPage;

	public ZLTextView(Context activity) {
		this.activity = activity;
	}

	public void setModel(ZLTextModel model) {
		myModel = model;
		myPage = 0;
		resetTextStyle();
	}

	public ZLTextModel getModel() {
		return myModel;
	}

	public static float textSize() {
		return ZLTextStyleCollection.Instance().getBaseStyle().FontSizeOption.getValue() / 2f;
	}

	public static float lineHeight() {
		return textSize() * ZLTextStyleCollection.Instance().getBaseStyle().LineSpaceOption.getValue() / 10f;
	}

	public static int linesPerPage() {
		return Math.max(1, (int) (PAGE_HEIGHT / lineHeight()));
	}

	/** Lays the text out again for the current style, staying on the page of the current start. */
	public void resetTextStyle() {
		final ZLTextPosition start = myLines.isEmpty() ? null : getStartCursor();
		myLines.clear();
		if (myModel == null) {
			return;
		}
		final int perLine = Math.max(1, (int) (PAGE_WIDTH / textSize()));
		for (int p = 0; p < myModel.getParagraphsNumber(); p++) {
			final int length = myModel.getParagraphText(p).length();
			int from = 0;
			do {
				myLines.add(new int[] { p, from, Math.min(length, from + perLine) });
				from += perLine;
			} while (from < length);
		}
		final ArrayList<MyPageMark> pages = PageUtill.getPageList(activity);
		pages.clear();
		for (int i = 0; i < pageCount(); i++) {
			final int[] line = myLines.get(i * linesPerPage());
			final MyPageMark mark = new MyPageMark(line[0], line[1], 0);
			mark.pageNo = i + 1;
			pages.add(mark);
		}
		PageUtill.savePageList(activity, pages);
		myPage = start == null ? 0 : pageOf(start.getParagraphIndex(), start.getElementIndex());
	}

	private int pageCount() {
		return (myLines.size() + linesPerPage() - 1) / linesPerPage();
	}

	private int pageOf(int paragraphIndex, int elementIndex) {
		int found = 0;
		for (int i = 0; i < myLines.size(); i++) {
			final int[] line = myLines.get(i);
			if (line[0] < paragraphIndex || (line[0] == paragraphIndex && line[1] <= elementIndex)) {
				found = i;
			}
		}
		return found / linesPerPage();
	}

	public void gotoPosition(int paragraphIndex, int elementIndex, int charIndex) {
		myPage = pageOf(paragraphIndex, elementIndex);
	}

	public void gotoTargetPosition(int paragraphIndex, int offset) {
		gotoPosition(paragraphIndex, offset, 0);
	}

	/** Page numbers start at 1. */
	public void gotoPage(int page) {
		myPage = Math.max(0, Math.min(pageCount() - 1, page - 1));
	}

	public void turnPage(boolean forward) {
		gotoPage(myPage + 1 + (forward ? 1 : -1));
	}

	public PagePosition pagePosition() {
		return new PagePosition(myPage + 1, pageCount());
	}

	public ZLTextPosition getStartCursor() {
		if (myLines.isEmpty()) {
			return new ZLTextPosition(0, 0, 0);
		}
		final int[] line = myLines.get(myPage * linesPerPage());
		return new ZLTextPosition(line[0], line[1], 0);
	}

	/** The start of the next page, or the end of the text on the last page. */
	public ZLTextWordCursor getEndCursor() {
		final int next = (myPage + 1) * linesPerPage();
		if (next < myLines.size()) {
			final int[] line = myLines.get(next);
			return new ZLTextWordCursor(line[0], line[1], 0, false);
		}
		final int[] last = myLines.isEmpty() ? new int[3] : myLines.get(myLines.size() - 1);
		return new ZLTextWordCursor(last[0], last[2], 0, true);
	}

	public MyPageMark calcCurPageMark() {
		final ZLTextPosition start = getStartCursor();
		final MyPageMark mark = new MyPageMark(start.getParagraphIndex(), start.getElementIndex(), start.getCharIndex());
		mark.pageNo = myPage + 1;
		return mark;
	}

	/** The lines of the current page, each as {paragraph, first char, end char}. */
	public ArrayList<int[]> pageLines() {
		final int from = myPage * linesPerPage();
		return new ArrayList<int[]>(myLines.subList(Math.min(from, myLines.size()), Math.min(from + linesPerPage(), myLines.size())));
	}

	public static final class PagePosition {
		public final int Current;
		public final int Total;

		public PagePosition(int current, int total) {
			Current = current;
			Total = total;
		}
	}
}
