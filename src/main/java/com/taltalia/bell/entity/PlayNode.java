package com.taltalia.bell.entity;

import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TFileListNode;
import com.Player.web.response.DevItemInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One node of the account's device tree as the app keeps it: the SDK node, the connection string
 * the player reads, the doorbell serial (umid) and login. A doorbell node also lists its channels.
 * Serializable, since Device carries it through parcels.
 */
public class PlayNode implements Serializable {

    private static final long serialVersionUID = 1L;

    public TFileListNode node;
    /** How to reach the doorbell (see TDevNodeInfor). */
    public String connecParams;
    /** Doorbell serial. */
    public String umid;
    public String dev_user;
    /** Number of channels of a doorbell node. */
    public int dev_ch_num;

    private String name;
    private String deviceId;
    private List<PlayNode> childnodelist = new ArrayList<>();

    /**
     * Builds the node from one item of the cloud's node list. A doorbell node gets one channel
     * entry per channel (same doorbell and login, the channel's number in its connection string).
     */
    public static PlayNode ChangeData(DevItemInfo item) {
        PlayNode playNode = new PlayNode();
        TFileListNode node = new TFileListNode();
        node.dwNodeId = item.node_id;
        node.dwParentNodeId = item.parent_node_id;
        node.iNodeType = item.node_type;
        node.usVendorId = item.vendor_id;
        node.ucNodeKind = item.node_kind;
        node.id_type = item.id_type;
        node.iConnMode = item.conn_mode;
        node.sDevId = item.dev_id;
        playNode.node = node;
        playNode.name = item.node_name;
        playNode.deviceId = item.dev_id;
        playNode.connecParams = item.conn_params;
        playNode.umid = item.dev_umid;
        playNode.dev_user = item.dev_user;
        playNode.dev_ch_num = item.dev_ch_num;
        // Only device nodes get channel children; directories and cameras keep an empty list.
        if (playNode.IsDvr()) {
            // A dev_ch_num of 0 or less adds no channels.
            for (int ch = 0; ch < item.dev_ch_num; ch++) {
                playNode.childnodelist.add(playNode.channel(ch));
            }
        }
        return playNode;
    }

    /**
     * Must run after node, name, umid, dev_user and connecParams are set, since the child copies
     * them; the child gets no deviceId.
     */
    private PlayNode channel(int ch) {
        PlayNode child = new PlayNode();
        child.node = new TFileListNode();
        // No node id is set for the child; it is tied to the doorbell through its parent node id.
        child.node.dwParentNodeId = node.dwNodeId;
        child.node.iNodeType = TFileListNode.NODE_TYPE_CAMERA;
        child.node.ucNodeKind = TFileListNode.NODE_KIND_CHANNEL;
        child.node.usVendorId = node.usVendorId;
        child.node.id_type = node.id_type;
        child.node.iConnMode = node.iConnMode;
        // Names count from 1: a doorbell "Door" with two channels gives "Door 1" and "Door 2".
        child.name = name + " " + (ch + 1);
        child.umid = umid;
        child.dev_user = dev_user;
        // When the connection string cannot be turned into TDevNodeInfor, the child keeps a null
        // connecParams.
        TDevNodeInfor info = TDevNodeInfor.changeToTDevNodeInfor(connecParams, node.iConnMode);
        if (info != null) {
            // iChNo counts from 0, unlike the name.
            info.iChNo = ch;
            child.connecParams = info.toConnecParams();
        }
        return child;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public List<PlayNode> getChildnodelist() {
        return childnodelist;
    }

    public boolean isCamera() {
        return node.iNodeType == TFileListNode.NODE_TYPE_CAMERA;
    }

    public boolean IsDirectory() {
        return node.iNodeType == TFileListNode.NODE_TYPE_DIRECTORY;
    }

    public boolean IsDvr() {
        return node.iNodeType == TFileListNode.NODE_TYPE_DEVICE;
    }
}
