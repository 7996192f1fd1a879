package com.taltalia.bell.utils;

import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

/**
 * Whether the current language is written right to left.
 */
public class LayoutDirectionHelper {

    public static boolean isRtl() {
        // Reads the default locale on every call, so language changes follow.
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }
}
