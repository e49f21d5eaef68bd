package com.vellalor.driver.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.media.SoundPool;
import android.widget.TextView;

import com.telteria.client.DataSnapshot;
import com.telteria.client.Telteria;
import com.telteria.client.TelteriaError;
import com.telteria.client.ValueEventListener;
import com.vellalor.driver.Await;
import com.vellalor.driver.R;
import com.vellalor.driver.activity.MainActivity;
import com.vellalor.driver.activity.SignInTest;
import com.vellalor.driver.db.ShareData;
import com.vellalor.driver.tool.SoundPlay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** Going on and off duty from the home screen, and what stops it. */
@RunWith(RobolectricTestRunner.class)
public class DutyTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void aLocationFix() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(25.606);
        fix.setLongitude(100.267);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        Await.settle(0);
    }

    private static MainActivity home(String account) {
        MainActivity home = SignInTest.open(MainActivity.class, SignInTest.next(SignInTest.signIn(account, "123456")));
        TextView saving = home.findViewById(R.id.index_saving);
        Await.until("the driver's data", () -> saving.getText().length() > 0);
        return home;
    }

    /** What another client sees at the path, "<none>" when nothing. */
    private static AtomicReference<Object> watch(String path) {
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

    private static ShadowSoundPool sounds() throws Exception {
        Field field = SoundPlay.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        return shadowOf((SoundPool) field.get(SoundPlay.getInstance(null)));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void goingOnAndOffDuty() throws Exception {
        MainActivity home = home("13800000107");
        AtomicReference<Object> online = watch("drivers_online/107");
        TextView state = home.findViewById(R.id.index_goWorktv);
        sounds().notifyResourceLoaded(R.raw.start_order, true); // the device has loaded the sounds

        home.findViewById(R.id.index_goWork).performClick();
        Await.until("online", () -> online.get() instanceof Map);
        assertTrue(((Map<String, Object>) online.get()).containsKey("g"));
        assertTrue(((Map<String, Object>) online.get()).containsKey("l"));
        assertEquals("0", ShareData.QueryIs_offline(home));
        Await.until("接单中", () -> "接单中".equals(state.getText().toString()));
        assertTrue(sounds().wasResourcePlayed(R.raw.start_order));
        home.findViewById(R.id.index_refreshStatus).performClick();
        Await.settle(0);
        TextView status = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_jc_offline);
        assertEquals("已上线", status.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_jc_ok).performClick();

        home.findViewById(R.id.index_goWork).performClick();
        Await.until("offline", () -> "<none>".equals(online.get()));
        assertEquals("4", ShareData.QueryIs_offline(home));
        Await.until("休息中", () -> "休息中".equals(state.getText().toString()));
        assertTrue(sounds().wasResourcePlayed(R.raw.stop_order));
    }

    /** Whether going on duty is refused with a dialog that says the words. */
    private static boolean refused(String account, String words) {
        MainActivity home = home(account);
        home.findViewById(R.id.index_goWork).performClick();
        Await.settle(0);
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog instanceof AlertDialog
                    && String.valueOf(shadowOf((AlertDialog) dialog).getMessage()).contains(words)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void whatStopsGoingOnDuty() {
        assertTrue(refused("13800000108", "当前订单尚未处理"));
        assertTrue(refused("13800000103", "信息费不足"));
        assertTrue(refused("13800000109", "未报订单超过限制"));
        assertTrue(refused("13800000104", "工作照"));
    }
}
