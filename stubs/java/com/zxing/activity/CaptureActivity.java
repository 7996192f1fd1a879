/*
 * Plain stand-in for the bundled ZXing QR scanner activity (no camera here). It finishes at once:
 * with RESULT_OK and the "result" extra when its starting intent carries a "result" string (what
 * a host put there as the scanned text), otherwise with RESULT_CANCELED.
 */
package com.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String result = getIntent().getStringExtra("result");
        if (result != null) {
            setResult(RESULT_OK, new Intent().putExtra("result", result));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
