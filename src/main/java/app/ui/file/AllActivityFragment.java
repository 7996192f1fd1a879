/*
 * Shows the all-activity alarm list by configuring the shared call-log page with category 1, the
 * playback types and local call-log matching. It registers with its parent tab host, whose
 * delete-all reaches it through delete(), and a long press starts multi-select.
 */
package app.ui.file;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import app.config.DeviceModels;

import com.taltalia.bell.entity.AlarmRecord;
import com.taltalia.bell.entity.EditMode;
import com.tantos.easyvdp.R;

import com.taltalia.bell.utils.OnSelectionListener;

public class AllActivityFragment extends CallLogFragment implements OnSelectionListener,
		DialInfoFragment.AllActivityListener {
	private DialInfoFragment dialInfoFragment;

	@Override
	public void onSelectionCountChanged(int count, Object data) {
		// The adapter hands over its checked map here; that map is what the delete button tests
		// for emptiness and what deleteSelected sends.
		selectedItems = (SparseArray<AlarmRecord>) data;
	}

	@Override
	public void delete() {
		refresh();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Requires being hosted as a child of DialInfoFragment; any other parent makes this cast
		// fail.
		dialInfoFragment = (DialInfoFragment) getParentFragment();
		dialInfoFragment.setAllActivityListener(this);
		configure(1, DeviceModels.playbackTypes, true);
		View fragmentView = createView(R.layout.fragment_dial_info_slide_allactivity);
		emptyPrompt.setText(R.string.FM_AllActivity_ListViewIsNull_Prompt);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// In edit mode the long press is not consumed; in normal mode the listener is set
				// before edit mode starts, so the first check is reported.
				if (mode == EditMode.Edit) {
					return false;
				}
				if (mode == EditMode.Normal) {
					adapter.setOnItemSelectorListener(AllActivityFragment.this);
					setMode(EditMode.Edit);
					adapter.toggleCheck(position);
				}
				return true;
			}
		});
		return fragmentView;
	}
}
