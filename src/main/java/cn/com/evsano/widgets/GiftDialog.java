/*
 * A lottery dialog for a live watch page, built through Builder; its centre shows a page chosen by
 * the watch state. Before and after the lottery it shows fixed notices; while the lottery runs it
 * shows a LoadingPager that fetches the current round's draw status. Builder picks the round index
 * from the time it is given, and the status reply decides which result page appears and which
 * LotteryListener callbacks fire. Pressing the draw button on the has-chance page clears the
 * centre and loads a second pager that requests the draw, and that reply goes through the same
 * status handling.
 */
package cn.com.evsano.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.evsano.R;
import cn.com.evsano.app.NextEVApp;
import cn.com.evsano.app.api.HostConfig;
import cn.com.evsano.common.prefs.UserPrefs;
import cn.com.evsano.helper.Logger;
import cn.com.evsano.model.LoadPagerUrl;
import cn.com.evsano.model.Lottery;
import cn.com.evsano.model.WatchDetail;
import cn.com.evsano.network.ApiConfig;
import cn.com.evsano.ui.watch.WatchDetailFragment;

import java.util.List;
import java.util.Map;

public class GiftDialog extends Dialog {

    private static final String TAG = "GiftDialog";

    public GiftDialog(Context context) {
        super(context);
    }

    public GiftDialog(Context context, int theme) {
        super(context, theme);
    }

    protected GiftDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Tells LoadingPager which request a page makes: INFORMATION for the status check, LOTTERY for
     * the draw.
     */
    public static enum LotteryPageType {
        INFORMATION, LOTTERY
    }

    /**
     * Builder is also the click listener for every button it wires, and it keeps the created
     * dialog so those clicks can dismiss it; create must run before any click arrives.
     */
    public static class Builder implements View.OnClickListener {

        private GiftDialog dialog;
        private Context context;
        private View contentView;
        private ImageView closeButton;
        private FrameLayout centerLayout;
        private Bitmap posterBitmap;
        public WatchDetailFragment.State state;
        public int currentTime;
        private WatchDetailFragment.LotteryListener listener;
        /**
         * Searches the rounds for one whose start or end time equals currentTime exactly; a time
         * strictly between them matches nothing, and lotIndex keeps its default 0. Example: rounds
         * {index 1, 100 to 200} and {index 2, 300 to 400} with currentTime 300 give lotIndex 2,
         * while 350 gives 0. lotteryBean.rounds must be non-null.
         */
        public Builder(Context context, WatchDetailFragment.State state, int currentTime, WatchDetail.DataBean.LiveStreamBean.LotteryBean lotteryBean) {
            this.context = context;
            this.state = state;
            this.currentTime = currentTime;
            this.lotteryBean = lotteryBean;
            List<WatchDetail.DataBean.LiveStreamBean.LotteryBean.RoundsBean> rounds = lotteryBean.rounds;
            for (int i = 0; i < rounds.size(); i++) {
                WatchDetail.DataBean.LiveStreamBean.LotteryBean.RoundsBean round = rounds.get(i);
                if (this.currentTime == round.start_time
                        || this.currentTime == round.end_time) {
                    lotIndex = round.round_index;
                    Log.d(TAG, "抽奖yl Builder: 当前轮次mLotIndex="+lotIndex);
                    // The first matching round wins.
                    break;
                }
            }
        }
        public int lotIndex;
        public WatchDetail.DataBean.LiveStreamBean.LotteryBean lotteryBean;
        public GiftDialog create() {
            dialog = new GiftDialog(context);
            LayoutInflater inflater = LayoutInflater.from(context);

            View view = inflater.inflate(R.layout.dialog_watchlive_gift, null);
            bindViews(view);
            dialog.addContentView(view, new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
            dialog.setContentView(view);

            // The dialog is returned without being shown.
            return dialog;
        }

        private void bindViews(View contView) {
            closeButton = (ImageView) contView.findViewById(R.id.live_iv_close);
            centerLayout = (FrameLayout) contView.findViewById(R.id.live_fl_center);

            // buildStateView returns null for any state other than BEFORE, LOTTERYING or AFTER,
            // and the centre then stays empty.
            contentView = buildStateView();

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            if (contentView != null) {

                contentView.setLayoutParams(params);
                centerLayout.addView(contentView);
            }
            closeButton.setOnClickListener(this);

        }

        private View buildStateView() {
            View contentView = null;
            if (state == WatchDetailFragment.State.BEFORE) {
                contentView = LayoutInflater.from(context).inflate(R.layout.page_hottery_before, null);
                TextView know = (TextView) contentView.findViewById(R.id.live_tv_know_before);
                know.setOnClickListener(this);
                Logger.log(TAG,"抽奖yl 抽奖前");
            } else if (state == WatchDetailFragment.State.LOTTERYING) {
                // The pager sends its request from its own constructor, so the status request
                // starts while the dialog is still being built.
                contentView = buildInformationView();

            } else if (state == WatchDetailFragment.State.AFTER) {
                contentView = LayoutInflater.from(context).inflate(R.layout.page_hottery_after, null);
                TextView know = (TextView) contentView.findViewById(R.id.live_tv_know_after);
                know.setOnClickListener(this);
                Logger.log(TAG,"抽奖yl 抽奖结束");
            }
            return contentView;
        }

        @Override
        public void onClick(View v) {
            // Each close or acknowledge button dismisses the dialog; only the draw button on the
            // has-chance page replaces the centre with a draw request.
            switch (v.getId()) {
                case R.id.live_iv_close:
                case R.id.live_tv_know_before:
                case R.id.live_tv_know_after:
                case R.id.live_tv_know_empty:
                case R.id.live_tv_know_lotteried:
                    dialog.dismiss();
                    break;
                case R.id.live_tv_know_lotterying:
                    // The status page is removed first so that the draw pager becomes the centre's
                    // only child.
                    centerLayout.removeAllViews();
                    buildDrawView();
                    break;
            }

        }
        /**
         * Written by whichever pager's parseResponse ran last, and read by createSuccessView and
         * by the prize page in buildStatusView.
         */
        private Lottery lottery;
        private View buildInformationView() {
            // The pager is stored in the contentView field as well as returned.
            contentView = new LoadingPager(context) {
                @Override
                public LoadPagerUrl createRequestUrl() {
                    StringBuilder builder = new StringBuilder();
                    String msgHost = HostConfig.getMsgHost(NextEVApp.appContext);
                    builder.append(msgHost);
                    builder.append(ApiConfig.LOTTERY_PATH);
                    // The URL carries the round: lottery_id 12 and lotIndex 3 give LOTTERY_PATH +
                    // "12/3/status?...".
                    builder.append(lotteryBean.lottery_id+"/"+lotIndex+"/status?app_id=10001&region=cn&lang=zh-cn");
                    Logger.log(TAG, "抽奖yl initUrl2: 获取抽奖信息url="+builder.toString());
                    LoadPagerUrl url = new LoadPagerUrl(builder.toString(), Lottery.class);
                    // The Authorization and Content-Type headers are added only when stored user
                    // data exists and holds access_token; otherwise the request is sent without
                    // them.
                    Map<String, String> user = UserPrefs.getInstance().getMessage(NextEVApp.appContext);
                    if (user != null) {
                        String token = user.get("access_token");
                        if (token != null) {
                            url.header.put("Authorization", "Bearer " + token);
                            url.header.put("Content-Type", "application/x-www-form-urlencoded");
                            Logger.log(TAG, "抽奖yl initUrl2: Authorization:Bearer ***");
                        }
                    }

                    return url;
                }

                @Override
                public LotteryPageType getPageType() {
                    return LotteryPageType.INFORMATION;
                }

                @Override
                protected Object parseResponse(Object obj) {
                    // Converts the reply to Lottery by serializing it to JSON and parsing it back,
                    // whatever object type the request delivered.
                    com.google.gson.Gson gson = new com.google.gson.Gson();
                    String json = gson.toJson(obj);
                    lottery = gson.fromJson(json, Lottery.class);
                    return lottery;
                }

                @Override
                public View createSuccessView() {
                    View view = null;
                    // A reply counts only if result_code is "success" and it has a data block;
                    // otherwise a toast shows, and the null view leaves the pager with no visible
                    // page.
                    if ("success".equals(lottery.result_code) && lottery.data != null) {
                        String status = lottery.data.draw_status;
                        view = buildStatusView(status);

                    } else {
                        Toast.makeText(context, "信息出错", Toast.LENGTH_SHORT).show();
                    }

                    return view;
                }

            };
            return contentView;
        }

        /**
         * Called after the centre was cleared. Unlike the status request, the draw URL has no
         * round index, only LOTTERY_PATH + lottery_id + "/draw".
         */
        private void buildDrawView() {
            contentView = new LoadingPager(context) {
                @Override
                public LoadPagerUrl createRequestUrl() {
                    StringBuilder builder = new StringBuilder();
                    String msgHost = HostConfig.getMsgHost(NextEVApp.appContext);
                    builder.append(msgHost);
                    builder.append(ApiConfig.LOTTERY_PATH);
                    builder.append(lotteryBean.lottery_id+"/draw?app_id=10001&region=cn&lang=zh-cn");
                    Logger.log(TAG, "抽奖yl initUrl2: url="+builder.toString());
                    LoadPagerUrl url = new LoadPagerUrl(builder.toString(), Lottery.class);
                    Map<String, String> user = UserPrefs.getInstance().getMessage(NextEVApp.appContext);
                    if (user != null) {
                        String token = user.get("access_token");
                        if (token != null) {
                            url.header.put("Authorization", "Bearer " + token);
                            url.header.put("Content-Type", "application/x-www-form-urlencoded");
                            Logger.log(TAG, "抽奖yl initUrl2: Authorization:Bearer ***");
                        }
                    }

                    return url;
                }

                @Override
                public LotteryPageType getPageType() {
                    return LotteryPageType.LOTTERY;
                }

                @Override
                protected Object parseResponse(Object obj) {
                    com.google.gson.Gson gson = new com.google.gson.Gson();
                    String json = gson.toJson(obj);
                    lottery = gson.fromJson(json, Lottery.class);
                    return lottery;
                }

                @Override
                public View createSuccessView() {
                    View view = null;
                    // The draw reply is read the same way as the status reply, so buildStatusView
                    // picks the result page in both cases.
                    if ("success".equals(lottery.result_code) && lottery.data != null) {
                        String status = lottery.data.draw_status;
                        view = buildStatusView(status);

                    } else {
                        Toast.makeText(context, "信息出错", Toast.LENGTH_SHORT).show();
                    }

                    return view;
                }

            };
            // Unlike the status pager, which bindViews adds, this pager is added to the centre
            // here.
            centerLayout.addView(contentView);
        }

        @Nullable
        private View buildStatusView(String status) {
            View view = null;
            if ("lottery_round_unavailable".equals(status)) {
                Logger.log(TAG, "抽奖yl 走网络 时段不对");
                // Built from the state held before the reset below: with LOTTERYING this creates
                // and starts another status pager, and with BEFORE or AFTER it inflates a notice
                // page.
                view = buildStateView();
                if (listener != null) {
                    listener.onNoLotteryChance();
                    // onLotteryReset fires only when state is already BEFORE on entry. Because the
                    // status pager is built only for LOTTERYING, within this Builder that happens
                    // after an earlier unavailable reply has reset the state.
                    if (state == WatchDetailFragment.State.BEFORE) {
                        listener.onLotteryReset();
                    }
                }
                // From here on, buildStateView yields the before-lottery notice.
                state = WatchDetailFragment.State.BEFORE;

            } else if ("lottery_has_chance".equals(status)) {
                Logger.log(TAG, "抽奖yl 走网络 有抽奖机会");
                view = LayoutInflater.from(context).inflate(R.layout.page_hottery_lotterying, null);
                TextView lotterying = (TextView) view.findViewById(R.id.live_tv_know_lotterying);
                // A click on this button goes through onClick and starts the draw request.
                lotterying.setOnClickListener(this);
                //刷新当前轮次 抽奖机会状态为可以抽奖
                if (listener != null) {
                    listener.onLotteryAvailable();
                }
            } else if ("lottery_has_no_chance".equals(status)) {
                Logger.log(TAG, "抽奖yl 走网络 已经中过奖");
                view = LayoutInflater.from(context).inflate(R.layout.page_hottery_lotteried, null);
                TextView know = (TextView) view.findViewById(R.id.live_tv_know_lotteried);
                know.setOnClickListener(this);
                //刷新当前轮次 抽奖机会状态为不可以抽奖
                if (listener != null) {
                    listener.onNoLotteryChance();
                }
            } else if ("lottery_prizes_empty".equals(status)) {
                Logger.log(TAG, "抽奖yl 走网络 奖品以及领完");
                //刷新当前轮次 抽奖机会状态为不可以抽奖
                view = LayoutInflater.from(context).inflate(R.layout.page_hottery_empty, null);
                TextView know = (TextView) view.findViewById(R.id.live_tv_know_empty);
                know.setOnClickListener(this);
                if (listener != null) {
                    listener.onNoLotteryChance();
                }

            } else if ("lottery_get_prize".equals(status)) {
                //刷新当前轮次为 抽奖机会状态为不可以抽奖
                Logger.log(TAG, "抽奖yl 走网络 中奖了");
                view = LayoutInflater.from(context).inflate(R.layout.page_hottery_lotteried, null);
                TextView know = (TextView) view.findViewById(R.id.live_tv_know_lotteried);
                know.setOnClickListener(this);
                ImageView imgContent = (ImageView) view.findViewById(R.id.live_iv_img_lotteried);
                TextView prizeTitleText = (TextView) view.findViewById(R.id.live_tv_title_lotteried);
                // The title is set only when the reply lists at least one prize.
                if (lottery.data.prizes != null && lottery.data.prizes.size() > 0) {
                    List<Lottery.DataBean.PrizesBean> prizes = lottery.data.prizes;
                    for (Lottery.DataBean.PrizesBean prize : prizes) {
                        if (!"credit".equals(prize.prize_type)) {
                        }
                    }
                    prizeTitleText.setText("恭喜你中奖了");
                }
                if (listener != null) {
                    listener.onNoLotteryChance();
                }
            }
            return view;

        }

        /**
         * Must be set before the replies arrive for any callback to fire; every use checks for
         * null.
         */
        public void setListener(WatchDetailFragment.LotteryListener listener) {
            this.listener = listener;
        }


    }
}
