/*
 * Builds a Page model for one journal page, which is stored as its own CEBX file: the page's
 * on-screen size plus its outline jumps, links, embedded components and audio areas. execute reads
 * Config, Main and PageBase from the environment, works out the usable device size for the
 * requested orientation, builds the file path and calls getRenderPage, retrying once.
 * getRenderPage opens the file, derives pixelValue from the page box, and then runs four scans
 * over the page's action ops. The fields main, cxRect, pixelValue and the device sizes are set by
 * execute and getRenderPage and read by the helpers, so the helpers only give correct results
 * after those steps.
 */
package com.galvovex.cebx.internal.cmd;

import android.text.TextUtils;
import android.util.Log;

import com.galvovex.cebx.api.cmd.Command;
import com.galvovex.cebx.api.cmd.Environment;
import com.galvovex.cebx.internal.cfg.Config;
import com.galvovex.cebx.internal.domain.journal.model.LinkRect;
import com.galvovex.cebx.internal.domain.journal.model.Main;
import com.galvovex.cebx.internal.domain.journal.model.OutlineRect;
import com.galvovex.cebx.internal.domain.journal.model.Page;
import com.galvovex.cebx.internal.domain.journal.model.PageBase;
import com.galvovex.cebx.internal.domain.journal.model.PointReadRect;
import com.galvovex.cebx.internal.domain.plugin.AbsPlugin;
import com.galvovex.cebx.internal.domain.plugin.ParsePluginUriHandler;
import com.galvovex.cebx.internal.domain.plugin.hylnk.Hyperlink;
import com.galvovex.cebx.internal.utils.LengthConverter;
import com.galvovex.cebxkit.CEBXActionOpWrapper;
import com.galvovex.cebxkit.CEBXDocWrapper;
import com.galvovex.cebxkit.CEBXFileWrapper;
import com.galvovex.cebxkit.CEBXGraphicRefWrapper;
import com.galvovex.cebxkit.CEBXPageWrapper;
import com.galvovex.cebxkit.CxBitmapInfoDev;
import com.galvovex.cebxkit.CxGotoRDest;
import com.galvovex.cebxkit.CxRect;
import com.galvovex.dps.utils.Constant;
import com.galvovex.dps.utils.LogTag;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class OpenPageCmd implements Command<Page> {

	private static final long serialVersionUID = 303629961021485072L;

	public static final String exfcKey = "FOUNDER_QUARRY_SYSTEM";

	private static final String TAG = "OpenPageCmd";

	/* cebx中第一页的序号 */
	private static final int CEBX_PAGE_INDEX = 1;
	private static final long SMOOTH_TAG = 14;

	/**
	 * One-based page number, because the constructor adds 1 to the caller's zero-based index. It
	 * fills the '#' in the page path and is set as the index of the Page and of every plugin.
	 */
	private int index;

	private boolean isPortrait;

	private int sdkVersion;

	/**
	 * deviceWidth and deviceHeight hold the usable drawing size for the requested orientation,
	 * computed in execute and read by docUnit2Pixel.
	 */
	private int deviceWidth;

	private int deviceHeight;

	private int dpi;

	private int statusBarHeight;

	Main main;
	String pagePath;
	String backGroundPath;
	/**
	 * Both are set in getRenderPage before any scan, and every rectangle the scans produce is
	 * multiplied by pixelValue.
	 */
	private CxRect cxRect;
	private float pixelValue;

	private CEBXFileWrapper fileWrapper;

	/**
	 * Public and static, so one change affects every instance; it multiplies pixelValue and
	 * therefore the render size and every area's coordinates.
	 */
	public static int scale = 1;

	public OpenPageCmd(int index, boolean isPortrait, int sdkVersion) {
		this.index = index + 1;
		this.isPortrait = isPortrait;
		this.sdkVersion = sdkVersion;
	}

	@Override
	public Page execute(Environment environment) throws Exception {
		Config config = environment.get(Config.class);
		CEBXFileWrapper fileWrapper = new CEBXFileWrapper();

		main = environment.get(Main.class);
		PageBase pageBase = environment.get(PageBase.class);
		int screenWidth = config.getWidth();
		deviceWidth = screenWidth;
		int screenHeight = config.getHeight();
		deviceHeight = screenHeight;
		statusBarHeight = config.getStatusBarHeight();// 状态栏高度
		dpi = config.getDpi();
		// Example: a template "p_#/#.cebx" with index 3 gives "p_3/V.cebx" in portrait. The first
		// '#' takes the index and every remaining '#' becomes V or H.
		if (isPortrait) {
			pagePath = pageBase.getPagePathName().replaceFirst("#", index + "").replace("#", "V");
		} else {
			pagePath = pageBase.getPagePathName().replaceFirst("#", index + "").replace("#", "H");
		}

		// When the requested orientation differs from the config's, width and height are swapped,
		// and the status bar is taken off the height only for newer sdkVersion values. For
		// example, a portrait request on a 1920x1080 config with a 50-pixel status bar and
		// sdkVersion 19 gives 1080x1870.
		if (isPortrait) {// 说明在竖屏幕时渲染
			if (config.getWidth() < config.getHeight()) {
				// 说明：此时 原始==竖屏时，
				deviceWidth = config.getWidth();
				if (sdkVersion < 10) {
					deviceHeight = config.getHeight();
				} else {
					deviceHeight = config.getHeight() - statusBarHeight;
				}
			} else {
				// 说明：此时 原始==横屏时，
				deviceWidth = config.getHeight();
				if (sdkVersion <= 10) {
					deviceHeight = config.getWidth();
				} else {
					deviceHeight = config.getWidth() - statusBarHeight;
				}
			}
		} else {// 说明在横屏幕时渲染
			if (config.getWidth() < config.getHeight()) {
				// 说明：此时 原始==竖屏时，
				deviceWidth = config.getHeight();
				if (sdkVersion <= 10) {
					deviceHeight = config.getWidth();
				} else {
					deviceHeight = config.getWidth() - statusBarHeight;
				}
			} else {
				// 说明：此时 原始==横屏时，
				deviceWidth = config.getWidth();
				if (sdkVersion < 10) {
					deviceHeight = config.getHeight();
				} else {
					deviceHeight = config.getHeight() - statusBarHeight;
				}
			}
		}
		String filepath = new StringBuilder(String.valueOf(main.getJournalDataPath())).append(File.separator)
				.append(main.getPageBaseLoc()).append(File.separator).append(pagePath).toString();
		// Every "cebx" in the whole path is replaced, not only the extension, so ".../p_3/V.cebx"
		// becomes ".../p_3/V.jpg".
		backGroundPath = filepath.replace("cebx", "jpg");
		Page page = getRenderPage(fileWrapper, filepath, pagePath);
		// getRenderPage returns null on any failure, so opening the page is tried exactly once
		// more; a page that fails again is returned as null.
		if (page == null) {
			page = getRenderPage(fileWrapper, filepath, pagePath);
		}
		if (page == null) {
			return null;
		}

		if (backGroundPath != null && !TextUtils.isEmpty(backGroundPath)) {
			page.setBackgroundBitmapPath(backGroundPath);
		}
		// The page keeps the raw config size here, not the status-bar-adjusted device size.
		page.setScreenWidth(screenWidth);
		page.setScreenHeight(screenHeight);
		return page;
	}

	/**
	 * Synchronized on this command, so threads sharing one instance cannot interleave their writes
	 * to cxRect and pixelValue. The result is null when Open fails, when OpenDoc gives null, or
	 * when any step throws.
	 */
	private synchronized Page getRenderPage(CEBXFileWrapper fileWrapper, String filepath, String pagePath)
			throws Exception {
		Page page = null;
		ArrayList<OutlineRect> outlineRects = new ArrayList<OutlineRect>();
		ArrayList<LinkRect> linkRects;
		ArrayList<String> uriPaths;// 用于存放页面组件(exfc)的路径信息
		ArrayList<PointReadRect> pointReadRects = null;
		int renderWidth, renderHeight;
		File f = new File(filepath);
		Log.i("aaa", filepath + "=" + f.exists());
		try {
			if (fileWrapper.Open(filepath, 0)) {
				CEBXDocWrapper docWrapper = fileWrapper.OpenDoc(0);
				if (docWrapper == null) {
					page = null;
				} else {
					docWrapper.SetDefaultFontFaceName("DefaultAnsiFontName", 0);
					docWrapper.SetDefaultFontFaceName("DefaultGBKFontName", 134);
					// Only page 1 of each file is read, as given by CEBX_PAGE_INDEX.
					CEBXPageWrapper pageWrapper = docWrapper.GetPage(CEBX_PAGE_INDEX);

					cxRect = getRect(docWrapper);
					pixelValue = docUnit2Pixel(cxRect) * scale;
					// Example: a page box 210 wide and 297 high with pixelValue 5.0 gives a render
					// size of 1050x1485.
					renderWidth = (int) (cxRect.right * pixelValue - cxRect.left * pixelValue);
					renderHeight = (int) (cxRect.bottom * pixelValue - cxRect.top * pixelValue);

					// All four scans read pageWrapper, so they must run before the page is
					// released and the document is closed.
					outlineRects=getGoToPageID(pageWrapper);
					
					linkRects = getLinkRects(pageWrapper, pagePath, renderWidth, renderHeight);
					uriPaths = getPageExFuncOptionsURI(pageWrapper);
					pointReadRects=getPointReadRects(pageWrapper);
					docWrapper.ReleasePage(CEBX_PAGE_INDEX);
					fileWrapper.CloseDoc(docWrapper);
					fileWrapper.Close();

					page = new Page();
					// Keeps the page file's directory. A path without '/' would throw here, and
					// the catch turns that into a null page.
					page.setPath(filepath.substring(0, filepath.lastIndexOf("/")));
					page.setPixelUnit(pixelValue);
					page.setIndex(index);
					page.setWidth(renderWidth);
					page.setHeight(renderHeight);
					page.setOutlineRects(outlineRects);
					page.setPointReadRects(pointReadRects);
					page.setLinkRects(linkRects);
					// Components are parsed after the file is closed, because they need only the
					// collected URI strings.
					page.setPlugins(getComponents(uriPaths, pagePath, renderWidth, renderHeight));
					LogTag.i("", "组件：" + "第" + index + "个页面" + page.toString());
				}
			}
		} catch (Exception e) {

		}

		return page;
	}

	/**
	 * 解析一页内包含的所有组件
	 */
	private ArrayList<AbsPlugin> getComponents(ArrayList<String> uriPaths, String pagePath, int renderWidth,
			int renderHeight) throws Exception {

		// The result has one entry per URI, in the same order, and holds null where parsing
		// returned nothing.
		ArrayList<AbsPlugin> plugins = new ArrayList<AbsPlugin>();// 存放一页内包含的组件。

		ParsePluginUriHandler pluginUriHandler = ParsePluginUriHandler.newInstance();
		pluginUriHandler.setJournalDataPath(main.getJournalDataPath());
		pluginUriHandler.setPixelValue(pixelValue);
		for (String uriPath : uriPaths) {
			StringBuffer buffer = new StringBuffer();
			buffer.append(main.getJournalDataPath());
			buffer.append(File.separator);
			buffer.append(main.getPageBaseLoc());
			buffer.append(File.separator);
			// Only the first segment of pagePath is used, so "p_3/V.cebx" gives the folder "p_3"
			// that the URI is resolved against.
			buffer.append(pagePath.split("/")[0]);
			buffer.append(File.separator);
			buffer.append(uriPath);
			String uriAbsolutePath = buffer.toString();
			AbsPlugin plugin = null;
			if (uriAbsolutePath != null && !TextUtils.isEmpty(uriAbsolutePath)) {
				plugin = pluginUriHandler.parseUriByPath(uriAbsolutePath);
			}
			if (plugin != null) {
				plugin.setPageWidth(renderWidth);
				plugin.setPageHeight(renderHeight);
				plugin.setPageIndex(index);
			}
			plugins.add(plugin);
		}
		return plugins;
	}

	/**
	 * 获取指定页面的URI(exfc)
	 * 
	 * @param pageWrapper
	 */

	private ArrayList<String> getPageExFuncOptionsURI(CEBXPageWrapper pageWrapper) {
		ArrayList<String> uris = new ArrayList<String>();
		// Walks the page's action indices rather than its graphics. It keeps URIs ending in
		// ".exfc" (case ignored) that come from events of type 9 with exactly one op, where that
		// op is of type 4.
		long actionCount = pageWrapper.GetActionCount();
		for (long i = 0; i < actionCount; i++) {
			if (pageWrapper.GetActionEventType(i) == 9L) {
				if (pageWrapper.GetActionOpCountByIndex(i) == 1) {// 只处理仅有一个执行动作的事件
					long nOp = pageWrapper.GetActionOpByIndex(i, 0);
					CEBXActionOpWrapper actionOpWrapper = new CEBXActionOpWrapper();
					actionOpWrapper.SetXEKActionOp(nOp);
					if (actionOpWrapper.GetType() == 4) {
						String uri = actionOpWrapper.GetURI();
						if (uri != null && uri.toLowerCase().endsWith(".exfc"))
						{
							Log.e("OpenPageCmd", "当前页面索引为：" + index + " ,URI ：" + uri);
							uris.add(uri);
						}
					}
				}
			}

		}
		return uris;
	}

	/**
	 * 用于获取页内目录数据机信息
	 * 
	 * @param pageWrapper
	 * @return
	 */
	private ArrayList<OutlineRect> getGoToPageID(CEBXPageWrapper pageWrapper) {
		ArrayList<OutlineRect> outlineRects = new ArrayList<OutlineRect>();
		// Restart rewinds the page's graphic iterator so this scan sees every graphic even after
		// another scan has run, and End closes the walk.
		pageWrapper.Restart();
		while (pageWrapper.MoveNext()) {
			CEBXGraphicRefWrapper graphicRefWrapper = pageWrapper.Current();
			int opCount = graphicRefWrapper.GetActionOpCount();
			if (opCount != 0) {
				LogTag.e(TAG, "opCount --> " + opCount + " ,page index : " + index);
			}
			for (int i = 0; i < opCount; i++) {
				CEBXActionOpWrapper actionOpWrapper = graphicRefWrapper.GetActionOp(i);
				// Only type-2 ops are read, and each gives the graphic's boundary plus a goto
				// destination.
				if (actionOpWrapper != null && actionOpWrapper.GetType() == 2) {
					CxRect rect = new CxRect();
					graphicRefWrapper.GetBoundary(rect);
					
					LogTag.i(TAG, "rect bottom@:" + rect.bottom + " ,left@:" + rect.left + " ,right@:"+rect.right+" ,top@:" + rect.top);					
					CxGotoRDest gotoRDest = new CxGotoRDest();
					actionOpWrapper.GetGotoRDest(gotoRDest);

					if (gotoRDest != null) {
						String linkFilePath = gotoRDest.file;// 链接到的文件cs，得到改文件存放的页面的索引为多少。
						Log.i(TAG, "CxGotoRDest is @: " + linkFilePath);
						if (linkFilePath != null && linkFilePath.contains(".cebx")) {// 此时对应的页面存放在cebx中
							// Example: "a/p_12/V.cebx" splits into three parts, and the part after
							// the first '_' in "p_12" gives page 12. A path with any other number
							// of parts is skipped.
							String[] str = linkFilePath.split("\\/");
							if (str.length == 3) {
								// A non-numeric value or a missing '_' throws, which makes
								// getRenderPage return a null page.
								int pageNumber = Integer.valueOf(str[1].split("_")[1]);
								outlineRects.add(new OutlineRect(rect.top * pixelValue, rect.left
										* pixelValue, rect.right * pixelValue, rect.bottom * pixelValue, pageNumber));
							}
						}
					}
				}
			}
		}
		pageWrapper.End(); 
		return outlineRects;
	}

	private ArrayList<PointReadRect> getPointReadRects(CEBXPageWrapper pageWrapper) {
		ArrayList<PointReadRect> pointReadRects=new ArrayList<PointReadRect>();
		pageWrapper.Restart();
		while (pageWrapper.MoveNext()) {
			CEBXGraphicRefWrapper graphicRefWrapper = pageWrapper.Current();
			int opCount = graphicRefWrapper.GetActionOpCount();
			if (opCount != 0) {
				for (int i = 0; i < opCount; i++) {
					CEBXActionOpWrapper actionOpWrapper = graphicRefWrapper.GetActionOp(i);
					if (actionOpWrapper != null && actionOpWrapper.GetType() == 4) {
						// 获取到最底层的打开动作,此时返回的为mp3路径
						String uri = actionOpWrapper.GetURI();
						// The URI is prefixed with the journal data path before it is tested. A
						// null URI becomes a path ending in "null", so the ".mp3" test drops it.
						uri = new StringBuilder(String.valueOf(main.getJournalDataPath())).append(File.separator).append(uri).toString();
						CxRect rect = new CxRect();
						graphicRefWrapper.GetBoundary(rect);
						if (uri != null && uri.toLowerCase().endsWith(".mp3")) {
							pointReadRects.add(new PointReadRect(rect.top*pixelValue, rect.left*pixelValue, rect.right*pixelValue, rect.bottom*pixelValue, uri));
						}
					}
				}
			}
		}
		pageWrapper.End();
		return pointReadRects;
	}
	/**
	 * 获取当前页内的链接信息
	 * 
	 * @param pageWrapper
	 * @param renderHeight 
	 * @param renderWidth 
	 * @param pagePath 
	 * @return
	 * @throws UnsupportedEncodingException 
	 */
	private ArrayList<LinkRect> getLinkRects(CEBXPageWrapper pageWrapper, String pagePath, int renderWidth, int renderHeight) throws UnsupportedEncodingException {
		// Collects type-4 ops whose URI ends in ".exfc", parses each one, and keeps the boundary
		// scaled by pixelValue together with the parsed hyperlink.
		ArrayList<LinkRect> linkRectList = new ArrayList<LinkRect>();
		pageWrapper.Restart();
		while (pageWrapper.MoveNext()) {
			CEBXGraphicRefWrapper graphicRefWrapper = pageWrapper.Current();
			int opCount = graphicRefWrapper.GetActionOpCount();
			if (opCount != 0) {
				for (int i = 0; i < opCount; i++) {
					CEBXActionOpWrapper actionOpWrapper = graphicRefWrapper.GetActionOp(i);
					if (actionOpWrapper != null && actionOpWrapper.GetType() == 4) {

						// 获取到最底层的打开动作
						String uri = actionOpWrapper.GetURI();

						CxRect rect = new CxRect();
						graphicRefWrapper.GetBoundary(rect);
						if (uri != null && uri.toLowerCase().endsWith(".exfc")) {
							// A type-4 .exfc target becomes a link area only when it parses to a
							// Hyperlink; a component of another type (a video, a label) is skipped.
							AbsPlugin plugin = getComponents2(uri, pagePath, renderWidth, renderHeight);
							if (plugin instanceof Hyperlink) {
								linkRectList.add(new LinkRect(rect.top * pixelValue, rect.left
										* pixelValue, rect.right * pixelValue,
										rect.bottom * pixelValue, main.getJournalDataPath(), (Hyperlink) plugin));
							}
						}
					}
				}
			}
		}
		pageWrapper.End();
		return linkRectList;
	}
	
	private AbsPlugin getComponents2(String uriPath, String pagePath, int renderWidth, int renderHeight) throws UnsupportedEncodingException {

		// Single-URI form of getComponents: it builds the same absolute path and returns null when
		// parsing yields nothing.
		ParsePluginUriHandler pluginUriHandler = ParsePluginUriHandler.newInstance();
		pluginUriHandler.setJournalDataPath(main.getJournalDataPath());
		pluginUriHandler.setPixelValue(pixelValue);
	
			StringBuffer buffer = new StringBuffer();
			buffer.append(main.getJournalDataPath());
			buffer.append(File.separator);
			buffer.append(main.getPageBaseLoc());
			buffer.append(File.separator);
			buffer.append(pagePath.split("/")[0]);
			buffer.append(File.separator);
			buffer.append(uriPath);
			String uriAbsolutePath = buffer.toString();
			AbsPlugin plugin = pluginUriHandler.parseUriByPath(uriAbsolutePath);
			if (plugin != null) {
				plugin.setPageWidth(renderWidth);
				plugin.setPageHeight(renderHeight);
				plugin.setPageIndex(index);
			}
		return plugin;
	}
	

	private CxBitmapInfoDev getDeviceInfo(int biWidth, int biHeight, int dpi) {
		CxBitmapInfoDev infoDev = new CxBitmapInfoDev();
		infoDev.biWidth = biWidth;
		infoDev.biHeight = biHeight;
		infoDev.biPixelFormat = 2;
		// Four bytes per pixel per row, so a width of 100 gives a stride of 400.
		infoDev.biStride = biWidth * 4;
		infoDev.biDPI = dpi;
		return infoDev;
	}

	private CxRect getRect(CEBXDocWrapper docWrapper) {
		CxRect rcPage = new CxRect();
		docWrapper.GetPageBox(CEBX_PAGE_INDEX, 1, rcPage);
		rcPage.normalize();
		return rcPage;
	}

	@SuppressWarnings("unused")
	private float getScale() {
		// The scale is the smaller of the device-to-paper ratios, limited to the range 0 to 4. For
		// example, a 1080x1870 device and 1000x1500 paper dots give min(1.08, 1.247) = 1.08.
		float metric = LengthConverter.milliMetersToDots(1, dpi);
		float paperWidth = metric * (cxRect.right - cxRect.left);
		float paperHeight = metric * (cxRect.bottom - cxRect.top);
		float mFixedScale = 0.0f;
		float mMinScale = Math.min(deviceWidth / paperWidth, deviceHeight / paperHeight);
		mFixedScale = mFixedScale < mMinScale ? mMinScale : mFixedScale;
		mFixedScale = mFixedScale > 4.0f ? 4.0f : mFixedScale;
		return mFixedScale;
	}

	/**
	 * Pixels per document unit, chosen so the page fits the device within the view aspect from
	 * Main. In portrait, a 1080x1870 device with a 768x1024 view has aspect 0.578, which is not
	 * above 0.75, so 1080/210 ≈ 5.14 for a page 210 wide. A 1500x1800 device has aspect 0.833,
	 * which is above 0.75, so it gives 768*1800/(1024*210) ≈ 6.43, a page 1350 pixels wide.
	 */
	private float docUnit2Pixel(CxRect rcPage) {
		float pixelUnit;
		float docWidth = rcPage.right - rcPage.left;
		float docheight = rcPage.bottom - rcPage.top;
		int[] horizontalSize = main.getHorizontalViewSize();// 横屏窗口大小
		int[] verticalSize = main.getVerticalViewSize();// 竖屏窗口大小
		if (deviceWidth < deviceHeight) {
			// portrait
			if ((float) deviceWidth / (float) deviceHeight > (float) verticalSize[0] / (float) verticalSize[1]) {
				pixelUnit = (float) verticalSize[0] * deviceHeight / (verticalSize[1] * docWidth);
			} else {
				pixelUnit = deviceWidth / docWidth;
			}
		} else {
			// land
			if ((float) deviceHeight / deviceWidth > (float) horizontalSize[1] / horizontalSize[0]) {
				pixelUnit = deviceWidth / docWidth;
			} else {
				pixelUnit = (float) horizontalSize[0] * deviceHeight / (horizontalSize[1] * docWidth);
			}
		}
		// In layout 1, a device larger than the view uses the view's own width instead, for
		// example 768/210 ≈ 3.66. A square device matches neither condition and keeps the earlier
		// value.
		if (Constant.LAYOUT_ID == 1) {
			if (deviceWidth < deviceHeight && (deviceWidth > verticalSize[0])) {
				pixelUnit = verticalSize[0] / docWidth;

			} else if (deviceWidth > deviceHeight && (deviceHeight > horizontalSize[1])) {
				pixelUnit = horizontalSize[0] / docWidth;
			}
		}
		return pixelUnit;
	}
}
