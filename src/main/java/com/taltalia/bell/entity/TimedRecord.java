/*
 * Base type for records that report a time string through getTime, as AlarmRecord does from its
 * own time field.
 */
package com.taltalia.bell.entity;

public abstract class TimedRecord {
    public abstract String getTime();
}
