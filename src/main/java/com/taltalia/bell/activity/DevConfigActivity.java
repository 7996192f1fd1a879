/*
 * Shows a list of Wi-Fi networks found by scanning and connects to the one the user taps, then
 * opens WifiInfoActivity. Each onResume hides the list behind a loading view for three seconds. It
 * then reads the helper's scan results into the static scanResults list and starts an asynchronous
 * scan whose callbacks push that list into the adapter. If the scan finishes with location
 * services off, the user is asked to enable them; with no results, NoFindDeviceActivity opens.
 * Item positions index into scanResults, so the adapter and that list have to hold the same
 * entries.
 */
package com.taltalia.bell.activity;

import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.utils.WifiScanHelper;
import com.taltalia.qvlib.util.LogUtil;
import com.taltalia.qvlib.util.QvWifiUtil;
import com.tantos.easyvdp.R;

import callback.SimpleCallback;

import java.util.ArrayList;
import java.util.List;

import app.ui.WifiListAdapter;
import app.config.WifiHelper;

public class DevConfigActivity extends BaseActivity {

    private String groupId;
    private WifiHelper wifiHelper;
    private WifiListAdapter adapter;
    private WifiInfo currentWifi;
    /**
     * Static, so the list outlives this activity and is shared with callers of getScanResults;
     * refreshScanResults replaces the object rather than filling it, so holders of the old list
     * keep the old entries.
     */
    public static List<ScanResult> scanResults = new ArrayList<>();

    /**
     * Recreated by every scheduleScan; loadTask is the pending delayed read that the next resume
     * or onDestroy cancels.
     */
    private Handler handler;
    private Runnable loadTask;

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.iv_cancel)
    ImageView ivCancel;
    @BindView(R.id.ll_loading)
    RelativeLayout llLoading;
    @BindView(R.id.lv_device_list)
    ListView lvDeviceList;

    @Override
    public int getLayoutId() {
        return R.layout.activity_config_device;
    }

    @Override
    public void initViews() {
        initWifiHelper();
        // The adapter starts with whatever scanResults holds now, possibly entries left from an
        // earlier visit, until a scan callback calls setResults.
        adapter = new WifiListAdapter(scanResults, this);
        lvDeviceList.setAdapter(adapter);
        lvDeviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the static scanResults, the same list the adapter is given
                // in the scan callbacks.
                connectToWifi(position);
            }
        });
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {

    }

    @Override
    public void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        scheduleScan();
    }

    private void initWifiHelper() {
        // Created once per activity, with the application context so the helper holds no reference
        // to this activity.
        if (wifiHelper == null) {
            wifiHelper = new WifiHelper(getApplicationContext());
        }
    }

    public static List<ScanResult> getScanResults() {
        return scanResults;
    }

    //启动wifi扫描
    private void searchWifiAsync() {
        WifiScanHelper.getInstance().scanWifi(new SimpleCallback(this) {
            @Override
            public void onFinish(Object data) {
                super.onFinish(data);
                // The adapter is handed the current static list, which refreshScanResults may have
                // replaced, before notifyDataSetChanged redraws it.
                adapter.setResults(getScanResults());
                adapter.notifyDataSetChanged();
                // Location services are checked first: when they are off, the settings request is
                // shown and the empty-list redirect is skipped, so a scan blocked by location does
                // not lead to the not-found screen.
                if (!QvWifiUtil.CheckLocationService()) {
                    QvWifiUtil.DisplayLocationSettingsRequest(DevConfigActivity.this);
                } else if (getScanResults().size() < 1) {
                    Intent intent = new Intent(DevConfigActivity.this, NoFindDeviceActivity.class);
                    intent.putExtra("device_type", DevConfigActivity.this.getIntent().getStringExtra("device_type"));
                    DevConfigActivity.this.startActivity(intent);
                }
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(Object object) {
                super.onSuccess(object);
                adapter.setResults(getScanResults());
                adapter.notifyDataSetChanged();
            }
        }, getApplicationContext());
    }

    //刷新扫描结果列表
    private void refreshScanResults() {
        // The results are read straight after starting the scan, without waiting for it to finish.
        wifiHelper.startScan();
        List<ScanResult> results = wifiHelper.getUidScanResults();
        // A null list is treated as location being unavailable: a toast asks the user to turn
        // location on, and scanResults becomes a new empty list, so the adapter and connectToWifi
        // never see null.
        if (null == results) {
            showShortToastRes(R.string.key_device_add_open_location);
            scanResults = new ArrayList<>();
        } else {
            LogUtil.d("searched matched wifi: " + results.toString());
            scanResults = results;
        }
    }

    //连接wifi
    private void connectToWifi(int position) {
        showProgressDialog();
        // Both callbacks dismiss the progress dialog shown above, whether the connection succeeds
        // or fails.
        QvWifiUtil.getInstance().connectTargetWifi(this, scanResults.get(position)
                , "", false, new QvWifiUtil.CallBack() {
                    @Override
                    public void onConnect() {
                        dismissProgressDialog();
                        // On success, the next screen receives the group id and, under "before",
                        // the name of this screen.
                        Intent intent = new Intent(DevConfigActivity.this, WifiInfoActivity.class);
                        intent.putExtra("GID", groupId);
                        intent.putExtra("before", "DevConfigActivity");
                        startActivity(intent);
                    }

                    @Override
                    public void onDisConnect(int reason) {
                        LogUtil.i("connect wifi fail : " + reason);
                        dismissProgressDialog();
                        showShortToastRes(R.string.DM_Connect_Fail);
                    }
                });
    }

    @OnClick({R.id.iv_back, R.id.iv_cancel})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_cancel:
                // Cancel opens MainTabActivity and closes this screen, while back only closes it.
                Intent intent = new Intent(this, MainTabActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the delayed read so it cannot touch the views after destruction.
        handler.removeCallbacks(loadTask);
    }

    // Show the loading view, then read the scan results after a short delay
    private void scheduleScan() {
        lvDeviceList.setVisibility(View.GONE);
        llLoading.setVisibility(View.VISIBLE);
        // A new Handler and task on each resume; an earlier one still pending is cancelled first,
        // so onDestroy, which cancels the latest, leaves none.
        if (handler != null) {
            handler.removeCallbacks(loadTask);
        }
        handler = new Handler();
        loadTask = new Runnable() {
            @Override
            public void run() {
                llLoading.setVisibility(View.GONE);
                lvDeviceList.setVisibility(View.VISIBLE);
                currentWifi = wifiHelper.getWifiInfo();
                refreshScanResults();
                searchWifiAsync();
            }
        };
        // With a delay of 3000 ms, the list appears and the scan read starts three seconds after
        // each resume.
        handler.postDelayed(loadTask, 3000);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

}
