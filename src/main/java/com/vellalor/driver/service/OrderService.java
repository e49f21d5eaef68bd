/*
 * Keeps a driver's position in a Telteria database: a Handler loop reads MyApplication's location
 * every 5 seconds and passes it to updateLocation for the online node when the status is "0" or
 * the busy node otherwise, stopping itself on status "4" or "5". Three ContentObservers copy
 * status, driver id and current order id from a content provider into fields. A status change
 * restarts a stopped loop and removes the driver from whichever nodes the new status does not use.
 * While online, a current-order listener notifies and opens NewOrderActivity for each order id
 * unlike the last one, and onDestroy starts the service again.
 */
package com.vellalor.driver.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.vellalor.driver.R;
import com.vellalor.driver.activity.MainActivity;
import com.vellalor.driver.activity.NewOrderActivity;
import com.vellalor.driver.db.ShareData;
import com.vellalor.driver.geomap.BdUtils;
import com.vellalor.driver.tool.FileUtils;
import com.vellalor.driver.tool.LogUtil;
import com.vellalor.driver.tool.MyApplication;
import com.vellalor.driver.tool.NetworkUtil;
import com.vellalor.driver.tool.TimeUtils;
import com.vellalor.driver.tool.TelteriaController;
import com.telteria.client.DataSnapshot;
import com.telteria.client.ValueEventListener;
import com.telteria.client.Telteria;
import com.telteria.client.TelteriaError;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OrderService extends Service {
    private static final String Tag="OrderService";
    /**
     * Authority of the content provider; bindDBChange builds the three observed URIs from it.
     */
    private static  final String providerURI="com.anxin.driver.provider.myprovider";
    /**
     * Id of the order last opened or read from ShareData; curorder_listener ignores a value equal
     * to it, so the same order does not open NewOrderActivity twice. It also forms part of the
     * first argument of every FileUtils.writefile call here.
     */
    private String orderId="";
    private Context context;

    public Intent intent=null;

    /**
     * True while the loop is posted or scheduled. The runnable clears it when it stops on status
     * "4" or "5", and onStartCommand and the status observer repost only when it is false.
     */
    private boolean mapOpen=false;
    private Handler handler;
    /**
     * Both are strings from ShareData. In is_offline, "0" selects the online node, "4" and "5"
     * stop the loop and every other value selects the busy node; a driver_id of "0" counts as no
     * driver.
     */
    public String driver_id=null;
    public String is_offline=null;
    private Runnable runnable=null;

    /**
     * Created by the first tick that sees a driver id other than null and "0", then kept, so
     * connectedRefListener is attached once.
     */
    private Telteria connectedRef=null;
    /**
     * Counts connection callbacks that were either connected or disconnected with no network;
     * toasts appear only once it has reached 2. For example connected, connected, then
     * disconnected without network shows a toast only on the third callback.
     */
    private  int omit=0;
    private  Toast toast=null;
    ValueEventListener connectedRefListener = new ValueEventListener() {
        // Reacts to the connection flag: a reconnect, or a drop while the device still has
        // network, calls updataforwild to re-register disconnect cleanup and, when online, push
        // the position.
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            if(snapshot != null && snapshot.getValue() != null) {
                // Any earlier toast is cancelled before a new one is shown; the first time, a bare
                // Toast is made so that later calls have one to cancel.
                if(toast==null){
                    toast=new Toast(context);
                }else {
                    toast.cancel();
                }
                // Unboxing here depends on the non-null value checked above.
                boolean connected = snapshot.getValue(Boolean.class);
                if (connected) {
                    System.out.println("connected");
                    if(omit != 0 && omit !=1) {
                        (toast = Toast.makeText(context, "连接正常", Toast.LENGTH_SHORT)).show();
                        TelteriaController.addDisconnect(driver_id);
                    }
                    omit++;
                    updataforwild();
                } else {
                    // A false flag while NetworkUtil still reports network is handled like a
                    // connection: omit is left alone and no toast is shown.
                    if(!NetworkUtil.isNetAvailable(context)) {
                        System.out.println("not connected");
                        if(omit != 0 && omit !=1) {
                            (toast = Toast.makeText(context, "断开连接", Toast.LENGTH_SHORT)).show();
                        }
                        omit++;
                    }else{
                        updataforwild();
                    }
                }
            }
        }
        @Override
        public void onCancelled(TelteriaError error) {
            System.err.println("Listener was cancelled");
        }
    };

    public boolean is_secure_confirm_online=false;//在线确认
    public boolean is_secure_confirm_busy=false;//空闲确认
    String time;
    /**
     * Position of the last upload; 0.0 means none yet, so updateLocation uploads the next fix
     * straight away. New-order handling and a status change both reset it to 0.0.
     */
    private double lastLatitudeUpdate=0.0;//上次在线上传纬度
    private double lastLongitudeUpdate=0.0;//上次在线上传经度
    /**
     * Position seen on the previous tick, used by updateLocation to measure how far a single tick
     * jumped.
     */
    private double preLatitudeUpdate=0.0;//前一次纬度
    private double preLongitudeUpdate=0.0;//前一次经度
    /**
     * Reference that TelteriaController.queryfreshOrder returns on each online tick;
     * curorder_listener is attached to or removed from it.
     */
    private Telteria order_id_current=null;
    private ValueEventListener curorder_listener = new ValueEventListener() {
        // Treats a value that is non-empty, not the text "null" and different from orderId as a
        // new order: it posts a notification, detaches itself, clears the last-upload pair and
        // opens NewOrderActivity. Any other value, including the id already in orderId, calls
        // TelteriaController.removecurrentorder. For example with orderId "A", a value "B" opens
        // order B and sets orderId to "B"; a second "B" then goes to removecurrentorder.
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            LogUtil.showDLog("order_id_current","监听订单回调");
            if(dataSnapshot!=null&&dataSnapshot.getValue()!=null){
                String curordid= dataSnapshot.getValue(String.class);
                if(curordid!=null&&!curordid.equals("")&&!curordid.equals("null")&&!curordid.equals(orderId)){
                    getnoti(curordid);
                    if(curorder_listener!=null&&order_id_current!=null){
                        order_id_current.removeEventListener(curorder_listener);
                    }
                    LogUtil.showDLog(Tag, "orderId>>>>"+orderId+">>>>" + dataSnapshot.getValue().toString());
                    // Zeroing the last-upload pair makes the next updateLocation upload without
                    // the distance checks.
                    lastLongitudeUpdate=0.0;
                    lastLatitudeUpdate=0.0;
                    Intent intent = new Intent(context, NewOrderActivity.class);
                    intent.putExtra("orderid", curordid);
                    // Android requires NEW_TASK when a Service context starts an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    // Set last, so only a later, different id opens another activity.
                    orderId=curordid;
                }else {
                    TelteriaController.removecurrentorder(driver_id);
                }

            }else {
                TelteriaController.removecurrentorder(driver_id);
            }

        }

        @Override
        public void onCancelled(TelteriaError telteriaError) {
            if(order_id_current!=null){
                order_id_current.removeEventListener(curorder_listener);
            }
        }
    };
    /**
     * Replaced on every tick with a fresh reference to the online or busy node.
     */
    Telteria vellalor=null;
    /**
     * Number of ticks updateLocation has held back a far position, from 1 to 6.
     */
    private int count=1;
    /**
     * Returns null, so clients can only start this service, not bind to it.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }
    @Override
    public void onCreate() {
        // The context field must be set before the observers are registered and the first tick is
        // posted.
        context = this;
        bindDBChange();
        initStartTimer();
        super.onCreate();
    }


    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    /**
     * Each start command logs, then restarts a stopped loop, builds it if it never existed, or
     * only logs when it is running. A restart while the status is still "4" or "5" runs one tick
     * that stops the loop again. START_STICKY asks Android to recreate the service after it is
     * killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        updateTimeStamp();
        FileUtils.writefile("公里数"+orderId,time+"OrderService Service重新被唤醒"+" \n");
        if(!mapOpen&&runnable!=null){
            mapOpen=true;
            handler.post(runnable);
            FileUtils.writefile("公里数"+orderId,time+"OrderService handler已关闭，重新开启"+" \n");
        }else if(runnable==null){
            initStartTimer();
            FileUtils.writefile("公里数"+orderId,time+"OrderServicerunable 已被销毁"+" \n");
        }else if(mapOpen){
            FileUtils.writefile("公里数"+orderId,time+"OrderServicerunable 存活 在运行"+" \n");
        }
        return START_STICKY;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);

    }

    @Override
    public void onDestroy() {
        updateTimeStamp();
        FileUtils.writefile("公里数"+orderId,time+" Service已被销毁"+" \n");
        super.onDestroy();
        stopForeground(true);
        // The service asks to be started again before it releases its listeners, handler callbacks
        // and observers.
        Intent localIntent = new Intent();
        localIntent.setClass(this, OrderService.class); //销毁时重新启动Service
        this.context.startService(localIntent);
        // The order listener is set to null here, so this instance cannot reattach it afterwards.
        if(order_id_current!=null&&curorder_listener!=null){
            order_id_current.removeEventListener(curorder_listener);
            order_id_current=null;
            curorder_listener=null;
        }

        if (handler != null) {
            handler.removeCallbacks(runnable);
        }

        if(connectedRef!=null){
            connectedRef.removeEventListener(connectedRefListener);
            connectedRefListener=null;
        }
        getContentResolver().unregisterContentObserver(isOffLineObserver);
        getContentResolver().unregisterContentObserver(driverIdObserver);
        getContentResolver().unregisterContentObserver(orderCurrentObserver);

    }
    /*每5秒上传一次坐标，在线写入online表，其余写入busy表*/
    public void initStartTimer(){
        // Reloads status, driver id and order id from ShareData; a failed query is printed and
        // leaves that value and the ones after it unchanged.
        try {
            is_offline = ShareData.QueryIs_offline(context);
            driver_id = ShareData.QueryDriverId(context);
            orderId = ShareData.QueryOrdercurrent(context);
        }catch (Exception e){
            e.printStackTrace();
        }
        // The handler and runnable are built only on the first call; later calls reuse them and
        // post the runnable again.
        if(handler==null){
            handler=new Handler();
            runnable=new Runnable() {
                @Override
                public void run() {
                    // Attaches the connection listener once, on the first tick with a usable
                    // driver id.
                    if(connectedRef==null&&driver_id!=null&&!"0".equals(driver_id)){
                        try {
                            connectedRef = new Telteria("https://qilindaijia.wilddogio.com/.info/connected");
                            connectedRef.addValueEventListener(connectedRefListener);
                        }catch (Exception e){
                            e.printStackTrace();
                        }

                    }
                    updateTimeStamp();
                    // Without a location in MyApplication both coordinates become 0.0, which
                    // updateLocation treats as no fix.
                    if(((MyApplication)getApplication()).getApplocation()!=null){
                        curLatitude=((MyApplication)getApplication()).getApplocation().getLatitude();
                        curLongitude= ((MyApplication)getApplication()).getApplocation().getLongitude();
                    }else {
                        curLatitude=0.0;
                        curLongitude=0.0;
                    }
                    // Runs on every tick before the status check, so a non-online status also
                    // detaches the order listener.
                    freshOrderListener();
                    LogUtil.showELog(Tag, "nowIsOffline>>>>is_offline:" + is_offline);

                    if ("0".equals(is_offline)) {//在线
                        LogUtil.showELog(Tag, "nowIsOffline>>>is_offline:" + "DRIVER_STATUS_WORK");
                        vellalor = new Telteria("https://qilindaijia.wilddogio.com/drivers_online/");
                        updateLocation(vellalor);
                        FileUtils.writefile("公里数"+orderId,time+"OrderService 更新online表位置"+" \n");
                    } else {
                        // On "4" or "5" the tick returns without rescheduling and clears mapOpen,
                        // so only onStartCommand or the status observer can restart the loop.
                        if("4".equals(is_offline)||"5".equals(is_offline)){
                            FileUtils.writefile("公里数"+orderId,time+"OrderService 条件不满足，主动停止handler"+" \n");
                            handler.removeCallbacks(runnable);
                            mapOpen=false;
                            return;
                        }
                        vellalor= new Telteria("https://qilindaijia.wilddogio.com/drivers_busy/");
                        updateLocation(vellalor);
                        FileUtils.writefile("公里数"+orderId,time+"OrderService 更新busy表位置"+" \n");
                    }
                    // Rescheduled after the work is done, so ticks are 5 seconds apart plus the
                    // time a tick takes.
                    handler.postDelayed(runnable,5000);
                }
            };
        }
        // The first tick runs as soon as the handler's thread is free.
        handler.post(runnable);
        mapOpen=true;
    }

    /**
     * Needs a driver id other than null, "0" or empty. It registers onDisconnect removal of the
     * driver's entries in both the online and busy nodes, then, if the status is "0", uploads the
     * current position through uponlineLocation.
     */
    private void updataforwild() {
        if(driver_id!=null&&!driver_id.equals("0")&&!driver_id.equals("")){
            // The status is read from ShareData only if no value is held yet.
            if(is_offline==null){
                try {
                    is_offline=ShareData.QueryIs_offline(context);
                }catch (Exception e){
                    LogUtil.showELog(Tag,"共享数据查询失败！");
                    e.printStackTrace();
                }
            }
            try {
                Telteria telteria = new Telteria("https://qilindaijia.wilddogio.com/drivers_online/");
                telteria.child(driver_id).onDisconnect().removeValue();
                Telteria telteria_busy = new Telteria("https://qilindaijia.wilddogio.com/drivers_busy/");
                telteria_busy.child(driver_id).onDisconnect().removeValue();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (is_offline.equals("0")) {
                try {
                    // The current position is sent and kept as the last-upload pair.
                    TelteriaController.uponlineLocation(driver_id, curLatitude, curLongitude);
                    lastLatitudeUpdate = curLatitude;
                    lastLongitudeUpdate = curLongitude;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Removes the driver from the nodes the new status does not use: "0" removes only busy, "4"
     * and "5" remove both, and any other value removes only online. For example status "2" calls
     * removeFromOnline alone.
     */
    private void isOfflineChange() {
        if (is_offline.equals("0")) {
            removeFromBusy();
        } else if(!is_offline.equals("4")&&!is_offline.equals("5")){
            removeFromOnline();
        }else{
            removeFromBusy();
            removeFromOnline();
        }
    }

    /**
     * Deletes the driver's busy entry; when the completion reports an error it calls itself again,
     * repeating until a removal reports no error.
     */
    public void removeFromBusy(){
        try {
            ref = new Telteria("https://qilindaijia.wilddogio.com/drivers_busy/");
            ref.child(driver_id).removeValue(new Telteria.CompletionListener() {
                @Override
                public void onComplete(TelteriaError telteriaError, Telteria telteria) {
                    LogUtil.showELog("OrderService","change-remove-busy>>>"+telteria.toString());
                    if (telteriaError != null) {
                        removeFromBusy();
                        LogUtil.showELog("OrderService","change-remove>>>"+telteriaError.toString());
                }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Shared by both remove methods and overwritten by each call.
     */
    Telteria ref;
    /**
     * Does for the online node what removeFromBusy does for the busy node, also retrying on each
     * reported error.
     */
    public void removeFromOnline(){
        try {
            ref = new Telteria("https://qilindaijia.wilddogio.com/drivers_online/");
            ref.child(driver_id).removeValue(new Telteria.CompletionListener() {
                @Override
                public void onComplete(TelteriaError telteriaError, Telteria telteria) {
                    LogUtil.showELog("OrderService","change-remove-online>>"+driver_id+";"+telteria.toString());
                    if (telteriaError != null) {
                        removeFromOnline();
                        LogUtil.showELog("OrderService","change-remove"+telteriaError.toString());
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Filled on each tick from MyApplication; 0.0 means no fix.
     */
    private double curLatitude=0.0;//目前纬度
    private double curLongitude=0.0;//目前经度
    /**
     * A zero coordinate skips everything and the first fix after a reset uploads at once. After
     * that, the distance from the last upload and the jump since the previous tick decide whether
     * to upload, and any exception uploads the position anyway.
     */
    public void updateLocation(Telteria vellalor){
        if(curLatitude==0.0||curLongitude==0.0){
            return;
        }
        try {
            // Zero last-upload values mark a fresh start after startup, a new order or a status
            // change; count goes back to 1.
            if(lastLatitudeUpdate==0.0||lastLongitudeUpdate==0.0){
                lastLatitudeUpdate=curLatitude;
                lastLongitudeUpdate=curLongitude;
                preLatitudeUpdate=curLatitude;
                preLongitudeUpdate=curLongitude;
                LogUtil.showELog(Tag, "updateLocation>>>>>"+"lastLatitudeUpdate>>>>" + lastLatitudeUpdate+"lastLongitudeUpdate"+lastLongitudeUpdate+"driver_id>>>"+driver_id);
                TelteriaController.updriverLocation(vellalor, driver_id, curLatitude, curLongitude);
                FileUtils.writefile("公里数"+orderId,time+"OrderServiceupdriverLocation first"+" 当前坐标 lat" + curLatitude + ", lng" + curLongitude + "\n");
                count=1;
            }else{
                // lac is the distance in km from the last upload, lac_one the jump since the
                // previous tick.
                double lac = BdUtils.getDistancekm(lastLatitudeUpdate, lastLongitudeUpdate, curLatitude, curLongitude);
                double lac_one = BdUtils.getDistancekm(preLatitudeUpdate, preLongitudeUpdate, curLatitude, curLongitude);
                // An exact repeat of the uploaded position sends nothing.
                if (lastLatitudeUpdate == curLatitude && lastLongitudeUpdate == curLongitude) {
                } else {
                    // A jump of 175 m or more in one tick is not uploaded, but the previous-tick
                    // pair still moves to it below.
                    if(lac_one<0.175){
                        // Within 20 m of the last upload nothing is sent and the hold-back counter
                        // restarts.
                        if (lac < 0.02) {
                            count=1;
                        } else if(lac > 0.2*count&&count<6) {
                            if(count==5){
                                lastLatitudeUpdate = curLatitude;
                                lastLongitudeUpdate = curLongitude;
                                TelteriaController.updriverLocation(vellalor, driver_id, curLatitude, curLongitude);
                                FileUtils.writefile("公里数"+orderId,time+"OrderService 当前坐标 lat" + curLatitude + ", lng" + curLongitude + "\n");
                            }
                            count++;
                            // This return skips the update of the previous-tick pair, so the next
                            // jump is still measured from before the held-back position.
                            return;
                        }else {
                            count=1;
                            updateTimeStamp();
                            lastLatitudeUpdate = curLatitude;
                            lastLongitudeUpdate = curLongitude;
                            TelteriaController.updriverLocation(vellalor, driver_id, curLatitude, curLongitude);
                        }
                    }
                }
            }
            // Skipped when the hold-back branch returns early.
            preLatitudeUpdate=curLatitude;
            preLongitudeUpdate=curLongitude;
        }catch (Exception e){
            e.printStackTrace();
            TelteriaController.updriverLocation(vellalor, driver_id, curLatitude, curLongitude);
        }
    }


    /**
     * Runs when the status row changes: it clears the last-upload pair so the next fix uploads at
     * once, reloads status and driver id, reposts a stopped loop, attaches or detaches the order
     * listener, and removes the driver from the node it no longer uses.
     */
    private  class  IsOffLineProviderObserver extends ContentObserver{
           public IsOffLineProviderObserver(Handler handler) {
            super(handler);
     }
        @Override
      public void onChange(boolean selfChange) {
            super.onChange(selfChange);
          is_secure_confirm_busy=false;
          is_secure_confirm_online=false;
          lastLatitudeUpdate=0.0;
          lastLongitudeUpdate=0.0;
          try {
              is_offline= ShareData.QueryIs_offline(context);
              FileUtils.writefile("isOffline","isOffline:"+ is_offline);
              driver_id=ShareData.QueryDriverId(context);
                if(!mapOpen){
                    handler.post(runnable);
                    mapOpen=true;
                }
              if(is_offline.equals("0")){
                  if(order_id_current!=null){
                      order_id_current.addValueEventListener(curorder_listener);
                  }
              }else {
                  if(order_id_current!=null&&curorder_listener!=null){
                      order_id_current.removeEventListener(curorder_listener);
                  }
              }
              isOfflineChange();

          }catch (Exception e){

          }
        }
     }

    /**
     * Keeps driver_id in step with the provider's driver row.
     */
    private  class  driverIdProviderObserver extends ContentObserver{
        public driverIdProviderObserver(Handler handler) {
            super(handler);
        }
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            try {
                driver_id=ShareData.QueryDriverId(context);
            }catch (Exception e){

            }
        }
    }
    /**
     * Keeps orderId in step with the provider's current-order row, so the listener's duplicate
     * check uses the stored order.
     */
    private  class  orderCurrentProviderObserver extends ContentObserver{
        public orderCurrentProviderObserver(Handler handler) {
            super(handler);
        }
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            try {
                orderId=ShareData.QueryOrdercurrent(context);
            }catch (Exception e){

            }
        }
    }

    /**
     * All three observers use notifyForDescendants = true, so changes under child paths also fire.
     * onDestroy unregisters them.
     */
    private ContentObserver isOffLineObserver, driverIdObserver, orderCurrentObserver;

    /**
     * Each observer gets a Handler on the calling thread, so onChange runs on the main thread
     * alongside the timer loop.
     */
    private  void  bindDBChange(){
        ContentResolver resolver=context.getContentResolver();
        Uri isOffLineUri= Uri.parse("content://"+providerURI+"/person1/1");
        Uri driverIdUri= Uri.parse("content://"+providerURI+"/person/1");
        Uri orderCurrentUri= Uri.parse("content://"+providerURI+"/order_current");
        resolver.registerContentObserver(isOffLineUri, true, isOffLineObserver = new IsOffLineProviderObserver(new Handler()));
        resolver.registerContentObserver(driverIdUri, true, driverIdObserver = new driverIdProviderObserver(new Handler()));
        resolver.registerContentObserver(orderCurrentUri, true, orderCurrentObserver = new orderCurrentProviderObserver(new Handler()));
    }
    /**
     * Called on every 5-second tick while online. It re-queries the driver id and reattaches the
     * order listener through TelteriaController.
     */
    public  void  freshOrderListener(){
        // The tick calls this for every status; any status other than "0" detaches the listener
        // from the last reference.
        if("0".equals(is_offline)){
            LogUtil.showELog(Tag,"00000");
            try {
                driver_id=ShareData.QueryDriverId(context);
                // The order reference is replaced by whatever TelteriaController.queryfreshOrder
                // returns for the freshly read id.
                order_id_current=TelteriaController.queryfreshOrder(driver_id,curorder_listener);
            }catch (Exception e){

            }
        }else {
            if(order_id_current!=null&&curorder_listener!=null){
                LogUtil.showELog(Tag,"000001111");
                order_id_current.removeEventListener(curorder_listener);
            }
        }
    }
   /**
    * Posts a notification naming the order that opens MainActivity when tapped. The fixed id 65533
    * makes each new order replace the previous notification; below Jelly Bean nothing is posted.
    */
   private  void  getnoti(String orderid){
       // Notification.Builder.build() came with JELLY_BEAN.
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
           String timedata = TimeUtils.getdata("MM-dd HH:mm:ss");
           Intent intent = new Intent(context,MainActivity.class);
           // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent for every
           // notification.
           PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
           Notification notification= new Notification.Builder(this)
                   .setContentTitle("您有新订单!")
                   .setContentText(timedata + "您有一个新订单(" + orderid + ")")
                   .setSmallIcon(R.mipmap.ic_launcher)
                   .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher)).setContentIntent(pendingIntent)
                   .build();
           NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
           manager.notify(65533, notification);
       }
   }

    /**
     * Sets the shared time field that prefixes log lines; callers run it before writing.
     */
    private void updateTimeStamp()
    {
        Date date = new Date();
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        time = format.format(date) ;
    }
}
