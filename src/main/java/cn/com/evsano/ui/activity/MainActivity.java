/*
 * Shows a paged stream of content and event items in a list with a header, loading ten items per
 * page from the stream endpoint and replacing or appending them in a list the adapter shares.
 * Pull-to-refresh goes through onSuccess, which resets load-more and reloads page 0. Reaching the
 * end asks for currentPage + 1, and the loading view's retry asks for failedPage. Each response
 * sets the adapter's reference time, filters items by type, may open a full-screen promotion on
 * the first page, updates whether more pages exist and refreshes the greeting. onFailure stops the
 * refresh spinner after each non-null response and each error.
 */
package cn.com.evsano.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import cn.com.evsano.R;
import cn.com.evsano.adapter.StreamAdapter;
import cn.com.evsano.app.realm.HostActivity;
import cn.com.evsano.app.api.HostConfig;
import cn.com.evsano.common.callback.DataListener;
import cn.com.evsano.common.prefs.PrefsProvider;
import cn.com.evsano.common.prefs.UserPrefs;
import cn.com.evsano.common.recyclerview.swiperefresh.IgnoredAbleSwipeRefreshLayout;
import cn.com.evsano.common.recyclerview.swiperefresh.util.SwipeRefreshHelper;
import cn.com.evsano.common.util.Logger;
import cn.com.evsano.model.Stream;
import cn.com.evsano.network.ApiConfig;
import cn.com.evsano.network.ErrorMessages;
import cn.com.evsano.network.RequestManager;
import cn.com.evsano.statistics.StatisticsManager;
import cn.com.evsano.widgets.FullScreenPopup;
import cn.com.evsano.widgets.LoadingView;
import cn.com.evsano.widgets.fonts.MediumTextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.horizon.hfrecyclerview.HFRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements DataListener, whose onSuccess and onFailure here serve as the reload trigger and the
 * stop-spinner hook.
 */
public class MainActivity extends HostActivity implements DataListener {
    private static final String LOG_TAG = "MainActivity";
    /**
     * Static, so it is shared by every instance. It is set in onCreate and cleared in onDestroy,
     * so destroying any instance clears it. It is read through isActive().
     */
    private static boolean active = false;
    private HFRecyclerView recyclerView;
    private IgnoredAbleSwipeRefreshLayout refreshLayout;
    private MediumTextView greetingText;
    private RelativeLayout mainLayout;
    private LoadingView loadingView;
    private ImageButton moreButton;

    private StreamAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so loadPage changes it in place and
     * updateLoadState then notifies the adapter.
     */
    private List<Stream.DataBean> streams =new ArrayList<>();
    /**
     * Index of the last page applied; load-more requests currentPage + 1.
     */
    private int currentPage = 0;
    /**
     * The page whose load failed last; retry asks for it again.
     */
    private int failedPage = 0;

    public static boolean isActive() {
        return active;
    }

    /**
     * Only the success path of loadPage changes currentPage, through this setter.
     */
    private synchronized void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //数据统计
        StatisticsManager.getInstance().getReporter().reportLaunch(this, getRealm(), PrefsProvider.getPrefs().getMessage(this));

        initLoadingView();
        initRecyclerView();
        active = true;
    }

    @Override
    protected void onDestroy() {
        active = false;
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    private void initLoadingView() {
        loadingView = (LoadingView) findViewById(R.id.loading_view);
        // Starts in the loading state; loadPage switches it to loaded or error.
        loadingView.setState(LoadingView.STATE_LOADING);
        loadingView.setRefreshListener(new LoadingView.LoadingRefreshListener() {
            @Override
            public void onRefresh() {
                // Retry reloads the page that failed last, which may be 0 or a later page.
                loadPage(failedPage);
            }
        });
    }
    private void initRecyclerView() {
        //recyclerView头部视图
        View headView = LayoutInflater.from(this).inflate(R.layout.main_head_view, null);
        // greetingText lives in the list header view, not the activity layout, so it is looked up
        // on headView.
        greetingText = (MediumTextView) headView.findViewById(R.id.txt_hi_username);
        moreButton = (ImageButton) findViewById(R.id.imgbtn_more);
        mainLayout = (RelativeLayout) findViewById(R.id.layout_main);

        refreshLayout = (IgnoredAbleSwipeRefreshLayout) findViewById(R.id.main_message_list_contain);
        recyclerView = (HFRecyclerView) this.findViewById(R.id.main_message_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.addHeaderView(headView);

        adapter = new StreamAdapter(this, streams, getImageLoader());
        recyclerView.setAdapter(adapter);

        recyclerView.setOnLoadingListener(new HFRecyclerView.OnLoadingListener() {
            @Override
            public void onLoadMore() {
                // Asks for the page after the last one applied; for example, after pages 0 and 1
                // it loads page 2 with offset 20.
                loadPage(currentPage + 1);
            }
        });

        // Both the pull gesture and the start callback go through onSuccess, so each starts a full
        // reload from page 0.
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

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, MoreActivity.class);
                startActivity(intent);
            }
        });
    }
    /**
     * Requests one page of ten items at offset page * 10 (page 3 asks for offset=30&count=10) and
     * merges the result into streams. page is final so the listeners can record it as failedPage
     * and use it to choose between replacing and appending.
     */
    private void loadPage(final int page){
        StringBuilder urlStr = new StringBuilder();
        urlStr.append(HostConfig.getMsgHost(getApplicationContext()))
            .append(ApiConfig.STREAM_PATH)
            .append("?app_id=10001" +
                "&offset=" + page * 10+
                "&count=10");
        Logger.info2(LOG_TAG, "列表url===" + urlStr);
        //请求数据
        RequestManager.getInstance(this).jsonRequest(urlStr.toString(), null, (String) null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject mainList) {
                if (mainList!=null){
                    try {
                        // getInt throws JSONException if server_time is missing, which leads to
                        // the error branch; a value of 0 falls back to the device clock in
                        // seconds.
                        if (mainList.getInt("server_time")!=0){
                            adapter.setCurrentTime(mainList.getInt("server_time"));
                        }else {
                            adapter.setCurrentTime((int) (System.currentTimeMillis()/1000));
                        }
                        // Any other result_code skips the list update but still marks the view
                        // loaded below.
                        if (mainList.getString("result_code").equals("success")) {
                            JSONArray array = mainList.getJSONArray("data");
                            List<Stream.DataBean> stream =new ArrayList<>();
                            for(int i=0;i<array.length();i++){
                                JSONObject jsonObject = (JSONObject) array.get(i);
                                Stream.DataBean data =null;
                                // Content items are kept only for the four listed content_type
                                // values; events are always kept; any other resource_type leaves
                                // data null, and the item is dropped.
                                if (jsonObject.getString("resource_type").equals("content")){
                                    if (jsonObject.getJSONObject("content").getString("content_type").equals("article")
                                        || jsonObject.getJSONObject("content").getString("content_type").equals("livestream")
                                        || jsonObject.getJSONObject("content").getString("content_type").equals("vote")
                                        || jsonObject.getJSONObject("content").getString("content_type").equals("collection")) {
                                        data = new Gson().fromJson(jsonObject.toString(), Stream.DataBean.class);
                                        // Promotions show only while loading page 0, only when
                                        // UserPrefs.isFull is true and only when the image URL is
                                        // non-empty; several qualifying items in one page each
                                        // open a popup.
                                        if (page==0&&data.content.promotion_data != null
                                            && UserPrefs.getInstance().isFull(MainActivity.this)
                                            && StringUtils.isNotEmpty(data.content.promotion_data.fullscreen_image)) {
                                            showPromotion(data.content.promotion_data.fullscreen_image,data);
                                        }
                                    }
                                }else if (jsonObject.getString("resource_type").equals("event")){
                                    data = new Gson().fromJson(jsonObject.toString(), Stream.DataBean.class);
                                    if (page==0&&data.event.promotion_data!=null
                                        && UserPrefs.getInstance().isFull(MainActivity.this)
                                        && StringUtils.isNotEmpty(data.event.promotion_data.fullscreen_image)) {
                                        showPromotion(data.event.promotion_data.fullscreen_image,data);
                                    }
                                }
                                if (data!=null){
                                    stream.add(new Gson().fromJson(jsonObject.toString(), Stream.DataBean.class));
                                }
                            }
                            // Page 0 replaces the list and resets currentPage; later pages append
                            // and advance it.
                            if (page == 0) {
                                streams.clear();
                                streams.addAll(stream);
                                setCurrentPage(0);
                            } else {
                                streams.addAll(stream);
                                setCurrentPage(page);
                            }
                            // hasNext counts the raw array, including dropped items: a page of 10
                            // entries with 2 of an unknown type adds 8 items yet still allows
                            // load-more.
                            updateLoadState(array.length() == 10);
                            moreButton.setVisibility(View.VISIBLE);
                            // The greeting uses the stored name when it is non-empty, and the
                            // plain greeting otherwise.
                            Map<String, String> message = UserPrefs.getInstance().getMessage(MainActivity.this);
                            if(message!=null){
                                if(StringUtils.isNotEmpty((String) message.get("name"))){
                                    greetingText.setText(getString(R.string.main_say_hi) + (String) message.get("name"));
                                }else {
                                    greetingText.setText(getString(R.string.main_say_hi));
                                }
                            }else {
                                greetingText.setText(getString(R.string.main_say_hi));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Malformed JSON is handled like a request error: the page is remembered
                        // for retry and the error state is shown.
                        failedPage = page;
                        loadingView.setState(LoadingView.STATE_ERROR);
                        onFailure();
                        return;
                    }
                    // Runs after every well-formed response, whether or not result_code was
                    // "success", and stops the refresh indicator. A malformed one shows the error
                    // state above, with retry.
                    loadingView.setState(LoadingView.STATE_LOADED);
                    onFailure();
                }
            }
        }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ErrorMessages.getErrorMessage(error, MainActivity.this);
                    // Records the page so the loading view's retry reloads it.
                    failedPage = page;
                    loadingView.setState(LoadingView.STATE_ERROR);
                    onFailure();
                }
        });
    }

    /**
     * Opens a full-screen popup centred on mainLayout with the image URL and the item it came
     * from.
     */
    private void showPromotion(String url, Stream.DataBean data){
        FullScreenPopup fullScreenPopup = new FullScreenPopup(MainActivity.this, getImageLoader(), url,data);
        fullScreenPopup.showAtLocation(mainLayout, Gravity.CENTER, 0, 0);
    }

    @Override
    protected void onResume() {
        // Refreshes the greeting on every resume, so a name changed elsewhere shows on return.
        Map<String, String> message = UserPrefs.getInstance().getMessage(MainActivity.this);
        if(message!=null){
            if(StringUtils.isNotEmpty((String) message.get("name"))){
                greetingText.setText(getString(R.string.main_say_hi) + (String) message.get("name"));
            }else {
                greetingText.setText(getString(R.string.main_say_hi));
            }
        }else{
            greetingText.setText(getString(R.string.main_say_hi));
        }
        super.onResume();
    }

    @Override
    public void onSuccess() {
        // Clears the list's load-more state before reloading page 0.
        recyclerView.resetLoadMore();
        loadPage(0);
    }

    @Override
    public void onFailure() {
        // Posted to the UI thread so it can be called from any response callback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Tells the list whether another page may exist, then redraws every row from streams.
     */
    public void updateLoadState(boolean hasNext) {
        recyclerView.setLoadFinished(hasNext);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Back is handed to handleBackPressed; super.onBackPressed is not called here.
        handleBackPressed();
    }

}
