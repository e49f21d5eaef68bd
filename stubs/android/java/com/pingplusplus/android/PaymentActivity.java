/* Stand-in for the Ping++ SDK (billing): the payment screen hosts the page a.e on the charge. Closed
 * or backed out of, it answers "cancel"; it never answers "success". */
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;

import com.pingplusplus.android.a.e;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends Activity {
    public static final String EXTRA_CHARGE = "charge";
    private p page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            page = new e(this, new JSONObject(getIntent().getStringExtra(EXTRA_CHARGE)));
            setContentView(page.a);
        } catch (JSONException | RuntimeException e) {
            answer("fail", "invalid_charge");
        }
    }

    @Override
    public void onBackPressed() {
        answer("cancel", "");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (page != null && page.l != null) {
            page.l.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
            page.l = null;
        }
    }

    private void answer(String result, String error) {
        setResult(RESULT_OK, new Intent().putExtra("pay_result", result).putExtra("error_msg", error)
                .putExtra("extra_msg", ""));
        finish();
    }
}
