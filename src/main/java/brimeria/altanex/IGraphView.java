/*
 * Declares the contract of a drawing view: access to its GiCoreView core, plus one setter for each
 * of five listeners it calls when the core reports a new command, a selection or content change, a
 * context action, or its first drawing pass.
 */
package brimeria.altanex;

import altanex.jni.GiCoreView;
import brimeria.altanex.core.MgMotion;

/** A drawing view of the annotation core and the events it reports. */
public interface IGraphView {

    GiCoreView coreView();

    interface OnCommandChangedListener {
        void onCommandChanged(IGraphView view);
    }

    interface OnSelectionChangedListener {
        void onSelectionChanged(IGraphView view);
    }

    interface OnContentChangedListener {
        void onContentChanged(IGraphView view);
    }

    interface OnContextActionListener {
        boolean onContextAction(IGraphView view, MgMotion motion, int action);
    }

    interface OnFirstRegenListener {
        void onFirstRegen(IGraphView view);
    }

    interface OnViewDetachedListener {
        /**
         * Unlike the other listeners this one takes no view argument and has no setter here;
         * IViewHelper.close receives it as a parameter.
         */
        void onGraphViewDetached();
    }

    void setOnCommandChangedListener(OnCommandChangedListener listener);

    void setOnSelectionChangedListener(OnSelectionChangedListener listener);

    void setOnContentChangedListener(OnContentChangedListener listener);

    void setOnContextActionListener(OnContextActionListener listener);

    void setOnFirstRegenListener(OnFirstRegenListener listener);
}
