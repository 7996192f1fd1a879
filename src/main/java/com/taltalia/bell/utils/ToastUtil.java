package com.taltalia.bell.utils;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

/**
 * Short messages shown as a snackbar at the bottom of the screen holding the anchor view.
 */
public class ToastUtil {

    /** Shows the message and returns the snackbar, so the caller can tell whether it is showing. */
    public static Snackbar show(View anchor, String message) {
        // The anchor must be in a shown layout, since the snackbar attaches to a parent found from
        // it.
        Snackbar snackbar = Snackbar.make(anchor, message, Snackbar.LENGTH_SHORT);
        snackbar.show();
        return snackbar;
    }
}
