/*
 * Shows the device list with pull-to-refresh, reloads it through DeviceManager, queries each
 * device's state and runs a P2P tunnel check once. A refresh from onResume or a pull goes through
 * refreshDevices, then DeviceManager's callback, then handler message 0 to query states, message 1
 * to redraw and message 3 to stop the spinner. The spinner stops only once devicesLoaded and
 * tunnelReady are both true, so the list load and the tunnel check can finish in either order.
 * States are written into the shared static DeviceManager.groups, which the adapter reads.
 */
package app.ui.file;

import app.devicemanager.DeviceManager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import callback.SimpleCallback;

import com.Player.web.response.DevState;
import com.taltalia.bell.activity.AddListActivity;
import com.taltalia.bell.utils.BitmapFileUtil;
import com.taltalia.bell.utils.P2pConnectTask;
import com.taltalia.qvlib.util.LogUtil;
import com.tantos.easyvdp.R;

import java.util.List;

import app.player.PlayerManager;
import app.ui.DeviceListAdapter;

public class DeviceFragment extends BaseToastFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private View rootView;
    private SwipeRefreshLayout refreshLayout;
    private Button addDeviceButton;
    private ImageView addDeviceIcon;
    private TextView titleText, addDeviceText;
    /**
     * Set to false once the tunnel task starts, so each instance runs it at most once even if its
     * view is recreated.
     */
    private boolean needTunnelCheck = true;
    private Context context;
    private DeviceListAdapter adapter;
    private ListView deviceList;
    /**
     * Becomes true when the tunnel task either connects or fails, so a failure still lets the
     * spinner stop.
     */
    private boolean tunnelReady = false;
    /**
     * Cleared at the start of every refresh and set once the list has been redrawn.
     */
    private boolean devicesLoaded = false;

    /**
     * With devices, shows the list and the small add icon and keeps the spinner running while the
     * tunnel is not ready. Without devices, hides the list and shows the large add button with its
     * text.
     */
    private void showDeviceList(boolean hasDevices) {
        titleText.setText(R.string.TB_Device);

        if (hasDevices) {
            addDeviceButton.setVisibility(View.GONE);
            addDeviceText.setVisibility(View.GONE);
            addDeviceIcon.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.VISIBLE);
            if (!tunnelReady) {
                refreshLayout.setRefreshing(true);
            }
        } else {
            refreshLayout.setVisibility(View.GONE);
            addDeviceButton.setVisibility(View.VISIBLE);
            addDeviceText.setVisibility(View.VISIBLE);
            addDeviceIcon.setVisibility(View.GONE);
        }
    }

    private void checkTunnel() {
        if (needTunnelCheck) {
            new P2pConnectTask(PlayerManager.clientCore, new P2pConnectTask.P2pConnectCallback() {
                @Override
                public void onFailure() {
                    LogUtil.d("穿透服务器失败");
                    tunnelReady = true;
                    finishRefreshIfReady();
                }

                @Override
                public void onStart() {
                    refreshLayout.setVisibility(View.VISIBLE);
                    refreshLayout.setRefreshing(true);
                    tunnelReady = false;
                }

                @Override
                public void onConnected() {
                    LogUtil.d("穿透服务器成功");
                    tunnelReady = true;
                    finishRefreshIfReady();
                }

            }).execute();
            needTunnelCheck = false;
        }

    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, and
     * DeviceManager callbacks post message codes here rather than touching views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Ignore messages once the fragment is no longer added.
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // Without groups or when BitmapFileUtil.isNetworkConnected(activity) is false, every
                    // device gets state 0 and the list is redrawn without a query.
                    if (DeviceManager.groups.size() > 0 && BitmapFileUtil.isNetworkConnected(activity)) {
                        // updateDeviceList zeroes every state and redraws first, so the list
                        // appears before the query returns, and any device missing from the reply
                        // stays at 0.
                        updateDeviceList();
                        DeviceManager.getInstance().loadDeviceStates(context, PlayerManager.clientCore, DeviceManager.groups, new SimpleCallback() {
                            @Override
                            public void onFailure(Object e) {
                                // If the query fails, every device is shown with state 0.
                                for (int i = 0; i < DeviceManager.groups.size(); i++) {
                                    DeviceManager.groups.get(i).getDevice().getPlaynode().node.ucDevState = 0;
                                }
                                handler.sendEmptyMessage(1);
                            }

                            @Override
                            public void onSuccess(Object data) {
                                List<DevState> states = (List<DevState>) data;
                                // Each reported state is matched to a device whose umid equals its
                                // dev_id. For example, an entry matching one device with state 1
                                // sets that device to 1, and entries that match no device are
                                // dropped.
                                for (int i = 0; i < states.size(); i++) {
                                    for (int j = 0; j < DeviceManager.groups.size(); j++) {
                                        if (states.get(i).dev_id.equals(DeviceManager.groups.get(j).getDevice().getPlaynode().umid)) {
                                            DeviceManager.groups.get(j).getDevice().getPlaynode().node.ucDevState = states.get(i).state;

                                        }
                                    }
                                }
                                handler.sendEmptyMessage(1);
                            }
                        });

                    } else {
                        for (int i = 0; i < DeviceManager.groups.size(); i++) {
                            DeviceManager.groups.get(i).getDevice().getPlaynode().node.ucDevState = 0;
                        }
                        handler.sendEmptyMessage(1);
                    }
                    break;
                // Message 1 redraws from DeviceManager.groups whether the states were queried,
                // zeroed or the reload failed, and then marks the list as loaded.
                case 1:
                    if (isAdded()) {
                        adapter.setGroups(DeviceManager.groups);
                        adapter.notifyDataSetChanged();
                        showDeviceList(DeviceManager.devices.size() != 0);
                        devicesLoaded = true;
                        finishRefreshIfReady();
                    }
                    break;
                // Message 3 is sent only from finishRefreshIfReady.
                case 3:
                    refreshLayout.setRefreshing(false);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Posting message 3 instead of calling setRefreshing here routes the stop through the
     * handler's thread.
     */
    private void finishRefreshIfReady() {
        if (devicesLoaded && tunnelReady) {
            handler.sendEmptyMessage(3);
        }
    }

    private void refreshDevices() {
        // Clearing the flag first keeps a tunnel callback from stopping the spinner before the new
        // list arrives.
        devicesLoaded = false;
        refreshLayout.setRefreshing(true);
        DeviceManager.getInstance().refreshDevices(context, new SimpleCallback() {
            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                handler.sendEmptyMessage(0);
            }

            @Override
            public void onFailure(Object data) {
                // A failed reload skips the state query and redraws whatever DeviceManager.groups
                // already holds.
                handler.sendEmptyMessage(1);
            }
        });
    }

    private void initViews() {
        refreshLayout = rootView.findViewById(R.id.srl_main);
        titleText = rootView.findViewById(R.id.tv_title);
        addDeviceText = rootView.findViewById(R.id.tv_add_dev);
        addDeviceIcon = rootView.findViewById(R.id.iv_add_dev);
        addDeviceButton = rootView.findViewById(R.id.btn_add_device);
        addDeviceIcon.setOnClickListener(this);
        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
        refreshLayout.setOnRefreshListener(this);
        addDeviceButton.setOnClickListener(this);
        deviceList = rootView.findViewById(R.id.lanListview);
        // The adapter wraps the shared DeviceManager.groups list, and message 1 passes that list
        // to it again through setGroups before notifying.
        adapter = new DeviceListAdapter(activity, DeviceManager.groups);
        deviceList.setAdapter(adapter);
    }

    private void updateDeviceList() {
        for (int i = 0; i < DeviceManager.groups.size(); i++) {
            DeviceManager.groups.get(i).getDevice().getPlaynode().node.ucDevState = 0;
        }
        adapter.setGroups(DeviceManager.groups);
        adapter.notifyDataSetChanged();
        showDeviceList(DeviceManager.devices.size() != 0);
    }

    @Override
    public void onRefresh() {
        refreshDevices();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // The large add button and the small add icon both open AddListActivity.
        switch (v.getId()) {
            case R.id.btn_add_device:
            case R.id.iv_add_dev:
                Intent intent = new Intent(getActivity(), AddListActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_device, null);
        context = container.getContext();
        // initViews must run before checkTunnel, because the tunnel callbacks use refreshLayout.
        initViews();
        checkTunnel();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Drops queued messages 0, 1 and 3 so none of them run after destroy. Callbacks that
        // arrive later can still post, and handleMessage ignores those once the fragment is
        // detached.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume, including the first display, reloads the devices and their states.
        refreshDevices();
    }

}
