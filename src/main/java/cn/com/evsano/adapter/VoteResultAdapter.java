/*
 * Shows the vote results for one question's options as rows with a 1-based title, a progress bar,
 * a vote count and a whole-number percentage. The total passed to the constructor acts as both the
 * progress bar maximum and the percentage divisor. The row views are reused through a view holder.
 */
package cn.com.evsano.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.evsano.R;
import cn.com.evsano.model.ContentVote;

import java.util.List;

public class VoteResultAdapter extends BaseAdapter {
    private Context context;
    private List<ContentVote.DataBean.VoteQuestionsBean.OptionListBean> options;
    /**
     * Shared by every row; when it is 0 the bars have no range and every percentage shows 0%.
     */
    private int voteTotal;

    public VoteResultAdapter(Context context, List<ContentVote.DataBean.VoteQuestionsBean.OptionListBean> options, int voteCount) {
        this.context = context;
        this.options = options;
        this.voteTotal = voteCount;
    }

    class VoteResultHolder {
        TextView titleView;
        ProgressBar progressBar;
        TextView countView;
        TextView percentView;
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VoteResultHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_vote_result, null);
            holder = new VoteResultHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.txt_option_title);
            holder.countView = (TextView) convertView.findViewById(R.id.txt_vote_count);
            holder.percentView = (TextView) convertView.findViewById(R.id.txt_vote_percent);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressbar_option);
            convertView.setTag(holder);
        }else{
            holder = (VoteResultHolder)convertView.getTag();
        }

        ContentVote.DataBean.VoteQuestionsBean.OptionListBean optionListBean = (ContentVote.DataBean.VoteQuestionsBean.OptionListBean)getItem(position);

        holder.titleView.setText((position + 1) + "." + optionListBean.text);
        // With the total as the maximum, each bar fills in proportion to its option's votes; for
        // example, 3 of 12 votes fills a quarter of the bar.
        holder.progressBar.setMax(voteTotal);
        holder.progressBar.setProgress(optionListBean.vote_count);
        holder.countView.setText(optionListBean.vote_count + "票");
        // The zero check keeps the division below from running against a total of 0.
        if(voteTotal == 0){
            holder.percentView.setText("0%");
        }else {
            // The value is rounded down, so 1 of 3 votes gives 33.33 and shows "33%". Three
            // options with 1 vote each show 33% apiece, which adds up to 99%, not 100%.
            double percent = optionListBean.vote_count / (double)voteTotal * 100;
            holder.percentView.setText((int) Math.floor(percent) + "%");
        }
        return convertView;
    }
}
