/*
 * Stand-in for the camera vendor's SDK class com.Player.web.response.ResponseQueryAlarm: one page
 * of alarm records (ClientCore.queryAlarm). A ResponseCommon, so a failed query reaches the
 * failure path of a reply handler that checks the header.
 */
package com.Player.web.response;

public class ResponseQueryAlarm extends ResponseCommon {

    public Body b;

    public static class Body {
        public Alarm[] alarms;
    }

    public static class Alarm {
        /** 2 motion, 7 doorbell call. */
        public int alarm_event;
        public String alarm_id;
        public String alarm_info;
        public int alarm_state;
        /** "yyyy-MM-dd HH:mm:ss". */
        public String alarm_time;
        /** The cloud's device id of the channel that raised it. */
        public String dev_id;

        @Override
        public String toString() {
            return "Alarm{alarm_id=" + alarm_id + ", dev_id=" + dev_id + ", alarm_event=" + alarm_event
                    + ", alarm_time=" + alarm_time + ", alarm_state=" + alarm_state
                    + ", alarm_info=" + alarm_info + "}";
        }
    }
}
