/*
 * Keeps a paged message list whose loading is done by MessagePresenter. Results return through the
 * PageCallback methods, which reset the footer, redraw the adapter, show the empty view or stop
 * the spinner. Every full reload goes through onSuccess, whether it comes from the pull gesture,
 * the refresh helper's start callback or the local push broadcast. A HashMap passed in
 * PARAM_PUSH_DATA with a non-empty url is forwarded to MessagePushService once, in onCreate.
 */
package cn.com.evsano.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;

import cn.com.evsano.R;
import cn.com.evsano.adapter.MessageAdapter;
import cn.com.evsano.app.realm.HostActivity;
import cn.com.evsano.common.recyclerview.swiperefresh.IgnoredAbleSwipeRefreshLayout;
import cn.com.evsano.common.recyclerview.swiperefresh.util.SwipeRefreshHelper;
import cn.com.evsano.mqtt.msg.MessagePushService;
import cn.com.evsano.presenter.MessagePresenter;
import cn.com.evsano.ui.callback.PageCallback;

import com.horizon.hfrecyclerview.HFRecyclerView;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

/**
 * Message list with pull-to-refresh, more pages loaded through messageManager.loadNextPage, and a
 * broadcast that reloads the list when a push arrives.
 */
public class MyMessageActivity extends HostActivity implements PageCallback {

    /**
     * Intent extra key read in onCreate; the value is cast to a HashMap of strings and acted on
     * only when its url entry is non-empty.
     */
    public static final String PARAM_PUSH_DATA = "param_push_data";
    private HFRecyclerView messageList;
    private ViewStub emptyViewStub;
    private IgnoredAbleSwipeRefreshLayout refreshLayout;
    private MessageAdapter messageAdapter;
    private PushReceiver pushReceiver;
    private MessagePresenter messageManager;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_message);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        emptyViewStub = (ViewStub)findViewById(R.id.my_message_empty);
        refreshLayout = (IgnoredAbleSwipeRefreshLayout) findViewById(R.id.my_message_list_contain);
        messageList = (HFRecyclerView)findViewById(R.id.my_message_list);
        messageList.setLayoutManager(new LinearLayoutManager(this));
        messageList.setHasFixedSize(true);
        messageManager = new MessagePresenter(this);
        // The adapter receives getMessageList's result once and is never given another list; this
        // class only tells it to redraw, in onRefreshingChanged.
        messageAdapter = new MessageAdapter(this,messageManager.getMessageList());
        messageList.setAdapter(messageAdapter);
        messageList.setOnLoadingListener(new HFRecyclerView.OnLoadingListener() {
            @Override
            public void onLoadMore() {
                // Reaching the list's end asks the presenter for the next page; onSuccess clears
                // this load-more state before each first-page reload.
                messageManager.loadNextPage();
            }
        });
        // Both callbacks call onSuccess, so a pull and the helper's start each reload from the
        // first page.
        SwipeRefreshHelper.startRefresh(refreshLayout, new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onSuccess();
            }
        }, new SwipeRefreshHelper.RefreshStartListener() {
            @Override
            public void onRefreshStart() {
                onSuccess();
            }
        });
        // A pushed system message (MyMessageAction) opens as a tap on its row would; the list
        // above reloads either way.
        HashMap<String, String> pushed = (HashMap<String, String>) getIntent().getSerializableExtra(PARAM_PUSH_DATA);
        // A missing extra, or one whose url is empty, starts no service.
        if (pushed != null && StringUtils.isNotEmpty(pushed.get("url"))) {
            Intent open = new Intent(this, MessagePushService.class).setAction(MessagePushService.ACTION_MESSAGE_BUSINESS);
            open.putExtra(MessagePushService.EXTRA_MESSAGE_TYPE, "ls_system");
            startService(open.putExtra(MessagePushService.EXTRA_MESSAGE_DATA, pushed));
        }
        pushReceiver = new PushReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.com.evsano.push.my.message");
        // Registered only with LocalBroadcastManager, so only broadcasts sent through it in this
        // process arrive; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // The null check and the reset below keep unregistering to once per receiver.
        if (pushReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);
            pushReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void onSuccess() {
        // resetLoadMore clears the footer state before the first page is requested again.
        messageList.resetLoadMore();
        messageManager.loadFirstPage();
    }

    @Override
    public void onProgress(int progress) {
    }

    @Override
    public void onRefreshingChanged(boolean isRefreshing) {
        emptyViewStub.setVisibility(View.GONE);
        messageList.setLoadFinished(isRefreshing);
        messageAdapter.notifyDataSetChanged();

    }

    @Override
    public void onFailure() {
        // The call may arrive off the UI thread, so stopping the spinner is posted to it; this is
        // the only place in this class that sets refreshing to false.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void showEmptyView() {
        // The stub is inflated at most once; later calls only make the kept view visible again.
        if(emptyView == null){
            emptyView = emptyViewStub.inflate();
        }
        emptyView.setVisibility(View.VISIBLE);
    }

    class PushReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                // Any other action is ignored, although the filter only admits the one below.
                switch (action) {
                    case "cn.com.evsano.push.my.message":
                        onSuccess();
                        break;

                    default:
                        break;
                }
            }
        }
    }
}
