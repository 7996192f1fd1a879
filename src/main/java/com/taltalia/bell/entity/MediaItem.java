package com.taltalia.bell.entity;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One snapshot or recorded clip kept on the phone.
 */
public class MediaItem implements Serializable {

    /**
     * Fixed, so instances passed between screens deserialize while the fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    public static final int TYPE_PICTURE = 0;
    public static final int TYPE_VIDEO = 1;

    private final String path;
    private final int type;
    /** Modification time of the file, ms since the epoch. */
    private final long time;

    public MediaItem(String path, int type, long time) {
        this.path = path;
        this.type = type;
        this.time = time;
    }

    public String getPath() {
        return path;
    }

    /** 0 picture, 1 video. */
    public int getType() {
        return type;
    }

    public long getTime() {
        return time;
    }

    /** The day the file was made, "yyyy-MM-dd": the grid's section header. */
    public String getDate() {
        // A new formatter per call, as SimpleDateFormat is not thread-safe; the day follows the
        // phone's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
    }
}
