/*
 * Backs a device settings screen for a door-bell style device: it shows alarm-push switches,
 * stream mode, lock count, intercom mode and firmware upgrade state, and starts related screens.
 * restoreState fills local labels from AppPreferences, initData then chains an alarm-settings
 * query into a device-settings query, and onResume reloads the device ability. Taps arrive at
 * onClick, which either opens a bottom choice dialog (showChoiceDialog plus bindChoiceList,
 * sharing the dialog field) or calls DeviceManager and AlarmPushManager. Results of device
 * commands come back through ActivityHandler messages 4 to 7, which dismiss the progress dialog
 * and update the view.
 */
package com.taltalia.bell.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.taltalia.bell.app.BaseDeviceActivity;
import com.taltalia.bell.entity.Device;
import com.taltalia.bell.entity.DeviceAbility;
import com.taltalia.bell.entity.PlayNode;
import com.taltalia.bell.utils.AppPreferences;
import com.taltalia.bell.utils.VersionUtils;
import com.taltalia.bell.widget.MyMarqueeTextView;
import com.taltalia.qvlib.util.LogUtil;
import com.taltalia.qvlib.util.QvPermissionUtils;
import com.tantos.easyvdp.R;

import callback.ActionCallback;
import app.ui.SingleChoiceAdapter;
import alarmpush.AlarmPushManager;
import callback.SimpleCallback;
import app.config.DeviceModels;
import app.config.IntListener;
import app.devicemanager.DeviceManager;
import app.player.PlayerManager;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Besides being registered through the OnClick binding, the activity itself is the
 * OnClickListener, so every bound view id ends up in one switch.
 */
public class ConfigActivity extends BaseDeviceActivity implements OnClickListener {

	@BindView(R.id.iv_back) ImageView ivBack;
	@BindView(R.id.tv_device_name) TextView tvDeviceName;
	@BindView(R.id.iv_ring_alert) ImageView ivRingAlert;
	@BindView(R.id.iv_move_alert) ImageView ivMoveAlert;
	@BindView(R.id.ll_config_wifi) LinearLayout llConfigWifi;
	@BindView(R.id.bt_syn_time) Button btSynTime;
	@BindView(R.id.ll_bit_str_switch) LinearLayout llBitStrSwitch;
	@BindView(R.id.tv_bit_str_cur) MyMarqueeTextView tvBitStrCur;// 显示当前的码流模式
	@BindView(R.id.bt_del_device) Button btDelDevice;// 删除设备
	@BindView(R.id.ll_select_lock_num) LinearLayout llSelectLockNum;
	@BindView(R.id.tv_lock_num) TextView tvLockNum;
	@BindView(R.id.tv_voice_model) MyMarqueeTextView tvVoiceModel;
	@BindView(R.id.ll_select_voice_model) LinearLayout llSelectVoiceModel;
	@BindView(R.id.ll_modify_password) LinearLayout llModifyPassword;
	@BindView(R.id.iv_upgrade_icon) ImageView ivUpgradeIcon;
	@BindView(R.id.ll_upgrade) LinearLayout llUpgrade;
	@BindView(R.id.ll_edit_info) LinearLayout llEditInfo;

	/**
	 * Taken from the current device in restoreState; its umid is the key for every per-device
	 * AppPreferences read and write here.
	 */
	private PlayNode playNode;
	/**
	 * Mirrors the stored record-alarm preference; refreshAlertSwitches rewrites both flags after
	 * each push change instead of flipping them on tap.
	 */
	private boolean ringAlertOn;
	private boolean motionAlertOn;
	private int streamIndex = 0; // 0: 20帧; 1: 10帧; 2: 图像+视频
	private Dialog dialog;
	private String umid;
	private int lockNum = 1;
	/**
	 * Option i in this list stands for a lock count of i + 1, so lockNum - 1 is the checked index.
	 */
	private String[] lockNumOptions = {"1", "2"};
	private String[] streamModes;
	private String[] voiceModeNames = new String[2];
	public Device device = null;
	private String currentVersion;
	private String latestVersion;
	/**
	 * A placeholder built from null until onResume loads the stored ability for the device serial;
	 * setStreamMode consults it before sending anything.
	 */
	private DeviceAbility deviceAbility = new DeviceAbility(null);
	/**
	 * Set true only by the sync callback's onStart and cleared on success or error, so a second
	 * tap during a sync is refused.
	 */
	private boolean timeSyncing = false;

	/**
	 * The click handler marks the row, redraws the list, closes the shared dialog and only then
	 * reports the position, so the listener runs with the dialog already dismissed.
	 */
	private void bindChoiceList(ListView listView, final String[] datas, int initialIndex, final IntListener listener) {
		final SingleChoiceAdapter adapter = new SingleChoiceAdapter(this, datas, initialIndex);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.selected = position;
				adapter.notifyDataSetChanged();
				// Relies on showChoiceDialog assigning the dialog field after this binding but
				// before the dialog is shown, so no row can be tapped while it is still unset.
				dialog.dismiss();
				listener.onValue(position);
			}
		});
	}

	/**
	 * callback.onStart fires before the query; on either outcome the switches are redrawn from
	 * preferences first and the caller is told afterwards, passing null as the result.
	 */
	private void queryAlarmSettings(final ActionCallback callback) {
		callback.onStart();
		AlarmPushManager.getInstance().queryAlarmSettings(this, DeviceManager.currentChannelDevice, new SimpleCallback() {
			@Override
			public void onSuccess(Object o) {
				super.onSuccess(o);
				refreshAlertSwitches();
				callback.onSuccess(null);
			}

			@Override
			public void onFailure(Object data) {
				super.onFailure(data);
				refreshAlertSwitches();
				callback.onFailure(null);
			}
		});
	}

	/**
	 * Both flags and icons come from AppPreferences for this umid, so they show whatever the
	 * stored state is, not what the last tap requested.
	 */
	private void refreshAlertSwitches() {
		if (AppPreferences.getInstance().isRecordAlarm(umid)) {
			ivRingAlert.setImageResource(R.drawable.btn_switch_on);
			ringAlertOn = true;
		} else {
			ivRingAlert.setImageResource(R.drawable.btn_switch_off);
			ringAlertOn = false;
		}
		if (AppPreferences.getInstance().isLiveAlarm(umid)) {
			ivMoveAlert.setImageResource(R.drawable.btn_switch_on);
			motionAlertOn = true;
		} else {
			ivMoveAlert.setImageResource(R.drawable.btn_switch_off);
			motionAlertOn = false;
		}
	}

	/**
	 * 打开响铃提醒
	 */
	private void openRingPush() {
		// The type set sent depends on the motion switch: with motion on, alarmTypes is sent,
		// otherwise recordTypes; the operation code is 1 either way.
		int[] types;
		if (motionAlertOn) {
			types = DeviceModels.alarmTypes;
		} else {
			types = DeviceModels.recordTypes;
		}
		AlarmPushManager.getInstance().setGroupAlarm(this, DeviceManager.currentGroup, types, 1, new SimpleCallback(this) {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				showShortToastRes(R.string.DM_OpenPush_Success);
			}

			@Override
			public void onFailure(Object data) {
				super.onFailure(data);
				showShortToastRes(R.string.DM_OpenPush_Fail);
			}

			@Override
			public void onFinish(Object o) {
				super.onFinish(o);
				// The switches are redrawn in onFinish rather than per outcome, so the icons
				// follow the stored preferences once the request ends.
				refreshAlertSwitches();
			}
		});
	}

	/**
	 * 打开移动侦测提醒
	 */
	private void openMotionPush() {
		// Mirror of openRingPush with the roles swapped: ring on sends alarmTypes, ring off sends
		// liveTypes, always with code 1.
		int[] types;
		if (ringAlertOn) {
			types = DeviceModels.alarmTypes;
		} else {
			types = DeviceModels.liveTypes;
		}
		AlarmPushManager.getInstance().setGroupAlarm(this, DeviceManager.currentGroup, types, 1, new SimpleCallback(this) {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				showShortToastRes(R.string.DM_OpenMotionPush_Success);
			}

			@Override
			public void onFailure(Object data) {
				super.onFailure(data);
				showShortToastRes(R.string.DM_OpenMotionPush_Fail);
			}

			@Override
			public void onFinish(Object o) {
				super.onFinish(o);
				refreshAlertSwitches();
			}
		});
	}

	/**
	 * 关闭响铃提醒
	 */
	private void closeRingPush() {
		// When motion stays on, liveTypes is sent with code 1; when both would be off, emptyTypes
		// is sent with code 2.
		int[] types;
		int opcode;
		if (motionAlertOn) {
			types = DeviceModels.liveTypes;
			opcode = 1;
		} else {
			types = DeviceModels.emptyTypes;
			opcode = 2;
		}
		AlarmPushManager.getInstance().setGroupAlarm(this, DeviceManager.currentGroup, types, opcode, new SimpleCallback(this) {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				showShortToastRes(R.string.DM_ClosePush_Success);
			}

			@Override
			public void onFailure(Object data) {
				super.onFailure(data);
				showShortToastRes(R.string.DM_ClosePush_Fail);
			}

			@Override
			public void onFinish(Object o) {
				super.onFinish(o);
				refreshAlertSwitches();
			}
		});
	}

	/**
	 * 关闭移动侦测提醒
	 */
	private void closeMotionPush() {
		// When ring stays on, recordTypes is sent with code 1; otherwise emptyTypes with code 2,
		// matching closeRingPush.
		int[] types;
		int opcode;
		if (ringAlertOn) {
			types = DeviceModels.recordTypes;
			opcode = 1;
		} else {
			types = DeviceModels.emptyTypes;
			opcode = 2;
		}
		AlarmPushManager.getInstance().setGroupAlarm(this, DeviceManager.currentGroup, types, opcode, new SimpleCallback(this) {
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				showShortToastRes(R.string.DM_CloseMotionPush_Success);
			}

			@Override
			public void onFailure(Object data) {
				super.onFailure(data);
				showShortToastRes(R.string.DM_CloseMotionPush_Fail);
			}

			@Override
			public void onFinish(Object o) {
				super.onFinish(o);
				refreshAlertSwitches();
			}
		});
	}

	public LayoutInflater getInflater() {
		return (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Inflates the shared chooser layout, wires its close text and list, then shows it as a
	 * full-width, content-high dialog anchored to the bottom; each call replaces the dialog field
	 * with a new dialog.
	 */
	protected void showChoiceDialog(String title, String[] datas, int checkedPosition, final IntListener listener) {
		LinearLayout view = (LinearLayout) getInflater().inflate(R.layout.adddev_dialog, null);
		TextView tv_adddev = view.findViewById(R.id.tv_adddev);
		TextView tv_dialog_title = view.findViewById(R.id.tv_dialog_title);
		ListView listView = view.findViewById(R.id.lv_adddev);
		tv_dialog_title.setText(title);
		tv_adddev.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		bindChoiceList(listView, datas, checkedPosition, listener);
		dialog = new Dialog(this, R.style.CustomDialogTheme);
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		p.width = WindowManager.LayoutParams.MATCH_PARENT;
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(p);
		dialog.show();
	}

	/**
	 * The value sent is UTC epoch seconds plus the local offset, i.e. local wall-clock time
	 * counted as seconds; at UTC+8, 28800 is added.
	 */
	protected void syncTime() {
		if (timeSyncing) {
			LogUtil.i("正在时间同步中,无法再次同步");
			showShortToastRes(R.string.DM_Synchronization_Fail);
		} else {
			showProgressDialog();
			long second = System.currentTimeMillis() / 1000L + getTimezoneOffsetSeconds();
			LogUtil.i("时间" + second);
			// Outcomes are posted as messages 4 and 5 so the handler dismisses the progress dialog
			// and shows the toast.
			DeviceManager.getInstance().syncDeviceTime(this, PlayerManager.clientCore, DeviceManager.currentDevice, second, new SimpleCallback() {
				@Override
				public void onSuccess(Object o) {
					LogUtil.i("时间同步成功");
					handler.sendEmptyMessage(4);
					timeSyncing = false;
					super.onSuccess(o);
				}

				@Override
				public void onError(Object o) {
					LogUtil.i("时间同步失败");
					handler.sendEmptyMessage(5);
					timeSyncing = false;
					super.onError(o);
				}

				@Override
				public void onStart() {
					LogUtil.i("时间同步开始");
					timeSyncing = true;
					super.onStart();
				}
			});
		}
	}

	/**
	 * The offset is derived from one Calendar read twice, once in the default zone and once after
	 * switching it to GMT, then differenced.
	 */
	private long getTimezoneOffsetSeconds() {
		//获取当前日历时区
		Calendar mCalendar = Calendar.getInstance();
		//获取当前日历时区中的小时数
		int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
		//获取当前日历时区中的分钟数
		int minute = mCalendar.get(Calendar.MINUTE);

		//获取0时区中的小时数
		TimeZone tz = TimeZone.getTimeZone("GMT");
		mCalendar.setTimeZone(tz);
		int zero_hour = mCalendar.get(Calendar.HOUR_OF_DAY);
		int zero_minute = mCalendar.get(Calendar.MINUTE);
		// The hour difference can wrap across midnight, so it is folded into -12..12: at UTC+8,
		// local 02:10 against GMT 18:10 gives -16, plus 24 is 8.
		int dtValue = hour - zero_hour;
		if (dtValue > 12) {
			dtValue -= 24;
		}
		if (dtValue < -12) {
			dtValue += 24;
		}
		LogUtil.i("当前时区与0时区相差的小时数 = " + dtValue);
		LogUtil.i("当前时区与0时区相差的分钟数 = " + (minute - zero_minute));

		// The minute difference may be negative and still sums correctly: at UTC+5:30, local 10:05
		// against GMT 04:35 gives 6*3600 - 30*60 = 19800 seconds.
		return dtValue * 3600 + (minute - zero_minute) * 60;
	}

	/**
	 * Synchronized, so two mode requests cannot enter at once; a device without stream-mode
	 * ability gets message 6 immediately and nothing is sent.
	 */
	protected synchronized void setStreamMode(final int mode) {
		if (!deviceAbility.hasStreamMode()) {
			handler.sendEmptyMessage(6);
			return;
		}
		switch (mode) {
			case 0:
				streamModes[0].toString();
				break;
			case 1:
				streamModes[1].toString();
				break;
			case 2:
				streamModes[2].toString();
				break;

			default:
				break;
		}
		// mode is the list position 0 to 2 and is sent to the device as is; on success it travels
		// in arg1 of message 7 so the handler stores it and shows its label.
		showProgressDialog();
		DeviceManager.getInstance().sendCommandToDevice(this, PlayerManager.clientCore, mode, DeviceManager.currentDevice, new SimpleCallback() {
			@Override
			public void onSuccess(Object o) {
				super.onSuccess(o);
				Message message = Message.obtain();
				message.arg1 = mode;
				message.what = 7;
				handler.sendMessage(message);

			}

			@Override
			public void onError(Object o) {
				super.onError(o);
				handler.sendEmptyMessage(6);
			}
		});
	}

	/**
	 * Starts MainTabActivity once the delete succeeds; the result returned is true whatever the
	 * outcome, since the request runs asynchronously.
	 */
	private boolean deleteDevice() {
		DeviceManager.getInstance().deleteDevice(this, PlayerManager.clientCore, DeviceManager.currentDevice, new SimpleCallback(this) {
			@Override
			public void onSuccess(Object o) {
				startActivity(new Intent(ConfigActivity.this, MainTabActivity.class));
				super.onSuccess(o);
			}

			@Override
			public void onError(Object o) {
				super.onError(o);
			}
		});
		return true;
	}

	/**
	 * Static with a weak reference, so a queued message does not keep a finished activity alive;
	 * messages arriving after it has been collected are dropped.
	 */
	private static class ActivityHandler extends Handler {

		private final WeakReference<ConfigActivity> activityRef;

		private ActivityHandler(ConfigActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ConfigActivity activity = activityRef.get();
			if (activity != null) {
				// Codes 4 and 5 end a time sync, 6 a refused or failed stream-mode change, 7 a
				// successful one.
				switch (msg.what) {
					case 4:
						activity.dismissProgressDialog();
						activity.showShortToastRes(R.string.DM_Synchronization_Success);
						break;
					case 5:
						activity.dismissProgressDialog();
						activity.showShortToastRes(R.string.DM_Synchronization_Fail);
						break;
					case 6:
						activity.dismissProgressDialog();
						activity.showShortToastRes(R.string.DM_EditPwd_Fail);
						break;
					case 7:
						activity.dismissProgressDialog();
						// streamIndex changes only after the device accepts the mode, so the
						// chooser reopens on the confirmed choice.
						activity.streamIndex = msg.arg1;
						activity.tvBitStrCur.setText(activity.streamModes[msg.arg1]);
						break;
					default:
						break;
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The upgrade screen is expected to return the device version under dev_info_callback;
		// when data is null the read throws, the catch logs it and currentVersion stays as it was.
		super.onActivityResult(requestCode, resultCode, data);
		try {
			currentVersion = data.getStringExtra("dev_info_callback");
			refreshUpgradeIcon();
			LogUtil.i("back version = " + currentVersion);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void initViews() {

	}

	@Override
	public void restoreState(Bundle savedInstanceState) {
		// DeviceManager.currentDevice must already be set here; playNode and umid are derived from
		// it and used by every later preference call.
		device = DeviceManager.currentDevice;
		playNode = device.getPlaynode();
		umid = playNode.umid;

		LogUtil.i("devinfo  id:" + device.getDeviceId() + " umid: " + playNode.umid + " username: " + playNode.dev_user
				+ " pwd: ***" + " channel: " + playNode.dev_ch_num);

		lockNum = AppPreferences.getInstance().getLockNum(umid);
		// A stored count below 1 is raised to 1, so lockNum - 1 is never a negative choice index.
		if (lockNum < 1) {
			lockNum = 1;
		}
		// Index order matches streamIndex: 0 and 1 are the two frame-rate modes, 2 is picture with
		// video.
		streamModes = new String[3];
		streamModes[0] = getResources().getString(R.string.DM_Preview_AoWithVo_20);
		streamModes[1] = getResources().getString(R.string.DM_Preview_AoWithVo_10);
		streamModes[2] = getResources().getString(R.string.DM_Preview_PicWithVo);

		voiceModeNames[0] = getResources().getString(R.string.DM_Push_Talk);
		voiceModeNames[1] = getResources().getString(R.string.DM_Full_duplex_Speech);
		// Index 0 is push-to-talk and 1 full duplex; the label follows the stored push-talk flag.
		if (!AppPreferences.getInstance().isPushTalk(umid)) {
			tvVoiceModel.setText(voiceModeNames[1]);
		} else {
			tvVoiceModel.setText(voiceModeNames[0]);
		}
		LogUtil.i("umid: " + umid + "lockNum: " + lockNum + "tvVoiceModel:" + tvVoiceModel.getText());
		tvLockNum.setText(lockNum + "");
	}

	@Override
	public void initData() {
		loadDeviceInfo(new SimpleCallback(this));
	}

	/**
	 * Alarm settings are read first; device settings are only queried after that succeeds, and a
	 * failure at either stage reports onFailure to the caller.
	 */
	private void loadDeviceInfo(final ActionCallback callback) {
		callback.onStart();
		queryAlarmSettings(new SimpleCallback() {
			@Override
			public void onFailure(Object data) {
				super.onFailure(data);
				callback.onFailure(null);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				DeviceManager.getInstance().queryDeviceSettings(true, DeviceManager.currentDevice, new DeviceManager.DeviceSettingListener() {
					@Override
					public void onFailed(int errorCode) {
						callback.onFailure(null);
						refreshUpgradeIcon();
						showShortToastRes(R.string.DM_Preview_Get_Failed);
					}

					@Override
					public void onVersion(String current_version, String newVersion) {
						currentVersion = current_version;
						latestVersion = newVersion;
						// The upgrade page shows the cached pair, so it is kept up to date here.
						AppPreferences.getInstance().saveVersionInfo(DeviceManager.currentDevice.getSerial(), current_version, newVersion);
						refreshUpgradeIcon();
						callback.onFinish(null);
					}

					@Override
					public void onResult(int bitStream) {
						// A negative value keeps the previous streamIndex, so the label still
						// shows a valid entry.
						if (bitStream >= 0) {
							streamIndex = bitStream;
						}
						tvBitStrCur.setText(streamModes[streamIndex]);
					}
				});
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The label uses the current device; the ability lookup is keyed by the serial of the
		// device field set in restoreState.
		Device device = DeviceManager.currentDevice;
		if (device != null) {
			tvDeviceName.setText(device.getDevicename());

			deviceAbility = AppPreferences.getInstance().getDeviceAbility(this.device.getSerial());
		}
	}

	/**
	 * The null check covers calls arriving before views are bound; the icon shows only when
	 * VersionUtils finds the latest version newer than the current one.
	 */
	private void refreshUpgradeIcon() {
		if (ivUpgradeIcon == null) {
			return;
		}

		if (VersionUtils.hasNewVersion(this, device, currentVersion, latestVersion)) {
			ivUpgradeIcon.setVisibility(View.VISIBLE);
		} else {
			ivUpgradeIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * Created during field initialisation, so it is bound to the looper of the thread that builds
	 * the activity.
	 */
	ActivityHandler handler = new ActivityHandler(this);

	@Override
	public int getLayoutId() {
		return R.layout.activity_config;
	}

	@OnClick({R.id.bt_del_device, R.id.iv_back, R.id.iv_move_alert, R.id.iv_ring_alert, R.id.ll_bit_str_switch,
			R.id.ll_config_wifi, R.id.ll_select_voice_model, R.id.ll_select_lock_num, R.id.bt_syn_time,
			R.id.ll_edit_info, R.id.ll_upgrade, R.id.ll_modify_password})
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.ll_edit_info:
				Intent intent = new Intent(this, EditActivity.class);
				// The device is passed as Serializable, so the edit screen receives a serialized
				// copy under the key device.
				intent.putExtra("device", (Serializable) device);
				startActivity(intent);
				break;
			case R.id.ll_upgrade:
				Intent intent1 = new Intent(this, DeviceUpgradeActivity.class);
				intent1.putExtra("current_version", currentVersion);
				intent1.putExtra("latest_version", latestVersion);
				// Request code 0 brings the user back through onActivityResult, which reads the
				// version the upgrade screen reports.
				startActivityForResult(intent1, 0);
				break;
			case R.id.bt_syn_time:
				syncTime();
				break;
			case R.id.iv_back:
				Intent intent2 = new Intent();
				// The lock count goes back to the caller with result code 0 before the screen
				// closes.
				intent2.putExtra("lockNum", lockNum);
				setResult(0, intent2);
				finish();
				break;

			case R.id.ll_bit_str_switch:
				showChoiceDialog(getResources().getString(R.string.DM_PreviewMode), streamModes, streamIndex,
						new IntListener() {
							@Override
							public void onValue(int value) {
								setStreamMode(value);
							}
						});
				break;
			case R.id.iv_ring_alert:
				LogUtil.i("按下告警开关按钮");
				// The flag picks open or close; the other switch's flag then decides which type
				// set is sent.
				if (ringAlertOn == false) {
					openRingPush();
				} else {
					closeRingPush();
				}
				break;
			case R.id.iv_move_alert:
				LogUtil.i("按下告警开关按钮");
				if (motionAlertOn == false) {
					openMotionPush();
				} else {
					closeMotionPush();
				}
				break;
			case R.id.ll_select_lock_num:
				// Position value maps to count value + 1, and the new count is saved for this umid
				// at once, not when the screen closes.
				showChoiceDialog(getString(R.string.DM_Lock_Number), lockNumOptions, lockNum - 1, new IntListener() {
					@Override
					public void onValue(int value) {
						tvLockNum.setText(lockNumOptions[value]);
						lockNum = value + 1;
						AppPreferences.getInstance().setLockNum(umid, lockNum);
					}
				});
				break;
			case R.id.ll_modify_password:
				Intent intent3 = new Intent(this, DoorPasswordActivity.class);
				intent3.putExtra("device", (Serializable) device);
				startActivity(intent3);
				break;
			case R.id.ll_select_voice_model:
				int initial = 0;
				if (!AppPreferences.getInstance().isPushTalk(umid)) {
					initial = 1;
				}
				showChoiceDialog(getResources().getString(R.string.DM_Intercom_Way), voiceModeNames, initial,
						new IntListener() {
							@Override
							public void onValue(int value) {
								// Position 0 stores push-to-talk as true and 1 stores it as false,
								// the same mapping restoreState uses for the label.
								boolean pushTalk = value == 0;
								tvVoiceModel.setText(voiceModeNames[value]);
								AppPreferences.getInstance().setPushTalk(umid, pushTalk);
							}
						});
				break;
			case R.id.ll_config_wifi:
				// Location permission is requested first; WifiInfoActivity starts only when it is
				// granted, receiving the umid as GID.
				QvPermissionUtils.location(this, new QvPermissionUtils.SimpleRequestPermission(this) {
					@Override
					public void onRequestPermissionSuccess() {
						Intent intent = new Intent(ConfigActivity.this, WifiInfoActivity.class);
						intent.putExtra("GID", umid);
						intent.putExtra("before", "ConfigActivity");
						startActivity(intent);
					}
				});
				break;
			case R.id.bt_del_device:
				// Deletion is offered only when both alert switches are off; otherwise a toast
				// asks the user to turn ring alerts off first.
				if (!motionAlertOn && !ringAlertOn) {
					new AlertDialog.Builder(this)
							.setTitle(getString(R.string.DM_Confirm_to_delete))
							.setPositiveButton(getString(R.string.DM_Device_Delete), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									deleteDevice();
								}
							})
							.setNegativeButton(getString(R.string.CL_Cancel), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

								}
							})
							.create()
							.show();
				} else {
					showShortToastRes(R.string.DM_Turn_Off_Ring_Alerts_First);
				}
				break;
			default:
				break;
		}
	}
}
