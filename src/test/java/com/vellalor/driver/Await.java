package com.vellalor.driver;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.telteria.client.DataSnapshot;
import com.telteria.client.Telteria;
import com.telteria.client.TelteriaError;
import com.telteria.client.ValueEventListener;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/** Waits for answers from the stand-in server, running what they post to the main thread. */
public final class Await {

    private Await() {
    }

    public static void until(String what, BooleanSupplier condition) {
        // Up to 15 s. Each turn idles the main looper first, because the client posts its answers
        // there and Robolectric runs them only when idled.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                // The 20 ms pause lets the network threads get their answers in.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs what is posted for a while, for things that must not happen. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // do-while runs at least once, so settle(0) idles the looper one time; Device.fix relies
        // on that.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    /** What another client sees at the path of the realtime tree, "<none>" when nothing. */
    public static AtomicReference<Object> watch(String path) {
        AtomicReference<Object> value = new AtomicReference<>();
        new Telteria("https://dispatcher.example/" + path).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value.set(snapshot.getValue() == null ? "<none>" : snapshot.getValue());
            }

            @Override
            public void onCancelled(TelteriaError error) {
            }
        });
        return value;
    }
}
