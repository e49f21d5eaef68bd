package com.vellalor.driver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.vellalor.driver.Await;
import com.vellalor.driver.R;
import com.vellalor.driver.service.AnnouncementService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Screens of the driver's menu: announcements with their read marks, feedback. */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

    private static MainActivity menu() {
        MainActivity home = SignInTest.open(MainActivity.class, SignInTest.next(SignInTest.signIn("13800000101", "123456")));
        home.findViewById(R.id.main_tab_menu).performClick();
        return home;
    }

    @Test
    public void readingAnAnnouncementMarksItRead() throws Exception {
        MainActivity home = menu();
        home.findViewById(R.id.message_ico).performClick();
        AnnouncementActivity list = SignInTest.open(AnnouncementActivity.class, SignInTest.next(home));
        ListView items = list.findViewById(R.id.announce_listview);
        Await.until("the announcements", () -> items.getAdapter().getCount() == 10);
        items.getAdapter().getView(0, null, items).performClick();
        Intent detailIntent = SignInTest.next(list);
        AnnouncementDetailActivity detail = SignInTest.open(AnnouncementDetailActivity.class, detailIntent);
        assertEquals("公告1", ((TextView) detail.findViewById(R.id.announ_title)).getText().toString());

        detail.onBackPressed();
        assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast().startsWith("请仔细阅读相关公告"));
        Thread.sleep(10100); // it must stay open ten seconds
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        detail.onBackPressed();
        assertEquals("1,", AnnouncementService.getAnnouncementInfoToPF(detail));
    }

    @Test
    public void feedbackIsRefusedEmptyAndSentWithText() {
        MainActivity home = menu();
        home.findViewById(R.id.feedback_ico).performClick();
        FeedBackActivity feedback = SignInTest.open(FeedBackActivity.class, SignInTest.next(home));
        feedback.findViewById(R.id.btn_Submit).performClick();
        SignInTest.answer("内容不能为空!", AlertDialog.BUTTON_POSITIVE);
        ((TextView) feedback.findViewById(R.id.edit_feedBack)).setText("导航不准");
        feedback.findViewById(R.id.btn_Submit).performClick();
        Await.until("sent", () -> {
            try {
                SignInTest.answer("反馈已提交,谢谢！", AlertDialog.BUTTON_POSITIVE);
                return true;
            } catch (AssertionError notYet) {
                return false;
            }
        });
        assertTrue(feedback.isFinishing());
    }
}
