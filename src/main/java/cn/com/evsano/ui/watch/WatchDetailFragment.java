/*
 * Shows a live-stream detail page and runs the countdown for its lottery rounds. handleData turns
 * the loaded response into watchDetail, and when initWebView finds it set, the WebView renders its
 * HTML, the host WatchActivity starts the stream-start countdown, and initLottery picks the first
 * unfinished round. Lottery timing is a loop on one Handler: updateState sets state and targetTime
 * and posts refreshRunnable, which reports to the host, moves currentTime to the target and calls
 * updateState again until the AFTER state is seen twice. Eligibility for a round is fetched from
 * the server and reported through the LotteryListener the host supplies. The lifecycle methods
 * pause, resume and destroy the WebView and remove pending posts.
 */
package cn.com.evsano.ui.watch;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import cn.com.evsano.R;
import cn.com.evsano.app.NextEVApp;
import cn.com.evsano.app.api.HostConfig;
import cn.com.evsano.network.ApiConfig;
import cn.com.evsano.network.RequestManager;
import cn.com.evsano.common.prefs.UserPrefs;
import cn.com.evsano.common.web.view.BaseWebView;
import cn.com.evsano.helper.HtmlTemplateLoader;
import cn.com.evsano.helper.LoginHelper;
import cn.com.evsano.helper.Logger;
import cn.com.evsano.model.LoadPagerUrl;
import cn.com.evsano.model.Lottery;
import cn.com.evsano.model.WatchDetail;
import cn.com.evsano.ui.activity.WatchActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;
import java.util.Map;

/**
 * 详情和抽奖
 */

public class WatchDetailFragment extends BaseLoadFragment implements View.OnClickListener {

    private static final String TAG = "WatchDetailFragment";
    /**
     * Set by handleData and read by initWebView and initCountdown; initCountdown expects it and
     * its data to be non-null.
     */
    public WatchDetail watchDetail;
    /**
     * JSON text of the last response, kept from the Gson round trip in handleData.
     */
    public String jsonText;
    public EditText inputEditText;
    private BaseWebView webView;
    private WatchActivity activity;//宿主
    //活动
    private List<WatchDetail.DataBean.LiveStreamBean.LotteryBean.RoundsBean> rounds;
    /**
     * Round whose start_time and end_time updateState compares against currentTime.
     */
    private WatchDetail.DataBean.LiveStreamBean.LotteryBean.RoundsBean currentRound;
    //当前在第几轮抽奖
    public int currentRoundIndex = -1;
    //当前时间
    public int currentTime = -1;
    //设定时间
    public int targetTime = -1;
    //时间差
    public int remainingSeconds = 0;
    //当前状态
    public State state = State.NORMAL;
    /**
     * A no-argument Handler uses the looper of the thread that creates the fragment, so
     * refreshRunnable runs there; onDestroy sets it to null.
     */
    public Handler handler = new Handler();
    /**
     * One step of the round loop: report the target just reached, treat it as now, then let
     * updateState choose the next target and post again.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // The gap is measured before currentTime moves, and updateState uses it as the delay
            // of its next post. Example: now 100, round start 160, end 220. The first post has
            // delay 0; this run sets 60, reports (160, BEFORE), and the LOTTERYING post then waits
            // 60000 ms.
            remainingSeconds = targetTime - currentTime;
            Logger.log(TAG, "抽奖yl run: 抽奖,目前时间 + " + currentTime + "--状态:" + state + "-等待-" +
                    remainingSeconds + "集合中位置" + currentRoundIndex);
            activity.updateLotteryState(targetTime, state, lottery);
            // Time is advanced to the target rather than read from the clock, so the loop follows
            // the round schedule and not the device time.
            currentTime = targetTime;
            updateState();
        }
    };
    /**
     * Taken from the host in createContentView and used only by the eligibility response.
     */
    private LotteryListener listener;
    /**
     * Lottery of the current stream; requestLotteryStatus uses its lottery_id, and each report to
     * the host passes it along.
     */
    private WatchDetail.DataBean.LiveStreamBean.LotteryBean lottery;

    @Override
    public View createContentView() {
        //加载视图
        View view = LayoutInflater.from(NextEVApp.appContext)
                .inflate(R.layout.fragment_watchdetail, null);
        Logger.log(TAG, "加载yl LoadingView: 详情页加载了");
        // activity must be set before initWebView, because initLottery and initCountdown call into
        // it; the cast fails if the host is not a WatchActivity.
        activity = (WatchActivity) getActivity();
        setLotteryListener(activity.lotteryListener);
        initWebView(view);
        return view;
    }

    private void initWebView(View view) {
        //初始化浏览器
        webView = (BaseWebView) view.findViewById(R.id.watch_wv_detail);
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Both branches return false, so the WebView still gets the touch for scrolling
                // and links.
                if (activity == null || activity.messageInput == null) {
                    return false;
                } else {
                    //获取输入框
                    inputEditText = activity.messageInput;
                    InputMethodManager imm = (InputMethodManager) (NextEVApp.appContext).getSystemService
                            (Context.INPUT_METHOD_SERVICE);
                    //隐藏软键盘
                    imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
                    // Text that is only whitespace is cleared and the field loses focus; real text
                    // stays in place.
                    if (TextUtils.isEmpty(inputEditText.getText().toString().trim())) {
                        inputEditText.setText("");
                        inputEditText.clearFocus();
                    }
                }
                return false;
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is handed to an outside viewer through ACTION_VIEW; a link no app
                // opens is ignored. Returning true keeps the WebView on the detail content.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Logger.log(TAG, "no app for " + url);
                }
                return true;
            }
        });
        if (watchDetail != null && watchDetail.data != null) {
            //内容为html标签，直接显示
            String content = watchDetail.data.content;
            Logger.log(TAG, "详情yl initView: webview中内容" + content);
            // The content is an HTML fragment wrapped in the app template. initCountdown and
            // initLottery run only here, after watchDetail and its data are known non-null.
            webView.loadDataWithBaseURL("", HtmlTemplateLoader.fillTemplate(NextEVApp.appContext, content),
                    "text/html", "UTF-8", "");
            //初始化倒计时
            initCountdown();
            initLottery(watchDetail.data);
        }
    }

    @Override
    public LoadPagerUrl getLoadPagerUrl() {
        WatchActivity activity = (WatchActivity) getActivity();
        // If the fragment is detached, detailId stays empty and the URL ends with the path
        // followed by the query.
        String detailId = "";
        if (activity != null) {
            detailId = activity.detailId;
        }
        StringBuilder url = new StringBuilder();
        url.append(HostConfig.getMsgHost(NextEVApp.appContext)).append(ApiConfig.WATCH_DETAIL_PATH)
                .append(detailId + "?app_id=10001");
        Logger.log(TAG, "详情yl initUrl2: url=" + url.toString());
        LoadPagerUrl pagerUrl = new LoadPagerUrl(url.toString(), WatchDetail.class);
        Map<String, String> user = UserPrefs.getInstance().getMessage(NextEVApp.appContext);
        // The bearer header is added only when stored user data has an access_token; otherwise the
        // request goes without it.
        if (user != null) {
            String access_token = user.get("access_token");
            if (access_token != null) {
                //添加AccessToken
                pagerUrl.header.put("Authorization", "Bearer " + access_token);
                Logger.log(TAG, "详情yl initUrl2: Authorization:Bearer ***");
            }
        }
        return pagerUrl;
    }

    @Override
    public Object handleData(Object data) {
        //解析
        com.google.gson.Gson gson = new com.google.gson.Gson();
        // The loader's generic object is turned back into JSON and parsed again, so the result
        // becomes a typed WatchDetail.
        jsonText = gson.toJson(data);
        watchDetail = gson.fromJson(jsonText, WatchDetail.class);
        Logger.log(TAG, "jsonToBean2: 推送yl 内容" + jsonText);
        return watchDetail;
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //删除倒计时
        if (handler != null) {
            // With the handler set to null, a later cancelCountdown skips its removeCallbacks
            // step.
            handler.removeCallbacks(refreshRunnable);
            handler = null;
        }
        if (webView != null) {
            webView.getSettings().setBuiltInZoomControls(true);
            webView.setVisibility(View.GONE);
            // onDestroyView usually destroys and nulls webView first, so this branch runs only if
            // that did not happen.
            webView.destroy();
            webView = null;
        }
    }

    /**
     * 加载抽奖信息
     */
    private void initLottery(WatchDetail.DataBean data) {
        Logger.log(TAG, "抽奖yl initHottery: 得到抽奖的所有信息");
        // Epoch seconds, the same unit as the round start_time and end_time.
        currentTime = (int) (System.currentTimeMillis() / 1000);
        // A reload of the page starts the round loop afresh, with its first run at once.
        currentRoundIndex = -1;
        remainingSeconds = 0;
        // A stream with no lottery or no rounds hides the host's gift layout and leaves state
        // unchanged.
        if (data.live_stream == null || data.live_stream.lottery == null || data.live_stream.lottery.rounds
                .size() <= 0) {
            //没有抽奖信息时隐藏抽奖视图
            if (activity != null) {
                activity.giftLayout.setVisibility(View.GONE);
            }
            return;
        }
        //活动信息
        lottery = data.live_stream.lottery;
        // Rounds are scanned in list order, so the first one whose end_time is still ahead is
        // taken as current.
        rounds = data.live_stream.lottery.rounds;
        //当前轮
        for (int i = 0; i < rounds.size(); i++) {
            //获取当前轮的活动数据
            currentRound = rounds.get(i);
            //跳过已结束的轮
            if (currentRound.end_time <= currentTime) {
                continue;
            }
            //找到最近的一轮
            currentRoundIndex = i;
            Logger.log(TAG, "抽奖yl initHottery: 目前正在抽经轮数为" + currentRoundIndex);
            // updateState starts the timing loop for the chosen round before any eligibility
            // check.
            updateState();
            //当前时间已过此轮开始时间
            if (currentTime > currentRound.start_time && LoginHelper.isLoggedIn(NextEVApp.appContext)) {
                //判断是否有抽奖资格
                requestLotteryStatus(currentRound.round_index);
            }
            // If the loop never reaches this break because every round has ended,
            // currentRoundIndex stays -1, and the host is told AFTER with the last round's
            // end_time as target.
            break;
        }
        //这个页面一打开，就是在抽奖结束的时间
        if (currentRoundIndex == -1) {
            //直接跳过
            state = WatchDetailFragment.State.AFTER;
            //设置抽奖结束时间
            targetTime = rounds.get(rounds.size() - 1).end_time;
            //设置抽奖结束的值，
            activity.updateLotteryState(targetTime, state, lottery);
        }
    }

    /**
     * 请求是否有抽奖资格
     *
     * @param round_index 轮
     */
    private void requestLotteryStatus(int round_index) {
        //获取抽奖资格
        StringBuilder url = new StringBuilder();
        // The URL has the form lottery path + lottery_id/round_index/status plus fixed query
        // parameters.
        url.append(HostConfig.getMsgHost(NextEVApp.appContext)).append(ApiConfig.LOTTERY_PATH);
        url.append(lottery.lottery_id + "/" + round_index + "/status?app_id=10001&region=cn&lang=zh-cn");
        Logger.log(TAG, "抽奖yl getInfo: 获取抽奖信息url=" + url.toString());
        LoadPagerUrl loadPagerUrl = new LoadPagerUrl(url.toString(), Lottery.class);
        Map<String, String> user = UserPrefs.getInstance().getMessage(NextEVApp.appContext);
        if (user != null) {
            String access_token = user.get("access_token");
            if (access_token != null) {
                //添加AccessToken
                loadPagerUrl.header.put("Authorization", "Bearer " + access_token);
                // The form content type is added only together with the token.
                loadPagerUrl.header.put("Content-Type", "application/x-www-form-urlencoded");
                Logger.log(TAG, "抽奖yl initUrl2: Authorization:Bearer ***");
            }
        }
        // The callback's parameter is also named lottery and hides the field inside onResponse.
        RequestManager.getInstance(getContext()).request(
                loadPagerUrl.url, loadPagerUrl.header,
                loadPagerUrl.params, Lottery.class,
                new Response.Listener<Lottery>() {
                    @Override
                    public void onResponse(Lottery lottery) {
                        //是否可以参加抽奖
                        if (lottery != null && "success".equals(lottery.result_code)
                                && lottery.data != null) {
                            //判断是否参加过此轮抽奖
                            if ("lottery_has_chance".equals(lottery.data.draw_status)) {
                                // Only draw_status lottery_has_chance counts as available; any
                                // other status on a successful result means no chance.
                                if (listener != null) {
                                    //没参加
                                    listener.onLotteryAvailable();
                                }
                            } else {
                                //参加了
                                if (listener != null) {
                                    // A result that is not success, or has no data, calls neither
                                    // method.
                                    listener.onNoLotteryChance();
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed eligibility request is only logged; the listener hears nothing.
                        Logger.log(TAG, "抽奖yl onResponse: 偷偷获取抽奖资格失败" + error.toString());
                    }
                });
    }

    /**
     * 抽奖设定命令，判断状态
     */
    public void updateState() {
        //获取该轮活动数据
        if (currentRoundIndex <= rounds.size() - 1) {
            // Once the index passes the last round, the previous round stays current, so its end
            // has passed and the AFTER branch is taken.
            currentRound = rounds.get(currentRoundIndex);
        }
        //当前时间小于开始时间，准备状态，即要倒计时
        if (currentTime < currentRound.start_time) {
            // Waiting for the round to start; the target is its start_time.
            state = State.BEFORE;
            targetTime = currentRound.start_time;
            Logger.log(TAG, "抽奖yl lottery: 1");
            //倒计时开始
            handler.postDelayed(refreshRunnable, remainingSeconds * 1000);
        } else if (currentTime < currentRound.end_time) {
            //抽奖中状态
            state = State.LOTTERYING;
            // Inside the round the target becomes its end_time.
            targetTime = currentRound.end_time;
            // The index moves ahead now, so the run after end_time loads the next round.
            currentRoundIndex = currentRoundIndex + 1;
            Logger.log(TAG, "抽奖yl lottery: 2");
            //倒计时开始
            handler.postDelayed(refreshRunnable, remainingSeconds * 1000);
        } else {
            //抽奖结束
            if (state != State.AFTER) {
                // The first pass into AFTER posts one more run; that run reports AFTER to the host
                // and comes back here.
                state = State.AFTER;
                Logger.log(TAG, "抽奖yl run: 抽奖结束了,目前时间 + " + currentTime + state);
                // If currentRoundIndex is still below the size, rounds.get loads the next round,
                // so this pass does not reach AFTER and the loop continues with that round's
                // BEFORE or LOTTERYING target.
                handler.postDelayed(refreshRunnable, remainingSeconds * 1000);
            } else {
                //停止抽奖
                activity.updateLotteryState(targetTime, state, lottery);
                // The second pass reports the final state and posts nothing more, which ends the
                // loop.
                handler.removeCallbacks(refreshRunnable);
            }
        }

    }

    /**
     * 获取倒计时时间
     */
    private void initCountdown() {
        // Without live_stream no stream countdown is started.
        if (watchDetail.data.live_stream != null) {
            //秒转毫秒
            long startTime = watchDetail.data.live_stream.start_time * 1000L;
            // server_time is preferred over the device clock, so the countdown follows the server;
            // zero or less falls back to the device time.
            long now = watchDetail.server_time * 1000L;
            now = now <= 0 ? System.currentTimeMillis() : now;
            // This is milliseconds until the stream starts, e.g. start_time 1000 and server_time
            // 940 give 60000. The countdown starts only when it is positive. Gaps past the int
            // range are clamped.
            int time = (int) Math.min(startTime - now, Integer.MAX_VALUE);
            Logger.log(TAG, "倒计时yl LoadingView: time" + time);
            //直播未开始时才倒计时
            if (time > 0) {
                //开始倒计时
                Logger.log(TAG, "倒计时yl initTiming: 需要倒计时");
                // The host gets the wait in milliseconds along with the cover image.
                activity.startCountdown(time, watchDetail.data.cover_image);
            }
        }
    }

    /**
     * 取消倒计时器
     */
    public void cancelCountdown() {
        // Stops the lottery loop but leaves its state fields as they are.
        if (handler != null) {
            handler.removeCallbacks(refreshRunnable);
        }
        //取消倒计时，停止加载
        if (loadingPager != null) {
            // loadingPager comes from the base class; this stops any page load in progress.
            loadingPager.stopLoading();
        }
    }

    /**
     * Called from createContentView with the host's lotteryListener; it can be replaced later.
     */
    public void setLotteryListener(LotteryListener listener) {
        this.listener = listener;
    }

    /**
     * 抽奖倒计时状态
     */
    public enum State {
        //普通状态
        NORMAL,
        //准备状态, 要倒计时
        BEFORE,
        //抽奖中状态
        LOTTERYING,
        //抽奖结束状态
        AFTER
    }

    /**
     * 抽奖监听
     */
    public interface LotteryListener {
        /**
         * Called when the server says a chance remains in this round.
         */
        void onLotteryAvailable();

        void onNoLotteryChance();

        /**
         * Part of the host contract; nothing in this fragment calls it.
         */
        void onLotteryReset();
    }

    /**
     * Same as cancelCountdown, for callers that use this name.
     */
    public void stopTimer() {
        cancelCountdown();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pausing and resuming the WebView follow the fragment so page activity matches its
        // visibility.
        if (webView != null) {
            webView.onResume();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (webView != null) {
            webView.setVisibility(View.GONE);
            webView.stopLoading();
            // Blank content replaces the page before the view is detached and destroyed.
            webView.loadDataWithBaseURL(null, "", "text/html",
                    "utf-8", null);
            webView.clearHistory();
            // The WebView is removed from its parent before destroy.
            ViewGroup viewGroup = (ViewGroup) webView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }
}
