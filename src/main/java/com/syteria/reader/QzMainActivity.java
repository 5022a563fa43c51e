/*
 * Acts as the main activity: it applies a UI locale, then installs a QzReaderController as content
 * before the superclass onCreate runs. Once QzReader reports ready, pausing calls
 * startDownloadService, and certain new intents make the activity finish and start again with that
 * intent. On destroy the controller reference is dropped and an empty FrameLayout replaces the
 * content view.
 */
package com.syteria.reader;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import com.syteria.core.app.ManagedActivity;

import java.util.Locale;

public class QzMainActivity extends ManagedActivity {

    private QzReaderController mDkReaderController = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The locale goes first so resources the controller loads afterwards resolve in the chosen
        // language.
        setUiLanaguage();

        mDkReaderController = new QzReaderController(this);

        setContentController(mDkReaderController);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        mDkReaderController = null;

        // replace the content view with an empty layout
        setContentView(new FrameLayout(this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        
        if (QzReader.get().isReady())
            startDownloadService();            
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Intents that arrive before the reader is ready are ignored entirely.
        if (!QzReader.get().isReady())
            return;

        // TextUtils.equals accepts a null action, so an intent without one simply falls through.
        if (TextUtils.equals(Intent.ACTION_VIEW, intent.getAction()) ||
            TextUtils.equals(QzActions.SHOW_PROMPT, intent.getAction()) ||
            TextUtils.equals(QzActions.OPEN_BOOK, intent.getAction()) ||
            TextUtils.equals(QzActions.SHOW_STORE, intent.getAction()) || 
            TextUtils.equals(QzActions.OPEN_REPLY_MESSAGES, intent.getAction())) {
            // The activity finishes and the same intent is started again, while other actions are
            // left to the superclass only.
            finish();
            startActivity(intent);
        }
    }

    private void setUiLanaguage() {
        // The user's stored choice wins, and only without one is the device default inspected.
        Locale locale = QzApp.get().getUserChoosenLocale();

        if (locale != null)
            setLanaguage(locale);
        else if (Locale.getDefault().getLanguage()
                .equalsIgnoreCase( Locale.CHINESE.getLanguage()) ) {
            // Chinese keeps the device locale only for the CN and TW countries, so zh_HK, for
            // example, falls back to zh_CN.
            if  ( Locale.getDefault().getCountry().equalsIgnoreCase(Locale.SIMPLIFIED_CHINESE.getCountry()) ||
                    Locale.getDefault().getCountry().equalsIgnoreCase(Locale.TRADITIONAL_CHINESE.getCountry()) )
                setLanaguage(Locale.getDefault());
            else
                setLanaguage(Locale.SIMPLIFIED_CHINESE);
        } else if (Locale.getDefault().getLanguage()
                .equalsIgnoreCase( Locale.ENGLISH.getLanguage()) ) {
            // English drops any country, so en_GB becomes plain en.
            setLanaguage(Locale.ENGLISH);
        } else
            setLanaguage(Locale.SIMPLIFIED_CHINESE);
    }

    private void setLanaguage(Locale locale) {
        // Changing the process default means later Locale.getDefault calls, including the checks
        // above on a later create, see this locale instead of the device one.
        Locale.setDefault(locale);
        Configuration config = getResources().getConfiguration();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The resources' configuration is changed in place and then pushed back with the current
        // display metrics.
        config.locale = locale;
        getResources().updateConfiguration(config, metrics);
    }

    private void startDownloadService() {
        
    }

}
