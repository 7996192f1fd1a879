/*
 * ViewPager that can pass every touch event to an optional GestureDetector and that turns two
 * kinds of touch-interception exceptions into a plain "do not intercept".
 */
package com.taltalia.bell.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.taltalia.qvlib.util.LogUtil;

public class HackyViewPager extends ViewPager {

    private GestureDetector gestureDetector;

    public HackyViewPager(Context context) {
        super(context);
    }

    /**
     * The detector, when one was set, sees every event before the pager.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * If the base class throws IllegalArgumentException or ArrayIndexOutOfBoundsException while
     * checking the event, the exception is logged and false is returned. The event then stays with
     * the child view instead of crashing the touch dispatch.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            LogUtil.e("hacky viewpager error1");
            return false;
        } catch (ArrayIndexOutOfBoundsException e) {
            LogUtil.e("hacky viewpager error2");
            return false;
        }
    }

    /**
     * Passing null switches detection off again, because dispatchTouchEvent skips a null detector.
     */
    public void setGestureDetector(GestureDetector gestureDetector){
        this.gestureDetector = gestureDetector;
    }
}
