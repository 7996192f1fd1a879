/*
 * Static lookup tables: two model ID strings and integer type arrays grouped as record, live,
 * alarm, playback and empty.
 */
package app.config;

public class DeviceModels {
    public final static String[] modelIds = {
            "7410",
            "9440"};
    public final static int[] recordTypes = {7, 18};
    public final static int[] liveTypes = {2};
    public final static int[] alarmTypes = {2, 7, 18};
    public final static int[] emptyTypes = {};
    public final static int[] playbackTypes = {2, 7};

}
