/*
 * ImageView that reports its measured width and height to an optional listener after each measure
 * pass.
 */
package com.taltalia.bell.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MyImageView extends ImageView {

	public MyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (measureListener != null) {
			// Measuring can run several times per layout, so the listener may get repeated or
			// changing sizes.
			measureListener.onMeasured(getMeasuredWidth(),getMeasuredHeight());
		}
	}

	private OnMeasureListener measureListener;

	public void setOnMeasureListener(OnMeasureListener measureListener){
		this.measureListener = measureListener;
	}

	public interface OnMeasureListener{
		void onMeasured(int width, int height);
	}
}
