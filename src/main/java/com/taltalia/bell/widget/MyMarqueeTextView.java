/*
 * Text view that keeps a marquee running by always claiming focus and forwarding only focus gains,
 * so a loss of view or window focus never reaches TextView.
 */
package com.taltalia.bell.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MyMarqueeTextView extends AppCompatTextView {
	public MyMarqueeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyMarqueeTextView(Context context) {
		super(context);
	}

	//跑马灯效果要求控件一直处于获取焦点的状态，始终返回 true 即可
	@Override
	public boolean isFocused() {
		return true;
	}

	//防止焦点状态变化
	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		if (focused) {
			super.onFocusChanged(focused, direction, previouslyFocusedRect);
		}
	}

	///防止焦点状态变化
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		if (hasWindowFocus) {
			// Only gains of window focus reach TextView; a window losing focus, for example behind
			// a dialog, is ignored.
			super.onWindowFocusChanged(hasWindowFocus);
		}
	}
}
