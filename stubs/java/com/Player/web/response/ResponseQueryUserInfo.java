/*
 * Stand-in for the camera vendor's SDK class com.Player.web.response.ResponseQueryUserInfo: the
 * reply to a push-user query (PostClient1.queryUserInfo).
 */
package com.Player.web.response;

import com.Player.web.websocket.Header;

public class ResponseQueryUserInfo {

    public Header h;
}
