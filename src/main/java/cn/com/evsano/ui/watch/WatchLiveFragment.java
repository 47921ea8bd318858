/*
 * Hosts a live-video player in a fragment and drives it through init, start, stop and destroy as
 * the fragment's lifecycle and the user's taps require. onCreateView reads the "param" argument
 * and then initViews starts the first init, whose callback starts playback unless notBegin is set.
 * The player is built lazily by getWatchLive, and every other method reaches it only through that
 * call. SDK callbacks update the shared flags isPlaying and isDestroyed and the progress overlay.
 * Chat and error events are passed on to the optional ChatListener and ErrorListener.
 */
package cn.com.evsano.ui.watch;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.evsano.R;
import cn.com.evsano.app.NextEVApp;
import cn.com.evsano.common.lifecycle.LifecycleFragment;
import cn.com.evsano.common.prefs.UserPrefs;
import cn.com.evsano.common.util.ToastUtils;
import cn.com.evsano.helper.Logger;
import cn.com.evsano.model.Param;
import cn.com.evsano.ui.activity.WatchActivity;

import com.vhall.business.ChatServer;
import com.vhall.business.MessageServer;
import com.vhall.business.VhallSDK;
import com.vhall.business.WatchLive;
import com.vhall.business.widget.ContainerLayout;

import java.util.Map;

/**
 * 展示直播内容的fragment
 * 功能：
 * 1,初始化微吼播放器
 * 2，处理播放随屏消息
 * 3，切换直播状态
 */

public class WatchLiveFragment extends LifecycleFragment {

    private static final String LOG_TAG = "WatchLiveFragment";
    private FrameLayout progressContainer;
    private ProgressBar progressBar;
    private TextView speedText;
    /**
     * Static, so turning toasts off in one instance turns them off in every instance of this
     * fragment; only showToast reads it.
     */
    public static boolean toastEnabled = true;
    public Param param;
    private WatchLive watchLive;
    /**
     * Set true on the connected state and false on the stop state, a connect error, onStop and
     * stopWatch; onWatchBtnClick uses it to choose between stop and start.
     */
    public boolean isPlaying = false;
    /**
     * Passed to the player by setScaleType once init succeeds, and exposed unchanged through
     * getScaleType.
     */
    private int scaleType = 3;

    private ContainerLayout containerLayout;

    /**
     * When true, a successful init does not start playback and sendChat shows the not-begun toast
     * instead of sending.
     */
    public boolean notBegin = false;



    /**
     * Handler() binds to the looper of the thread that builds the fragment, so posts from SDK
     * callbacks run their view changes on that thread.
     */
    public Handler handler = new Handler();
    /**
     * Set only in onDestroy, after the player is destroyed; SDK callbacks that arrive later check
     * it and tear down the player instead of using the views.
     */
    public boolean isDestroyed = false;
    public ChatListener chatListener;
    public ErrorListener errorListener;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.watch_live_fragment, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // param must come from the "param" argument. If it is missing, initWatch and
            // getWatchLive fail on the first access to it.
            param = (Param) bundle.getSerializable("param");
        }
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        //播放流程  先init 在start
        Logger.log(LOG_TAG, "进度条yl onResume: ");
        // startWatch runs on every resume, including the first, so playback restarts after onStop
        // stopped it; on the first resume it may run before the init started in onCreateView has
        // finished.
        startWatch();
        super.onResume();
    }

    private void initViews(View view) {
        containerLayout = view.findViewById(R.id.rl_container);
        speedText = view.findViewById(R.id.tv_download_speed);
        progressContainer = view.findViewById(R.id.fl_progress);
        progressBar = view.findViewById(R.id.pb_progress);
        //播放器初始化流程
        initPlayer();
    }

    public void initPlayer() {
        VhallSDK.getInstance().setLogEnable(true);
        // No chat message is pending here, so the callbacks skip sendChat.
        initWatch(false, "", false, null);
    }

    //    初始化微吼直播播放器
    public void initWatch(final boolean sendAfter, final String message,
                           final boolean fromInput, final EditText input) {
        Logger.log(LOG_TAG, "initWatch: 开始初始化");
        WatchActivity activity = (WatchActivity) getActivity();

        String profile_id = "";

        // If no session token is held yet, the locally stored id is used. It is written back only
        // when it is non-empty, so the SDK gets the stored id or the empty token.
        if (TextUtils.isEmpty(NextEVApp.sessionToken)) {
            profile_id = Logger.getLocalVhallId();
            Logger.log(LOG_TAG, "yl initWatch: 去本地获取了微吼id:" + profile_id);
            if (!TextUtils.isEmpty(profile_id)) {
                NextEVApp.sessionToken = profile_id;
            }
        }
        Logger.log(LOG_TAG, "进度条yl initWatch");
        // The overlay stays visible until the init callback, a buffer-stop state or a player error
        // hides it.
        setProgressVisible(true);
        // getWatchLive is evaluated here, so the player is built before the SDK call. It needs
        // param and the containerLayout found in initViews.
        VhallSDK.getInstance().initWatch(param.id, "visitor", "test@vhall.com", NextEVApp.sessionToken,
                "", param.k, getWatchLive(), new VhallSDK.RequestCallback() {
                    @Override
                    public void success() {
                        setProgressVisible(false);
                        Logger.log(LOG_TAG, "直播yl initSuccess: 播放器初始化成功" + isDestroyed);
                        // Init may finish after onDestroy has run; isDestroyed is set there, so a
                        // late success stops and destroys the player it just prepared, and the
                        // next init builds a new one.
                        if (isDestroyed) {
                            //表示此时窗口已经销毁,且初始化成功,则开始销毁流程
                            stopWatch();
                            getWatchLive().destory();
                            watchLive = null;
                            Logger.log(LOG_TAG, "直播yl success: 快速关视频完毕 watchLive" + watchLive);
                            return;
                        }
                        if (!notBegin) { //直播开始
                            startWatch();
                        }
                        // The scale type is set after start on every successful init that has not
                        // been destroyed, whether or not playback started.
                        getWatchLive().setScaleType(scaleType); //设定初始播放的缩放方式
                        if (sendAfter) { //第一次初始化的弹幕信息
                            sendChat(message, fromInput, input);
                        }
                        // The token can still be empty if no local id was found. In that case an
                        // account is registered from the stored user map, but only when
                        // access_token, profile_id and name are all non-empty. The register
                        // callbacks do nothing, so the outcome does not change this fragment.
                        if (TextUtils.isEmpty(NextEVApp.sessionToken)) {
                            Logger.log(LOG_TAG, "yl initWatch: 直播页面,要去注册微吼账号了");
                            Map<String, String> message = UserPrefs.getInstance().getMessage(NextEVApp.appContext);

                            if (null != message) {
                                String access_token = message.get("access_token");
                                if (!TextUtils.isEmpty(access_token)) {
                                    String profile_id = message.get("profile_id");
                                    String profile_name = message.get("name");
                                    if (!TextUtils.isEmpty(profile_id) && !TextUtils.isEmpty(profile_name)) {
                                        Logger.getInstance().registerVhallAccount(access_token, profile_id, profile_name, "", false, new Logger.RegisterCallback() {
                                            @Override
                                            public void onSuccess() {

                                            }

                                            @Override
                                            public void onFailure() {

                                            }

                                        });
                                    }
                                }
                            }


                        }
                    }

                    @Override
                    public void failed(int errorCode, String msg) {
                        Logger.log(LOG_TAG, "initFailed: 播放器初始化失败" + msg + errorCode);
                        // Only these two codes show a toast. 257 shows the slow-network string
                        // with the code appended, and 10402 shows the not-living string; other
                        // codes are only logged.
                        if (errorCode == 257) {
                            Logger.showToast(NextEVApp.appContext, NextEVApp.appContext.getString(R.string.live_network_slow) + errorCode);
                        } else if (errorCode == 10402) {
                            Logger.showToast(NextEVApp.appContext, NextEVApp.appContext.getString(R.string.live_not_living));
                        }
                        // A pending chat message is sent on failure as well as success, so the
                        // message passed to initWatch is always tried once.
                        if (sendAfter) {
                            sendChat(message, fromInput, input);
                        }
                        setProgressVisible(false);
                    }
                });
    }

    /**
     * Lazy builder: the first call creates the player with the three callback objects below, and
     * later calls return the same instance until a teardown sets watchLive back to null.
     */
    public WatchLive getWatchLive() {
        if (watchLive == null) {
            watchLive = new WatchLive.Builder()
                    .context(NextEVApp.appContext)
                    .containerLayout(containerLayout)
                    .bufferDelay(param.bufferSecond)
                    .callback(new WatchEventHandler())
                    .messageCallback(new MessageCallback())
                    .chatCallback(new ChatCallback()).build();

        }
        return watchLive;
    }

    public void setProgressVisible(final boolean visible) {
        // Posted instead of applied directly, because the SDK callbacks that call this may not run
        // on the handler's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (visible) {
                    progressContainer.setVisibility(View.VISIBLE);
                } else {
                    progressContainer.setVisibility(View.GONE);
                }

            }
        });
    }

    public void showToast(String msg) {
        // Unlike the Logger.showToast calls elsewhere, this one is silenced by toastEnabled.
        if (toastEnabled) {
            ToastUtils.showToast(NextEVApp.appContext, msg);
        }
    }

    public void setSpeedText(String text) {
        // Called from uploadSpeed and not posted to the handler, unlike the progress overlay.
        speedText.setText(text);
    }


    /**
     * 观看视频状态改变事件--我们的进度条也在这里变化
     * 处理的播放器state:
     * 连接成功,开始缓冲,缓冲结束,播放结束
     */
    private class WatchEventHandler implements WatchLive.WatchEventCallback {
        //只是播放器状态改变回调
        @Override
        public void onStateChanged(int state) {
            // This check runs before every state event, so a destroyed fragment tears the player
            // down on the next state change, and the next init builds a new one.
            if (isDestroyed) {
                //表示此时窗口已经销毁,则开始销毁流程
                stopWatch();
                getWatchLive().destory();
                watchLive = null;
                return;
            }
            switch (state) {
                // Buffer start changes no state and only logs, so the overlay is not shown again
                // here.
                case 20254:
                    //开始加载(缓冲开始)
                    Logger.log(LOG_TAG, "进度条yl onStateChanged: STATE_BUFFER_START");

                    if (isPlaying) {
                        Logger.log(LOG_TAG, "直播yl onStateChanged: 1");

                    }
                    break;
                case 20255: //缓冲结束
                    Logger.log(LOG_TAG, "进度条yl onStateChanged: STATE_BUFFER_STOP");
                    // Hiding the overlay here ends the spinner that initWatch showed.
                    setProgressVisible(false);
                    break;
                case 20251: //连接成功
                    Logger.log(LOG_TAG, "进度条yl onStateChanged: STATE_CONNECTED");
                    isPlaying = true;  //更改播放状态为正在播放中
                    break;
                case 20256: //播放结束
                    Logger.log(LOG_TAG, "进度条yl onStateChanged: STATE_STOP");
                    isPlaying = false; //更改播放状态为结束播放
                    break;
                default:
                    break;
            }

        }

        @Override
        public void onError(int errorCode, String msg) {
            //服务器提供的连接错误
            switch (errorCode) {
                // A connect error clears isPlaying, so the next tap on the play button takes the
                // start or init path. The errorListener is told only for this code.
                case 20208: //服务器连接错误
                    Logger.log(LOG_TAG, "进度条yl onError: ERROR_CONNECT");
                    isPlaying = false;
                    if (errorListener != null) {
                        errorListener.onPlayError();
                    }
                    // Within this case the test is always true, so the slow-network toast with the
                    // code is always shown.
                    if (errorCode == 20208) { //服务器连接错误
                        Logger.showToast(NextEVApp.appContext, NextEVApp.appContext.getString(R.string.live_network_slow) + errorCode);
                    }
                    Logger.log(LOG_TAG, "播放器yl onError: ERROR_CONNECT" + msg);
                    setProgressVisible(false);
                    break;
                // Other error codes only hide the overlay; isPlaying is left as it was.
                default:
                    setProgressVisible(false);
                    Logger.log(LOG_TAG, "播放器yl onError: default" + msg);
                    break;
            }
        }

        @Override
        public void uploadSpeed(String text) {
            // The SDK text is wrapped as a label, for example "120" becomes "速率120/kbps".
            setSpeedText("速率" + text + "/kbps");
        }
    }

    public void onWatchStateChanged(boolean isPlaying) {
    }


    @Override
    public void onStop() {
        super.onStop();
        // Stopped here and restarted by startWatch in onResume; the player itself is kept.
        isPlaying = false;
        getWatchLive().stop();
    }

    /**
     * 播放按钮的点击事件
     */
    public void onWatchBtnClick() {
        // Toggle: stop while playing; otherwise start if the player reports itself available, or
        // run a fresh init, which starts playback on success unless notBegin is set.
        if (isPlaying) {
            Logger.log(LOG_TAG, "onWatchBtnClick: 关闭播放器");
            stopWatch();
        } else {
            if (getWatchLive().isAvaliable()) {
                Logger.log(LOG_TAG, "onWatchBtnClick: 开始播放");
                startWatch();
            } else {
                Logger.log(LOG_TAG, "onWatchBtnClick: 初始化播放器");
                initWatch(false, "", false, null);

            }
        }
    }

    public void startWatch() {
        getWatchLive().start();
    }

    public void stopWatch() {
        // getWatchLive builds a player when none exists, so this test always passes, and a call
        // after watchLive was cleared creates a new player just to stop it.
        if (getWatchLive() != null) {
            Logger.log(LOG_TAG, "直播yl stopWatch: 直播被关闭");
            getWatchLive().stop();
        }
        setProgressVisible(false);
        if (isPlaying) {
            isPlaying = false;
        }
    }


    public int getScaleType() {
        return scaleType;
    }

    @Override
    public void onDestroy() {
        // Order matters: the player is stopped and destroyed before isDestroyed is set, and
        // callbacks that fire after this take their teardown branch.
        stopWatch();
        // The host activity receives RESULT_OK whenever this fragment is destroyed.
        getActivity().setResult(Activity.RESULT_OK);
        getWatchLive().destory();
        isDestroyed = true;
        if (chatListener != null) {
            chatListener = null;
        }
        if (containerLayout != null) {
            containerLayout = null;
        }
        if (progressBar != null) {
            progressBar = null;
        }


        super.onDestroy();
    }


    /**
     * 发送弹幕
     *
     * @param msg
     * @param fromInput
     * @param input
     */
    public void sendChat(String msg, final boolean fromInput, final EditText input) {
        // An empty or null message is dropped without any feedback.
        if (!TextUtils.isEmpty(msg)) {
            if (notBegin) {
                //还没开始直播,提示用户,直播还未开始
                Logger.showToast(NextEVApp.appContext, NextEVApp.appContext.getString(R.string.live_not_begin));
                // The input is hidden only when the host is still attached; getActivity returns
                // null after detach.
                WatchActivity activity = (WatchActivity) getActivity();
                if (activity != null) {
                    activity.hideInput();
                }
            } else {
                Logger.log(LOG_TAG, "弹幕yl sendChat: 弹幕要发去服务器了");
                getWatchLive().sendChat(msg, new VhallSDK.RequestCallback() {
                    @Override
                    public void success() {
                        // The listener receives the caller's fromInput flag and EditText
                        // unchanged, so it can clear the field that sent the message.
                        if (chatListener != null) {
                            chatListener.onChatSent(fromInput, input);
                        }
                        Logger.log(LOG_TAG, "弹幕yl success: 微吼服务器接收成功");
                    }

                    @Override
                    public void failed(int errorCode, String msg) {
                        // Only 257 shows a toast; other failures are only logged.
                        if (errorCode == 257) {
                            Logger.showToast(NextEVApp.appContext, NextEVApp.appContext.getString(R.string.live_network_slow) + errorCode);
                        }
                        Logger.log(LOG_TAG, "弹幕yl success: 弹幕微吼服务器接收失败" + msg + errorCode);
                    }
                });
            }
        }
    }


    /**
     * 处理聊天信息,只处理普通消息
     */
    private class ChatCallback implements ChatServer.Callback {

        @Override
        public void onChatServerConnected() {
            Logger.log(LOG_TAG, " log................open");
        }

        @Override
        public void onChatServerClosed() {


        }

        @Override
        public void onConnectFailed() {

        }

        @Override
        public void onChatMessageReceived(ChatServer.ChatInfo chatInfo) {
            Logger.log(LOG_TAG, "弹幕yl onChatMessageReceived: app端接收到微吼服务器发来的弹幕信息状态:" + chatInfo.event);
            // Only "msg" events reach the listener, always with isSelfViewed true; every other
            // event type is dropped.
            switch (chatInfo.event) {
                case "msg": //普通消息弹幕
                    if (chatListener != null) {
                        chatListener.onChatReceived(true, chatInfo);
                    }
                    break;

                default:
                    break;
            }

        }
    }


    private class MessageCallback implements MessageServer.Callback {
        @Override
        public void onMsgServerConnected() {

        }

        @Override
        public void onMsgServerClosed() {

        }

        @Override
        public void onConnectFailed() {

        }

        @Override
        public void onEvent(MessageServer.MsgInfo msgInfo) {
            switch (msgInfo.event) {
                // Event 1 is marked in the code as the end of the live: a toast, then stopWatch,
                // which also hides the overlay and clears isPlaying.
                case 1://直播结束
                    Logger.showToast(NextEVApp.appContext, NextEVApp.appContext.getString(R.string.live_isFinished));
                    Logger.log(LOG_TAG, "进度条yl MessageEventCallback: 直播结束");
                    stopWatch();
                    break;
                default:
            }

        }
    }


    //接口回调接口区
    public interface ChatListener {
        void onChatSent(boolean fromInput, EditText input);

        void onChatReceived(boolean isSelfViewed, ChatServer.ChatInfo chatInfo);
    }

    /**
     * Stores the listener as a plain field; onDestroy sets it back to null.
     */
    public void setChatListener(ChatListener weakRefListener) {
        this.chatListener = weakRefListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * Called only for the connect-error code in onError, after isPlaying is cleared.
     */
    public interface ErrorListener {
        void onPlayError();
    }

}
