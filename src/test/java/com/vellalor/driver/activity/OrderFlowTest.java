/*
 * Drives three order scenarios, each with its own account signed in through SignInTest.home. Every
 * test walks the screens by clicking views and answering dialogs, and opens each next screen by
 * hand from the intent the previous one started. It then checks the remote order through
 * Await.watch, which keeps an AtomicReference filled with the value stored at a path. Every test
 * starts with a location fix. The third test removes the fix to reach the "locating" branch and
 * then restores it.
 */
package com.vellalor.driver.activity;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.telteria.client.Telteria;
import com.vellalor.driver.Await;
import com.vellalor.driver.Device;
import com.vellalor.driver.R;
import com.vellalor.driver.db.ShareData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** Cancelling a taken order, and an order the driver creates for a customer. */
@RunWith(RobolectricTestRunner.class)
public class OrderFlowTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test, so screens that read the location find a fix.
     */
    @Before
    public void aLocationFix() {
        Device.fix(25.606, 100.267);
    }

    @Test
    public void cancellingATakenOrderWithAReasonReturnsToTheHomeScreenOnline() throws Exception {
        MainActivity home = SignInTest.home("13800000117");
        home.findViewById(R.id.index_dangqian).performClick();
        OrderDetailActivity detail = SignInTest.open(OrderDetailActivity.class, SignInTest.next(home));
        detail.findViewById(R.id.btn_service_end).performClick();
        SignInTest.answer("确定要取消订单吗？", AlertDialog.BUTTON_POSITIVE);
        Intent cancelIntent = SignInTest.next(detail);
        assertEquals(CannelOrderActivity.class.getName(), cancelIntent.getComponent().getClassName());
        CannelOrderActivity cancel = SignInTest.open(CannelOrderActivity.class, cancelIntent);
        // The reference follows the stored order; the cancel below is expected to set status "3"
        // and record the chosen reason.
        AtomicReference<Object> order = Await.watch("orders/551");
        // The second radio button gives the reason later read back from reason_of_canel.
        cancel.findViewById(R.id.radiobutton2).performClick();
        cancel.findViewById(R.id.cannelorder_ok).performClick();
        assertEquals(MainActivity.class.getName(), SignInTest.next(cancel).getComponent().getClassName());
        // The server writes the order asynchronously, so the status is polled rather than read
        // once.
        Await.until("cancelled", () -> order.get() instanceof Map && "3".equals(((Map<?, ?>) order.get()).get("status")));
        assertEquals("联系不上客户", ((Map<?, ?>) order.get()).get("reason_of_canel"));
        // After the cancel, ShareData's offline flag reads "0", not the default "4" seen in
        // ShareDataTest.
        assertEquals("0", ShareData.QueryIs_offline(app));
    }

    @Test
    public void aDriverCreatesAnOrderForACustomerAndGoesToItsDetail() {
        MainActivity home = SignInTest.home("13800000118");
        home.findViewById(R.id.ll_shengcheng).performClick();
        CreatOrderActivity create = SignInTest.open(CreatOrderActivity.class, SignInTest.next(home));
        ((EditText) create.findViewById(R.id.buildorder_tel)).setText("13912345678");
        create.findViewById(R.id.craetorder_submit).performClick();
        // The success dialog appears only after the server answers, so answerOnceShown retries
        // until it can press OK.
        SignInTest.answerOnceShown("订单已生成 , 请到当前订单里查看");
        Intent detail = SignInTest.next(create);
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The new order's id comes from the detail intent's extras, and the watched path is built
        // from it.
        String orderId = detail.getStringExtra("order_id");
        AtomicReference<Object> order = Await.watch("orders/" + orderId);
        Await.until("the stored order", () -> order.get() instanceof Map);
        // The stored order carries source "4", the driver id taken from the account, and the phone
        // typed into the form.
        assertEquals("4", ((Map<?, ?>) order.get()).get("source"));
        assertEquals("118", ((Map<?, ?>) order.get()).get("driver_id"));
        assertEquals("13912345678", ((Map<?, ?>) order.get()).get("customer_phone"));
    }

    @Test
    public void theDetailCallsTheCustomerShowsTheRouteStartsTheWaitingAndClosesAtACustomerCancel() throws Exception {
        MainActivity home = SignInTest.home("13800000121");
        home.findViewById(R.id.index_dangqian).performClick();
        // With no fix, the navigation button only shows the "locating" toast. The fix is restored
        // right after that check, so the later press opens NaviShowActivity.
        Device.none();
        OrderDetailActivity detail = SignInTest.open(OrderDetailActivity.class, SignInTest.next(home));
        AtomicReference<Object> order = Await.watch("orders/552");
        detail.findViewById(R.id.tv_daohang).performClick();
        assertEquals("定位中，稍后再试...", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        Device.fix(25.606, 100.267);

        detail.findViewById(R.id.btnCall).performClick();
        SignInTest.answer("是否拨打：13900000552", AlertDialog.BUTTON_POSITIVE);
        Intent dial = SignInTest.next(detail);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000552", dial.getDataString());

        detail.findViewById(R.id.tv_daohang).performClick();
        assertEquals(NaviShowActivity.class.getName(), SignInTest.next(detail).getComponent().getClassName());

        detail.findViewById(R.id.btn_waiting_start).performClick();
        SignInTest.answer("确定要开始等待吗？", AlertDialog.BUTTON_POSITIVE);
        // Status "5" is the state this flow reaches once waiting is confirmed.
        Await.until("waiting on site", () -> order.get() instanceof Map && "5".equals(((Map<?, ?>) order.get()).get("status")));

        // The order's status is written to "4" from outside the app, and the open detail screen
        // must react to it.
        new Telteria("https://dispatcher.example/orders/552/status").setValue("4"); // the customer cancels
        Await.until("the cancel", () -> "客户已取消订单".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // The message names the last four digits of the order's customer phone, here 0552.
        SignInTest.answer("尾号为0552的客户订单已取消,请勿前往", AlertDialog.BUTTON_POSITIVE);
        Await.until("closed", detail::isFinishing);
        // The local copy of the order is gone: QueryOrderData returns "no" for an order with
        // nothing stored.
        assertEquals("no", ShareData.QueryOrderData(app, "552"));
        AtomicReference<Object> waited = Await.watch("orders/552/waiting_time");
        Await.until("the waiting time", () -> waited.get() != null);
        Object before = waited.get();
        // Moving the main looper 61 s ahead would run any per-minute waiting update once more. The
        // value must stay as it was, so the waiting stopped when the order closed.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
        Await.settle(500);
        assertEquals("the waiting stopped with the order", before, waited.get());
    }
}
