/*
 * Shows a dialog with no title bar and a row of tappable icons. setChannels fills the row and
 * marks one icon with a grey background. A tap marks the tapped icon, reports its index to the
 * listener and dismisses the dialog. Icons appear only after setChannels.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tantos.easyvdp.R;

/**
 * Lets the user pick the doorbell's channel layout from its icons. Tapping an icon reports its
 * index to the listener and closes the dialog.
 */
public class ChannelPickerDialog {

    public interface ChannelSelectListener {
        void onChannelSelected(int index);
    }

    /**
     * Background of the selected icon; every other icon gets a transparent one.
     */
    private static final int SELECTED_COLOR = Color.parseColor("#DDDDDD");

    private final Context context;
    private final Dialog dialog;
    private final TextView titleView;
    private final LinearLayout iconLayout;
    private int[] icons = new int[0];
    /**
     * Only compared against child positions, so a value outside 0..icons.length-1 leaves every
     * icon unmarked.
     */
    private int selectedIndex;
    private ChannelSelectListener listener;

    public ChannelPickerDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_channel_picker);
        titleView = dialog.findViewById(R.id.tv_dlg_channel_title);
        iconLayout = dialog.findViewById(R.id.ll_dlg_channel_icons);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /** The icons to offer, and the index shown as selected. */
    public void setChannels(int[] icons, int selectedIndex) {
        this.icons = icons;
        this.selectedIndex = selectedIndex;
        // Clearing first lets setChannels run again without adding a second set of icons.
        iconLayout.removeAllViews();
        // 8 dp in pixels, rounded; at density 2.0 this is 16 px on each side.
        int padding = Math.round(8 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < icons.length; i++) {
            // Each listener needs its own final copy of the loop index.
            final int index = i;
            ImageView iconView = new ImageView(context);
            iconView.setImageResource(icons[i]);
            iconView.setPadding(padding, padding, padding, padding);
            iconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                }
            });
            iconLayout.addView(iconView);
        }
        updateSelection();
    }

    public void setListener(ChannelSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
    }

    private void select(int index) {
        selectedIndex = index;
        updateSelection();
        // The listener is optional; a tap still marks the icon and closes the dialog without one.
        if (listener != null) {
            listener.onChannelSelected(index);
        }
        dialog.dismiss();
    }

    private void updateSelection() {
        // Child order matches icon order, since setChannels adds one child per icon after
        // clearing.
        for (int i = 0; i < iconLayout.getChildCount(); i++) {
            iconLayout.getChildAt(i).setBackgroundColor(i == selectedIndex ? SELECTED_COLOR : Color.TRANSPARENT);
        }
    }
}
