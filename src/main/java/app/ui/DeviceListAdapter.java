/*
 * Lists devices from a group list as tiles, each half of the usable screen height, showing a name,
 * an online or offline badge and the newest stored thumbnail. Online state starts from the node's
 * device state and is forced to online when LogState.lastSeenTimes has a time for the umid less
 * than two minutes old. Thumbnails are read from a per-umid folder under
 * BellApplication.thumbnailPath, which getView trims to the newest file. Tapping a thumbnail
 * starts PreviewActivity with the device serial as the "deviceUmid" extra.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.config.LogState;

import com.taltalia.bell.activity.PreviewActivity;
import com.taltalia.bell.app.BellApplication;
import com.taltalia.bell.entity.Device;
import com.taltalia.bell.entity.Group;
import com.taltalia.bell.entity.PlayNode;
import com.taltalia.qvlib.util.LogUtil;
import com.taltalia.qvlib.util.QvFileUtils;
import com.taltalia.qvlib.util.ScreenUtil;
import com.tantos.easyvdp.R;

import java.io.File;
import java.util.List;

public class DeviceListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context = null;
    private List<Group> groups;
    /**
     * Usable height, computed again on each bind and used for every row.
     */
    private int height;
    /**
     * Thumbnail folder for the row being bound, set anew on each bind.
     */
    private String path;

    public DeviceListAdapter(Context context,List<Group> groups){
        this.context = context;
        this.groups = groups;
        inflater = LayoutInflater.from(context);
    }
    /**
     * Reads the device at the position and passes its serial to the given activity class as the
     * "deviceUmid" extra.
     */
    private void openPreview(int position, Class<?> clazz) {
        LogUtil.i("position: " + position + " nodeList: " + groups.size());
        Device device = groups.get(position).getDevice();
        String deviceSerial = device.serial;

        Intent intent = new Intent(context, clazz);
        intent.putExtra("deviceUmid", deviceSerial);
        context.startActivity(intent);
    }
    /**
     * No redraw here; the caller must call notifyDataSetChanged.
     */
    public void setGroups(List<Group> groups) {
        this.groups = groups;
    }
    @Override
    public int getCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.device_list_item, null);
            holder.nameText = convertView.findViewById(R.id.camera_name_text);
            holder.thumbnail= convertView.findViewById(R.id.camera_thumbnail_image);
            holder.stateIcon = convertView.findViewById(R.id.state_image);
            holder.cameraLayout=convertView.findViewById(R.id.camera);
            holder.titleLayout=convertView.findViewById(R.id.title_layout);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }
        //获取可用的屏幕高度
        height = ScreenUtil.getScreenHeight(context)- ScreenUtil.dip2px(this.context,145.0F)- ScreenUtil.getTopBarHeight(this.context);

        //设置窗格的布局
        LinearLayout.LayoutParams param=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height / 2);
        // Example: a 2000 px screen, 145 dp at density 3 (435 px) and a 75 px top bar give height
        // 1490, so each tile is 745 px tall. The title layout's params are cast to
        // RelativeLayout.LayoutParams, so its parent must be a RelativeLayout.
        holder.cameraLayout.setLayoutParams(param);
        ViewGroup.LayoutParams imageParams= holder.thumbnail.getLayoutParams();
        RelativeLayout.LayoutParams titleParams= (RelativeLayout.LayoutParams) holder.titleLayout.getLayoutParams();
       //设置标题和居中图片的高度
        imageParams.height=param.height*6/7;
        // Integer math: a 745 px tile gives the image 745*6/7 = 638 and the title 745/7 = 106, so
        // one pixel is lost to rounding.
        titleParams.height=param.height*1/7;
        holder.thumbnail.setLayoutParams(imageParams);
        holder.titleLayout.setLayoutParams(titleParams);

        //获取对应的窗格节点
        PlayNode playnode=groups.get(position).getDevice().getPlaynode();
        //标题名字
        holder.nameText.setText(playnode.getName());
        //设置在线状态，lastSeenTimes中最近出现过的设备视为在线
        int state = playnode.node.ucDevState;
        Long lastSee = LogState.lastSeenTimes.get(playnode.umid);
        if (LogState.lastSeenTimes != null && lastSee != null) {
            if(System.currentTimeMillis()-lastSee<120000) {//2分钟内有记录则视为在线
                state = 1;
            } else {
                // A stale time is replaced with null, so later binds fall back to the node's own
                // state.
                LogState.lastSeenTimes.put(playnode.umid,null);
            }
        }
        // Only state 1 counts as online; any other value shows the offline badge.
        if (state==1) {
            holder.stateIcon.setBackgroundResource(R.drawable.icotip_online);
        }else {
            //否则显示离线图标
            holder.stateIcon.setBackgroundResource(R.drawable.icotip_offline);
        }
        //找到这个umid的去找有没有这个界面的预览图
        path = BellApplication.thumbnailPath + playnode.umid +File.separator;
        if(!QvFileUtils.isEmpty(path)){
//从保存照片的文件夹中读取图片
            File[] files = QvFileUtils.orderByDate(path);
//file.length-1代表时间最新的图片
            for (int i = 0; i < files.length - 1; i++) {
                // Every file but the last one from orderByDate is deleted, so each bind trims the
                // folder to one image; with three files, two are deleted and the third is decoded.
                files[i].delete();
            }
            String filename=files[files.length-1].getName();
            Bitmap bm= BitmapFactory.decodeFile(path+filename);
          holder.thumbnail.setImageBitmap(bm);
        }else {
            //如果没有预览图,则显示无预览图标
            holder.thumbnail.setImageResource(R.drawable.ico_no_preview);
        }
        // A new listener on each bind captures the current position, so a recycled view opens the
        // device now shown in it.
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPreview(position,PreviewActivity.class);
            }
        });
        return convertView;
    }

    static class ViewHolder {
        TextView nameText;
        ImageView thumbnail;
        ImageView stateIcon;
        RelativeLayout titleLayout;
        RelativeLayout cameraLayout;
    }
}
