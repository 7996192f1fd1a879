package com.taltalia.bell.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Popup that lists the preview modes as icons, one under the other, below an optional title. The
 * current mode's icon is drawn selected. Tapping an icon tells the listener its position and
 * closes the popup; a tap outside only closes it.
 */
public class ModePopup {
    private final PopupWindow popupWindow;
    private OnPositionSelectedListener listener;

    public ModePopup(Context context, String title, int[] iconIds, int selected) {
        // 8 dp in pixels: at density 3.0 this is 24 px, cut down to an int.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextColor(Color.WHITE);
            content.addView(titleView);
        }
        for (int i = 0; i < iconIds.length; i++) {
            // The click listener needs a final copy of the index, as the loop variable keeps
            // changing.
            final int position = i;
            ImageView icon = new ImageView(context);
            icon.setImageResource(iconIds[i]);
            icon.setPadding(padding, padding, padding, padding);
            // A selected value outside the icon range, such as -1, leaves every icon unselected.
            icon.setSelected(i == selected);
            icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so one set after construction still works;
                    // with none set, a tap only closes the popup.
                    if (listener != null) {
                        listener.onPositionSelected(position);
                    }
                    dismiss();
                }
            });
            content.addView(icon);
        }
        // Focusable (the last argument), so the popup takes touches and the back key while open.
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background lets a tap outside the popup close it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xCC000000));
        popupWindow.setOutsideTouchable(true);
    }

    public void setListener(OnPositionSelectedListener listener) {
        this.listener = listener;
    }

    /** Shows the popup at the anchor, below it or above it when there is no room below. */
    public void show(View anchor) {
        popupWindow.showAsDropDown(anchor);
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public interface OnPositionSelectedListener {
        void onPositionSelected(int position);
    }
}
