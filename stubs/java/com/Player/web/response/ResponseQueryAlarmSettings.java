/*
 * Stand-in for the camera vendor's SDK class com.Player.web.response.ResponseQueryAlarmSettings:
 * the reply to ClientCore.queryAlarmSettings, the alarm types armed for a channel.
 */
package com.Player.web.response;

import com.Player.web.websocket.Header;

public class ResponseQueryAlarmSettings {

    public Header h;
    public Body b;

    public static class Body {
        public Dev[] devs;
    }

    public static class Dev {
        public String dev_id;
        public int[] alarm_events;
    }
}
