/*
 * Storage-permission callback that, once granted, toggles video recording on the activity's
 * controller using the activity's current snapFileName; the super call first clears
 * talkingPermissionBusy.
 */
package com.taltalia.bell.activity;

import android.content.Context;

class RecordPermission extends PreviewActivity.PermissionRequest {
    final PreviewActivity activity;

    RecordPermission(PreviewActivity activity, Context context) {
        activity.super(context);
        this.activity = activity;
    }

    @Override
    public void onRequestPermissionSuccess() {
        super.onRequestPermissionSuccess();
        activity.player.toggleSnapVideo(activity.snapFileName);
    }
}
