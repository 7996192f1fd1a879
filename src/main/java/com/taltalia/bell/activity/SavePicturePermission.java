/*
 * Storage-permission callback that, once granted, takes a snapshot to a new image path and shows a
 * saved toast. It does this under the activity's static LOCK so it does not overlap with recording
 * or stopping; the super call first clears talkingPermissionBusy.
 */
package com.taltalia.bell.activity;

import android.content.Context;

import com.taltalia.bell.app.BellApplication;
import com.tantos.easyvdp.R;

class SavePicturePermission extends PreviewActivity.PermissionRequest {
    final PreviewActivity activity;

    SavePicturePermission(PreviewActivity activity, Context context) {
        activity.super(context);
        this.activity = activity;
    }

    @Override
    public void onRequestPermissionSuccess() {
        super.onRequestPermissionSuccess();
        synchronized (PreviewActivity.LOCK) {
            String snapFileName = BellApplication.getImagePath();
            activity.player.snapPicture(snapFileName);
            activity.showToast(R.string.DM_Pic_Saved);
        }
    }
}
