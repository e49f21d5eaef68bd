/*
 * Loads a URL taken from a charge JSON by passing it to the inherited a(String, ...) call. It also
 * answers file chooser requests from the page with a system image picker. a() sets f as the web
 * view client and g as the chrome client, and both are given this object and a.
 */
package com.pingplusplus.android.a;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

import com.pingplusplus.android.p;

import java.util.Objects;

import org.json.JSONObject;

public class e extends p {

    public e(Activity mactivity, JSONObject charge) {
        super(mactivity, charge);
    }

    @Override
    protected void a() {
        a.setWebViewClient(new f(this, Objects.requireNonNull(a)));
        a.setWebChromeClient(new g(this, Objects.requireNonNull(a)));
    }

    // Opens a system chooser for picking an image to hand back to the web page.
    void a(ValueCallback<Uri[]> uploadMsg) {
        // The callback is stored before the chooser starts. The picker accepts openable content of
        // any image type and reports back under request code 2.
        this.l = uploadMsg;
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.addCategory("android.intent.category.OPENABLE");
        intent.setType("image/*");
        Intent chooserIntent = new Intent("android.intent.action.CHOOSER");
        chooserIntent.putExtra("android.intent.extra.INTENT", intent);
        chooserIntent.putExtra("android.intent.extra.TITLE", "Image Chooser");
        this.b.startActivityForResult(chooserIntent, 2);
    }

    boolean o = true;

    @Override
    protected void a(JSONObject charge) {
        // The channel names the credential entry. For qgbc_wap that entry is an object whose url
        // field holds the URL; for any other channel the entry is the URL string itself.
        h = charge.optString("channel");
        JSONObject credential = charge.optJSONObject("credential");
        String url;
        if (!"qgbc_wap".equals(h)) {
           url = credential.optString(h);
        } else {
            url = credential.optJSONObject(h).optString("url");
        }
        c = url;
        a(url, null);
    }
}
