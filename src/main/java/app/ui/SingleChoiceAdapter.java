/*
 * Shows a single-choice list of text labels and puts a right-side icon on the row whose index
 * equals the public selected field. Callers change selected directly and then refresh the list to
 * move the mark.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tantos.easyvdp.R;

public class SingleChoiceAdapter extends BaseAdapter {
    private ViewHolder holder;
    private Context context;
    private String[] items;
    private int[] values;
    public int selected;

    public SingleChoiceAdapter(Context context, String[] items, int selected) {
        this.context = context;
        this.items = items;
        this.selected = selected;
    }

    @Override
    public int getCount() {
        // items must be non-null; the count is its length.
        return items.length;
    }

    @Override
    public String getItem(int position) {
        return items[position];
    }
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder field is overwritten on each bind, so only its value within one call matters.
        holder = null;
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.adddev_dialog_item,parent,false);
            holder = new ViewHolder();
            holder.text = convertView.findViewById(R.id.tv_left);
            holder.icon = convertView.findViewById(R.id.iv_right);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        if (items == null){
            holder.text.setText(values[position]+"");
        }else {
            holder.text.setText(items[position]);
        }
        // Setting both visibilities keeps a recycled row from showing an old mark; selected 2
        // shows the icon only on the third row.
        if (selected == position){
            holder.icon.setVisibility(View.VISIBLE);
        }else {
            holder.icon.setVisibility(View.GONE);
        }
        return convertView;
    }

    private class ViewHolder{
        private TextView text;
        private ImageView icon;
    }
}
