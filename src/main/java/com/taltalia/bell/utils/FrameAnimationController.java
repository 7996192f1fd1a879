/*
 * Starts and stops together the frame animations shown by a group of ImageViews.
 */
package com.taltalia.bell.utils;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

public class FrameAnimationController {

    private AnimationDrawable[] drawables;

    public FrameAnimationController(Context context) {
        super();
    }
 
    /**
     * Each ImageView's drawable must be an AnimationDrawable, or the cast throws
     * ClassCastException. Calling this again replaces the whole set.
     */
    public void setViews(ImageView[] imageViews) {
        drawables = new AnimationDrawable[imageViews.length];
        for (int i = 0; i < imageViews.length; i++) {
            drawables[i] = (AnimationDrawable) imageViews[i].getDrawable();
        }
    }
 
    /**
     * setViews must run first, because this reads drawables.length. stop, by contrast, does
     * nothing when no views were set.
     */
    public void start() {
        if (drawables.length > 0) {
            for (int i = 0; i < drawables.length; i++) {
                drawables[i].start();
            }
        }
    }
 
    public void stop() {
        if (drawables != null) {
            for (int i = 0; i < drawables.length; i++) {
                drawables[i].stop();
            }
        }
    }

}
