/*
 * Drives a long-press drag on the bookshelf. tryDrag locks the shelf, and startDrag builds a
 * floating DragCtrlAssistant view and a DragTarget at the last touch-down point. Move events go
 * through onDragging to hit tests against the item list, which the context supplies through
 * setItems when asked. Merge and insert decisions are not made at once but posted as delayed
 * messages to a main-looper Handler, and handling any one of them drops all others pending. On up
 * or cancel the view animates into an activated item, to a side view, or back to its start, and
 * onDragFinished then clears items, context and listeners and unlocks.
 */
package com.syteria.reader.ui.general.drag;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.syteria.reader.ui.bookshelf.BookshelfFeature;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Drag controller.
 * <p>
 * DragController是拖动操作的框架层。
 * <p>拖动操作的一般流程如下：
 * <p>1. 手指按下，DragController.tryDrag()，确立长按锁定时，启动拖动：DragController.startDrag()
 * <p>2. 拖动中，可通过DragController.setItems()来设置数据容器；尚无数据容器时，调用 DragControllerContext.onDragItemsRequest()
 * <p>3. 当有合并操作，且拖动目标允许合并，调用 DragControllerContext.onDragItemMerged()
 * <p>4. 当有换位操作，调用 DragControllerContext.onDragItemInsert()
 * <p>5. 当拖动投影移出限制区域的顶部、底部：调用DragControllerContext.onDragItemsRequestMore()
 * <p>6. 拖动动画结束，回收环境，并回调 DragControllerListener.onDragEnd()
 */
public class DragController {
	
	/**
	 * Every state except Closed counts as dragging. In Pausing the floating view still follows the
	 * finger, but no listener calls or hit tests happen, and in Closing handled messages do
	 * nothing.
	 */
	public enum CtrlStatus{
		
		Dragging,		//拖动中
		Pausing,		//暂停
		Closing,		//结束中，等待动画结束
		Closed,			//完全结束
		
	}
	
	public static interface DragControllerContext{
		
		/**
		 * 当拖动中，源目标允许接受投影，且当前移动到允许的位置时，调用来合并拖动目标数据
		 * @param controller
		 * @param dragTarget	拖动目标
		 * @param currentHitItem 当前位置
		 * @param endRunnable 动画结束
		 */
		public void onDragItemMerged(DragController controller, DragTarget dragTarget, DragItem currentHitItem, Runnable endRunnable);
		
		
		/**
		 * 获取拖动目标，需调用DragController.setItems(List)方法设置数据
		 * @param controller
		 */
		public void onDragItemsRequest(DragController controller);
		
		
		/**
		 * 当拖动中，源目标允许接受投影，且当前移动到允许的位置时，调用来插入拖动目标数据
		 * @param controller
		 * @param dragTarget			拖动目标
		 * @param itemUpper				上一个拖动目标数据
		 * @param itemDown				下一个拖动目标数据
		 */
		public void onDragItemInsert(DragController controller, 
				DragTarget dragTarget, DragItem itemUpper, DragItem itemDown);
		
		/**
		 * 拖动时，滚动区域到达底部，请求更多的数据
		 * @param controller
		 * @param bottom true:拖动滚动到底部；false:拖动滚动到顶部
		 */
		public void onDragItemsRequestMore(DragController controller, boolean bottom);
	}
	
	public static interface DragControllerListener{
		
		/**
		 * 当拖动开始，提供给外部做拖动前预处理
		 */
		public void onDragStart();
		
		/**
		 * 当拖动中，提供当前状态改变的反馈信息
		 * @param x
		 * @param y
		 */
		public void onDragging(int x, int y);
		
		
		/**
		 * 当拖动完全结束，提供给外部重置
		 * @param dragTarget
		 */
		public void onDragEnd(DragTarget dragTarget);
		
		
		/**
		 * 当拖动的View拖出区域
		 * @param dragTarget
		 */
		public void onDragViewPullOut(DragTarget dragTarget);
		
		
		/**
		 * 当拖动框拖进侧面视图
		 * @param dragTarget
		 */
		public void onSideViewHit(DragTarget dragTarget, Runnable onAccept, Runnable onRefuse);
	}
	
	
	private final BookshelfFeature mFeature;
	private DragControllerContext mContext;
	/**
	 * Kept in display order: hitNearItem relies on it to find insertion neighbours, and
	 * getDraggedItem finds the source item by its Draged status.
	 */
	private List<DragItem> mItems;
	private ArrayList<DragControllerListener> mListeners;
	
	/**
	 * Set only between startDrag and onDragFinished; most methods test it for null to tell whether
	 * a drag is running.
	 */
	private DragCtrlAssistant mAssistant;
	private Rect mLimitedRect;				//滚动限制区域：滚动容器的底部rect
	private Rect mDraggedItemRect;			//原始被拖动View的当前绝对大小
	private CtrlStatus mCtrlStatus;
	/**
	 * An insert message acts only if its pair still equals this one, the pair from the latest
	 * move.
	 */
	private DragItem[] mCurrentNearItems;	//进入拖动粘贴时获得
	private boolean mIsSideViewHit;			//是否投到侧面
	
	//handler
	private final int MSG_DELAY_TIME = 300;
	private final int MSG_TRIGGER_ACTION_HIT = 0;		//是否投到书架某一个上
	private final int MSG_TRIGGER_ACTION_INSERT = 1;	//是否对换位置
	private final int MSG_TRIGGER_DRAGVIEW_PULLOUT = 2;	//是对拖出书架的提示
	private final int MSG_REQUEST_DRAGITEMS_UPWARDS = 3; //请求往上的数据
	private final int MSG_REQUEST_DRAGITEMS_DOWNWARDS = 4; //请求往下的数据
	
	/**
	 * Bound to the main looper, so every delayed message is handled on the UI thread.
	 */
	private final Handler mHandle;
	/**
	 * Item activated by the last hit message; onDragEnd merges into it only if it is still
	 * Actived.
	 */
	private DragItem mCurrentHitItem;
	/**
	 * When false, hitItem returns null, so every move takes the insert path.
	 */
	private boolean mItemMergeEnable;
	/**
	 * Raw screen point of the last ACTION_DOWN; startDrag places the floating view here, so the
	 * down event must reach this class before startDrag is called.
	 */
	private Point mDownPoint;


	public DragController(BookshelfFeature feature) {
		mFeature = feature;
		mIsSideViewHit = false;
		mItemMergeEnable = true;
		mCurrentHitItem = null;
		mDownPoint = new Point();
		mListeners = new ArrayList<DragController.DragControllerListener>();
		mHandle = new Handler(Looper.getMainLooper()){
			public void handleMessage(android.os.Message msg) {
				DragController.this.handleMessage(msg);
			}
		};
		setDragCtrlStatus(CtrlStatus.Closed);
	}
	
	public boolean isDragging(){
		// True in Dragging, Pausing and Closing, so touches and keys stay consumed through the
		// closing animation.
		return mCtrlStatus != CtrlStatus.Closed;
	}
	
	
	/**
	 * 清除所有数据
	 */
	public void clearItems(){
		if(mItems != null){
			// Empties the list object in place, so any other holder of the same list sees it
			// cleared.
			mItems.clear();
		}
		mItems = null;
	}
	
	
	/**
	 * 设置全部数据
	 * @param items
	 */
	public void setItems(List<DragItem> items) {
		// The previous list is emptied before being replaced; the dragged rect is then read again
		// from whichever new item is Draged, so the return animation aims at its current position.
		if(mItems != null){
			mItems.clear();
		}
		mItems = items;
		updateDraggedItemRect();
	}
	
	public void setLimitedRect(Rect limitedRect){
		mLimitedRect = limitedRect;
	}

	public void setDraggedItemRect(Rect draggedItemRect){
		mDraggedItemRect = draggedItemRect;
	}
	
	public void setDragTarget(DragTarget target){
		if(mAssistant != null)
			mAssistant.setDragTarget(target);
	}
	
	/**
	 * 设置拖动Item当前位置是否允许合并
	 * @param enable
	 */
	public void setItemMergeEnable(boolean enable){
		mItemMergeEnable = enable;
	}
	
	
	public void setDragCtrlStatus(CtrlStatus status){
		mCtrlStatus = status;
	}
	
	
	public void setControllerContext(DragControllerContext context){
		mContext = context;
	}
	
	public void addControllerListener(DragControllerListener listener){
		mListeners.add(listener);
	}
	
	public void removeControllerListener(DragControllerListener listener){
		mListeners.remove(listener);
	}
	
	
	/**
	 * 键盘响应，拖动中拦截按键
	 * @param event
	 * @return
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Swallows every key event while the state is not Closed.
		return isDragging();
	}
	
	/**
	 * 手势拦截，会触发onDragEnd()
	 * @param ev
	 * @return
	 */
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			// Up or cancel ends the drag even when the event is only intercepted; down records the
			// point that startDrag will use.
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				onDragEnd();
				break;
			case MotionEvent.ACTION_DOWN:
				mDownPoint.set((int)ev.getRawX(), (int)ev.getRawY());
				break;
		}
		return isDragging();
	}

	/**
	 * 手势拖动，拖动中消耗事件
	 * @param event
	 * @return
	 */
	public boolean onDragEvent(MotionEvent event) {
		// While not Closed every event is consumed, including actions other than down, up, cancel
		// and move, which do nothing.
		Boolean result = false;
		if (isDragging()) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mDownPoint.set((int)event.getRawX(), (int)event.getRawY());
					break;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					onDragEnd();
					break;
				case MotionEvent.ACTION_MOVE:
					onDragging(event);
					break;
			}
			result = true;
		}
		return result;
	}
	
	
	public boolean tryDrag(){
		// onDragFinished releases this lock through unLockBookshelf.
		return mFeature.tryLockBookshelf();
	}
	

	/**
	 * 当长按锁定既开始拖动
	 * @param sourceView			长按后获得的源视图
	 * @param dragItem				当前被长按的拖动目标数据
	 * @param dragObject			dragItem所属的UI组建数据类型： GridView、ListView（数据只能来自ListView或GridView，且必须具备比此更大的作用域，否则只会输出dragItem）
	 * @param dragItemIndex			dragItem所处的index
	 */
	public void startDrag(final View sourceView, final DragItem dragItem, Object dragObject, int dragItemIndex){
		mFeature.lockCurrentOrientation();
		// The Draged status is set on a later main-loop pass, so getDraggedItem cannot find the
		// source item until then.
		mHandle.post(new Runnable() {
			@Override
			public void run() {
				dragItem.setItemStatus(DragItemStatus.Draged);
			}
		});
		setDragCtrlStatus(CtrlStatus.Dragging);
		// Captured now so onDragEnd can animate the view back here when nothing accepts the drop.
		mDraggedItemRect = dragItem.getRectOnScreen();		//记录拖动时要恢复的大小
		mAssistant = new DragCtrlAssistant(sourceView.getContext(), sourceView, dragItem, mDownPoint.x, mDownPoint.y);
		// The target records whether this item may be merged; onDragging uses that to choose
		// between the hit and insert paths.
		setDragTarget(new DragTarget(sourceView,dragObject, dragItemIndex, dragItem.allowMerge()));
		mAssistant.showDragView(mDownPoint.x, mDownPoint.y);
		notifyDragStart();
	}
	
	
	public void setIsSideViewHit(boolean isSideViewHit){
		// Ignored when no drag is running. Entering the side view activates the floating view and
		// deactivates the hit item; leaving it resets the view only when a hit item exists that is
		// not Actived.
		if (mAssistant != null) {
			mIsSideViewHit = isSideViewHit;
			if(isSideViewHit){
				mAssistant.setStatus(DragCtrlAssistant.Status.Actived);
				if(mCurrentHitItem != null){
					mCurrentHitItem.deActive();
				}
			}else if(mCurrentHitItem != null && mCurrentHitItem.getItemStatus() != DragItemStatus.Actived){
				mAssistant.setStatus(DragCtrlAssistant.Status.Normal);
			}
		}
	}
	
	
	private Rect getDraggedItemRect(){
		if(mDraggedItemRect == null)
			updateDraggedItemRect();
		// Falls back to an empty Rect when no Draged item is known.
		return mDraggedItemRect == null ? new Rect() : mDraggedItemRect;
	}
	
	private void updateDraggedItemRect(){
		DragItem dragItem = getDraggedItem();
		if(dragItem != null){
			mDraggedItemRect = dragItem.getRectOnScreen();
		}
	}
	
	private DragItem getDraggedItem(){
		// Linear scan returning the first item whose status is Draged, or null.
		if(mItems != null){
			for(DragItem item : mItems){
	        	if(item.getItemStatus() == DragItemStatus.Draged)
	        		return item;
	        }
		}
    	return null;
	}

	
	/**
	 * 拖动完全结束
	 */
	private void onDragFinished(){
		
		//回调环境
		notifyDragEnd(mAssistant == null ? null : mAssistant.getDragTarget());
		
		//清理助手
		if(mAssistant != null){
			mAssistant.remove();
			mAssistant = null;
		}
		
		//清理上下文
		clearItems();
		// Context and listeners are dropped after every drag, so callers must set them again
		// before the next startDrag.
		mContext = null;
		mCurrentHitItem = null;
		mListeners.clear();
		mIsSideViewHit = false;
		
		//End
		mCtrlStatus = CtrlStatus.Closed;
		
		//Unlock
		mFeature.unLockBookshelf();
		// These unlocks pair with the bookshelf lock from tryDrag and the orientation lock from
		// startDrag.
		mFeature.unlockCurrentOrientation();
	}
	
	private void onDragEnd(){
		
		// Only the first up or cancel of a drag proceeds: it switches to Closing, so later calls
		// return at once, and with no assistant nothing happens.
		if(mAssistant != null && mCtrlStatus != CtrlStatus.Closing && mCtrlStatus != CtrlStatus.Closed){
			
			mCtrlStatus = CtrlStatus.Closing;
			
			//若投放到目标，启动目标的程序
			if(mContext != null && mCurrentHitItem != null && mCurrentHitItem.getItemStatus() == DragItemStatus.Actived){
				
				//目标允许合并，获取合并的Rect，执行合并
				Rect rect = mCurrentHitItem.insertItem(mAssistant.getDragTarget());
				
				mAssistant.animateDragView(rect, 0f, new Runnable() {
					@Override
					public void run() {
						
						//执行数据合并
						mCurrentHitItem.deActive();
						// The end runnable is handed to the context, so the drag finishes only
						// when the context runs it after merging.
						mContext.onDragItemMerged(DragController.this, mAssistant.getDragTarget(),
								mCurrentHitItem , getEndDragRunnable());
					}
				});
			}else{
				
				//OnSideViewHit()
				if(mIsSideViewHit){
					// The floating view hides first; listeners then either accept, which ends the
					// drag, or refuse, which animates the view back to the source rect.
					mAssistant.hide(new Runnable() {
						@Override
						public void run() {
							notifySideViewHit(mAssistant.getDragTarget(), getEndDragRunnable(), new Runnable() {
								@Override
								public void run() {
									mAssistant.animateDragView(getDraggedItemRect(), 1f, getEndDragRunnable());
								}
							});
						}
					});
				}else{
					//还原位置
					mAssistant.animateDragView(getDraggedItemRect(), 1f, getEndDragRunnable());
				}
			}
			
		}
	}
	
	private Runnable getEndDragRunnable(){
		// A fresh runnable on each call: it returns the Draged item to Normal and then tears down
		// the drag.
		return new Runnable() {
			@Override
			public void run() {
				DragItem item = getDraggedItem();
				if (item != null) {
					item.setItemStatus(DragItemStatus.Normal);
				}
				onDragFinished();
			}
		};
	}
	
	private void onDragging(MotionEvent event){
		
		if(mAssistant != null){
			// The floating view follows the finger on every move, even while Pausing.
			mAssistant.moveDragView((int) event.getRawX(), (int) event.getRawY());
			
			if(mCtrlStatus != CtrlStatus.Pausing){
				
				notifyDragging((int) event.getRawX(), (int) event.getRawY());
				
				// While the view touches or leaves the scroll limits, hit and insert tests are
				// skipped for this move.
				if(!isRequestMoreItems()){
					DragItem item = hitItem(new Point((int) event.getRawX(), (int) event.getRawY()));
					
					// The old hit item loses its highlight as soon as the finger leaves it, while
					// a new one waits for the delayed hit message.
					if(mCurrentHitItem != null && mCurrentHitItem != item){
						mCurrentHitItem.deActive();
					}
					
					if(item != null && mAssistant.getDragTarget().allowMerge()){
						
						//触碰到Item，且DragTarget允许合并
						if(item.getItemStatus() != DragItemStatus.Actived
								&& item.getItemStatus() != DragItemStatus.Draged){
							// Every qualifying move queues another message; when the earliest
							// comes due, handleMessage removes the rest, so activation happens 300
							// ms after the first such move.
							Message msg = Message.obtain(mHandle, MSG_TRIGGER_ACTION_HIT , item);
							mHandle.sendMessageDelayed(msg, MSG_DELAY_TIME);
						}
						
					}else{
						if(!mIsSideViewHit){
							// Outside the side view, a move that hits no mergeable item drops the
							// floating view back to Normal.
							mAssistant.setStatus(DragCtrlAssistant.Status.Normal);
						}
						
						//获取附近的Item
						DragItem[] currentHitItems = hitNearItem(new Point((int) event.getRawX(), (int) event.getRawY()));
						
						//延迟请求触发添加DragItem
						Message msg = Message.obtain(mHandle, MSG_TRIGGER_ACTION_INSERT, currentHitItems);
						// The pair is recorded so the insert message fires only if the latest move
						// produced the same neighbours.
						mHandle.sendMessageDelayed(msg, MSG_DELAY_TIME + 210);
						mCurrentNearItems = currentHitItems;
						
					}
				}
			}
		}
	}
	
	private DragItem hitItem(Point pos){
		// Returns the first item, in list order, whose hit rect contains the finger and overlaps
		// at least half the floating view's area; a 100 by 100 view overlapped 60 by 90, 5400 of
		// 10000, is a hit. With no list it asks the context for items and returns null.
		if(!mItemMergeEnable){
			return null;
		}
		if(mItems != null){
			Rect rect = mAssistant.getRectOnScreen();
			Rect intersectRect = new Rect();
			for(DragItem item : mItems){
				Rect hitRect = item.getHitRect();
				
				if(hitRect.contains(pos.x, pos.y)){
					intersectRect.setIntersect(item.getHitRect(), rect);
					int intersectArea = intersectRect.width() * intersectRect.height();
					int assistantArea = rect.width() * rect.height();
					if(intersectArea >= (assistantArea * 0.5)){
						return item;
					}
				}
			}
		}else{
			//获取Items
			if(mContext != null){
				mContext.onDragItemsRequest(this);
			}
		}
		
		return null;
	}
	
	
	/**
	 * 获取两个近距离Item，返回的数组会判断插入的目标：
	 * <p> * - * = [ null ] + DragItem
	 * <p> * - - *... = DragItem + null
	 * @param pos
	 * @return
	 */
	private DragItem[] hitNearItem(Point pos){
		
		// Finds the first item lying after the finger in reading order. With items A, B, C all
		// movable and the finger between A and B, index is 1 and the pair is A, B; before A it is
		// null, A; after C it is C, null. The left neighbour is moved back to the nearest movable
		// item, and null is returned when none exists, the list is empty, or it is unset, which
		// also requests items.
		if(mItems == null){
			//获取Items
			if(mContext != null){
				mContext.onDragItemsRequest(this);
			}
			return null;
		}
		
		if(mItems.size() > 0){
			
			DragItem[] currentHitItems = new DragItem[2];
			
			//获取从数组头部、直到遇到Item位置大于当前Pos的下标
			int index = 0;
			for(; index < mItems.size(); index++){
				if(isPointBeforeRect(pos, mItems.get(index).getHitRect())){
					break;
				}
			}
			
			//分三种：1.pos在第一个Item之前；2.pos在最后一个Item之后；3.在中间
			DragItem[] dragItems = null;
			if(index <= 0){
				currentHitItems[0] = null;
				
				index = 0;
				index = getNearCanMoveItemIndex(index);
				if(index < 0){
					return dragItems;
				}
				currentHitItems[1] = mItems.get(index);
			}else if(index >= mItems.size()){
				index = mItems.size() - 1;
				index = getNearCanMoveItemIndex(index);
				if(index < 0){
					return dragItems;
				}
				currentHitItems[0] = mItems.get(index);
				// If the nearest movable item is not the last, its successor becomes the right
				// neighbour.
				currentHitItems[1] = (index == mItems.size() - 1 ? null : mItems.get(index + 1));
			}else{
				index = index - 1;
				index = getNearCanMoveItemIndex(index);
				if(index < 0){
					return dragItems;
				}
				currentHitItems[0] = mItems.get(index);
				currentHitItems[1] = mItems.get(index + 1);
			}
			
			dragItems = currentHitItems;
			
			return dragItems;
		}
		
		return null;
		
	}
	
	
	/**
	 * 从index开始向前获取允许Move的Item
	 * @param lastCanMoveIndex
	 */
	private int getNearCanMoveItemIndex(int lastCanMoveIndex){
		// Scans backwards from the given index to the nearest item that allows moving; returns -1
		// when none does or the index is not below the size.
		if(mItems != null && mItems.size() > lastCanMoveIndex){
			for(int index = lastCanMoveIndex; index >= 0; index--){
				if(mItems.get(index).allowMove()){
					return index;
				}
			}
		}
		return -1;
	}
	
	
	
	/**
	 * 根据滚动区域，请求更多的数据
	 */
	private boolean isRequestMoreItems(){
		// True, which suppresses hit tests, in three cases: the view misses the limit rect
		// entirely, sending a pull-out message at once after clearing pending scroll and pull-out
		// messages; its top is above the limit's top, queuing an upward request; or its bottom is
		// below the limit's bottom, queuing a downward one. Always false with no limit rect.
		if(mAssistant != null && mLimitedRect != null){
			Rect assistantRect = mAssistant.getRectOnScreen();
			if(!Rect.intersects(mLimitedRect, assistantRect)){
				
				mHandle.removeMessages(MSG_REQUEST_DRAGITEMS_UPWARDS);
				mHandle.removeMessages(MSG_REQUEST_DRAGITEMS_DOWNWARDS);
				mHandle.removeMessages(MSG_TRIGGER_DRAGVIEW_PULLOUT);

				Message msg = Message.obtain(mHandle, MSG_TRIGGER_DRAGVIEW_PULLOUT);
				mHandle.sendMessage(msg);
				return true;
			}else if(assistantRect.top < mLimitedRect.top){
				//移动到顶部
				
				Message msg = Message.obtain(mHandle, MSG_REQUEST_DRAGITEMS_UPWARDS);
				mHandle.sendMessageDelayed(msg, MSG_DELAY_TIME * 3);
				return true;
			}else if(assistantRect.bottom > mLimitedRect.bottom){
				//移动到底部
				
				Message msg = Message.obtain(mHandle, MSG_REQUEST_DRAGITEMS_DOWNWARDS);
				mHandle.sendMessageDelayed(msg, MSG_DELAY_TIME * 3);
				return true;
			}
		}
		return false;
	}
	
	
	private boolean isPointBeforeRect(Point point, Rect rect){
		// Reading order: a point is before a rect if it is above it, or within its vertical span
		// and left of it. For a rect spanning y 100 to 200 from x 50, (20, 150) is before and (20,
		// 250) is not.
		if(point.y < rect.top) return true;
		else if(point.y >= rect.top && point.y <= rect.bottom){
			if(point.x < rect.left){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 比较数组是否相等
	 * @param a1
	 * @param a2
	 * @return
	 */
	private boolean isSameArray(DragItem[] a1, DragItem[] a2){
		boolean result = false;
		// Compares element references, not equals; a null array never matches.
		if(a1 != null && a2 != null && a1.length == a2.length){
			result = true;
			int len = a1.length;
			for(int index = 0; index < len; index++){
				if(a1[index] != a2[index]){
					result = false;
					break;
				}
			}
		}
		return result;
	}
	
	
	private void removeAllMessage(){
		mHandle.removeMessages(MSG_TRIGGER_ACTION_HIT);
		mHandle.removeMessages(MSG_TRIGGER_ACTION_INSERT);
		mHandle.removeMessages(MSG_TRIGGER_DRAGVIEW_PULLOUT);
		mHandle.removeMessages(MSG_REQUEST_DRAGITEMS_UPWARDS);
		mHandle.removeMessages(MSG_REQUEST_DRAGITEMS_DOWNWARDS);
	}
	
	
	/**
	 * Whatever message arrives, all pending ones are removed first, so each burst of queued hits,
	 * inserts and scroll requests yields one action; while Closing the message is then ignored.
	 */
	private void handleMessage(Message msg){
		
		//清空所有消息
		removeAllMessage();
		
		if(mCtrlStatus != CtrlStatus.Closing){
			switch (msg.what) {
			case MSG_TRIGGER_ACTION_HIT:
				// Ignored while the floating view is over the side view; otherwise the highlight
				// moves to the new item and the floating view is activated.
				if(!mIsSideViewHit){
					DragItem item = (DragItem) msg.obj;
					if(mCurrentHitItem != null && mCurrentHitItem != item){
						mCurrentHitItem.deActive();
					}
					item.gotoActive();
					if (mAssistant != null) {
						mAssistant.setStatus(DragCtrlAssistant.Status.Actived);
					}
					mCurrentHitItem = item;
				}
				break;
			case MSG_TRIGGER_ACTION_INSERT:
				// Acts only while Dragging and only if the queued pair still matches the latest
				// pair from onDragging.
				if(mContext != null && mAssistant != null && mCurrentNearItems != null && mCtrlStatus == CtrlStatus.Dragging){
					DragItem[] currentShowItem = (DragItem[]) msg.obj;
					
					if(currentShowItem != null && isSameArray(currentShowItem, mCurrentNearItems)){
						mContext.onDragItemInsert(this, mAssistant.getDragTarget(), currentShowItem[0], currentShowItem[1]);
					}
				}
				break;
			case MSG_TRIGGER_DRAGVIEW_PULLOUT:
				if(mAssistant != null){
					// The status is Pausing only while the listeners run, then set back to
					// Dragging.
					setDragCtrlStatus(CtrlStatus.Pausing);
					for(DragControllerListener listener : mListeners)
						listener.onDragViewPullOut(mAssistant.getDragTarget());
					setDragCtrlStatus(CtrlStatus.Dragging);
				}
				break;
			case MSG_REQUEST_DRAGITEMS_UPWARDS:
				if(mContext != null){
					// false means the view was dragged past the top; the downward case passes
					// true.
					mContext.onDragItemsRequestMore(this, false);
				}
				break;
			case MSG_REQUEST_DRAGITEMS_DOWNWARDS:
				if(mContext != null){
					mContext.onDragItemsRequestMore(this, true);
				}
				break;
			}
		}
		
	}
	
	
	private void notifyDragging(int x, int y) {
		for (DragControllerListener listener : mListeners) {
			listener.onDragging(x, y);
		}
	}
	
	private void notifyDragStart() {
		for (DragControllerListener listener : mListeners) {
			listener.onDragStart();
		}
	}
	
	private void notifyDragEnd(DragTarget dragTarget) {
		// Pending messages are dropped before listeners learn the drag has ended.
		removeAllMessage();
		for (DragControllerListener listener : mListeners) {
			listener.onDragEnd(dragTarget);
		}
	}
	
	private void notifySideViewHit(DragTarget dragTarget, Runnable onAccept, Runnable onRefuse) {
		// Pending messages are dropped so no hit or insert fires while listeners decide.
		removeAllMessage();
		for (DragControllerListener listener : mListeners) {
			listener.onSideViewHit(dragTarget, onAccept, onRefuse);
		}
	}
}
