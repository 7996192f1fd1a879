/*
 * SeekBar that ignores touch, so its progress changes only through code.
 */
package com.taltalia.bell.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class NoTrackingTouchSeekBar extends SeekBar {

	public NoTrackingTouchSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public NoTrackingTouchSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoTrackingTouchSeekBar(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event){
		// Returning false for ACTION_DOWN declines the whole gesture, so it passes to parent views
		// and the thumb never moves by touch.
		return false;
	}
}
