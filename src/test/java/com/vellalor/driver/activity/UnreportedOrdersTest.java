/*
 * Checks that unfinished orders send the app back to the matching screen. Account 124 is signed
 * in, so a new splash hands MainActivity the "submit" page type, which forwards to
 * SubmitOrderActivity. There a voucher and a coupon lower the total before paying online. Account
 * 125's started order is found through the home screen's unreported count, and its meter charges
 * waiting time. Account 108's order opens at its detail. Each test starts with a fix, and some
 * remove it to reach the "locating" branch.
 */
package com.vellalor.driver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.vellalor.driver.Await;
import com.vellalor.driver.Device;
import com.vellalor.driver.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** Orders not done resume where they stopped: submitting or the detail at the start, the meter from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class UnreportedOrdersTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void aLocationFix() {
        Device.fix(25.606, 100.267);
    }

    @Test
    public void anEndedOrderResumesAtSubmittingWhereTheVoucherAndACouponLowerWhatTheCustomerPays() {
        SignInTest.next(SignInTest.signIn("13800000124", "123456")); // the account is kept for the next start
        Intent main = SignInTest.next(Robolectric.buildActivity(SplashActivity.class).setup().get());
        // The splash records where to resume in the "pagetype" extra.
        assertEquals("submit", main.getStringExtra("pagetype"));
        // With no fix, the first payment attempt shows only the "locating" toast.
        Device.none();
        // A hand-built intent with the same page type and order 560 reaches the submit screen
        // while no fix is set.
        Intent noVoucher = new Intent(app, MainActivity.class).putExtra("pagetype", "submit").putExtra("order_id", "560");
        SubmitOrderActivity plain = SignInTest.open(SubmitOrderActivity.class, SignInTest.next(SignInTest.open(MainActivity.class, noVoucher)));
        // Before any discount the total reads "38.0"; after a discount it is shown without the
        // decimal.
        assertEquals("38.0", ((TextView) plain.findViewById(R.id.subord_totalcharge)).getText().toString());
        ((TextView) plain.findViewById(R.id.subord_endadd)).setText("大理火车站");
        plain.findViewById(R.id.subord_paymoney).performClick();
        assertEquals("定位中，稍后再试...", ShadowToast.getTextOfLatestToast());
        // The screen is closed and the looper moved 10 s, so the app's periodic request runs
        // before the fix returns and the splash's own intent is followed.
        plain.finish();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // the app asks for a fix every 10 s
        Device.fix(25.606, 100.267);
        Intent submitIntent = SignInTest.next(SignInTest.open(MainActivity.class, main));
        assertEquals(SubmitOrderActivity.class.getName(), submitIntent.getComponent().getClassName());
        SubmitOrderActivity submit = SignInTest.open(SubmitOrderActivity.class, submitIntent);
        TextView total = submit.findViewById(R.id.subord_totalcharge);
        assertEquals("38.0", total.getText().toString());

        submit.findViewById(R.id.subord_expense).performClick();
        TextView voucher = submit.findViewById(R.id.subord_youhui);
        // The voucher is fetched from the server, and 38 - 5 shows as "33".
        Await.until("the customer's voucher", () -> "5".equals(voucher.getText().toString()));
        assertEquals("33", total.getText().toString());

        submit.findViewById(R.id.subord_daijinka).performClick();
        Await.settle(0);
        // The dialog's OK starts the card screen for a result; its intent is taken from
        // Robolectric's record of started screens.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_deflist_ok).performClick();
        Intent cardIntent = shadowOf(submit).getNextStartedActivityForResult().intent;
        shadowOf(submit).getNextStartedActivity(); // taken as started, too
        DaiJinKaActivity card = SignInTest.open(DaiJinKaActivity.class, cardIntent);
        ((EditText) card.findViewById(R.id.edit_No)).setText("8001");
        ((EditText) card.findViewById(R.id.edit_pass)).setText("9999");
        card.findViewById(R.id.daijinka_ok).performClick();
        // Card 8001 with password 9999 is refused and the screen stays open; with 1111 it finishes
        // with a result.
        Await.until("the refusal", () -> "代金卡号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(card.isFinishing());
        ((EditText) card.findViewById(R.id.edit_pass)).setText("1111");
        card.findViewById(R.id.daijinka_ok).performClick();
        Await.until("the coupon verified", card::isFinishing);
        // Delivering the card's result takes a further 5 off: 33 - 5 = 28.
        shadowOf(submit).receiveResult(cardIntent, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        assertEquals("28", total.getText().toString());
        // The same card a second time is refused with a toast, and the total stays at 28.
        shadowOf(submit).receiveResult(cardIntent, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        assertEquals("该代金卡已经添加！", ShadowToast.getTextOfLatestToast());
        assertEquals("28", total.getText().toString());
        submit.findViewById(R.id.subord_expense).performClick(); // the cards go
        Await.until("the voucher alone", () -> "33".equals(total.getText().toString()));
        // After the refetch the same card result is accepted again, so the total returns to 28.
        shadowOf(submit).receiveResult(cardIntent, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        assertEquals("28", total.getText().toString());

        TextView end = submit.findViewById(R.id.subord_endadd);
        // An empty end address stops payment with a toast before anything is sent.
        end.setText("");
        submit.findViewById(R.id.subord_payonline).performClick();
        assertEquals("起点和终点不能为空", ShadowToast.getTextOfLatestToast());
        end.setText("大理火车站");
        AtomicReference<Object> order = Await.watch("orders/560");
        // Watches coupon 8001's used flag, which the online payment is expected to set to "1".
        AtomicReference<Object> used = Await.watch("backend/coupons/8001/used");
        submit.findViewById(R.id.subord_payonline).performClick();
        // The order must reach status "8" with pay_style "1" for the online payment.
        Await.until("submitted, paid online", () -> order.get() instanceof Map
                && "8".equals(((Map<?, ?>) order.get()).get("status")) && "1".equals(((Map<?, ?>) order.get()).get("pay_style")));
        Await.until("the coupon used", () -> "1".equals(used.get()));
        assertEquals(MainActivity.class.getName(), SignInTest.next(submit).getComponent().getClassName());
    }

    @Test
    public void aStartedOrderResumesAtTheMeterFromTheHomeScreenAndChargesWaitingBeyondTheFreeTime() {
        MainActivity home = SignInTest.home("13800000125");
        TextView unreported = home.findViewById(R.id.index_num_weibao);
        // The count text starts with "1" once the started order is found.
        Await.until("the unreported order", () -> unreported.getText().toString().startsWith("1"));
        home.findViewById(R.id.ll_weibao).performClick();
        Intent meterIntent = SignInTest.next(home);
        assertEquals(ValuationActivity.class.getName(), meterIntent.getComponent().getClassName());
        // Without a fix, ending the service only shows the "locating" toast and the meter stays
        // open.
        Device.none();
        ValuationActivity meter = SignInTest.open(ValuationActivity.class, meterIntent);
        meter.findViewById(R.id.btn_end_service).performClick();
        SignInTest.answer("确定服务已完成吗？", AlertDialog.BUTTON_POSITIVE);
        assertEquals("定位中，稍后再试...", ShadowToast.getTextOfLatestToast());
        TextView fare = meter.findViewById(R.id.valuation_expense);
        AtomicReference<Object> charge = Await.watch("orders/561/waiting_charge");

        meter.findViewById(R.id.btn_wait_timer).performClick();
        SignInTest.answer("确定要开始等待吗？", AlertDialog.BUTTON_POSITIVE);
        // 670 s is 11 min 10 s, past the free 10 minutes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(670)); // 10 free minutes, then charged from the 11th whole minute
        meter.findViewById(R.id.btn_wait_timer).performClick();
        // After that wait the meter shows "40", and the order's waiting_charge becomes "10".
        assertEquals("40", fare.getText().toString());
        Await.until("the waiting charge in the order", () -> "10".equals(charge.get()));
    }

    @Test
    public void anOrderWaitingToStartResumesAtItsDetail() {
        // The sign-in keeps the account, so the new splash resumes with page type "detail" and
        // order 530.
        SignInTest.next(SignInTest.signIn("13800000108", "123456"));
        Intent main = SignInTest.next(Robolectric.buildActivity(SplashActivity.class).setup().get());
        assertEquals("detail", main.getStringExtra("pagetype"));
        Intent detail = SignInTest.next(SignInTest.open(MainActivity.class, main));
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("530", detail.getStringExtra("order_id"));
    }
}
