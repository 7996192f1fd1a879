/*
 * Lists Wi-Fi scan results, showing each SSID without its first three characters beside a fixed
 * device icon. setResults swaps the list without a redraw, so callers refresh the list themselves.
 */
package app.ui;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tantos.easyvdp.R;

import java.util.List;

public class WifiListAdapter extends BaseAdapter {
    private List<ScanResult> results;
    private Context context;

    public WifiListAdapter(List<ScanResult> results, Context context) {
        this.results = results;
        this.context = context;
    }

    public void setResults(List<ScanResult> results) {
        this.results = results;
    }

    @Override
    public int getCount() {
        // results must not be null.
        return results.size();
    }

    @Override
    public Object getItem(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            ViewHolder holder = new ViewHolder();
            // Inflated with no parent, so the parent applies none of the root's layout params.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_new_device,null);
            holder.ssidText = convertView.findViewById(R.id.tv_device_name);
            holder.icon = convertView.findViewById(R.id.iv_icon);
            convertView.setTag(holder);
        }
        // Read from the tag in both paths, so new and recycled rows bind the same way; an SSID
        // "ABCcam01" shows as "cam01", and each SSID needs at least three characters or substring
        // throws.
        ViewHolder holder= (ViewHolder) convertView.getTag();
        //去掉ssid前面的3个字符
        holder.ssidText.setText(results.get(position).SSID.substring(3));
        holder.icon.setImageResource(R.drawable.newdevice_list_icon);
        return convertView;
    }

    private class ViewHolder{
        private TextView ssidText;
        private ImageView icon;
    }
}
