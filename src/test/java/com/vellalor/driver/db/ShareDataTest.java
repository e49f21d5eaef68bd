/*
 * Checks the local driver state that ShareData keeps through the content provider at
 * Constants.ProviderURI. It covers the driver id, the offline flag, the current order and stored
 * order JSON, including each default before any write. It registers observers on three provider
 * URIs and checks each is notified. It runs FileUtils' log rotation against a day-old file. It
 * drives the provider directly to check that unknown URIs fail and that item URIs limit queries,
 * updates and deletes to their own row on top of any selection.
 */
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
import com.vellalor.driver.tool.FileUtils;
import com.vellalor.driver.tool.Futile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The local driver state that every job rests on: ShareData over MyProvider, as the app calls it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShareDataTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    private static Uri uri(String path) {
        // Builds a provider URI from a path under the app's authority.
        return Uri.parse("content://" + Constants.ProviderURI + "/" + path);
    }

    @Test
    public void driverStateRoundTripsThroughTheProvider() throws Exception {
        // The driver id reads "0" before any write, and a second update replaces the first value.
        assertEquals("0", ShareData.QueryDriverId(app));
        ShareData.UpdateDriverId(app, "17");
        ShareData.UpdateDriverId(app, "18");
        assertEquals("18", ShareData.QueryDriverId(app));

        // The offline flag reads "4" until it is updated.
        assertEquals("4", ShareData.QueryIs_offline(app));
        ShareData.UpdateIs_offline(app, "0");
        assertEquals("0", ShareData.QueryIs_offline(app));

        assertEquals("0", ShareData.QueryOrdercurrent(app));
        ShareData.UpdateOrdercurrent(app, "501");
        ShareData.UpdateOrdercurrent(app, "502");
        assertEquals("502", ShareData.QueryOrdercurrent(app));

        // An order with nothing stored reads "no", and deleting its data returns it to that.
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
            // Passing true also reports changes to URIs below each path.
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
        // Idling the main looper delivers any notifications posted to it before the checks run.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(heard.toString(), heard.contains("person1/1"));
        assertTrue(heard.toString(), heard.contains("person/1"));
        assertTrue(heard.toString(), heard.contains("order_current"));
    }

    /** The trip log: once the current file is rotated out, it is kept as the previous one for a day. */
    @Test
    public void theRotatedLogFileIsKeptAsThePreviousOne() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        FileUtils.MakeFile(app);
        // The stamp is 25 hours old in yyyyMMddHHmmss form, so it lies more than a day back.
        String dayOld = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis() - 25 * 3600 * 1000L));
        FileUtils.writefile(dayOld, "接单\n");
        // The old stamp is saved under Constants.FileTimes, while both checks below read
        // Constants.FileTime.
        Futile.saveValue(app, Constants.FileTimes, dayOld);
        FileUtils.upfile(app, "开始服务");
        assertEquals(dayOld, Futile.getValue(app, Constants.FileTime));
        FileUtils.upfile(app, "结束服务");
        // The file named after the old stamp must still exist after the second upfile.
        File previous = new File(android.os.Environment.getExternalStorageDirectory(), Constants.dirname + "/" + dayOld + ".txt");
        assertTrue(previous.exists());
        assertEquals(dayOld, Futile.getValue(app, Constants.FileTime));
    }

    @Test
    public void providerRefusesUnknownUrisAndFiltersItemsOnTheirOwnKey() {
        try {
            // An unrecognized path makes the provider throw IllegalArgumentException.
            resolver.query(uri("nosuch"), null, null, null, null);
            fail("unknown uri accepted");
        } catch (IllegalArgumentException expected) {
        }
        ContentValues km = new ContentValues();
        km.put("km", "1.5");
        // The two inserts make rows 1 and 2, so personkm/2 is the "2.5" row.
        resolver.insert(uri("personkm"), km);
        km.put("km", "2.5");
        resolver.insert(uri("personkm"), km);

        Cursor second = resolver.query(uri("personkm/2"), new String[] {"km"}, null, null, null);
        assertTrue(second.moveToFirst());
        assertEquals("2.5", second.getString(0));
        assertFalse(second.moveToNext());
        second.close();

        // Key 2 plus km=1.5 matches nothing, because the selection is added to the key condition
        // instead of replacing it.
        Cursor filtered = resolver.query(uri("personkm/2"), new String[] {"km"}, "km=?", new String[] {"1.5"}, null);
        assertFalse("the given selection is kept beside the key", filtered.moveToFirst());
        filtered.close();

        String either = "km=? or km=?";
        String[] both = {"1.5", "2.5"};
        ContentValues changed = new ContentValues();
        changed.put("km", "3.5");
        // Row 2 holds 2.5, so a selection of 1.5 or 3.5 updates nothing. With 1.5 or 2.5 only row
        // 2 becomes 3.5, and row 1 is left alone.
        assertEquals("an item uri changes its own row alone", 0, resolver.update(uri("personkm/2"), changed, either, new String[] {"1.5", "3.5"}));
        assertEquals(1, resolver.update(uri("personkm/2"), changed, either, both));
        // Row 2 now holds 3.5 and matches, so only it is deleted and the "1.5" row remains.
        assertEquals(1, resolver.delete(uri("personkm/2"), either, new String[] {"1.5", "3.5"}));
        Cursor left = resolver.query(uri("personkm"), new String[] {"km"}, null, null, null);
        assertTrue(left.moveToFirst());
        assertEquals("an item uri touches its own row alone", "1.5", left.getString(0));
        assertFalse(left.moveToNext());
        left.close();
    }
}
