/*
 * Runs the nearby-drivers map from end to end. A driver record is written to the remote store and
 * marked online at a point roughly 150 m from the device fix. Another account then signs in and
 * opens the map from the home screen. The test finds the marker titled with the first driver's
 * phone, clicks it, confirms the dialog and checks that a dial intent for that number follows.
 * Server answers arrive off the test thread, so every check that depends on them polls through
 * Await.until.
 */
package com.vellalor.driver.activity;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.telteria.client.Telteria;
import com.vellalor.driver.Await;
import com.vellalor.driver.Device;
import com.vellalor.driver.R;
import com.vellalor.driver.tool.TelteriaController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** The drivers around, on the map, and calling one. */
@RunWith(RobolectricTestRunner.class)
public class NearDriversTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void anOnlineDriverNearbyIsOnTheMapAndCanBeCalled() {
        // The fix is set before any screen opens, so the nearby search has a position to search
        // around.
        Device.fix(25.606, 100.267);
        Map<String, Object> driver = new HashMap<>();
        driver.put("id", "120");
        driver.put("name", "何师傅");
        driver.put("mobile", "13800000120");
        driver.put("stars", "5");
        driver.put("is_crown", "0");
        driver.put("latitude", 25.607);
        driver.put("longitude", 100.268);
        // The record and the online location are both written before sign-in, so the map's first
        // load can already see this driver.
        new Telteria("https://dispatcher.example/drivers/120").updateChildren(driver);
        TelteriaController.uponlineLocation("120", 25.607, 100.268);

        MainActivity home = SignInTest.open(MainActivity.class, SignInTest.next(SignInTest.signIn("13800000101", "123456")));
        TextView saving = home.findViewById(R.id.index_saving);
        // Waiting until the balance text is filled ensures the home screen has loaded the
        // signed-in driver before the nearby button is pressed.
        Await.until("the driver's data", () -> saving.getText().length() > 0);
        home.findViewById(R.id.index_driver_around).performClick();
        NearDriverActivity near = SignInTest.open(NearDriverActivity.class, SignInTest.next(home));
        AMap map = ((MapView) near.findViewById(R.id.map)).getMap();
        // The one-element array lets the lambda keep the marker it finds; each poll rescans all
        // markers until one is titled with the driver's phone.
        Marker[] found = new Marker[1];
        Await.until("the driver on the map", () -> {
            for (Marker marker : map.getMarkers()) {
                if ("13800000120".equals(marker.getTitle())) {
                    found[0] = marker;
                }
            }
            return found[0] != null;
        });
        map.clickMarker(found[0]);
        // The dialog must show exactly this message; answer throws if no shown alert says it.
        SignInTest.answer("是否拨打：13800000120", AlertDialog.BUTTON_POSITIVE);
        Intent dial = SignInTest.next(near);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000120", dial.getDataString());
    }
}
