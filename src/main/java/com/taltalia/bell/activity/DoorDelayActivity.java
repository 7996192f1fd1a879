package com.taltalia.bell.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import app.database.BellDatabase;
import com.taltalia.bell.app.BaseActivity;
import com.taltalia.bell.entity.IdNamePair;
import com.taltalia.bell.widget.MySeekbar;
import com.tantos.easyvdp.R;

/**
 * Screen for choosing a door delay; the value picked on the seek bar is stored against the device
 * row keyed by gid.
 */
public class DoorDelayActivity extends BaseActivity {
    @BindView(R.id.iv_save_door_delay)
    ImageView ivSaveDoorDelay;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_delay_time)
    public TextView tvDelayTime;
    @BindView(R.id.seekbar_cloud_step)
    MySeekbar seekbarCloudStep;
    /**
     * Static, so it holds the last gid passed in and is shared by every instance; the save handler
     * reads it rather than the intent.
     */
    public static String gid;

    @Override
    public void restoreState(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Null when the launching intent carried no "gid" extra; the updates then bind null and
        // match no row.
        gid = intent.getStringExtra("gid");
    }

    @Override
    public void initViews() {
        // The row the save handler writes: the thumb goes back to the saved position and the
        // value row shows the saved delay. The selection starts as this doorbell's saved one, not
        // the one last chosen for another doorbell.
        MySeekbar.selected = null;
        BellDatabase bellDatabase = new BellDatabase(this);
        Cursor cursor = bellDatabase.rawQuery("select _delay_time, _seekbar_position from tb_device where _gid=?", new String[]{gid});
        if (cursor.moveToFirst()) {
            tvDelayTime.setText(cursor.getString(0));
            seekbarCloudStep.setCloudStep(cursor.getString(0));
            seekbarCloudStep.setPosition(cursor.getInt(1));
            MySeekbar.selected = new IdNamePair(cursor.getString(0), cursor.getInt(1));
        }
        cursor.close();
        bellDatabase.close();
    }

    @Override
    public void initData() {

    }

    @OnClick({R.id.iv_back, R.id.iv_save_door_delay})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_save_door_delay:
                // The step chosen on this screen, or the doorbell's saved one read on opening.
                IdNamePair lastStep = MySeekbar.selected;
                // Nothing else writes tb_device, so the doorbell's row is added on its first save.
                new BellDatabase(this).execSqlWithArgs("insert into tb_device (_gid) select ? where not exists (select 1 from tb_device where _gid=?)", new Object[]{gid, gid});
                String delayTime;
                int position;
                // With no step chosen and none saved, the delay and the seek bar position are zero.
                if(lastStep==null){
                    delayTime="0";
                    position=0;
                    BellDatabase bellDatabase=new BellDatabase(this);
                    // The delay is written as the step's name string, and the position as its id,
                    // in two separate statements; the two columns must stay in step for the screen
                    // to restore the same position.
                    bellDatabase.execSqlWithArgs("update tb_device set _delay_time=? where _gid=?",new Object[]{delayTime,gid});
                    bellDatabase.execSqlWithArgs("update tb_device set _seekbar_position=? where _gid=?",new Object[]{position,gid});

                }else {
                    delayTime=lastStep.getName();
                    position = MySeekbar.selected.getId();
                    BellDatabase bellDatabase=new BellDatabase(this);
                    bellDatabase.execSqlWithArgs("update tb_device set _delay_time=? where _gid=?",new Object[]{delayTime,gid});
                    bellDatabase.execSqlWithArgs("update tb_device set _seekbar_position=? where _gid=?",new Object[]{position,gid});

                }
                showShortToast("Save successfully");
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_door_delay;
    }
}
