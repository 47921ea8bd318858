/*
 * Blocks network images while each page loads and lifts the block when loading finishes, logging
 * every URL that starts.
 */
package cn.com.evsano.common.web.client;

import android.graphics.Bitmap;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.evsano.common.util.Logger;

public class ImageBlockingWebViewClient extends WebViewClient {

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        Logger.info2("WebViewClient", "web url:" + url);
        WebSettings settings = view.getSettings();
        settings.setBlockNetworkImage(true);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        WebSettings settings = view.getSettings();
        // Turning the block off makes WebView fetch the network images referenced by the page now
        // shown.
        settings.setBlockNetworkImage(false);
    }
}
