/*
 * Backs a bottom-dialog list whose rows come either from text labels or from drawable resource
 * ids, with a right-side icon on the selected row. Which constructor was used decides the row
 * style: when the text array is set it wins, otherwise each int is shown as a left image.
 * setSelected only stores the index, so the caller must refresh the list to move the mark.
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

public class BottomDialogAdapter extends BaseAdapter {
    private Context context;
    private String[] items;
    /**
     * Drawable resource ids, used only when items is null.
     */
    private int[] values;
    /**
     * Row index that shows the right icon; a value outside 0..count-1 marks no row.
     */
    private int selected;
    private ViewHolder holder;

    public BottomDialogAdapter(Context context, String[] items, int selected) {
        this.context = context;
        this.items = items;
        this.selected = selected;
    }

    public BottomDialogAdapter(Context context, int[] values, int selected) {
        this.context = context;
        this.values = values;
        this.selected = selected;
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.length;
        } else if (values != null) {
            return values.length;
        } else {
            return 0;
        }
    }

    @Override
    public String getItem(int position) {
        if (items != null) {
            return items[position];
        }
        return "";
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        holder = null;
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.publico_dialog_bottom_item,parent,false);
            holder = new ViewHolder();
            holder.text = convertView.findViewById(R.id.tv_left);
            holder.icon = convertView.findViewById(R.id.iv_right);
            holder.leftIcon = convertView.findViewById(R.id.iv_left);
            holder.divider = convertView.findViewById(R.id.view);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // Image mode hides the text and shows the left image and divider; text mode leaves these
        // views as inflated, which holds because one adapter instance uses only one mode.
        if (items == null && values != null) {
            holder.text.setVisibility(View.GONE);
            holder.leftIcon.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.VISIBLE);
            holder.leftIcon.setImageResource(values[position]);
        } else {
            holder.text.setText(items!=null?items[position]:null);
        }

        // Both branches set the icon, so a recycled row never keeps the mark from its earlier
        // position.
        if (selected == position){
            holder.icon.setVisibility(View.VISIBLE);
        }else {
            holder.icon.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * No notifyDataSetChanged here; the caller redraws.
     */
    public void setSelected(int selected) {
        this.selected = selected;
    }

    private class ViewHolder{
        private TextView text;
        private ImageView leftIcon, icon;
        private View divider;
    }
}
