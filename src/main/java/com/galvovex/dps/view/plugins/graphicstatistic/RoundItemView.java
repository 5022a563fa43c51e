/*
 * Draws a pie chart from a plist file, sweeps it in with a timed animation, and lets the user spin
 * it by dragging. The constructor sizes OVAL from the bound box, getData fills the index-aligned
 * arrays, and initViews builds the paints and the mask and arms the animation. onDraw grows the
 * sweep to 360 degrees and then calls onStop. After that, ACTION_MOVE shifts startDegree by the
 * finger's change in angle, and ACTION_UP calls onStop, which turns the slice at the bottom of the
 * circle so that its middle sits there. Each later redraw passes that slice to the
 * ShowRoundItemInfo callback.
 */
package com.galvovex.dps.view.plugins.graphicstatistic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.galvovex.cebx.internal.domain.plugin.stats.GraphicStatistic;
import com.galvovex.dps.founderreader.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.plugins.common.PluginAbsView;
import com.galvovex.xmlwise.Plist;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自定义 UI 控件：可旋转的饼状图
 * 
 * 
 */
// 继承 PluginAbsView 控件
public class RoundItemView extends PluginAbsView {

	/**
	 * Note: roundRadius is static, so the latest constructor call sets it; each instance keeps its
	 * own OVAL.
	 */
	public final String TAG = "RoundItemView";
	// 定义一个常量 ALPHA，值为 255
	public final int ALPHA = 255;
	/**
	 * Milliseconds for the opening sweep to reach 360 degrees; the constructor's switch replaces
	 * the 800 default for each of the three speeds getSpeed can return.
	 */
	public int ANIMATION_DURATION = 800;
	/**
	 * Values of animState: RUNNING while onDraw is sweeping, DOWN before the sweep starts and
	 * after it ends.
	 */
	public final int ANIMATION_STATE_RUNNING = 1;
	public final int ANIMATION_STATE_DOWN = 2;
	/**
	 * Height kept free below the circle; the constructor subtracts it from totalHeight before
	 * picking roundRadius.
	 */
	private static int noteHeight = AndroidUtils.transform(70);
	private ShowRoundItemInfo showRoundViewInfo; // 接口，用于显示圆环触摸的每一项的统计信息
	/**
	 * Filled by getData; names, percents, colors, notes and degrees share its indexes, and
	 * currentTargetIndex selects from it.
	 */
	private List<OneDimensionalChartInfo> dataInfos;
	// 控件中：每一组统计数据名称描述
	private String[] names;
	// 控件中：每一组统计数据注释说明
	private String[] notes;
	// 控件中：每一组统计数据所处的比例(用于计算角度)
	private double[] percents;
	// 控件中：每一组统计数据对应的显示的角度
	private int[] degrees;
	// 控件中：每一组统计数据在圆环中的显示颜色
	private int[] colors;
	// 控件中：圆环边界矩形
	private RectF OVAL = new RectF(); // position of circle
	// 控件中显示文本风格：颜色、字体、大小、锯齿、过滤
	private Paint textPaint;
	// 控件颜色、抗锯齿？、锯齿、过滤
	private Paint paint;
	/**
	 * Draws the mask bitmap over the slices at full alpha.
	 */
	private Paint maskPaint;
	// 上一次事件的位置坐标
	private Point lastEventPoint;
	// 圆环中心点的坐标
	private Point center;
	// 控件：是否执行动画标记
	private boolean animEnabled = false;
	// 控件的速度：快慢，默认：SLOW
	private GraphicStatisticEnum.Speed speed = GraphicStatisticEnum.Speed.SLOW;
	// 控件文本颜色，默认：0
	private int textColor = 0;
	// 文本是否动画显示，默认：true
	private boolean isTextAnimation = true;
	// 圆环起始绘制角度，默认：90度
	private int startDegree = 90;
	private int currentTargetIndex = -1; // 指当前时间所触摸到的扇形区域指针，-1表示当前不在任何区域上，初始值：-1
	/**
	 * Set as a side effect of getEventAngle, so onTouchEvent reads it only after calling that
	 * method for the same event.
	 */
	private int eventRadius = 0; // store touch point to center's distances
	private GraphicStatistic graphicStatistic;
	// 圆环控件的宽度和高度
	public float totalWidth;
	public float totalHeight;

	/**
	 * Uptime in milliseconds when the first animated frame was drawn; onDraw measures sweep
	 * progress from it.
	 */
	private long animStartTime;
	/**
	 * Starts at DOWN so the first animated onDraw records animStartTime before switching to
	 * RUNNING.
	 */
	private int animState = 2; // 1:running 2:down
	public static int roundRadius; // 数值类型，控件圆环半径
	
	/**
	 * Background drawable scaled in initViews to OVAL's size plus 10 pixels each way, and drawn
	 * over the slices every frame.
	 */
	private Bitmap mask;
	private String pListFileLoc;
	/**
	 * Vertical padding of the mask rectangle in onDraw, taken from getGap.
	 */
	private int gap;
	/*******************************************************************************
	 * - Description: 圆环显示控件构造,根据数据进入相应状态显示
	 * 
	 * @param context
	 * @param graphicStatistic
	 *            :
	 *****************************************************************************/
	public RoundItemView(Context context, GraphicStatistic graphicStatistic) {
		// Order matters here: OVAL must exist before initViews scales the mask to it, and getData
		// must fill percents before initViews calls getDegrees.
		super(context);
		this.graphicStatistic = graphicStatistic;
		totalWidth = graphicStatistic.getBoundBox().getWidth(); // 获取控件 layout 的宽度
		totalHeight = graphicStatistic.getBoundBox().getHeight(); // 获取控件 layout 的高度
		textColor = graphicStatistic.getTextColor(); // 获取图中文字颜色
		isTextAnimation = graphicStatistic.isTextAnimation(); // 获取图中文字是否进入动画效果
		pListFileLoc = graphicStatistic.getDatePath();
		speed = getSpeed(graphicStatistic.getSpeed()); // 获取圆环的动画速度
		switch (speed) { // ANIMATION_DURATION默认值为800
		case FAST: // 获取快的旋转速度常量值：1000
			ANIMATION_DURATION = 1000;
			break;
		case NORMAL: // 获取中等的常量值：1500
			ANIMATION_DURATION = 1500;
			break;
		case SLOW: // 获取慢的常量值：2000
			ANIMATION_DURATION = 2000;
			break;
		default:
			break;
		}
		// 定义控件高度，如果控件宽度大应该为高度-描述文字的高度
		if(totalWidth > (totalHeight - noteHeight)) 
			roundRadius = (int)((totalHeight - noteHeight) * 0.85f);
		else
			roundRadius = (int)(totalWidth * 0.85f);
		
		// roundRadius is the side of a square OVAL, centred horizontally and starting 20 pixels
		// from the top. Example: totalWidth 300 with 400 left after noteHeight takes the else
		// branch, so roundRadius is 255 and OVAL runs from x 22.5 to 277.5 and from y 20 to 275.
		OVAL = new RectF((totalWidth - roundRadius) / 2, 20, (totalWidth + roundRadius) / 2, 20 + roundRadius);
		gap = getGap(roundRadius);
		setDrawingCacheEnabled(false); // 设置圆环布局中的插件个禁止有缓存过程产生
		setWillNotCacheDrawing(true);
		// 控制View在绘制时是否缓存。当一个View使用缓存绘制时，在绘制过程中如果任然调用View.draw(Canvas)
		// 来完成绘制将会被忽略。
		willNotCacheDrawing();
		// 获取数据
		getData(pListFileLoc); // 根据绝对地址得到控件中要显示的数据包括：数据名称、数据值、文本颜色
		// 初始化所有控件容器
		initViews();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Clears no flags and sets FILTER_BITMAP_FLAG on every draw through this canvas, so the
		// scaled mask is drawn with bitmap filtering.
		PaintFlagsDrawFilter mSetfil = new PaintFlagsDrawFilter(0,
				Paint.FILTER_BITMAP_FLAG);
		canvas.setDrawFilter(mSetfil);
		int currentMaxDegree = 0;
		int start = 0;
		if (animEnabled) {
			if (animState == ANIMATION_STATE_DOWN) {
				animStartTime = SystemClock.uptimeMillis();
				animState = ANIMATION_STATE_RUNNING;
			}

			// Elapsed fraction of the duration, expressed as degrees: with ANIMATION_DURATION 1500
			// and 750 ms gone, currentMaxDegree is 180.
			currentMaxDegree = (int) ((SystemClock.uptimeMillis() - animStartTime)
					/ ((float)ANIMATION_DURATION) * 360);

			// Clamping to 360 finishes the sweep; with animEnabled false, every later frame takes
			// the static branch below.
			if (currentMaxDegree >= 360) {
				currentMaxDegree = 360;
				animState = ANIMATION_STATE_DOWN;
				animEnabled = false;
			}
			degrees = getDegrees();
			start = startDegree;
			// Slices before maxIndex are drawn whole, and slice maxIndex only up to
			// currentMaxDegree. Example: degrees {90, 180, 90} and currentMaxDegree 200 give
			// maxIndex 1, drawn with a sweep of 200 - 90 = 110. On the first frame,
			// currentMaxDegree 0 gives index 0 with a zero sweep; with no data, maxIndex is -1 and
			// the loop draws nothing.
			int maxIndex = getEventPart(currentMaxDegree);
			for (int i = 0; i <= maxIndex; i++) {
				float currentDegree = degrees[i];
				if (i == maxIndex) {
					currentDegree = getOffsetOfPartStart(currentMaxDegree,
							maxIndex);
				}

				// Each arc starts where the previous one ended, counting clockwise from
				// startDegree; canvas angle 0 is three o'clock and 90 is six o'clock.
				if (i > 0) {
					start += degrees[i - 1];
				}
				paint.setColor(colors[i]);
				paint.setAlpha(ALPHA);
				// 绘制饼状图的每一块
				canvas.drawArc(OVAL, start, currentDegree, true, paint);
			}

			// DOWN here means the sweep ended on this frame, so onStop snaps the bottom slice into
			// place; otherwise postInvalidate requests the next frame.
			if (animState == 2) {
				onStop();
			} else {
				postInvalidate();
			}
		} else {
			degrees = getDegrees();
			start = startDegree;
			// Same layout as the animated branch, with every slice drawn whole.
			for (int i = 0; i < names.length; i++) {
				paint.setColor(colors[i]);
				paint.setAlpha(ALPHA);
				if (i > 0) {
					start += degrees[i - 1];
				}
				canvas.drawArc(OVAL, start, degrees[i], true, paint);
			}
		}
		maskPaint.setAlpha(ALPHA);
		// The mask box extends 5 pixels beyond OVAL on the left and right, gap pixels above it and
		// 3 * gap below it.
		RectF rectf = new RectF(OVAL.left - 5, OVAL.top - gap, OVAL.right + 5, OVAL.bottom + gap * 3);
		canvas.drawBitmap(mask, null, rectf, maskPaint);
		// Once a slice has been selected, every redraw reports it, so setTouchRotationInterface
		// must have been called by then.
		if (currentTargetIndex >= 0) {
			showRoundViewInfo.showRoundItemInfo(dataInfos.get(currentTargetIndex));
		}
	}

	/***************************************************************************
	 * - Description: 获取图形数据
	 * 
	 *************************************************************************/
	private void getData(String dataPath) {
		// 通过 Plist.loadForList() 方法加载 ".plist" 类型文件中的数据列表
		dataInfos = new ArrayList<OneDimensionalChartInfo>();
		// A null path or a failed load leaves dataInfos with only the items parsed so far,
		// possibly none; the arrays below are sized to match.
		try {
			if (dataPath != null) {
				List<Map<String, Object>> datemap = Plist.loadForList(new File(dataPath));
				for (int i = 0; i < datemap.size(); i++) {
					Map<String, Object> m = datemap.get(i);
					dataInfos.add(OneDimensionalMapParse.getChartInfo(m));
				}
				datemap.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 本类中定义了两个数组来存控件中一组数据:数据名称、数据值
		names = new String[dataInfos.size()];
		percents = new double[dataInfos.size()];
		colors = new int[dataInfos.size()]; // 存每一组数据在圆环中的颜色值
		notes = new String[dataInfos.size()]; // 存每一组数据的注释说明
		for (int i = 0; i < dataInfos.size(); i++) {
			names[i] = dataInfos.get(i).getName();
			// Math.abs makes a negative value count as a slice the same size as its positive.
			percents[i] = Math.abs(dataInfos.get(i).getPercentSize());
			colors[i] =  dataInfos.get(i).getColor();
			notes[i] =  dataInfos.get(i).getNote();
		}
	}

	/*******************************************************************************
	 * - Description: 初始化饼状图页面容器
	 */
	public void initViews() {
		// 初始化控件容器
		paint = new Paint(); // 圆环显示容器
		// setFlags replaces the whole flag set with ANTI_ALIAS_FLAG alone, so the bitmap-filter
		// setting must come after it.
		paint.setAntiAlias(true);
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setFilterBitmap(true);
		maskPaint = new Paint();
		textPaint = new Paint(); // 文本显示容器
		textPaint.setColor(textColor); // 定义文本的颜色，默认为0
		// 设置绘制文字的字型风格
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		textPaint.setAlpha(ALPHA);
		textPaint.setTextSize(16);
		textPaint.setAntiAlias(true);
		textPaint.setFilterBitmap(true);
		degrees = getDegrees(); // 获得数据所占比例不同时对应显示的角度
		// 获取读取 maskBitmap 的输入流
		InputStream is = getResources().openRawResource(R.drawable.ic_round_view_background);
		Bitmap bitmap = BitmapFactory.decodeStream(is);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Example: an OVAL 255 pixels square gives a 265 by 265 mask.
		mask = Bitmap.createScaledBitmap(bitmap, (int) (OVAL.right - OVAL.left) + 10, (int) (OVAL.bottom - OVAL.top) + 10, true);
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			System.gc();
		}
		// Arms the opening sweep; the first onDraw starts timing it.
		animEnabled = true;
	}

	/*******************************************************************************
	 * - Description: 获取控件速度样式
	 * 
	 * @return： 控件速度
	 */
	private GraphicStatisticEnum.Speed getSpeed(String speed) {
		// Matches the enum names exactly: "FAST", "NORMAL" and "SLOW" map to themselves, any other
		// string falls back to NORMAL, and a null string throws.
		return speed.equals(GraphicStatisticEnum.Speed.FAST.name()) ? GraphicStatisticEnum.Speed.FAST
				: speed.equals(GraphicStatisticEnum.Speed.NORMAL.name()) ? GraphicStatisticEnum.Speed.NORMAL
						: speed.equals(GraphicStatisticEnum.Speed.SLOW.name()) ? GraphicStatisticEnum.Speed.SLOW
								: GraphicStatisticEnum.Speed.NORMAL;
	}

	/***************************************************************************
	 * - Description: 绘制饼状图,保证饼状图角度的整数性且无溢空的存在
	 * 
	 * @return： 返回一个 int 类型数组
	 **************************************************************************/
	private int[] getDegrees() {
		// Converts percents into whole degrees that sum to exactly 360 when there is at least one
		// slice, and also stores the result in the degrees field.
		float sum = sum(percents); // 所有数据的总和
		degrees = new int[percents.length];
		int maxDegree = 0, maxDegreePosition = 0;
		// 根据数据个数计算每个数据所占角度
		for (int i = 0; i < percents.length; ++i) {

			// Zero values get no slice; any other value is floored but kept at 1 degree or more,
			// so tiny shares stay visible.
			if (percents[i] == 0) {
				degrees[i] = 0;
			} else {
				degrees[i] = (int) Math.floor(360 * percents[i] / sum); 
				if (degrees[i] < 1) {
					degrees[i] = 1;
				}
			}

			// The strict comparison keeps the first of several equally large slices.
			if (maxDegree < degrees[i]) {
				maxDegree = degrees[i];
				maxDegreePosition = i;
			}
		}
		int sumedDegree = sum(degrees);

		// 角度总和不足 360 时，将差值补到最大的一项上
		if (sumedDegree != 360 && degrees.length > 0) {
			float remainder = 360 - sumedDegree;
			degrees[maxDegreePosition] += remainder;
		}
		return degrees;
	}

	/*******************************************************************************
	 * - Description: 求数据double型数组中所有数据的和
	 * 
	 * @param nums
	 * @return float 类型数据：nums数组之和
	 *****************************************************************************/
	private float sum(double[] nums) {
		float s = 0;
		for (int i = 0; i < nums.length; ++i) {
			s += nums[i];
		}
		return s;
	}

	/*******************************************************************************
	 * - Description:求取数据int 整型数组中所有数据的和
	 * 
	 * @param nums
	 * @return int 类型数据：nums数组之和
	 *****************************************************************************/
	private int sum(int[] nums) {
		int s = 0;
		for (int i = 0; i < nums.length; ++i) {
			s += nums[i];
		}
		return s;
	}

	/***********************************************************************
	 * - Description: 当角度改变时获取到圆环的相对部分，用于数据扇形区域刷新定位
	 * @param degree
	 * @return int 类型：圆环项数
	 **********************************************************************/
	protected int getEventPart(float degree) {
		// Returns the first index whose cumulative end angle reaches degree, so a boundary angle
		// belongs to the earlier slice; -1 means degree is past the total or there are no slices.
		// Int arguments bind to the int overload instead.
		float currentSum = 0.0F;
		for (int i = 0; i < this.degrees.length; ++i) {
			currentSum += this.degrees[i];
			if (currentSum >= degree) { // 该角度属于的区块
				return i;
			}
		}
		return -1;
	}

	/*******************************************************************************
	 * - Description: 获取角度相对数据区域起始角度的偏移，用于绘制扇形
	 * @param degree
	 * @param targetIndex
	 * @return int 类型数据：角度
	 ******************************************************************************/
	protected int getOffsetOfPartStart(int degree, int targetIndex) {
		// Subtracts the start angle of slice targetIndex: with degrees {90, 180, 90}, degree 200
		// and index 1 give 110.
		int currentSum = 0;
		for (int i = 0; i < targetIndex; ++i) {
			currentSum += this.degrees[i];
		}

		return degree - currentSum;
	}

	/*******************************************************************************
	 * Description: 获取角度相对数据区域中点角度的偏移
	 * 
	 * @param degree
	 * @param targetIndex
	 * @return 角度偏移
	 ******************************************************************************/
	protected float getOffsetOfPartCenter(int degree, int targetIndex) {
		// Subtracts the slice's middle, which is its end minus half its size rounded down. With
		// degrees {90, 180, 90}, degree 200 and index 1, the middle is 270 - 90 = 180 and the
		// result is 20; a positive result means degree lies past the middle. targetIndex must be a
		// valid index.
		int currentSum = 0;
		for (int i = 0; i <= targetIndex; ++i)
			currentSum += this.degrees[i];

		return degree - (currentSum - this.degrees[targetIndex] / 2);
	}

	/*******************************************************************************
	 * Description: 定义并实现相应的事件操作
	 * 
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean returnValue = true;
		// Stops ancestor views from intercepting the drag.
		getParent().requestDisallowInterceptTouchEvent(true);
		// While the opening sweep runs, touches go to the superclass and leave the chart alone.
		if (this.animEnabled && this.animState == ANIMATION_STATE_RUNNING)
			returnValue = super.onTouchEvent(ev); // 动画执行过程中交给父类处理
		else {
			Point p = getEventAbsoluteLocation(ev); // 得到事件位置
			// Runs before getEventAngle, which needs center and also sets eventRadius for the
			// ACTION_DOWN check.
			computeCenter(); // 计算圆环中心点坐标
			int newAngle = getEventAngle(p, this.center); // 获取圆环按下时候的位置所在的角度
			int action = ev.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				this.lastEventPoint = p;
				// Outside the circle only the return value changes; lastEventPoint is still
				// recorded, so a following ACTION_MOVE still rotates the chart.
				if(this.eventRadius > getRadius()) {
					LogTag.w(TAG, "当前位置超出了半径：" + this.eventRadius + ">" + getRadius());
					returnValue = super.onTouchEvent(ev); // 超出圆环范围时交给父类处理
				}
				break;
			case MotionEvent.ACTION_UP:
				HashMap<String, Object> behavior = new HashMap<String, Object>();
				behavior.put("statsStyle", 1);
				readPluginInfo(11, behavior, graphicStatistic.getId());
				onStop(); // 松开后将当前项的中点转到指示位置
				break;
				
			case MotionEvent.ACTION_MOVE:
				// rotate reads lastEventPoint as the previous position, so it is replaced only
				// afterwards.
				rotate(p, newAngle); // 滑动时绘制变化
				this.lastEventPoint = p;
				break;
				
			default:
				break;
			}
		}
		return returnValue;
	}

	/**********************************************************************************
	 * - Description:  停止滚动，将当前项的中点对准指示位置
	 * 
	 */
	private void onStop() {
		// Example: degrees {90, 180, 90} and startDegree 90 give targetAngle 360 and index 2,
		// whose middle is 315. The offset of 45 makes startDegree 135, and getTargetDegree then
		// returns 315, the middle of that slice.
		int targetAngle = getTargetDegree();// 得到相对于x轴夹角
		currentTargetIndex = getEventPart(targetAngle); // 获取到点击区域所属的圆环项
		float offset = getOffsetOfPartCenter(targetAngle, currentTargetIndex); // 获取到点击区域的中点与点击点的角度
		startDegree = (int) (startDegree + offset);
		postInvalidateDelayed(50); // 刷新绘制过程
	}

	/*******************************************************************************
	 * Description:  滚动事件角度的变换过程， 绘制动画
	 * 
	 * @param eventPoint
	 * @param newDegree
	 */
	private void rotate(Point eventPoint, int newDegree) {
		// The change in angle between the previous and the current touch point turns the chart by
		// the same amount; startDegree is then kept inside (-360, 360).
		int lastDegree = getEventAngle(this.lastEventPoint, this.center); // 获取到上次所在的角度
		// 更改圆环的初始化角度
		startDegree = (startDegree + (newDegree - lastDegree)); 
		// 当圆环转动一圈时调整 startAngle 的值
		if (startDegree >= 360) {
			startDegree -= 360;
		} else if (startDegree <= -360)
			startDegree += 360;

		LogTag.w(TAG, "当前startAngle："+ startDegree);
		// Within that range getTargetDegree returns the slice angle now at the bottom of the
		// circle, and the slice there becomes the current selection.
		int targetDegree = getTargetDegree();
		currentTargetIndex = getEventPart(targetDegree);
		postInvalidate(); // 重新绘制
	}

	/*******************************************************************************
	 * Description:  获取当前事件位置
	 * @param event
	 * @return：　返回 Point 类型
	 */
	protected Point getEventAbsoluteLocation(MotionEvent event) {
		// The offsets stay 0, so the point is in this view's own coordinates, the same space as
		// OVAL and center.
		int[] location = new int[2];
		// 获取当前事件的位置
		int x = (int) event.getX();
		int y = (int) event.getY();
		x += location[0];
		y += location[1];
		Point p = new Point(x, y);
		LogTag.v(TAG, "事件坐标："+p.toString());
		return p;
	}

	/*******************************************************************************
	 * Description: 界面绑定后计算圆环的中心点
	 * 
	 */
	protected void computeCenter() {
		// Cached on first use; OVAL does not change after the constructor. Example: OVAL from 22.5
		// to 277.5 across and 20 to 275 down gives center (149, 147).
		if (this.center == null) {
			int x = (int) OVAL.left + (int)((OVAL.right - OVAL.left) / 2.0F);
			int y = (int) OVAL.top + (int)((OVAL.bottom - OVAL.top) / 2.0F);
			this.center = new Point(x, y);
		}
	}

	/******************************************************************************* 
	 * Description: 获取圆环绘制半径
	 * 
	 * @return: int 返回圆环半径
	 */
	protected int getRadius() {
		// Half of OVAL's width; ACTION_DOWN compares eventRadius against it.
		return (int) ((OVAL.right - OVAL.left) / 2.0F);
	}

	/*******************************************************************************
	 * Description: 获取到当前事件位置相对圆心的角度
	 * 
	 * @param eventPoint
	 * @param center
	 * @return: int 类型，角度
	 */
	protected int getEventAngle(Point eventPoint, Point center) {
		// Returns the clockwise angle from the positive x axis, which matches the canvas arc
		// angles because screen y grows downward. asin gives the acute angle from |y|, and the
		// signs of x and y pick the quadrant: a point straight below center gives 90 and one
		// straight above gives 270. A touch exactly on center makes z 0; the resulting NaN angle
		// casts to 0, and the first branch returns 180.
		int x = eventPoint.x - center.x;
		int y = eventPoint.y - center.y;

		double z = Math.hypot(Math.abs(x), Math.abs(y));
		this.eventRadius = (int) z;

		double sinA = Math.abs(y) / z; // 直角三角形的锐角的正弦值
		int degree = (int) (Math.asin(sinA) / 3.14000010490417480F * 180.0D);
		int realDegree = degree;
		if ((x <= 0) && (y <= 0))
			realDegree = degree + 180;
		else if ((x >= 0) && (y <= 0))
			realDegree = 360 - degree;
		else if ((x <= 0) && (y >= 0)) {
			realDegree = 180 - degree;
		}

		return realDegree;
	}

	/*******************************************************************************
	 * Description: 获取相对于 x 轴的夹角(精确头)
	 * 
	 * @return：角度
	 */
	protected int getTargetDegree() {
		// Converts startDegree to the slice angle at canvas angle 90, the bottom of the circle:
		// startDegree 0 gives 90, 90 gives 360, and -45 gives 135. For startDegree in (-360, 360)
		// the result lies in (0, 360].
		int tmpStart = startDegree;
		if (tmpStart < 0) {
			tmpStart += 360;
		}
		int targetDegree = 0;
		// 第一象限
		if (tmpStart < 90) {
			targetDegree = 90 - tmpStart;
		} else {
			targetDegree = 450 - tmpStart;
		}

		return targetDegree;
	}

	/***********************************************************************
	 * Description: 当角度改变时获取到圆环的相应部分,用于角度 正常变化的定义、时间定义等
	 * @param degree
	 * @return：　返回 int 类型，指代当前属于圆环的哪一项，-1 表示不属于任何一项
	 **********************************************************************/
	protected int getEventPart(int degree) {
		// Same search as the float overload; onDraw, onStop and rotate pass int values and so call
		// this one. With degrees {90, 180, 90}, degree 90 gives 0, 91 gives 1 and 360 gives 2.
		int currentSum = 0;
		for (int i = 0; i < this.degrees.length; ++i) {
			currentSum += this.degrees[i];
			if (currentSum >= degree) { // 该角度属于这个区块
				return i;
			}
		}

		return -1;
	}

	/***********************************************************************
	 * Description: 获取到文字当前高度
	 * @return @ int 类型高度
	 *********************************************************************** */
	public int getFontHeight() {
		int height = 0;
		textPaint.getTextSize();
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		// 文字高度：descent 到 top 的距离向上取整，再加 2
		height = (int) Math.ceil(fm.descent - fm.top) + 2;
		return height;
	}

	/***********************************************************************
	 * - Description: 设置触摸界面传递信息给另外的 插件	
	 * @param showRoundViewInfo 接口, 用于传递显示圆环的数据信息
	 ***********************************************************************/
	protected void setTouchRotationInterface(
			ShowRoundItemInfo showRoundViewInfo) {
		this.showRoundViewInfo = showRoundViewInfo;
	}

	/***********************************************************************
	 * Description: 通知动画界面的高度（动画界面的高度需要计算文字高度）
	 * @return @ int
	 **********************************************************************/
	protected int getViewHeight() {
		// RoundView uses this both as this view's layout height and as the top margin of the info
		// layout beneath it.
		return (int) (OVAL.bottom - OVAL.top + 25);
	}

	/*******************************************************************************
	 * Description: 通知动画界面的宽度
	 * 
	 * @return @ int
	 ******************************************************************************/
	protected int getViewWidth() {
		return (int) (OVAL.right - OVAL.left + 10);
	}

	/**
	 * 销毁资源
	 */
	public void releaseResources() {
		// 该 View 的高和宽只与 OVAL 相关，此处未设置
		if(mask != null && !mask.isRecycled()) {
			mask.recycle();
			mask = null;
		}
	    if(maskPaint != null) {
	    	maskPaint = null;
	    } 
	    if(textPaint != null) {
	    	textPaint = null;  // 不需要去调用接口的销毁回收方法
	    } 
	    if(paint != null) {
	    	paint = null;  // 不需要去调用接口的销毁回收方法
	    } 
	    if(names != null) {
	    	names = null;
	    } 
	    if(notes != null) {
	    	notes = null;  
	    } 
	    if(colors != null) {
	    	colors = null;  
	    } 
	    if(degrees != null) {
	    	degrees = null;  
	    } 
	    if(percents != null) {
	    	percents = null;  
	    } 
	    showRoundViewInfo  = null;  
	    if(!dataInfos.isEmpty()) {
	    	dataInfos.clear();
	    	dataInfos = null;  
	    } 
	    speed = null; 
	    pListFileLoc = null;
	    // OVAL belongs to this instance; after this call this view may not be drawn, touched or
	    // measured.
	    if(OVAL != null) {
	    	OVAL.setEmpty();
	    	OVAL = null;
	    }
	    destroyDrawingCache();  // 销毁绘图缓冲
	}
	
	private int getGap(int roundRadius)
	{
		// Example: roundRadius 255 gives 4, and anything under 120 gives the minimum of 2.
		int gap = roundRadius / 60;
		if (gap < 2)
			gap = 2;
		return gap;
	}
}
