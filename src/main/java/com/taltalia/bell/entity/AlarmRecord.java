/*
 * Holds one alarm entry as plain fields with getters and setters, and is Serializable so instances
 * can go through Java serialization. It extends TimedRecord and answers getTime from its own time
 * field, which is separate from alarm_time. The constructor fills only the event, id, info, state,
 * alarm time and device id. Image paths, device names, channel, section, user id, time and the
 * public YM field stay null or zero until set.
 */
package com.taltalia.bell.entity;

import java.io.Serializable;

public class AlarmRecord extends TimedRecord implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable as long as the class stays
	 * compatible.
	 */
	private static final long serialVersionUID = -4826959073341616431L;

	/**
	 * Public and written directly, since it has no getter or setter.
	 */
	public String YM;

	private String alarm_big_img;
	private int alarm_event;
	private String alarm_id;
	private String alarm_info;
	private String alarm_small_img;
	private int alarm_state;
	private String alarm_time;
	private int dev_chanNo;
	private String dev_id;
	private String dev_name;
	private String dev_parent_name;
	private int push_is_refuse;
	private int section;
	private String time;
	private String user_id;

	public AlarmRecord(int alarm_event, String alarm_id, String alarm_info, int alarm_state,
					   String alarm_time, String dev_id) {
		this.alarm_event = alarm_event;
		this.alarm_id = alarm_id;
		this.alarm_info = alarm_info;
		this.alarm_state = alarm_state;
		this.alarm_time = alarm_time;
		this.dev_id = dev_id;
	}

	public String getAlarm_big_img() {
		return alarm_big_img;
	}

	public int getAlarm_event() {
		return alarm_event;
	}

	public String getAlarm_id() {
		return alarm_id;
	}

	public String getAlarm_info() {
		return alarm_info;
	}

	public String getAlarm_small_img() {
		return alarm_small_img;
	}

	public int getAlarm_state() {
		return alarm_state;
	}

	public String getAlarm_time() {
		return alarm_time;
	}

	public int getDev_chanNo() {
		return dev_chanNo;
	}

	public String getDev_id() {
		return dev_id;
	}

	public String getDev_name() {
		return dev_name;
	}

	public String getDev_parent_name() {
		return dev_parent_name;
	}

	public int getPush_is_refuse() {
		return push_is_refuse;
	}

	public int getSection() {
		return section;
	}

	/**
	 * Returns time, not alarm_time; it stays null until setTime is called, because the constructor
	 * does not set it.
	 */
	@Override
	public String getTime() {
		return time;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setAlarm_big_img(String alarmBigImg) {
		alarm_big_img = alarmBigImg;
	}

	public void setAlarm_event(int alarmEvent) {
		alarm_event = alarmEvent;
	}

	public void setAlarm_id(String alarmId) {
		alarm_id = alarmId;
	}

	public void setAlarm_info(String alarmInfo) {
		alarm_info = alarmInfo;
	}

	public void setAlarm_small_img(String alarmSmallImg) {
		alarm_small_img = alarmSmallImg;
	}

	public void setAlarm_state(int alarmState) {
		alarm_state = alarmState;
	}

	public void setAlarm_time(String alarmTime) {
		alarm_time = alarmTime;
	}

	public void setDev_chanNo(int devChanNo) {
		dev_chanNo = devChanNo;
	}

	public void setDev_id(String devId) {
		dev_id = devId;
	}

	public void setDev_name(String devName) {
		dev_name = devName;
	}

	public void setDev_parent_name(String devParentName) {
		dev_parent_name = devParentName;
	}

	public void setPush_is_refuse(int pushIsRefuse) {
		push_is_refuse = pushIsRefuse;
	}

	public void setSection(int section) {
		this.section = section;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setUser_id(String userId) {
		user_id = userId;
	}

}
