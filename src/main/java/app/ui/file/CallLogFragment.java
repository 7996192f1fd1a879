/*
 * Lists alarm records fetched page by page from AlarmPushManager, 50 per page, in a
 * pull-to-refresh list, and lets the user select and delete them. A pull refresh or load more
 * fills newRecords. A background pass then copies the refuse flag from any local call-log row with
 * the same time and posts to the handler, which merges the page into records, updates the empty
 * prompt and closes the refresh state. Subclasses call configure and then createView from
 * onCreateView, and setMode swaps the activity's tab bar for an edit bar.
 */
package app.ui.file;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.CallLogAdapter;
import app.devicemanager.DeviceManager;
import app.database.BellDatabase;
import app.config.CurrentDevice;

import alarmpush.AlarmPushManager;

import com.taltalia.bell.activity.PlayVideoRemoteActivity;
import com.taltalia.bell.app.BellApplication;
import com.taltalia.bell.entity.AlarmRecord;
import com.taltalia.bell.entity.Device;
import com.taltalia.bell.entity.EditMode;
import com.taltalia.bell.entity.RecordTimeInfo;
import com.taltalia.bell.utils.AppPreferences;
import com.taltalia.bell.utils.BitmapFileUtil;
import com.taltalia.bell.utils.TaskExecutors;
import com.taltalia.bell.widget.XRefreshView.XRefreshView;
import com.taltalia.qvlib.util.LogUtil;
import com.tantos.easyvdp.R;

import callback.SimpleCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class CallLogFragment extends BaseToastFragment implements AdapterView.OnItemClickListener {
	protected ListView listView;
	protected CallLogAdapter adapter;
	/**
	 * Rows the adapter shows; replaced on pull refresh and extended on load more, only from the
	 * handler.
	 */
	protected ArrayList<AlarmRecord> records = new ArrayList<>();
	/**
	 * The latest fetched page, cleared and refilled in each query callback and read by the
	 * background matching pass.
	 */
	protected ArrayList<AlarmRecord> newRecords = new ArrayList<>();
	public EditMode mode;
	protected XRefreshView xRefreshView;
	public TextView emptyPrompt;
	protected LinearLayout tabMenu;
	protected RelativeLayout bottomBar;
	protected boolean selectAllFlag = false;
	public ImageView delIcon;
	public ImageView selectAllIcon;
	public ImageView backIcon;
	public ImageView delAllView;
	public TextView deviceTab;
	public TextView callLogTab;
	public TextView fileTab;
	public TextView settingTab;
	/**
	 * Rows of the local tb_call_log table keyed by column name; only "_date" and "_is_refuse" are
	 * read here.
	 */
	ArrayList<HashMap<String, Object>> callLogShowList = new ArrayList<>();
	protected SparseArray<AlarmRecord> selectedItems = new SparseArray<>();
	protected int pageIndex = 1;
	private boolean callLogEnabled;
	private int category;
	private int[] bizParams;
	/**
	 * The no-argument constructor binds it to the looper of the thread building the fragment, so
	 * executor work posts UI updates here. Message 50 means a matched page is ready; 51 means
	 * matching was cancelled.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 50:
					updateDataList();
					updateEmptyView();
					finishRefresh();
					break;
				case 51:
					finishRefresh();
					break;
			}
		}
	};

	private void updateDataList() {
		// The refresh view's own flags tell which gesture started this load: a pull refresh
		// replaces the list, a load more appends the page.
		if (xRefreshView.mPullRefreshing) {
			records.clear();
			records.addAll(newRecords);
		}
		if (xRefreshView.mPullLoading) {
			records.addAll(newRecords);
		}
		adapter.setItems(records);
	}

	private void loadCallLogs() {
		TaskExecutors.getInstance().getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < newRecords.size(); i++) {
					// DialInfoFragment clears this flag on a tab click; the pass then stops, steps
					// pageIndex back and skips the list update.
					if (!CurrentDevice.recordLoading) {
						LogUtil.i("数据加载取消");
						pageIndex -= 1;
						handler.sendEmptyMessage(51);
						return;
					}
					AlarmRecord alarmRecord = newRecords.get(i);
					LogUtil.i("messageInfo.getAlarm_time(): " + alarmRecord.getAlarm_time());
					// For each record the local rows are scanned in order; the first row whose
					// "_date" equals the alarm time supplies the refuse flag, and unmatched
					// records keep theirs.
					for (int j = 0; j < callLogShowList.size(); j++) {
						LogUtil.i("mCallLogListAll.get(j).get(DB.Call.date): " + callLogShowList.get(j).get("_date"));
						if (alarmRecord.getAlarm_time().equals(callLogShowList.get(j).get("_date"))) {
							LogUtil.i("isRefuse: " + callLogShowList.get(j).get("_is_refuse"));
							alarmRecord.setPush_is_refuse((Integer) callLogShowList.get(j).get("_is_refuse"));
							break;
						}
					}
				}
				handler.sendEmptyMessage(50);
			}
		});
	}

	private void finishRefresh() {
		if (xRefreshView.mPullRefreshing) {
			xRefreshView.stopRefresh();
			// A first page shorter than 50 means nothing is left to load: 30 records turn load
			// more off, 50 turn it on.
			if (records.size() < 50) {
				xRefreshView.setPullLoadEnable(false);
			} else {
				xRefreshView.setPullLoadEnable(true);
			}
		}
		if (xRefreshView.mPullLoading) {
			xRefreshView.stopLoadMore();
		}
	}

	protected void updateEmptyView() {
		if (records.size() == 0) {
			emptyPrompt.setVisibility(View.VISIBLE);
			// An emptied list leaves nothing to select, so edit mode is dropped and the normal bar
			// returns.
			if (mode == EditMode.Edit) {
				LogUtil.e("-----------changeUIWithDelete----");
				setMode(EditMode.Normal);
			}
		} else {
			emptyPrompt.setVisibility(View.GONE);
		}
	}

	protected void deleteSelected() {
		// The adapter drops the rows only after the server call succeeds; on failure the list
		// stays as it was.
		AlarmPushManager.getInstance().deleteAlarms(activity, selectedItems, new SimpleCallback(activity) {
			@Override
			public void onSuccess(Object data) {
				super.onSuccess(data);
				adapter.removeAlarms(selectedItems);
				updateEmptyView();
			}
		});
	}

	protected void refresh() {
		// Deletes every alarm through AlarmPushManager; the adapter is emptied only on success,
		// and the empty prompt is checked both now and then.
		AlarmPushManager.getInstance().deleteAllAlarms(activity, new SimpleCallback(activity) {
			@Override
			public void onFailure(Object data) {
				super.onFailure(data);
			}

			@Override
			public void onSuccess(Object data) {
				super.onSuccess(data);
				adapter.clearItems();
				updateEmptyView();
			}
		});
		updateEmptyView();
	}

	protected View createView(int layout) {
		View fragmentView = View.inflate(activity, layout, null);
		xRefreshView = fragmentView.findViewById(R.id.xrefreshview);
		 deviceTab = activity.findViewById(R.id.iv_device);
		 callLogTab = activity.findViewById(R.id.iv_callLog);
		 fileTab = activity.findViewById(R.id.iv_file);
		 settingTab = activity.findViewById(R.id.iv_setting);
		listView = fragmentView.findViewById(R.id.calllist);

		// configure must already have run, as the adapter takes category when built; mode starts
		// Normal.
		mode = EditMode.Normal;
		adapter = new CallLogAdapter(records, activity, mode, category);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In edit mode a tap only toggles the row's check; otherwise remote playback opens
				// when the stored device info allows it.
				if (mode == EditMode.Edit) {
					CallLogFragment.this.onItemClick(parent, view, position, id);
					return;
				}
				String deviceId = records.get(position).getDev_id();
				if (AppPreferences.getInstance().getDeviceInfo(deviceId).isPlaybackSupported()) {
					playRemoteRecord(position);
				} else {
					LogUtil.i("device " + records.get(position).getDev_id() + " not support remote playback");
				}
			}
		});
		delAllView = activity.findViewById(R.id.iv_del_all);
		emptyPrompt = fragmentView.findViewById(R.id.fm_allactivity_isnull_prompt);
		xRefreshView.setPullLoadEnable(true);
		xRefreshView.setPullRefreshEnable(true);
		xRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
			@Override
			public void onRefresh() {
				LogUtil.i("刷新数据");
				// Re-enables matching that a tab click may have cancelled; local call logs are
				// read before the first page is fetched, so the pass matches against fresh rows.
				CurrentDevice.recordLoading = true;
				if (callLogEnabled) {
					loadLocalCallLogs();
				}
				reloadFirstPage();
			}

			@Override
			public void onLoadMore() {
				LogUtil.i("加载更多数据");
				CurrentDevice.recordLoading = true;
				loadMore();
				super.onLoadMore();
			}
		});
		return fragmentView;
	}

	protected void playRemoteRecord(int position) {
		RecordTimeInfo timeInfo = new RecordTimeInfo();
		// Example: an alarm at 10:00:00 gives 09:59:00, and the calendar below holds the same time
		// three days later; a lenient Calendar rolls past month end.
		long recordTime = BitmapFileUtil.parseTime(records.get(position).getAlarm_time()).getTime() - 60 * 1000;
		Date startTime = new Date(recordTime);//默认往前推一分钟
		String startTimeLong = BitmapFileUtil.formatTime(startTime);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(startTime);
		calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 3);
		// The record's device must be present in BellApplication.devices, as its id and playback
		// stream are read from it.
		Device device = BellApplication.devices.get(records.get(position).getDev_id());
		timeInfo.setLabel(device.getDeviceId());
		timeInfo.setType(0xff);
		timeInfo.setEndTime(BitmapFileUtil.parseTime(startTimeLong));
		timeInfo.setStartTime(BitmapFileUtil.parseTime(BitmapFileUtil.formatTime(calendar.getTime())));
		DeviceManager.getInstance().queryVideoFiles(device, timeInfo, getActivity(), new SimpleCallback(activity) {

			@Override
			public void onSuccess(Object data) {
				super.onSuccess(data);
				List recordInfos = (List) data;
				// Only the first file found is played; an empty result shows a toast.
				if (recordInfos.size() > 0) {
					Intent intent = new Intent(activity, PlayVideoRemoteActivity.class);
					intent.putExtra("file", (Serializable) recordInfos.get(0));
					intent.putExtra("device", (Serializable) device);
					startActivity(intent);
				} else {
					showToast(R.string.OT_REMOTE_VODFILE_NOT_FOUND);
				}
				super.onSuccess(data);
			}
		}, device.getPlaybackStream());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LogUtil.i("onDestroyView()");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mode == EditMode.Edit) {
			adapter.toggleCheck(position);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// xRefreshView is set in createView, which onCreateView runs before the lifecycle reaches
		// onResume.
		xRefreshView.startRefresh();
	}

	protected void loadMore() {
		// Pages are 1-based and hold 50 records. The index moves forward before the request is
		// sent, and back if it fails, so the next load more asks for the same page again.
		pageIndex += 1;
		AlarmPushManager.getInstance().queryAlarms(activity, pageIndex, 50, bizParams, new SimpleCallback() {
			@Override
			public void onFailure(Object data) {
				pageIndex -= 1;
				showToast(R.string.DM_Search_Failed);
				updateEmptyView();
				finishRefresh();
				super.onFailure(data);
			}

			@Override
			public void onSuccess(Object data) {
				super.onSuccess(data);
				// Same path as a first-page reply; updateDataList appends because the view is in
				// its load-more state.
				newRecords.clear();
				newRecords.addAll((ArrayList<AlarmRecord>) data);
				loadCallLogs();

			}
		});
	}

	protected void loadLocalCallLogs() {
		// Reads the whole local call-log table into callLogShowList for the matching pass and
		// closes the database right after.
		BellDatabase bellDatabase = new BellDatabase(activity);
		String sql = "select * from tb_call_log";
		bellDatabase.queryToList(callLogShowList, sql, null);
		bellDatabase.close();
		LogUtil.i("mCallLogListAll: " + callLogShowList.size());
	}

	protected void reloadFirstPage() {
		// A pull refresh always restarts at page 1, so the next load more asks for page 2.
		pageIndex = 1;
		AlarmPushManager.getInstance().queryAlarms(activity, pageIndex, 50, bizParams, new SimpleCallback() {
			@Override
			public void onFailure(Object data) {
				showToast(R.string.DM_Search_Failed);
				updateEmptyView();
				finishRefresh();
				super.onFailure(data);
			}

			@Override
			public void onSuccess(Object data) {
				super.onSuccess(data);
				newRecords.clear();
				newRecords.addAll((ArrayList<AlarmRecord>) data);
				loadCallLogs();
			}
		});
	}

	public void setMode(EditMode mode) {
		this.mode = mode;
		// Checks are cleared when leaving edit mode so no row stays marked; the adapter learns the
		// new mode last.
		if (mode == EditMode.Normal) {
			adapter.clearCheckStates();
			showNormalBar();
		} else {
			showEditBar();
		}
		adapter.setMode(mode);
	}

	protected void configure(int category, int[] bizParams, boolean callLogEnabled) {
		// Stores the adapter category, the business parameters sent with every page query, and
		// whether local call logs are matched on refresh; call before createView.
		this.category = category;
		this.bizParams = bizParams;
		this.callLogEnabled = callLogEnabled;
	}


	public void showEditBar() {
		//----------底部栏显示删除和全选取消-------------
		//----------头部按钮更改为返回-------------
		backIcon = activity.findViewById(R.id.iv_back_to_normal);
		// These activity views are looked up here and reused by showNormalBar, which relies on
		// this having run first; setMode only asks for Normal when leaving edit mode.
		delIcon = activity.findViewById(R.id.iv_del_main);
		selectAllIcon = activity.findViewById(R.id.iv_select_all_main);
		bottomBar = activity.findViewById(R.id.ll_bottom_diainfo);
		tabMenu = activity.findViewById(R.id.tab_menu);
		bottomBar.setVisibility(View.VISIBLE);
		tabMenu.setVisibility(View.GONE);
		delIcon.setVisibility(View.VISIBLE);
		selectAllIcon.setVisibility(View.VISIBLE);
		deviceTab.setVisibility(View.GONE);
		callLogTab.setVisibility(View.GONE);
		fileTab.setVisibility(View.GONE);
		settingTab.setVisibility(View.GONE);
		delAllView.setVisibility(View.GONE);
		delIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing happens with no selection; selectedItems is filled by a subclass from
				// the adapter's callback.
				if (selectedItems == null || selectedItems.size() == 0) {
					return;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(getString(R.string.DM_Confirm_to_delete))
					   .setPositiveButton(getString(R.string.FM_DeleteFile),
							   new AlertDialog.OnClickListener() {
								   public void onClick(DialogInterface dialog, int id) {
									   deleteSelected();
									   // Runs right after the delete request is sent;
									   // deleteSelected checks again once the server answers.
									   updateEmptyView();
								   }
							   });
					   builder.setNegativeButton(getString(R.string.CL_Cancel),
							   new AlertDialog.OnClickListener() {
								   @Override
								   public void onClick(DialogInterface dialog, int which) {

								   }
							   }
					   ).create().show();
			}
		});
		selectAllIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the current flag and then flips it, so taps send false, true, false and
				// so on; leaving edit mode does not reset it.
				adapter.checkAll(selectAllFlag);
				selectAllFlag = !selectAllFlag;
			}
		});
		backIcon.setVisibility(View.VISIBLE);
		backIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setMode(EditMode.Normal);
			}
		});
	}

	public void showNormalBar() {
		bottomBar.setVisibility(View.GONE);
		tabMenu.setVisibility(View.VISIBLE);
		delIcon.setVisibility(View.GONE);
		selectAllIcon.setVisibility(View.GONE);
		deviceTab.setVisibility(View.VISIBLE);
		callLogTab.setVisibility(View.VISIBLE);
		fileTab.setVisibility(View.VISIBLE);
		settingTab.setVisibility(View.VISIBLE);
		backIcon.setVisibility(View.GONE);
		delAllView.setVisibility(View.VISIBLE);
	}
}
