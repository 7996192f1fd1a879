/*
 * Pass-through activity that forwards a push alarm and two launch flags to LoadingActivity, then
 * closes itself.
 */
package com.taltalia.bell.push;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.taltalia.bell.activity.LoadingActivity;
import com.taltalia.bell.push.entity.AlarmMessageInfo;

/**
 * @Description: 推送消息缓存
 */
public class CacheActivity  extends AppCompatActivity {
    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlarmMessageInfo info = getIntent().getParcelableExtra("intent_alarm_message_info");
        Intent intent = new Intent(this , LoadingActivity.class);
        // When the extras are absent, intent_in_lock falls back to true and flag falls back to
        // false.
        intent.putExtra("intent_in_lock", getIntent().getBooleanExtra("intent_in_lock", true));
        intent.putExtra("flag", getIntent().getBooleanExtra("flag", false));
        intent.putExtra("intent_alarm_message_info", info);
        startActivity(intent);
        // Finishing here keeps this screen out of the back stack, so Back from the loading screen
        // does not land on it.
        finish();
    }
}
