/*
 * Lays its children out in one horizontal strip and slides the whole strip through scrollX. Drags
 * move it between 0 and maxScroll. On release the Scroller animates to the nearer end, and
 * computeScroll applies each step. The gesture is taken from the children only once it is clearly
 * horizontal, so taps still reach the row content.
 */
package com.yk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * A list row: the first child fills the row, the children after it (the delete view) wait to
 * its right and show when the row is dragged left. It settles open or closed on release.
 */
public class SlidingView extends ViewGroup {
	private Scroller scroller;
	private int touchSlop;
	private float downX, downY, lastX;

	public SlidingView(Context context) {
		this(context, null);
	}

	public SlidingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// The first child gets exactly the row width. Later children size themselves from
			// their layout params against an unspecified spec, so a fixed dp width stays fixed.
			int childWidth = i == 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
					: getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
							0, child.getLayoutParams().width);
			if (i == 0) {
				child.measure(childWidth, getChildMeasureSpec(heightMeasureSpec, 0,
						child.getLayoutParams().height));
				// Row height comes from the first child alone, and later children are then forced
				// to that height so they match the content row.
				height = resolveSize(child.getMeasuredHeight(), heightMeasureSpec);
			} else {
				child.measure(childWidth, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int x = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	/** Width of the views beyond the first: how far the row can slide. */
	private int maxScroll() {
		int w = 0;
		for (int i = 1; i < getChildCount(); i++)
			w += getChildAt(i).getMeasuredWidth();
		return w;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - downX);
			// Takes the gesture only once it passes touch slop and is more horizontal than
			// vertical. For example, a move 20 px across and 5 px down is taken when slop is under
			// 20.
			if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			downY = ev.getY();
			if (!scroller.isFinished())
				scroller.abortAnimation();
			return true;
		case MotionEvent.ACTION_MOVE:
			// lastX minus the current X is positive when the finger moves left, which raises
			// scrollX and reveals the right-hand views. The clamp keeps it within 0..maxScroll.
			int x = getScrollX() + (int) (lastX - ev.getX());
			scrollTo(Math.max(0, Math.min(x, maxScroll())), 0);
			lastX = ev.getX();
			if (Math.abs(ev.getX() - downX) > touchSlop)
				getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Settles at the nearer end. With a 160 px delete view, scrollX 90 opens fully and 70
			// closes.
			int target = getScrollX() > maxScroll() / 2 ? maxScroll() : 0;
			scroller.startScroll(getScrollX(), 0, target - getScrollX(), 0);
			invalidate();
			return true;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	/** Slides the row back shut at once. */
	public void ScorllRest() {
		if (!scroller.isFinished())
			scroller.abortAnimation();
		scrollTo(0, 0);
	}
}
