package com.taltalia.bell.widget.XRefreshView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.taltalia.qvlib.util.LogUtil;

/**
 * Pull-to-refresh and pull-to-load-more container around one scrolling child (the first child in
 * the layout). Dragging down while the child is at its top, or up while it is at its bottom,
 * moves the child with the finger; releasing past the threshold starts a refresh or a load more.
 * A spinner at the top or the bottom shows while either runs, until stopRefresh or stopLoadMore.
 */
public class XRefreshView extends FrameLayout {
    /** The pull distance, in dp, past which a release starts a refresh or a load more. */
    private static final int THRESHOLD_DP = 60;

    /**
     * The start methods return early while either flag is set, so a refresh and a load more never
     * run together.
     */
    public boolean mPullRefreshing;
    public boolean mPullLoading;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = true;
    private XRefreshViewListener listener;

    private View content;
    private ProgressBar headerProgress;
    private ProgressBar footerProgress;
    /**
     * Moves shorter than this are taps for the child, not drags.
     */
    private final int touchSlop;
    private final float threshold;
    private float downY;
    /** 1 while pulling down, -1 while pulling up, 0 when not dragging. */
    private int dragDirection;

    public XRefreshView(Context context) {
        this(context, null);
    }

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 60 dp in pixels, e.g. 180 px at density 3.0. It is compared with the child's offset,
        // which is half the finger travel, so the finger must move 360 px.
        threshold = THRESHOLD_DP * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Read before the spinners are added, so child 0 is the layout's own child. With no child,
        // content stays null and dragging stays off.
        content = getChildAt(0);
        headerProgress = addProgress(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        footerProgress = addProgress(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    private ProgressBar addProgress(int gravity) {
        ProgressBar progressBar = new ProgressBar(getContext());
        progressBar.setVisibility(View.GONE);
        // Added after the content, so the spinners draw over it.
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return progressBar;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
    }

    public void setXRefreshViewListener(XRefreshViewListener listener) {
        this.listener = listener;
    }

    /**
     * Starts a refresh from code, as a pull past the threshold does. Nothing happens while a
     * refresh or a load more is still running.
     */
    public void startRefresh() {
        if (mPullRefreshing || mPullLoading) {
            return;
        }
        // Set before the listener runs, so a listener that calls stopRefresh at once leaves the
        // view stopped.
        mPullRefreshing = true;
        headerProgress.setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    public void stopRefresh() {
        mPullRefreshing = false;
        headerProgress.setVisibility(View.GONE);
    }

    private void startLoadMore() {
        if (mPullRefreshing || mPullLoading) {
            return;
        }
        mPullLoading = true;
        footerProgress.setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    public void stopLoadMore() {
        mPullLoading = false;
        footerProgress.setVisibility(View.GONE);
    }

    /**
     * Which way a drag of dy may pull: down only at the top with refresh enabled, up only at the
     * bottom with load more enabled, and neither while a refresh or a load more runs.
     */
    private int dragDirectionFor(float dy) {
        // A move no longer than touchSlop never starts a drag, leaving taps and small moves to the
        // child.
        if (content == null || mPullRefreshing || mPullLoading || Math.abs(dy) <= touchSlop) {
            return 0;
        }
        // canScrollVertically(-1) is false only when the child cannot scroll further up, i.e. it
        // is at its top.
        if (dy > 0 && pullRefreshEnable && !content.canScrollVertically(-1)) {
            return 1;
        }
        if (dy < 0 && pullLoadEnable && !content.canScrollVertically(1)) {
            return -1;
        }
        return 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Worked out again on each move until a pull is found; once this returns true,
                // later events go to onTouchEvent instead.
                dragDirection = dragDirectionFor(ev.getY() - downY);
                break;
        }
        // Returning true takes the gesture from the child, which is sent ACTION_CANCEL.
        return dragDirection != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch, e.g. over an empty list; the drag
                // is then followed here.
                downY = ev.getY();
                dragDirection = 0;
                // Returning true is what makes the later move and up events arrive here.
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dy = ev.getY() - downY;
                // The direction is fixed once found: moving the finger back past the start holds
                // the child at 0 rather than switching to the other pull.
                if (dragDirection == 0) {
                    dragDirection = dragDirectionFor(dy);
                }
                if (dragDirection != 0) {
                    // The child follows at half the finger's speed, and only in the pull's
                    // direction.
                    float offset = dragDirection > 0 ? Math.max(dy, 0) : Math.min(dy, 0);
                    // A 240 px drag moves the child 120 px.
                    content.setTranslationY(offset / 2);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (dragDirection != 0) {
                    // Read before the animation starts, since the translation then heads back to
                    // 0.
                    float pulled = Math.abs(content.getTranslationY());
                    content.animate().translationY(0).start();
                    // A cancelled gesture only springs back; only a real release past the
                    // threshold starts work.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && pulled >= threshold) {
                        if (dragDirection > 0) {
                            LogUtil.i("XRefreshView: pulled to refresh");
                            startRefresh();
                        } else {
                            LogUtil.i("XRefreshView: pulled to load more");
                            startLoadMore();
                        }
                    }
                }
                // Cleared on every up or cancel, so the next gesture starts with no direction.
                dragDirection = 0;
                return true;
            }
        }
        // Other actions, such as a second finger, go to FrameLayout.
        return super.onTouchEvent(ev);
    }

    public interface XRefreshViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * Listener to extend when only some of the callbacks matter; the defaults only log.
     */
    public static class SimpleXRefreshListener implements XRefreshViewListener {
        @Override
        public void onRefresh() {
            LogUtil.i("XRefreshView: onRefresh");
        }

        @Override
        public void onLoadMore() {
            LogUtil.i("XRefreshView: onLoadMore");
        }
    }
}
