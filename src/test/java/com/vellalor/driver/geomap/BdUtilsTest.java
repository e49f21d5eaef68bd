/*
 * Checks BdUtils' distance helpers against known distances and checks sortByValue's nearest-first
 * order, including many drivers at equal distances. Latitude steps of a hundredth of a degree give
 * distances that are easy to check by hand.
 */
package com.vellalor.driver.geomap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.telteria.wildgeo.GeoLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Random;
import java.util.Map;

/** The distance rules that dispatch and the nearby-driver screen rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BdUtilsTest {

    @Test
    public void distancesAreTheRealOnes() {
        // one hundredth of a degree of latitude is about 1112 m
        assertEquals(1112, BdUtils.getDistanceByAMap(25.60, 100.26, 25.61, 100.26), 5);
        // The kilometre helpers are held to the same 1.112 km, within 5 m.
        assertEquals(1.112, BdUtils.getDistancekm(25.60, 100.26, 25.61, 100.26), 0.005);
        assertEquals(1.112, BdUtils.distance(25.60, 100.26, 25.61, 100.26), 0.005);
    }

    @Test
    public void driversAreSortedNearestFirst() {
        // HashMap input order carries no meaning, so only sortByValue can put near first: 0.001
        // degrees is about 111 m, middle is 0.05 degrees north and 0.04 east, and far is about 11
        // km.
        Map<String, GeoLocation> drivers = new HashMap<>();
        drivers.put("far", new GeoLocation(25.70, 100.26));
        drivers.put("near", new GeoLocation(25.601, 100.26));
        drivers.put("middle", new GeoLocation(25.65, 100.30));
        Map<String, GeoLocation> sorted = BdUtils.sortByValue(drivers, 25.60, 100.26);
        assertArrayEquals(new String[] {"near", "middle", "far"}, sorted.keySet().toArray());

        Map<String, GeoLocation> many = new LinkedHashMap<>();
        // A fixed seed makes the run repeatable; nextInt(3) / 100.0 gives only 25.60, 25.61 or
        // 25.62, so most of the 64 drivers share a distance with others.
        Random random = new Random(0);
        for (int i = 0; i < 64; i++) {
            many.put("d" + i, new GeoLocation(25.60 + random.nextInt(3) / 100.0, 100.26));
        }
        // With the longitude fixed, distance grows with latitude, so nearest first means the
        // latitudes never decrease.
        double last = 0;
        for (GeoLocation driver : BdUtils.sortByValue(many, 25.60, 100.26).values()) {
            assertTrue("drivers at equal distances sort too", driver.latitude >= last);
            last = driver.latitude;
        }
    }
}
