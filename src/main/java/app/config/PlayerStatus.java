package app.config;

//播放器状态
public class PlayerStatus {
    /**
     * Every accessor is synchronized on the class, so reads see the latest write from any thread.
     */
    private static boolean previewing;
    private static boolean talking;
    private static int previewChannel;
    private static boolean listening;
    private static boolean playbackPaused;
    private static int playbackChannel;
    private static boolean alarmMuted;
    private static boolean intercomActive;
    private static int volumeLevel;

    /**
     * Each getter and setter locks alone; a read followed by a write is not atomic.
     */
    synchronized public static int getPreviewChannel() {
        return previewChannel;
    }

    synchronized public static int getPlaybackChannel() {
        return playbackChannel;
    }

    synchronized public static int getVolumeLevel() {
        return volumeLevel;
    }

    synchronized public static boolean getPreviewing() {
        return previewing;
    }

    synchronized public static boolean getTalking() {
        return talking;
    }

    synchronized public static boolean getListening() {
        return listening;
    }

    synchronized public static boolean getPlaybackPaused() {
        return playbackPaused;
    }

    synchronized public static boolean getAlarmMuted() {
        return alarmMuted;
    }

    synchronized public static boolean getIntercomActive() {
        return intercomActive;
    }

    /**
     * Setters only store the value; nothing else reacts to the change.
     */
    synchronized public static void setPreviewing(boolean state) {
        PlayerStatus.previewing = state;
    }

    synchronized public static void setTalking(boolean state) {
        PlayerStatus.talking = state;
    }

    synchronized public static void setListening(boolean side) {
        PlayerStatus.listening = side;
    }

    synchronized public static void setPlaybackPaused(boolean side) {
        PlayerStatus.playbackPaused = side;
    }

    synchronized public static void setAlarmMuted(boolean side) {
        PlayerStatus.alarmMuted = side;
    }

    synchronized public static void setIntercomActive(boolean side) {
        PlayerStatus.intercomActive = side;
    }

    synchronized public static void setPreviewChannel(int channel) {
        PlayerStatus.previewChannel = channel;
    }

    synchronized public static void setPlaybackChannel(int channel) {
        PlayerStatus.playbackChannel = channel;
    }

    synchronized public static void setVolumeLevel(int level) {
        PlayerStatus.volumeLevel = level;
    }
}
