/*
 * Stand-in for the camera vendor's SDK class com.Player.Source.TMp4FileInfo: what
 * PlayerCore.GetMp4FileInfo reads from a recorded clip.
 */
package com.Player.Source;

public class TMp4FileInfo {
    /** Length of the clip in milliseconds. */
    public int totaltime;
}
