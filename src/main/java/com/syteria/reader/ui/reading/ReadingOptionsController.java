/*
 * Builds the reading-options panel and wires its buttons for theme, night mode, zoom, slide-show
 * effect, typesetting style and custom fonts to ReadingFeature. Every click handler changes state
 * on the feature or its prefs and then calls refreshView, which derives all highlights and the
 * font label from that state instead of tracking them here. The font list opened from this panel
 * reports a newly chosen font back through refresh. Callbacks passed to requestHideMenu or
 * requestDetach are kept until the controller is detached from its stub, then run once.
 */
package com.syteria.reader.ui.reading;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.syteria.core.app.Controller;
import com.syteria.core.app.ManagedContextBase;
import com.syteria.core.ui.UiUtils;
import com.syteria.reader.ReaderEnv;
import com.syteria.reader.ReaderFeature;
import com.syteria.reader.domain.font.FontsManager;
import com.syteria.readercore.R;
import com.syteria.util.PublicFunc;

/**
 * Implements the font-list listener so the CustomFontListController created below can push the
 * chosen font name back into mCurFontName.
 */
class ReadingOptionsController extends Controller implements CustomFontListController.refreshDefaultFontListener{

	protected static final int ANIM_DURATION = 200;
	private final ReadingFeature mReadingFeature;
	private final ViewGroup mOptionsView;
	private final View mSlideShowAnimView;

	/**
	 * Set by requestHideMenu and requestDetach; each is run once in onDetachFromStub and then
	 * cleared.
	 */
	private Runnable mOnHidden = null;
	private Runnable mOnDetach = null;

	/**
	 * Indices 0 to 2 back the three theme buttons, and refreshView compares the stored theme
	 * against the same indices, so reordering the array changes which theme each button applies
	 * and highlights.
	 */
	private final ReadingTheme[] mThemes;
    private Button mCurFontName;

	public ReadingOptionsController(ManagedContextBase context) {
		super(context);

		mReadingFeature = getContext().queryFeature(ReadingFeature.class);
		mOptionsView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(
				R.layout.reading__reading_options_view, null);
		
		// Full width normally; when the environment reports forHd, a fixed 320 dp converted to
		// pixels, with height wrapping the content either way.
		int w = ViewGroup.LayoutParams.MATCH_PARENT;
		if( ReaderEnv.get().forHd() ){
			w = UiUtils.dip2px(getContext(), 320);
		}
		mOptionsView.setLayoutParams(new ViewGroup.LayoutParams( w, ViewGroup.LayoutParams.WRAP_CONTENT ));
		
		
		
		setContentView(mOptionsView);

		mSlideShowAnimView = findViewById(R.id.reading__reading_options_view__slide_show_anim);
		mThemes = new ReadingTheme[] { 
				ReadingTheme.THEME0, 
				ReadingTheme.THEME1,
				ReadingTheme.THEME5, 
				ReadingTheme.THEME6, 
				ReadingTheme.THEME4, 
		        };
		
		PublicFunc.dip2px(getActivity(), 12);

		// Each light-theme button forces normal reading mode, then sets the theme and turns night
		// mode off so the chosen theme is actually visible.
		findViewById(R.id.reading__reading_options_view__theme1).setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
			    mReadingFeature.changeReadingMode(ReadingMode.FLAG_NORMAL, 0);
				mReadingFeature.setReadingTheme( mThemes[0] );
				mReadingFeature.setNightMode(false);
				refreshView();
			}
		});
		findViewById(R.id.reading__reading_options_view__theme2).setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
			    mReadingFeature.changeReadingMode(ReadingMode.FLAG_NORMAL, 0);
				mReadingFeature.setReadingTheme( mThemes[1] );
				mReadingFeature.setNightMode(false);
				refreshView();
			}
		});
		findViewById(R.id.reading__reading_options_view__theme3).setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
			    mReadingFeature.changeReadingMode(ReadingMode.FLAG_NORMAL, 0);
				mReadingFeature.setReadingTheme( mThemes[2] );
				mReadingFeature.setNightMode(false);
				refreshView();
			}
		});
		// Only switches night mode on and leaves the stored theme unchanged; refreshView then
		// deselects all three theme buttons because night mode overrides them.
		findViewById(R.id.reading__reading_options_view__theme_drak).setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				mReadingFeature.setNightMode(true);
				refreshView();
			}
		});
		// Must be assigned before the refreshView call below, which writes the font name into this
		// button.
		mCurFontName = ((Button)findViewById(R.id.reading__reading_options_view__cur_font));

		// Initial sync so the highlights and font label match the current prefs when the panel
		// first appears.
		refreshView();

		findViewById(R.id.reading__reading_options_view__zoom_out).setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
			    mReadingFeature.changeReadingMode(ReadingMode.FLAG_NORMAL, 0);
			    // zoomOut returns false when the text cannot get smaller, and the user then gets a
			    // "minimum size reached" prompt instead of any change.
			    if (!mReadingFeature.zoomOut())
                    mReadingFeature.getReaderContext().prompt(getString(R.string.reading__shared__reach_min_size));
			}
		});
		findViewById(R.id.reading__reading_options_view__zoom_in).setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
			    mReadingFeature.changeReadingMode(ReadingMode.FLAG_NORMAL, 0);
			    // Same as zoom-out, but false means the maximum size is already reached.
			    if (!mReadingFeature.zoomIn())
                    mReadingFeature.getReaderContext().prompt(getString(R.string.reading__shared__reach_max_size));
			}
		});

		mSlideShowAnimView.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
			    // The selected state was set by refreshView from the current effect, so a click
			    // toggles it: selected means SIMPLE is active, so NONE is set, and the reverse.
			    mReadingFeature.setSlideShowEffect( v.isSelected() ? SlideShowEffect.NONE : SlideShowEffect.SIMPLE );
			    refreshView();
			}
		});
		
		//排版方式：紧凑、常规、宽松、保留原排
        findViewById(R.id.reading__reading_options_view__typesetting_tight).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // Each typesetting button saves the style to prefs and commits it so it persists,
                // asks the feature to apply it, and calls refreshView last so the highlight
                // follows the stored style.
                mReadingFeature.changeReadingMode(ReadingMode.FLAG_NORMAL, 0);
                mReadingFeature.getPrefs().setTypesettingStyle( TypesettingStyle.TIGHT );
                mReadingFeature.getPrefs().commit();
                mReadingFeature.applyTypesetting();
                refreshView();
            }
        });
        //常规
        findViewById(R.id.reading__reading_options_view__typesetting_normal).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                mReadingFeature.changeReadingMode(ReadingMode.FLAG_NORMAL, 0);
                mReadingFeature.getPrefs().setTypesettingStyle( TypesettingStyle.NORMAL );
                mReadingFeature.getPrefs().commit();
                mReadingFeature.applyTypesetting();
                refreshView();
            }
        });
        //宽松
        findViewById(R.id.reading__reading_options_view__typesetting_loose).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                mReadingFeature.changeReadingMode(ReadingMode.FLAG_NORMAL, 0);
                mReadingFeature.getPrefs().setTypesettingStyle( TypesettingStyle.LOOSE );
                mReadingFeature.getPrefs().commit();
                mReadingFeature.applyTypesetting();
                refreshView();
            }
        });

        //保留原排
        findViewById(R.id.reading__reading_options_view__typesetting_original).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                mReadingFeature.changeReadingMode(ReadingMode.FLAG_NORMAL, 0);
                mReadingFeature.getPrefs().setTypesettingStyle( TypesettingStyle.ORIGINAL );
                mReadingFeature.getPrefs().commit();
                mReadingFeature.applyTypesetting();
                refreshView();
            }
        });

		findViewById(R.id.reading__reading_prefs_view__custom_fonts_setting).setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
            	// Hides the reading menu first, then pushes the font list with this controller as
            	// its listener so a new font choice reaches refresh.
            	mReadingFeature.hideReadingMenu();
				getContext().queryFeature(ReaderFeature.class).pushHalfPageSmoothly(new CustomFontListController(getContext(), false, ReadingOptionsController.this), null);
            }
        });
	}

	@Override
	protected void onDetachFromStub() {
		// The base detach runs first; then the hide callback runs before the detach callback, and
		// each is cleared so it cannot run twice.
		super.onDetachFromStub();
		if (mOnHidden != null) {
			mOnHidden.run();
			mOnHidden = null;
		}
		if (mOnDetach != null) {
			mOnDetach.run();
			mOnDetach = null;
		}
	}

	/**
	 * Because every state is recomputed from the feature, this is safe to call after any change.
	 * Example: with THEME1 stored and night mode on, theme2 is deselected and the dark button is
	 * selected; after night mode turns off, theme2 is selected again.
	 */
	private final void refreshView() {
        findViewById(R.id.reading__reading_options_view__typesetting_tight).setSelected( mReadingFeature.getPrefs().getTypesettingStyle() == TypesettingStyle.TIGHT );
        findViewById(R.id.reading__reading_options_view__typesetting_normal).setSelected( mReadingFeature.getPrefs().getTypesettingStyle() == TypesettingStyle.NORMAL );
        findViewById(R.id.reading__reading_options_view__typesetting_loose).setSelected( mReadingFeature.getPrefs().getTypesettingStyle() == TypesettingStyle.LOOSE );
        findViewById(R.id.reading__reading_options_view__typesetting_original).setSelected( mReadingFeature.getPrefs().getTypesettingStyle() == TypesettingStyle.ORIGINAL );

        mSlideShowAnimView.setSelected(mReadingFeature.getSlideShowEffect() == SlideShowEffect.SIMPLE );

        ReadingTheme selectedTheme = mReadingFeature.getPrefs().getReadingTheme();
        findViewById(R.id.reading__reading_options_view__theme1).setSelected(mReadingFeature.inNightMode() ? false : selectedTheme == mThemes[0]);
        findViewById(R.id.reading__reading_options_view__theme2).setSelected(mReadingFeature.inNightMode() ? false : selectedTheme == mThemes[1]);
        findViewById(R.id.reading__reading_options_view__theme3).setSelected(mReadingFeature.inNightMode() ? false : selectedTheme == mThemes[2]);
        findViewById(R.id.reading__reading_options_view__theme_drak).setSelected(mReadingFeature.inNightMode());

        // The label shows the name that FontsManager gives for its current font file path, not a
        // name stored in this controller.
        mCurFontName.setText( FontsManager.get().getFontNameInfo( FontsManager.get().getCurZhFontFileFullPath()) );
	}
	
    /**
     * Builds a colour swatch for mThemes[i] using the colour saved in prefs; i must be 0 to 4. Its
     * click sets that theme without changing night mode.
     */
    private final ThemeColorView newColorView(int i){
       final ThemeColorView ctcv = new ThemeColorView(getContext(), 
                                       mReadingFeature.getPrefs().getReadingThemeColor(mThemes[i]) );
       
       ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
               ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
       
       final int space =  PublicFunc.dip2px(getActivity(), 10);
       // Horizontal padding only, 10 dp on each side, so swatches placed in a row are spaced
       // apart.
       ctcv.setPadding(space, 0, space, 0);
       ctcv.setLayoutParams(lp);
       
       ctcv.setOnClickListener(new View.OnClickListener() {
           public void onClick(final View v) {
               mReadingFeature.changeReadingMode(ReadingMode.FLAG_NORMAL, 0);
        	   mReadingFeature.setReadingTheme( mThemes[i] );
               refreshView();
           }
       });
       
       return ctcv;
	}
	
    protected void requestHideMenu(Runnable onHidden) {
        // Stored before the base request so onDetachFromStub can run it; calling again before
        // detach replaces the earlier callback.
        mOnHidden = onHidden;
        requestHideMenu();
    }

    protected void requestDetach(Runnable onDetach) {
        mOnDetach = onDetach;
        requestDetach();
    }

	/**
	 * Called by the font list with the new name; it updates only the label, and refreshView later
	 * reads the name from FontsManager again.
	 */
	@Override
	public void refresh(String fontname) {
		mCurFontName.setText(fontname);
	}
}
