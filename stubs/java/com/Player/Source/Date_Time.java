/*
 * Stand-in for the camera vendor's SDK class com.Player.Source.Date_Time: a local date and time
 * (month 1..12) for record queries.
 */
package com.Player.Source;

public class Date_Time {
    public short year;
    public short month;
    public byte day;
    public byte hour;
    public byte minute;
    public byte second;
}
