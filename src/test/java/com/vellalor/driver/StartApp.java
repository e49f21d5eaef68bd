/*
 * Walks the app from SplashActivity to MainActivity under Robolectric and prints each screen's
 * visible texts. On the login screen it signs in with the account and password system properties.
 * Each step waits for the activity the current screen starts, builds it from that intent, and lets
 * its posted work run for three seconds before printing. At most five steps are taken, so a run
 * that never reaches MainActivity stops without failing.
 */
package com.vellalor.driver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.vellalor.driver.activity.LoginActivity;
import com.vellalor.driver.activity.MainActivity;
import com.vellalor.driver.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The start example (README): launches the app from its launcher as a phone would (MyApplication,
 * then SplashActivity), signs in with -Daccount and -Dpassword, and prints each screen that opens
 * with its visible texts, up to the home screen. Run by name; not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        print(screen);
        // Ends at MainActivity or after five transitions, whichever comes first.
        for (int i = 0; i < 5 && !(screen instanceof MainActivity); i++) {
            // A missing property leaves its field empty, and the login screen's own checks decide
            // what follows.
            if (screen instanceof LoginActivity) {
                ((EditText) screen.findViewById(R.id.login_account)).setText(System.getProperty("account", ""));
                ((EditText) screen.findViewById(R.id.login_password)).setText(System.getProperty("password", ""));
                screen.findViewById(R.id.login_submit).performClick();
            }
            Intent[] next = new Intent[1];
            Activity from = screen;
            // The lambda writes its result into an array and reads the copy in from, because
            // locals it uses must be effectively final. The test fails if no screen starts within
            // Await's limit.
            Await.until("the next screen", () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
            screen = Robolectric.buildActivity(activityClass(next[0]), next[0]).setup().get();
            // Three seconds of posted work let the new screen load its data before its texts are
            // printed.
            Await.settle(3000);
            print(screen);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // The class comes from the component's name, so every intent followed here must name
            // an explicit component.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(Activity screen) {
        List<String> texts = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), texts);
        // Prints one line per screen, such as "== LoginActivity: 账号 | 密码 | 登录".
        System.out.println("== " + screen.getClass().getSimpleName() + ": " + String.join(" | ", texts));
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not visible skips its whole subtree, so nothing inside a hidden group is
        // printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field falls back to its hint, so empty inputs still show their prompts.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                texts.add(shown.toString());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
