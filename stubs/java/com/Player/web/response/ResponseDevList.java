/*
 * Stand-in for the camera vendor's SDK class com.Player.web.response.ResponseDevList: the reply to
 * a node-list query (ClientCore.getNodeList); each doorbell node comes before its channel nodes.
 */
package com.Player.web.response;

import com.Player.web.websocket.Header;

import java.util.List;

public class ResponseDevList {

    public Header h;
    public Body b;

    public static class Body {
        public List<DevItemInfo> nodes;
    }
}
