/*
 * Stand-in for the camera vendor's SDK class com.Player.Core.PlayerQueryFile: a query of the
 * record files on a doorbell's SD card (the records of the stand-in table), read one by one.
 */
package com.Player.Core;

import com.Player.Source.Date_Time;
import com.Player.Source.TVideoFile;

import java.util.ArrayList;
import java.util.List;

public class PlayerQueryFile {

    public static final int NPC_D_MON_FILE_TYPE_RECORD = 0;
    public static final int NPC_D_MON_FILE_CREATE_MODE_TIMER = 0;
    public static final int NPC_D_MON_FILE_CREATE_MODE_ALARM = 1;
    public static final int NPC_D_MON_FILE_CREATE_MODE_MANUAL = 2;
    public static final int NPC_D_MON_FILE_CREATE_MODE_ALL = 3;
    public static final int NPC_D_MON_ALARM_EVENT_ALL = 0xFF;

    private final List<TVideoFile> files = new ArrayList<>();
    private int next = 0;

    /**
     * Finds the records of the node's doorbell (connecParams) that overlap start..end; returns
     * how many (0 none), or -112 offline, -102 wrong password. The stand-in records are kept
     * whatever the create mode or alarm event, and on every channel.
     */
    public int QueryFile(String connecParams, int channel, Date_Time start, Date_Time end,
                         int fileType, int createMode, int alarmEvent) {
        Release();
        return StandInDoorbell.queryRecords(connecParams, start, end, fileType, files);
    }

    /** The next file found, or null after the last. */
    public TVideoFile GetNextRecFile() {
        return next < files.size() ? files.get(next++) : null;
    }

    public void Release() {
        files.clear();
        next = 0;
    }
}
