/*
 * Stand-in for the camera vendor's SDK helper com.Player.web.websocket.TextRequest (used by
 * PostClient1): the JSON bodies posted to the cloud's HTTP API. Every request is
 * {"h":{"c":<command>},"b":{...}}; the body keys are listed at each method.
 */
package com.Player.web.websocket;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

class TextRequest {

    private static String request(int command, JSONObject body) {
        JSONObject header = new JSONObject(true);
        header.put("c", command);
        JSONObject request = new JSONObject(true);
        request.put("h", header);
        request.put("b", body);
        return request.toJSONString();
    }

    /** Best server: custom_flag, client_id, client_type, client_ver. */
    static String getServer1(int command, String customFlag, String clientId, int clientType, String clientVer) {
        JSONObject b = new JSONObject(true);
        b.put("custom_flag", customFlag);
        b.put("client_id", clientId);
        b.put("client_type", clientType);
        b.put("client_ver", clientVer);
        return request(command, b);
    }

    /** Login: user_id, user_pwd, app_name, app_type, area_id, app_ver. */
    static String login(int command, String user, String pwd, String appName, int appType, String areaId, String version) {
        JSONObject b = new JSONObject(true);
        b.put("user_id", user);
        b.put("user_pwd", pwd);
        b.put("app_name", appName);
        b.put("app_type", appType);
        b.put("area_id", areaId);
        b.put("app_ver", version);
        return request(command, b);
    }

    /** Online states: dev_type, dev_ids (serials). */
    static String getDevStateContent(int command, String type, List<String> devs) {
        JSONObject b = new JSONObject(true);
        b.put("dev_type", type);
        b.put("dev_ids", devs);
        return request(command, b);
    }

    /** Push user: push_token, imei, push_type, dev_name. */
    static String queryUserInfo(int command, String pushToken, String imei, int type, String devName) {
        JSONObject b = new JSONObject(true);
        b.put("push_token", pushToken);
        b.put("imei", imei);
        b.put("push_type", type);
        b.put("dev_name", devName);
        return request(command, b);
    }

    /**
     * Push registration: push_id, push_token, pure_push, yt_push, sounds, imei, enable, badge,
     * test, push_key, push_secret, dev_name.
     */
    static String setUserPush(int command, int pushId, String pushToken, int purePush, int ytPush, String sounds,
                              String imei, int enable, int badge, boolean test, String pushKey, String pushSecret,
                              String devName) {
        JSONObject b = new JSONObject(true);
        b.put("push_id", pushId);
        b.put("push_token", pushToken);
        b.put("pure_push", purePush);
        b.put("yt_push", ytPush);
        b.put("sounds", sounds);
        b.put("imei", imei);
        b.put("enable", enable);
        b.put("badge", badge);
        b.put("test", test);
        b.put("push_key", pushKey);
        b.put("push_secret", pushSecret);
        b.put("dev_name", devName);
        return request(command, b);
    }

    /** Password reset: user_pwd, card. */
    static String resetPasswordContent(int command, String pwd, String card) {
        JSONObject b = new JSONObject(true);
        b.put("user_pwd", pwd);
        b.put("card", card);
        return request(command, b);
    }
}
