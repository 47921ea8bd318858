/*
 * Shows one of three child views (loading, success or error) inside a FrameLayout, and fetches the
 * page's data to decide which one. The constructor asks the subclass for a URL config and a load
 * mode, then init() shows the loading view and calls loadData(). loadData() either skips the
 * request, depending on mode and cached data, or sends it through RequestManager. The response
 * callbacks set data and state, then post updateView() to the handler, which changes the
 * visibility of lazily created child views. The error view's reload button calls reload(), which
 * discards the success view and runs the same cycle again.
 */
package cn.com.evsano.app.loading;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.evsano.R;
import cn.com.evsano.network.RequestManager;
import cn.com.evsano.helper.Logger;
import cn.com.evsano.model.LoadPagerUrl;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.List;
import java.util.Map;

/**
 * 根据加载状态显示加载中、成功或错误的页面
 */
public abstract class LoadingPager extends FrameLayout{

    private static final String TAG = "LoadingPager";
    private  View loadingView;
    private  View successView;
    private  View errorView;
    /**
     * Last value returned by parseResponse, kept across reloads and read by loadData in DECIDE
     * mode; a failed request leaves it unchanged.
     */
    private Object data;
    /**
     * Starts as LOADING so the first updateView() from init() shows the loading page.
     */
    private LoadState state = LoadState.LOADING;
    /**
     * Whichever child view is visible, so updateView can hide it before showing the next one.
     */
    private  View currentView;
    public LoadPagerUrl urlConfig;

    public String url ;
    public Map<String, String> header;
    public Class dataType;

    public LoadMode mode = LoadMode.NORMAL;

    public LoadingPager(Context context) {
        this(context, null);
    }

    /**
     * The field initializer runs before the constructor body calls init(), so the handler exists
     * before the first request; the no-argument Handler posts to the looper of the constructing
     * thread.
     */
    private Handler handler = new Handler();


    public LoadingPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public LoadingPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // createUrlConfig and createLoadMode run from this superclass constructor, before any
        // subclass field initializer or constructor body, so they can only use what exists at that
        // point. A null config leaves url, header and dataType null.
        urlConfig = createUrlConfig();
        if(urlConfig != null){
            url = urlConfig.url;
            dataType = urlConfig.type;
            // An empty header map is not copied, so header stays null rather than empty.
            if (urlConfig.header != null && urlConfig.header.size() > 0) {
                header = urlConfig.header;
            }
        }

        // Replaces the NORMAL default; a null result matches neither DECIDE nor NOLOAD in
        // loadData, so a request is sent.
        mode = createLoadMode();

        init();
    }

    public void init(){
        updateView();
        loadData();
    }

    /**
     * Each state's view is created once and then reused, so every child stays attached and only
     * visibility changes, with just one VISIBLE.
     */
    public void updateView() {
        // 隐藏当前view, 根据状态的不同显示不同的view
        if(currentView != null){
            currentView.setVisibility(GONE);
        }
        switch (state){
            case LOADING:
                if(loadingView == null){
                    loadingView = View.inflate(getContext(), R.layout.page_loading, null);
                    addView(loadingView);//一定要addView, 要不不会显示在屏幕上
                }
                loadingView.setVisibility(VISIBLE);
                currentView = loadingView;
                break;
            case SUCCESS:
                if(successView == null){
                    successView = createSuccessView();
                    addView(successView);
                }
                successView.setVisibility(VISIBLE);
                currentView = successView;
                break;
            case ERROR:
                if(errorView == null){
                    errorView = View.inflate(getContext(), R.layout.page_error, null);
                    addView(errorView);
                }
                errorView.setVisibility(VISIBLE);
                // Runs on every switch to ERROR, replacing the click listener on the same button
                // each time.
                bindReloadButton();
                currentView = errorView;
                break;
        }
    }

    protected void bindReloadButton() {
        TextView btnReload = (TextView) errorView.findViewById(R.id.btn_reload);
        btnReload.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });
    }

    public void reload(){
        Logger.log(TAG ,"加载yl reload: 重新加载页面");
        // Dropping the success view makes the next SUCCESS call createSuccessView() again, so it
        // is built from the new data.
        removeView(successView);
        successView = null;//加载成功后重新创建成功页面
        state = LoadingPager.LoadState.LOADING;//当状态变为LOADING,一定要updateView()
        updateView();//更新view
        loadData();//重新加载数据

    }

    /**
     * Drops pending posts and leaves the view as it is.
     */
    public void stopLoading() {
        // A response that still arrives sets data and state; the new state shows on the next
        // updateView call.
        handler.removeCallbacksAndMessages(null);
    }

    public enum LoadMode{
    NORMAL, DECIDE,NOLOAD;
    }
    //LoadMode.NORMAL  不判断缓存, 每次打开页面都加载
    //LoadMode.DECIDE  有缓存才会不加载,没缓存就要加载
    //LoadMode.NOLOAD  有没有缓存都会不会加载
    public void loadData(){

        // data is only ever filled from an earlier response of this same pager, so in DECIDE mode
        // the first load always requests. A reload with data present goes straight to SUCCESS and
        // builds a fresh success view; an empty list, shown as an error, requests again.
        if(mode == LoadMode.DECIDE){
            if(data != null && !(data instanceof List && ((List) data).isEmpty())){
                state = LoadState.SUCCESS;
                updateView();
                return;
            }
        }else if (mode == LoadMode.NOLOAD){
            // No request is sent, so data stays as it was (null on the first load) and the success
            // view is created without a response.
            state = LoadState.SUCCESS;
            updateView();
            return;
        }

        //从网络获取数据，更改data和state
        RequestManager.getInstance(getContext()).request(url, header, dataType, new Response.Listener<Object>() {
            @Override
            public void onResponse(Object response) {
                Logger.log(TAG,"加载yl onResponse: 页面加载成功" + response);
                // A null result or an empty List becomes ERROR, and anything else becomes SUCCESS;
                // for example a parsed list of zero items shows the error page with its reload
                // button.
                data = parseResponse(response);
                if(data == null){
                    state = LoadState.ERROR;
                }else if(data instanceof List){
                    if(((List)data).size() == 0){
                        state = LoadState.ERROR;
                    }else{
                        state = LoadState.SUCCESS;
                    }
                }else{
                    state = LoadState.SUCCESS;
                }

                // State is set on the callback, but the view change is posted so updateView runs
                // on the handler's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateView();
                    }
                });
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log(TAG,"加载yl onResponse: 页面加载失败");
                state = LoadState.ERROR;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateView();
                        Logger.log(TAG, "run: 加载错误");
                    }
                });
            }

        });

    }
    /**
     * Turns the raw response into page data; returning null or an empty List marks the load as
     * failed.
     */
    protected abstract Object parseResponse(Object response);

    public abstract LoadMode createLoadMode();
    public abstract View createSuccessView();
    public abstract LoadPagerUrl createUrlConfig();

    enum LoadState {
        LOADING, SUCCESS, ERROR;
    }

}
