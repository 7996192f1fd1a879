/*
 * Stand-in for the camera vendor's SDK class com.Player.web.response.DevItemInfo: one node of the
 * account's device tree in ResponseDevList (read by PlayNode.ChangeData).
 */
package com.Player.web.response;

public class DevItemInfo {

    public int node_id;
    /** 0 for a top-level node. */
    public int parent_node_id;
    public String node_name;
    /** TFileListNode.NODE_TYPE_*. */
    public int node_type;
    /** TFileListNode.NODE_KIND_*. */
    public int node_kind;
    public int id_type;
    public int vendor_id;
    /** 0 = direct IP, 2 = P2P. */
    public int conn_mode;
    /** The cloud's device id of the node. */
    public String dev_id;
    /** Doorbell serial. */
    public String dev_umid;
    /** Channel of a channel node, 0-based (0 on a doorbell node). */
    public int dev_ch_no;
    /** Number of channels of a doorbell node (0 on a channel node). */
    public int dev_ch_num;
    public String dev_user;
    /** The node's connection string, see TDevNodeInfor. */
    public String conn_params;
}
