/*
 * Base fragment whose showToast creates one Toast from the attached activity and afterwards only
 * swaps its text.
 */
package app.ui.file;

import android.app.Activity;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

public abstract class BaseToastFragment extends Fragment {
	private Toast toast = null;
	protected Activity activity;

	public void showToast(int msgId) {
		// A message id of 0 or a detached fragment shows nothing.
		if (msgId == 0||!isAdded())
			return;
		if (toast == null) {
			toast = Toast.makeText(activity, msgId, Toast.LENGTH_SHORT);
		} else{
			toast.setText(msgId);
		}
		toast.show();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}
}
