/*
 * VideoView that sizes itself to the space the parent offers, ignoring the video's aspect ratio.
 */
package com.taltalia.bell.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.VideoView;

public class MyVideoView extends VideoView {
	public MyVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyVideoView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With a default of 0, getDefaultSize returns the spec size for EXACTLY and AT_MOST, and 0
		// for UNSPECIFIED.
		int width = getDefaultSize(0, widthMeasureSpec);/*直接使用父容器给出的宽度*/
		int height = getDefaultSize(0, heightMeasureSpec);/*直接使用父容器给出的高度*/
		setMeasuredDimension(width, height);
	}

	public void setCurScreenFlag(boolean curScreenFlag) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
}
