/*
 * Holds a record type and optional start and end dates, and hands those dates out as Date_Time
 * values that carry separate year, month, day, hour, minute and second fields.
 */
package com.taltalia.bell.entity;

import com.Player.Source.Date_Time;

import java.util.Calendar;
import java.util.Date;

public class RecordTimeInfo {
    private int type;
    private Date startTime;
    private Date endTime;

    public RecordTimeInfo() {
    }

    /**
     * Splits startTime with a Calendar in the device's default time zone and locale. The month
     * gets 1 added because Calendar.MONTH counts from 0, so a date in March (MONTH 2) gives month
     * 3. Returns null while no start time is set.
     */
    public Date_Time getStartTime() {
        Date_Time date_time = new Date_Time();
        if (startTime != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(startTime);
            date_time.year = (short) calendar.get(Calendar.YEAR);
            date_time.month = (short) (1 + calendar.get(Calendar.MONTH));
            date_time.day = (byte) calendar.get(Calendar.DATE);
            date_time.hour = (byte) calendar.get(Calendar.HOUR_OF_DAY);
            date_time.minute = (byte) calendar.get(Calendar.MINUTE);
            date_time.second = (byte) calendar.get(Calendar.SECOND);
            return date_time;
        }
        return null;
    }

    public int getType() {
        return type;
    }

    /**
     * Same conversion as getStartTime but for endTime, so a date on 31 December at 23:59:59 gives
     * year, month 12, day 31, hour 23, minute 59, second 59. Returns null while no end time is
     * set.
     */
    public Date_Time getEndTime() {
        Date_Time date_time = new Date_Time();
        if (endTime != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(endTime);
            date_time.year = (short) calendar.get(Calendar.YEAR);
            date_time.month = (short) (1 + calendar.get(Calendar.MONTH));
            date_time.day = (byte) calendar.get(Calendar.DATE);
            date_time.hour = (byte) calendar.get(Calendar.HOUR_OF_DAY);
            date_time.minute = (byte) calendar.get(Calendar.MINUTE);
            date_time.second = (byte) calendar.get(Calendar.SECOND);
            return date_time;
        }
        return null;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public void setLabel(String label) {
        
    }
}
