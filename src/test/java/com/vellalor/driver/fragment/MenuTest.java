/*
 * Drives the driver's menu tab, the recharge screen and the splash screen's update check through
 * the running app. The menu test marks announcements read before sign-in and checks the name, the
 * unread badge and the version shown. The recharge test walks through the amount checks, hands a
 * cancelled result back from the payment screen, and reads the amount sent in the charge, which is
 * counted in hundredths of a yuan. The update test writes a newer version to the app_version node
 * and restores the old one in a finally block, so later tests do not see an update offered.
 */
package com.vellalor.driver.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.pingplusplus.android.PaymentActivity;
import com.telteria.client.Telteria;
import com.vellalor.driver.Await;
import com.vellalor.driver.R;
import com.vellalor.driver.activity.MainActivity;
import com.vellalor.driver.activity.RechargeActivity;
import com.vellalor.driver.activity.SignInTest;
import com.vellalor.driver.activity.SplashActivity;
import com.vellalor.driver.service.AnnouncementService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The driver's menu, recharge and the update check, through the app against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * Used for the announcement store calls and for the DownloadManager lookup.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theMenuShowsTheDriverAndCountsOnlyUnreadAnnouncements() {
        // Records ids 12 and 3 as read before the menu is ever opened.
        AnnouncementService.saveAnnouncementInfoToPF(app, "12");
        AnnouncementService.saveAnnouncementInfoToPF(app, "3");
        MainActivity home = SignInTest.home("13800000101");
        // Opening the menu tab is what loads the driver's details and the announcements into the
        // views below.
        home.findViewById(R.id.main_tab_menu).performClick();
        TextView name = home.findViewById(R.id.myown_name);
        TextView badge = home.findViewById(R.id.myown_messagenum);
        Await.until("the driver's name", () -> "张师傅".equals(name.getText().toString()));
        // the first page holds announcements 1 to 10; 3 is read, and 12 marks no other id read
        Await.until("the unread count", () -> "9".equals(badge.getText().toString()));
        assertEquals("12", ((TextView) home.findViewById(R.id.myown_count)).getText().toString());
        assertTrue(((TextView) home.findViewById(R.id.menu_version)).getText().toString().contains("5.1.8"));
    }

    @Test
    public void aRechargeOffersTheAllowedChannelsAndThePaymentAnswersUnpaid() {
        MainActivity home = SignInTest.home("13800000106");
        // The recharge button on the home screen starts RechargeActivity, which is then built from
        // the started intent.
        home.findViewById(R.id.index_goRecharge).performClick();
        Intent intent = SignInTest.next(home);
        RechargeActivity recharge = SignInTest.open(RechargeActivity.class, intent);
        // Account 106 is offered only the WeChat channel; the Alipay and UnionPay rows stay
        // hidden.
        assertEquals(View.GONE, recharge.findViewById(R.id.ll_alipy).getVisibility());
        assertEquals(View.GONE, recharge.findViewById(R.id.ll_unionpay).getVisibility());
        assertEquals(View.VISIBLE, recharge.findViewById(R.id.ll_wechatpay).getVisibility());

        // With neither a preset nor a custom amount chosen, paying only shows a toast.
        recharge.findViewById(R.id.wechatpay).performClick();
        assertEquals("请选择要充值的金额或填写自定义金额", ShadowToast.getTextOfLatestToast());
        ((EditText) recharge.findViewById(R.id.money_custom)).setText("10");
        // A custom amount of 10 is below the minimum of 50 and is turned away with a toast.
        recharge.findViewById(R.id.wechatpay).performClick();
        assertEquals("抱歉,最低充值50元", ShadowToast.getTextOfLatestToast());

        ((CheckBox) recharge.findViewById(R.id.money_100)).setChecked(true);
        ((EditText) recharge.findViewById(R.id.money_custom)).setText("10"); // a preset goes before it
        // With the 100 preset checked and 10 typed, the charge below holds amount 10000, that is
        // 100 times 100, so the preset wins over the typed amount.
        recharge.findViewById(R.id.wechatpay).performClick();
        Intent[] payment = new Intent[1];
        // Drains started activities until the one for PaymentActivity turns up and keeps its
        // intent.
        Await.until("the payment screen", () -> {
            org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(recharge).getNextStartedActivityForResult();
            if (started != null && started.intent.getComponent().getClassName().equals(PaymentActivity.class.getName())) {
                payment[0] = started.intent;
            }
            return payment[0] != null;
        });
        assertTrue(payment[0].getStringExtra(PaymentActivity.EXTRA_CHARGE).contains("\"amount\":10000"));
        // Builds the payment screen from the captured intent and backs out of it, so the result
        // fed back to the recharge screen is the one that screen sets on cancel.
        PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class, payment[0]).setup().get();
        pay.onBackPressed();
        shadowOf(recharge).receiveResult(payment[0], shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("用户取消充值！"));
        // A cancelled payment leaves the recharge screen open, so a second attempt can follow.
        assertFalse(recharge.isFinishing());

        EditText custom = recharge.findViewById(R.id.money_custom);
        custom.clearFocus();
        // Clearing and then requesting focus acts as a first tap on the custom field, which is
        // expected to uncheck the preset.
        custom.requestFocus(); // the first tap on the field
        assertFalse(((CheckBox) recharge.findViewById(R.id.money_100)).isChecked());
        // 50.5 yuan becomes amount 5050 in the charge, 50.5 times 100; this time the check is done
        // inside the wait.
        custom.setText("50.5");
        recharge.findViewById(R.id.wechatpay).performClick();
        Await.until("the payment screen", () -> {
            org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(recharge).getNextStartedActivityForResult();
            return started != null && started.intent.getStringExtra(PaymentActivity.EXTRA_CHARGE).contains("\"amount\":5050");
        });
    }

    @Test
    public void theUpdateCheckOffersTheNewVersionAndHidesAnEmptyChoice() {
        // Signs the account in first; the intent that sign-in starts is drained and not used
        // further.
        SignInTest.next(SignInTest.signIn("13800000101", "123456"));
        Telteria version = new Telteria("https://dispatcher.example/app_version");
        java.util.Map<String, Object> newer = new java.util.HashMap<>();
        // Version code 69 with an empty download link is the state the splash screen must react to
        // with the update dialog.
        newer.put("version_code", 69);
        newer.put("link_url", "");
        version.updateChildren(newer);
        try {
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Await.until("the update dialog", () -> {
                // Each poll moves the main looper on by 500 ms, so the splash screen's delayed
                // steps get to run.
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
                return SignInTest.shownWith(R.id.dialog_update_online) != null;
            });
            Dialog dialog = SignInTest.shownWith(R.id.dialog_update_online);
            assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_update_online).getVisibility());
            // With link_url empty, the choice that points to the web download is hidden, leaving
            // only the in-app download.
            assertEquals(View.GONE, dialog.findViewById(R.id.dialog_update_of_web).getVisibility());
            dialog.findViewById(R.id.dialog_update_online).performClick();
            android.app.DownloadManager downloads = (android.app.DownloadManager) app.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
            // Choosing the in-app download enqueues exactly one DownloadManager request.
            assertEquals(1, shadowOf(downloads).getRequestCount());
            assertFalse(splash.isFinishing());
        } finally {
            // Runs even when an assertion above fails: puts back version 68 and a link, then
            // settles so the write lands before the next test.
            newer.put("version_code", 68);
            newer.put("link_url", "https://pay.example/download");
            version.updateChildren(newer);
            Await.settle(300);
        }
    }
}
