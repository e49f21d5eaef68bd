/* Stand-in for the Ping++ SDK (billing): the page's web view client; pages stay in the web view. */
package com.pingplusplus.android.a;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pingplusplus.android.WebViewEx;

class f extends WebViewClient {
    final e a;

    f(e page, WebViewEx webView) {
        a = page;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }
}
