/*
 * Runs one full trip: open the current order, start service, feed the meter a series of fixes,
 * then end and submit. Real sleeps put wall-clock time between fixes for the meter's speed check.
 * idleFor moves the main looper past the meter's 3 s fix request. Six steps of 0.0005° latitude
 * are about 55 m each, about 0.33 km in all, shown as "0.3". After submission the test reads the
 * stored order and the uploaded files.
 */
package com.vellalor.driver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.vellalor.driver.Await;
import com.vellalor.driver.Device;
import com.vellalor.driver.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** The trip from the current order: detail, start, the meter over known fixes, ending, submitting. */
@RunWith(RobolectricTestRunner.class)
public class TripTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Picks a place in SearchLocationActivity as the driver would, and hands it back to the meter. */
    private static void choosePlace(ValuationActivity meter, int field, String title, double lat, double lon) {
        meter.findViewById(field).performClick();
        Intent search = shadowOf(meter).getNextStartedActivityForResult().intent;
        shadowOf(meter).getNextStartedActivity(); // taken as started, too
        assertTrue(search.getComponent().getClassName().endsWith("SearchLocationActivity"));
        Intent chosen = new Intent().putExtra("title", title).putExtra("lat", lat).putExtra("lon", lon);
        shadowOf(meter).receiveResult(search, android.app.Activity.RESULT_OK, chosen);
    }

    @Test
    public void aTripOfKnownFixesEndsSubmittedWithItsDistanceChargesAndFiles() throws Exception {
        // Storage is marked mounted, so the trip can write the files counted at the end.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Device.fix(25.6060, 100.2670);
        MainActivity home = SignInTest.home("13800000116");

        home.findViewById(R.id.index_dangqian).performClick();
        Intent detailIntent = SignInTest.next(home);
        assertEquals(OrderDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        OrderDetailActivity detail = SignInTest.open(OrderDetailActivity.class, detailIntent);
        detail.findViewById(R.id.btn_service_start).performClick();
        SignInTest.answer("确定要开始服务吗?", AlertDialog.BUTTON_POSITIVE);
        Intent meterIntent = SignInTest.next(detail);
        assertEquals(ValuationActivity.class.getName(), meterIntent.getComponent().getClassName());

        ValuationActivity meter = SignInTest.open(ValuationActivity.class, meterIntent);
        TextView km = meter.findViewById(R.id.valuation_km);
        // Each pass sleeps over 2 s so time passes between fixes, idles the looper so the meter
        // requests a fix, then moves the fix 0.0005° north.
        for (int i = 1; i <= 6; i++) {
            Thread.sleep(2100); // the meter drops a fix that moved faster than 34 m/s
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(3100)); // it asks for a fix every 3 s
            Device.fix(25.6060 + i * 0.0005, 100.2670);
        }
        Await.settle(200);
        assertEquals("0.3", km.getText().toString());
        Thread.sleep(2100);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(3100));
        Device.fix(25.6160, 100.2670); // a leap of 1 km in 2 s is a bad fix
        Await.settle(200);
        // The jump from 25.6090 to 25.6160 is about 780 m in about 2 s, far above 34 m/s, so the
        // reading stays "0.3".
        assertEquals("0.3", km.getText().toString());
        Thread.sleep(2100);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(3100));
        Device.fix(25.60875, 100.26884); // 187 m aside in 4 s: too fast from the last fix, not from the one before
        Thread.sleep(2100);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(3100));
        Device.fix(25.60925, 100.26884); // 56 m on from there
        Await.settle(200);
        assertEquals("0.5", km.getText().toString());
        TextView fare = meter.findViewById(R.id.valuation_expense);
        // The fare for this distance is "30", the figure later shown as the charge and stored as
        // subtotal.
        assertEquals("30", fare.getText().toString());

        // Both addresses are set through the search result before the service is ended.
        choosePlace(meter, R.id.valuation_start_address, "大理古城南门", 25.6060, 100.2670);
        choosePlace(meter, R.id.valuation_end_address, "人民路8号", 25.6090, 100.2670);
        meter.findViewById(R.id.btn_end_service).performClick();
        SignInTest.answer("确定服务已完成吗？", AlertDialog.BUTTON_POSITIVE);
        Intent submitIntent = SignInTest.next(meter);
        assertEquals(SubmitOrderActivity.class.getName(), submitIntent.getComponent().getClassName());

        SubmitOrderActivity submit = SignInTest.open(SubmitOrderActivity.class, submitIntent);
        AtomicReference<Object> order = Await.watch("orders/550");
        TextView end = submit.findViewById(R.id.subord_endadd);
        // Charges load after the submit screen opens, so they are polled until they read "30".
        Await.until("the charges", () -> "30".equals(((TextView) submit.findViewById(R.id.subord_shouldcharge)).getText().toString()));
        // The end field is filled only when nothing has put an address there.
        if (end.getText().length() == 0) {
            end.setText("人民路8号"); // no geocoder answers here, so the driver types the end
        }
        submit.findViewById(R.id.subord_paymoney).performClick();
        // Status "8" is the state the stored order reaches once submitted.
        Await.until("submitted", () -> order.get() instanceof Map && "8".equals(((Map<?, ?>) order.get()).get("status")));
        Map<?, ?> stored = (Map<?, ?>) order.get();
        assertEquals("0.5", String.valueOf(stored.get("distance")));
        assertEquals("30", String.valueOf(stored.get("subtotal")));
        // Each upload for order 550 appears as an entry under this path, and two entries are
        // expected.
        AtomicReference<Object> files = Await.watch("backend/uploads/trace/550");
        assertTrue(SignInTest.next(submit).getComponent().getClassName().endsWith("MainActivity"));
        assertEquals("the kilometre and trace files", 2, ((Map<?, ?>) files.get()).size());
    }
}
