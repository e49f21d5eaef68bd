/*
 * Sets up process-wide services when the app starts and keeps the order service running. onCreate
 * schedules a repeating alarm for ServiceObsever, initialises the HTTP client and the other
 * libraries, and starts high-accuracy location updates whose latest good fix is cached in
 * applocation. It then loads three alert sounds into the shared SoundPlay. A minute-tick receiver
 * restarts OrderService whenever it is missing from the running services, and attachBaseContext
 * hands a two-process daemon configuration to DaemonClient before onCreate runs. The location
 * methods rely on startloc having already created locationClient.
 */
package com.vellalor.driver.tool;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;
import android.os.Vibrator;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.OkHttpFinal;
import cn.finalteam.okhttpfinal.OkHttpFinalConfiguration;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.marswin89.marsdaemon.DaemonClient;
import com.marswin89.marsdaemon.DaemonConfigurations;
import com.pgyersdk.crash.PgyCrashManager;
import com.vellalor.driver.R;
import com.vellalor.driver.service.OrderService;
import com.vellalor.driver.service.Receiver1;
import com.vellalor.driver.service.Receiver2;
import com.vellalor.driver.service.Service2;
import com.vellalor.driver.service.ServiceObsever;
import com.telteria.client.Telteria;

import java.io.FileNotFoundException;
import java.util.List;

public class MyApplication extends Application {

	/**
	 * Public so other components can reach the vibrator through the application object; it is set
	 * in onCreate.
	 */
	public Vibrator mVibrator;
	private SoundPlay soundPlayer;
	private String Tag = "MyApplication";

	/**
	 * Created in startloc, so every method below that uses it needs onCreate to have run first.
	 */
	private AMapLocationClient locationClient = null;
	private AMapLocationClientOption locationOption = null;

	/**
	 * Holds the last fix that reported error code 0, and stays null until the first successful
	 * callback.
	 */
	private AMapLocation applocation = null;

	/**
	 * If there is no cached fix and the client is stopped, this restarts location so a later call
	 * can get one. The first call can still return null because fixes arrive asynchronously.
	 */
	public AMapLocation getApplocation() {
		if (applocation == null && !locationClient.isStarted()) {
			locationClient.startLocation();
		}
		return applocation;
	}

	public void setApplocation(AMapLocation applocation) {
		this.applocation = applocation;
	}

	public boolean locationisstart() {
		return locationClient.isStarted();
	}

	@Override
	public void onCreate() {

		super.onCreate();
		initServiceObsever();
		OkHttpFinalConfiguration.Builder builder = new OkHttpFinalConfiguration.Builder();
		OkHttpFinal.getInstance().init(builder.build());

		Telteria.setAndroidContext(this);
		PgyCrashManager.register(this);

		FileUtils.MakeFile(this);
		mVibrator=
				(Vibrator) getApplicationContext().getSystemService(
						Context.VIBRATOR_SERVICE);
		// Must come before any call to getApplocation, locationisstart, stoploc or resumeloc,
		// since all of them dereference locationClient.
		startloc();
		// The system sends the time tick once a minute, which sets how often MyBroadcastReceiver
		// checks the service.
		registerReceiver(new MyBroadcastReceiver(), new IntentFilter(Intent.ACTION_TIME_TICK));
		// If one sound fails to load, the remaining put calls are skipped and a toast reports the
		// failure. The rest of startup has already run and is not undone.
		try {
			// 获取声音对象
			soundPlayer = SoundPlay.getInstance(this);
			// 加载音原
			soundPlayer.put("上班", R.raw.start_order);
			soundPlayer.put("下班", R.raw.stop_order);
			soundPlayer.put("订单", R.raw.new_order);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Toast.makeText(this,"抱歉,遇到错误程序启动失败！", Toast.LENGTH_LONG).show();
		}

	}

	private void startloc(){
		locationClient = new AMapLocationClient(this);
		locationOption = new AMapLocationClientOption();
		locationClient.setLocationListener(appgdlistener);
		locationOption
				.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// 10000 ms, so a new fix is requested about every ten seconds.
		locationOption.setInterval(10000);
		locationClient.setLocationOption(locationOption);
		locationClient.startLocation();

	}


	private AMapLocationListener appgdlistener = new AMapLocationListener() {

		@Override
		public void onLocationChanged(AMapLocation amapLocation) {

			// Null or failed fixes are dropped, so applocation keeps the last good position
			// instead of being cleared.
			if (amapLocation != null
					&& amapLocation.getErrorCode() == 0) {
				Constants.inUseSatellite = amapLocation.getSatellites();
				setApplocation(amapLocation);

			}
		}
	};
	public void stoploc(){
		locationClient.stopLocation();
	}

	public void resumeloc(){

		// Starts the client only when it is stopped, so repeated calls do not restart an active
		// client.
		if (!locationClient.isStarted()){
			locationClient.startLocation();
		}
	}

	@Override
	public void onTerminate() {
		LogUtil.showELog(Tag, "程序终止了");
		stoploc();
		super.onTerminate();
	}
	/**
	 * 服务监控
	 */
	public void initServiceObsever() {

		startService(new Intent(getApplicationContext(), ServiceObsever.class));
		AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent itime = new Intent(this, ServiceObsever.class);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent on every call, so
		// a second call replaces the alarm instead of adding another one.
		PendingIntent obsever = PendingIntent.getService(this, 0, itime,
				PendingIntent.FLAG_UPDATE_CURRENT);
		long next = SystemClock.elapsedRealtime();
		// The first run is immediate, then it repeats every 60 * 1000 = 60000 ms. The wakeup type
		// fires even while the device sleeps.
		alarm.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				next, 60 * 1000, obsever);
	}
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// This runs before onCreate. When no configuration is returned, no DaemonClient is made
		// and mDaemonClient stays null.
		if (createDaemonConfigurations() != null){
			mDaemonClient = new DaemonClient(createDaemonConfigurations());
			mDaemonClient.onAttachBaseContext(base);
		}

	}

	private DaemonConfigurations createDaemonConfigurations() {
		DaemonConfigurations configs = null;
		// Build.VERSION.SDK holds the API level as text. On level 23 the empty branch leaves
		// configs null, so the daemon is not set up.
		if (Build.VERSION.SDK.equals("23")){ // 把sdk 换成23 就是屏蔽这个
		}else{
			try{
				// Each entry names a process, the service class and the receiver class for that
				// process. Both entries are passed to DaemonConfigurations together with the
				// listener.
				DaemonConfigurations.DaemonConfiguration configuration1 = new DaemonConfigurations.DaemonConfiguration(
						"com.vellalor.driver:driverMain",
						OrderService.class.getCanonicalName(),
						Receiver1.class.getCanonicalName());
				DaemonConfigurations.DaemonConfiguration configuration2 = new DaemonConfigurations.DaemonConfiguration(
						"com.vellalor.driver:driverObsever",
						Service2.class.getCanonicalName(),
						Receiver2.class.getCanonicalName());
				DaemonConfigurations.DaemonListener listener = new MyDaemonListener();

				configs = new DaemonConfigurations(configuration1, configuration2, listener);

			} catch (Exception e) {
				// Any failure leaves configs null, which attachBaseContext treats as having no
				// daemon.
				e.printStackTrace();

			}
		}

		return configs;
	}
	/**
	 * All three callbacks are empty, so daemon events cause no action here.
	 */
	class MyDaemonListener implements DaemonConfigurations.DaemonListener {
		@Override
		public void onPersistentStart(Context context) {

		}

		@Override
		public void onDaemonAssistantStart(Context context) {

		}

		@Override
		public void onWatchDaemonDaed() {

		}
	}
	private DaemonClient mDaemonClient;

	public class  MyBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {

			if(intent.getAction().equals(Intent.ACTION_TIME_TICK)){

				ActivityManager myManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
				// Integer.MAX_VALUE requests every running service, so no cap can hide
				// OrderService from the check.
				List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(Integer.MAX_VALUE);
				boolean isServiceRunning = false;
				for (int i = 0; i < runningService.size(); i++) {
					// Compares the fully qualified class name, so a service with the same simple
					// name in another package does not match.
					if  ("com.vellalor.driver.service.OrderService".equals ( runningService.get ( i ).service.getClassName () )) {
						isServiceRunning = true;
					}
				}
				// The start is skipped when the service was found, so an already running service
				// does not get a start call every minute.
				if (!isServiceRunning) {

					Intent i = new Intent(context, OrderService.class);
					context.startService(i);
				}
			}
		}
	}

}
