/*
 * A frame that loads one piece of data through RequestManager's Volley request and switches among
 * a loading page, an error page and a success page. Subclasses supply the request URL, the page
 * type, the reply parsing and the success view. The constructor starts the request, so it is sent
 * as soon as the pager is built. Each reply sets state in the Volley callback and then posts
 * showCurrentState to the handler; showCurrentState builds each page on first use and reuses it
 * afterwards. The error page's reload button sets state back to LOADING and repeats the request.
 */
package cn.com.evsano.widgets;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.evsano.R;
import cn.com.evsano.helper.Logger;
import cn.com.evsano.model.LoadPagerUrl;
import cn.com.evsano.network.RequestManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class LoadingPager extends FrameLayout {

    /**
     * Filled from url in the constructor. headers stays null when url carries no header entries,
     * params is an empty map, and if createRequestUrl returns null all four fields stay null.
     */
    public String requestUrl;
    public Class dataType;
    public Map<String, String> headers;
    public Map<String, String> params;

    private View loadingView;
    private View successView;
    private View errorView;
    private View currentView; //当前页面

    private static final String TAG = "LoadingPager";

    enum State {
        LOADING, SUCCESS, ERROR
    }
    private State state = State.LOADING;

    public GiftDialog.LotteryPageType pageType = GiftDialog.LotteryPageType.INFORMATION;

    public LoadingPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // url is already set here: field initializers, including url = createRequestUrl() at the
        // bottom, run right after the super constructor and before this body. So createRequestUrl
        // runs before any field declared in the subclass itself is initialized.
        if (url != null) {
            // 请求接口
            requestUrl = url.url;
            dataType = url.type;
            if (url.header != null && url.header.size() > 0) {
                headers = url.header;
            }
            params = new HashMap<>();
        }
        //显示默认的页面
        pageType = getPageType();
        refresh();
    }

    public LoadingPager(Context context) {
        this(context, null);
    }

    public LoadingPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void refresh() {
        showCurrentState();
        requestData();
    }


    public void showCurrentState() {
        // Hides whichever page was showing, so that at most one page is visible.
        if (currentView != null) {
            currentView.setVisibility(View.GONE);
        }
        switch (state) {
            case LOADING:
                if (loadingView == null) {
                    // Both page types inflate page_loading.
                    if(pageType == GiftDialog.LotteryPageType.INFORMATION) {
                        loadingView = View.inflate(getContext(), R.layout.page_loading, null);
                    }else if(pageType == GiftDialog.LotteryPageType.LOTTERY){
                        loadingView = View.inflate(getContext(), R.layout.page_loading, null);
                    }
                    addView(loadingView);
                }
                loadingView.setVisibility(View.VISIBLE);
                currentView = loadingView;
                break;

            case SUCCESS:
                if (successView == null) {
                    successView = createSuccessView();
                    // A null success view is never added and nothing is made visible, so the pager
                    // shows no page; the next SUCCESS display calls createSuccessView again.
                    if (successView == null) {
                        break;
                    }
                    addView(successView);
                }
                successView.setVisibility(View.VISIBLE);
                currentView = successView;
                break;
            case ERROR:
                if (errorView == null) {
                    errorView = View.inflate(getContext(), R.layout.page_error, null);
                    addView(errorView);
                }
                errorView.setVisibility(View.VISIBLE);

                // The button is rebound on every error display; setOnClickListener replaces the
                // previous listener, so reloads do not stack.
                bindReloadButton();

                currentView = errorView;

                break;
        }
    }

    /**
     * 绑定重新加载按钮
     */
    protected void bindReloadButton() {
        TextView reloadButton = (TextView) errorView.findViewById(R.id.btn_reload);
        reloadButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                state = State.LOADING;
                //重新请求数据
                showCurrentState();
                requestData();
            }
        });
    }

    /**
     * Created on the thread that constructs the pager, so posted updates run on that thread's
     * looper.
     */
    private Handler handler = new Handler();

    /**
     * 请求数据
     */
    public void requestData() {
        RequestManager manager = RequestManager.getInstance(getContext());
        manager.request(requestUrl, headers, params, dataType,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        Logger.log(TAG, "抽奖yl onResponse: 页面加载成功" + response);
                        // The parsed reply decides the state: null or an empty List means ERROR,
                        // and any other object means SUCCESS. Example: a parseResponse that
                        // returns an empty ArrayList leads to the error page.
                        result = parseResponse(response);

                        if (result == null) {
                            state = State.ERROR;

                        } else if (result instanceof List) {

                            if (((List) result).size() == 0) {
                                state = State.ERROR;

                            } else {
                                state = State.SUCCESS;
                            }
                        } else {
                            state = State.SUCCESS;
                        }

                        // The page switch runs through the handler rather than directly inside the
                        // callback.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showCurrentState();
                            }
                        });

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.log(TAG, "抽奖yl onResponse: 页面加载失败" + error.toString());
                        state = State.ERROR;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showCurrentState();
                                Logger.log(TAG, "run: 加载错误");
                            }
                        });
                    }
                });
    }

    private Object result;

    /**
     * 创建加载成功后显示的页面
     */
    public abstract View createSuccessView();

    /**
     * 解析请求结果
     */
    protected abstract Object parseResponse(Object result);

    /**
     * 创建请求的URl
     */
    public abstract LoadPagerUrl createRequestUrl();

    /**
     * 创建当前页的类型
     */
    public abstract GiftDialog.LotteryPageType getPageType();

    /**
     * Declared last, but initialized before the constructor body, which reads it.
     */
    public LoadPagerUrl url = createRequestUrl();



}
