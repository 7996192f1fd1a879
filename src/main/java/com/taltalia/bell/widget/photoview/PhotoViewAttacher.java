package com.taltalia.bell.widget.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

/**
 * Adds zoom to an ImageView: pinch to zoom between 1x and 3x, double tap to zoom to 2x at the
 * tapped point and back, drag to pan a zoomed image. The image is drawn through the view's image
 * matrix: the base matrix fits the drawable into the view by the chosen scale type, and the
 * user's zoom and pan are applied on top. While the image is zoomed and can still pan sideways,
 * the parent (the pager) is kept from taking the drag.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {
    /**
     * Scales are of the user's zoom alone, on top of the fitted image: 1 is the image as the scale
     * type fits it, 3 is three times that.
     */
    private static final float MIN_SCALE = 1f;
    private static final float MID_SCALE = 2f;
    private static final float MAX_SCALE = 3f;

    private final ImageView imageView;
    private ScaleType scaleType = ScaleType.FIT_CENTER;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    /**
     * Scratch array for getScale, reused on every call.
     */
    private final float[] matrixValues = new float[9];
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        // Only MATRIX lets setImageMatrix take effect. The chosen type stays in scaleType for the
        // base fit and is put back by cleanup.
        imageView.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(imageView.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        float scale = getScale();
                        float factor = detector.getScaleFactor();
                        // The factor is cut so that the total stays within MIN..MAX.
                        float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
                        // The post-scale is the ratio that reaches the clamped target. At scale
                        // 2.5 with factor 1.5, the total of 3.75 is cut to 3, so the post-scale is
                        // 1.2 about the focus.
                        suppMatrix.postScale(target / scale, target / scale,
                                detector.getFocusX(), detector.getFocusY());
                        applyMatrix();
                        return true;
                    }
                });
        gestureDetector = new GestureDetector(imageView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        float scale = getScale();
                        // Below 2x a double tap goes to 2x; at 2x or more it goes back to 1x. At
                        // scale 1.4 the post-scale is 2 / 1.4, about 1.43.
                        float target = scale < MID_SCALE ? MID_SCALE : MIN_SCALE;
                        suppMatrix.postScale(target / scale, target / scale, e.getX(), e.getY());
                        applyMatrix();
                        return true;
                    }

                    @Override
                    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                        // Finger movement during a pinch belongs to the scale, so it does not also
                        // pan.
                        if (scaleDetector.isInProgress()) {
                            return false;
                        }
                        // The left edge is read before and after the clamp in applyMatrix. An
                        // unchanged left edge means the drag could not move the image sideways.
                        RectF before = getDisplayRect();
                        suppMatrix.postTranslate(-distanceX, -distanceY);
                        applyMatrix();
                        RectF after = getDisplayRect();
                        // When the image could not move sideways any more (an edge is reached, or
                        // it is not zoomed), the pager may take the drag and turn the page.
                        if (before != null && after != null && Math.abs(distanceX) > Math.abs(distanceY)
                                && before.left == after.left) {
                            disallowParentIntercept(false);
                        }
                        return true;
                    }
                });
        // Before the first layout the view has no size and update returns early; onLayoutChange
        // fits the image once it has one.
        update();
    }

    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        update();
    }

    /**
     * Detaches from the view: no more zoom or touch handling, and the view shows its image by the
     * chosen scale type again.
     */
    public void cleanup() {
        imageView.setOnTouchListener(null);
        imageView.removeOnLayoutChangeListener(this);
        // Drops the zoom so a later attach starts unzoomed.
        suppMatrix.reset();
        imageView.setScaleType(scaleType);
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a size change refits. update drops the zoom, so a mere move of the view keeps it.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            update();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A zoomed image keeps the drag for panning until it reaches an edge.
            disallowParentIntercept(getScale() > MIN_SCALE);
        } else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
            // A second finger starts a pinch, which the pager must not take.
            disallowParentIntercept(true);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Consuming every event, including ACTION_DOWN, keeps the rest of the gesture coming to
        // this view.
        return true;
    }

    private void disallowParentIntercept(boolean disallow) {
        ViewParent parent = imageView.getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    /**
     * Fits the current drawable into the view again and drops the user's zoom.
     */
    private void update() {
        Drawable drawable = imageView.getDrawable();
        // Sizes are of the area inside the padding, where the image matrix draws.
        int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        // With no drawable or no size there is nothing to fit; the old matrices stay as they are.
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        RectF drawableRect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
        baseMatrix.setRectToRect(drawableRect, viewRect, scaleToFit());
        // A new fit drops the user's zoom and pan.
        suppMatrix.reset();
        applyMatrix();
    }

    /** FIT_START, FIT_END and FIT_XY map to their own fit; every other type fits centred. */
    private Matrix.ScaleToFit scaleToFit() {
        switch (scaleType) {
            case FIT_START:
                return Matrix.ScaleToFit.START;
            case FIT_END:
                return Matrix.ScaleToFit.END;
            case FIT_XY:
                return Matrix.ScaleToFit.FILL;
            default:
                return Matrix.ScaleToFit.CENTER;
        }
    }

    private float getScale() {
        suppMatrix.getValues(matrixValues);
        // Only the x scale of the user's matrix is read. This code always scales x and y alike,
        // and translation does not change it.
        return matrixValues[Matrix.MSCALE_X];
    }

    private RectF getDisplayRect() {
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) {
            return null;
        }
        // Drawable pixels are mapped through the base fit first and the user's matrix second,
        // which gives view coordinates.
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        drawMatrix.mapRect(rect);
        return rect;
    }

    /**
     * Keeps the image on screen: a side larger than the view may not leave a gap at either edge,
     * and a side smaller than the view sits where the scale type puts it. Then draws it.
     */
    private void applyMatrix() {
        RectF rect = getDisplayRect();
        if (rect == null) {
            return;
        }
        int viewWidth = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
        int viewHeight = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
        // The correction goes into suppMatrix itself, so later gestures start from the clamped
        // position.
        suppMatrix.postTranslate(boundShift(rect.left, rect.right, viewWidth),
                boundShift(rect.top, rect.bottom, viewHeight));
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        imageView.setImageMatrix(drawMatrix);
    }

    /**
     * Returns the shift to add along one axis. For an 800-wide image in a 1000 view at start 50,
     * centred: free 200, shift 100 - 50 = 50.
     */
    private float boundShift(float start, float end, int viewSize) {
        float size = end - start;
        if (size <= viewSize) {
            float free = viewSize - size;
            switch (scaleType) {
                case FIT_START:
                    return -start;
                case FIT_END:
                    return free - start;
                default:
                    return free / 2 - start;
            }
        }
        // A side larger than the view: with a 1500 image at start 20 the shift is -20. With end at
        // 900 in a 1000 view the shift is +100.
        if (start > 0) {
            return -start;
        }
        if (end < viewSize) {
            return viewSize - end;
        }
        return 0;
    }
}
