/* Stand-in for the Ping++ SDK (billing): the web view that shows a payment page. */
package com.pingplusplus.android;

import android.content.Context;
import android.webkit.WebView;

public class WebViewEx extends WebView {
    public WebViewEx(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }
}
