/*
 * Checks going on and off duty from the home screen, and what stops it, by clicking MainActivity's
 * duty button and reading what the app leaves behind. The evidence is the driver's record watched
 * through Await.watch, the is_offline value in ShareData, the state label's text, the sounds
 * recorded by the SoundPool shadow and the dialogs shown. Each test first signs an account in
 * through SignInTest helpers and starts from the location fix set in the @Before step. Other tests
 * cover refusal dialogs, the work-photo flow through faked camera and crop results, the end of the
 * home screen's watch threads, and a new position after relocating.
 */
package com.vellalor.driver.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.SoundPool;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import com.vellalor.driver.Await;
import com.vellalor.driver.Device;
import com.vellalor.driver.R;
import com.vellalor.driver.activity.MainActivity;
import com.vellalor.driver.activity.SignInTest;
import com.vellalor.driver.db.ShareData;
import com.vellalor.driver.tool.SoundPlay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** Going on and off duty from the home screen, and what stops it. */
@RunWith(RobolectricTestRunner.class)
public class DutyTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void aLocationFix() {
        // Every test starts from this fix; the relocation test later moves it to 25.650 so that
        // the new position can be told apart from this one.
        Device.fix(25.606, 100.267);
    }

    /**
     * Reaches SoundPlay's private soundPool field by reflection, because the shadow that records
     * loads and plays is only reachable from the SoundPool instance itself. If the field is
     * renamed, getDeclaredField throws NoSuchFieldException and every test using this fails.
     */
    private static ShadowSoundPool sounds() throws Exception {
        Field field = SoundPlay.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        return shadowOf((SoundPool) field.get(SoundPlay.getInstance(null)));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void goingOnAndOffDuty() throws Exception {
        // Account 13800000107 is watched under drivers_online/107, its last three digits, which is
        // the id its online record is expected under.
        MainActivity home = SignInTest.home("13800000107");
        AtomicReference<Object> online = Await.watch("drivers_online/107");
        TextView state = home.findViewById(R.id.index_goWorktv);
        // Marks start, stop and new-order sounds as loaded on the pool's shadow before any click,
        // so the app's play calls come after a reported load; only start and stop are checked
        // below.
        for (int sound : new int[] {R.raw.start_order, R.raw.stop_order, R.raw.new_order}) {
            sounds().notifyResourceLoaded(sound, true); // the device has loaded the three sounds
        }

        home.findViewById(R.id.index_goWork).performClick();
        // The first click on the duty button must turn the watched node into a Map, meaning an
        // online record now exists.
        Await.until("online", () -> online.get() instanceof Map);
        // The record must hold both a g and an l key; a record missing either fails here even
        // though the node exists.
        assertTrue(((Map<String, Object>) online.get()).containsKey("g"));
        assertTrue(((Map<String, Object>) online.get()).containsKey("l"));
        // Is_offline reads 0 while the driver is on duty and 4 after going off, as the second half
        // checks.
        assertEquals("0", ShareData.QueryIs_offline(home));
        Await.until("接单中", () -> "接单中".equals(state.getText().toString()));
        assertTrue(sounds().wasResourcePlayed(R.raw.start_order));
        // The refresh-status button opens a dialog reporting the current state; shownWith finds it
        // by the id of its text view, and its OK button is clicked so the dialog is gone before
        // the second duty click.
        home.findViewById(R.id.index_refreshStatus).performClick();
        Await.settle(0);
        android.app.Dialog check = SignInTest.shownWith(R.id.dialog_jc_offline); // not the menu's announcement prompt
        assertEquals("已上线", ((TextView) check.findViewById(R.id.dialog_jc_offline)).getText().toString());
        check.findViewById(R.id.dialog_jc_ok).performClick();

        // The same button toggles, so a second click takes the driver off duty.
        home.findViewById(R.id.index_goWork).performClick();
        Await.until("offline", () -> "<none>".equals(online.get()));
        assertEquals("4", ShareData.QueryIs_offline(home));
        Await.until("休息中", () -> "休息中".equals(state.getText().toString()));
        assertTrue(sounds().wasResourcePlayed(R.raw.stop_order));
    }

    /** The threads that run the home screen's watch of the order service. */
    private static java.util.Set<Thread> watches() {
        // Collects every thread whose current stack holds a frame from any nested or anonymous
        // class of IndexFragment, whose names start with IndexFragment$. A thread with several
        // such frames is counted once because the result is a set.
        java.util.Set<Thread> found = new java.util.HashSet<>();
        // Thread.getAllStackTraces gives a snapshot, so a thread that starts right after this call
        // is only seen on the next call.
        Thread.getAllStackTraces().forEach((thread, stack) -> {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(IndexFragment.class.getName() + "$")) {
                    found.add(thread);
                }
            }
        });
        return found;
    }

    @Test
    public void leavingTheHomeScreenEndsItsWatchOfTheOrderService() {
        // Taking the threads already present first keeps leftovers from earlier tests in the same
        // JVM from counting as this screen's watch.
        java.util.Set<Thread> before = watches();
        // Builds MainActivity from the intent that sign-in starts, rather than through
        // SignInTest.home, so the controller stays available for the lifecycle calls below.
        org.robolectric.android.controller.ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class,
                SignInTest.next(SignInTest.signIn("13800000107", "123456"))).setup();
        // Waits until at least one matching thread exists that was not there before.
        Await.until("the watch", () -> !before.containsAll(watches()));
        home.pause().stop().destroy();
        // Passes once every matching thread was already present before the screen opened, so an
        // earlier thread that exits in the meantime does not break the check.
        Await.until("the watch ended", () -> before.containsAll(watches()));
    }

    /** Whether going on duty is refused with a dialog that says the words. */
    private static boolean refused(String account, String words) {
        // Each call signs the account in afresh and clicks the duty button once, then lets queued
        // work settle.
        MainActivity home = SignInTest.home(account);
        home.findViewById(R.id.index_goWork).performClick();
        Await.settle(0);
        // Returns true on the first dialog that is still showing, is an AlertDialog and has a
        // message containing the words. String.valueOf turns a null message into the text null
        // rather than throwing.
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
        // Four accounts, each refused for a different reason: an unhandled current order, too low
        // an information-fee balance, too many unreported orders, and a missing work photo.
        // Account 104 is also the one the photo test takes through the upload.
        assertTrue(refused("13800000108", "当前订单尚未处理"));
        assertTrue(refused("13800000103", "信息费不足"));
        assertTrue(refused("13800000109", "未报订单超过限制"));
        assertTrue(refused("13800000104", "工作照"));
    }

    /** The phone's media provider, which the platform asks to scan the file that the camera writes. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true reports the provider as created, so the platform can route calls to
            // it.
            return true;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Answers every provider call with an empty Bundle, so a caller reading the result
            // gets no values rather than null.
            return new Bundle();
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aWorkPhotoTakenCroppedAndUploadedLetsTheDriverOnDuty() {
        // A mounted state lets the app treat external storage as present when it prepares the file
        // the camera writes.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers MediaScanner under MediaStore.AUTHORITY, so media-provider calls made during
        // the photo flow reach it.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        MainActivity home = SignInTest.home("13800000104");
        home.findViewById(R.id.index_goWork).performClick();
        // Accepting the work-photo prompt is what starts the camera.
        SignInTest.answer("您现在无法接单,请先上传您的工作照!", AlertDialog.BUTTON_POSITIVE);
        Intent camera = shadowOf(home).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera result carries no data intent, because the photo is written to a file; the
        // app then asks for a crop.
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(home).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // A blank 300 by 300 bitmap is handed back as the crop's data extra, the image the app
        // then uploads.
        Bitmap face = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        shadowOf(home).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", face));
        Await.until("uploaded", () -> "上传成功".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));

        // The watch starts only after the upload, so the check below sees the record written by
        // the second click.
        AtomicReference<Object> online = Await.watch("drivers_online/104");
        home.findViewById(R.id.index_goWork).performClick();
        Await.until("online", () -> online.get() instanceof Map);
    }

    @Test
    public void relocatingUploadsTheNewPositionOfADriverOnDuty() {
        MainActivity home = SignInTest.home("13800000105");
        // Watches the position child on its own; after the duty click it is expected to hold a
        // list.
        AtomicReference<Object> position = Await.watch("drivers_online/105/l");
        home.findViewById(R.id.index_goWork).performClick();
        Await.until("online", () -> position.get() instanceof java.util.List);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // the app asks for a fix every 10 s
        Device.fix(25.650, 100.280);
        // Clicking the relocate button after the fix has moved should upload the new position.
        home.findViewById(R.id.index_refush).performClick();
        // The position 25.650 is written out as 25.65, so the check looks for that text in the
        // list.
        Await.until("the new position", () -> String.valueOf(position.get()).contains("25.65"));
    }
}
