/*
 * Runs a live-stream viewing screen that switches between a portrait layout (video above comment
 * tabs) and a landscape layout (full-screen video with a danmaku overlay and a side control
 * column). onCreate reads the stream and detail ids from the launching Intent and builds the Param
 * for WatchLiveFragment. It then adds that fragment and a CommentsFragment, wires click, text and
 * keyboard listeners, and prepares the danmaku view. Incoming chat reaches the activity through
 * the video fragment's ChatListener and lands both in the comments fragment's barrage tab and on
 * the danmaku overlay; outgoing chat goes through sendBarrage, which picks a send path from login
 * and session-token state. Lottery updates drive the gift button animation and GiftDialog, and
 * startCountdown with the timer's stop listener pauses and resumes playback around a pre-start
 * countdown. Most layout branches read getRequestedOrientation, which switchOrientation sets.
 */
package cn.com.evsano.ui.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.evsano.R;
import cn.com.evsano.app.NextEVApp;
import cn.com.evsano.app.realm.HostActivity;
import cn.com.evsano.common.prefs.UserPrefs;
import cn.com.evsano.helper.AnimationHelper;
import cn.com.evsano.helper.DisplayHelper;
import cn.com.evsano.helper.Logger;
import cn.com.evsano.helper.LoginHelper;
import cn.com.evsano.helper.ShareUtil;
import cn.com.evsano.model.Param;
import cn.com.evsano.model.WatchDetail;
import cn.com.evsano.ui.watch.CommentsFragment;
import cn.com.evsano.ui.watch.WatchDetailFragment;
import cn.com.evsano.ui.watch.WatchLiveFragment;
import cn.com.evsano.widgets.GiftDialog;
import cn.com.evsano.widgets.TimerTextView;

import com.bumptech.glide.Glide;
import com.umeng.socialize.UMShareAPI;
import com.vhall.business.ChatServer;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * Serves as the click listener for the views registered in initViews and bindListeners; onClick
 * dispatches on the view id, so a new clickable control needs both a registration and a case
 * there.
 */
public class WatchActivity extends HostActivity implements View.OnClickListener {

    private static final String TAG = "WatchActivity";


    /**
     * Bundle key under which initFragments stores the Param when it creates a new
     * WatchLiveFragment.
     */
    public static final String PARAM_KEY = "param";

    private FrameLayout videoContainer;
    private FrameLayout layersContainer;
    private FrameLayout commentsContainer;   //评论容器
    private RelativeLayout commentsLayout;    //竖屏模式下评论页布局
    private master.flame.danmaku.controller.IDanmakuView danmakuView;           //弹幕布局
    private BaseDanmakuParser danmakuParser;       //弹幕解析器
    private master.flame.danmaku.danmaku.model.android.DanmakuContext danmakuContext;        //弹幕上下文对象
    private ImageView backButton;            //返回键
      private LinearLayout bottomHalfLayout;     //竖屏下半部分
    private ImageView shareHalfButton;      //竖屏下半部分的分享按钮
    private ImageView fullscreenHalfButton;     //竖屏下半部分的全屏按钮
    private LinearLayout rightFullLayout;      //横屏右方布局
    private ImageView barrageFullButton;    //横屏弹幕
    private ImageView barrageSendFullButton;//横屏发出弹幕按钮
    private LinearLayout topLayout;     //上方布局
    private LinearLayout messagerFullLayout;   //全屏底部消息发送栏
    private EditText fullMessageInput;        //全屏消息发送editText
    private ImageView faceButton;           //全屏消息发送表情按钮
    private TextView fullSendButton;        //全屏消息发送栏发送按钮
    /**
     * Filled with five resource colors in initDanmaku; addDanmaku picks an index at random per
     * item, so the list must be filled before the first danmaku is added.
     */
    private ArrayList<Integer> barrageColors;    //弹幕颜色
    /**
     * Becomes visible in updateLotteryState; nothing in this class hides it again.
     */
    public RelativeLayout giftLayout;
    private ImageView giftButton;
    private FrameLayout timingContainer; //流逝前图片
    private ImageView timingImageView;
    private LinearLayout timingLayout;  //倒计时器布局
    private TimerTextView timerTextView;    //倒计时器
    private FrameLayout errorContainer;     //错误提醒布局
    public EditText messageInput;        //竖屏消息发送edittext
    public Button sendButton;           //竖屏消息发送按钮
    private LinearLayout activityLayout;    //整个大布局
    private LinearLayout messagerHalfLayout;   //半屏底部消息布局

    /**
     * Registered in onCreate and unregistered and nulled in onDestroy, so the null check there
     * prevents a second unregister.
     */
    public ConnectivityReceiver connectivityReceiver;    //网络连接监听

    public WatchLiveFragment videoFragment;
    public CommentsFragment commentsFragment;

    /**
     * Passed to the player's setScaleType in refreshOrientation; switchOrientation copies
     * portraitScaleType (3) or landscapeScaleType (0) into it before that call.
     */
    private int currentScaleType = 3;   //当前模式,默认竖屏
    private int portraitScaleType = 3;  //竖屏模式
    private int landscapeScaleType = 0; //横屏模式

    /**
     * Starts false, so the overlay is hidden at start and only the landscape barrage button flips
     * it; the icon and the view's visibility are updated together from it.
     */
    private boolean barrageEnabled = false;  //标记弹幕是否开启
    /**
     * Toggled by each tap on the video area and forced back to true when the full-screen button is
     * pressed, so the next tap after rotating hides the controls.
     */
    private boolean controlsVisible = true; //标记控件是否可见
    /**
     * Tracks the landscape message bar; setLayoutMode(true), setControlsVisible in landscape and
     * setSendPanelVisible reset it, keeping the next toggle in step with the bar's real
     * visibility.
     */
    private boolean sendPanelVisible = false;   //标记消息发送框是否可见
    public Handler handler = new Handler();
    /**
     * Built in onCreate with watch_type 1; onNewIntent replaces its id when another stream is
     * opened.
     */
    public Param param;
    /**
     * The last lottery state handed to GiftDialog; only the BEFORE, LOTTERYING and AFTER branches
     * of updateLotteryState change it.
     */
    private WatchDetailFragment.State mState = WatchDetailFragment.State.NORMAL;
    /**
     * The value stays -1, with mState NORMAL and mBean null, until updateLotteryState is first
     * called. The gift button stays hidden until then, so no dialog is opened with these values.
     */
    private int mNextTime = -1;
    private WatchDetail.DataBean.LiveStreamBean.LotteryBean mBean;
    /**
     * True from startCountdown until the timer's stop listener runs; while set, touching the
     * portrait input only shows a not-started toast instead of the login check.
     */
    private boolean isTiming = false;
    /**
     * Captured in bindListeners; the keyboard listener measures through it, and onDestroy uses it
     * as the sign that the listener was registered.
     */
    private View decorView;

    private String liveStreamId;   //活动id
    public String detailId;    //详情id
    /**
     * Both animators are replaced on each startLotteryAnimation after the old pair is cancelled.
     */
    private ObjectAnimator scaleAnimator;
    private ObjectAnimator shakeAnimator;
    /**
     * One-shot gate for the login prompt: the first touch of the portrait input or tap on the
     * landscape send button after each onResume checks login; later taps skip that check until the
     * activity resumes again, for example after returning from the login screen.
     */
    private boolean isClick = true;
    /**
     * The detail fragment's lottery listener; WatchDetailFragment.createContentView attaches it.
     */
    public final WatchDetailFragment.LotteryListener lotteryListener = new WatchDetailFragment.LotteryListener() {

        @Override
        public void onLotteryAvailable() {
            startLotteryAnimation();
        }

        @Override
        public void onNoLotteryChance() {
            stopLotteryAnimation();
        }

        @Override
        public void onLotteryReset() {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for as long as this window is shown, so playback is not interrupted
        // by the display timing out.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_watch);
        // From Lollipop on, content is laid out under a transparent status bar so the video can
        // reach the top edge.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            this.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // getStringExtra returns null for a missing extra, so either id may be null; it is still
        // stored in the Param and written to the log.
        Intent intent = getIntent();
        liveStreamId = intent.getStringExtra("live_stream_id");
        detailId = intent.getStringExtra("id");
        Logger.log(TAG, "直播yl onCreate: 活动id" + liveStreamId + "--详情id--" + detailId);
        // Orientation 0 goes to createParam; watch_type 1 is the only value for which
        // initFragments creates a video fragment.
        param = this.createParam(0, liveStreamId);
        param.watch_type = 1;

        // The order matters. bindListeners attaches listeners only to fragments that are already
        // non-null, so initFragments must run first. initViews must run before both, because they
        // use the views it looks up. The detail fragment takes lotteryListener itself once its
        // view exists.
        initViews();
        initFragments();
        bindListeners();
        initDanmaku();
        // Applies the initial state: danmaku icon off and overlay hidden, portrait widgets shown,
        // and the controls made visible if an orientation is already requested.
        updateBarrageIcon(barrageEnabled);
        setDanmakuPlaying(barrageEnabled);
        setLayoutMode(true);
        setControlsVisible(controlsVisible);

        //注册广播监听网络状态
        IntentFilter filter = new IntentFilter();
        // Any connectivity change reaches ConnectivityReceiver, which either re-initializes the
        // player or warns about a non-wifi network.
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        connectivityReceiver = new ConnectivityReceiver();
        registerReceiver(connectivityReceiver, filter);
    }

    /**
     * 当窗口焦点改变时，使用沉浸式
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Sets sticky immersive full-screen again each time the window regains focus, so the
        // system bars stay hidden after a dialog or another window has taken focus.
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    /**
     * Fills a new Param with the given orientation and id and empty strings for its other two text
     * fields.
     */
    private Param createParam(int screenOri, String id) {
        Param param = new Param();
        param.id = id;
        param.k = "";
        param.screenOri = screenOri;
        param.record_id = "";
        return param;
    }

    /**
     * 初始化观看直播页面控件
     */
    private void initViews() {

        // Most views found here are used later without null checks, so each id must exist in
        // activity_watch.
        videoContainer = (FrameLayout) findViewById(R.id.fl_contentVideo);
        layersContainer = (FrameLayout) findViewById(R.id.watch_fl_layers);
        commentsContainer = (FrameLayout) findViewById(R.id.fl_comments);
        commentsLayout = (RelativeLayout) findViewById(R.id.rl_comments);
        danmakuView = (master.flame.danmaku.controller.IDanmakuView) findViewById(R.id.sv_danmaku);

        backButton = (ImageView) findViewById(R.id.watch_iv_back);

        topLayout = (LinearLayout) findViewById(R.id.watch_ll_top);
        bottomHalfLayout = (LinearLayout) findViewById(R.id.watch_ll_bottom_half);
        shareHalfButton = (ImageView) findViewById(R.id.watch_iv_share_half);
        fullscreenHalfButton = (ImageView) findViewById(R.id.watch_iv_fullscreen_half);

        rightFullLayout = (LinearLayout) findViewById(R.id.watch_ll_right_full);
        barrageFullButton = (ImageView) findViewById(R.id.watch_iv_barrage_full);
        barrageSendFullButton = (ImageView) findViewById(R.id.watch_iv_barrage_send_full);
        messagerFullLayout = (LinearLayout) findViewById(R.id.watch_ll_messager_full);
        fullMessageInput = (EditText) findViewById(R.id.message_et_message2);
        faceButton = (ImageView) findViewById(R.id.message_iv_face);
        fullSendButton = (TextView) findViewById(R.id.message_btn_send2);
        giftButton = (ImageView) findViewById(R.id.watch_iv_gift);
        giftLayout = (RelativeLayout) findViewById(R.id.watch_rl_gift);

        timingContainer = (FrameLayout) findViewById(R.id.watch_fl_timeing);
        timingImageView = (ImageView) findViewById(R.id.watch_iv_timeing);
        timingLayout = (LinearLayout) findViewById(R.id.watch_ll_timeing);
        timerTextView = (TimerTextView) findViewById(R.id.watch_ttv_timing);
        errorContainer = (FrameLayout) findViewById(R.id.watch_fl_error);

        messageInput = (EditText) findViewById(R.id.message_et_message);
        // The portrait input gets the half-screen hint; its send button is wired here and not in
        // bindListeners.
        messageInput.setHint(R.string.live_send_hint_half);
        sendButton = (Button) findViewById(R.id.message_btn_send);
        sendButton.setOnClickListener(this);
        activityLayout = (LinearLayout) findViewById(R.id.watch_ll_activity);
        messagerHalfLayout = (LinearLayout) findViewById(R.id.watch_ll_messager_half);
    }

    private void bindListeners() {
        // registerKeyboardListener reads decorView, so this assignment has to come first.
        decorView = getWindow().getDecorView();

        registerKeyboardListener();
        videoContainer.setOnClickListener(this);
        commentsContainer.setOnClickListener(this);
        backButton.setOnClickListener(this);
        shareHalfButton.setOnClickListener(this);
        fullscreenHalfButton.setOnClickListener(this);
        barrageFullButton.setOnClickListener(this);
        barrageSendFullButton.setOnClickListener(this);
        fullSendButton.setOnClickListener(this);
        giftButton.setOnClickListener(this);
        //回调实现——创建弹幕+改变弹幕
        if (videoFragment != null) {
            videoFragment.setChatListener(new WatchLiveFragment.ChatListener() {
                @Override
                public void onChatSent(boolean isBarrage, EditText editText) {

                    // After a confirmed send the input is emptied and unfocused, a success toast
                    // is shown, and in landscape the send bar is also closed.
                    clearInput(isBarrage, editText);
                    Logger.showToast(NextEVApp.appContext, getString(R.string.barrage_send_success));
                    if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        setSendPanelVisible(false);
                    }
                }

                @Override
                public void onChatReceived(boolean isSelf, ChatServer.ChatInfo chatInfo) {
                    //1.收到的聊天消息显示在弹幕模式
                    if (commentsFragment != null && commentsFragment.barrageFragment != null) {
                        commentsFragment.barrageFragment.addBarrage(chatInfo);
                        if (commentsFragment.tabHelper != null && commentsFragment.tabHelper.viewPager != null) {
                            commentsFragment.tabHelper.viewPager.setCurrentItem(1);
                        }
                    }
                    //2.在弹幕上显示收到的消息
                    addDanmaku(true,chatInfo.msgData.text);
                }
            });
        }
        //倒计时结束监听
        timerTextView.setStopListener(new TimerTextView.OnStopListener() {
            @Override
            public void onCountdownFinished() {
                isTiming = false;
                timingContainer.setVisibility(View.GONE);
                //重新初始化播放器
                if (videoFragment != null) {
                    videoFragment.isDestroyed = false;
                    videoFragment.notBegin = false;
                    videoFragment.initWatch(false, "", false, null);
                }
                // setFocusable(false) in startCountdown also turns off focus in touch mode, which
                // is why both are switched back on here.
                messageInput.setFocusable(true);
                messageInput.setFocusableInTouchMode(true);
                fullscreenHalfButton.setVisibility(View.VISIBLE);
                videoContainer.setClickable(true);
            }
        });
        // The send button takes the selected color whenever the input holds any text, whitespace
        // included, because the raw text is tested without trimming.
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!TextUtils.isEmpty(editable.toString())) {
                    sendButton.setTextColor(getResources().getColor(R.color.live_tab_selseted));
                } else {
                    sendButton.setTextColor(getResources().getColor(R.color.send_txt));
                }
            }
        });
        // Returns false so the EditText still handles the touch and takes focus; the login check
        // only launches the login screen and does not block typing.
        messageInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Logger.log(TAG, "文本yl onTouch: 触摸了");
                if (isTiming) {
                    Logger.showToast(NextEVApp.appContext,getString(R.string.live_not_begin));
                } else {
                    if (isClick) {   //未登录，唤起登录页面
                        isClick = false;
                        if (!LoginHelper.isLoggedIn(NextEVApp.appContext)) {
                            LoginHelper.startLogin(WatchActivity.this);
                        }
                    }
                }

                return false;
            }
        });

        // Both inputs stop accepting characters after 40.
        messageInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});
        fullMessageInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(40)});
        fullMessageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!TextUtils.isEmpty(editable.toString())) {
                    fullSendButton.setTextColor(getResources().getColor(R.color.live_tab_selseted));
                } else {
                    fullSendButton.setTextColor(getResources().getColor(R.color.send_txt));
                }
            }
        });
    }

    /**
     * Stores time and bean for the next GiftDialog, shows the gift area, and maps the state to the
     * animation: LOTTERYING starts it, BEFORE and AFTER stop it. Any other state, such as NORMAL,
     * updates time and bean but leaves mState and the animation as they were.
     */
    public void updateLotteryState(int time, WatchDetailFragment.State state, WatchDetail.DataBean.LiveStreamBean.LotteryBean bean) {
        giftLayout.setVisibility(View.VISIBLE);
        mNextTime = time;
        mBean = bean;
        //抽奖前
        if (state == WatchDetailFragment.State.BEFORE) {
            Logger.log(TAG,"抽奖yl-- 接收到hasLottery: 抽奖前" + time + "-----");
            mState = WatchDetailFragment.State.BEFORE;
            stopLotteryAnimation();
        } else if (state == WatchDetailFragment.State.LOTTERYING) {
            Logger.log(TAG,"抽奖yl-- 接收到hasLottery: 抽奖中" + time + "------");
            mState = WatchDetailFragment.State.LOTTERYING;
            startLotteryAnimation();

        } else if (state == WatchDetailFragment.State.AFTER) {
            Logger.log(TAG,"抽奖yl-- 接收到hasLottery: 抽奖结束" + time + "-----");
            mState = WatchDetailFragment.State.AFTER;
            stopLotteryAnimation();
        }
    }

    /**
     * 抽奖中加载动画. A running animation is stopped first, so stopLotteryAnimation always stops
     * the only one.
     */
    public void startLotteryAnimation() {
        stopLotteryAnimation();
        // A wobble at scale 1.0 and a shake run together on the gift button, each repeating until
        // stopLotteryAnimation cancels it.
        scaleAnimator = AnimationHelper.createWobbleAnimator(giftButton, 1.0f);
        scaleAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scaleAnimator.start();
        shakeAnimator = AnimationHelper.createShakeAnimator(giftButton);
        shakeAnimator.setRepeatCount(ValueAnimator.INFINITE);
        shakeAnimator.start();
    }

    /**
     * 停止抽奖动画
     */
    public void stopLotteryAnimation() {
        // Cancelling leaves the animator objects in place, so a later stop is harmless and a later
        // start replaces them.
        if (scaleAnimator != null) {
            scaleAnimator.cancel();
        }
        if (shakeAnimator != null) {
            shakeAnimator.cancel();
        }
    }

    /**
     * Shows the pre-start cover with a countdown from time, stops the player and blocks the input,
     * full-screen button and video tap until the timer's stop listener restores them. An empty
     * imgUrl leaves whatever image the cover held.
     */
    public void startCountdown(int time, String imgUrl) {
        Logger.log(TAG,"倒计时yl onTimerStart: 组件收到,流逝时间" + time);
        isTiming = true;
        timingContainer.setVisibility(View.VISIBLE);
        DisplayHelper.setupTimer(timerTextView, time, 40, 22);

        if (videoFragment != null) {
            // These flags are set before stopWatch and cleared before initWatch in
            // onCountdownFinished. Keep the pairs together.
            videoFragment.isDestroyed = true;
            videoFragment.notBegin = true;
            videoFragment.stopWatch();
        }
        if (!TextUtils.isEmpty(imgUrl)) {
            Glide.with(this).load(imgUrl).into(timingImageView);
        }

        // Turning focus off keeps the keyboard from opening on the portrait input during the
        // countdown.
        messageInput.setFocusable(false);
        fullscreenHalfButton.setVisibility(View.GONE);
        videoContainer.setClickable(false);
    }

    // 初始化视频播放碎片
    private void initFragments() {
        // 视频
        videoFragment = (WatchLiveFragment) getSupportFragmentManager().findFragmentById(R.id.fl_contentVideo);
        // A fragment the manager restored after recreation is reused; a new one is created only
        // when none exists and watch_type is 1, carrying param under PARAM_KEY.
        if (videoFragment == null && param.watch_type == 1) {
            videoFragment = new WatchLiveFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable(PARAM_KEY, param);
            videoFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_contentVideo, videoFragment)
                    .commit();
        }
        // 详情
        commentsFragment = new CommentsFragment();
        // The comments fragment is new on every call and replaces any previous one; the commit
        // runs later, so its detail and barrage children are read in this class only after null
        // checks.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_comments, commentsFragment)
                .commit();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.watch_iv_back://返回
                // The back arrow closes the screen in portrait and rotates back to portrait from
                // landscape; with no explicit orientation requested it does nothing.
                if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    finish();
                } else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    hideInput();
                    videoContainer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    refreshOrientation();
                }
                break;
            case R.id.watch_iv_share_half://分享
                // Sharing needs the loaded detail; the share URL serves as both the text and the
                // link, and nothing opens if any of the four values is null.
                if (commentsFragment != null && commentsFragment.detailFragment != null) {
                    WatchDetail detail = commentsFragment.detailFragment.watchDetail;
                    if (detail != null && detail.data != null) {
                        String title = detail.data.title;
                        String content = detail.data.share_url;
                        String imgUrl = detail.data.cover_image;
                        String htmlUrl = detail.data.share_url;
                        Logger.log(TAG,"分享yl onClick: title=" + title + "=content=" + content + "=imgUrl=" + imgUrl + "=htmlUrl=" + htmlUrl);
                        if (title != null && content != null && imgUrl != null && htmlUrl != null) {
                            ShareUtil.getInstance().showShareDialog(WatchActivity.this, title, content, imgUrl, htmlUrl,activityLayout,detailId);
                        }
                    }
                }
                break;
            // Hides the keyboard, stops the detail timer, then flips orientation; controlsVisible
            // is set true because the rotated layout shows its controls, so the next video tap
            // hides them.
            case R.id.watch_iv_fullscreen_half: //半屏全屏切换
                if (commentsFragment != null && commentsFragment.barrageFragment != null) {
                    hideInput();
                    Logger.log(TAG,"清除yl clearInputContent: 半屏");
                }
                resetCommentsView();
                videoContainer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                // 切换到横屏
                controlsVisible = true;
                refreshOrientation();

                break;
            case R.id.watch_iv_barrage_full://弹幕开关
                // Flipping the flag updates the icon and the overlay together so the two never
                // disagree.
                barrageEnabled = !barrageEnabled;
                updateBarrageIcon(barrageEnabled);
                setDanmakuPlaying(barrageEnabled);
                break;
            case R.id.watch_iv_barrage_send_full://发起弹幕输入
                // The first tap after resume may divert to login and stop here; a logged-in user,
                // or any later tap, falls through and toggles the send bar.
                if (isClick) {
                    isClick = false;
                    if (!LoginHelper.isLoggedIn(NextEVApp.appContext)) {
                        LoginHelper.startLogin(WatchActivity.this);
                        fullMessageInput.clearFocus();
                        break;
                    }
                }

                sendPanelVisible = !sendPanelVisible;
                if (sendPanelVisible) {
                    messagerFullLayout.setVisibility(View.VISIBLE);
                    fullMessageInput.setFocusable(true);   //如果之前是禁止获得焦点的，设为可获得焦点
                    fullMessageInput.setFocusableInTouchMode(true);   //如果之前是禁止获得焦点的，设为可获得焦点
                    fullMessageInput.requestFocus();    //请求获得焦点
                    // The keyboard is opened explicitly because requesting focus alone does not
                    // show it.
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(fullMessageInput, 0);
                } else {
                    hideInput();
                    messagerFullLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.watch_iv_gift://点击抽奖
                // Opening the lottery needs a logged-in user; otherwise the login screen starts
                // and no dialog is built.
                if (!LoginHelper.isLoggedIn(NextEVApp.appContext)) {
                    LoginHelper.startLogin(WatchActivity.this);
                    break;
                }
                // The dialog gets the latest state, time and bean from updateLotteryState.
                GiftDialog.Builder builder = new GiftDialog.Builder(this, mState, mNextTime, mBean);
                Logger.log(TAG,"抽奖yl mState" + mState + "-mNextTime-" + mNextTime);
                final GiftDialog giftDialog = builder.create();
                // This listener belongs to the dialog; unlike lotteryListener, its reset also
                // cancels the detail fragment's countdown.
                builder.setListener(new WatchDetailFragment.LotteryListener() {
                    @Override
                    public void onLotteryAvailable() {
                        startLotteryAnimation();
                    }

                    @Override
                    public void onNoLotteryChance() {
                        stopLotteryAnimation();
                    }

                    @Override
                    public void onLotteryReset() {
                        if (commentsFragment != null && commentsFragment.detailFragment != null) {
                            stopLotteryAnimation();
                            commentsFragment.detailFragment.cancelCountdown();
                        }
                    }
                });
                // The dialog can only be closed from inside it, not by touching outside.
                giftDialog.setCanceledOnTouchOutside(false);
                giftDialog.show();
                break;
            case R.id.message_btn_send://发送弹幕-半屏
                // Both send buttons pass trimmed text and isBarrage false, so whitespace-only
                // input is treated as empty by sendBarrage.
                String content = messageInput.getText().toString().trim();
                Logger.log(TAG,"弹幕登陆 onClick: 半屏发送按钮点击了");
                sendBarrage(content, false, messageInput);
                break;
            case R.id.message_btn_send2://发送弹幕-全屏
                Logger.log(TAG,"弹幕yl onClick: 全屏发送按钮点击了");
                content = fullMessageInput.getText().toString().trim();
                sendBarrage(content, false, fullMessageInput);
                break;
            case R.id.fl_contentVideo:    //点击视频区域
                //在发弹幕图标展示的时候，点击其他区域，能弹回去
                controlsVisible = !controlsVisible;
                // In landscape setControlsVisible also closes the send bar, so a tap outside the
                // bar dismisses it.
                setControlsVisible(controlsVisible);
                hideInput();
                break;
            case R.id.fl_comments:
                // A tap on the comments area only hides the keyboard.
                hideInput();
        }
    }

    /**
     * Picks one path: empty content shows a toast; a logged-in user with a session token and a
     * player sends directly through sendChat; otherwise a locally stored id becomes the session
     * token and the player is re-initialized carrying the message; failing that, stored profile
     * values go to sendBarrageWithToken, or login opens if id or token is missing. Logged-out
     * users go to login.
     */
    public void sendBarrage(String content, boolean isBarrage, EditText editText) {
        String localVhallId;
        final String name;
        final String token;
        final String userId;
        if (TextUtils.isEmpty(content)) {
            Logger.showToast(NextEVApp.appContext, getString(R.string.live_content_not_null));
        } else if (LoginHelper.isLoggedIn(NextEVApp.appContext)) {
            // Both a non-empty session token and a player are needed; a token without a player
            // falls into the else branch and re-reads the stored id.
            if (!TextUtils.isEmpty(NextEVApp.sessionToken) && videoFragment != null) {
                Logger.log(TAG,"弹幕yl sendBarrage: 即将发送去微吼服务器1");
                videoFragment.sendChat(content, isBarrage, editText);
            } else {
                localVhallId = Logger.getLocalVhallId();
                android.util.Log.d(TAG, "登陆yl verifyLogin: 本地微吼id" + localVhallId);
                if (!TextUtils.isEmpty(localVhallId)) {
                    // Storing the id in NextEVApp.sessionToken means later sends take the direct
                    // sendChat path.
                    NextEVApp.sessionToken = localVhallId;
                    if (videoFragment != null) {
                        Logger.log(TAG,"弹幕yl sendBarrage: 即将发送去微吼服务器2");
                        videoFragment.initWatch(true, content, isBarrage, editText);
                    }
                } else {
                    // Values come from the stored user map, and any of them may be absent.
                    Map<String, String> message = UserPrefs.getInstance().getMessage(NextEVApp.appContext);
                    token = message.get("access_token");
                    userId = message.get("profile_id");
                    name = message.get("name");
                    Logger.log(TAG,"获取参数yl sendBarrage: token=" + (TextUtils.isEmpty(token) ? "" : "***") + "-userId-" + userId + "-userName-" + name + "-vhallid-" + NextEVApp.sessionToken);
                    //用户信息不全，唤起登录页
                    if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(token)) {
                        Logger.log(TAG,"弹幕yl sendBarrage: 个人信息不全");
                        LoginHelper.startLogin(WatchActivity.this);
                    } else {    //正常登陆
                        // A missing name falls back to the guest label shown as the sender.
                        String nickName = TextUtils.isEmpty(name) ? "访客" : name;
                        sendBarrageWithToken(token, userId, nickName, content, isBarrage, editText);
                    }
                }

            }

        } else {
            //未登录，唤起登录页
            Logger.log(TAG,"弹幕yl sendBarrage: 未登录状态");
            LoginHelper.startLogin(WatchActivity.this);
        }
    }

    /**
     * Passes the user's values and an empty fourth argument to registerVhallAccount; on success
     * the player is re-initialized with the pending message, and on failure nothing happens, so
     * the input keeps its text.
     */
    private void sendBarrageWithToken(final String access_token, String userId, final String userName, final String contentText, final boolean isChecked, final EditText editText) {
        Logger.getInstance().registerVhallAccount(access_token, userId, userName, "", isChecked, new Logger.RegisterCallback() {
            @Override
            public void onSuccess() {
                if (videoFragment != null) {
                    videoFragment.initWatch(true, contentText, isChecked, editText);
                }
            }

            @Override
            public void onFailure() {
            }
        });
    }

    /**
     * Sets the flag and the bar's visibility together so the landscape toggle stays consistent.
     */
    public void setSendPanelVisible(boolean isVisible) {
        sendPanelVisible = isVisible;
        messagerFullLayout.setVisibility(sendPanelVisible ? View.VISIBLE : View.GONE);
    }

    public void clearInput(boolean isBarrage, EditText editText) {
        // The text is emptied before the keyboard is hidden; in landscape hideInput then finds the
        // inputs blank and clears their focus.
        editText.setText("");
        editText.clearFocus();
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            hideInput();
            android.util.Log.d(TAG, "清除yl clearInputContent: 全屏");
        } else {
            // In portrait only the keyboard is hidden, through the portrait input's window token.
            InputMethodManager im = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(messageInput.getWindowToken(), 0);
            Logger.log(TAG,"清除yl clearInputContent: 半屏");
        }

    }

    /**
     * Does nothing while no orientation is requested explicitly. Portrait toggles the top and
     * bottom bars; landscape toggles the top bar and right column and closes the send bar whatever
     * visible is.
     */
    public void setControlsVisible(boolean visible) {
        //竖屏：Top+BottomHalf
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            topLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
            bottomHalfLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            //横屏：Top+RightFull
            topLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
            rightFullLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
            //还有弹出的消息发送boxLayout
            hideInput();
            messagerFullLayout.setVisibility(View.GONE);
            sendPanelVisible = false;
        }
    }

    public void updateBarrageIcon(boolean enabled) {
        // Only the landscape barrage button shows this state, as its background.
        if (enabled) {
            barrageFullButton.setBackgroundResource(R.drawable.icon_live_landscape_open_barrage);
        } else {
            barrageFullButton.setBackgroundResource(R.drawable.icon_live_landscape_close_barrage);
        }
    }

    /**
     * Flips orientation, then applies the matching widgets and the scale type switchOrientation
     * chose; it returns the newly requested orientation.
     */
    public int refreshOrientation() {
        //切换方向
        int newOrientation = switchOrientation();

        if (newOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setLayoutMode(true);
        } else {
            setLayoutMode(false);
        }
        if (videoFragment != null) {
            videoFragment.getWatchLive().setScaleType(currentScaleType);
        }

        return newOrientation;
    }

    //设置横竖屏
    public int switchOrientation() {
        // Any value other than portrait, including unspecified, is treated as landscape and
        // switched to portrait.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            //横屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            LinearLayout.LayoutParams landscapeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            // In landscape the video layers fill the whole parent.
            layersContainer.setLayoutParams(landscapeParams);
            currentScaleType = landscapeScaleType;
        } else {
            //竖屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            float scale = getResources().getDisplayMetrics().density;
            // Portrait fixes the video area at 302 dp, rounded to whole pixels: at density 2.75
            // this is (int)(830.5 + 0.5) = 831 px.
            LinearLayout.LayoutParams portraitParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (302.0f * scale + 0.5f));
            layersContainer.setLayoutParams(portraitParams);
            currentScaleType = portraitScaleType;
        }


        return getRequestedOrientation();
    }

    //根据横竖屏来显示不同的控件
    public void setLayoutMode(boolean isPortrait) {
        // Portrait shows comments and the bottom bar and hides the overlay and send bar; landscape
        // shows the right column and overlay but leaves the send bar as it was.
        if (isPortrait) {
            commentsLayout.setVisibility(View.VISIBLE);
            rightFullLayout.setVisibility(View.GONE);
            bottomHalfLayout.setVisibility(View.VISIBLE);
            danmakuView.setVisibility(View.GONE);
            messagerFullLayout.setVisibility(View.GONE);
            sendPanelVisible = false;
        } else {
            commentsLayout.setVisibility(View.GONE);
            rightFullLayout.setVisibility(View.VISIBLE);
            bottomHalfLayout.setVisibility(View.GONE);
            danmakuView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化弹幕
     */
    private void initDanmaku() {
        // addDanmaku takes its item factory from this context, so it must exist before the first
        // chat arrives.
        danmakuContext = master.flame.danmaku.danmaku.model.android.DanmakuContext.create();
        // 设置最大显示行数
        HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
        maxLinesPair.put(1, 4);          // 滚动弹幕最大显示4行
        //颜色池
        barrageColors = new ArrayList<Integer>();
        barrageColors.add(getResources().getColor(R.color.barrage_txt0));
        barrageColors.add(getResources().getColor(R.color.barrage_txt1));
        barrageColors.add(getResources().getColor(R.color.barrage_txt2));
        barrageColors.add(getResources().getColor(R.color.barrage_txt3));
        barrageColors.add(getResources().getColor(R.color.barrage_txt4));

        // 设置是否禁止重叠
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
        overlappingEnablePair.put(6, true);
        overlappingEnablePair.put(4, true);
        // Duplicate merging is off, so identical messages each appear; at most 40 items are on
        // screen at once.
        danmakuContext.setDanmakuStyle(2, new float[]{3.0f})
                .setDuplicateMergingEnabled(false)
                .setScrollSpeedFactor(1.2f).setScaleTextSize(1.2f)
                .setMaximumLines(maxLinesPair)   //最大行数
                .setMaximumVisibleSizeInScreen(40)
                .preventOverlapping(overlappingEnablePair);  //禁止重叠区域

        if (danmakuView != null) {
            // Seeds the overlay from a bundled raw resource read in the Bili comment format.
            danmakuParser = createDanmakuParser(this.getResources().openRawResource(R.raw.comments));
            danmakuView.setCallback(new master.flame.danmaku.controller.DrawHandler.Callback() {
                @Override
                public void updateTimer(master.flame.danmaku.danmaku.model.DanmakuTimer timer) {

                }

                @Override
                public void drawingFinished() {

                }

                @Override
                public void danmakuShown(BaseDanmaku danmaku) {

                }

                @Override
                public void prepared() {
                    // Drawing starts only once the view reports that preparation has finished.
                    danmakuView.start();
                }
            });
            danmakuView.prepare(danmakuParser, danmakuContext);
            danmakuView.showFPS(false);
            danmakuView.enableDanmakuDrawingCache(true);
        }
    }

    /**
     * 创建弹幕解析器
     */
    private BaseDanmakuParser createDanmakuParser(InputStream stream) {
        // A null stream yields a parser with no items. A load error is only printed, and the
        // parser is still built from whatever data source the loader holds.
        if (stream == null) {
            return new BaseDanmakuParser() {

                @Override
                protected master.flame.danmaku.danmaku.model.android.Danmakus parse() {
                    return new master.flame.danmaku.danmaku.model.android.Danmakus();
                }
            };
        }

        master.flame.danmaku.danmaku.loader.ILoader loader = master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory.create(master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory.TAG_BILI);
        try {
            loader.load(stream);
        } catch (master.flame.danmaku.danmaku.loader.IllegalDataException e) {
            e.printStackTrace();
        }

        BaseDanmakuParser parser = new master.flame.danmaku.danmaku.parser.android.BiliDanmukuParser();

        parser.load(loader.getDataSource());
        return parser;
    }

    //添加弹幕
    public void addDanmaku(boolean islive, String content) {
        // Each item is scheduled 1200 ms after the view's current time, so one added at 5000 ms
        // shows at 6200 ms, at 17 dp with priority 1. Nothing is added once onDestroy has nulled
        // danmakuView.
        BaseDanmaku danmaku = danmakuContext.mDanmakuFactory.createDanmaku(1);
        if (danmaku == null || danmakuView == null) {
            return;
        }
        danmaku.text = content;    //弹幕内容
        danmaku.padding = 5;
        danmaku.priority = 1;
        danmaku.isLive = islive;
        danmaku.setTime(danmakuView.getCurrentTime() + 1200);
        danmaku.textSize = DisplayHelper.getInstance().dpToPx(17);
        //随机从颜色池中取出一个颜色
        int index = (int) (Math.random() * barrageColors.size());
        danmaku.textColor = barrageColors.get(index);
        danmakuView.addDanmaku(danmaku);
    }

    //开始或暂停弹幕
    public void setDanmakuPlaying(boolean isResume) {
        // Only the overlay's visibility changes; items are still added while it is hidden.
        if (isResume) {
            danmakuView.show();
        } else {
            danmakuView.hide();
        }
    }

    @Override
    protected void onDestroy() {
        // Each resource is released and nulled, so its null check skips it on a second pass.
        super.onDestroy();
        if (danmakuView != null) {
            danmakuView.release();
            danmakuView = null;
        }
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }
        if (timerTextView != null) {
            timerTextView.stop();
            timerTextView = null;
        }
        // decorView is set only in bindListeners, so it shows whether the keyboard listener was
        // added.
        if (decorView != null) {
            unregisterKeyboardListener();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-arms the one-shot login prompt each time the screen comes back, for example after the
        // login screen closes.
        isClick = true;
        Logger.log(TAG,"回调yl onResume 页面显示");
    }

    //隐藏键盘
    public void hideInput() {
        // Hides the keyboard through the full-screen input's token; each input loses focus only
        // when it holds no non-blank text, so a half-typed message stays focused while
        // whitespace-only text is wiped.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        //全屏隐藏键盘,刷新输入框
        inputMethodManager.hideSoftInputFromWindow(fullMessageInput.getWindowToken(), 0);
        //半屏隐藏键盘，更新输入框
        if (TextUtils.isEmpty(messageInput.getText().toString().trim())) {
            messageInput.setText("");
            messageInput.clearFocus();
        }
        if (TextUtils.isEmpty(fullMessageInput.getText().toString().trim())) {
            fullMessageInput.setText("");
            fullMessageInput.clearFocus();
        }
        Logger.log(TAG,"回调yl hideInput: 键盘收起来了");

    }

    @Override
    public void onBackPressed() {
        // In landscape, back returns to portrait and shows the top bar instead of leaving; in
        // portrait the keyboard is hidden before the default back handling.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            videoContainer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            refreshOrientation();
            topLayout.setVisibility(View.VISIBLE);
        } else {
            hideInput();
            if (fullMessageInput != null && TextUtils.isEmpty(fullMessageInput.getText().toString().trim())) {
                fullMessageInput.clearFocus();
            }
            super.onBackPressed();
        }
    }

    //分享登录回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share library gets the result first, so its callbacks run regardless of the result
        // code.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        Logger.log(TAG,"回调yl onActivityResult: 回调啦 + requestCode" + requestCode + "--resultCode--" + resultCode + ";登录与否:" + LoginHelper.isLoggedIn(NextEVApp.appContext) + ";页面为空否:" + commentsFragment);
        // -1 is Activity.RESULT_OK. A successful result while logged in stops the lottery
        // animation and reloads the detail.
        if (resultCode == -1) {
            Logger.log(TAG,"回调yl 结果码是对的");
            if (commentsFragment != null && commentsFragment.detailFragment != null &&
                    LoginHelper.isLoggedIn(NextEVApp.appContext)) {
                stopLotteryAnimation();
                commentsFragment.detailFragment.cancelCountdown();
                // The detail is loaded again with the new user's token, which restarts the lottery.
                commentsFragment.detailFragment.loadingPager.header = commentsFragment.detailFragment.getLoadPagerUrl().header;
                commentsFragment.detailFragment.loadingPager.reload();
            }
        }
    }

    /**
     * 监听键盘弹起与收起，调整消息栏的底部间距
     */
    private ViewTreeObserver.OnGlobalLayoutListener mOnKeyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {

            Rect r = new Rect();
            decorView.getWindowVisibleDisplayFrame(r);
            int screenHeight = decorView.getContext().getResources().getDisplayMetrics().heightPixels;
            int heightDiffrence = screenHeight - r.bottom;

            boolean isKeyboardShown = heightDiffrence != 0;

            if (isKeyboardShown) {
                Logger.log(TAG,"回调yl onGlobalLayout: 键盘弹起来了");
                // Padding is rewritten only when it differs, because each setPadding causes
                // another layout pass that calls this listener again.
                if (messagerFullLayout.getPaddingBottom() != heightDiffrence ||
                        messagerHalfLayout.getPaddingBottom() != heightDiffrence) {
                    if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        messagerHalfLayout.setPadding(0, 0, 0, heightDiffrence);
                    } else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        messagerFullLayout.setPadding(0, 0, 0, heightDiffrence);
                    }
                }
            } else { //键盘收起来了
                // With a zero gap the active bar's padding is removed, and only when one of the
                // bars still has some.
                if (messagerFullLayout.getPaddingBottom() != 0 || messagerHalfLayout.getPaddingBottom() != 0) {
                    if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        messagerHalfLayout.setPadding(0, 0, 0, 0);
                    } else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        messagerFullLayout.setPadding(0, 0, 0, 0);
                    }
                }
                // Sticky immersive mode is set again after the keyboard closes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                }
            }
        }
    };

    public void registerKeyboardListener() {
        // Resize mode makes the visible frame shrink with the keyboard, which is what the layout
        // listener measures.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            decorView.getViewTreeObserver().addOnGlobalLayoutListener(mOnKeyboardListener);
        }
    }

    public void unregisterKeyboardListener() {
        // Switches back to pan mode when the listener is removed, so the window no longer resizes
        // for the keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(mOnKeyboardListener);
        }
    }


    /**
     * 广播接收器
     */
    public class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            android.net.ConnectivityManager cm = (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            android.net.NetworkInfo gprs = cm.getNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE);
            android.net.NetworkInfo wifi = cm.getNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI);

            //移动网络未连接时重新初始化播放器；移动网络已连接而wifi未连接时提示非wifi环境
            if (gprs == null || !gprs.isConnected()) {
                if (videoFragment != null) {
                    videoFragment.initWatch(false, "", false, null);
                }
            } else {
                if (wifi == null || !wifi.isConnected()) {
                    Logger.showToast(NextEVApp.appContext, getString(R.string.live_not_wifi));
                }
            }
        }
    }

    //收到新的Intent时，更新liveId与详情id，并重新初始化播放器和详情页
    @Override
    protected void onNewIntent(Intent intent) {
        // Reuses this screen for another stream: the old stream stops, and both the activity's
        // param and the fragment's param get the new id before initWatch restarts playback.
        super.onNewIntent(intent);
        if (videoFragment != null) {
            videoFragment.stopWatch();
            liveStreamId = intent.getStringExtra("live_stream_id");
            param.id = liveStreamId;
            videoFragment.param.id = liveStreamId;
            videoFragment.initWatch(false, "", false, null);
        }
        // The detail id is updated even when there is no player, because the detail fragment
        // builds its URL from it.
        detailId = intent.getStringExtra("id");
        if (commentsFragment.detailFragment != null) {
            // The fragment builds the detail URL from the new detail id, and the detail is
            // reloaded from it.
            commentsFragment.detailFragment.loadingPager.url = commentsFragment.detailFragment.getLoadPagerUrl().url;

            commentsFragment.detailFragment.cancelCountdown();
            commentsFragment.detailFragment.loadingPager.reload();
        }
        // Barrages from the previous stream are cleared so they do not mix with the new one.
        if (commentsFragment != null && commentsFragment.barrageFragment != null) {
            commentsFragment.barrageFragment.clearBarrages();
        }

    }

    /**
     * Stops the detail fragment's timer; called before rotating to full screen.
     */
    public void resetCommentsView() {
        if (commentsFragment != null && commentsFragment.detailFragment != null) {
            commentsFragment.detailFragment.stopTimer();
        }
    }
}
