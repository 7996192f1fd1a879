/*
 * Wraps a title-less Dialog that holds a single-choice ListView backed by an ArrayAdapter of
 * strings. setItems replaces the rows, setSelection checks one row and scrolls to it, and a tap on
 * a row passes that row's index to the listener. Nothing here dismisses the dialog after a tap, so
 * the caller closes it with dismiss().
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tantos.easyvdp.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of values to pick one from; a tap reports the position to the listener.
 */
public class NumberPickerDialog {

    public interface OnItemClickListener {
        void onClick(int position);
    }

    private final Dialog dialog;
    private final ListView listView;
    private final ArrayAdapter<String> adapter;
    private OnItemClickListener listener;

    public NumberPickerDialog(Context context) {
        dialog = new Dialog(context);
        // The window feature has to be requested before setContentView, because Android rejects
        // feature requests once content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_number_picker);
        listView = dialog.findViewById(R.id.lv_dlg_number_list);
        // The adapter wraps a growable ArrayList, which is what allows setItems to call clear and
        // addAll on it.
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener is read at tap time, so it can be set before or after show; with
                // none set, a tap only checks the row.
                if (listener != null) {
                    listener.onClick(position);
                }
            }
        });
    }

    /**
     * Positions given to setSelection index the current items, so call it after this.
     */
    public void setItems(List<String> items) {
        adapter.clear();
        adapter.addAll(items);
    }

    /** Marks the position as the current value and scrolls to it. */
    public void setSelection(int position) {
        listView.setItemChecked(position, true);
        listView.setSelection(position);
    }

    public void setOnClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
