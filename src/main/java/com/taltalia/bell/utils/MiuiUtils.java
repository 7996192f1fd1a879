/*
 * Reads a hidden platform system property through reflection, because android.os.SystemProperties
 * is not in the public SDK. MIUI counts as present when the property has any non-empty value.
 */
package com.taltalia.bell.utils;

import android.text.TextUtils;

import com.taltalia.qvlib.util.LogUtil;

import java.lang.reflect.Method;

/**
 * Detects Xiaomi's MIUI by its system property ro.miui.ui.version.name (e.g. "V12").
 */
public class MiuiUtils {

    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";

    public static boolean isMiui() {
        return !TextUtils.isEmpty(getSystemProperty(KEY_MIUI_VERSION_NAME));
    }

    private static String getSystemProperty(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class, String.class);
            // The method is static, so the receiver is null. The second argument is the default
            // for an unset key.
            return (String) get.invoke(null, key, "");
        } catch (Exception e) {
            LogUtil.e("read " + key + ": " + e);
            return "";
        }
    }
}
