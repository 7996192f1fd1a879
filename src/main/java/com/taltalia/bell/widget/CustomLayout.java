/*
 * ViewGroup that lays its children out in a horizontal row and pans between the first two pages
 * with a Scroller animation. A slide method starts the Scroller and invalidates. Each following
 * draw calls computeScroll, which applies the current offset and invalidates again until the
 * animation ends.
 */
package com.taltalia.bell.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 滑动跳转的布局
 */
public class CustomLayout extends ViewGroup {

	private Scroller scroller;
	private int duration = 600;

	public CustomLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
	}

	public CustomLayout(Context context) {
		super(context);
		scroller = new Scroller(context);
	}

	/// 切换到上一个页签
	public void slideToPrevious() {
		// Both slides use fixed start and end points, so they move between scrollX 0 and one
		// measured width, wherever the view currently is.
		scroller.startScroll(getMeasuredWidth(), 0, -getMeasuredWidth(), 0, duration);
		invalidate();///重新刷新界面，上面一行会重新调用到computeScroll()
	}

	/// 切换到下一个页签
	public void slideToNext() {
		scroller.startScroll(0, 0, getMeasuredWidth(), 0, duration);
		invalidate();///重新刷新界面，上面一行会重新调用到computeScroll()
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			// Invalidating again requests the next frame; once computeScrollOffset returns false
			// the loop stops.
			invalidate();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Laid out on every pass, also with unchanged bounds, so added or remeasured children are
		// placed too.
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View view = getChildAt(i);
			// The left edge is the index times the child's own measured width, so children sit
			// edge to edge only when they share a width.
			view.layout(i * view.getMeasuredWidth(), 0, (i + 1) * view.getMeasuredWidth(), view.getMeasuredHeight());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			// Each child is measured against the parent's own specs, so a match_parent child gets
			// the parent's full size.
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
		}
	}
}
