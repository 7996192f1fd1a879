/*
 * Custom slider that turns a horizontal drag into a step string from "0" to "99". The geometry
 * uses the screen size, not the view size: the track spans the middle 80% of the screen width. A
 * drag updates position and cloudStep. On release the pair is stored in the static selected field,
 * and the step is written to the host activity's delay text.
 */
package com.taltalia.bell.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.taltalia.bell.activity.DoorDelayActivity;
import com.taltalia.bell.entity.IdNamePair;

public class MySeekbar extends View {

	private Paint trackPaint = new Paint();
	private Paint progressPaint = new Paint();
	private Paint thumbPaint = new Paint();
	private int screenWidth;
	private int screenHeight;
	private int position;
	// The step of the start position at the left end of the track.
	private String cloudStep = "0";
	int initialPosition;
	private int step;
	public static IdNamePair selected;

	public MySeekbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		screenWidth = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		screenHeight = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
		// initialPosition is still 0 when this runs, so the thumb starts at one tenth of the
		// screen width.
		position=initialPosition ==0? screenWidth/10: initialPosition;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		trackPaint.setAntiAlias(true);
		progressPaint.setAntiAlias(true);
		thumbPaint.setAntiAlias(true);
		trackPaint.setColor(Color.GRAY);
		trackPaint.setStyle(Paint.Style.FILL);
		canvas.drawRect(screenWidth*1/10,35*screenHeight/1000,9*screenWidth/10,40*screenHeight/1000,trackPaint);
		progressPaint.setColor(0xFFF96A0E);
		progressPaint.setStyle(Paint.Style.FILL);
		canvas.drawRect(screenWidth*1/10,35*screenHeight/1000,position,40*screenHeight/1000,progressPaint);
		thumbPaint.setColor(0xFFF96A0E);
		thumbPaint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(position,40*screenHeight/1000,30*screenHeight/1000,thumbPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE:
				int x = (int) event.getX();
				// A touch left of the track sets the step to "0" and puts the thumb at the left end.
				if(x<=screenWidth/10) {
					position=screenWidth/10;
					cloudStep="0";
				}
				else{
					if(x>=9*screenWidth/10){
						x=9*screenWidth/10+1;
					}
					position=x;
					// The 80% track is split into 98 parts. With a width of 1000, x 500 gives
					// (500-100)/8.16 = 49, plus 1 is 50, and the clamped x 901 gives 98 + 1 = 99.
					step=(int)((position - screenWidth/10) / ((screenWidth*0.8)/98)) +1;
					cloudStep = Integer.toString(step);
				}
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				// The context must be a DoorDelayActivity, since the next line casts it to reach
				// its delay text view.
				selected=new IdNamePair(cloudStep,position);
				((DoorDelayActivity) getContext()).tvDelayTime.setText(cloudStep);
				break;
		}
		// Returning true for every action, ACTION_DOWN included, keeps the gesture's move and up
		// events coming to this view.
		return true;
	}

	public void setCloudStep(String step) {
		this.cloudStep = step;
	}
	public void setPosition(int position) {
		this.position = position;
	}
}
