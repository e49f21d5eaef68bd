/*
 * Routes the page's chrome events to e. Closing the window destroys the view and calls
 * onBackPressed through e's b, and file chooser requests go to e's image picker.
 */
package com.pingplusplus.android.a;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.pingplusplus.android.WebViewEx;
import com.pingplusplus.android.y;

class g extends y {

    final e b;

    g(e paymentPage, WebViewEx webView) {
        super(webView);
        b = paymentPage;
    }

    @Override
    public void onCloseWindow(WebView webView) {
        super.onCloseWindow(webView);
        webView.destroy();
        this.b.b.onBackPressed();
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        this.b.a(filePathCallback);
        // Returning true tells the WebView that the callback will be answered later.
        return true;
    }
}
