/*
 * Checks the driver's record screens under the menu: orders, bill, income, evaluations and crowns.
 * Each screen is judged by the list rows it loads from the server. MyOrderActivity is paged by
 * scrolling its ScrollonYScrollView to the bottom. from() clicks a button and builds the activity
 * that starts, and rows() waits for a list's data count, ignoring any footer. Crown use is checked
 * through the value another client sees.
 */
package com.vellalor.driver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.vellalor.driver.Await;
import com.vellalor.driver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/** The driver's records from the menu: orders, bill, income, evaluations, crowns. */
@RunWith(RobolectricTestRunner.class)
public class MyRecordsTest {

    private static MainActivity menu(String account) {
        MainActivity home = SignInTest.open(MainActivity.class, SignInTest.next(SignInTest.signIn(account, "123456")));
        home.findViewById(R.id.main_tab_menu).performClick();
        return home;
    }

    /**
     * Works from any screen, because it takes the next activity started by the screen that was
     * clicked.
     */
    private static <T extends Activity> T from(Activity screen, int button, Class<T> opened) {
        screen.findViewById(button).performClick();
        return SignInTest.open(opened, SignInTest.next(screen));
    }

    /**
     * Once a footer is added, ListView wraps its adapter in a HeaderViewListAdapter whose count
     * includes the footer. The wrapped adapter's count holds only the data rows.
     */
    private static void rows(Activity screen, int list, int count) {
        ListView items = screen.findViewById(list);
        Await.until(count + " rows", () -> items.getAdapter() instanceof android.widget.HeaderViewListAdapter // with the footer
                ? ((android.widget.HeaderViewListAdapter) items.getAdapter()).getWrappedAdapter().getCount() == count
                : items.getAdapter() != null && items.getAdapter().getCount() == count);
    }

    /**
     * Scrolling to 0 first makes the second scrollTo a real change, so onScrollChanged runs and
     * reaches its bottom check. ScrollView clamps the large offset to the end of the content.
     */
    private static void toBottom(android.widget.ScrollView scroll) {
        scroll.scrollTo(0, 0);
        Await.settle(0);
        scroll.scrollTo(0, Integer.MAX_VALUE >> 2);
        Await.settle(0);
    }

    @Test
    public void myOrdersPagedToTheLastTheirDetailAndTheCanceledAndRefusedOnes() {
        MainActivity home = menu("13800000101");
        MyOrderActivity orders = from(home, R.id.my_order_ico, MyOrderActivity.class);
        rows(orders, R.id.myorder_listview, 10); // the first of two pages
        com.vellalor.driver.view.ScrollonYScrollView scroll = orders.findViewById(R.id.myorder_scroll);
        // Each page takes two trips to the bottom: the first shows the loading footer, the second
        // brings the data.
        toBottom(scroll); // the footer says it loads
        toBottom(scroll); // and the next page comes
        rows(orders, R.id.myorder_listview, 12);
        toBottom(scroll);
        toBottom(scroll);
        // Past the last page, another load shows this toast, and the count must stay at 12.
        Await.until("the end of the list", () -> "没有更多了".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        rows(orders, R.id.myorder_listview, 12);
        ListView items = orders.findViewById(R.id.myorder_listview);
        items.getAdapter().getView(0, null, items).performClick();
        MyOrderDetActivity detail = SignInTest.open(MyOrderDetActivity.class, SignInTest.next(orders));
        // Only digits and dots are kept, so a label around the amount is ignored: "小计38元" gives
        // "38".
        assertEquals("38", ((TextView) detail.findViewById(R.id.myorderdet_subtotal)).getText().toString().replaceAll("[^0-9.]", ""));
        MyCannelOrderActivity canceled = from(orders, R.id.myxdorder, MyCannelOrderActivity.class);
        rows(canceled, R.id.cannel_listview, 2);
        rows(from(orders, R.id.myjdorder, MyRefuseOrderActivity.class), R.id.refuse_listview, 1);

        // With no active network, a pull-down refresh must stop the spinner at once.
        android.net.ConnectivityManager network = (android.net.ConnectivityManager) canceled.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        org.robolectric.Shadows.shadowOf(network).setActiveNetworkInfo(null);
        android.support.v4.widget.SwipeRefreshLayout spinner = canceled.findViewById(R.id.cannel_swipe_ly);
        spinner.setRefreshing(true); // pulled down with no network
        canceled.onRefresh();
        assertFalse(spinner.isRefreshing());
    }

    @Test
    public void theBillIncomeAndEvaluations() {
        MainActivity home = menu("13800000101");
        MyBillActivity bill = from(home, R.id.mybill_ico, MyBillActivity.class);
        rows(bill, R.id.mybill_listview, 1); // commissions
        // Switching to recharges reuses the same list, which must now hold two rows.
        bill.findViewById(R.id.mybill_sr).performClick();
        rows(bill, R.id.mybill_listview, 2); // recharges
        MyIncomeActivity income = from(home, R.id.income_ico, MyIncomeActivity.class);
        TextView allOrders = income.findViewById(R.id.income_zds);
        // Matches the twelve orders this account has in the paged list above.
        Await.until("the order count", () -> allOrders.getText().toString().contains("12"));
        rows(from(home, R.id.evaluate_ico, EvaluationActivity.class), R.id.evaluation_listview, 3);
    }

    @Test
    public void usingACrown() {
        // The watch starts before the crown is used, so the change to "1" can be seen.
        AtomicReference<Object> crown = Await.watch("drivers/101/is_crown");
        MainActivity owner = menu("13800000101");
        AwardActivity mine = from(owner, R.id.award_ico, AwardActivity.class);
        rows(mine, R.id.award_listview, 1);
        ListView items = mine.findViewById(R.id.award_listview);
        items.getAdapter().getView(0, null, items).findViewById(R.id.award_btn).performClick();
        SignInTest.answer("确定要使用吗？", AlertDialog.BUTTON_POSITIVE);
        Await.until("the crown in use", () -> "1".equals(crown.get()));
    }
}
