/*
 * Builds, shows and tears down one interactive plugin inside a popup state. load finds the plugin
 * file under the current page's Plugins folder and parses it, first as a plain plist and then as
 * an encrypted file. It picks a view class by the plugin's numeric ID and wraps that view in a
 * PopupInteractFrameLayout, with a close button when needed. The frame is added hidden to the
 * reader layout, and the plugin's animations, plugin view and frame are registered in the owning
 * PopupContainer under the plugin's id. show and dismiss then toggle the frame and start or stop
 * the plugin, and destroy detaches it; until load has built a view, these calls have nothing to
 * act on.
 */
package com.galvovex.dps.view.plugins.popup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galvovex.cebx.api.CebxException;
import com.galvovex.cebx.internal.domain.journal.model.Page;
import com.galvovex.cebx.internal.domain.plugin.AbsPlugin;
import com.galvovex.cebx.internal.domain.plugin.ParsePluginUriHandler;
import com.galvovex.cebx.internal.domain.plugin.audio.Audio;
import com.galvovex.cebx.internal.domain.plugin.clickPlay.ClickPlay;
import com.galvovex.cebx.internal.domain.plugin.dragdrop.DragAndDrop;
import com.galvovex.cebx.internal.domain.plugin.elf.Elfin;
import com.galvovex.cebx.internal.domain.plugin.frameseq.CircuitBrowseScroll;
import com.galvovex.cebx.internal.domain.plugin.hylnk.Hyperlink;
import com.galvovex.cebx.internal.domain.plugin.imcmp.ImageCompare;
import com.galvovex.cebx.internal.domain.plugin.label.TextLabel;
import com.galvovex.cebx.internal.domain.plugin.magicpic.MagicPicture;
import com.galvovex.cebx.internal.domain.plugin.map.Map;
import com.galvovex.cebx.internal.domain.plugin.obj3D.Obj3D;
import com.galvovex.cebx.internal.domain.plugin.panim.PanImage;
import com.galvovex.cebx.internal.domain.plugin.panor.Panorama;
import com.galvovex.cebx.internal.domain.plugin.popup.IconAnnotation;
import com.galvovex.cebx.internal.domain.plugin.popup.PopupItems;
import com.galvovex.cebx.internal.domain.plugin.ppt.PPT;
import com.galvovex.cebx.internal.domain.plugin.puzzle.PuzzleGame;
import com.galvovex.cebx.internal.domain.plugin.quiz.QUIZ;
import com.galvovex.cebx.internal.domain.plugin.recorder.Record;
import com.galvovex.cebx.internal.domain.plugin.repeater.Repeater;
import com.galvovex.cebx.internal.domain.plugin.slide.Slideshow;
import com.galvovex.cebx.internal.domain.plugin.slideline.SlideLine;
import com.galvovex.cebx.internal.domain.plugin.stats.GraphicStatistic;
import com.galvovex.cebx.internal.domain.plugin.textframe.TextFrame;
import com.galvovex.cebx.internal.domain.plugin.video.Video;
import com.galvovex.cebx.internal.utils.EnDeCryption;
import com.galvovex.cebx.internal.utils.FileUtils;
import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.plugins.audio.AudioView;
import com.galvovex.dps.view.plugins.clickplay.ClickPlayView;
import com.galvovex.dps.view.plugins.common.PluginView;
import com.galvovex.dps.view.plugins.elf.ElfinView;
import com.galvovex.dps.view.plugins.frameseq.FramesSequenceView;
import com.galvovex.dps.view.plugins.graphicstatistic.GraphicStatisticView;
import com.galvovex.dps.view.plugins.hylnk.WebPageView;
import com.galvovex.dps.view.plugins.imgcmp.ImageCompareView;
import com.galvovex.dps.view.plugins.label.TextLabelView;
import com.galvovex.dps.view.plugins.magicpic.MagicPicView;
import com.galvovex.dps.view.plugins.mapnew.TianDiTu;
import com.galvovex.dps.view.plugins.obj3d.Obj3DView;
import com.galvovex.dps.view.plugins.outline.OutlineView;
import com.galvovex.dps.view.plugins.panim.PanimView;
import com.galvovex.dps.view.plugins.panor.PanoramaView;
import com.galvovex.dps.view.plugins.picture.PictureView;
import com.galvovex.dps.view.plugins.ppt.PowerPointView;
import com.galvovex.dps.view.plugins.puzzlegame.PuzzleGameView;
import com.galvovex.dps.view.plugins.quiz.QuizView15;
import com.galvovex.dps.view.plugins.recoder.RecordView;
import com.galvovex.dps.view.plugins.repeater.RepeaterView;
import com.galvovex.dps.view.plugins.slide.SlideView;
import com.galvovex.dps.view.plugins.slideline.SlideLineView;
import com.galvovex.dps.view.plugins.textframe.NewTextFrameView;
import com.galvovex.dps.view.plugins.video.VideoPlayerView;
import com.galvovex.xmlwise.Plist;
import com.galvovex.xmlwise.XmlParseException;

import java.io.File;
import java.util.HashMap;

/**
 * 弹出交互元素
 *
 */
public class PopupInteract extends PopupElement {
	private static final String TAG = "PopupInteract";
	//弹出交互元素的上下文
	private Context mContext;
	//与弹出交互元素的状态元素对应的视图
	private PopupContentView mPopupContentView;
	/**
	 * 状态元素
	 */
	private PopupContainer mPopupContainer;
	//插件视图容器
	private PopupInteractFrameLayout mFrameLayout;

	/**当前弹出页面的大纲条目点击事件监听器*/
	private OutlineView.OutlineOnClickListener mOutlineOnClickListener;
	/**
	 * The context must be a ReaderActivity, because load and destroy cast it to reach the book ID
	 * and the reader layout.
	 */
	public PopupInteract(PopupContentView popupContentView,PopupContainer popupContainer,Context context,PopupItems popupItems,OutlineView.OutlineOnClickListener outlineOnClickListener) {
		super(context,popupItems);
		this.mContext = context;
		this.mPopupContentView = popupContentView;
		this.mPopupContainer = popupContainer;
		// A close button is used only when the content view asks for button closing and this is
		// the sole element in the container; with two or more elements this element gets no
		// button.
		this.hasClosedButton = (mPopupContentView.isClosedByButton() && mPopupContainer.getPopupElementNum() == 1);
		LogTag.d(TAG, "状态中的对象数："+mPopupContainer.getPopupElementNum()+";是否有关闭按钮："+hasClosedButton);
        this.mOutlineOnClickListener = outlineOnClickListener;
	}

	/**
	 * Stays null unless hasClosedButton is true; it is created in initComponentViews.
	 */
	private ImageView mClosedButton;
    /**
     * The constructor body runs after this field initializer, so the value computed in the
     * constructor is the one kept.
     */
    private boolean hasClosedButton = false;
    /**
     * Set once a plugin is parsed, so repeated load calls do nothing; it stays false after a parse
     * failure, so a later load tries again.
     */
    private boolean hasLoaded = false;
	@Override
	public void onRender() {
		
	}

    /**
     * Created in initComponentViews only for a plugin ID that has a case; otherwise it stays null
     * and show, dismiss and destroy skip the plugin calls.
     */
    private PluginView pluginView = null;

	/**
	 * 加载弹出交互元素
	 */
	public void load(){
        if(!hasLoaded) {
			// The journal data folder is DOWNLOADSPATH/<bookID>/JournalData; it is handed to the
			// parser together with the page's pixel unit.
			String jorunalDataPath = Constant.DOWNLOADSPATH + File.separator+((ReaderActivity)mContext).getBookID()+File.separator+"JournalData";
			ParsePluginUriHandler pluginUriHandler = ParsePluginUriHandler.newInstance();
			pluginUriHandler.setJournalDataPath(jorunalDataPath);
			Page page = ((ReaderActivity) mContext).getReaderLayout().getPage();
			pluginUriHandler.setPixelValue(page.getPixelUnit());

			StringBuffer pagePluginPath = new StringBuffer();
			pagePluginPath.append(page.getPath());
			pagePluginPath.append(File.separator);
			pagePluginPath.append("Plugins");
			pagePluginPath.append(File.separator);
			// Only the name after the last slash of mElementPath is kept and placed under the
			// current page's Plugins folder, e.g. "res/p/a1" on page path "/book/pg3" gives
			// "/book/pg3/Plugins/a1"; with no slash, lastIndexOf returns -1 and the whole path is
			// used.
			int index = mElementPath.lastIndexOf("/");
			String pluginFileName = mElementPath.substring(index + 1,mElementPath.length());
			pagePluginPath.append(pluginFileName);
			String path = pagePluginPath.toString();

			AbsPlugin plugin = getComponents(path, pluginUriHandler);
			if(plugin!=null){

				// mFrameLayout can still be null here when the plugin ID has no matching view,
				// which is why both steps below check it.
				initComponentViews(plugin,page);

				// The frame joins the reader layout hidden and is not drawn until show makes it
				// visible.
				if (mFrameLayout != null)
					mFrameLayout.setVisibility(View.INVISIBLE);

				if (mFrameLayout != null)
					((ReaderActivity) mContext).getReaderLayout().addView(mFrameLayout);
                // Set even when no view was built, so a plugin with an unmatched ID is not parsed
                // again.
                hasLoaded = true;
			}
		}
	}

	/**
	 * 获取组件
	 * @param uriPaths 插件文件路径
	 * @param pluginUriHandler 插件解析器
	 * @return 解析出的插件，失败时为null
	 */
	private AbsPlugin getComponents(String uriPaths, ParsePluginUriHandler pluginUriHandler) {
        // Returns null for a missing or empty file or for any failure; an empty byte array skips
        // both parsing and decryption.
        AbsPlugin plugin = null;
		try {
			byte[] initData = FileUtils.ReadFileByBytes(uriPaths);
			if (initData != null && initData.length > 0) {
				// The bytes are first read as UTF-8 plain-text plist XML whose root must be a
				// dictionary; any other root type causes a ClassCastException, which the last
				// catch logs before null is returned.
				HashMap<String, Object> properties = (HashMap<String, Object>) Plist.fromXml(new String(initData, "utf-8"));
				plugin = pluginUriHandler.parseMap(properties);
			}
		} catch (XmlParseException e) {
			//非明文plist时按加密文件解密后再解析
			try {
                // When the bytes are not a readable plist, the file at the same path is decrypted
                // with a fixed UTF-8 key and the text goes to parseUri instead of parseMap; any
                // failure here is logged and null is returned.
                String decodeData = EnDeCryption.exfcXmlDecode(uriPaths, "XML_DECRYPTION_KEY_PLACEHOLDER".getBytes("utf-8"));
                plugin = pluginUriHandler.parseUri(decodeData);

			} catch (Exception e3) {
				e3.printStackTrace();
			}
		} catch (CebxException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
        return plugin;
	}

	/**
	 * 创建组件视图
	 * @param plugin 插件
	 * @param page 当前页
	 */
	private void initComponentViews(AbsPlugin plugin,Page page) {
		// closeParams is only the button's first layout; it is replaced by lp once the plugin's
		// box is known.
		FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		//创建关闭按钮
		if (hasClosedButton) {
			mClosedButton = new ImageView(mContext);
			mClosedButton.setImageResource(R.drawable.cancel);
			mClosedButton.setLayoutParams(closeParams);
			mClosedButton.getDrawable().getIntrinsicWidth();
			mClosedButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//给状态标记传递关闭信号
					mPopupContainer.respond();
				}
			});
		}

        // The page size comes from the enclosing content view and is set on the plugin before any
        // view is created from it.
        plugin.setPageHeight(mPopupContentView.getPageHeight());
        plugin.setPageWidth(mPopupContentView.getPageWidth());
        // Each ID with a case maps to one view class and a cast to one model type; if the ID and
        // the model type disagree the cast throws ClassCastException. An ID without a case falls
        // to default, so no frame, button or map entry is made.
        switch (plugin.ID) {
			case 1:
                pluginView = new PanoramaView(mContext);
                pluginView.initialize((Panorama) plugin);
                break;

			case 2: {
                pluginView = new VideoPlayerView(mContext);
				Video video = (Video) plugin;
                pluginView.initialize(video);
                break;
			}

			case 3:
                pluginView = new AudioView(mContext);
                pluginView.initialize((Audio) plugin);
                break;

			case 4:
                pluginView = new PanimView(mContext);
                pluginView.initialize((PanImage) plugin);
                break;

			case 5:
                pluginView = new SlideView(mContext);
                pluginView.initialize((Slideshow) plugin);
                break;

			case 6:
                pluginView = new FramesSequenceView(mContext);
                pluginView.initialize((CircuitBrowseScroll) plugin);
                break;

			case 7:
				pluginView = new ImageCompareView(mContext);
				pluginView.initialize((ImageCompare) plugin);
				break;

			case 8:
                pluginView = new TextLabelView(mContext);
                pluginView.initialize((TextLabel) plugin);
				break;

			case 9:
                pluginView = new WebPageView(mContext);
                pluginView.initialize((Hyperlink) plugin);
				break;

			case 10:
                // An icon annotation opens a nested popup content view sized to the current page,
                // which receives the same outline click listener.
                pluginView = new PopupContentView(mContext,page.getWidth(),page.getHeight(),mOutlineOnClickListener);
                pluginView.initialize((IconAnnotation) plugin);
                break;

			case 11:
                pluginView = new GraphicStatisticView(mContext);
                pluginView.initialize((GraphicStatistic) plugin);
				break;

			case 12:
                pluginView = new MagicPicView(mContext);
                pluginView.initialize((MagicPicture) plugin);
				break;

			case 13:
                pluginView = new PuzzleGameView(mContext);
                pluginView.initialize((PuzzleGame) plugin);
                break;

			case 15:
                pluginView = new PictureView(mContext, page.getWidth(), page.getHeight());
                pluginView.initialize((DragAndDrop) plugin);
                ((PictureView)pluginView).setPopUp(true);
				break;

			case 16:
                pluginView = new TianDiTu(mContext);
                pluginView.initialize((Map)plugin);
				break;

			case 17:
                pluginView = new ClickPlayView(mContext);
                pluginView.initialize((ClickPlay)plugin);
				break;

			case 18:
                pluginView = new QuizView15(mContext);
                pluginView.initialize((QUIZ) plugin);
				break;

			case 19:
                pluginView = new RecordView(mContext);
                pluginView.initialize((Record) plugin);
				break;

			case 20:
                pluginView = new NewTextFrameView(mContext);
                pluginView.initialize((TextFrame) plugin);
				break;

			case 21:
                pluginView = new PowerPointView(mContext);
                pluginView.initialize((PPT) plugin);
				break;

			case 22:
                pluginView = new SlideLineView(mContext);
                pluginView.initialize((SlideLine) plugin);
				break;

			case 23:
                pluginView = new ElfinView(mContext);
                pluginView.initialize((Elfin) plugin);
				break;

			case 24:
                pluginView = new RepeaterView(mContext);
                pluginView.initialize((Repeater) plugin);
				break;

            case 25:
                pluginView = new Obj3DView(mContext);
                pluginView.initialize((Obj3D) plugin);
                break;

			default:
				break;
		}
		if (pluginView != null) {
            mFrameLayout = new PopupInteractFrameLayout(mContext);
            mFrameLayout.setPluginView(pluginView);
            if (hasClosedButton) {
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                //关闭按钮放在插件区域的右上角
                if(plugin instanceof Slideshow){
                    Slideshow slideShow = (Slideshow)plugin;
                    // A slideshow uses its main image's box instead of the plugin bound box; if
                    // that box is null, both margins stay 0 and the button sits at the frame's
                    // top-left corner.
                    if(slideShow.getMainImage().getBox()!=null) {
                        lp.topMargin = slideShow.getMainImage().getBox().getTopMargin();
                        lp.leftMargin = slideShow.getMainImage().getBox().getLeftMargin() +
                                slideShow.getMainImage().getBox().getWidth() - mClosedButton.getDrawable().getIntrinsicWidth();
                    }
                }else{
                    lp.topMargin = plugin.getBoundBox().getTopMargin();
                    lp.leftMargin = plugin.getBoundBox().getLeftMargin() + plugin.getBoundBox().getWidth() - mClosedButton.getDrawable().getIntrinsicWidth();
                }

                mClosedButton.setLayoutParams(lp);
                // The button is added after the plugin view, so it is drawn above it.
                mFrameLayout.addView(mClosedButton);
            }

            // Animations are merged into the container only when the plugin has at least one.
            if(!(plugin.getPluginAnimations()==null||plugin.getPluginAnimations().size()<=0))
                mPopupContainer.mAnimations.putAll(plugin.getPluginAnimations());

            // Both maps are keyed by plugin id: animationPluginViews holds the bare plugin view,
            // and mPluginViews holds the frame that wraps it together with its close button.
            mPopupContainer.animationPluginViews.put(plugin.getId(), pluginView);

            mPopupContainer.mPluginViews.put(plugin.getId(), mFrameLayout);
        }
	}

	@Override
	public void reset() {
		// Resetting only hides and stops the plugin; the frame stays attached to the reader layout
		// for a later show.
		dismiss();
	}

	@Override
	public void show() {
		if (mFrameLayout != null) {
			mFrameLayout.setVisibility(View.VISIBLE);
			// bringToFront lifts the frame above the reader layout's other children before the
			// plugin starts rendering.
			mFrameLayout.bringToFront();
			if (mClosedButton != null)
				mClosedButton.setVisibility(View.VISIBLE);

		}

        if (pluginView != null) {
            pluginView.onRender();
        }

	}

	@Override
	public void dismiss() {
		// The frame is hidden, not removed, and the plugin view's destroy is called without
		// releaseResources.
		if (mFrameLayout != null) {
			mFrameLayout.setVisibility(View.INVISIBLE);
            LogTag.d(TAG, "childCount = "+mFrameLayout.getChildCount());
            if (mClosedButton != null)
                mClosedButton.setVisibility(View.INVISIBLE);
		}
        if (pluginView != null) {
            pluginView.destroy();
        }
	}

	@Override
	public void destroy() {
		((ReaderActivity)mContext).getReaderLayout().removeView(mFrameLayout);
		if (pluginView != null) {
            pluginView.destroy();
            pluginView.releaseResources();
        }
	}

}
