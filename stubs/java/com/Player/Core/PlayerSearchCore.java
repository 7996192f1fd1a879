/*
 * Stand-in for the camera vendor's SDK class com.Player.Core.PlayerSearchCore: the newer record
 * search (channel 0), over the same stand-in records as PlayerQueryFile.
 */
package com.Player.Core;

import android.content.Context;

import com.Player.Source.Date_Time;
import com.Player.Source.TVideoFile;

import java.util.ArrayList;
import java.util.List;

public class PlayerSearchCore {

    private final List<TVideoFile> files = new ArrayList<>();
    private int next = 0;

    public PlayerSearchCore(Context context) {
        // The stand-in searches the table in memory and keeps nothing of the context.
    }

    /**
     * Finds the records of the node's doorbell (connecParams) that overlap start..end, of any
     * create mode; returns how many (0 none), or -112 offline, -102 wrong password.
     */
    public long SearchRecFileEx(String connecParams, Date_Time start, Date_Time end, int createMode) {
        Release();
        return StandInDoorbell.queryRecords(connecParams, start, end, PlayerQueryFile.NPC_D_MON_FILE_TYPE_RECORD, files);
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
