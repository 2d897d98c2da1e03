/*
 * Turns touch input on the first child into zooming and panning. Pinch and double tap change
 * mScale, which onMeasure applies by remeasuring the child to its fit-to-screen size times the
 * scale. Drags and flings add up pending offsets in mXScroll and mYScroll; onLayout folds them
 * into the child's position, clamps it so that no blank edge shows or a smaller child stays
 * centred, and then resets them. Flings are stepped by a Scroller in run(), double-tap zoom by a
 * background ZoomAnimator thread calling zoomAt, and when motion stops onChildSettled is posted to
 * the UI thread.
 */
package bookreader.views;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import java.util.NoSuchElementException;

import bookreader.state.BookState;

/**
 *@description 通过重新测量子View的宽高进行页面缩放，并处理拖动、快速滑动和双击缩放。
 */
public class PageZoomLayout extends FrameLayout implements GestureDetector.OnDoubleTapListener,
		GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener,
		Runnable {

	/**
	 * Extra room in pixels on each side of the scroll bounds within which a fling is still
	 * started.
	 */
	private static final int FLING_MARGIN = 100;
	/**
	 * Pending horizontal shift of the child. It is added during the next onLayout and then reset
	 * to zero.
	 */
	private int mXScroll;
	private int mYScroll;
	private final Scroller mScroller;
	/**
	 * Last Scroller position seen by run(), so that only the change since the previous frame is
	 * added to the pending offsets.
	 */
	private int mScrollerLastX;
	private int mScrollerLastY;

	/**
	 * Current zoom factor relative to the fit-to-screen size. zoomAt keeps it between MIN_SCALE
	 * and MAX_SCALE.
	 */
	private float mScale = 1.0F;

	private static final float MIN_SCALE = 1.0F;
	private static final float MAX_SCALE = 3.0F;
	private final ScaleGestureDetector mScaleGestureDetector;
	private final GestureDetector mGestureDetector;
	private boolean mScrollDisabled;
	private boolean mUserInteracting;
	/**
	 * Copy of the last double-tap event, used by ZoomAnimator to build a synthetic ACTION_UP.
	 */
	public MotionEvent lastEvent;
	private ZoomAnimator myThread;
	private long lastTouchTime = -1;

	/**
	 * Volatile because it is written on the UI thread and polled by the ZoomAnimator thread.
	 */
	private volatile boolean stopMyThread = false;

	/**
	 * Set by a fling, or by a drag while zoomed in, so that the next ACTION_UP ends the
	 * interaction and lets the child settle.
	 */
	private boolean isFlingTap = false;
	private static final int MOVING_DIAGONALLY = 0;
	private static final int MOVING_LEFT = 1;
	private static final int MOVING_RIGHT = 2;
	private static final int MOVING_UP = 3;
	private static final int MOVING_DOWN = 4;

	public PageZoomLayout(final Context inContext) {
		super(inContext);
		this.mGestureDetector = new GestureDetector(inContext, this);
		this.mScaleGestureDetector = new ScaleGestureDetector(inContext, this);
		this.mScroller = new Scroller(inContext);
	}

	/**
	 * 判断手指滑动的方向
	 */
	private static int directionOf(final float xOffset, final float yOffset) {
		// A direction counts only when one axis exceeds twice the other. For example, (10, 3) is
		// MOVING_RIGHT, while (10, 6) is MOVING_DIAGONALLY.
		if (Math.abs(xOffset) > 2F * Math.abs(yOffset)) {
			if (xOffset > 0F) {
				return MOVING_RIGHT;
			} else {
				return MOVING_LEFT;
			}
		}
		if (Math.abs(yOffset) > 2F * Math.abs(xOffset)) {
			if (yOffset > 0F) {
				return MOVING_DOWN;
			} else {
				return MOVING_UP;
			}
		}
		return MOVING_DIAGONALLY;
	}

	/**
	 * @description 获取view的偏移点。 若该view偏移至左上，其偏移点则是左边和顶部边距；
	 *              若该view居中，则额外多一些宽度和高度，但偏移点和上面的情况保持一致。
	 * @param inRect
	 * @return
	 */
	private Point clampOffset(final Rect inRect) {
		// Picks the smallest shift that brings 0 into the allowed range. Example: with a view
		// width of 1000 and a child spanning 100 to 1600, the range is -600 to -100, so x = -100
		// and the left edge moves to 0. A child already in range gets a shift of 0.
		final int x = Math.min(Math.max(0, inRect.left), inRect.right);
		final int y = Math.min(Math.max(0, inRect.top), inRect.bottom);
		return new Point(x, y);
	}

	/**
	 * 计算view的上下左右边距。
	 * 
	 * @param left
	 * @param top
	 * @param right
	 * @param bottom
	 * @return 该矩形框，里面的值可以是负数
	 */
	private Rect getScrollBounds(final int left, final int top, final int right,
			final int bottom) {

		// Whenever we are smaller than the view, centre; otherwise, don't allow
		// white space to appear at the edges.
		int l = this.getWidth() - right;
		// The result is the range of shifts that keep the view covered: from width minus right up
		// to minus left horizontally, and the same vertically.
		int r = -left;

		int t = this.getHeight() - bottom;
		int btm = -top;

		// A child narrower than the view gives an empty range, so both ends collapse to the
		// midpoint, which centres it. Example: width 1000 and a child from 50 to 850 give l 150
		// and r -50; both become 50, and the child moves to 100.
		if (l > r) {
			l = (l + r) / 2;
			r = l;
		}

		if (t > btm) {
			t = (t + btm) / 2;
			btm = t;
		}

		return new Rect(l, t, r, btm);

	}

	public float getmScale() {
		return mScale;
	}

	public void setmScale(float mScale) {
		this.mScale = mScale;
	}

	/**
	 * 结束手势交互；若滚动已结束，则通知子View已稳定
	 */
	private void resetInteraction() {

		// Scrolling is enabled again. The settle hook is posted here only when no fling is
		// running; otherwise run() posts it once the fling ends.
		this.mScrollDisabled = false;
		this.mUserInteracting = false;

		final View child = this.getChildAt(0);

		if (child != null) {

			// Just in case the view isn't stable already
			if (this.mScroller.isFinished()) {
				this.scheduleChildSettle(child);
			}
		}
	}

	/**
	 * Zooms the first child by a given factor, zooming in on the given point.
	 */
	private synchronized void zoomAt(final float factor, final Point pivot) {

		final float oldScale = mScale;
		// scale is the factor actually applied after clamping, so zooming in further at MAX_SCALE
		// leaves the offsets unchanged.
		mScale = Math.min(Math.max(mScale * factor, MIN_SCALE), MAX_SCALE);
		final float scale = mScale / oldScale;

		final View child = this.getChildAt(0);

		if (child != null) {
			// Distance of the pivot from the child's displayed corner. Shifting by x - x * scale
			// keeps that point under the pivot: x = 200 and scale 1.5 give mXScroll -= 100. The
			// compound assignment truncates to int.
			final int x = pivot.x - (child.getLeft() + this.mXScroll);
			final int y = pivot.y - (child.getTop() + this.mYScroll);

			this.mXScroll += x - x * scale;
			this.mYScroll += y - y * scale;

			// Layout is requested through a delayed post, which also lets ZoomAnimator call this
			// method off the UI thread.
			this.postDelayed(new Runnable() {
				@Override
				public void run() {
					PageZoomLayout.this.requestLayout();
				}
			}, 100);
		}
	}

	/**
	 * Check whether the specified rectangle is close enough to the specified
	 * edge of the screen to be considered at that edge.
	 */
	private static boolean withinBoundsInDirection(final Rect inRect, final float inXOffset,
			final float inYOffset) {
		// The rectangle is a range of allowed shifts. The child can still move in the given
		// direction when 0 lies on the matching side of that range.
		switch (directionOf(inXOffset, inYOffset)) {
		case MOVING_DIAGONALLY:
			return inRect.contains(0, 0);
		case MOVING_LEFT:
			return (inRect.left <= 0);
		case MOVING_RIGHT:
			return (inRect.right >= 0);
		case MOVING_UP:
			return (inRect.top <= 0);
		case MOVING_DOWN:
			return (inRect.bottom >= 0);
		default:
			throw new NoSuchElementException();
		}
	}

	/**
	 * @description 采用缩放相应的倍数(mScale)设置view的大小。 childHeight * minScale * mScale
	 */
	private void fitChildToView(final View child) {
		// Measuring with 0, which is UNSPECIFIED mode, gives the child's natural size. Example: a
		// 1080x1920 view and a 540x1200 child give minScale 1.6, so the child is 864x1920 at scale
		// 1 and 1728x3840 at scale 2.
		child.measure(0, 0);
		final float minScale = Math
				.min((float) this.getWidth() / child.getMeasuredWidth(),
						(float) this.getHeight() / child.getMeasuredHeight());
		child.measure((int) (child.getMeasuredWidth() * minScale * mScale)
				| MeasureSpec.EXACTLY, (int) (child.getMeasuredHeight()
				* minScale * mScale)
				| MeasureSpec.EXACTLY);

	}

	/**
	 * @description 计算view的上下左右边距。和getScrollBounds方法联合使用。
	 * @param child
	 * @return
	 */
	private Rect childBounds(final View child) {
		// Uses the child's current placement plus the pending offsets, so gestures see where the
		// child will be after the next layout.
		return getScrollBounds(
				child.getLeft() + this.mXScroll,
				child.getTop() + this.mYScroll,
				child.getLeft() + child.getMeasuredWidth() + this.mXScroll,
				child.getTop() + child.getMeasuredHeight() + this.mYScroll);
	}

	/**
	 * @description 调用方法onChildSettled，主要是将图片设置成高清大图。
	 * @param child
	 */
	private void scheduleChildSettle(final View child) {
		// Posted so that onChildSettled runs on the UI thread after the current event or layout
		// work.
		this.post(new Runnable() {

			@Override
			public void run() {
				PageZoomLayout.this.onChildSettled(child);
			}
		});
	}

	/**
	 * Called when children have finished moving (fling/scale/scroll). For e.g.,
	 * this might be a good time to re-render with higher quality.
	 */
	protected void onChildSettled(final View child) {
	};

	/**
	 * Called when a child is laid out by requestLayout.
	 */
	protected void onChildLaidOut(final View view) {
	}

	@Override
	public boolean onDoubleTap(final MotionEvent e) {
		// A double tap does nothing in single-view mode.
		if (BookState.getInstance().isSingleView()) {
			return false;
		}
		// Copied so ZoomAnimator can build its ACTION_UP from it after the detector's event has
		// been passed on.
		lastEvent = MotionEvent.obtain(e);
		// A running animation is told to stop, and the UI thread waits for its thread to end, so
		// two animators never change mScale at once.
		if (myThread != null && myThread.isAlive()) {
			stopMyThread = true;
			try {
				myThread.join();
			} catch (InterruptedException ie) {
				ie.printStackTrace();
			}
		}
		if (BookState.getInstance().isPaginated()) {
			BookState.getInstance().setZoomInProgress(true);
			stopMyThread = false;
			// The current scale sets the direction: at 1 or less the animation zooms in toward 3,
			// otherwise it zooms out toward 1. The thread is a daemon, so it does not keep the
			// process alive.
			myThread = new ZoomAnimator(e.getX(), e.getY(), mScale);
			myThread.setDaemon(true);
			myThread.start();
		}
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(final MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDown(final MotionEvent e) {
		// Touching down stops any fling in progress, so the finger takes control.
		this.mScroller.forceFinished(true);
		return true;
	}

	@Override
	public boolean onFling(final MotionEvent e1, final MotionEvent e2,
			final float velocityX, final float velocityY) {
		isFlingTap = true;
		if (!this.mScrollDisabled) {
			if (!BookState.getInstance().isPaginated()) {
				return true;
			}
			final View view = this.getChildAt(0);

			if (view != null) {
				final Rect bounds = this.childBounds(view);
				// The fling starts at 0,0 and run() adds movement relative to the last position,
				// so both trackers restart at 0.
				this.mScrollerLastX = this.mScrollerLastY = 0;

				// Margin gives maximum leeway before we consider flinging a
				// scroll at the edge.

				// if (velocity < 0, scroll should be able to go negative 'til
				// the right side of
				// bounds is exposed
				// if (velocity > 0, scroll should be able to be positive 'til
				// the left side is
				// exposed
				final Rect margin = new Rect(bounds);
				// A negative inset grows the rectangle by FLING_MARGIN on every side. A fling
				// therefore starts only when the current position is within 100 px of the allowed
				// range and the child can still move that way.
				margin.inset(-PageZoomLayout.FLING_MARGIN,
						-PageZoomLayout.FLING_MARGIN);

				if (PageZoomLayout.withinBoundsInDirection(bounds, velocityX, velocityY)
						&& margin.contains(0, 0)) {
					this.mScroller.fling(0, 0, (int) velocityX,
							(int) velocityY, bounds.left, bounds.right,
							bounds.top, bounds.bottom);

					// Starts the frame loop in run().
					this.post(this);
				}
			} else {
				// simply return here.
				return true;
			}
		}
		return true;
	}

	@Override
	protected synchronized void onLayout(final boolean changed, final int l, final int t,
			final int r, final int b) {

		final View child = this.getChildAt(0);

		// Pending offsets are folded into the new position and then cleared, so each drag delta is
		// applied only once.
		final int left = child.getLeft() + this.mXScroll;
		final int top = child.getTop() + this.mYScroll;

		this.mXScroll = this.mYScroll = 0;

		final int right = left + child.getMeasuredWidth();
		final int bottom = top + child.getMeasuredHeight();

		// The child is then shifted back into bounds. This clamps pans and centres a child that is
		// smaller than the view.
		final Point corrections = this.clampOffset(this.getScrollBounds(left, top,
				right, bottom));

		child.layout(left + corrections.x, top + corrections.y, right
				+ corrections.x, bottom + corrections.y);
		this.onChildLaidOut(child);
	}

	@Override
	public void onLongPress(final MotionEvent e) {
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		final int childCount = this.getChildCount();

		for (int i = 0; i < childCount; i++) {

			final View view = this.getChildAt(i);

			// Each child is remeasured to its fit size times mScale, replacing the default
			// measurement made just above.
			this.fitChildToView(view);
		}
	}

	@Override
	public boolean onScale(final ScaleGestureDetector detector) {
		// Pinch zoom works only in paginated, multi-page mode.
		if (BookState.getInstance().isPaginated()
				&& !BookState.getInstance().isSingleView()) {
			zoomAt(detector.getScaleFactor(),
					new Point((int) detector.getFocusX(), (int) detector
							.getFocusY()));
		} else {

			return false;

		}
		return true;
	}

	@Override
	public boolean onScaleBegin(final ScaleGestureDetector detector) {
		// Any pending pan is dropped, and dragging and page flinging are blocked for the length of
		// the pinch.
		this.mXScroll = this.mYScroll = 0;
		this.mScrollDisabled = true;
		BookState.getInstance().setFlingEnabled(false);
		BookState.getInstance().setZoomInProgress(true);
		return true;
	}

	@Override
	public void onScaleEnd(final ScaleGestureDetector detector) {
		BookState.getInstance().setZoomInProgress(false);
		// Page flinging is enabled again only when the zoom is back at exactly 1.0.
		BookState.getInstance().setFlingEnabled(mScale == 1.0);
		this.resetInteraction();
	}

	@Override
	public boolean onScroll(final MotionEvent e1, final MotionEvent e2,
			final float distanceX, final float distanceY) {
		if (!this.mScrollDisabled) {
			if (!BookState.getInstance().isPaginated()) {
				return true;
			}
			// distanceX is the previous position minus the current one, so subtracting it moves
			// the child with the finger.
			this.mXScroll -= distanceX;
			this.mYScroll -= distanceY;
			if (getmScale() > MIN_SCALE) {
				isFlingTap = true;
			}

			this.requestLayout();
		}
		return true;
	}

	@Override
	public void onShowPress(final MotionEvent e) {
	};

	@Override
	public boolean onSingleTapConfirmed(final MotionEvent e) {
		if (BookState.getInstance() != null && BookState.getInstance().getBookData() != null) {
			BookState.getInstance().setToolbarOpen(!BookState.getInstance().isToolbarOpen()); 
		}

		return false;
	}

	@Override
	public boolean onSingleTapUp(final MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent ev) {
		// Outside navigation state the event is not consumed, so it passes on to other views.
		if (!BookState.getInstance().isNavigationState()) {
			return false;
		}

		if (!BookState.getInstance().isSingleView())
			try {
				// The scale detector sees every event first. The gesture detector is skipped while
				// a zoom is in progress, so a pinch or an animation is not also read as a scroll
				// or fling.
				this.mScaleGestureDetector.onTouchEvent(ev);
			} catch (Exception e) {
				e.printStackTrace();
			}

		if (!BookState.getInstance().isZoomInProgress()
				&& !BookState.getInstance().isSingleView())
			this.mGestureDetector.onTouchEvent(ev);

		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			this.mUserInteracting = true;
		}

		if (ev.getAction() == MotionEvent.ACTION_UP) {
			if (isFlingTap) {
				this.resetInteraction();
				isFlingTap = false;
			}
		}
		// A layout is requested after every event, so any pending offset is applied promptly.
		this.post(new Runnable() {
			@Override
			public void run() {
				PageZoomLayout.this.requestLayout();
			}
		});

		return true;
	}

	@Override
	public void run() {
		// Frame loop: while the Scroller runs, each step adds its movement since the last frame
		// and posts itself again. Once it finishes, the child settles unless a finger is still
		// down.
		if (this.mScroller.isFinished()) {

			if (!this.mUserInteracting) {
				final View child = this.getChildAt(0);
				if (child != null) {
					this.scheduleChildSettle(child);
				}
			}
		} else {
			this.mScroller.computeScrollOffset();

			final int x = this.mScroller.getCurrX();
			final int y = this.mScroller.getCurrY();

			this.mXScroll += x - this.mScrollerLastX;
			this.mYScroll += y - this.mScrollerLastY;

			this.mScrollerLastX = x;
			this.mScrollerLastY = y;

			this.requestLayout();
			this.post(this);
		}

	}

	/**
	 * @description 双击缩放动画
	 */
	private class ZoomAnimator extends Thread {
		/**
		 * The tap point is used as the fixed pivot, and the scale at the time of the tap chooses
		 * the direction.
		 */
		float targetScale;
		float startX;
		float startY;

		public ZoomAnimator(float targetX, float targetY, float targetScale) {
			this.startX = targetX;
			this.startY = targetY;
			this.targetScale = targetScale;
		}

		@Override
		public void run() {
			super.run();

			float mLastFocusX = startX;
			float mLastFocusY = startY;
			// Blocks dragging and marks an interaction, so run() does not settle the child partway
			// through the animation.
			mScrollDisabled = true;
			mUserInteracting = true;
			AccelerateInterpolator mInterpolator = new AccelerateInterpolator();

			PointF vFocus = new PointF();
			final Point pivot = new Point();

			float scaleFactor = 0f;
			vFocus.set(mLastFocusX, mLastFocusY);

			// Zooming in by 1% per step from 1 to 3 takes about 111 steps; zooming out by 2% per
			// step from 3 to 1 takes about 55. zoomAt clamps the scale, so each loop stops exactly
			// at its limit.
			if (targetScale <= 1) {
				scaleFactor = 1.01f;
			} else {
				scaleFactor = 0.98f;
			}

			if (scaleFactor > 1) {
				for (; mScale < 3.0;) {
					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (stopMyThread) {
						break;
					}
					pivot.set(Math.round(vFocus.x), Math.round(vFocus.y));
					PageZoomLayout.this.zoomAt(scaleFactor, pivot);

				}
			} else {
				for (; mScale > 1.00;) {
					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (stopMyThread) {
						break;
					}
					pivot.set(Math.round(vFocus.x), Math.round(vFocus.y));
					PageZoomLayout.this.zoomAt(scaleFactor, pivot);

				}
			}

			BookState.getInstance().setFlingEnabled(mScale == 1.0);
			BookState.getInstance().setZoomInProgress(false);
			mScrollDisabled = false;
			mUserInteracting = false;
			// A synthetic ACTION_UP built from the saved tap is posted to the UI thread, so
			// onTouchEvent ends the gesture as if the finger had lifted.
			final MotionEvent up = MotionEvent.obtain(lastEvent);
			PageZoomLayout.this.post(new Runnable() {
				@Override
				public void run() {
					up.setAction(MotionEvent.ACTION_UP);
					onTouchEvent(up);
					up.recycle();
				}
			});
			// Posting a post of run() queues it behind the work already posted. With the Scroller
			// idle and mUserInteracting cleared, run() then schedules onChildSettled.
			PageZoomLayout.this.post(new Runnable() {
				@Override
				public void run() {
					PageZoomLayout.this.post(PageZoomLayout.this);
				}
			});
		}
	}

}
