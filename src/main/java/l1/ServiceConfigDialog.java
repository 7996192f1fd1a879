/*
 * Builds a title-less dialog whose host and port fields are prefilled from the constructor.
 * Pressing OK parses the port. Only when the port is an integer does it close the dialog and pass
 * the trimmed host and the port to the listener. A port that does not parse shows a short toast
 * and leaves the dialog open for correction.
 */
package l1;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.taltalia.qvlib.util.QvToastUtil;
import com.tantos.easyvdp.R;

/**
 * Debug screen dialog to enter the cloud service's host and port.
 */
public class ServiceConfigDialog {

    public interface OnConfirmListener {
        void onConfirm(String host, int port);
    }

    private final Dialog dialog;
    private final EditText hostEdit;
    private final EditText portEdit;
    private OnConfirmListener listener;

    public ServiceConfigDialog(Activity activity, String host, int port) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_service_config);
        hostEdit = dialog.findViewById(R.id.et_dlg_service_host);
        portEdit = dialog.findViewById(R.id.et_dlg_service_port);
        Button okButton = dialog.findViewById(R.id.bt_dlg_service_ok);
        // With a null host the field keeps whatever text the layout gives it.
        if (host != null) {
            hostEdit.setText(host);
        }
        // The port is always written, so a port of 0 shows as "0".
        portEdit.setText(String.valueOf(port));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
    }

    private void confirm() {
        int port;
        try {
            // Trimming lets " 8080 " parse to 8080; an empty or non-numeric field throws and is
            // handled below.
            port = Integer.parseInt(portEdit.getText().toString().trim());
        } catch (NumberFormatException e) {
            QvToastUtil.showS(R.string.dlg_service_port_invalid);
            return;
        }
        // The dialog closes before the listener runs. The host is passed as typed, so it may be
        // empty.
        dialog.dismiss();
        if (listener != null) {
            listener.onConfirm(hostEdit.getText().toString().trim(), port);
        }
    }
}
