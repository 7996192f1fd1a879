/*
 * Static state for three player features: preview, talk and track. Each feature has an active
 * flag, a started flag and an int request value. Every getter and setter is synchronized on the
 * PlayerStatus class, so each single read or write is atomic and visible to other threads. A
 * caller's read followed by a write is still two separate locked steps, so another thread can
 * change the value between them.
 */
package app.config;

//播放器状态
public class PlayerStatus {
    private static boolean previewing;
    private static boolean previewStarted;
    /**
     * The same int request pattern repeats for talk and track; no method here interprets the value
     * or links it to the flags.
     */
    private static int previewRequest;
    private static boolean talking;
    private static boolean talkStarted;
    private static int talkRequest;
    private static boolean tracking;
    private static boolean trackStarted;
    private static int trackRequest;

    synchronized public static int getPreviewRequest() {
        return previewRequest;
    }

    synchronized public static int getTalkRequest() {
        return talkRequest;
    }

    synchronized public static int getTrackRequest() {
        return trackRequest;
    }

    synchronized public static boolean getPreviewing() {
        return previewing;
    }

    synchronized public static boolean getPreviewStarted() {
        return previewStarted;
    }

    synchronized public static boolean getTalking() {
        return talking;
    }

    synchronized public static boolean getTalkStarted() {
        return talkStarted;
    }

    synchronized public static boolean getTracking() {
        return tracking;
    }

    synchronized public static boolean getTrackStarted() {
        return trackStarted;
    }

    /**
     * Setters only assign their own field and never touch a paired flag, so callers must keep the
     * active and started flags consistent.
     */
    synchronized public static void setPreviewing(boolean state) {
        PlayerStatus.previewing = state;
    }

    synchronized public static void setPreviewStarted(boolean state) {
        PlayerStatus.previewStarted = state;
    }

    synchronized public static void setTalking(boolean state) {
        PlayerStatus.talking = state;
    }

    synchronized public static void setTalkStarted(boolean state) {
        PlayerStatus.talkStarted = state;
    }

    synchronized public static void setTracking(boolean state) {
        PlayerStatus.tracking = state;
    }

    synchronized public static void setTrackStarted(boolean state) {
        PlayerStatus.trackStarted = state;
    }

    synchronized public static void setPreviewRequest(int request) {
        PlayerStatus.previewRequest = request;
    }

    synchronized public static void setTalkRequest(int request) {
        PlayerStatus.talkRequest = request;
    }

    synchronized public static void setTrackRequest(int request) {
        PlayerStatus.trackRequest = request;
    }
}
