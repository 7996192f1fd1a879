/*
 * Custom-drawn start button: onDraw paints an inset outline and a centered localized label, and
 * the outline color follows the pressed flag. onTouchEvent sets the flag on press and clears it on
 * release or cancel through updatePress, which also triggers the redraw, then hands the event to
 * View so click listeners still fire.
 */
package com.taltalia.bell.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.taltalia.qvlib.util.ScreenUtil;
import com.tantos.easyvdp.R;

/**
 * 开始按钮
 */
public class BtnBeginEp extends View{
	private Paint borderPaint = new Paint();
	private Paint textPaint = new Paint();

	public BtnBeginEp(Context context) {
		super(context);
		borderPaint = new Paint();
		textPaint = new Paint();
	}

	public BtnBeginEp(Context context, AttributeSet attrs) {
		super(context, attrs);
		borderPaint = new Paint();
		textPaint = new Paint();
	}

	public BtnBeginEp(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		borderPaint = new Paint();
		textPaint = new Paint();
	}

	/**
	 * 页面需要更新按钮的状态
	 * @param isPress 是否按下状态
	 */
	public void updatePress(boolean isPress){
		// setIsPress only stores the flag; the invalidate that follows is what makes onDraw pick
		// up the new border color.
		setIsPress(isPress);
		invalidate();
	}

	/**
	 * 绘制按钮
	 *
	 * 根据按下状态显示不同颜色
	 *
	 * @param canvas
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		if (pressed){
			borderPaint.setColor(getResources().getColor(R.color.guide_blue_tv));
		}else{
			borderPaint.setColor(Color.GRAY);
		}
		textPaint.setColor(getResources().getColor(R.color.guide_blue_tv));
		borderPaint.setAntiAlias(true);
		borderPaint.setStyle(Paint.Style.STROKE);
		// Outline inset by 3% on every side; for a 200x100 view the rectangle runs from (6,3) to
		// (194,97). Stroke style draws only the border.
		canvas.drawRect(3*width/100, 3*height/100, 97*width/100,97*height/100,borderPaint);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(ScreenUtil.sp2px(getContext(), 15.0F));
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTextAlign(Paint.Align.CENTER);
		// Center alignment makes x the middle of the text, and y at 68% of the height is the
		// baseline, e.g. 68 in a 100-pixel-high view.
		canvas.drawText(getResources().getString(R.string.GUIDE_START_NOW),width/2, height*68/100, textPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			updatePress(true);
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
			updatePress(false);
		}
		// The pressed flag is updated first, and View's own handling then still delivers clicks.
		return super.onTouchEvent(event);
	}

	private boolean pressed = false;

	public void setIsPress(boolean isPress){
		this.pressed = isPress;
	}
}
