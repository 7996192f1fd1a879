/*
 * Finds devices on the local network and lets the user pick one to add. A search starts in
 * initData and again on each pull-to-refresh. DeviceManager reports back through a callback that
 * only posts messages: 1 carries the result list and 2 means failure. SearchHandler handles these
 * on the main thread. It stops the spinner, filters the list by UMID and swaps it into both the
 * activity's devices field and the adapter. Tapping a row sends that device's serial to
 * DeviceAddActivity. initViews gives the adapter the list made in restoreState, so restoreState
 * has to run first or getCount would dereference null.
 */
package com.taltalia.bell.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnClick;

import callback.SimpleCallback;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.entity.DeviceInfo;
import com.taltalia.qvlib.util.LogUtil;
import com.tantos.easyvdp.R;
import app.config.GlobalConfig;
import app.devicemanager.DeviceManager;
import app.player.PlayerManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists nearby devices found by a LAN search and opens DeviceAddActivity for the one tapped. The
 * list is refreshed by pull-to-refresh and by initData(), and results come back through
 * SearchHandler on the main thread.
 */
public class LanSearchActivity extends BaseActivity {
    /**
     * Assigned by LanSearchActivity_ViewBinding and set back to null by unbind, which is why
     * SearchHandler checks srlMain for null.
     */
    @BindView(R.id.lv_devices)
    ListView lvDevices;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.srl_main)
    SwipeRefreshLayout srlMain;
    @BindView(R.id.iv_cancel)
    ImageView ivCancel;

    /**
     * Replaced wholesale by each successful search, so a tapped position maps to the list the
     * adapter was last given.
     */
    private List<DeviceInfo> devices;
    private DeviceListAdapter adapter;
    /**
     * Created while the activity is constructed, so it posts to the main looper whatever thread
     * the search callback runs on.
     */
    SearchHandler handler = new SearchHandler(this);

    /**
     * 保留UMID为空或与GlobalConfig.vendorFlags中某一项相同的设备
     */
    private void filterDevices(List<DeviceInfo> sourceDevices) {
        // Builds the kept devices in a new list, then copies them back into the caller's list, so
        // the same list object stays shared with the adapter. Example: with vendorFlags {"A"} and
        // UMIDs "", "A", "B", the first two are kept. With an empty vendorFlags array, only
        // devices with an empty or null UMID survive.
        List<DeviceInfo> desDevices = new ArrayList<>();
        for (int i = 0; i < sourceDevices.size(); i++) {
            if (TextUtils.isEmpty(sourceDevices.get(i).umid)
                    || (GlobalConfig.vendorFlags.length > 0 && containsString(GlobalConfig.vendorFlags, sourceDevices.get(i).umid))) {
                desDevices.add(sourceDevices.get(i));
            }
        }
        // Mutates the list passed in rather than returning a new one; callers rely on their
        // reference now holding the filtered result.
        sourceDevices.clear();
        sourceDevices.addAll(desDevices);
    }

    /**
     * Matches exactly and case-sensitively through equals; a null UMID never gets here because
     * isEmpty already accepted it.
     */
    private boolean containsString(String[] strs, String target) {
        List<String> strList = Arrays.asList(strs);
        return strList.contains(target);
    }

    private void searchDevices() {
        // Only SearchHandler turns the spinner off, so it keeps spinning until the callback
        // reports success or failure.
        srlMain.setRefreshing(true);
        DeviceManager.getInstance().searchDevices(this, PlayerManager.clientCore, "", "", new SimpleCallback() {

            @Override
            public void onFailure(Object o) {
                // Failure carries no payload; what 2 makes the handler clear the list and show a
                // toast.
                handler.sendEmptyMessage(2);
                LogUtil.i("搜索设备失败");
                super.onFailure(o);
            }

            @Override
            public void onStart() {
                LogUtil.i("开始搜索设备");
                super.onStart();
            }

            @Override
            public void onSuccess(Object message) {
                LogUtil.i("搜索设备成功");
                // The result goes in obj and the handler casts it to List<DeviceInfo>, so any
                // other payload type would fail with a ClassCastException there.
                handler.sendMessage(handler.obtainMessage(1, message));
                super.onSuccess(message);
            }
        });
    }

    @Override
    public void initViews() {
        // The refresh spinner cycles through these four colours.
        srlMain.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // Each pull runs a fresh search whose result replaces the list instead of appending to it.
        srlMain.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                searchDevices();
            }
        });
        lvDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This screen stays on the back stack, so returning from DeviceAddActivity shows
                // the last search result.
                Intent intent = new Intent(LanSearchActivity.this, DeviceAddActivity.class);
                // position indexes the activity's devices list, which is replaced in step with the
                // adapter's data.
                intent.putExtra("GID", devices.get(position).serial);
                startActivity(intent);
            }
        });
        // At first the adapter and the activity share the empty list from restoreState.
        adapter = new DeviceListAdapter(this, devices);
        lvDevices.setAdapter(adapter);
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        // The saved bundle is ignored; every creation starts with an empty list and a new search.
        devices = new ArrayList<>();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_lansearch;
    }

    /**
     * Bound through LanSearchActivity_ViewBinding with debounced listeners. Back only finishes;
     * cancel opens MainTabActivity and then finishes.
     */
    @OnClick({R.id.iv_back, R.id.iv_cancel})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_cancel:
                startActivity(new Intent(this, MainTabActivity.class));
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Drops only messages still queued. Results posted later are still handled, but return
        // early once unbind has nulled srlMain.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void initData() {
        // The first search starts here and not in initViews.
        searchDevices();
    }

    /**
     * Static, holding the activity weakly, so a message still queued does not keep a destroyed
     * activity in memory.
     */
    private static class SearchHandler extends Handler {
        private final WeakReference<LanSearchActivity> activityRef;

        private SearchHandler(LanSearchActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LanSearchActivity activity = activityRef.get();
            // The activity may be collected or its views unbound by the time a late search result
            // arrives.
            if (activity == null || activity.srlMain == null) {
                return;
            }
            // Both success and failure end the refresh.
            activity.srlMain.setRefreshing(false);
            switch (msg.what) {
                case 1:
                    // The activity adopts the result list object itself, which filterDevices then
                    // trims in place.
                    activity.devices = (List<DeviceInfo>) msg.obj;
                    activity.filterDevices(activity.devices);
                    for (int i = 0; i < activity.devices.size(); i++) {
                        LogUtil.i("devname: " + activity.devices.get(i).deviceName);
                    }
                    // The adapter only swaps its reference, so notifyDataSetChanged is needed for
                    // the ListView to redraw.
                    activity.adapter.setData(activity.devices);
                    activity.adapter.notifyDataSetChanged();
                    break;
                case 2:
                    // On failure the list on screen is emptied before the toast appears.
                    activity.adapter.setData(new ArrayList<>());
                    activity.adapter.notifyDataSetChanged();
                    activity.showShortToastRes(R.string.DM_Search_Failed);
                    break;
            }
        }
    }

    /**
     * Inner class, so it can use the activity's resources and context.
     */
    class DeviceListAdapter extends BaseAdapter {
        private Context context;
        private List<DeviceInfo> devices;

        public DeviceListAdapter(Context context, List<DeviceInfo> devices) {
            this.devices = devices;
            this.context = context;
        }

        /**
         * Only swaps the reference; the caller must call notifyDataSetChanged afterwards.
         */
        public void setData(List<DeviceInfo> devices) {
            this.devices = devices;
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id because devices have no stable numeric key.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DeviceViewHolder holder;
            // View-holder pattern: the child views are looked up once per inflated row and reused
            // when ListView recycles it.
            if (convertView == null) {
                holder = new DeviceViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.item_new_device, null);
                holder.nameView = convertView.findViewById(R.id.tv_device_name);
                holder.iconView = convertView.findViewById(R.id.iv_icon);
                convertView.setTag(holder);
            }
            // Read back in both branches, so new and recycled rows fill in the same way.
            holder = (DeviceViewHolder) convertView.getTag();
            holder.nameView.setText(devices.get(position).deviceName);
            // Every row shows the same icon; only the name comes from the device.
            holder.iconView.setImageResource(R.drawable.newdevice_list_icon);
            return convertView;
        }

        class DeviceViewHolder {
            private TextView nameView;
            private ImageView iconView;
        }
    }


}
