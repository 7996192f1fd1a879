package util;

import java.util.Locale;

/**
 * Play times as text.
 */
public class TimeFormat {

    /** Seconds as "mm:ss", or "hh:mm:ss" from one hour on: 75 gives "01:15", 3725 "01:02:05". */
    public static String formatSeconds(int seconds) {
        // Hours are not capped: 360000 gives "100:00:00".
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        int secs = seconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }
}
