/* Stand-in for the Ping++ SDK (billing): the base of a payment page. a is its web view, b the screen,
 * c the URL it loads, h the channel, l the callback waiting for a chosen file. */
package com.pingplusplus.android;

import android.app.Activity;
import android.net.Uri;
import android.webkit.ValueCallback;

import org.json.JSONObject;

public abstract class p {
    protected WebViewEx a;
    public Activity b;
    protected String c;
    protected String h;
    protected ValueCallback<Uri[]> l;

    protected p(Activity activity, JSONObject charge) {
        b = activity;
        a = new WebViewEx(activity);
        a();
        a(charge);
    }

    /** Sets up the web view's clients. */
    protected abstract void a();

    /** Loads the page of the charge. */
    protected abstract void a(JSONObject charge);

    /** Loads the URL, posting the data when there is any. */
    protected void a(String url, String data) {
        if (data == null) {
            a.loadUrl(url);
        } else {
            a.postUrl(url, data.getBytes());
        }
    }
}
