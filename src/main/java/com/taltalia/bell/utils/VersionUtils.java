package com.taltalia.bell.utils;

import android.content.Context;

import com.taltalia.bell.entity.Device;

/**
 * Firmware version checks.
 */
public class VersionUtils {

    /**
     * True when the latest firmware is newer than the one the doorbell runs. Versions are compared
     * number by number, ignoring letters and dots: "V1.0.3" is older than "V1.0.5", "V1.0.10"
     * newer than "V1.0.9". Unknown (null or empty) versions are never newer.
     */
    public static boolean hasNewVersion(Context context, Device device, String current, String latest) {
        if (current == null || latest == null || current.isEmpty() || latest.isEmpty()) {
            return false;
        }
        return compare(latest, current) > 0;
    }

    private static int compare(String a, String b) {
        // Leading non-digits are cut first: "V1.0.3" would otherwise split to ["", "1", "0", "3"],
        // shifting every part.
        String[] pa = a.replaceAll("^[^0-9]+", "").split("[^0-9]+");
        String[] pb = b.replaceAll("^[^0-9]+", "").split("[^0-9]+");
        int n = Math.max(pa.length, pb.length);
        for (int i = 0; i < n; i++) {
            // A missing part counts as 0, so "1.0" equals "1.0.0". A string with no digits splits
            // to [""] and reads as 0.
            long va = i < pa.length && !pa[i].isEmpty() ? Long.parseLong(pa[i]) : 0;
            long vb = i < pb.length && !pb[i].isEmpty() ? Long.parseLong(pb[i]) : 0;
            if (va != vb) {
                return va > vb ? 1 : -1;
            }
        }
        return 0;
    }
}
