/*
 * Exercises the realtime client under Robolectric: connection state, geo queries over
 * drivers_online, a status left to the disconnect, and order merges. The app's writes go through
 * TelteriaController. Reads are made through second.example, a different host from APP_HOST, so
 * they act as another client and see only what reached the server. Each test waits with
 * Await.until, which runs posted main-thread work between polls. The latest values are kept in
 * AtomicReference holders filled by into().
 */
package com.telteria.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.telteria.wildgeo.GeoLocation;
import com.telteria.wildgeo.GeoQuery;
import com.telteria.wildgeo.GeoQueryEventListener;
import com.telteria.wildgeo.WildGeo;
import com.vellalor.driver.Await;
import com.vellalor.driver.tool.TelteriaController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Drivers and orders through the realtime client and the stand-in server, as TelteriaController
 * writes and reads them. The app is one client; a second one uses another host name.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RealtimeTest {

    /**
     * The host of the app's own client. The connection checks and the interrupt below use this
     * host.
     */
    private static final String APP_HOST = "your-app-id.wilddogio.com";

    /**
     * Runs before each test, so every Telteria reference the test builds has the application
     * context.
     */
    @Before
    public void connect() {
        Telteria.setAndroidContext(RuntimeEnvironment.getApplication());
    }

    private static ValueEventListener into(AtomicReference<Object> value) {
        return new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value.set(snapshot.getValue() == null ? "<none>" : snapshot.getValue());
            }

            @Override
            public void onCancelled(TelteriaError error) {
            }
        };
    }

    @Test
    public void connectedTurnsTrueOnConnecting() {
        AtomicReference<Object> connected = new AtomicReference<>();
        // .info/connected holds this client's connection state; the test waits for true.
        new Telteria("https://" + APP_HOST + "/.info/connected").addValueEventListener(into(connected));
        Await.until("connected", () -> Boolean.TRUE.equals(connected.get()));
    }

    @Test
    public void anOnlineDriverEntersMovesAndExitsAnotherClientsQuery() {
        List<String> events = new ArrayList<>();
        // A radius-5 query around (25.60, 100.26) made from the second client. geo-near at 25.61
        // lies inside it, and geo-far at 25.90 must never appear.
        GeoQuery query = new WildGeo(new Telteria("https://second.example/drivers_online/"))
                .queryAtLocation(new GeoLocation(25.60, 100.26), 5);
        query.addGeoQueryEventListener(new GeoQueryEventListener() {
            @Override
            public void onKeyEntered(String key, GeoLocation location) {
                events.add("entered " + key);
            }

            @Override
            public void onKeyExited(String key) {
                events.add("exited " + key);
            }

            @Override
            public void onKeyMoved(String key, GeoLocation location) {
                events.add("moved " + key + " " + location.latitude);
            }

            @Override
            public void onGeoQueryReady() {
                events.add("ready");
            }

            @Override
            public void onGeoQueryError(TelteriaError error) {
            }
        });
        // Waiting for ready first means the entered event below comes from these writes, not from
        // data already stored.
        Await.until("ready", () -> events.contains("ready"));

        TelteriaController.uponlineLocation("geo-near", 25.61, 100.26);
        TelteriaController.uponlineLocation("geo-far", 25.90, 100.26);
        Await.until("entered", () -> events.contains("entered geo-near"));
        // A move that stays inside the query gives onKeyMoved with the new latitude, matched as
        // the text "25.62".
        TelteriaController.uponlineLocation("geo-near", 25.62, 100.26);
        Await.until("moved", () -> events.contains("moved geo-near 25.62"));
        TelteriaController.removeFromOnline("geo-near");
        Await.until("exited", () -> events.contains("exited geo-near"));
        // geo-far must produce no event of any kind; the failure message lists every event seen.
        assertFalse(events.toString(), events.toString().contains("geo-far"));
    }

    @Test
    public void aStatusLeftToTheDisconnectTakesEffectOnlyWhenTheConnectionEnds() {
        AtomicReference<Object> status = new AtomicReference<>();
        new Telteria("https://second.example/drivers/status-driver/status").addValueEventListener(into(status));
        AtomicReference<Object> connected = new AtomicReference<>();
        new Telteria("https://" + APP_HOST + "/.info/connected").addValueEventListener(into(connected));
        // Both the connection and a first status read are awaited, so every later change comes
        // from this test.
        Await.until("connected", () -> Boolean.TRUE.equals(connected.get()));
        Await.until("status loaded", () -> status.get() != null);

        // updatastatus is expected to leave "4" for the disconnect only, so the status read must
        // still be empty afterwards.
        TelteriaController.updatastatus("status-driver", "4");
        AtomicReference<Object> written = new AtomicReference<>();
        // Removing a probe path and waiting for its completion makes a round trip on the app's
        // connection. The 300 ms settle after it gives any direct status write time to show.
        new Telteria("https://" + APP_HOST + "/drivers/status-driver/probe")
                .removeValue((error, ref) -> written.set(ref.getKey()));
        Await.until("round trip", () -> written.get() != null);
        Await.settle(300);
        assertEquals("<none>", status.get());

        // Cutting the app host's connection is what must write the status left for the disconnect.
        Repo.forHost("https", APP_HOST).interrupt();
        Await.until("status on disconnect", () -> "4".equals(status.get()));
        // The holder is cleared, so the next wait needs a fresh true: the client must reconnect by
        // itself.
        connected.set(null);
        Await.until("reconnected", () -> Boolean.TRUE.equals(connected.get()));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void anOrderListenerHearsTheMergedOrder() {
        // The second client writes the order first, with two fields.
        Map<String, Object> order = new HashMap<>();
        order.put("status", "1");
        order.put("customer_name", "Li");
        new Telteria("https://second.example/orders/merge-order").setValue(order);

        AtomicReference<Object> seen = new AtomicReference<>();
        // The listener TelteriaController sets for this id must receive the order just written, as
        // a Map.
        TelteriaController.setorderidlistener("merge-order", into(seen));
        Await.until("order loaded", () -> seen.get() instanceof Map);
        assertEquals("1", ((Map<String, Object>) seen.get()).get("status"));

        Map<String, Object> change = new HashMap<>();
        change.put("status", "2");
        // The update is expected to merge: status becomes "2", customer_name stays "Li", and no
        // driver_id appears.
        TelteriaController.updatafreshOrder("merge-order", change);
        Await.until("merged", () -> "2".equals(((Map<String, Object>) seen.get()).get("status")));
        assertEquals("Li", ((Map<String, Object>) seen.get()).get("customer_name"));
        assertNull(((Map<String, Object>) seen.get()).get("driver_id"));
    }
}
