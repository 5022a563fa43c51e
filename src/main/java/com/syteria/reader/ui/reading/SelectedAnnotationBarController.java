/*
 * Adds an annotation editing row to the selection bar: an eraser and four color swatches go into
 * the inherited top panel. Each click logs an event through UmengManager and then calls the
 * matching OnCommandListener method. setSelectedColor highlights at most one swatch. refresh adds
 * the search, copy and comment views to the first line after the base refresh.
 */
package com.syteria.reader.ui.reading;

import android.view.LayoutInflater;
import android.view.View;

import com.syteria.core.app.ManagedContextBase;
import com.syteria.reader.UmengManager;
import com.syteria.readerx.R;

public class SelectedAnnotationBarController extends SelectionBarController
{
    /**
     * Adds erase and one callback per swatch to the base commands; swatch n leads to onColor n.
     */
    public interface OnCommandListener extends SelectionBarController.OnCommandListener
    {
        void onErase();
        void onColor1();
        void onColor2();
        void onColor3();
        void onColor4();
    }

    private final OnCommandListener mOnCommandListener;
    private final View mColorView1;
    private final View mColorView2;
    private final View mColorView3;
    private final View mColorView4;
    public SelectedAnnotationBarController(ManagedContextBase context, OnCommandListener onCommandListener)
    {
        super(context, onCommandListener);

        mOnCommandListener = onCommandListener;

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated into the inherited top panel, so the findViewById calls below resolve the
        // eraser and swatch ids.
        inflater.inflate(R.layout.reading__annotation_edit_view, mTopPanelView);
        mColorView1 = findViewById(R.id.reading__annotation_edit_view__color1);
        mColorView2 = findViewById(R.id.reading__annotation_edit_view__color2);
        mColorView3 = findViewById(R.id.reading__annotation_edit_view__color3);
        mColorView4 = findViewById(R.id.reading__annotation_edit_view__color4);
        
        findViewById(R.id.reading__annotation_edit_view__eraser).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Erase and every color click log the same event key, with Delete or Color as the
                // label, before delegating.
                UmengManager.get().onEvent("V2_READING_POPMENU", "Delete");
                mOnCommandListener.onErase();
            }
        });

        mColorView1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                UmengManager.get().onEvent("V2_READING_POPMENU", "Color");
                mOnCommandListener.onColor1();
            }
        });

        mColorView2.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                UmengManager.get().onEvent("V2_READING_POPMENU", "Color");
                mOnCommandListener.onColor2();
            }
        });

        mColorView3.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                UmengManager.get().onEvent("V2_READING_POPMENU", "Color");
                mOnCommandListener.onColor3();
            }
        });

        mColorView4.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                UmengManager.get().onEvent("V2_READING_POPMENU", "Color");
                mOnCommandListener.onColor4();
            }
        });
    }
    /**
     * All four swatches are cleared first, so an index outside 0 to 3 leaves none selected.
     * Example: index 2 selects only the third swatch.
     */
    public void setSelectedColor(int index)
    {
        mColorView1.setSelected(false);
        mColorView2.setSelected(false);
        mColorView3.setSelected(false);
        mColorView4.setSelected(false);
        switch (index)
        {
        case 0:
            mColorView1.setSelected(true);
            break;
        case 1:
            mColorView2.setSelected(true);
            break;
        case 2:
            mColorView3.setSelected(true);
            break;
        case 3:
            mColorView4.setSelected(true);
            break;
        }
    }

    @Override
    public void refresh(String text, boolean isSearching)
    {
        // The base refresh runs first; afterwards the first line is shown and the search, copy and
        // comment views are appended to it in that order.
        super.refresh(text, isSearching);

        if (bookCorrectable())
        {
            mLineView1.setVisibility(View.VISIBLE);
            mLineView1.addView(mSearchView);
            mLineView1.addView(mCopyView);
            mLineView1.addView(mCommentView);
        }
        else
        {
            mLineView1.setVisibility(View.VISIBLE);
            mLineView1.addView(mSearchView);
            mLineView1.addView(mCopyView);
            mLineView1.addView(mCommentView);
        }
    }
}
