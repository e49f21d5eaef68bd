/*
 * Checks under Robolectric that Pingpp.createPayment, called from a plain activity, starts
 * PaymentActivity. That activity shows a WebView loading the credential URL of the charge's
 * channel. Closing the page must finish the activity with the result "cancel". Each test writes
 * its charge as JSON text and passes it through payment(), then reads the page with page().
 */
package com.pingplusplus.android.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.pingplusplus.android.PaymentActivity;
import com.pingplusplus.android.Pingpp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The payment page a.e on a charge, opened as Pingpp.createPayment opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PaymentPageTest {

    /**
     * Fails at once if createPayment starts anything other than PaymentActivity. The started
     * intent is passed on as is, so the payment activity receives the charge exactly as
     * createPayment packed it.
     */
    private Activity payment(String charge) {
        Activity recharge = Robolectric.buildActivity(Activity.class).setup().get();
        Pingpp.createPayment(recharge, charge);
        Intent opened = shadowOf(recharge).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), opened.getComponent().getClassName());
        return Robolectric.buildActivity(PaymentActivity.class, opened).setup().get();
    }

    /**
     * Expects the WebView to be the first child of the content frame; the cast fails if something
     * else is laid out there.
     */
    private static WebView page(Activity payment) {
        ViewGroup content = payment.findViewById(android.R.id.content);
        return (WebView) content.getChildAt(0);
    }

    @Test
    public void loadsTheCredentialUrlOfThePlainAndTheQgbcChannel() {
        // For alipay_wap the credential entry is the URL string itself.
        WebView plain = page(payment("{\"id\":\"ch_1\",\"channel\":\"alipay_wap\",\"amount\":100,"
                + "\"credential\":{\"alipay_wap\":\"https://pay.example/alipay_wap/ch_1\"}}"));
        assertEquals("https://pay.example/alipay_wap/ch_1", shadowOf(plain).getLastLoadedUrl());

        // For qgbc_wap the credential entry is an object whose url field holds the address, and
        // the page must load that address the same way.
        WebView qgbc = page(payment("{\"id\":\"ch_2\",\"channel\":\"qgbc_wap\",\"amount\":100,"
                + "\"credential\":{\"qgbc_wap\":{\"url\":\"https://pay.example/qgbc_wap/ch_2\"}}}"));
        assertEquals("https://pay.example/qgbc_wap/ch_2", shadowOf(qgbc).getLastLoadedUrl());
    }

    @Test
    public void closingThePageAnswersCancel() {
        Activity payment = payment("{\"id\":\"ch_3\",\"channel\":\"wx_wap\",\"amount\":5000,"
                + "\"credential\":{\"wx_wap\":\"https://pay.example/wx_wap/ch_3\"}}");
        WebView web = page(payment);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        assertTrue(chrome instanceof g);
        // Calls the chrome client the way a window.close from the page would.
        chrome.onCloseWindow(web);

        ShadowActivity shadow = shadowOf(payment);
        assertTrue(payment.isFinishing());
        // The result code is RESULT_OK even for a cancel; the outcome travels in the pay_result
        // extra.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("cancel", shadow.getResultIntent().getStringExtra("pay_result"));
    }
}
