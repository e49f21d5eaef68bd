/*
 * Watchdog service: the first start command schedules a Timer task that runs at once and then
 * every 60 seconds, asks ViewUtils.isServiceWork whether OrderService is running and starts it
 * when it is not. The task and timer are created only once, so later start commands add no
 * schedules, and onDestroy cancels the timer.
 */
package com.vellalor.driver.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.vellalor.driver.tool.LogUtil;
import com.vellalor.driver.tool.ViewUtils;

import java.util.Timer;
import java.util.TimerTask;

public class ServiceObsever extends Service {

    private static final String TAG = "ServiceObsever";
    /**
     * Class name handed to ViewUtils.isServiceWork; it spells OrderService's fully qualified class
     * name.
     */
    public static final String SERVICE_NAME_ORDER = "com.vellalor.driver.service.OrderService";
    private static final String SERVICE_NAME_TRACE = "com.baidu.trace.LBSTraceService";
    public static boolean isCheck = false;
    public ServiceObsever() {
    }
    private Timer timer = null;//定时器
    private TimerTask mTimerTask = null;//定时任务
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.showDLog(TAG,"onStartCommand: serviceObserver 系统定时检测");
        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own thread, not the main thread.
                    if ((!ViewUtils.isServiceWork(getApplicationContext(), SERVICE_NAME_ORDER)) ) {
                        startService(new Intent(ServiceObsever.this, OrderService.class));
                    }
                }
            };
        }
        if (timer == null) {
            timer = new Timer();
            timer.schedule(mTimerTask, 0, 60 * 1000);//1分钟检测一次
        }

        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {

        return null;
    }

}
