package com.vellalor.driver.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.vellalor.driver.tool.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The local driver state that every job rests on: ShareData over MyProvider, as the app calls it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareDataTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    private static Uri uri(String path) {
        return Uri.parse("content://" + Constants.ProviderURI + "/" + path);
    }

    @Test
    public void driverStateRoundTripsThroughTheProvider() throws Exception {
        assertEquals("0", ShareData.QueryDriverId(app));
        ShareData.UpdateDriverId(app, "17");
        ShareData.UpdateDriverId(app, "18");
        assertEquals("18", ShareData.QueryDriverId(app));

        assertEquals("4", ShareData.QueryIs_offline(app));
        ShareData.UpdateIs_offline(app, "0");
        assertEquals("0", ShareData.QueryIs_offline(app));

        assertEquals("0", ShareData.QueryOrdercurrent(app));
        ShareData.UpdateOrdercurrent(app, "501");
        ShareData.UpdateOrdercurrent(app, "502");
        assertEquals("502", ShareData.QueryOrdercurrent(app));

        assertEquals("no", ShareData.QueryOrderData(app, "502"));
        ShareData.UpdateOrderData(app, "502", "{\"status\":\"2\"}");
        ShareData.UpdateOrderData(app, "502", "{\"status\":\"5\"}");
        assertEquals("{\"status\":\"5\"}", ShareData.QueryOrderData(app, "502"));
        ShareData.DeleteOrderData(app, "502");
        assertEquals("no", ShareData.QueryOrderData(app, "502"));
    }

    /** OrderService watches these three URIs; each is told of ShareData's change. */
    @Test
    public void orderServiceObserversHearShareDataChanges() throws Exception {
        List<String> heard = new ArrayList<>();
        for (String path : new String[] {"person1/1", "person/1", "order_current"}) {
            resolver.registerContentObserver(uri(path), true, new ContentObserver(null) {
                @Override
                public void onChange(boolean selfChange) {
                    heard.add(path);
                }
            });
        }
        ShareData.QueryIs_offline(app);
        ShareData.UpdateIs_offline(app, "0");
        ShareData.UpdateDriverId(app, "17");
        ShareData.UpdateDriverId(app, "18");
        ShareData.UpdateOrdercurrent(app, "7");
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(heard.toString(), heard.contains("person1/1"));
        assertTrue(heard.toString(), heard.contains("person/1"));
        assertTrue(heard.toString(), heard.contains("order_current"));
    }

    @Test
    public void providerRefusesUnknownUrisAndFiltersItemsOnTheirOwnKey() {
        try {
            resolver.query(uri("nosuch"), null, null, null, null);
            fail("unknown uri accepted");
        } catch (IllegalArgumentException expected) {
        }
        ContentValues km = new ContentValues();
        km.put("km", "1.5");
        resolver.insert(uri("personkm"), km);
        km.put("km", "2.5");
        resolver.insert(uri("personkm"), km);

        Cursor second = resolver.query(uri("personkm/2"), new String[] {"km"}, null, null, null);
        assertTrue(second.moveToFirst());
        assertEquals("2.5", second.getString(0));
        assertFalse(second.moveToNext());
        second.close();

        Cursor filtered = resolver.query(uri("personkm/2"), new String[] {"km"}, "km=?", new String[] {"1.5"}, null);
        assertFalse("the given selection is kept beside the key", filtered.moveToFirst());
        filtered.close();
    }
}
