/*
 * Checks how a dispatched order reaches a driver on duty and where it goes next. onDuty puts an
 * account on duty and starts OrderService, dispatch writes an order and points the driver's
 * current_order_id at it, and offer advances the main looper in 5 s steps until the service starts
 * NewOrderActivity. The tests then accept, refuse, ignore or cancel the offer and watch what the
 * app writes back to the dispatcher's orders and drivers. otherOnline adds competing drivers at
 * chosen latitudes to check who an order passes to. Tests that need other drivers use their own
 * area (25.70, 27, 28, 30.5), so drivers added by one test are never the nearest in another.
 */
package com.vellalor.driver.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.telteria.client.Telteria;
import com.vellalor.driver.Await;
import com.vellalor.driver.Device;
import com.vellalor.driver.R;
import com.vellalor.driver.activity.MainActivity;
import com.vellalor.driver.activity.NewOrderActivity;
import com.vellalor.driver.activity.OrderDetailActivity;
import com.vellalor.driver.activity.SignInTest;
import com.vellalor.driver.db.ShareData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** A dispatched order reaches the driver on duty through OrderService, and the driver takes it. */
@RunWith(RobolectricTestRunner.class)
public class DispatchTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Root of the dispatcher data the tests write orders and drivers into and that the watches
     * read.
     */
    private final Telteria dispatcher = new Telteria("https://dispatcher.example/");

    /** Signs in, goes on duty and starts OrderService as the app does. */
    private MainActivity onDuty(String account) {
        // Sets the fix before sign-in, waits until is_offline reads 0, then creates and starts
        // OrderService by hand with start id 1.
        Device.fix(25.606, 100.267);
        MainActivity home = SignInTest.home(account);
        home.findViewById(R.id.index_goWork).performClick();
        Await.until("on duty", this::online);
        Robolectric.buildService(OrderService.class).create().startCommand(0, 1);
        return home;
    }

    private void dispatch(String orderId, String driverId) {
        // By default the order's server driver is the one it is offered to, and the customer sits
        // at 25.607, about 111 m north of the fix at 25.606.
        dispatch(orderId, driverId, driverId, 25.607);
    }

    /** The order as the dispatcher writes it: its driver on the server, the driver it is offered to. */
    private void dispatch(String orderId, String serverDriverId, String driverId, double latitude, String... more) {
        // The customer phone is 13900000 followed by the order id, so order 542 gives 13900000542,
        // whose last four digits 0542 appear in the cancel dialog.
        Map<String, Object> order = new HashMap<>();
        order.put("id", orderId);
        order.put("driver_id", serverDriverId);
        order.put("status", "1");
        order.put("source", "1");
        order.put("customer_phone", "13900000" + orderId);
        order.put("customer_latitude", latitude);
        order.put("customer_longitude", 100.268);
        order.put("address_label", "大理古城北门");
        order.put("comments", "");
        order.put("how_many_drivers", "1");
        order.put("price_id", "1");
        // Extra fields come in name and value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException on the last name.
        for (int i = 0; i < more.length; i += 2) {
            order.put(more[i], more[i + 1]);
        }
        // The order is written before the driver is pointed at it, so the id read from
        // current_order_id names an order that already exists.
        dispatcher.child("orders/" + orderId).setValue(order);
        dispatcher.child("drivers/" + driverId + "/current_order_id").setValue(orderId);
    }

    /** Another driver's phone on duty at the place. */
    private void otherOnline(String driverId, double latitude, String crown) {
        // Updates only the given fields of the driver's record, then writes the online position
        // through TelteriaController as a driver on duty would.
        Map<String, Object> driver = new HashMap<>();
        driver.put("id", driverId);
        driver.put("latitude", latitude);
        driver.put("longitude", 100.268);
        driver.put("is_crown", crown);
        dispatcher.child("drivers/" + driverId).updateChildren(driver);
        com.vellalor.driver.tool.TelteriaController.uponlineLocation(driverId, latitude, 100.268);
    }

    /** The offer screen OrderService opens, letting its 5 s loop run. */
    private Intent offer() {
        Intent[] opened = new Intent[1];
        // Each poll moves the looper on 5 s for OrderService's loop, then drains every started
        // activity and keeps the last NewOrderActivity, so no stale intents are left for later
        // checks.
        Await.until("the offer", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent().getClassName().equals(NewOrderActivity.class.getName())) {
                    opened[0] = next;
                }
            }
            return opened[0] != null;
        });
        return opened[0];
    }

    private NewOrderActivity shown(String orderId) {
        return shown(offer(), orderId);
    }

    private static NewOrderActivity shown(Intent offered, String orderId) {
        // Builds the offer screen from the started intent and waits until the order id shows on
        // it.
        NewOrderActivity offer = Robolectric.buildActivity(NewOrderActivity.class, offered).setup().get();
        TextView text = offer.findViewById(R.id.tv_orderId);
        Await.until("the order on screen", () -> text.getText().toString().contains(orderId));
        return offer;
    }

    /** Whether the app keeps the driver online (is_offline 0). */
    private boolean online() {
        // Any exception counts as offline, so this can be polled before the stored value exists.
        try {
            return "0".equals(ShareData.QueryIs_offline(app));
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void aDispatchedOrderIsOfferedAndTaken() throws Exception {
        onDuty("13800000110");
        dispatch("540", "110");
        Intent offered = offer();
        assertEquals("540", offered.getStringExtra("orderid"));
        android.app.NotificationManager notices = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The offer also posts exactly one notification.
        assertEquals(1, shadowOf(notices).getAllNotifications().size());
        NewOrderActivity offer = shown(offered, "540");
        android.os.Vibrator vibrator = (android.os.Vibrator) offer.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue("the offer rings and vibrates", shadowOf(vibrator).isVibrating());

        // Rewrites the same order id and runs the service's loop twice more; no second offer
        // screen may open for it.
        dispatcher.child("drivers/110/current_order_id").setValue("540");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Await.settle(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        for (Intent again; (again = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertNotEquals("the same order opens no second offer", NewOrderActivity.class.getName(),
                    again.getComponent().getClassName());
        }

        AtomicReference<Object> status = Await.watch("orders/540/status");
        // btn_reject is the button that takes the order here: it opens OrderDetailActivity, stores
        // the order locally and sets its status to 2.
        offer.findViewById(R.id.btn_reject).performClick();
        Intent detail = SignInTest.next(offer);
        assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        // QueryOrderData gives back no when the order is not stored; here the order must be
        // stored.
        assertNotEquals("no", ShareData.QueryOrderData(app, "540"));
        Await.until("accepted", () -> "2".equals(status.get()));
    }

    @Test
    public void aDestroyedOrderServiceNoLongerWatchesTheDriversState() {
        // Counts observers on the driver's state URI before, during and after the service's life;
        // creating it must add exactly one and destroying it must remove that one.
        android.net.Uri state = android.net.Uri.parse("content://" + com.vellalor.driver.tool.Constants.ProviderURI + "/person1/1");
        int before = shadowOf(app.getContentResolver()).getContentObservers(state).size();
        org.robolectric.android.controller.ServiceController<OrderService> service = Robolectric.buildService(OrderService.class).create();
        assertEquals(before + 1, shadowOf(app.getContentResolver()).getContentObservers(state).size());
        service.destroy();
        assertEquals(before, shadowOf(app.getContentResolver()).getContentObservers(state).size());
    }

    @Test
    public void aRefusedOrderPassesToTheNearestOtherOnlineDriver() {
        onDuty("13800000111");
        otherOnline("90", 25.7002, "0"); // its id is part of the refused one's
        otherOnline("903", 25.7001, "0"); // nearer, but has refused the order before
        dispatch("541", "111", "111", 25.700, "reject_driver_id", "903"); // a customer where no other test's drivers are
        NewOrderActivity offer = shown("541");

        AtomicReference<Object> next = Await.watch("drivers/90/current_order_id");
        AtomicReference<Object> order = Await.watch("orders/541");
        offer.findViewById(R.id.btn_refuse).performClick();
        SignInTest.answer("是否拒绝该订单", android.app.AlertDialog.BUTTON_POSITIVE);
        // The order passes to 90 though 903 is nearer, because 903 is on the reject list; 90 also
        // being the start of 903 shows the list is matched on whole ids.
        Await.until("passed on", () -> "541".equals(next.get()));
        // The refusing driver 111 is appended to the reject list after a comma, giving 903,111,
        // and the order's driver becomes 90.
        Await.until("the order's new driver", () -> order.get() instanceof Map
                && "90".equals(((Map<?, ?>) order.get()).get("driver_id"))
                && "903,111".equals(((Map<?, ?>) order.get()).get("reject_driver_id")));
    }

    @Test
    public void anOfferLeftAloneGoesAtTheCountdownsEndToACrownDriverWithin3kmFirst() {
        onDuty("13800000122");
        // 904 is about 445 m away and 905 about 2 km, so the nearest driver is passed over in
        // favour of the crown driver.
        otherOnline("904", 27.004, "0");
        otherOnline("905", 27.018, "1"); // 2 km off
        dispatch("545", "122", "122", 27.0);
        shown("545");
        AtomicReference<Object> crown = Await.watch("drivers/905/current_order_id");
        // Advancing 31 s runs the offer's countdown out without any button being pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        Await.until("passed to the crown driver", () -> "545".equals(crown.get()));
    }

    @Test
    public void aGroupLeaderTakesTheNearestOnlineDriversAsMembers() {
        onDuty("13800000123");
        otherOnline("906", 28.003, "0");
        otherOnline("907", 28.010, "0");
        // A comment marking a group leader and two drivers makes the taker the leader, with one
        // member from the other online drivers.
        dispatch("546", "123", "123", 28.0, "comments", "组长", "how_many_drivers", "2");
        NewOrderActivity offer = shown("546");
        AtomicReference<Object> order = Await.watch("orders/546");
        offer.findViewById(R.id.btn_reject).performClick();
        // The member is 906, at about 330 m, rather than 907 at about 1.1 km, and 123 is recorded
        // as the group leader.
        Await.until("accepted with its member", () -> order.get() instanceof Map
                && "906".equals(((Map<?, ?>) order.get()).get("member_driver_ids"))
                && "123".equals(((Map<?, ?>) order.get()).get("group_leader_id")));
    }

    @Test
    public void aCustomerCancelClosesTheOfferAndPutsTheDriverBackOnline() {
        onDuty("13800000113");
        dispatch("542", "113");
        NewOrderActivity offer = shown("542");
        // Status 4 from the dispatcher cancels the order while the offer is open.
        dispatcher.child("orders/542/status").setValue("4");
        Await.until("the cancel", () -> "客户已取消订单".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        SignInTest.answer("尾号为0542的客户订单已取消,请勿前往", android.app.AlertDialog.BUTTON_POSITIVE);
        Await.until("closed", offer::isFinishing);
        Await.until("back online", this::online);
    }

    @Test
    public void anAcceptTheServerRefusesPutsTheDriverBackOnline() {
        onDuty("13800000114");
        // The server lists driver 999 on the order while it is offered to 114, so the acceptance
        // is turned down with a toast.
        dispatch("543", "999", "114", 25.607);
        NewOrderActivity offer = shown("543");
        offer.findViewById(R.id.btn_reject).performClick();
        Await.until("the server's message", () -> "该订单已不能接".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        Await.until("closed", offer::isFinishing);
        Await.until("back online", this::online);
    }

    @Test
    public void aRefusalWithNoOtherDriverOnlineLeavesTheOrderToNobody() {
        onDuty("13800000115");
        // Latitude 30.5 is far from every driver the tests add, so there is no one to pass the
        // order to.
        dispatch("544", "115", "115", 30.5);
        NewOrderActivity offer = shown("544");
        AtomicReference<Object> status = Await.watch("orders/544/status");
        offer.findViewById(R.id.btn_refuse).performClick();
        SignInTest.answer("是否拒绝该订单", android.app.AlertDialog.BUTTON_POSITIVE);
        // Refused with nobody to pass it to, the order's status goes to 0.
        Await.until("rejected by all", () -> "0".equals(status.get()));
    }

    @Test
    public void theServiceUploadsThePositionOfADriverOnDuty() {
        onDuty("13800000119");
        AtomicReference<Object> position = Await.watch("drivers_online/119/l");
        Await.until("online", () -> position.get() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // the app asks for a fix every 10 s
        Device.fix(25.6100, 100.2700);
        // Each poll moves the looper on 5 s, so the service's timed upload gets to send the new
        // fix.
        Await.until("the new position", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            return String.valueOf(position.get()).contains("25.61");
        });
    }
}
