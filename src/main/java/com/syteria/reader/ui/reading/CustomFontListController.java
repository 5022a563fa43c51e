/*
 * Shows a popup that lists the local fonts, each name drawn in its own typeface, and lets the
 * reader pick one as the default Chinese font. The rows are rebuilt from FontsManager whenever the
 * tab changes or the manager reports a change, and every rebuild keeps mFonts and the row views in
 * the same order. Picking a row saves the font, tells the optional listener, and redraws the
 * selection marks. On detach the popup stops listening and can also apply preferences.
 */
package com.syteria.reader.ui.reading;

import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syteria.core.app.ManagedContextBase;
import com.syteria.core.ui.LinearSelectableView;
import com.syteria.domain.SettingsInfo;
import com.syteria.reader.domain.font.FontInfoListener;
import com.syteria.reader.domain.font.FontsManager;
import com.syteria.reader.ui.general.HeaderView;
import com.syteria.reader.ui.general.PopupsController;
import com.syteria.reader.ui.general.TabView;
import com.syteria.readercore.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * 自定义字体列表控制器
 */
public class CustomFontListController extends PopupsController implements FontInfoListener {

    /**
     * Tracks which tab is selected (true means the first). It starts true so the constructor
     * selects index 0, and only the tab listener changes it afterwards.
     */
    private boolean mIsZhFont = true;
    /**
     * Holds the fonts in the same order as the child rows of mFontListView. refreshView relies on
     * index i of this list matching child i.
     */
    private final ArrayList<FontsManager.FontInfo> mFonts = new ArrayList<FontsManager.FontInfo>();

    private final HeaderView mHeaderView;
    private final TabView mTabView;
    private final View mDownloadAllView;
    private final LinearLayout mFontListView;
    /**
     * When true, detaching the popup asks ReadingFeature to apply preferences.
     */
    private final boolean mApplyChanges;
    private FontsManager.LocalFontInfo mFzlthFont = null;
    /**
     * May be null. The row click handler checks it before passing on the chosen font name.
     */
    private refreshDefaultFontListener mListener;

    public CustomFontListController(ManagedContextBase context, boolean applyChanges,refreshDefaultFontListener listener) {
        super(context);
        mListener = listener;
        setContentView(R.layout.reading__custom_font_list_view);

        mHeaderView = (HeaderView) findViewById(R.id.reading__custom_font_list_view__header);
        mTabView = (TabView) findViewById(R.id.reading__custom_font_list_view__tab);
        mDownloadAllView = findViewById(R.id.reading__custom_font_list_view__download_all);
        mFontListView = (LinearLayout) findViewById(R.id.reading__custom_font_list_view__list);
        mApplyChanges = applyChanges;

        mHeaderView.setHasBackButton(true);
        ((TextView) mHeaderView.findViewById(R.id.general__header_view__center_title)).setText("字体设置");
        mHeaderView.setBackButtonImage(R.drawable.reading_menu_font_list_close);

        if (mIsZhFont) {
            mTabView.selectChildByIndex(0);
        } else {
            mTabView.selectChildByIndex(1);
        }

        // Builds the rows once here. Later rebuilds come from the tab listener and from
        // FontsManager change callbacks.
        refreshFontList();
        final View autoDownload = findViewById(R.id.reading__custom_font_list_view__auto_download_switch);
        autoDownload.setVisibility(View.GONE);

        findViewById(R.id.reading__custom_font_list_view__wifi).setVisibility(View.GONE);

        mTabView.setOnDelayedSelectionChangeListener(new LinearSelectableView.OnDelayedSelectionChangeListener() {

            @Override
            public void onDelayedSelectionChange(LinearSelectableView selectionView, View oldChild, View newChild,
                    boolean trigger) {
                // Only selection changes with trigger set update the flag and rebuild the rows.
                if (trigger) {
                    mIsZhFont = mTabView.getSelectedIndex() == 0;
                    refreshFontList();
                }
            }
        });
    }

    @Override
    public void onFontInfoChanged() {
        refreshFontList();
    }

    @Override
    protected void onActive(boolean isFirstActive) {
        // Registers with FontsManager once, on the first activation. onDetachFromStub holds the
        // matching removal.
        if (isFirstActive) {
            FontsManager.get().addFontInfoListener(this);
        }
    }

    @Override
    protected void onDeactive() {

    }

    @Override
    protected void onDetachFromStub() {
        FontsManager.get().removeFontInfoListener(this);
        // Preferences are pushed through ReadingFeature only if the popup was created with
        // applyChanges.
        if (mApplyChanges) {
            getContext().queryFeature(ReadingFeature.class).applyPrefs();
        }
    }

    /**
     * Reloads mFonts from getLocalFonts, removes every row and inflates one row per font. Each row
     * is added before the type check, so the row and list indexes stay aligned even for fonts that
     * are not LocalFontInfo. Only local fonts get content and a click handler. The final
     * refreshView redraws the selection state of every row.
     */
    private void refreshFontList() {
        mFonts.clear();
        mFonts.addAll(Arrays.asList(FontsManager.get().getLocalFonts()));


        mFontListView.removeAllViewsInLayout();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (FontsManager.FontInfo font : mFonts) {
            final View fontView = inflater.inflate(R.layout.reading__custom_font_view, mFontListView, false);
            mFontListView.addView(fontView);

            if (font instanceof FontsManager.LocalFontInfo) {
                final FontsManager.LocalFontInfo localFont = (FontsManager.LocalFontInfo) font;

                refreshFontView(fontView, localFont);
                fontView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Turns the font file into a file URI string, and setDefaultZhFont parses
                        // it back into a path. refreshView then checks again which row matches the
                        // current font setting.
                        File fontFile = localFont.getFontFile();
                        setDefaultZhFont(Uri.fromFile(fontFile).toString());
                        if (mListener != null) {
                            mListener.refresh(localFont.getFontName());
                        }
                        refreshView();
                    }
                });
            }
        }
        refreshView();
    }

    private void refreshView() {
        // The download-all control is disabled on every redraw.
        mDownloadAllView.setEnabled(false);
        for (int i = 0; i < mFontListView.getChildCount(); ++i) {
            // Needs mFonts to have at least as many entries as the list has children.
            // refreshFontList ensures this by adding one row per font.
            FontsManager.FontInfo font = mFonts.get(i);
            refreshFontView(mFontListView.getChildAt(i), font);
        }
    }

    private void refreshFontView(View fontView, FontsManager.FontInfo font) {
        if (font instanceof FontsManager.LocalFontInfo) {
            refreshLocalFontView(fontView, (FontsManager.LocalFontInfo) font);
        }
    }

    private void refreshLocalFontView(View fontView, FontsManager.LocalFontInfo localFont) {
        final TextView fontNameView = (TextView) fontView.findViewById(R.id.reading__custom_font_view__font_name);
        final TextView downloadingView = (TextView) fontView.findViewById(R.id.reading__custom_font_view__downloading);
        final TextView downloadView = (TextView) fontView.findViewById(R.id.reading__custom_font_view__download);
        View asDefaultView  = fontView.findViewById(R.id.reading__custom_font_view__as_default);
        View checkImg = fontView.findViewById(R.id.reading__font_check_image);

        fontNameView.setText(localFont.getFontName());
        downloadingView.setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the space of the download slot, so every row keeps the
        // same layout.
        downloadView.setVisibility(View.INVISIBLE);
        fontNameView.setVisibility(View.VISIBLE);
        // A row counts as current when the stored current font path equals this font's file name.
        // The check image uses the same comparison.
        asDefaultView.setSelected(SettingsInfo.getInstance().getCurFontFullPath().equals(localFont.getFileName()));
        checkImg.setVisibility(SettingsInfo.getInstance().getCurFontFullPath().equals(localFont.getFileName()) ? View.VISIBLE : View.INVISIBLE);
        // Loads the typeface from the full file path so the name previews the font. This runs for
        // every row on every redraw.
        Typeface typeface = Typeface.createFromFile(localFont.getFullPath());
        fontNameView.setTypeface(typeface);
    }

    private void setDefaultZhFont(String uri) {
        File fontFile = new File(Uri.parse(uri).getPath());
        // The settings entry is written only when the file exists. The URI is passed to
        // ReadingFeature either way.
        if (fontFile.exists()) {

            SettingsInfo.getInstance().setReaderSettingStringToFile(
                    getActivity(), 14, fontFile.getName());
        }

        getContext().queryFeature(ReadingFeature.class).setDefaultZhFont(uri);
    }

    /**
     * Callback for applying a default font by name, with separate Chinese and English entry
     * points.
     */
    public interface DefaultFontHandler {
        void setDefaultZhFont(String fontName);

        void setDefaultEnFont(String fontName);
    }

    /**
     * Called with the chosen font's name after a row click has saved it.
     */
    public interface refreshDefaultFontListener
    {
        void refresh(String fontName);
    };

}
