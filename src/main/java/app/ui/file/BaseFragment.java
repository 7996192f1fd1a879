/*
 * Base fragment that locks the screen orientation on resume and switches a title bar between an
 * edit icon and a cancel icon. Subclasses set portrait before onResume to choose a portrait lock
 * or free rotation, and pass their inflated root view to applyEditMode. The icon fields persist
 * between calls, so each mode can hide the icon the other mode showed.
 */
package app.ui.file;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tantos.easyvdp.R;

public  class  BaseFragment extends Fragment {

    /**
     * Read on every onResume: true locks portrait and false releases the lock.
     */
    protected boolean portrait =    true;
    protected TextView title;
    /**
     * iconMain is not looked up here, so mode 7 hides it only when something else has assigned it.
     */
    public ImageView iconMain,editIcon,cancelIcon;

    /**
     * Any mode other than 6 or 7 only looks up and focuses the title and leaves the icons as they
     * were.
     */
    public void applyEditMode(View rootView, String name, int deviceEditMode) {
        title = rootView.findViewById(R.id.tv_title);
        title.requestFocus();
        //设备列表编辑模式
        // 6 shows the edit icon, 7 shows the cancel icon
        switch (deviceEditMode) {
            case 6:
                title.setText(name);
                title.setVisibility(View.VISIBLE);
                editIcon = rootView.findViewById(R.id.iv_file_edit);
                editIcon.setVisibility(View.VISIBLE);
                if (cancelIcon != null)
                    cancelIcon.setVisibility(View.GONE);
                break;
            case 7:
                title.setText(name);
                title.setVisibility(View.VISIBLE);
                cancelIcon = rootView.findViewById(R.id.iv_file_eidt_cancel);
                cancelIcon.setVisibility(View.VISIBLE);
                if (editIcon != null)
                    editIcon.setVisibility(View.GONE);
                if (iconMain != null) {
                    iconMain.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (portrait){
            if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }else
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}
