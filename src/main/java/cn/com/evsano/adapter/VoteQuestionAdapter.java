/*
 * Lists vote questions and lets the user pick options, or shows results when result mode is on.
 * Each row shows the question text with a single- or multiple-choice label and a nested list. In
 * voting mode the nested list uses VoteOptionAdapter and a click handler that flips is_selected
 * flags in place on the shared question list. The click handler enforces one choice for "single"
 * questions and a limit of max_allowed for the others, then passes the whole list to the
 * OnVoteChangedListener. In result mode the nested list uses VoteResultAdapter instead.
 */
package cn.com.evsano.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.evsano.R;
import cn.com.evsano.common.util.ToastUtils;
import cn.com.evsano.model.ContentVote;
import cn.com.evsano.widgets.NestedListView;

import com.bumptech.glide.RequestManager;

import java.util.List;

public class VoteQuestionAdapter extends BaseAdapter {
    private Context context;
    private List<ContentVote.DataBean.VoteQuestionsBean> questions;
    /**
     * Only read in getView, so a change through setShowResult shows up when rows are bound again.
     */
    private Boolean showResult = false;
    private RequestManager requestManager;

    private OnVoteChangedListener voteChangeListener;

    class VoteQuestionHolder {
        TextView titleView;
        NestedListView optionList;
    }

    public VoteQuestionAdapter(Context context, List<ContentVote.DataBean.VoteQuestionsBean> questions, RequestManager requestManager, OnVoteChangedListener voteChangeListener) {
        this.context = context;
        this.questions = questions;
        this.requestManager = requestManager;
        this.voteChangeListener = voteChangeListener;
    }

    public void setShowResult(boolean show) {
        showResult = show;
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public Object getItem(int position) {
        return questions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        VoteQuestionHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_vote_question, null);
            holder = new VoteQuestionHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.txt_vote_title);
            holder.optionList = (NestedListView) convertView.findViewById(R.id.list_option);
            convertView.setTag(holder);
        } else {
            holder = (VoteQuestionHolder) convertView.getTag();
        }

        final ContentVote.DataBean.VoteQuestionsBean question = (ContentVote.DataBean.VoteQuestionsBean) getItem(position);
        // "single" gets the single-choice label; every other type, including an unknown one, gets
        // the multiple-choice label.
        holder.titleView.setText(question.text + "  (" + (question.type.equals("single") ? "单选" : "多选") + ")");

        if (showResult) {
            // The question's vote_count becomes the total that each option's percentage is taken
            // against.
            holder.optionList.setAdapter(new VoteResultAdapter(context, question.option_list, question.vote_count));
        } else {
            holder.optionList.setAdapter(new VoteOptionAdapter(context, question.option_list));
            holder.optionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long id) {
                    // A single-choice tap on an already selected option clears it and leaves
                    // nothing chosen. Otherwise the tapped option is selected and all others
                    // cleared; for example, with A selected, tapping C turns [A,B,C] into
                    // [false,false,true].
                    if (question.type.equals("single")) {
                        if (questions.get(position).option_list.get(itemPosition).is_selected) {
                            questions.get(position).option_list.get(itemPosition).is_selected = false;
                        } else {
                            int count = questions.get(position).option_list.size();
                            for (int i = 0; i < count; i++) {
                                if (i == itemPosition) {
                                    questions.get(position).option_list.get(i).is_selected = true;
                                } else {
                                    questions.get(position).option_list.get(i).is_selected = false;
                                }
                            }
                        }
                    } else {
                        // For multiple choice, the count of selected options is taken before the
                        // change. With max_allowed 2 and two already selected, tapping a third
                        // shows the limit toast and changes nothing, while tapping a selected one
                        // always clears it.
                        int maxCount = question.max_allowed;
                        // Counted per question from its own options.
                        int selectedCount = 0;
                        for (ContentVote.DataBean.VoteQuestionsBean.OptionListBean option : question.option_list) {
                            selectedCount += option.is_selected ? 1 : 0;
                        }
                        int count = questions.get(position).option_list.size();
                        // The loop only acts when i equals the tapped position, so at most one
                        // flag changes per tap.
                        for (int i = 0; i < count; i++) {
                            if (i == itemPosition) {
                                if (questions.get(position).option_list.get(itemPosition).is_selected) {
                                    questions.get(position).option_list.get(itemPosition).is_selected = false;
                                } else {
                                    if (selectedCount < maxCount) {
                                        questions.get(position).option_list.get(itemPosition).is_selected = true;
                                    } else {
                                        ToastUtils.showToast(context, String.format(context.getString(R.string.vote_max_option), String.valueOf(question.max_allowed)), Toast.LENGTH_SHORT);
                                    }
                                }
                            }
                        }
                    }

                    // Runs after every tap, including taps that only showed the limit toast, and
                    // passes the same list whose flags were just changed.
                    voteChangeListener.onVoteChanged(questions);
                }
            });
        }

        return convertView;
    }

    /**
     * Implemented by the owner to receive the whole question list with its current selections.
     */
    public interface OnVoteChangedListener {
        void onVoteChanged(List<ContentVote.DataBean.VoteQuestionsBean> questions);
    }
}
