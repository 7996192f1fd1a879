/*
 * Holds static state for the currently selected device. setCurrent stores the gid, device ID,
 * playing flag and a zero-based channel string, then logs them; for example, channel 1 becomes
 * "0". The other flags are public fields that callers read and write directly.
 */
package app.config;

import com.taltalia.qvlib.util.LogUtil;

public class CurrentDevice {
    public static String deviceGid = "";    //当前设备gid
    public static String deviceChannel;        //当前设备通道
    public static String deviceId;
    public static int streamType;
    public static boolean callPending;
    public static boolean playing;
    public static boolean connected;
    public static boolean recordLoading;
    public static String deviceModel;
    public static boolean muted;

    public static void setCurrent(String gid, String deviceId, int channel, boolean isPlaying) {
        CurrentDevice.deviceGid = gid;
        CurrentDevice.deviceChannel = channel - 1 + "";
        CurrentDevice.playing = isPlaying;
        CurrentDevice.deviceId = deviceId;
        LogUtil.i("curDeviceGid: " + deviceGid + " curDeviceChannel: " + deviceChannel + "  curIsPlayin: " + playing);
    }
}
