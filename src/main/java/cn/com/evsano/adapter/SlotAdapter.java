/*
 * Backs a ListView of registration time slots for an event. getView reuses rows through a holder
 * kept in the view's tag, formats each slot's attend time, and shows either its fill status or an
 * expired mark on a gray background. Capacity comes from setMaxCount. Until that is called,
 * capacity is 0 and every slot shows as full.
 */
package cn.com.evsano.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.com.evsano.R;
import cn.com.evsano.helper.DateUtil;
import cn.com.evsano.model.EventResponse;

import java.util.List;

/**
 * 活动时间段选择适配器
 */
public class SlotAdapter extends BaseAdapter {

    private List<EventResponse.DataBean.RegisterSlotsBean> slots;
    private Context context;
    /**
     * Capacity shared by all slots. It is 0 until setMaxCount is called.
     */
    private int maxCount;

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public SlotAdapter(Context context, List<EventResponse.DataBean.RegisterSlotsBean> slots) {
        this.context = context;
        this.slots = slots;
    }

    @Override
    public int getCount() {
        // The slot list must be non-null; it is not null-checked anywhere here.
        return slots.size();
    }

    @Override
    public Object getItem(int position) {
        return slots.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SlotViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_event_slot, null);
            holder = new SlotViewHolder();
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox_slot);
            holder.timeText = (TextView) convertView.findViewById(R.id.txt_slot_time);
            holder.countText = (TextView) convertView.findViewById(R.id.txt_slot_count);
            convertView.setTag(holder);
        } else {
            holder = (SlotViewHolder) convertView.getTag();
        }

        EventResponse.DataBean.RegisterSlotsBean slot = (EventResponse.DataBean.RegisterSlotsBean) getItem(position);
        holder.timeText.setText(DateUtil.formatTimestamp(slot.attend_time));

        // A slot shows as full once its count reaches maxCount.
        if (slot.count >= maxCount) {
            holder.countText.setText("人额已满");
        } else {
            holder.countText.setText("报名:" + slot.count + "/" + maxCount);
        }

        // Current time in epoch seconds, compared with attend_time in the same unit. For example,
        // attend_time 1000 with now at 1000 counts as expired.
        int time = (int) (System.currentTimeMillis() / 1000);
        if (time >= slot.attend_time) {
            convertView.setBackgroundResource(R.color.gray);
            // This check runs after the capacity text, so the expired label replaces it.
            holder.countText.setText("已过期");
        } else {
            // Resource 0 clears the gray a recycled row may still carry from an expired slot.
            convertView.setBackgroundResource(0);
        }


        return convertView;
    }

    /**
     * Stored as the row's tag so reused rows skip the findViewById lookups.
     */
    class SlotViewHolder {
        CheckBox checkBox;
        TextView timeText;
        TextView countText;
    }
}
