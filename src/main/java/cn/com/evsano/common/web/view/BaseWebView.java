/*
 * A WebView in which every constructor applies one shared set of settings: JavaScript and popups
 * enabled, the page fitted to the screen width with zoom turned off, file and content access, and
 * DOM storage, database and app-cache persistence. The two loadUrl overrides pass straight through
 * to WebView.
 */
package cn.com.evsano.common.web.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.Map;

public class BaseWebView extends WebView{
    public BaseWebView(Context context) {
        super(context);
        initSettings();
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings();
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSettings();
    }

    /**
     * This superclass constructor exists only on Lollipop and later.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BaseWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initSettings();
    }

    @SuppressWarnings("deprecation")
    public BaseWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        // The privateBrowsing constructor is deprecated in WebView but still gets the same
        // settings.
        super(context, attrs, defStyleAttr, privateBrowsing);
        initSettings();
    }

    private void initSettings(){
        WebSettings settings = this.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);//打开新窗口
        settings.setPluginState(WebSettings.PluginState.ON);
        //使窗口可以放入在手机屏幕中去
        settings.setUseWideViewPort(true);//调整到适合webview大小
        settings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        settings.setSupportZoom(false); //不支持缩放
        settings.setBuiltInZoomControls(false);//设置内置的缩放控件。若为false，则该WebView不可缩放
        settings.setAllowFileAccess(true);//设置可以访问文件
        // LOAD_DEFAULT uses cached copies according to the normal HTTP cache rules.
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        // WebView will not offer to store passwords typed into forms.
        settings.setSavePassword(false);
        settings.setAllowContentAccess(true);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        super.loadUrl(url, additionalHttpHeaders);
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
    }
}
