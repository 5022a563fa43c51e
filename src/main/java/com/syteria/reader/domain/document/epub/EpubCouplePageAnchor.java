/*
 * Anchors a two-page spread to one assembly page, which is a single-page anchor at an offset from
 * a reference page. Once goAssembled receives the resolved, strong form of that page, it pairs the
 * page with a neighbour as the first and second page. Until then the spread is weak, and the page
 * accessors and queries must not be used. Waiting threads block until a volatile flag is set and a
 * latch created on demand is released, then until both pages are strong; comparisons and equals
 * wait the same way.
 */
package com.syteria.reader.domain.document.epub;

import com.syteria.reader.domain.document.Anchor;
import com.syteria.reader.domain.document.PointAnchor;
import com.syteria.reader.domain.document.RangeAnchor;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class EpubCouplePageAnchor extends EpubPageAnchor
{

	/**
	 * A strong reference is anchored at its first page, with the offset counted in spreads and
	 * doubled to single pages, so 3 becomes 6. A weak reference lends its own reference page and
	 * accumulated offset, so a weak spread at offset 4 moved by 1 lands at offset 6.
	 */
	protected EpubCouplePageAnchor(EpubTypesettingContext typesettingContext, EpubCouplePageAnchor refPageAnchor, long offset)
	{
		mTypesettingContext = typesettingContext;
		if (refPageAnchor.getIsStrong())
		{
			mRefPageAnchor = refPageAnchor.getFirstPageAnchor();
			mPageOffset = offset * 2;
		}
		else
		{
			mRefPageAnchor = refPageAnchor.mRefPageAnchor;
			mPageOffset = refPageAnchor.mPageOffset + offset * 2;
		}
		// The assembly page is the one page this spread is known to contain; which neighbour pairs
		// with it is decided only in goAssembled.
		mAsmPageAnchor = new EpubSinglePageAnchor(mTypesettingContext, mRefPageAnchor, mPageOffset);
	}

	/**
	 * Here the offset counts single pages and is used as given, not doubled.
	 */
	protected EpubCouplePageAnchor(EpubTypesettingContext typesettingContext, EpubSinglePageAnchor refPageAnchor, long offset)
	{
		mTypesettingContext = typesettingContext;
		mRefPageAnchor = refPageAnchor;
		mPageOffset = offset;
		mAsmPageAnchor = new EpubSinglePageAnchor(mTypesettingContext, mRefPageAnchor, mPageOffset);
	}

	protected EpubSinglePageAnchor getAssemblyPageAnchor()
	{
		return mAsmPageAnchor;
	}

	public EpubSinglePageAnchor getFirstPageAnchor()
	{
		assert mIsAssembled;
		return mFirstPageAnchor;
	}

	public EpubSinglePageAnchor getSecondPageAnchor()
	{
		assert mIsAssembled;
		return mSecondPageAnchor;
	}

	protected boolean isAssembled()
	{
		return mIsAssembled;
	}

	/**
	 * Takes the resolved assembly page, which must be strong, and picks its partner so that every
	 * spread starts on an even page index.
	 */
	protected void goAssembled(EpubSinglePageAnchor asmPageAnchor)
	{
		assert asmPageAnchor.getIsStrong();
		// A negative page count means pagination is not finished, so the assembly page is taken as
		// the first page.
		if (mTypesettingContext.getPageCount() < 0)
		{
			mFirstPageAnchor = asmPageAnchor;
			mSecondPageAnchor = new EpubSinglePageAnchor(mTypesettingContext, asmPageAnchor, +1);
		}
		else
		{
			EpubCharAnchor charAnchor = asmPageAnchor.getStartAnchor();
			long asmPageIndex = mTypesettingContext.calcPageIndex(charAnchor.getChapterIndex(), charAnchor.getParaIndex(), charAnchor.getAtomIndex());
			// An even or unknown index starts the spread, so index 4 pairs with 5; an odd index
			// ends it, so index 5 pairs with 4.
			if (asmPageIndex < 0 || asmPageIndex % 2 == 0)
			{
				mFirstPageAnchor = asmPageAnchor;
				mSecondPageAnchor = new EpubSinglePageAnchor(mTypesettingContext, asmPageAnchor, +1);
			}
			else
			{
				mFirstPageAnchor = new EpubSinglePageAnchor(mTypesettingContext, asmPageAnchor, -1);
				mSecondPageAnchor = asmPageAnchor;
			}
		}
		// The flag is set before the lock is taken, so a waiter that saw it false under the lock
		// has already created the latch that is counted down here.
		mIsAssembled = true;
		synchronized (this)
		{
			if (mAssembled != null)
			{
				mAssembled.countDown();
			}
		}
	}

	@Override
	public EpubCharAnchor getStartAnchor()
	{
		assert mIsAssembled;
		return mFirstPageAnchor.getStartAnchor();
	}

	@Override
	public EpubCharAnchor getEndAnchor()
	{
		assert mIsAssembled;
		return mSecondPageAnchor.getEndAnchor();
	}

	@Override
	public boolean contains(RangeAnchor rangeAnchor)
	{
		assert mIsAssembled;
		// A range also counts when it starts in the first page and ends in the second, spanning
		// the fold.
		return (mFirstPageAnchor.contains(rangeAnchor) || mSecondPageAnchor.contains(rangeAnchor) || (mFirstPageAnchor
				.contains(rangeAnchor.getStartAnchor()) && mSecondPageAnchor.contains(rangeAnchor.getEndAnchor())));
	}

	@Override
	public boolean contains(PointAnchor pointAnchor)
	{
		assert mIsAssembled;
		return (mFirstPageAnchor.contains(pointAnchor) || mSecondPageAnchor.contains(pointAnchor));
	}

	@Override
	public boolean intersects(RangeAnchor rangeAnchor)
	{
		assert mIsAssembled;
		return (mFirstPageAnchor.intersects(rangeAnchor) || mSecondPageAnchor.intersects(rangeAnchor));
	}

	@Override
	public boolean getIsValid()
	{
		return (getIsWeak() ? mTypesettingContext.mIsValid : true);
	}

	@Override
	public boolean getIsWeak()
	{
		// An unassembled spread is weak whatever its pages are.
		return (!mIsAssembled || mFirstPageAnchor.getIsWeak() || mSecondPageAnchor.getIsWeak());
	}

	@Override
	public boolean getIsPermanent()
	{
		return getIsStrong() && mFirstPageAnchor.getIsPermanent() && mSecondPageAnchor.getIsPermanent();
	}

	@Override
	public boolean getIsPatched()
	{
		return getIsPermanent() && (mFirstPageAnchor.getIsPatched() || mSecondPageAnchor.getIsPatched());
	}

	@Override
	public boolean waitForStrong()
	{
		return (waitForAssembled() && mFirstPageAnchor.waitForStrong() && mSecondPageAnchor.waitForStrong());
	}

	@Override
	public boolean waitForStrong(long milliseconds)
	{
		// One time budget covers all three waits, and each later wait gets what is left, clamped
		// at zero: with 1000 ms and an assembly that took 300 ms, the first page may wait up to
		// 700 ms.
		boolean bStrong = false;
		long time1 = System.currentTimeMillis();
		if (waitForAssembled(milliseconds))
		{
			long time2 = System.currentTimeMillis();
			if (mFirstPageAnchor.waitForStrong(Math.max(0, milliseconds - (time2 - time1))))
			{
				time2 = System.currentTimeMillis();
				if (mSecondPageAnchor.waitForStrong(Math.max(0, milliseconds - (time2 - time1))))
				{
					bStrong = true;
				}
			}
		}
		return bStrong;
	}

	@Override
	public boolean isBefore(Anchor another)
	{
		waitForStrong();
		another.waitForStrong();
		// After both anchors become strong, the first page decides isBefore and the second page
		// decides isAfter.
		return mFirstPageAnchor.isBefore(another);
	}

	@Override
	public boolean isAfter(Anchor another)
	{
		waitForStrong();
		another.waitForStrong();
		return mSecondPageAnchor.isAfter(another);
	}

	@Override
	public boolean equals(Object object)
	{
		boolean isSame = false;
		if (object instanceof EpubCouplePageAnchor)
		{
			EpubCouplePageAnchor another = (EpubCouplePageAnchor) object;
			// Both spreads are made strong first, so equals may block.
			waitForStrong();
			another.waitForStrong();
			if (mFirstPageAnchor.equals(another.mFirstPageAnchor) && mSecondPageAnchor.equals(another.mSecondPageAnchor))
			{
				isSame = true;
			}
		}
		return isSame;
	}

	/**
	 * Double-checked under the lock, so the latch is created at most once and goAssembled counts
	 * down whichever one exists. An interrupt does not end the wait; the thread's interrupt status
	 * is restored once assembly completes.
	 */
	private boolean waitForAssembled()
	{
		boolean bAssembled = true;
		if (!mIsAssembled)
		{
			synchronized (this)
			{
				if (!mIsAssembled)
				{
					if (mAssembled == null)
					{
						mAssembled = new CountDownLatch(1);
					}
				}
				else
				{
					return true;
				}
			}
			boolean interrupted = false;
			while (!mIsAssembled)
			{
				try
				{
					mAssembled.await();
				}
				catch (InterruptedException e)
				{
					interrupted = true;
				}
			}
			if (interrupted)
			{
				Thread.currentThread().interrupt();
			}
			bAssembled = mIsAssembled;
		}
		return bAssembled;
	}

	/**
	 * Waits once for at most the given time, then returns the flag as it stands, which is still
	 * false after a timeout or an interrupt; an interrupt is re-asserted at once.
	 */
	private boolean waitForAssembled(long milliseconds)
	{
		boolean bAssembled = true;
		if (!mIsAssembled)
		{
			synchronized (this)
			{
				if (!mIsAssembled)
				{
					if (mAssembled == null)
					{
						mAssembled = new CountDownLatch(1);
					}
				}
				else
				{
					return true;
				}
			}
			try
			{
				mAssembled.await(milliseconds, TimeUnit.MILLISECONDS);
			}
			catch (InterruptedException ignore)
			{
				Thread.currentThread().interrupt();
			}
			bAssembled = mIsAssembled;
		}
		return bAssembled;
	}

	private final EpubTypesettingContext mTypesettingContext;
	/**
	 * Reference page and offset in single pages that locate the assembly page; a spread built from
	 * this one while it is weak reuses both.
	 */
	private final EpubSinglePageAnchor mRefPageAnchor;
	private final long mPageOffset;
	private EpubSinglePageAnchor mFirstPageAnchor = null;
	private EpubSinglePageAnchor mSecondPageAnchor = null;

	private final EpubSinglePageAnchor mAsmPageAnchor;
	/**
	 * Volatile so that threads reading it outside the lock see goAssembled's update.
	 */
	private volatile boolean mIsAssembled = false;
	/**
	 * Created by the first waiter under this object's lock and counted down by goAssembled; it
	 * stays null if nobody waited.
	 */
	private CountDownLatch mAssembled = null;
}
