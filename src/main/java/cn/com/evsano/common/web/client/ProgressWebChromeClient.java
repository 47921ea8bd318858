/*
 * Mirrors a WebView's load progress, reported from 0 to 100, onto an optional ProgressBar.
 */
package cn.com.evsano.common.web.client;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

public class ProgressWebChromeClient extends WebChromeClient {
    private static final int MAX_PROGRESS = 100;
    private final ProgressBar progressBar;

    public ProgressWebChromeClient(ProgressBar bar) {
        progressBar = bar;
    }
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (progressBar != null) {
            // The bar shows while progress is below 100, so 99 stays visible and 100 hides it;
            // with a null bar every update does nothing.
            progressBar.setVisibility(newProgress < MAX_PROGRESS ? View.VISIBLE : View.GONE);
            progressBar.setProgress(newProgress);
        }
    }
}
