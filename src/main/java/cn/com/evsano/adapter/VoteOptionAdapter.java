/*
 * Backs a ListView of answer options for one vote question. getView reuses rows through a holder
 * kept in the view's tag and shows each option's selected state next to a numbered label.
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
import cn.com.evsano.model.ContentVote;

import java.util.List;

/**
 * 文章投票列表选项adapter
 */
public class VoteOptionAdapter extends BaseAdapter {

    private Context context;
    private List<ContentVote.DataBean.VoteQuestionsBean.OptionListBean> options;

    public VoteOptionAdapter(Context context,
                             List<ContentVote.DataBean.VoteQuestionsBean.OptionListBean> options) {
        this.context = context;
        this.options = options;
    }

    @Override
    public int getCount() {
        // The option list must be non-null; it is not null-checked here.
        return options.size();
    }

    @Override
    public Object getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they are not stable if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OptionViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_vote_option, null);
            holder = new OptionViewHolder();
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox_option);
            holder.textView = (TextView) convertView.findViewById(R.id.txt_option);
            convertView.setTag(holder);
        } else {
            holder = (OptionViewHolder) convertView.getTag();
        }

        ContentVote.DataBean.VoteQuestionsBean.OptionListBean option =
                (ContentVote.DataBean.VoteQuestionsBean.OptionListBean) getItem(position);
        // The checkbox only mirrors is_selected. Nothing here writes a tap back to the bean, so
        // the list must be redrawn after the bean changes.
        holder.checkBox.setChecked(option.is_selected);
        // Labels are numbered from 1. For example, position 0 with text "Yes" shows "1.Yes".
        holder.textView.setText((position + 1) + "." + option.text);

        return convertView;
    }

    class OptionViewHolder {
        CheckBox checkBox;
        TextView textView;
    }

}
