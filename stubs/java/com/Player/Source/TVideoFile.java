/*
 * Stand-in for the camera vendor's SDK class com.Player.Source.TVideoFile: one record file on a
 * doorbell's SD card, as a record query returns it (start and end times, local time).
 */
package com.Player.Source;

import java.io.Serializable;

public class TVideoFile implements Serializable {
    private static final long serialVersionUID = 1L;

    public int Channel;
    public short syear;
    public short smonth;
    public byte sday;
    public byte shour;
    public byte sminute;
    public byte ssecond;
    public short eyear;
    public short emonth;
    public byte eday;
    public byte ehour;
    public byte eminute;
    public byte esecond;
    public String FileName;
    public int nFileSize;
    public int nFileType;
    public int nParam1;
    public int nParam2;
}
