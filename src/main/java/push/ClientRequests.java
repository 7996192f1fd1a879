/*
 * Static pass-throughs that forward login and node management requests to a ClientCore instance,
 * each result going to the given Handler.
 */
package push;

import android.content.Context;
import android.os.Handler;

import com.Player.web.websocket.ClientCore;

public class ClientRequests {

    public static void loginServerAtUserId(Context sender, ClientCore client,
                                           String userId, String password, Handler handler) {
        // Only this method forwards the sender Context to ClientCore; the other methods take it
        // but pass it nowhere.
        client.loginServerAtUserId(sender, userId, password, handler);
    }

    public static void modifyNodeInfo(Context sender, ClientCore clientCore, String oldNodeName, String nodeName, int nodeType,
                                      int nodeId, String IP, String port, int protocol, String userName,
                                      String userPws, int netType, int voltType, Handler handler) {
        // Inserts a fixed 0 as the fourth ClientCore argument, after nodeType, and passes netType
        // before voltType, the reverse of this method's parameter order.
        clientCore.modifyNodeInfo(oldNodeName, nodeName, nodeType, 0, nodeId, IP, port, protocol,
                userName, userPws, netType, voltType, handler);
    }
    public static void addNodeInfo(Context sender, ClientCore clientCore, String nodeName, int nodeType, int nodeId,
                                   int belongTo, int createType, String IP, String port, int protocol,
                                   String userName, String userPws, int voltType, int netType, int channel, Handler handler) {
        // Arguments go through in the same order as this method's parameters, with voltType before
        // netType.
        clientCore.addNodeInfo(nodeName, nodeType, nodeId, belongTo, createType, IP, port, protocol, userName, userPws, voltType, netType, channel, handler);
    }
    public static void deleteNodeInfo(Context sender, ClientCore clientCore, String nodeName, int nodeType, int nodeId, Handler handler) {
        clientCore.deleteNodeInfo(nodeName, nodeType, nodeId, handler);
    }

    public static void getNodeList(Context sender, ClientCore clientCore, int nodeType, int belongTo, int index, Handler handler) {
        // index is forwarded unchanged; no paging or looping happens here.
        clientCore.getNodeList(nodeType, belongTo, index, handler);
    }



}
