package com.galvovex.dps.view.newannotation.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import evnobex.core.EvnoBexGate;

import brimeria.altanex.IGraphView;
import brimeria.altanex.IViewHelper;
import brimeria.altanex.view.ViewHelperImpl;
import brimeria.vgplay.PlayingHelper;

/**
 * 对touchvg view进行集成,使用该类直接可以创建touchvg panel,然后以ughView进行访问
 */
public class PaintHelperAdapter {
	/**
	 * All methods below delegate to this single helper. One adapter drives one view, and that view
	 * exists only after createGraphView or createSurfaceView has run.
	 */
	private IViewHelper mViewHelper = new ViewHelperImpl();

	static {
		// Runs once, when the class is initialised, so the native evnobex library is loaded before
		// any instance or getVersion() can use EvnoBexGate. If the library is missing, class
		// loading fails with UnsatisfiedLinkError.
		System.loadLibrary("evnobex");
	}

	/**
	 * 关闭该panel
	 */
	public void close() {
		// The container is cleared only inside the detach callback, after the graph view has been
		// detached, not when close() returns.
		mViewHelper.close(new IGraphView.OnViewDetachedListener()
		{
			@Override
			public void onGraphViewDetached() {
				Log.d("altanex", "You can show image in onGraphViewDetached");
				// parent is set only by createSurfaceView. After createGraphView this callback
				// logs and removes nothing.
				if (parent != null)
				{
					parent.removeAllViews();
				}
			}
		});
	}

	/**
	 * Container handed to createSurfaceView, kept so close() can empty it.
	 */
	ViewGroup parent;

	/**
	 * 创建普通的view,其本质上就是GrahpView,可以直接进行绘制
	 * 
	 * @param context
	 *            父层的上下文
	 * @param parent
	 *            父层的viewgroup
	 */
	public void createGraphView(Context context, ViewGroup parent) {
		// Unlike createSurfaceView, this path does not store the parent.
		mViewHelper.createGraphView(context, parent);
		// Both creation paths switch zooming off once the view is built.
		mViewHelper.setZoomEnabled(false);
	}

	/**
	 * 创建基于surfaceview的view, 本质上是GrahpView， 其绘制是基于surfaceview 本质是重绘背景以后,
	 * 再绘制 graph, 如果没有变化的话则不会进行重绘背景, 只会对graph进行缓存图片
	 * 
	 * @param context
	 *            父层的上下文
	 * @param parent
	 *            父层的viewgroup
	 */
	public void createSurfaceView(Context context, ViewGroup parent) {
		mViewHelper.createSurfaceAndImageView(context, parent, null);
		// Recorded after creation so close() can later remove the surface and image views from
		// this container.
		this.parent = parent;
		mViewHelper.setZoomEnabled(false);
	}

	/**
	 * 设置ughView的背景 以drawbale方式调用
	 * 
	 * @param background
	 *            背景drawable
	 */
	public void setBackground(Drawable background) {

		mViewHelper.setBackgroundDrawable(background);
	}

	/**
	 * 设置ughView的背景 以resourceId方式调用
	 * 
	 * @param resid
	 */
	public void setBackground(int resid) {

		// Goes to the Android view directly instead of the helper, so a view must already have
		// been created.
		mViewHelper.getView().setBackgroundResource(resid);
	}

	/**
	 * 获得当前view的 Command
	 * 
	 * @return
	 */
	public String getCommand() {
		return mViewHelper.getCommand();
	}

	/**
	 * 动作命令名称，可用于显示。 选择操作为null。 支持：line：画直线点、多边形，两点、三点画弧等； rect：
	 * 画矩形、圆角矩形、正多边形和画辅助矩形等真实图形； ele：画圆、 椭圆、椭圆弧和椭圆扇形等圆类图形；
	 * splines：析样曲线、贝塞尔曲线和贝塞尔动画曲线； eraser：擦除任意图形； image：可在当前显示区域插入图片，
	 * 一次只能插入一张，需设置图片路径。
	 * 
	 * @param name
	 *            模式名称
	 * @return true表示成功
	 */
	public boolean setCommand(String name) {
		return mViewHelper.setCommand(name);
	}

	/**
	 * 根据命令修改图形状态，并使命令有效 ctx：图形显示属性，为null表示不变。
	 * 
	 * @param name
	 *            模式名字
	 * @param ctx
	 *            显示属性
	 * @return true表示成功
	 */
	public boolean setCommand(String name, String ctx) {
		return mViewHelper.setCommand(name, ctx);
	}

	/**
	 * 获得当前的笔宽 像素值
	 * 
	 * @return
	 */
	public int getLineWidth() {
		return mViewHelper.getLineWidth();
	}

	/**
	 * 设置当前的笔宽 像素值
	 * 
	 * @param w
	 */
	public void setLineWidth(int w) {
		mViewHelper.setLineWidth(w);
	}

	/**
	 * 获取当前的划笔宽度
	 * 
	 * @return
	 */
	public int getStrokeWidth() {
		return mViewHelper.getStrokeWidth();
	}

	/**
	 * 设置当前的划笔宽度
	 * 
	 * @param w
	 */
	public void setStrokeWidth(int w) {
		mViewHelper.setStrokeWidth(w);
	}

	/**
	 * 获取当前的划笔类型
	 * 
	 * @return
	 */
	public int getLineStyle() {
		return mViewHelper.getLineStyle();
	}

	/**
	 * 设置当前的划笔类型
	 * 
	 * @param style
	 */
	public void setLineStyle(int style) {
		mViewHelper.setLineStyle(style);
	}

	/**
	 * 获取当前的划笔颜色
	 * 
	 * @return
	 */
	public int getLineColor() {
		return mViewHelper.getLineColor();
	}

	/**
	 * 设置当前的划笔颜色
	 * 
	 * @param argb
	 */
	public void setLineColor(int argb) {
		mViewHelper.setLineColor(argb);
	}

	/**
	 * 获取当前的划笔alpha
	 * 
	 * @return
	 */
	public int getLineAlpha() {
		return mViewHelper.getLineAlpha();
	}

	/**
	 * 设置当前的划笔alpha
	 * 
	 * @param alpha
	 */
	public void setLineAlpha(int alpha) {
		mViewHelper.setLineAlpha(alpha);
	}

	/**
	 * 获取当前的填充色 argb
	 * 
	 * @return
	 */
	public int getFillColor() {
		return mViewHelper.getFillColor();
	}

	/**
	 * 设置当前的填充色
	 * 
	 * @param argb
	 */
	public void setFillColor(int argb) {
		mViewHelper.setFillColor(argb);
	}

	/**
	 * 获取当前的填充alpha
	 * 
	 * @return
	 */
	public int getFillAlpha() {
		return mViewHelper.getFillAlpha();
	}

	/**
	 * 设置当前的填充alpha
	 * 
	 * @param alpha
	 */
	public void setFillAlpha(int alpha) {
		mViewHelper.setFillAlpha(alpha);
	}

	/**
	 * 设置是否激活编辑模式
	 * 
	 * @param editing
	 */
	public void setContextEditing(boolean editing) {
		mViewHelper.setContextEditing(editing);
	}

	/**
	 * 添加测试shape
	 * 
	 * @return
	 */
	public int addShapesForTest() {
		return mViewHelper.addShapesForTest();
	}

	/**
	 * 以拖动方式使视图放大到适合当前图形集外框大小
	 * 
	 * @return
	 */
	public boolean zoomToExtent() {
		return mViewHelper.zoomToExtent();
	}

	/**
	 * 显示指定的模型坐标区域
	 * 
	 * @param x
	 *            模型坐标点值(不是像素的)
	 * @param y
	 * 
	 * @param width
	 * @param height
	 * @return
	 */
	public boolean zoomToModel(float x, float y, float width, float height) {
		return mViewHelper.zoomToModel(x, y, width, height);
	}

	/**
	 * 生成视图区域快照图片。 istrans：当存为PNG时，true输出透明背景，false背景填充当前不透明色
	 * 
	 * @param istrans
	 * @return
	 */
	public Bitmap snapshot(boolean istrans) {
		return mViewHelper.snapshot(istrans);
	}

	/**
	 * 保存成png
	 * 
	 * @param filename
	 * @return
	 */
	public boolean savePng(String filename) {
		return mViewHelper.exportPNG(filename);
	}

	/**
	 * 获得当前面板中图形的count
	 * 
	 * @return
	 */
	public int getShapeCount() {
		return mViewHelper.getShapeCount();
	}

	/**
	 * 获取当前选中图形的count
	 * 
	 * @return
	 */
	public int getSelectedCount() {
		return mViewHelper.getSelectedCount();
	}

	public int getSelectedType() {
		return mViewHelper.getSelectedType();
	}

	/**
	 * 获取当前选择shape的id, 如果没有选择返回0
	 * 
	 * @return
	 */
	public int getSelectedShapeID() {
		return mViewHelper.getSelectedShapeID();
	}

	/**
	 * 获得改变的count,可用于判断图形集内容是否发生变化。增加、移动和缩放均发生变化，修改和删除增加变化值。
	 * 
	 * @return
	 */
	public int getChangeCount() {
		return mViewHelper.getChangeCount();
	}

	/**
	 * 获取当前内容,以修正的json格式
	 * 
	 * @return json格式的序列化信息
	 */
	public String getContent() {
		return mViewHelper.getContent();
	}

	/**
	 * 设置当前内容,以修正的json格式
	 * 
	 * @param content
	 *            ,json格式的序列化信息
	 * @return
	 */
	public boolean setContent(String content) {
		return mViewHelper.setContent(content);
	}

	/**
	 * 从文件中读入图形信息，可以读入vgx或vgz等格式
	 * 
	 * @param vgfile
	 * @return
	 */
	public boolean loadFromFile(String vgfile) {
		return mViewHelper.loadFromFile(vgfile);
	}

	/**
	 * 从文件中读入图形信息，可以读入vgx或vgz等格式
	 * 
	 * @param vgfile
	 * @param readOnly
	 *            是否以只读方式读入
	 * @return
	 */
	public boolean loadFromFile(String vgfile, boolean readOnly) {
		return mViewHelper.loadFromFile(vgfile, readOnly);
	}

	/**
	 * 生成vg格式文件
	 * 
	 * @param vgfile
	 *            文件的绝对路径
	 * @return
	 */
	public boolean saveToFile(String vgfile) {
		return mViewHelper.saveToFile(vgfile);
	}

	/**
	 * 清除当前所有图形
	 */
	public void clearShapes() {
		mViewHelper.clearShapes();
	}

	/**
	 * 插入rawSVG文件,生成图片, 调用后返回的是插入图片的ID
	 * 
	 * @param name
	 *            SVG的rawfile的作为文件名字(去除后缀)
	 * @return
	 */
	public int insertSVGFromResource(String name) {
		return mViewHelper.insertSVGFromResource(name);
	}

	/**
	 * 插入rawSVG文件,生成图片, 调用后返回的是插入图片的ID
	 * 
	 * @param resid
	 *            SVG的rawfile的作为文件名字
	 * @return
	 */
	public int insertSVGFromResource(int resid) {
		return mViewHelper.insertSVGFromResource(resid);
	}

	/**
	 * 插入rawSVG文件,生成图片, 调用后返回的是插入图片的ID
	 * 
	 * @param name
	 *            SVG的rawfile的作为文件名字(去除后缀)
	 * @param xc
	 *            插入位置的中心x坐标
	 * @param yc
	 *            插入位置的中心y坐标
	 * @return
	 */
	public int insertSVGFromResource(String name, int xc, int yc) {
		return mViewHelper.insertSVGFromResource(name, xc, yc);
	}

	/**
	 * 插入rawSVG文件,生成图片, 调用后返回的是插入图片的ID
	 * 
	 * @param resid
	 *            SVG的rawfile的作为文件名字
	 * @param xc
	 *            插入位置的中心x坐标
	 * @param yc
	 *            插入位置的中心y坐标
	 * @return
	 */
	public int insertSVGFromResource(int resid, int xc, int yc) {
		return mViewHelper.insertSVGFromResource(resid, xc, yc);
	}

	/**
	 * 插入Bitmap 文件,生成图片, 调用后返回的是插入图片的ID
	 * 
	 * @param name
	 *            SVG的rawfile的作为文件名字(去除后缀)
	 * @return
	 */
	public int insertBitmapFromResource(String name) {
		return mViewHelper.insertBitmapFromResource(name);
	}

	/**
	 * 插入Bitmap文件,生成图片, 调用后返回的是插入图片的ID
	 * 
	 * @param resid
	 *            SVG的rawfile的作为文件名字
	 * @return
	 */
	public int insertBitmapFromResource(int resid) {
		return mViewHelper.insertBitmapFromResource(resid);
	}

	/**
	 * 以resourceName方式插入Bitmap文件
	 * 
	 * @param name
	 * @param xc
	 * @param yc
	 * @return
	 */
	public int insertBitmapFromResource(String name, int xc, int yc) {
		return mViewHelper.insertBitmapFromResource(name, xc, yc);
	}

	/**
	 * 以resourceID方式插入Bitmap文件
	 * 
	 * @param resid
	 * @param xc
	 * @param yc
	 * @return
	 */
	public int insertBitmapFromResource(int resid, int xc, int yc) {
		return mViewHelper.insertBitmapFromResource(resid, xc, yc);
	}

	/**
	 * 采用文件路径插入指定图片
	 * 
	 * @param filename
	 * @return
	 */
	public int insertImageFromFile(String filename) {
		return mViewHelper.insertImageFromFile(filename);
	}

	/**
	 * 设置image命令的插入图片显示路径
	 * 
	 * @param path
	 */
	public void setImagePath(String path) {
		mViewHelper.setImagePath(path);
	}

	/**
	 * 获取关联的视图
	 * 
	 * @return
	 */
	public IGraphView getView() {
		// Each listener setter looks up the graph view at call time, so it must be called after
		// one of the create methods.
		return mViewHelper.getGraphView();
	}

	/**
	 * 设置命令切换事件处理
	 * 
	 * @param commandChangedListener
	 */
	public void setOnCommandChangedListener(
			IGraphView.OnCommandChangedListener commandChangedListener) {
		mViewHelper.getGraphView().setOnCommandChangedListener(
				commandChangedListener);
	}

	/**
	 * 设置选中事件处理
	 * 
	 * @param selectionChangedListener
	 */
	public void setSelectionChangedListener(
			IGraphView.OnSelectionChangedListener selectionChangedListener) {
		mViewHelper.getGraphView().setOnSelectionChangedListener(
				selectionChangedListener);
	}

	/**
	 * 判断当前视图中图片是否存在
	 * 
	 * @return
	 */
	public boolean hasImageShape() {
		return mViewHelper.hasImageShape();
	}

	/**
	 * 截取
	 * 
	 * @param spaceAround
	 * @param transparent
	 * @return
	 */
	public Bitmap extentSnapshot(int spaceAround, boolean transparent) {
		return mViewHelper.extentSnapshot(spaceAround, transparent);
	}

	/**
	 * 设置背景色
	 * 
	 * @param color
	 */
	public void setBackgroundColor(int color) {
		mViewHelper.setBackgroundColor(color);
	}

	/**
	 * 在activity destory时调用
	 */
	public void onActivityDestroy() {
		// The lifecycle forwarders pass the host activity's events to the helper. AbsBaseView
		// calls them only while a helper exists.
		mViewHelper.onDestroy();
	}

	/**
	 * 在activity pause时调用
	 */
	public void onActivityPause() {
		mViewHelper.onPause();
	}

	/**
	 * 在activity resume时调用
	 */
	public void onActivityResume() {

		mViewHelper.onResume();
	}

	/**
	 * 在activity save时调用
	 * 
	 * @param outState
	 * @param path
	 */
	public void onSaveInstanceState(Bundle outState, String path) {
		// The path is handed through unchanged together with the bundle.
		mViewHelper.onSaveInstanceState(outState, path);
	}

	/**
	 * 在activity restore时调用
	 * 
	 * @param savedInstanceState
	 */
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		mViewHelper.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * 获得多个so的信息
	 * 
	 * @return
	 */
	public static String getVersion() {
		// A throwaway helper is built only to read its version. With versions A, B and C from
		// altanex, vgplay and evnobex, the result is "A-B-C".
		return new ViewHelperImpl().getVersion() + "-"
				+ PlayingHelper.getVersion() + "-"
				+ EvnoBexGate.getVersion();
	}
	
	public void setOnContentChangedListener(
			IGraphView.OnContentChangedListener listener) {
		mViewHelper.getGraphView().setOnContentChangedListener(listener);
	}
	
	/**
	 * The return value reports whether undo recording started for the given file.
	 */
	public boolean startUndoRecord(String fileName) {
		return mViewHelper.startUndoRecord(fileName);
	}

	public void stopUndoRecord() {
		mViewHelper.stopUndoRecord();
	}
	
	public boolean canUndo() {
		return mViewHelper.canUndo();
	}

	public boolean canRedo() {
		return mViewHelper.canRedo();
	}
	

	public void undo() {
		mViewHelper.undo();
	}

	public void redo() {
		mViewHelper.redo();
	}
	
	
	public boolean isRecording() {
		return mViewHelper.isRecording();
	}
	
	/**
	 * Separate from undo recording. Check isRecording() for the current state.
	 */
	public boolean startRecord(String fileName) {
		return mViewHelper.startRecord(fileName);
	}
	
	public void stopRecord() {
		mViewHelper.stopRecord();
	}

	public boolean isPaused() {
		return mViewHelper.isPaused();
	}
	
	public boolean isPlaying() {
		return mViewHelper.isPlaying();
	}
	
	public void setOnFirstRegen(IGraphView.OnFirstRegenListener listener) {
		mViewHelper.getGraphView().setOnFirstRegenListener(listener);
	}
	
	/**
	 * Native handle of the command view. AbsBaseView registers it with EvnoBexGate and uses it for
	 * dimension queries.
	 */
	public int cmdViewHandle() {
		return mViewHelper.cmdViewHandle();
	}
	
	public void setOnContextActionListener(IGraphView.OnContextActionListener listener) {
		mViewHelper.getGraphView().setOnContextActionListener(listener);
	}
	
	/**
	 * Icon resource ids added to the context menu. AbsBaseView passes its IMAGEIDS here.
	 */
	public void setExtraContextImages(Context mContext, int[] imageids) {
		mViewHelper.setExtraContextImages(mContext, imageids);
	}
	
	public int getRecordTicks() {
		return mViewHelper.getRecordTicks();
	}
}
