/*
 * Holds the sign-in scenarios plus the helpers the other activity tests chain together. next polls
 * until a given activity has started another screen and returns that intent. open builds, creates
 * and resumes the target screen from it, so a flow is a series of next and open calls. signIn
 * fills and submits the login form and returns the login screen for next to follow, and home adds
 * a wait for the balance. answer, answerOnceShown and shownWith act on the dialogs Robolectric
 * records as shown.
 */
package com.vellalor.driver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.vellalor.driver.Await;
import com.vellalor.driver.R;
import com.vellalor.driver.tool.Futile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The start and sign-in, through the app as it joins them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /** The next screen the given one opens, waiting for the server's answers. */
    public static Intent next(Activity from) {
        // getNextStartedActivity removes the intent it returns, so the first non-null result is
        // kept in the array rather than read again.
        Intent[] started = new Intent[1];
        Await.until("a screen to open", () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup takes the activity through create, start and resume, so its views and listeners
        // exist when it returns.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    public static Activity signIn(String account, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_account)).setText(account);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_submit).performClick();
        // The login screen is returned instead of the next one, because the server's answer may
        // come later; callers hand it to next.
        return login;
    }

    /** Signs in and waits on the home screen until the driver's data is there. */
    public static MainActivity home(String account) {
        // Every account in these tests signs in with the password "123456".
        MainActivity home = open(MainActivity.class, next(signIn(account, "123456")));
        TextView saving = home.findViewById(R.id.index_saving);
        Await.until("the driver's data", () -> saving.getText().length() > 0);
        return home;
    }

    /** Presses the given button of the shown dialog that says the message. */
    public static void answer(String message, int button) {
        // settle(0) lets queued main-thread work run, so a dialog just requested is shown before
        // the list is read.
        Await.settle(0);
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only an alert still showing whose message equals the text exactly is pressed, and
            // the first match wins.
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                ((AlertDialog) dialog).getButton(button).performClick();
                Await.settle(0);
                return;
            }
        }
        // Throwing instead of returning lets answerOnceShown treat an absent dialog as not shown
        // yet.
        throw new AssertionError("no dialog says " + message);
    }

    /** The shown dialog that holds the view, or null. */
    public static android.app.Dialog shownWith(int viewId) {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(viewId) != null) {
                return dialog;
            }
        }
        return null;
    }

    /** Presses OK on the dialog that says the message once the server's answer shows it. */
    public static void answerOnceShown(String message) {
        // Each poll retries answer, and an AssertionError counts as the dialog not having appeared
        // yet.
        Await.until(message, () -> {
            try {
                answer(message, AlertDialog.BUTTON_POSITIVE);
                return true;
            } catch (AssertionError notYet) {
                return false;
            }
        });
    }

    @Test
    public void aFirstStartGoesFromTheSplashToSignIn() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), next(splash).getComponent().getClassName());
    }

    @Test
    public void signingInReachesTheHomeScreenWithTheBalance() {
        Intent main = next(signIn("13800000101", "123456"));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Sign-in stores the driver id in Futile under "driver_id"; for this account it is "101".
        assertEquals("101", Futile.getValue(RuntimeEnvironment.getApplication(), "driver_id"));
        MainActivity home = open(MainActivity.class, main);
        TextView saving = home.findViewById(R.id.index_saving);
        // The balance arrives after the screen opens, so it is polled until it reads "500".
        Await.until("the balance", () -> "500".equals(saving.getText().toString()));
    }

    @Test
    public void aWrongPasswordOrAnEmptyFieldStaysOnSignIn() {
        Activity login = signIn("13800000101", "wrong");
        Await.until("the server's message", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A rejected password starts no screen.
        assertEquals(null, shadowOf(login).getNextStartedActivity());

        signIn("13800000101", "");
        // With an empty password the toast is checked straight away, with no wait.
        assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theStoredAccountSkipsSignInAtTheNextStart() {
        // A successful sign-in keeps the account, so the next splash goes straight to
        // MainActivity.
        next(signIn("13800000101", "123456"));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), next(splash).getComponent().getClassName());
    }

    @Test
    public void aDriverWithNoSimIsSentToBindItFirst() {
        // Driver id "999" is opened directly on the bind screen; the server refuses it and no
        // screen starts.
        BindSimActivity unknown = open(BindSimActivity.class, new Intent(RuntimeEnvironment.getApplication(), BindSimActivity.class).putExtra("driver_id", "999"));
        unknown.findViewById(R.id.tv_Bind).performClick();
        answer("确定要绑定该SIM卡吗？", AlertDialog.BUTTON_POSITIVE);
        Await.until("the server's refusal", () -> "司机不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(unknown).getNextStartedActivity());

        // This account is sent to BindSimActivity instead of home, and binding then leads on to
        // MainActivity.
        Intent bind = next(signIn("13800000102", "123456"));
        assertEquals(BindSimActivity.class.getName(), bind.getComponent().getClassName());
        BindSimActivity binding = open(BindSimActivity.class, bind);
        binding.findViewById(R.id.tv_Bind).performClick();
        answer("确定要绑定该SIM卡吗？", AlertDialog.BUTTON_POSITIVE);
        assertEquals(MainActivity.class.getName(), next(binding).getComponent().getClassName());
    }

    @Test
    public void logoutClearsTheStoredAccountAndReturnsToSignIn() {
        MainActivity home = open(MainActivity.class, next(signIn("13800000101", "123456")));
        home.findViewById(R.id.main_tab_menu).performClick();
        home.findViewById(R.id.btn_finish).performClick();
        answer("确定要退出吗？", AlertDialog.BUTTON_POSITIVE);
        // Logout leaves the stored account empty, starts sign-in and finishes the home screen.
        assertEquals("", Futile.getValue(home, "account"));
        Intent login = next(home);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(home.isFinishing());
        assertNotNull(login);
    }
}
