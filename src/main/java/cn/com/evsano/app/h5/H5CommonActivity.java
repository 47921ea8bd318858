/*
 * A screen that hosts one web view: it attaches a progress bar and an image-blocking client to the
 * view, then loads the URL passed in the intent.
 */
package cn.com.evsano.app.h5;

import android.os.Bundle;
import android.widget.ProgressBar;

import cn.com.evsano.R;
import cn.com.evsano.app.realm.HostActivity;
import cn.com.evsano.common.web.client.ImageBlockingWebViewClient;
import cn.com.evsano.common.web.client.ProgressWebChromeClient;
import cn.com.evsano.common.web.view.BaseWebView;

/**
 * Shows the web page named by the "H5_url" extra.
 */
public class H5CommonActivity extends HostActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before findViewById, or both lookups return null.
        setContentView(R.layout.activity_h5_common);
        BaseWebView webView = (BaseWebView) findViewById(R.id.h5_web_view);
        webView.setWebChromeClient(new ProgressWebChromeClient((ProgressBar) findViewById(R.id.h5_progress)));
        webView.setWebViewClient(new ImageBlockingWebViewClient());
        // Without the extra, the web view stays empty and no error is shown.
        String url = getIntent().getStringExtra("H5_url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
