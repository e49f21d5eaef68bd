/* Stand-in for the Ping++ SDK (billing): the chrome client of a payment page's web view. */
package com.pingplusplus.android;

import android.webkit.WebChromeClient;

public class y extends WebChromeClient {
    protected final WebViewEx a;

    public y(WebViewEx webView) {
        a = webView;
    }
}
