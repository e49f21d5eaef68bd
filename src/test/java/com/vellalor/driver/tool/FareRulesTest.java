/*
 * Checks the meter's fare arithmetic against one price rule parsed with fastjson. Under that rule
 * the basic charge of 30 covers 5 km, and each started kilometre beyond it adds 2. Waiting is free
 * for 10 minutes, and each started 10-minute unit after that adds 10.
 */
package com.vellalor.driver.tool;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;
import com.vellalor.driver.entity.Price;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The fare and waiting rules the meter charges by, under the seeded price rule. */
@RunWith(RobolectricTestRunner.class)
public class FareRulesTest {

    private final Price price = JSON.parseObject("{\"basic_charge\":\"30\",\"basic_distance\":\"5\","
            + "\"unit_distance_out_of_basic\":\"1\",\"unit_price_out_of_basic\":\"2\",\"free_waiting_time\":\"10\","
            + "\"unit_time_out_of_basic\":\"10\",\"unit_price_waiting\":\"10\"}", Price.class);

    @Test
    public void theBaseDistanceCostsTheBasicChargeAndEachStartedKilometreBeyondItMore() {
        // Up to the basic distance, whether 3 km or exactly 5 km, the fare stays at the basic
        // charge.
        assertEquals(30, (int) ViewUtils.getDriverMoney(3.0, price));
        assertEquals(30, (int) ViewUtils.getDriverMoney(5.0, price));
        assertEquals(32, (int) ViewUtils.getDriverMoney(6.0, price));
        // 6.3 km is 1.3 km over the basic distance, which starts two 1 km units: 30 + 2 × 2 = 34.
        assertEquals(34, (int) ViewUtils.getDriverMoney(6.3, price));
    }

    @Test
    public void waitingIsFreeUpToItsLimitThenChargedPerStartedUnit() {
        assertEquals(0, ViewUtils.getWaitMoney("599", price));
        // The assertions read the string as seconds, so 600 is exactly the ten free minutes and is
        // still free.
        assertEquals(0, ViewUtils.getWaitMoney("600", price));
        // 660 seconds is one minute past the free time, which starts one 10-minute unit, charged
        // at 10.
        assertEquals(10, ViewUtils.getWaitMoney("660", price));
        // 1260 seconds is 21 minutes, 11 of them over the free time, which starts two units: 2 ×
        // 10 = 20.
        assertEquals(20, ViewUtils.getWaitMoney("1260", price));
        // getWaitMoney2 takes h:mm:ss text instead. 25 minutes is 15 over the free time, which
        // again starts two units, so 20.
        assertEquals(20, ViewUtils.getWaitMoney2("0:25:00", price));
    }
}
