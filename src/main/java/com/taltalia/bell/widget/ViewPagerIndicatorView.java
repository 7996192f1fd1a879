/*
 * Draws a row of dots centered horizontally, one per page, and paints the current page in the
 * highlight color over the gray dot in its slot. Callers set the dot count with setNumber and move
 * the highlight with updateIndex, which stores the index and redraws.
 */
package com.taltalia.bell.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.taltalia.qvlib.util.ScreenUtil;
import com.tantos.easyvdp.R;

/**
 * Widget to indicate the index of ViewPager
 */
public class ViewPagerIndicatorView extends View {
	private Paint selectedPaint=new Paint();
	private Paint normalPaint=new Paint();
	private float dotSpacing = 20;///dots间距是20
	private int count = 0;///默认的容量
	private int currentIndex = 0;
	private float dotRadius = 3;///圆点的半径

	public ViewPagerIndicatorView(Context context) {
		super(context);
		selectedPaint = new Paint();
		normalPaint = new Paint();

		// Field initializers run first, so the dp values 3 and 20 are converted here, and both
		// fields hold pixels from then on.
		this.dotRadius = ScreenUtil.dip2px(context,dotRadius);
		this.dotSpacing = ScreenUtil.dip2px(context,dotSpacing);
	}

	public ViewPagerIndicatorView(Context context, AttributeSet attrs) {
		super(context,attrs);
		selectedPaint = new Paint();
		normalPaint = new Paint();

		this.dotRadius = ScreenUtil.dip2px(context,dotRadius);
		this.dotSpacing = ScreenUtil.dip2px(context,dotSpacing);
	}

	/**
	 * @param context
	 * @param attrs
	 * @param defStyle
	 * spacing  间距
	 * radius   半径
	 */
	public ViewPagerIndicatorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		selectedPaint = new Paint();
		normalPaint = new Paint();

		this.dotRadius =ScreenUtil.dip2px(context,dotRadius);
		this.dotSpacing = ScreenUtil.dip2px(context,dotSpacing);
	}

	/**
	 * setIndex alone does not redraw; this adds the invalidate. The index is not clamped, so it
	 * must lie in 0..count-1 to land on a dot.
	 */
	public void updateIndex(int index){
		setIndex(index);
		invalidate();
	}

	/**
	 * 仅外部调用获取容量
	 * @return
	 */
	public int getNumber(){
		return count;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		selectedPaint.setAntiAlias(true);
		normalPaint.setAntiAlias(true);
		selectedPaint.setColor(getResources().getColor(R.color.guide_blue_tv));
		normalPaint.setColor(Color.GRAY);
		int width = getWidth();
		int height = getHeight();
		if (count%2==0) {
			for(int i = 0;i<count;i++){
				// Even count: with 4 dots and spacing s, count/2 is 2 and x runs w/2-1.5s,
				// w/2-0.5s, w/2+0.5s, w/2+1.5s, so the middle pair straddles the center.
				float x = width/2+dotSpacing/2-(count/2*dotSpacing)+i*dotSpacing;
				canvas.drawCircle( x,height/2, dotRadius, normalPaint );
			}
			// With count 0 this branch still runs and draws only the highlight dot, at w/2 + s/2 +
			// currentIndex*s.
			canvas.drawCircle(width/2+dotSpacing/2- (count/2*dotSpacing)+(this.currentIndex)*dotSpacing , height/2, dotRadius, selectedPaint);

		}else if(1==count%2) {
			for (int i = 0; i < count; i++) {
				// Odd count: with 3 dots the middle one sits on the center, at w/2-s, w/2 and
				// w/2+s.
				float x = width / 2 - (count / 2 * dotSpacing) + i * dotSpacing;
				canvas.drawCircle(x, height / 2, dotRadius, normalPaint);
			}
			canvas.drawCircle(width / 2 - (count / 2 * dotSpacing) + (this.currentIndex) * dotSpacing, height / 2, dotRadius, selectedPaint);
		}
	}

	/**
	 * 设置当前索引
	 */
	public void setIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}

	/**
	 * 设置容量
	 */
	public void setNumber(int number) {
		this.count = number;
	}
}
