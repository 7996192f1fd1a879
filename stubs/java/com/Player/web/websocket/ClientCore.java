/*
 * Stand-in for the camera vendor's SDK class com.Player.web.websocket.ClientCore: the client of the
 * vendor's cloud (server connection, login, push registration, the account's device nodes, online
 * states, alarm settings and alarm records). No network: the cloud's state is kept here in memory,
 * started from the table of stand-in doorbells (StandInDoorbells; a reset of the table starts the
 * account again). Every answer reaches the caller's Handler later, on that Handler's looper, as a
 * message with what = the result code and obj = the response object, whose header h.e carries the
 * same code (200 = success).
 *
 * The account's nodes: each doorbell is a device node (parent 0, node type DEVICE, kind DEVICE,
 * device id = serial, dev_ch_num = number of channels) followed by one channel node per channel
 * (parent = the doorbell's node id, type CAMERA, kind CHANNEL, device id = serial + "_" + channel,
 * dev_ch_no = channel, 0-based, named "<doorbell name> <channel + 1>"). Node ids are given out
 * incrementally from 1.
 */
package com.Player.web.websocket;

import android.content.Context;
import android.os.Handler;

import com.Player.Source.StandInDoorbells;
import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TFileListNode;
import com.Player.web.request.P2pConnectInfo;
import com.Player.web.response.DevItemInfo;
import com.Player.web.response.DevState;
import com.Player.web.response.ResponseCommon;
import com.Player.web.response.ResponseDevList;
import com.Player.web.response.ResponseDevState;
import com.Player.web.response.ResponseQueryAlarm;
import com.Player.web.response.ResponseQueryAlarmSettings;
import com.Player.web.response.ResponseServer;
import com.taltalia.qvlib.util.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ClientCore {

    public static final int CODE_OK = 200;
    /** The request names an unknown operation or page. */
    public static final int CODE_BAD_REQUEST = 400;
    /** The request names a node or device the account does not have. */
    public static final int CODE_NOT_FOUND = 404;
    /** The doorbell is already in the account. */
    public static final int CODE_CONFLICT = 409;
    /** No cloud server was given (setupHost). */
    public static final int CODE_NO_SERVER = 503;

    /** Connection states of QueryP2pServerConnState. */
    public static final int CONN_NONE = 0;
    public static final int CONN_CONNECTED = 2;

    /** alarmSettings opcodes. */
    public static final int ALARM_ARM = 1;
    public static final int ALARM_DISARM = 2;
    public static final int ALARM_DISARM_ALL = 4;

    /** Vendor client flag and client type (setClientCustomFlag). */
    private static String clientCustomFlag;
    private static int clientCustomType;
    /** The app takes alarm pushes for doorbells it reaches on the LAN too. */
    public static boolean isSuportLocalAlarmPush;

    private static ClientCore instance;

    public static synchronized ClientCore getInstance() {
        if (instance == null) {
            instance = new ClientCore();
        }
        return instance;
    }

    public static void setClientCustomFlag(String flag, int type) {
        clientCustomFlag = flag;
        clientCustomType = type;
    }

    /** One node of the account's device tree. */
    private static class CloudNode {
        int id;
        int parent;
        String name;
        int type;
        int kind;
        int idType;
        int vendor;
        int connMode;
        String devId;
        String umid;
        String address;
        int port;
        String user;
        String pwd;
        int chNo;
        int chNum;
        int stream;

        DevItemInfo toItem() {
            DevItemInfo item = new DevItemInfo();
            item.node_id = id;
            item.parent_node_id = parent;
            item.node_name = name;
            item.node_type = type;
            item.node_kind = kind;
            item.id_type = idType;
            item.vendor_id = vendor;
            item.conn_mode = connMode;
            item.dev_id = devId;
            item.dev_umid = umid;
            item.dev_ch_no = chNo;
            item.dev_ch_num = chNum;
            item.dev_user = user;
            TDevNodeInfor info = new TDevNodeInfor();
            info.pDevId = umid;
            info.pAddress = address;
            info.devport = port;
            info.pDevUser = user;
            info.pDevPwd = pwd;
            info.iChNo = chNo;
            info.streamtype = stream;
            info.dwVendorId = vendor;
            item.conn_params = info.toConnecParams();
            return item;
        }
    }

    /** The alarm types armed for one doorbell channel, and the push token they go to. */
    private static class Armed {
        final int[] types;
        final String token;

        Armed(int[] types, String token) {
            this.types = types;
            this.token = token;
        }
    }

    private boolean localList;
    private String host;
    private int port;
    private String clientId;
    private int netType;
    private String appId;
    private String appVersion;
    private int connState = CONN_NONE;

    private String userId;
    private int pushType;
    private String pushToken;
    private String pushMode;

    /** The table the account was started from; another list means the table was reset. */
    private List<StandInDoorbells.Doorbell> table;
    private final List<CloudNode> nodes = new ArrayList<>();
    private int nextNodeId;
    /** Keyed by "serial/channel". */
    private final Map<String, Armed> armed = new HashMap<>();
    /** The doorbell channels the next alarmSettings request is for. */
    private P2pConnectInfo[] connectInfos = new P2pConnectInfo[0];

    private ClientCore() {
    }

    // ---- connection ----

    public void setLocalList(boolean localList) {
        this.localList = localList;
    }

    public synchronized void setupHost(Context context, String host, int port, String clientId, int netType,
                                       String appId, String appVersion, String extra) {
        this.host = host;
        this.port = port;
        this.clientId = clientId;
        this.netType = netType;
        this.appId = appId;
        this.appVersion = appVersion;
        connState = CONN_CONNECTED;
        LogUtil.i("ClientCore setupHost " + host + ":" + port + " app " + appId + " " + appVersion
                + " flag " + clientCustomFlag + " net " + netType + " lan " + localList);
    }

    public synchronized int QueryP2pServerConnState() {
        return connState;
    }

    /** Drops the server connection and connects again to the server setupHost gave. */
    public synchronized void restartClientCore(Context context) {
        connState = host != null ? CONN_CONNECTED : CONN_NONE;
        LogUtil.i("ClientCore restart: " + connState);
    }

    public synchronized void getCurrentBestServer(Context context, Handler handler) {
        ResponseServer response = new ResponseServer();
        response.h = new Header(host == null || host.isEmpty() ? CODE_NO_SERVER : CODE_OK);
        reply(handler, response.h.e, response);
    }

    public synchronized void loginServerAtUserId(Context context, String user, String password, Handler handler) {
        userId = user;
        LogUtil.i("ClientCore login " + user);
        reply(handler, CODE_OK, common(CODE_OK));
    }

    /** Registers (enable 1) or drops (enable 0) this phone's push token. */
    public synchronized void setUserPush(int pushType, int enable, String token, int ring, int vibrate,
                                         String pushMode, Handler handler) {
        this.pushType = pushType;
        this.pushToken = enable == 1 ? token : null;
        this.pushMode = pushMode;
        LogUtil.i("ClientCore push " + pushMode + " type " + pushType + " enable " + enable);
        reply(handler, CODE_OK, common(CODE_OK));
    }

    // ---- device nodes ----

    /**
     * Adds a doorbell under parentId (0 = top) with channelCount channel nodes.
     */
    public synchronized void addNodeInfo(String nodeName, int parentId, int nodeType, int connMode, int vendorId,
                                         String devUmid, String address, int port, String user, String pwd,
                                         int channelCount, int idType, int streamType, Handler handler) {
        loadAccount();
        int code;
        if (parentId != 0 && findNode(parentId) == null) {
            code = CODE_NOT_FOUND;
        } else if (findDoorbell(devUmid) != null) {
            code = CODE_CONFLICT;
        } else {
            addDoorbell(nodeName, parentId, nodeType, connMode, vendorId, devUmid, address, port, user, pwd,
                    channelCount, idType, streamType);
            code = CODE_OK;
        }
        LogUtil.i("ClientCore add node " + devUmid + ": " + code);
        reply(handler, code, common(code));
    }

    /**
     * Changes a node. channel is the number of channels of a doorbell node and the channel of a
     * channel node; the channel nodes themselves change only through modifyDevNum.
     */
    public synchronized void modifyNodeInfo(String nodeId, String nodeName, int nodeType, int idType, int vendorId,
                                            String devUmid, String address, int port, String user, String pwd,
                                            int channel, int streamType, Handler handler) {
        loadAccount();
        CloudNode node = findNode(nodeId);
        int code = CODE_NOT_FOUND;
        if (node != null) {
            node.name = nodeName;
            node.type = nodeType;
            node.idType = idType;
            node.vendor = vendorId;
            node.umid = devUmid;
            node.address = address;
            node.port = port;
            node.user = user;
            node.pwd = pwd;
            if (node.kind == TFileListNode.NODE_KIND_DEVICE) {
                node.chNum = channel;
            } else {
                node.chNo = channel;
            }
            node.stream = streamType;
            code = CODE_OK;
        }
        LogUtil.i("ClientCore modify node " + nodeId + ": " + code);
        reply(handler, code, common(code));
    }

    /**
     * Deletes a node, named by node id (idType 0) or by device id (idType 1); deleting it as a
     * doorbell (nodeKind DEVICE) deletes its channel nodes too.
     */
    public synchronized void deleteNodeInfo(String id, int nodeKind, int idType, Handler handler) {
        loadAccount();
        CloudNode node = idType == 0 ? findNode(id) : findByDevId(id);
        int code = CODE_NOT_FOUND;
        if (node != null) {
            if (nodeKind == TFileListNode.NODE_KIND_DEVICE) {
                for (CloudNode channel : childrenOf(node)) {
                    removeNode(channel);
                }
            }
            removeNode(node);
            code = CODE_OK;
        }
        LogUtil.i("ClientCore delete node " + id + ": " + code);
        reply(handler, code, common(code));
    }

    /**
     * Lists the nodes below parentId (0 = the whole account), each node followed by the nodes
     * below it; depth 0 = every level, n = n levels; the first `index` nodes are left out.
     */
    public synchronized void getNodeList(int depth, int parentId, int index, Handler handler) {
        loadAccount();
        ResponseDevList response = new ResponseDevList();
        if (host == null || host.isEmpty()) {
            response.h = new Header(CODE_NO_SERVER);
        } else if (parentId != 0 && findNode(parentId) == null) {
            response.h = new Header(CODE_NOT_FOUND);
        } else {
            List<DevItemInfo> items = new ArrayList<>();
            listNodes(parentId, depth, items);
            response.h = new Header(CODE_OK);
            response.b = new ResponseDevList.Body();
            response.b.nodes = new ArrayList<>(items.subList(Math.min(Math.max(index, 0), items.size()), items.size()));
        }
        reply(handler, response.h.e, response);
    }

    /** Sets a doorbell's number of channels, adding or removing its last channel nodes. */
    public synchronized void modifyDevNum(String nodeId, String devId, int channelCount, Handler handler) {
        loadAccount();
        CloudNode node = findNode(nodeId);
        int code = CODE_NOT_FOUND;
        if (node != null && node.devId.equals(devId)) {
            node.chNum = channelCount;
            List<CloudNode> channels = childrenOf(node);
            for (int ch = channels.size(); ch < channelCount; ch++) {
                addChannel(node, ch);
            }
            for (int i = channels.size() - 1; i >= channelCount && i >= 0; i--) {
                removeNode(channels.get(i));
            }
            code = CODE_OK;
        }
        LogUtil.i("ClientCore channels of " + devId + " = " + channelCount + ": " + code);
        reply(handler, code, common(code));
    }

    /** Online state (1/0) of each doorbell, by serial. */
    public synchronized void getDevState(List<String> umids, Handler handler) {
        ResponseDevState response = new ResponseDevState();
        response.h = new Header(CODE_OK);
        response.b = new ResponseDevState.Body();
        response.b.devs = new ArrayList<>();
        for (String umid : umids) {
            StandInDoorbells.Doorbell doorbell = StandInDoorbells.find(umid);
            DevState state = new DevState();
            state.dev_id = umid;
            state.state = doorbell != null && doorbell.online ? 1 : 0;
            response.b.devs.add(state);
        }
        reply(handler, CODE_OK, response);
    }

    // ---- alarm settings ----

    /** The doorbell channels the next alarmSettings request is for. */
    public synchronized void alarmSettings(P2pConnectInfo[] infos) {
        connectInfos = infos;
    }

    /** Arms (opcode 1, with types) or disarms (opcode 2) the channel of device id devId. */
    public synchronized void alarmSettings(int opcode, String token, int[] types, Handler handler, String devId) {
        loadAccount();
        String key = channelKey(devId);
        int code;
        if (key == null) {
            code = CODE_NOT_FOUND;
        } else if (opcode == ALARM_ARM) {
            armed.put(key, new Armed(types.clone(), token));
            code = CODE_OK;
        } else if (opcode == ALARM_DISARM) {
            armed.remove(key);
            code = CODE_OK;
        } else {
            code = CODE_BAD_REQUEST;
        }
        LogUtil.i("ClientCore alarm " + opcode + " " + Arrays.toString(types) + " for " + devId + ": " + code);
        reply(handler, code, common(code));
    }

    /** Opcode 4: disarms every channel armed for this push token. */
    public synchronized void alarmSettings(int opcode, String token, int[] types, Handler handler) {
        int code = CODE_BAD_REQUEST;
        if (opcode == ALARM_DISARM_ALL) {
            Iterator<Armed> it = armed.values().iterator();
            while (it.hasNext()) {
                if (String.valueOf(it.next().token).equals(String.valueOf(token))) {
                    it.remove();
                }
            }
            code = CODE_OK;
        }
        LogUtil.i("ClientCore alarm " + opcode + " for all: " + code);
        reply(handler, code, common(code));
    }

    /** The alarm types armed for the channel of device id devId (none when never armed). */
    public synchronized void queryAlarmSettings(String devId, Handler handler) {
        loadAccount();
        ResponseQueryAlarmSettings response = new ResponseQueryAlarmSettings();
        CloudNode node = findByDevId(devId);
        if (node == null) {
            response.h = new Header(CODE_NOT_FOUND);
        } else {
            Armed entry = armed.get(node.umid + "/" + node.chNo);
            ResponseQueryAlarmSettings.Dev dev = new ResponseQueryAlarmSettings.Dev();
            dev.dev_id = devId;
            dev.alarm_events = entry == null ? new int[0] : entry.types.clone();
            response.h = new Header(CODE_OK);
            response.b = new ResponseQueryAlarmSettings.Body();
            response.b.devs = new ResponseQueryAlarmSettings.Dev[]{dev};
        }
        reply(handler, response.h.e, response);
    }

    // ---- alarm records ----

    /**
     * One page (1-based, pageSize records) of the alarms of the account's doorbells, newest first
     * (none without a cloud server).
     * Each filter left null (or empty) lets everything through: time range "yyyy-MM-dd HH:mm:ss"
     * (inclusive), event types, device ids, alarm ids. A record names the doorbell's first channel
     * node (the doorbell node when it has no channel nodes).
     */
    public synchronized void queryAlarm(int page, int pageSize, String beginTime, String endTime, int[] alarmEvents,
                                        String[] devIds, String[] alarmIds, Handler handler) {
        loadAccount();
        ResponseQueryAlarm response = new ResponseQueryAlarm();
        if (host == null || host.isEmpty() || page < 1 || pageSize < 1) {
            response.h = new Header(host == null || host.isEmpty() ? CODE_NO_SERVER : CODE_BAD_REQUEST);
            reply(handler, response.h.e, response);
            return;
        }
        List<ResponseQueryAlarm.Alarm> found = new ArrayList<>();
        for (CloudNode node : nodes) {
            StandInDoorbells.Doorbell doorbell = node.kind == TFileListNode.NODE_KIND_DEVICE ? StandInDoorbells.find(node.umid) : null;
            if (doorbell == null) {
                continue;
            }
            List<CloudNode> channels = childrenOf(node);
            String devId = channels.isEmpty() ? node.devId : channels.get(0).devId;
            for (StandInDoorbells.Alarm alarm : doorbell.alarms) {
                if ((beginTime != null && alarm.time.compareTo(beginTime) < 0)
                        || (endTime != null && alarm.time.compareTo(endTime) > 0)
                        || !matches(alarmEvents, alarm.event)
                        || !matches(devIds, devId)
                        || !matches(alarmIds, alarm.id)) {
                    continue;
                }
                ResponseQueryAlarm.Alarm record = new ResponseQueryAlarm.Alarm();
                record.alarm_event = alarm.event;
                record.alarm_id = alarm.id;
                record.alarm_info = doorbell.name;
                record.alarm_state = 0;
                record.alarm_time = alarm.time;
                record.dev_id = devId;
                found.add(record);
            }
        }
        found.sort((a, b) -> {
            int byTime = b.alarm_time.compareTo(a.alarm_time);
            return byTime != 0 ? byTime : b.alarm_id.compareTo(a.alarm_id);
        });
        int from = Math.min((page - 1) * pageSize, found.size());
        int to = Math.min(from + pageSize, found.size());
        response.h = new Header(CODE_OK);
        response.b = new ResponseQueryAlarm.Body();
        response.b.alarms = found.subList(from, to).toArray(new ResponseQueryAlarm.Alarm[0]);
        reply(handler, CODE_OK, response);
    }

    /** Deletes these alarms of the account's doorbells. */
    public synchronized void deleteAlarm(String[] ids, Handler handler) {
        loadAccount();
        List<String> idList = Arrays.asList(ids);
        for (StandInDoorbells.Doorbell doorbell : accountDoorbells()) {
            doorbell.alarms.removeIf(alarm -> idList.contains(alarm.id));
        }
        reply(handler, CODE_OK, common(CODE_OK));
    }

    /** Deletes every alarm of the account's doorbells. */
    public synchronized void deleteAllAlarm(Handler handler) {
        loadAccount();
        for (StandInDoorbells.Doorbell doorbell : accountDoorbells()) {
            doorbell.alarms.clear();
        }
        reply(handler, CODE_OK, common(CODE_OK));
    }

    // ---- helpers ----

    /** The answer reaches the handler's looper later, never inside the call. */
    private static void reply(Handler handler, int code, Object response) {
        handler.sendMessage(handler.obtainMessage(code, response));
    }

    private static ResponseCommon common(int code) {
        ResponseCommon response = new ResponseCommon();
        response.h = new Header(code);
        return response;
    }

    private static boolean matches(int[] wanted, int value) {
        if (wanted == null || wanted.length == 0) {
            return true;
        }
        for (int w : wanted) {
            if (w == value) {
                return true;
            }
        }
        return false;
    }

    private static boolean matches(String[] wanted, String value) {
        return wanted == null || wanted.length == 0 || Arrays.asList(wanted).contains(value);
    }

    /** Starts the account from the table's inAccount doorbells, again after a reset of the table. */
    private void loadAccount() {
        List<StandInDoorbells.Doorbell> all = StandInDoorbells.all();
        if (all == table) {
            return;
        }
        table = all;
        nodes.clear();
        armed.clear();
        nextNodeId = 1;
        for (StandInDoorbells.Doorbell d : all) {
            if (d.inAccount) {
                addDoorbell(d.name, 0, TFileListNode.NODE_TYPE_DEVICE, 2, d.vendorId, d.serial, d.ip, d.port, d.user,
                        d.password, d.cameraChannels + d.cctvChannels, 0, 0);
            }
        }
    }

    private void addDoorbell(String name, int parentId, int nodeType, int connMode, int vendorId, String umid,
                             String address, int port, String user, String pwd, int channelCount, int idType,
                             int streamType) {
        CloudNode node = new CloudNode();
        node.id = nextNodeId++;
        node.parent = parentId;
        node.name = name;
        node.type = nodeType;
        node.kind = TFileListNode.NODE_KIND_DEVICE;
        node.idType = idType;
        node.vendor = vendorId;
        node.connMode = connMode;
        node.devId = umid;
        node.umid = umid;
        node.address = address;
        node.port = port;
        node.user = user;
        node.pwd = pwd;
        node.chNo = 0;
        node.chNum = channelCount;
        node.stream = streamType;
        nodes.add(node);
        for (int ch = 0; ch < channelCount; ch++) {
            addChannel(node, ch);
        }
    }

    private void addChannel(CloudNode doorbell, int ch) {
        CloudNode node = new CloudNode();
        node.id = nextNodeId++;
        node.parent = doorbell.id;
        node.name = doorbell.name + " " + (ch + 1);
        node.type = TFileListNode.NODE_TYPE_CAMERA;
        node.kind = TFileListNode.NODE_KIND_CHANNEL;
        node.idType = doorbell.idType;
        node.vendor = doorbell.vendor;
        node.connMode = doorbell.connMode;
        node.devId = doorbell.umid + "_" + ch;
        node.umid = doorbell.umid;
        node.address = doorbell.address;
        node.port = doorbell.port;
        node.user = doorbell.user;
        node.pwd = doorbell.pwd;
        node.chNo = ch;
        node.chNum = 0;
        node.stream = doorbell.stream;
        nodes.add(node);
    }

    private void removeNode(CloudNode node) {
        nodes.remove(node);
        if (node.kind == TFileListNode.NODE_KIND_CHANNEL) {
            armed.remove(node.umid + "/" + node.chNo);
        }
    }

    private void listNodes(int parentId, int depth, List<DevItemInfo> out) {
        for (CloudNode node : nodes) {
            if (node.parent == parentId) {
                out.add(node.toItem());
                if (depth != 1) {
                    listNodes(node.id, depth == 0 ? 0 : depth - 1, out);
                }
            }
        }
    }

    private List<CloudNode> childrenOf(CloudNode parent) {
        List<CloudNode> children = new ArrayList<>();
        for (CloudNode node : nodes) {
            if (node.parent == parent.id) {
                children.add(node);
            }
        }
        children.sort((a, b) -> a.chNo - b.chNo);
        return children;
    }

    private CloudNode findNode(int id) {
        for (CloudNode node : nodes) {
            if (node.id == id) {
                return node;
            }
        }
        return null;
    }

    private CloudNode findNode(String id) {
        try {
            return findNode(Integer.parseInt(id));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private CloudNode findByDevId(String devId) {
        for (CloudNode node : nodes) {
            if (node.devId.equals(devId)) {
                return node;
            }
        }
        return null;
    }

    private CloudNode findDoorbell(String umid) {
        for (CloudNode node : nodes) {
            if (node.kind == TFileListNode.NODE_KIND_DEVICE && node.umid.equals(umid)) {
                return node;
            }
        }
        return null;
    }

    private List<StandInDoorbells.Doorbell> accountDoorbells() {
        List<StandInDoorbells.Doorbell> list = new ArrayList<>();
        for (CloudNode node : nodes) {
            StandInDoorbells.Doorbell doorbell = node.kind == TFileListNode.NODE_KIND_DEVICE ? StandInDoorbells.find(node.umid) : null;
            if (doorbell != null) {
                list.add(doorbell);
            }
        }
        return list;
    }

    /**
     * "serial/channel" of the channel an alarm-settings request is for: from the connect info
     * given for devId, else from the account's node devId.
     */
    private String channelKey(String devId) {
        for (P2pConnectInfo info : connectInfos) {
            if (info != null && devId.equals(info.dev_id) && info.umid != null) {
                return info.umid + "/" + info.channel;
            }
        }
        CloudNode node = findByDevId(devId);
        return node == null ? null : node.umid + "/" + node.chNo;
    }
}
