/*
 * Microphone-permission callback that turns one talk-button touch into a talk command once
 * permission is granted. Duplex mode toggles talk on a down touch, subject to a click filter.
 * Push-to-talk enables talk on down and disables it on up or cancel.
 */
package com.taltalia.bell.activity;

import android.content.Context;
import android.view.MotionEvent;

import com.taltalia.qvlib.util.ClickFilter;
import com.taltalia.qvlib.util.LogUtil;

class TalkPermission extends PreviewActivity.PermissionRequest {
    final PreviewActivity activity;
    final MotionEvent event;

    TalkPermission(PreviewActivity activity, Context context, MotionEvent event) {
        activity.super(context);
        this.activity = activity;
        this.event = event;
    }

    @Override
    public void onRequestPermissionSuccess() {
        super.onRequestPermissionSuccess();

        if (activity.duplex) {
            // The click filter can drop a duplex toggle before the event action is even checked.
            if (ClickFilter.filter()) return;
            LogUtil.i("startTalk 双向对讲");

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                activity.player.toggleTalkMode(activity.duplex);
            }
        } else {
            long current = System.currentTimeMillis();
            LogUtil.i("startTalk 单向对讲");

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // lastTalkTime is static and shared, so a down press within 500 ms of the last
                // accepted one is dropped; the matching up still disables talk.
                if (current - PreviewActivity.lastTalkTime < 500) return;
                PreviewActivity.lastTalkTime = current;

                activity.player.setPPtMode(activity.duplex);
                activity.player.setTalkEnabled(true);
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                activity.player.setPPtMode(activity.duplex);
                activity.player.setTalkEnabled(false);
            }
        }
    }
}
