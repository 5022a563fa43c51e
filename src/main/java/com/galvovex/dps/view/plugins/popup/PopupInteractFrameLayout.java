/*
 * Frame that hosts a plugin view, adding it as a child, and lets callers start or stop it through
 * activatePlugin and deactivatePlugin.
 */
package com.galvovex.dps.view.plugins.popup;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.galvovex.dps.view.plugins.common.PluginView;

public class PopupInteractFrameLayout extends FrameLayout {
    private PluginView<?> mPluginView;
    public PopupInteractFrameLayout(Context context) {
        super(context);
    }



    public PluginView<?> getPluginView() {
        return mPluginView;
    }

    public void setPluginView(PluginView<?> pluginView) {
        mPluginView = pluginView;
        addView((View)mPluginView);
    }

    /**
     * setPluginView must run first; otherwise this and deactivatePlugin throw
     * NullPointerException.
     */
    public void activatePlugin(){
        mPluginView.onRender();
    }

    public void deactivatePlugin(){
        mPluginView.destroy();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
    }
}
