/*
 * Drives the screens of the driver's menu. Each test signs in through SignInTest, opens the menu
 * tab on MainActivity, clicks an entry and builds the activity that click starts. Results are
 * checked through dialogs answered with SignInTest helpers, the latest toast, whether the screen
 * finishes, and values another client reads from the server with Await.watch. The announcement
 * test also needs a real wait of more than ten seconds.
 */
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
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** Screens of the driver's menu: announcements with their read marks, feedback, complaints, order files. */
@RunWith(RobolectricTestRunner.class)
public class MenuScreensTest {

    /**
     * Every test starts from a fresh sign-in of the same account; SignInTest.next takes the screen
     * that the sign-in started.
     */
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
        // This account is expected to have ten announcements.
        Await.until("the announcements", () -> items.getAdapter().getCount() == 10);
        items.getAdapter().getView(0, null, items).performClick();
        Intent detailIntent = SignInTest.next(list);
        AnnouncementDetailActivity detail = SignInTest.open(AnnouncementDetailActivity.class, detailIntent);
        assertEquals("公告1", ((TextView) detail.findViewById(R.id.announ_title)).getText().toString());

        detail.onBackPressed();
        // Leaving before the required time shows this toast, and the announcement is not marked
        // read.
        assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast().startsWith("请仔细阅读相关公告"));
        // Both the wall clock and the main looper's clock are moved past ten seconds before the
        // second back press.
        Thread.sleep(10100); // it must stay open ten seconds
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        detail.onBackPressed();
        // Read announcements are kept as ids each followed by a comma, so reading announcement 1
        // gives "1,".
        assertEquals("1,", AnnouncementService.getAnnouncementInfoToPF(detail));
    }

    @Test
    public void feedbackIsRefusedEmptyAndSentWithText() {
        MainActivity home = menu();
        home.findViewById(R.id.feedback_ico).performClick();
        FeedBackActivity feedback = SignInTest.open(FeedBackActivity.class, SignInTest.next(home));
        feedback.findViewById(R.id.btn_Submit).performClick();
        // An empty submit must raise this dialog; it is answered with the positive button.
        SignInTest.answer("内容不能为空!", AlertDialog.BUTTON_POSITIVE);
        ((TextView) feedback.findViewById(R.id.edit_feedBack)).setText("导航不准");
        feedback.findViewById(R.id.btn_Submit).performClick();
        // Sent feedback is confirmed with this message, and the screen then finishes.
        SignInTest.answerOnceShown("反馈已提交,谢谢！");
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void complaintsNeedAPhoneAndAReasonAndAreSent() {
        MainActivity home = menu();
        home.findViewById(R.id.complaint_ico).performClick();
        ComplaintsActivity complaint = SignInTest.open(ComplaintsActivity.class, SignInTest.next(home));
        complaint.findViewById(R.id.complaints_submit).performClick();
        // The phone is checked before the reason: with both empty, only the phone error appears.
        SignInTest.answer("电话不能为空!", AlertDialog.BUTTON_POSITIVE);
        ((TextView) complaint.findViewById(R.id.complaints_phone)).setText("13900000001");
        complaint.findViewById(R.id.complaints_submit).performClick();
        SignInTest.answer("原因不能为空!", AlertDialog.BUTTON_POSITIVE);
        ((TextView) complaint.findViewById(R.id.complaints_content)).setText("乘客醉酒闹事");
        complaint.findViewById(R.id.complaints_submit).performClick();
        SignInTest.answerOnceShown("投诉已提交,谢谢!");
        assertTrue(complaint.isFinishing());
    }

    @Test
    public void anOrdersFilesAreUploadedByItsNumber() throws Exception {
        MainActivity home = menu();
        home.findViewById(R.id.upfile_ico).performClick();
        UpOrdFileActivity upload = SignInTest.open(UpOrdFileActivity.class, SignInTest.next(home));
        TextView number = upload.findViewById(R.id.upfile_id);
        upload.findViewById(R.id.upfile_ok).performClick();
        // Submitting with no order number shows this toast and sends nothing.
        assertEquals("请输入订单单号", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        number.setText("570");
        upload.findViewById(R.id.upfile_ok).performClick();
        // A number with no files under it is refused with this toast.
        assertEquals("文件不存在。", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

        // The files are looked up by order number in driverTraction on external storage, as
        // 公里数570.txt and 轨迹570.txt.
        java.io.File dir = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "driverTraction");
        dir.mkdirs(); // as a trip's meter leaves them
        java.nio.file.Files.writeString(new java.io.File(dir, "公里数570.txt").toPath(), "0.3\n");
        java.nio.file.Files.writeString(new java.io.File(dir, "轨迹570.txt").toPath(), "25.606,100.267\n");
        // The watch starts before the upload, so the server's record of the files can be seen
        // arriving.
        AtomicReference<Object> files = Await.watch("backend/uploads/trace/570");
        upload.findViewById(R.id.upfile_ok).performClick();
        Await.until("uploaded", upload::isFinishing);
        assertEquals("上传成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Both files must be kept under the order's upload path.
        Await.until("both files kept", () -> files.get() instanceof Map && ((Map<?, ?>) files.get()).size() == 2);
    }

    @Test
    public void theSpareScreenOpensAndGoesBack() {
        // Opened directly with an explicit intent; its back button must finish it.
        AActivity spare = SignInTest.open(AActivity.class, new Intent(RuntimeEnvironment.getApplication(), AActivity.class));
        spare.findViewById(R.id.back).performClick();
        assertTrue(spare.isFinishing());
    }
}
