/*
 * Shows one announcement passed in under myannouncement and, when it is not yet marked read, keeps
 * the user on screen for a ten-second countdown. A Timer ticks once a second off the main thread
 * and posts messages to a handler. The handler counts down on the confirm button and, at zero,
 * lets that button close the screen. Leaving through the back key, the back button or the confirm
 * button after the wait stores the id as read.
 */
package com.vellalor.driver.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.vellalor.driver.R;
import com.vellalor.driver.entity.MyAnnouncement;
import com.vellalor.driver.service.AnnouncementService;
import com.vellalor.driver.tool.BaseActivity;
import com.vellalor.driver.tool.TimeUtils;

import java.util.Timer;
import java.util.TimerTask;

public class AnnouncementDetailActivity extends BaseActivity implements
        View.OnClickListener {

    private String Tag = "AnnouncementDetailActivity";

    private TextView announ_content, announ_title, announ_datetime;

    private TextView announ_ok;

    private String messageid = "";

    /**
     * Stays 0 for announcements already read, so the back checks see a huge elapsed time and let
     * the user leave at once.
     */
    private long comeInDateTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.announdetail_activity);
        MyAnnouncement message = (MyAnnouncement) getIntent()
                .getSerializableExtra("myannouncement");
        findview();
        String ids = AnnouncementService.getAnnouncementInfoToPF(activity);
        if (ids == null)
            ids = "";
        // An empty stored id list means nothing has been read yet, so the countdown starts just as
        // it does for an unread id.
        if (!ids.equals("")) {
            if (!AnnouncementService.isRead(ids, message.getId())) {
                comeInDateTime = System.currentTimeMillis();
                StartTime();
            }
        } else {
            comeInDateTime = System.currentTimeMillis();
            StartTime();
        }
        messageid = message.getId();
        announ_title.setText(message.getTitle());

        String datetime = message.getCreated_at();
        String yy = TimeUtils.datetoDate(datetime,"yyyy-MM-dd HH:mm:ss","yyyy年MM月dd日");
        String hh = TimeUtils.datetoDate(datetime,"yyyy-MM-dd HH:mm:ss","HH:mm:ss");
        announ_datetime.setText(yy + " " + hh);
        announ_content.setText("\t" + message.getContent());
    }

    @Override
    public void onBackPressed() {
        // Within 10000 ms of opening, leaving is refused and the remaining count from time is
        // shown. After that the id is saved as read, even for announcements that were already
        // read.
        if (System.currentTimeMillis() - comeInDateTime < 10000) {
            showMessage("请仔细阅读相关公告。" + "倒计时：" + time + "秒");
        } else {
            AnnouncementService.saveAnnouncementInfoToPF(context, messageid);
            super.onBackPressed();
        }
    }

    private void findview() {
        findViewById(R.id.announ_back).setOnClickListener(this);
        announ_ok = (TextView) findViewById(R.id.announ_ok);
        announ_title = (TextView) findViewById(R.id.announ_title);
        announ_datetime = (TextView) findViewById(R.id.announ_datetime);
        announ_content = (TextView) findViewById(R.id.announ_content);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.announ_back:
                if (System.currentTimeMillis() - comeInDateTime < 10000) {
                    showMessage("请仔细阅读相关公告。" + "倒计时：" + time + "秒");
                } else {
                    AnnouncementService.saveAnnouncementInfoToPF(context,
                            messageid);
                    finish();
                }

                break;

            default:
                break;
        }
    }

    /**
     * Seconds left, starting at 10. The handler decrements it on the main thread, and the timer
     * task reads it to decide when to stop.
     */
    private int time = 10;

    private Timer timer;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops ticks from posting to the handler after the screen is gone.
        if (timer != null) {
            timer.cancel();
        }
    }

    private void StartTime() {
        // The confirm button is only made visible here, when a countdown runs.
        announ_ok.setVisibility(View.VISIBLE);
        timer = new Timer();
        // 指定某个任务执行的时间。第一个参数是指定的任务，第二个参数是首次开始执行的时间，单位是毫秒。之后会按照第三个参数指定的程序周期进行执行。第三个参数的单位也是毫秒。
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                // Runs at once and then every 1000 ms. If each message is handled before the next
                // tick, ten ticks send what 0 and count time from 10 down to 0. The next tick then
                // sends what 1 and cancels both the task and the timer.
                if (time == 0) {
                    Message m = Message.obtain(handler, 1);
                    m.sendToTarget();
                    this.cancel();
                    timer.cancel();
                } else {
                    Message m = Message.obtain(handler, 0);
                    m.sendToTarget();
                }
            }

        }, 0, 1000);
    }

    /**
     * Created without a looper argument, so it runs on the looper of the thread that builds the
     * activity, where the views may be changed.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                System.out.println("公告阅读倒计时:" + time);
                // The label shows the current value and then time drops by one, so it reads 10
                // first and 1 last.
                announ_ok.setText("我已阅读(" + (time--) + ")");
            }
            if (msg.what == 1) {
                announ_ok.setText("我已阅读");
                // Only at zero does the button get a click listener, which saves the id as read
                // and closes the screen.
                announ_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        AnnouncementService.saveAnnouncementInfoToPF(context, messageid);
                        finish();
                    }
                });

            }
        }
    };

}
