/*
 * Stand-in for the camera vendor's SDK class com.stream.NewAllStreamParser: the stream parser a
 * PlayerClient holds, and the client-wide vendor flags. No network here, so the flags are only
 * kept.
 */
package com.stream;

public class NewAllStreamParser {

    /** Whether LAN doorbells are reached over the local UDP port. */
    public static boolean in_usLocalDevUdp = false;

    private static String vendorFlag;
    private static String vendorName;

    /** The client's special flag on the public network (flag and vendor name). */
    public static void SetVendorClientFlag(String flag, String name) {
        vendorFlag = flag;
        vendorName = name;
    }
}
