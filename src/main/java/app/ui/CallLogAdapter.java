/*
 * Shows alarm and call records with a name, a time and an event icon, and in edit mode adds a
 * checkbox per row for multi-selection. Selection is kept in two SparseArrays keyed by row
 * position: checkStates holds what each checkbox shows, and checkedItems holds the selected
 * records, which are reported with their count to the OnSelectionListener. The checkbox listener
 * and checkAll update both maps, while toggleCheck changes only checkStates and relies on the
 * redraw to fire the checkbox listener. removeAlarms drops the selected records by alarm id, and
 * the position keys stay meaningful only while the row order is unchanged.
 */
package app.ui;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltalia.bell.utils.OnSelectionListener;

import com.taltalia.bell.entity.AlarmRecord;
import com.taltalia.bell.entity.EditMode;
import com.tantos.easyvdp.R;

import java.util.ArrayList;

public class CallLogAdapter extends BaseAdapter {
    /**
     * A key missing from checkStates reads as UnCheck.
     */
    public enum CheckState {Checked, UnCheck}

    /**
     * Position to checkbox state, read in getView so recycled rows show the right check.
     */
    private SparseArray<CheckState> checkStates = new SparseArray<>();
    /**
     * Position to selected record; its size is the count sent to the listener.
     */
    private SparseArray<AlarmRecord> checkedItems = new SparseArray<>();
    public ArrayList<AlarmRecord> items;
    private LayoutInflater inflater;
    private Context context;
    private OnSelectionListener listener;
    private EditMode mode;
    /**
     * Picks the icon rule in getView: 1 goes by event type, 2 by the answered flag, 3 always shows
     * motion; any other value sets no icon.
     */
    private int type;

    public CallLogAdapter(ArrayList<AlarmRecord> items, Context context,EditMode mode,int type) {
        this.items = items;
        this.context = context;
        this.mode = mode;
        inflater = LayoutInflater.from(context);
        this.type=type;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Gives null and id 0 for every row, so callers read the public items list directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            holder=new ViewHolder();
            // Inflated with no parent, so the parent applies none of the layout params of the
            // row's root.
            convertView = inflater.inflate(R.layout.item_call_log_list,null);
            holder.nameText= convertView.findViewById(R.id.tv_dev_name_call_log_list);
            holder.checkBox= convertView.findViewById(R.id.cb_diainfo);
            holder.timeText = convertView.findViewById(R.id.tv_call_time_call_log_list);
            holder.typeIcon = convertView.findViewById(R.id.iv_call_log_list);
            holder.arrowIcon = convertView.findViewById(R.id.iv_all_activity_right);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        final AlarmRecord alarm=items.get(position);
        if(mode == EditMode.Edit){
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.arrowIcon.setVisibility(View.GONE);
            // The listener is replaced on each bind before setChecked, so a recycled checkbox
            // reports to its current position, and the setChecked below fires it when the shown
            // state changes, keeping checkedItems in step with checkStates.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The null checks stop a record from being put twice or deleted when absent.
                    AlarmRecord item = checkedItems.get(position, null);
                    if(isChecked){
                        checkStates.put(position, CheckState.Checked);
                        if(item == null)
                            checkedItems.put(position, alarm);
                    }else{
                        if(item != null)
                            checkedItems.delete(position);
                        checkStates.put(position, CheckState.UnCheck);
                    }
                    if(listener != null)
                        listener.onSelectionCountChanged(checkedItems.size(), checkedItems);
                }
            });

            // New rows have no entry and so start unchecked.
            CheckState state = checkStates.get(position, CheckState.UnCheck);
            if(state == CheckState.Checked) {
                holder.checkBox.setChecked(true);
            }else if(state == CheckState.UnCheck) {
                holder.checkBox.setChecked(false);
            }

        }else{
            // INVISIBLE rather than GONE keeps the checkbox's space in the layout.
            holder.checkBox.setVisibility(View.INVISIBLE);
            holder.arrowIcon.setVisibility(View.VISIBLE);
        }

        // For example, parent name "Door" and channel 1 give "Door (1) ".
        holder.nameText.setText(alarm.getDev_parent_name()+" ("+alarm.getDev_chanNo()+") ");
        String showtime = alarm.getAlarm_time();
        holder.timeText.setText(showtime);
        //根据记录类型显示不同的图标
        int isAnswer = items.get(position).getPush_is_refuse();
        int alarmType = items.get(position).getAlarm_event();

        // Example: with type 1, event 7 and push_is_refuse 1 show the answered icon, event 7 with
        // any other flag shows the refused icon, event 2 shows motion, and other events set no
        // icon here.
        switch (type){
            case 1:
                if (alarmType == 2){
                    holder.typeIcon.setImageResource(R.drawable.ico_motion);
                }else if (alarmType == 7){
                    if (isAnswer == 1)
                        //已接
                        holder.typeIcon.setImageResource(R.drawable.ico_ring_answer);
                    else
                        //未接
                        holder.typeIcon.setImageResource(R.drawable.ico_calling_refuse);
                }
                break;
            case 2:
                if (isAnswer == 1)
                    //已接
                    holder.typeIcon.setImageResource(R.drawable.ico_ring_answer);
                else
                    //未接
                    holder.typeIcon.setImageResource(R.drawable.ico_calling_refuse);
                break;
            case 3:
                holder.typeIcon.setImageResource(R.drawable.ico_motion);
                break;
        }

        holder.nameText.setTextColor(context.getResources().getColor(R.color.black_bg));
        return convertView;
    }
    /**
     * Clears only the shown states; checkedItems keeps its records.
     */
    public void clearCheckStates(){
        checkStates.clear();
    }

    /**
     * Flips one row's state and redraws; if that row is visible in edit mode, the redraw's
     * setChecked fires the checkbox listener, which updates checkedItems and notifies the
     * listener.
     */
    public void toggleCheck(int position){
        boolean tag = checkStates.get(position, CheckState.UnCheck) == CheckState.Checked;
        checkStates.put(position, tag?CheckState.UnCheck:CheckState.Checked);
        notifyDataSetChanged();
    }

    /**
     * For each record passed in, removes every item with the same alarm id; j-- checks the same
     * index again after a removal shifts later items down.
     */
    public void removeAlarms(SparseArray<AlarmRecord> alarms) {
        int size = alarms.size();
        for(int i = 0; i < size; i++){
            AlarmRecord alarm = alarms.valueAt(i);
            String id = alarm.getAlarm_id();
            for(int j = 0; j < items.size(); j++){
                if(items.get(j).getAlarm_id().equals(id)){
                    items.remove(j--);
                }
            }
        }
        clearCheckStates();
        // Empties the caller's array; if it is the checkedItems array the listener was given, the
        // selection is cleared too.
        alarms.clear();
        notifyDataSetChanged();
    }

    public void clearItems() {
        // Empties the list in place, so any holder of the same list sees it empty.
        items.removeAll(items);
        notifyDataSetChanged();
    }

    public void setMode(EditMode mode) {
        this.mode = mode;
        notifyDataSetChanged();
    }
    /**
     * The selection maps are kept as they are, still keyed by the old positions.
     */
    public void setItems(ArrayList<AlarmRecord> items) {
        this.items = items;
        notifyDataSetChanged();
    }
    public void setOnItemSelectorListener(OnSelectionListener listener){
        this.listener = listener;
    }
    /**
     * false checks every row and true unchecks every row; for example, checkAll(false) on three
     * items leaves checkedItems at size 3 and reports 3 to the listener.
     */
    public void checkAll(boolean checkedAll) {
        for(int i = 0; i < items.size(); i++){
            AlarmRecord item = checkedItems.get(i, null);
            AlarmRecord alarm = items.get(i);
            if(!checkedAll){

                checkStates.put(i, CheckState.Checked);
                if(item == null)
                    checkedItems.put(i, alarm);
            }else{
                checkStates.put(i, CheckState.UnCheck);
                if(item != null)
                    checkedItems.delete(i);
            }
        }

        notifyDataSetChanged();
        if(listener != null)
            listener.onSelectionCountChanged(checkedItems.size(), checkedItems);
    }

    static class ViewHolder {
        TextView nameText;
        TextView timeText;
        CheckBox checkBox;
        ImageView typeIcon;//类型
        ImageView arrowIcon;//箭头
    }
}
