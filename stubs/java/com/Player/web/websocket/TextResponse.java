/*
 * Stand-in for the camera vendor's SDK helper com.Player.web.websocket.TextResponse (used by
 * PostClient1): reads the cloud's JSON replies ({"h":{"e":<code>},"b":{...}}); null for a reply
 * that is not JSON of that shape.
 */
package com.Player.web.websocket;

import com.Player.Source.LogOut;
import com.Player.web.response.ResponseCommon;
import com.Player.web.response.ResponseQueryUserInfo;
import com.Player.web.response.ResponseServer1;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;

class TextResponse {

    private static <T> T parse(String what, String response, Class<T> type) {
        try {
            return JSON.parseObject(response, type);
        } catch (JSONException e) {
            LogOut.e("TextResponse", "unreadable reply to " + what + ": " + e.getMessage());
            return null;
        }
    }

    /** Reply to the best-server request `command`: b.auth_ip. */
    static ResponseServer1 getServer1(int command, String response) {
        return parse(String.valueOf(command), response, ResponseServer1.class);
    }

    static ResponseCommon responseWithNoData(String response) {
        return parse("request", response, ResponseCommon.class);
    }

    static ResponseQueryUserInfo queryUserInfo(String response) {
        return parse("queryUserInfo", response, ResponseQueryUserInfo.class);
    }
}
