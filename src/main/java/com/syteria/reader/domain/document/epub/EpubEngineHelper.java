/*
 * Static helpers around the kernel book. They open a book file or an unpacked folder into an
 * EpubOpenResult and close it, build char and text anchors, and bring stored anchors and saved
 * selections in line with the open book when its revision or the engine's kernel version differs.
 * Saved selections are sorted into reading order, and each strong, permanent one is checked for
 * fuzzy calibration; if it fails the check, its anchors are rebuilt instead. The last helpers read
 * a page's flow range and test whether a flow position falls inside such a range.
 */
package com.syteria.reader.domain.document.epub;

import android.net.Uri;
import android.text.TextUtils;

import com.syteria.kernel.QzFlowPosition;
import com.syteria.kernel.epublib.QzeBook;
import com.syteria.kernel.epublib.QzePage;
import com.syteria.reader.ReaderEnv;
import com.syteria.reader.common.QzTextUtils;
import com.syteria.reader.domain.document.Anchor;
import com.syteria.reader.domain.document.DocumentSelection;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class EpubEngineHelper
{

	@SuppressWarnings("unused")
	public static EpubOpenResult openEpub(String uri, EpubOpenParams openParams)
	{
		EpubOpenResult result = new EpubOpenResult();
		String[] dkManifest;
		QzeBook dkBook;
		try
		{
			// A directory path opens as an unpacked book; anything else opens as a file.
			File epubFile = new File(Uri.parse(uri).getPath());
			boolean isFile = !epubFile.isDirectory();
			if (openParams instanceof EpubDrmParams)
			{
				EpubDrmParams drmParams = (EpubDrmParams) openParams;
				dkManifest = null;
				if (drmParams.mCertVersion >= 100)
				{
					dkBook = new QzeBook(epubFile.getAbsolutePath(), ReaderEnv.get().getTempDirectory().getPath(), null, isFile); 
				}
				else
				{
					dkBook = new QzeBook(epubFile.getAbsolutePath(), ReaderEnv.get().getTempDirectory().getPath(), null, isFile); 
				}
			}
			else if (openParams instanceof EpubIncParams)
			{
				EpubIncParams incParams = (EpubIncParams) openParams;
				// Only incremental params carry a manifest, which is converted to a string array
				// for the result.
				dkManifest = incParams.mManifest.toDkeManifest();
				dkBook = new QzeBook(epubFile.getAbsolutePath(), ReaderEnv.get().getTempDirectory().getPath(), null, isFile); 
			}
			else
			{
				dkManifest = null;
				dkBook = new QzeBook(epubFile.getAbsolutePath(), ReaderEnv.get().getTempDirectory().getPath(), null, isFile); 
			}
		}
		catch (Exception e)
		{
			// Any failure while opening returns the empty result, so callers must check its
			// fields.
			return result;
		}
		// Book and manifest are stored only when the book is valid; an invalid book leaves the
		// result empty.
		if (dkBook.isValid())
		{
			result.mDkeManifest = dkManifest;
			result.mDkeBook = dkBook;
			result.mDkeBook.setGallerySpaceHeight(55);
		}
		return result;
	}

	public static void closeEpub(EpubOpenResult openResult)
	{
		if (openResult.mDkeBook != null && openResult.mDkeBook.isValid())
		{
			openResult.mDkeBook.close();
		}
		// The fields are cleared even when the book was already invalid, so a second call does
		// nothing more.
		openResult.mDkeBook = null;
		openResult.mDkeManifest = null;
	}

	public static EpubCharAnchor getCharAnchor(long chapterIndex, long paraIndex, long atomIndex)
	{
		return new EpubCharAnchor(chapterIndex, paraIndex, atomIndex);
	}

	public static EpubTextAnchor getTextAnchor(EpubCharAnchor startAnchor, EpubCharAnchor endAnchor)
	{
		return new EpubTextAnchor(startAnchor, endAnchor);
	}

	public static boolean calibrateAnchor(QzeBook dkBook, Anchor anchor)
	{
		// Char anchors are recalibrated for the kernel version and text anchors are fully
		// calibrated; other anchor types are left as they are. The return value reports whether
		// the anchor ends up patched.
		if (anchor instanceof EpubCharAnchor)
		{
			EpubCharAnchor charAnchor = (EpubCharAnchor) anchor;
			charAnchor.calibrateKernalVersion(dkBook);
		}
		else if (anchor instanceof EpubTextAnchor)
		{
			EpubTextAnchor textAnchor = (EpubTextAnchor) anchor;
			textAnchor.calibrate(dkBook);
		}
		return anchor.getIsPatched();
	}

	/**
	 * Returns true if any selection passed the fuzzy check or had its anchor replaced.
	 */
	public static boolean fuzzyCalibrateSelections(QzeBook dkBook, List<DocumentSelection<EpubTextAnchor>> selections)
	{
		boolean done = false;
		// Sorts the caller's list in place into reading order; selections that are neither before
		// nor after each other compare equal.
		Collections.sort(selections, new Comparator<DocumentSelection<EpubTextAnchor>>()
		{

			@Override
			public int compare(DocumentSelection<EpubTextAnchor> lhs, DocumentSelection<EpubTextAnchor> rhs)
			{
				return lhs.getTextAnchor().isBefore(rhs.getTextAnchor()) ? -1 : lhs.getTextAnchor().isAfter(rhs.getTextAnchor()) ? 1 : 0;
			}
		});
		EpubCharAnchor bound = null;
		int boundCount = 0;
		DocumentSelection<EpubTextAnchor> preSelection = null;
		int choiceIndex = 0;
		while (choiceIndex < selections.size())
		{
			DocumentSelection<EpubTextAnchor> selection = selections.get(choiceIndex);
			// Weak or non-permanent selections are skipped and left unchanged.
			if (selection.getTextAnchor().getIsStrong() && selection.getTextAnchor().getIsPermanent())
			{
				if (boundCount == 0 || preSelection.getTextAnchor().getStartAnchor().getChapterIndex() != selection.getTextAnchor().getStartAnchor().getChapterIndex())
				{
					// The bound is a char anchor at paragraph 0, atom 0 of the selection's
					// chapter, with an empty revision and kernel version.
					bound = new EpubCharAnchor(selection.getTextAnchor().getStartAnchor().getChapterIndex(), 
							0, 0, "", selection.getTextAnchor().getStartAnchor().getChapterId() ,  -1, "");
				}
				boolean ret = fuzzyCalibrateSelection(dkBook, bound, selection);
				// A selection that fails the fuzzy check gets its anchors rebuilt for the new
				// revision or kernel version instead; one that passes becomes the bound through
				// its start anchor.
				if (!ret)
				{
					ret = updateDocumentSelectionRevision(dkBook, selection);
				}
				else
				{
					bound = selection.getTextAnchor().getStartAnchor();
				}
				done |= ret;
			}
			++choiceIndex;
		}
		return done;
	}

	/**
	 * Returns whether a selection qualifies. Both revisions must be known, the book's revision
	 * must compare greater as a string, and the sample text must be non-empty and at least 40
	 * characters when plain ASCII, or 10 otherwise. A 25-character ASCII sample fails, while a
	 * 25-character sample with other characters passes.
	 */
	private static boolean fuzzyCalibrateSelection(QzeBook dkBook, EpubCharAnchor aroundAnchor, DocumentSelection<EpubTextAnchor> selection)
	{
		boolean can = true;
		if (selection.getTextAnchor().getStartAnchor().getBookRevision() == null)
		{
			can = false;
		}
		else if (dkBook.getBookRevision() == null)
		{
			can = false;
		}
		else if (dkBook.getBookRevision().compareTo(selection.getTextAnchor().getStartAnchor().getBookRevision()) <= 0)
		{
			can = false;
		}
		else if (TextUtils.isEmpty(selection.getSampleText()))
		{
			can = false;
		}
		else if (QzTextUtils.isAsciiText(selection.getSampleText()) && selection.getSampleText().length() < 40)
		{
			can = false;
		}
		else if (selection.getSampleText().length() < 10)
		{
			can = false;
		}
		return can;
	}

	private static boolean updateDocumentSelectionRevision(QzeBook dkBook, DocumentSelection<EpubTextAnchor> selection)
	{
		boolean done = false;
		EpubTextAnchor textAnchor = null;
		if (selection.getTextAnchor().getStartAnchor().getBookRevision() != null)
		{
			// On a newer book revision, both ends are rebuilt and stamped with that revision, and
			// each chapter index is looked up again by chapter id; a negative lookup keeps the
			// stored index.
			if (dkBook.getBookRevision() != null && dkBook.getBookRevision().compareTo(selection.getTextAnchor().getStartAnchor().getBookRevision()) > 0)
			{
				long startChapterIndex = dkBook.getChapterIndex(selection.getTextAnchor().getStartAnchor().getChapterId());
				long endChapterIndex = dkBook.getChapterIndex(selection.getTextAnchor().getEndAnchor().getChapterId());
				EpubCharAnchor start = new EpubCharAnchor((startChapterIndex >= 0 ? startChapterIndex : selection.getTextAnchor().getStartAnchor().getChapterIndex()),
						selection.getTextAnchor().getStartAnchor().getParaIndex(), selection.getTextAnchor().getStartAnchor().getAtomIndex(), dkBook.getBookRevision(), selection
								.getTextAnchor().getStartAnchor().getChapterId(),
						selection.getTextAnchor().getStartAnchor().getByteOffset(), selection.getTextAnchor().getStartAnchor().getKernelVersion());
				EpubCharAnchor end = new EpubCharAnchor((endChapterIndex >= 0 ? endChapterIndex : selection.getTextAnchor().getEndAnchor().getChapterIndex()), selection.getTextAnchor()
						.getEndAnchor().getParaIndex(), selection.getTextAnchor().getEndAnchor().getAtomIndex(), dkBook.getBookRevision(), selection.getTextAnchor().getEndAnchor()
						.getChapterId(), selection.getTextAnchor().getEndAnchor().getByteOffset(), selection.getTextAnchor().getEndAnchor().getKernelVersion());
				textAnchor = new EpubTextAnchor(start, end);
			}
		}
		// A kernel version that differs from the engine's calls for calibration, which runs on a
		// newly built anchor rather than on the selection's current one.
		if (!selection.getTextAnchor().getStartAnchor().getKernelVersion().equals(EpubEngine.get().getKernelVersion()))
		{
			if (textAnchor == null)
			{
				EpubCharAnchor start = new EpubCharAnchor(selection.getTextAnchor().getStartAnchor().getChapterIndex(), selection.getTextAnchor().getStartAnchor()
						.getParaIndex(), selection.getTextAnchor().getStartAnchor().getAtomIndex(), selection.getTextAnchor().getStartAnchor().getBookRevision(), selection
						.getTextAnchor().getStartAnchor().getChapterId(), selection.getTextAnchor().getStartAnchor().getByteOffset(), selection.getTextAnchor().getStartAnchor()
						.getKernelVersion());
				EpubCharAnchor end = new EpubCharAnchor(selection.getTextAnchor().getEndAnchor().getChapterIndex(), selection.getTextAnchor().getEndAnchor().getParaIndex(), selection
						.getTextAnchor().getEndAnchor().getAtomIndex(), selection.getTextAnchor().getEndAnchor().getBookRevision(), selection.getTextAnchor().getEndAnchor()
						.getChapterId(),
						selection.getTextAnchor().getEndAnchor().getByteOffset(), selection.getTextAnchor().getEndAnchor().getKernelVersion());
				textAnchor = new EpubTextAnchor(start, end);
			}
			textAnchor.calibrate(dkBook);
		}
		// The selection takes the new anchor, and true is returned, when either step built one.
		if (textAnchor != null)
		{
			selection.setTextAnchor(textAnchor);
			done = true;
		}
		return done;
	}

	/**
	 * Fills the two caller-supplied positions with the begin and end of page pageIndex inside the
	 * given chapter; the page must exist.
	 */
	public static void getDkePageRange(QzeBook dkBook, long chapterIndex, long pageIndex, QzFlowPosition dkFlowPos0, QzFlowPosition dkFlowPos1)
	{
		assert dkFlowPos0 != null;
		assert dkFlowPos1 != null;
		QzePage dkPage = dkBook.getPageOfChapterEx(chapterIndex, pageIndex);
		assert dkPage != null;
		dkPage.getBeginPosition(dkFlowPos0);
		dkPage.getEndPosition(dkFlowPos1);
	}

	/**
	 * Tests a half-open range in which pos1 counts as inside and pos2 does not. With pos1 at
	 * paragraph 3, atom 5 and pos2 at paragraph 4, atom 2, the positions (3,7) and (4,1) are
	 * inside, while (3,4) and (4,2) are not. Because pos1 and pos2 share a chapter, pos0 must be
	 * in that chapter.
	 */
	public static boolean isPos0BetweenPos1Pos2(QzFlowPosition dkPos0, QzFlowPosition dkPos1, QzFlowPosition dkPos2)
	{
		assert dkPos1.mChapterIndex == dkPos2.mChapterIndex;
		if (!(dkPos0.mChapterIndex >= dkPos1.mChapterIndex && dkPos0.mChapterIndex <= dkPos2.mChapterIndex))
		{
			return false;
		}
		if (dkPos1.mParaIndex == dkPos2.mParaIndex)
		{
			// With both ends in one paragraph, pos0 must be in that paragraph, with its atom from
			// pos1's atom up to but not including pos2's.
			if (!(dkPos0.mParaIndex == dkPos1.mParaIndex && dkPos0.mAtomIndex >= dkPos1.mAtomIndex && dkPos0.mAtomIndex < dkPos2.mAtomIndex))
			{
				return false;
			}
		}
		else
		{
			if (!(dkPos0.mParaIndex >= dkPos1.mParaIndex && dkPos0.mParaIndex <= dkPos2.mParaIndex))
			{
				return false;
			}
			// Paragraphs strictly between the ends are inside whatever their atom; only the two
			// boundary paragraphs check atoms.
			if (dkPos0.mParaIndex == dkPos1.mParaIndex)
			{
				if (dkPos0.mAtomIndex < dkPos1.mAtomIndex)
				{
					return false;
				}
			}
			else if (dkPos0.mParaIndex == dkPos2.mParaIndex)
			{
				if (dkPos0.mAtomIndex >= dkPos2.mAtomIndex)
				{
					return false;
				}
			}
		}
		return true;
	}

}
