/*
 * Settings screen for alarm sound, alarm vibration and preview time, with entries for the about
 * page and for exiting the app. onCreateView reads each current value from the AppPreferences
 * singleton into its view, and bindListeners then attaches handlers that write changes straight
 * back. The preview time is stored in seconds and chosen in a picker whose list position is the
 * time minus 86.
 */
package app.ui.file;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.taltalia.bell.activity.AboutActivity;
import com.taltalia.bell.utils.AppPreferences;
import com.taltalia.qvlib.base.QvBaseApp;
import com.taltalia.qvlib.util.LogUtil;
import com.tantos.easyvdp.R;

import java.util.ArrayList;
import java.util.List;

import dialog.NumberPickerDialog;

public class SettingFragment extends Fragment {

	private CheckBox vibrationCheckBox;
	private LinearLayout aboutLayout;
	private LinearLayout exitLayout;

	/**
	 * Both checkbox handlers ignore the button and store only the new checked state.
	 */
	private static void setAlarmSound(CompoundButton buttonView, boolean isChecked) {
		AppPreferences.getInstance().setSoundEnabled(isChecked);
	}

	private static void setAlarmVibration(CompoundButton buttonView, boolean isChecked) {
		AppPreferences.getInstance().setVibrationEnabled(isChecked);
	}

	private void openAbout(View _view) {
		Intent intent = new Intent(getActivity(), AboutActivity.class);
		startActivity(intent);
	}

	/**
	 * Runs only from the exit dialog's OK button. The dialog has no negative button, so dismissing
	 * it does nothing.
	 */
	private static void exitApp(DialogInterface dialogInterface, int which) {
		QvBaseApp.exit();
	}

	private void showExitDialog(View _view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.OT_IsExit).setPositiveButton(R.string.CL_OK,
				(dialogInterface, which) -> SettingFragment.exitApp(dialogInterface, which)).show();
	}

	private LinearLayout previewLayout;
	private TextView previewTimeText;
	private NumberPickerDialog timePicker;
	private CheckBox soundCheckBox;

	private void bindListeners() {
		soundCheckBox.setOnCheckedChangeListener((buttonView, isChecked) ->
				SettingFragment.setAlarmSound(buttonView, isChecked));
		vibrationCheckBox.setOnCheckedChangeListener((buttonView, isChecked) ->
				SettingFragment.setAlarmVibration(buttonView, isChecked));
		aboutLayout.setOnClickListener(view-> openAbout(view));
		exitLayout.setOnClickListener(view-> showExitDialog(view));
		previewLayout.setOnClickListener(v -> onPreviewTimeClick(v));
	}

	/**
	 * Shows the stored time with an s suffix, so 120 becomes 120s.
	 */
	private void updatePreviewText() {
		String time = AppPreferences.getInstance().getPreviewTime() + "s";
		previewTimeText.setText(time);
	}

	private void onPreviewTimeClick(View ignored) {
		showPreviewPicker();
	}

	/**
	 * Maps the picked list position back to seconds, so position 14 stores 100, then refreshes the
	 * label and closes the picker.
	 */
	private void savePreviewTime(int position) {
		AppPreferences.getInstance().setPreviewTime(position + 86);
		updatePreviewText();
		timePicker.dismiss();
	}

	private void showPreviewPicker() {
		// The inverse mapping selects the stored time in the list, so 100 seconds selects position
		// 14.
		int current = AppPreferences.getInstance().getPreviewTime() - 86;
		// The picker is built once and reused, with one item per second from 86 to 300.
		if (timePicker == null) {
			timePicker = new NumberPickerDialog(getActivity());
			List<String> items = new ArrayList<>(214);
			for (int i = 0; i <= 214; i++) {
				items.add(String.valueOf(i + 86));
			}
			timePicker.setItems(items);
			timePicker.setOnClickListener(v -> savePreviewTime(v));
		}
		timePicker.setSelection(current);
		timePicker.show();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.i("onCreateView()");
		View rootView = inflater.inflate(R.layout.fragment_config, container, false);
		soundCheckBox = rootView.findViewById(R.id.cb_alarm_sound);
		boolean isSoundEnabled = AppPreferences.getInstance().isSoundEnabled();
		soundCheckBox.setChecked(isSoundEnabled);
		vibrationCheckBox = rootView.findViewById(R.id.cb_alarm_vibration);
		boolean isVibrationEnable = AppPreferences.getInstance().isVibrationEnabled();
		vibrationCheckBox.setChecked(isVibrationEnable);
		aboutLayout = rootView.findViewById(R.id.ll_about);
		exitLayout = rootView.findViewById(R.id.ll_exit);
		previewLayout = rootView.findViewById(R.id.ll_preview_time);
		previewTimeText = rootView.findViewById(R.id.tv_preview_time);
		updatePreviewText();
		// Listeners are bound after setChecked, so loading the saved states does not fire the
		// handlers and rewrite the preferences.
		bindListeners();
		return rootView;
	}
}
