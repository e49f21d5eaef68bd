/*
 * Runs a driver's home screen. It fills the balance, pending-order and unreported-order views from
 * the stored login JSON, then reloads them from the server on each resume. It uses those values to
 * decide whether the driver may go on or off duty, and it mirrors the resulting duty code into
 * local storage and TelteriaController. A background thread checks every 30 seconds that
 * OrderService is running and attaches a realtime connection listener. A handler chain re-reads
 * the app-wide location every 10 seconds. The work photo runs camera, crop, save and upload in
 * onActivityResult order, and onDestroyView stops the thread, the chain and the listeners.
 */
package com.vellalor.driver.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.vellalor.driver.R;
import com.vellalor.driver.activity.MainActivity;
import com.vellalor.driver.db.ShareData;
import com.vellalor.driver.entity.OrderInfo;
import com.vellalor.driver.entity.UserInfo;
import com.vellalor.driver.service.OrderService;
import com.vellalor.driver.tool.ActivityJumpControl;
import com.vellalor.driver.tool.BaseFragment;
import com.vellalor.driver.tool.Constants;
import com.vellalor.driver.tool.FileUtils;
import com.vellalor.driver.tool.Futile;
import com.vellalor.driver.tool.LogUtil;
import com.vellalor.driver.tool.MyApplication;
import com.vellalor.driver.tool.NetworkUtil;
import com.vellalor.driver.tool.SoundPlay;
import com.vellalor.driver.tool.TimeUtils;
import com.vellalor.driver.tool.ViewUtils;
import com.vellalor.driver.tool.TelteriaController;
import com.telteria.client.DataSnapshot;
import com.telteria.client.ValueEventListener;
import com.telteria.client.Telteria;
import com.telteria.client.TelteriaError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class IndexFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Request code for the camera capture; onActivityResult answers it by launching the crop step
     * on the same file.
     */
    private static final int PHOTO_CAMERA = 10001;// 拍照
    /**
     * Request code for the crop result; onActivityResult passes its Intent to setPicToView.
     */
    private static final int PHOTO_CUT = 10003;
    /**
     * Set by photoclicklistener to destDir/image.png. The camera writes to it, the crop reads it
     * through a Uri, and saveCropPic overwrites it with the cropped PNG before uploadworkpic sends
     * it. It stays null until the photo button is pressed.
     */
    private File imgFile;// 保存到SD卡图片
    /**
     * Evaluated once when the class loads: the external storage root followed by a fixed
     * subfolder.
     */
    private static String SDPATH = Environment.getExternalStorageDirectory() + "/drivers/user/";
    /**
     * issdcard creates this folder on demand, before the camera is launched.
     */
    private static File destDir = new File(SDPATH);
    /**
     * Reference to the connection-state path. The poll thread creates it lazily, and onDestroyView
     * detaches it and sets it to null so the next view's thread builds a new one.
     */
    private Telteria connectedRef;
    /**
     * Kept so onDestroyView can interrupt it; the interrupt wakes its sleep and the loop returns.
     */
    private Thread pollThread;
    /**
     * Reference returned when the order_pay_push listener is registered; it is kept only so the
     * listener can be removed in onDestroyView.
     */
    private Telteria pushRef;
    private String address;
    /**
     * An empty value means no login; location pushes, listener registration and going on duty all
     * check for it.
     */
    private String driver_id = "";
    private String Tag = "IndexFragment";
    /**
     * Raw login JSON read once in onCreateView; gotowork parses it again to send the user record
     * when going on duty.
     */
    private String loginjson = "";

    /**
     * Connection listener. When the flag is true it enables the duty button and labels it from the
     * locally stored duty code. When the flag is false it either re-registers disconnect handling
     * and pushes the location (network present), or shows a reconnecting state and disables the
     * button (no network).
     */
    private ValueEventListener connectedRefListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            if (snapshot != null) {
                if (snapshot.getValue() != null) {
                    // Unboxes the snapshot value; the null check above keeps this from unboxing
                    // null.
                    boolean connected = snapshot.getValue(Boolean.class);
                    if (connected) {
                        index_goWork.setEnabled(true);
                        String isOffline = "";
                        // If the local query throws, the empty string remains and the busy label
                        // is shown.
                        try {
                            isOffline = ShareData.QueryIs_offline(context);
                        } catch (Exception e) {
                        }
                        // Same code-to-label mapping as in is_offlinelistener: "0" taking orders,
                        // "4" resting, "5" taken offline, anything else busy.
                        if (isOffline.equals("0")) {
                            index_goWorktv.setText("接单中");
                        } else if (isOffline.equals("4")) {
                            index_goWorktv.setText("休息中");
                        } else if (isOffline.equals("5")) {
                            index_goWorktv.setText("已下线");
                        } else {
                            index_goWorktv.setText("忙碌中");
                        }
                    } else {
                        if (NetworkUtil.isNetAvailable(context)) {
                            // Network is up but the realtime link reports disconnected, so
                            // disconnect handling for this driver is registered again through
                            // TelteriaController.
                            TelteriaController.addDisconnect(driver_id);
                            // updateDriverOnline sends the latitude and longitude cached by
                            // getbdloc, so it is skipped until a location fix exists.
                            if (gdlocation != null) {
                                updateDriverOnline();
                            }
                        } else {
                            index_goWorktv.setText("重连中");
                            index_goWork.setEnabled(false);
                        }
                    }
                }
            }
        }

        @Override
        public void onCancelled(TelteriaError error) {
            System.err.println("Listener was cancelled");
        }
    };

    /**
     * Listener on the driver's order_pay_push node; any meaningful value there triggers a full
     * user data reload from the server.
     */
    private ValueEventListener pushRefListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            if (snapshot != null) {
                if (snapshot.getValue() != null) {
                    String order_push = snapshot.getValue(String.class);
                    // Both the empty string and the literal text "null" are treated as no push and
                    // ignored.
                    if (!order_push.equals("")&&!order_push.equals("null")) {
                        getUserData();
                    }
                }
            }
        }

        @Override
        public void onCancelled(TelteriaError error) {
        }
    };

    /**
     * Payment settings copied from UserInfo in refreshUserStatus and forwarded unchanged to the
     * recharge screen.
     */
    private String alipay = "";
    private String wechat_pay = "";
    private String unionpay = "";
    private String mini_charge;
    /**
     * Copied from getTotal_undone_orders_number; a value of 2 or more blocks going on duty in
     * statusisok.
     */
    private int undoneordernum = 0;// 未处理订单数量
    /**
     * True when the user's onsite waiting order id is anything other than "0".
     */
    private boolean haswaitingord = false;
    /**
     * False when the balance is below the minimum saving in the last refresh.
     */
    private boolean hasmoney = false;
    /**
     * True when the server requires a camera photo and the stored photo date is not today.
     */
    private boolean needphoto = false;
    /**
     * Latest parsed user record. uploadworkpic writes its status, which works because needphoto
     * only becomes true inside refreshUserStatus, after this field is set.
     */
    private UserInfo userInfo = null;

    private ImageView index_goWork;// 上班,下班
    private TextView index_goWorktv;
    /**
     * Fully qualified class name that ViewUtils.isServiceWork uses to test whether OrderService is
     * running.
     */
    private static final String SERVICE_NAME_ORDER = "com.vellalor.driver.service.OrderService";
    private SoundPlay soundPlay;
    private TextView index_saving;
    private TextView index_num_weibao;
    /**
     * Kept as a field so the close callback built in showdialog can dismiss the same dialog.
     */
    private AlertDialog dialog;
    /**
     * Listener on the driver's is_offline node. It copies the remote value into the field and
     * persists it locally only when it is "5". It then reloads the field from local storage and
     * sets the label, so the label shows the local code.
     */
    private ValueEventListener is_offlinelistener = new ValueEventListener() {

        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            if (dataSnapshot != null) {
                if (dataSnapshot.getValue() != null) {
                    is_offline = dataSnapshot.getValue().toString();
                    if (is_offline.equals("5")) {
                        upIs_offline(is_offline);
                    }
                }
            }
            // This re-read replaces the remote value, so a remote value other than "5" does not
            // change the field unless the local store already holds it.
            try {
                is_offline = ShareData.QueryIs_offline(getActivity());// 用户状态 0接单中,4休息中,5后台下线,其他忙碌中
            } catch (Exception e) {
                e.printStackTrace();

            }
            // Unlike the connection listener, this mapping leaves the duty button's enabled state
            // alone.
            if (is_offline.equals("0")) {
                index_goWorktv.setText("接单中");
            } else if (is_offline.equals("4")) {
                index_goWorktv.setText("休息中");
            } else if (is_offline.equals("5")) {
                index_goWorktv.setText("已下线");
            } else {
                index_goWorktv.setText("忙碌中");
            }
        }

        @Override
        public void onCancelled(TelteriaError telteriaError) {

        }
    };
    private TextView index_location;
    private double latitude;
    private double longitude;
    /**
     * "1" means the next successful location read should push the position through
     * updateDriverOnline; getbdloc resets it to "0". The refresh button and a failed duty toggle
     * set it back to "1".
     */
    private String animationflag = "1";
    /**
     * Duty code cached from the is_offline listener. gotowork branches on it, and while it is
     * still empty gotowork takes the go-on-duty branch.
     */
    private String is_offline = "";
    /**
     * Location object from MyApplication; it stays null until the app-wide locator has a fix.
     */
    private AMapLocation gdlocation = null;
    private TextView index_num_dangqian;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_index, null);
        findview(view);
        // Both stored values are compared with the empty string below to decide whether a login
        // exists.
        driver_id = Futile.getValue(context, "driver_id");
        loginjson = Futile.getValue(context, "json");
        // Parsing the cached login JSON lets the counters and gates show before onResume's network
        // reload finishes.
        if (!loginjson.equals("")) {
            // This local variable shadows the field; refreshUserStatus assigns the field itself.
            UserInfo userInfo = JSON.parseObject(loginjson, UserInfo.class);
            refreshUserStatus(userInfo);
        }
        if (!driver_id.equals("")) {
            // The push listener is registered only when a driver id is known.
            pushRef = TelteriaController.setdriverlisvalue(driver_id, "order_pay_push", pushRefListener);
        }
        // 开启线程检测service状态，onDestroyView结束它
        (pollThread = new Thread(new Runnable() {

            @Override
            public void run() {
                // Each pass ensures OrderService runs and the connection listener exists, then
                // sleeps 30 seconds.
                while (true) {
                    // A null activity means the fragment has detached; returning ends the thread
                    // even if no interrupt arrives.
                    Activity attached = getActivity();
                    if (attached == null) {// detached from its activity
                        return;
                    }
                    LogUtil.showDLog(Tag, "轮询检测开始");
                    if (!ViewUtils.isServiceWork(attached, SERVICE_NAME_ORDER)) {
                        LogUtil.showDLog(Tag, "orderservice服务未开启，尝试开启！");
                        // Started without the driver_id extra that refreshUserStatus adds when it
                        // starts the same service.
                        Intent orderService = new Intent(attached, OrderService.class);
                        attached.startService(orderService);
                    }
                    // Created at most once per view lifetime, because onDestroyView sets it back
                    // to null after detaching.
                    if (connectedRef == null) {
                        connectedRef = new Telteria(
                                "https://your-app-id.wilddogio.com/.info/connected");
                        connectedRef.addValueEventListener(connectedRefListener);
                    }
                    try {
                        // A sleep of 30 times 1000 ms; an interrupt during the sleep returns and
                        // ends the thread.
                        Thread.sleep(30*1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        })).start();


        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Wakes the poll thread from its sleep so it exits through the InterruptedException path.
        pollThread.interrupt();
        // Stops the getbdloc chain, which otherwise keeps reposting itself and writing to this
        // view's TextView.
        getHandler().removeCallbacks(locrunnable);
        if (pushRef != null) {
            pushRef.removeEventListener(pushRefListener);
        }
        if (connectedRef != null) {
            connectedRef.removeEventListener(connectedRefListener);
            // Set to null so a new view's poll thread re-creates the reference and re-attaches the
            // listener.
            connectedRef = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // 更新用户信息
        getUserData();
        // Pushes the cached position under the current duty code, but only once a location fix is
        // known.
        if (gdlocation != null) {
            updateDriverOnline();
        }
    }

    // 界面初始化
    private void findview(View view) {

        view.findViewById(R.id.index_refreshStatus).setOnClickListener(this);// 刷新状态
        view.findViewById(R.id.index_goRecharge).setOnClickListener(this);// 去充值
        view.findViewById(R.id.ll_weibao).setOnClickListener(this);// 维报条数
        view.findViewById(R.id.ll_shengcheng).setOnClickListener(this);// 生成订单

        view.findViewById(R.id.index_refush).setOnClickListener(this);// 重新定位
        view.findViewById(R.id.index_dangqian).setOnClickListener(this);// 当前
        index_goWork = (ImageView) view.findViewById(R.id.index_goWork);// 上班下班
        index_goWork.setOnClickListener(this);
        view.findViewById(R.id.index_driver_around).setOnClickListener(this);// 查找司机

        index_saving = (TextView) view.findViewById(R.id.index_saving);// 余额
        index_num_weibao = (TextView) view.findViewById(R.id.index_num_weibao);// 未报订单条数
        index_location = (TextView) view.findViewById(R.id.index_location);// 当前位置
        index_num_dangqian = (TextView) view.findViewById(R.id.index_num_dangqian);// 当前订单条数
        index_goWorktv = (TextView) view.findViewById(R.id.index_goWorktv);
        // Starts the location chain. It must run after index_location is assigned, because
        // getbdloc writes to that view.
        getbdloc();
        soundPlay = SoundPlay.getInstance(getActivity());

    }

    //点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.index_refreshStatus:// 刷新状态
                showdialog();
                break;
            case R.id.index_goRecharge:// 充值
                // Before any user data has loaded, the payment fields are empty strings and
                // mini_charge is null.
                ActivityJumpControl.getInstance(activity).gotoRechargeActivity(alipay,
                        wechat_pay, unionpay, mini_charge, driver_id);
                break;
            case R.id.ll_weibao:// 维报

                getWeiBaoOrder();
                break;
            case R.id.ll_shengcheng:// 生成订单
                // Creating an order passes the same gate as going on duty and also needs a fix;
                // the coordinates are passed as text by string concatenation.
                if (statusisok()) {
                    if (gdlocation != null) {
                        ActivityJumpControl.getInstance(activity).gotoCreatOrderActivity(latitude + "", longitude + "");
                    } else {
                        showMessage("定位失败!");
                    }
                }
                break;
            case R.id.index_refush:// 定位

                try {
                    // Removes the pending runnable before calling getbdloc so only one location
                    // chain stays active.
                    getHandler().removeCallbacks(locrunnable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Forces the next successful location read to push the position.
                animationflag = "1";
                getbdloc();
                break;
            case R.id.index_dangqian:// 当前订单
                getCurrentOrder();
                break;
            case R.id.index_driver_around:// 附近司机
                if (gdlocation != null) {
                    ActivityJumpControl.getInstance(activity).gotoNearDriverActivity();
                } else {
                    showMessage("定位失败!");
                }
                break;
            case R.id.index_goWork:// 上班下班
                gotowork();
                break;
            default:
                break;
        }
    }

    // 上下班入口
    private void gotowork() {
        // Toggles duty after statusisok passes. It refuses a forced-offline driver, switches "0"
        // to "4" (off duty), and switches any other code to "0" (on duty). In each case it updates
        // local storage, TelteriaController, a sound and a log upload.
        if (statusisok()) {
            // An empty driver id after passing the gate is treated as broken login data, and the
            // user is sent out through MainActivity.exitact.
            if (driver_id.equals("")) {
                showMessage("登录信息有误!请重新登陆");
                ((MainActivity) activity).exitact();
            } else {
                // Re-reads the latest app-wide location instead of relying on the one cached by
                // getbdloc.
                gdlocation = ((MyApplication) activity.getApplication())
                        .getApplocation();

                if (gdlocation != null) {
                    // The empty code and busy codes such as "1" fall through to the final branch
                    // and go on duty.
                    if (is_offline.equals("5")) {// 获取是否被下线的状态
                        showMessage("您已被管理员强制下线");
                    } else if (is_offline.equals("0")) {// 如果是上班则下班
                        FileUtils.upfile(activity, "点击了下班" + ",driver," + driver_id);
                        // The local code is written before the listener is re-registered, so the
                        // listener's reload of local storage shows resting.
                        upIs_offline("4");
                        // 声音播报
                        soundPlay.play("下班");
                        // 4下班
                        TelteriaController.removeFromOnline(driver_id);
                        TelteriaController.removeFromBusy(driver_id);
                        TelteriaController.removeFromOnline(driver_id);

                        TelteriaController.updatastatusandisoffline(driver_id,"4");
                        // Registers is_offlinelistener again so its callback relabels the button
                        // from the code just written locally.
                        TelteriaController.setdriverSinglelisvalue(driver_id, "is_offline", is_offlinelistener);

                    } else {
                        // 更新上班状态
                        TelteriaController.uponlineLocation(driver_id,
                                gdlocation.getLatitude(), gdlocation.getLongitude());
                        // If loginjson cannot be parsed, only the stack trace is printed and the
                        // switch to on duty still proceeds.
                        try {
                            TelteriaController.updatauser(new JSONObject(loginjson), gdlocation.getLatitude(), gdlocation.getLongitude());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        upIs_offline("0");
                        TelteriaController.updatastatusandisoffline(driver_id, "0");
                        // 声音播报
                        soundPlay.play("上班");
                        FileUtils.upfile(activity, "点击了上班" + ",driver," + driver_id);
                        TelteriaController.setdriverSinglelisvalue(driver_id, "is_offline", is_offlinelistener);
                    }
                } else {
                    // With no fix, the duty state is left unchanged and the location chain
                    // restarts with the push flag set.
                    showMessage("无法定位...");
                    try {
                        getHandler().removeCallbacks(locrunnable);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    animationflag = "1";
                    getbdloc();
                }

            }


        }
    }
    /**
     * 上班检测
     **/
    private boolean statusisok() {
        // Checks run in a fixed priority order, and only the first failing one shows a dialog. For
        // example, with hasmoney false and undoneordernum 3, only the balance dialog appears.
        boolean isok = true;
        if (haswaitingord) {// 有接单的订单
            defaultdialog("您有一个当前订单尚未处理...", "去处理",
                    currentorderclicklistener);
            isok = false;

        } else if (!hasmoney) {// 钱不够
            defaultdialog("您的信息费不足 ，请及时充值！", "知道了", null);
            isok = false;
        } else if (undoneordernum >= 2) {// 待报单超过两个
            defaultdialog("未报订单超过限制,请先上报之后再上班！", "知道了", null);
            isok = false;
        } else if (needphoto) {// 是否需要拍照
            defaultdialog("您现在无法接单,请先上传您的工作照!", "确定",
                    photoclicklistener);
            isok = false;
        }
        return isok;
    }

    // 刷新用户数据
    private void refreshUserStatus(UserInfo userInfo) {
        // Derives the four gate flags from UserInfo, updates the views, may force a local duty
        // code, ensures OrderService runs and re-registers the is_offline listener. Later steps
        // can override earlier ones, so the last forced code wins: a pending order writes "1",
        // then 2 or more unreported orders write "4".
        this.userInfo = userInfo;
        driver_id = userInfo.getDriver_id();
        alipay = userInfo.getAlipay();
        wechat_pay = userInfo.getWechat_pay();
        unionpay = userInfo.getUnionpay();
        mini_charge = userInfo.getMini_charge();
        if (userInfo.getRequire_camera() != null) {
            if (userInfo.getRequire_camera().equals("1")) {// 如果需要拍照
                // The "data" key holds the date of the last accepted photo upload in yyyy-MM-dd
                // format. Matching today's date clears the requirement until the date changes.
                String photodate = Futile.getValue(context, "data");
                String today = TimeUtils.getdata("yyyy-MM-dd");
                if (!photodate.equals(today)) {
                    needphoto = true;
                } else {
                    needphoto = false;
                }
            } else {
                needphoto = false;
            }
        } else {
            needphoto = false;
        }
        try {
            ShareData.UpdateDriverId(context, driver_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both values are parsed as doubles. For example, saving "8.5" against mini_saving "10"
        // gives 8.5 < 10, so the local code becomes "4" and hasmoney is false.
        double mini_saving = Double.parseDouble(userInfo.getMini_saving());
        String usermoney = userInfo.getSaving();
        if (Double.parseDouble(usermoney) < mini_saving) {// 用户余额小于标准值不能上班
            upIs_offline("4");
            hasmoney = false;
            showMessage("您的余额不足，请及时充值！");
        } else {
            hasmoney = true;
        }
        index_saving.setText(usermoney + "");


        // An order id of "0" means there is no pending order, giving a badge count of 0; any other
        // id counts as 1.
        int num_dangqian = userInfo.getOnsite_waiting_order_id().equals("0") ? 0 : 1;
        if (num_dangqian == 0) {
            haswaitingord = false;
            index_num_dangqian.setVisibility(View.INVISIBLE);
        } else {
            haswaitingord = true;
            index_num_dangqian.setVisibility(View.VISIBLE);
            // Code "1" maps to the busy label and makes updateDriverOnline file the driver under
            // the busy node.
            upIs_offline("1");
        }
        index_num_dangqian.setText(num_dangqian + "");


        // For example, 1 unreported order only shows the badge "1条未报", while 2 also writes code
        // "4" and shows the limit message.
        undoneordernum = userInfo.getTotal_undone_orders_number();
        if (undoneordernum != 0) {
            if (undoneordernum >= 2) {
                upIs_offline("4");
                showMessage("未报订单超过限制,请先上报之后再上班");
            }
            index_num_weibao.setVisibility(View.VISIBLE);
        } else {
            index_num_weibao.setVisibility(View.INVISIBLE);
        }
        index_num_weibao.setText(undoneordernum + "条未报");
        // When started from here, the service receives the driver_id extra.
        if (!ViewUtils.isServiceWork(getActivity(), SERVICE_NAME_ORDER)) {
            Intent orderService = new Intent(getActivity(), OrderService.class);
            orderService.putExtra("driver_id", driver_id);
            getActivity().startService(orderService);
        }
        if (!driver_id.equals("")) {
            // Registered again on every refresh, so each user data reload also reloads the duty
            // label.
            TelteriaController.setdriverSinglelisvalue(driver_id, "is_offline", is_offlinelistener);
        }
    }

    // 获取定位信息
    private void getbdloc() {
        // Reads the shared location. With a fix it caches the coordinates, optionally pushes them,
        // shows the place name with a fade and schedules itself again in 10 seconds. Without a fix
        // it retries after 300 ms.
        gdlocation = ((MyApplication) activity.getApplication()).getApplocation();
        if (gdlocation != null) {
            latitude = gdlocation.getLatitude();
            longitude = gdlocation.getLongitude();
            AnimationSet animationSet = new AnimationSet(true);
            /** 创建渐变动画，从不透明到全透明 **/
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            // 设置动画时间
            alphaAnimation.setDuration(500);
            // 添加动画
            animationSet.addAnimation(alphaAnimation);
            // The push happens only once per flag set, not on every 10 second repeat.
            if (animationflag.equals("1")) {
                updateDriverOnline();
                animationflag = "0";
            }
            address = gdlocation.getPoiName();
            index_location.setText(address);
            index_location.setAnimation(animationSet);
            index_location.startAnimation(animationSet);
            // Each successful read schedules the next one, so the chain runs until a
            // removeCallbacks call stops it.
            getHandler().postDelayed(locrunnable, 10000);
        } else {
            getHandler().postDelayed(locrunnable, 300);// one chain, which a refresh or onDestroyView removes
            ((MyApplication) activity.getApplication()).resumeloc();
            index_location.setText("正在定位中...");
        }
    }

    /**
     * Re-enters getbdloc, which posts this same runnable again, forming the repeating location
     * loop.
     */
    private Runnable locrunnable = new Runnable() {
        @Override
        public void run() {
            getbdloc();
        }
    };

    // 更改是否下线
    private void upIs_offline(String is_offline) {
        // Writes only the local copy of the duty code; a failure is printed and otherwise ignored.
        try {
            ShareData.UpdateIs_offline(context, is_offline);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    // 更改司机位置
    private void updateDriverOnline() {
        // Places the driver in the node that matches the local code. "0" writes the location under
        // drivers_online and removes the busy entry. "4" and "5" remove both entries. Any other
        // code writes under drivers_busy and removes the online entry.
        if (!driver_id.equals("")) {
            try {
                String isOffline = ShareData.QueryIs_offline(context);
                if (isOffline.equals("0")) {
                    TelteriaController.updriverLocation(new Telteria("https://your-app-id.wilddogio.com/drivers_online/"), driver_id, latitude, longitude);
                    TelteriaController.removeFromBusy(driver_id);
                } else {
                    if (isOffline.equals("4") || isOffline.equals("5")) {
                        TelteriaController.removeFromBusy(driver_id);
                        TelteriaController.removeFromOnline(driver_id);
                    } else {
                        TelteriaController.updriverLocation(new Telteria("https://your-app-id.wilddogio.com/drivers_busy/"), driver_id, latitude, longitude);
                        TelteriaController.removeFromOnline(driver_id);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    // 获取维报

    private void getWeiBaoOrder() {
        // Fetches the driver's unreported orders, caches the first one locally if it is not
        // already stored, and opens a screen chosen by its status.
        if (!NetworkUtil.isNetAvailable(context)) {
            showMessage(getResources().getString(R.string.httperr));
        } else {
            RequestParams params = new RequestParams(this);
            params.addFormDataPart("driver_id", driver_id);
            params.addFormDataPart("appname", "示例出行");
            params.addFormDataPart("company", Constants.company);
            HttpRequest.post("http://admin.driver-app.example/orders/my_undone_orders", params,
                    new BaseHttpRequestCallback<String>() {
                        @Override
                        public void onStart() {
                            showloading();
                        }

                        @Override
                        protected void onSuccess(String jsonresult) {
                            try {
                                JSONObject obj = new JSONObject(jsonresult);
                                LogUtil.showELog(Tag, obj.toString() + "");
                                if (obj.getString("result").equals("1")) {
                                    // The orders array is tested by its text length: "[]" has 2
                                    // characters, so any longer text means at least one order.
                                    if (obj.getString("orders").length() > 2) {
                                        // Only the first order in the array is used.
                                        JSONObject undone_orders = (JSONObject) obj.getJSONArray(
                                                "orders").get(0);
                                            String order_id = undone_orders
                                                    .getString("id");
                                            String oldord = ShareData
                                                    .QueryOrderData(
                                                            getActivity(),
                                                            order_id);
                                            // "no" means no cached entry; an existing entry is
                                            // left untouched and only the navigation below runs.
                                            if (oldord.equals("no")) {
                                                OrderInfo orderInfo = new OrderInfo();
                                                orderInfo.setId(undone_orders
                                                        .getString("id"));
                                                orderInfo
                                                        .setAddress_label(undone_orders
                                                                .getString("start_address"));
                                                orderInfo
                                                        .setCustomer_latitude(Double.valueOf(undone_orders
                                                                .getString("start_lat")));
                                                orderInfo
                                                        .setCustomer_longitude(Double.valueOf(undone_orders
                                                                .getString("start_lng")));
                                                // Integer division by 60, so a waiting_time of 150
                                                // is stored as "2".
                                                orderInfo
                                                        .setWaiting_time(""
                                                                + (Integer
                                                                .valueOf(undone_orders
                                                                        .getString("waiting_time")) / 60));
                                                orderInfo
                                                        .setWaiting_charge(undone_orders
                                                                .getString("waiting_charge"));
                                                orderInfo.setDistance(undone_orders
                                                        .getString("distance"));
                                                // Both the driver charge and the driving charge are
                                                // filled from the same driving_charge field.
                                                orderInfo.setDriver_charge(undone_orders
                                                        .getString("driving_charge"));
                                                orderInfo.setDriving_charge(undone_orders
                                                        .getString("driving_charge"));
                                                orderInfo.setSubtotal(undone_orders
                                                        .getString("subtotal"));
                                                orderInfo
                                                        .setCustomer_phone(undone_orders
                                                                .getString("customer_phone"));
                                                orderInfo.setSource(undone_orders
                                                        .getString("source"));
                                                orderInfo.setStatus(undone_orders
                                                        .getString("status"));
                                                orderInfo
                                                        .setPay_style(undone_orders
                                                                .getString("pay_style"));
                                                orderInfo
                                                        .setOnline_pay_status(undone_orders
                                                                .getString("online_pay_status"));
                                                orderInfo.setPrice_id(undone_orders.getString("price_id"));
                                                String ordstr = JSON
                                                        .toJSONString(orderInfo);
                                                ShareData.UpdateOrderData(
                                                        context, order_id,
                                                        ordstr);
                                            }
                                            String status = undone_orders
                                                    .getString("status");
                                            String price = undone_orders
                                                    .getString("price");
                                            // Status "6" opens valuation with the price, "7" or
                                            // "8" opens submission with two zero arguments, and
                                            // any other status opens the order detail.
                                            if (status.equals("6")) {

                                                ActivityJumpControl.getInstance(activity)
                                                        .gotoValuationActivity(
                                                                order_id,
                                                                price);

                                            } else if (status.equals("7")
                                                    || status.equals("8")) {
                                                ActivityJumpControl.getInstance(activity)
                                                        .gotoSubmitOrderActivity(order_id, "0",
                                                                "0");
                                            } else {
                                                ActivityJumpControl.getInstance(activity)
                                                        .gotoOrderDetailActivity(order_id);
                                            }
                                    } else {
                                        showMessage("暂无订单");
                                    }
                                } else {
                                    showMessage("暂无订单");
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                                showMessage(getResources().getString(R.string.jsonerr));
                            }

                        }

                        @Override
                        public void onFailure(int errorCode, String msg) {
                            showMessage(getResources().getString(R.string.httperr));
                        }

                        @Override
                        public void onFinish() {
                            // onFinish hides the loading indicator after both success and failure.
                            dismissloading();
                        }


                    });
        }
    }

    // 获取当前订单详情
    private void getCurrentOrder() {
        // Fetches not-started orders for the driver, caches the first one locally if new, and
        // always opens its detail screen.
        if (!NetworkUtil.isNetAvailable(context)) {
            showMessage(getResources().getString(R.string.httperr));
        } else {
            RequestParams params = new RequestParams(this);
            params.addFormDataPart("driver_id", driver_id);
            params.addFormDataPart("appname", "示例出行");
            params.addFormDataPart("company", Constants.company);
            HttpRequest.post("http://admin.driver-app.example/orders/my_not_start_orders", params,
                    new BaseHttpRequestCallback<String>() {
                        @Override
                        public void onStart() {
                            showloading();
                        }

                        @Override
                        protected void onSuccess(String jsonresult) {
                            try {
                                JSONObject obj = new JSONObject(jsonresult);
                                LogUtil.showELog(Tag, obj.toString() + "");
                                if (obj.getString("result").equals("1")) {
                                    if (obj.getString("orders").length() > 2) {
                                        JSONObject current_order = (JSONObject) obj.getJSONArray(
                                                "orders").get(0);
                                            // This endpoint identifies the order by "order_id",
                                            // not "id" as in the unreported orders response.
                                            String order_id = current_order
                                                    .getString("order_id");
                                            LogUtil.showILog(Tag, "orderid>>>"
                                                    + order_id);
                                            String oldord = ShareData
                                                    .QueryOrderData(
                                                            getActivity(),
                                                            order_id);
                                            if (oldord.equals("no")) {

                                                OrderInfo orderInfo = new OrderInfo();
                                                orderInfo.setId(current_order
                                                        .getString("order_id"));
                                                orderInfo.setAddress_label(current_order
                                                        .getString("start_address"));
                                                orderInfo
                                                        .setCustomer_latitude(Double.valueOf(current_order
                                                                .getString("latitude")));
                                                // The longitude is read from the key "langitude"
                                                // exactly as written.
                                                orderInfo
                                                        .setCustomer_longitude(Double.valueOf(current_order
                                                                .getString("langitude")));
                                                orderInfo
                                                        .setCustomer_phone(current_order
                                                                .getString("customer_contact_phone"));
                                                orderInfo
                                                        .setHow_many_drivers(current_order
                                                                .getString("how_many_drivers"));
                                                orderInfo
                                                        .setComments(current_order
                                                                .getString("comments"));

                                                String ordstr = JSON
                                                        .toJSONString(orderInfo);
                                                ShareData.UpdateOrderData(
                                                        context, order_id,
                                                        ordstr);
                                            }
                                            // Navigation happens whether or not the order was
                                            // already cached.
                                            ActivityJumpControl.getInstance(activity)
                                                    .gotoOrderDetailActivity(order_id);
                                    } else {
                                        showMessage("暂无订单");
                                    }
                                } else {
                                    showMessage("暂无订单");
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                                showMessage(getResources().getString(R.string.jsonerr));
                            }

                        }

                        @Override
                        public void onFailure(int errorCode, String msg) {
                            showMessage(getResources().getString(R.string.httperr));
                        }

                        @Override
                        public void onFinish() {
                            dismissloading();
                        }
                    });
        }
    }

    // 刷新用户信息
    private void getUserData() {
        // Posts the driver id and reads back the user record; on success it saves the response and
        // runs refreshUserStatus.
        if (!NetworkUtil.isNetAvailable(context)) {
            showMessage(getResources().getString(R.string.httperr));
        } else {
            RequestParams params = new RequestParams(this);
            params.addFormDataPart("driver_id", driver_id);
            params.addFormDataPart("appname", "示例出行");
            params.addFormDataPart("company", Constants.company);
            HttpRequest.post("http://admin.driver-app.example/drivers/getUserData", params, new BaseHttpRequestCallback<String>() {
                @Override
                public void onStart() {
                    showloading();
                }

                @Override
                protected void onSuccess(String jsonresult) {
                    try {
                        JSONObject obj = new JSONObject(jsonresult);
                        LogUtil.showELog(Tag, "获取用户数据" + obj.toString());
                        if (obj.getString("result").equals("1")) {
                            // The whole response is stored under "json", so the next onCreateView
                            // shows these values before the network answers.
                            Futile.saveValue(context, "json", jsonresult);
                            // The same response is parsed as UserInfo, which means the user fields
                            // sit beside "result" at the top level of the response.
                            UserInfo userInfo = JSON.parseObject(obj.toString(), UserInfo.class);
                            refreshUserStatus(userInfo);

                        } else {
                            // For any result other than "1", the server's msg text is shown.
                            String message = obj.getString("msg");
                            showMessage(message);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showMessage(getResources().getString(R.string.jsonerr));
                    }

                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    showMessage(getResources().getString(R.string.httperr));
                }

                @Override
                public void onFinish() {
                    dismissloading();
                }
            });
        }
    }


    //上传翻拍的照片
    private void uploadworkpic() {
        // Uploads the cropped work photo as multipart "userfile" along with the driver id. On a
        // "pass" result it records today's date and clears the photo gate.
        if (!NetworkUtil.isNetAvailable(context)) {
            showMessage(getResources().getString(R.string.httperr));
        } else {
            RequestParams params = new RequestParams(this);
            params.addFormDataPart("userfile", imgFile);
            LogUtil.showELog(Tag, "userfile" + imgFile.getPath());
            params.addFormDataPart("driver_id", driver_id);
            params.addFormDataPart("appname", "示例出行");
            params.addFormDataPart("company", Constants.company);
            HttpRequest.post("http://admin.driver-app.example/drivers/upload_work_pic", params,
                    new BaseHttpRequestCallback<String>() {
                        @Override
                        public void onStart() {
                            showloading("上传中...");

                        }

                        @Override
                        protected void onSuccess(String jsonresult) {
                            try {
                                JSONObject obj = new JSONObject(jsonresult);
                                LogUtil.showELog(Tag, obj.toString() + "");
                                // Only the result value "pass" counts as accepted; any other
                                // result shows the photo failure message.
                                if (obj.getString("result").equals("pass")) {
                                    String message = obj.getString("msg");
                                    showMessage(message);
                                    String today = TimeUtils.getdata("yyyy-MM-dd");
                                    // Saving today's date stops refreshUserStatus from setting
                                    // needphoto again until the date changes.
                                    Futile.saveValue(context, "data", today);
                                    TelteriaController.updatastatus(driver_id, "0");
                                    // userInfo is non-null here, because the photo flow is only
                                    // offered after refreshUserStatus has set it.
                                    userInfo.setStatus(0);
                                    needphoto = false;

                                } else {
                                    showMessage("拍照失败");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showMessage(getResources().getString(
                                        R.string.jsonerr));
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, String msg) {
                            showMessage(getResources().getString(R.string.httperr));
                        }

                        @Override
                        public void onFinish() {
                            dismissloading();
                        }
                    });
        }
    }

    /**
     * Photo dialog action: when storage is mounted, it points imgFile at the folder and opens the
     * camera to write there.
     */
    View.OnClickListener photoclicklistener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (issdcard()) {
                imgFile = new File(destDir, "image.png");
                // 跳转到相机Activity
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // These extras are plain string keys, not MediaStore constants; only EXTRA_OUTPUT
                // below belongs to MediaStore.
                intent.putExtra("camerasensortype", 2);// 调用前置摄像头
                intent.putExtra("autofocus", true);// 自动对焦
                intent.putExtra("fullScreen", false);// 非全屏
                intent.putExtra("showActionIcons", false);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imgFile));
                startActivityForResult(intent, PHOTO_CAMERA);
            }

        }
    };

    /**
     * Pending-order dialog action: it opens the current order through the same request as the
     * current-order button.
     */
    View.OnClickListener currentorderclicklistener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            getCurrentOrder();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed step stops the camera, crop, save and upload chain at that point.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PHOTO_CAMERA:
                    // Crops the captured file to a 300 by 300 square.
                    startPhotoZoom(Uri.fromFile(imgFile), 300);
                    break;
                case PHOTO_CUT:
                    // The crop result carries the bitmap in its extras, so a null Intent leaves
                    // nothing to save.
                    if (data != null)
                        setPicToView(data);
                    break;
                default:
                    break;
            }

        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * 裁剪图片方法实现
     *
     * @param uri
     */
    private void startPhotoZoom(Uri uri, int size) {
        // Requests a 1:1 crop of size by size pixels. Setting return-data to true returns the
        // bitmap in the "data" extra that setPicToView reads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTO_CUT);
    }

    /**
     * 设置图片
     *
     * @param picdata
     */
    private void setPicToView(Intent picdata) {
        Bundle bundle = picdata.getExtras();
        if (bundle != null) {
            // Reads the "data" extra that the crop step returns when return-data is set.
            Bitmap bmp = bundle.getParcelable("data");
            saveCropPic(bmp);
        }
    }

    /**
     * 保存裁剪的照片
     *
     * @param bmp
     */
    private void saveCropPic(Bitmap bmp) {
        // Compresses the bitmap to PNG in memory, writes it over imgFile and closes both streams
        // in finally. The upload runs only if the write succeeded, and the quality value 100 has
        // no effect on PNG output.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        FileOutputStream fout = null;
        try {
            try {
                fout = new FileOutputStream(imgFile);
                fout.write(bytes.toByteArray());
                fout.flush();
            } catch (Exception e) {
                e.printStackTrace();
                showMessage("照片保存失败");
                // The finally block still runs after this return, so the streams close even on
                // failure.
                return;// nothing whole to upload
            }
        } finally {
            try {
                if (bytes != null) {
                    bytes.close();
                }
                if (fout != null) {
                    fout.close();
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Reached only after the file write completed, so the server receives the whole cropped
        // image.
        uploadworkpic();
    }

    private boolean issdcard() {
        // Photo capture needs mounted external storage; otherwise it shows a message and returns
        // false.
        boolean issdcardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);// 判断sdcard是否存在
        if (issdcardExist) {
            if (!destDir.exists()) {// 判断文件夹是否存在
                destDir.mkdirs();// 不存在,则创建该文件夹
            }
        } else {
            showMessage("请检查sd卡是否插入");
        }
        return issdcardExist;
    }

    private void defaultdialog(String mess, String ok, View.OnClickListener oklistener) {
        // Shows a titled dialog with one confirm button and an empty cancel text. A null listener
        // gives an information-only dialog.
        Futile.dialogdefault(context, "温馨提示", mess, ok, "", oklistener, null);
    }

    private void showdialog() {
        // Builds the status dialog whose content comes from ViewUtils.getJiance, called with the
        // driver id and the service name.
        dialog = new AlertDialog.Builder(context, R.style.myDialog_style).create();
        View view = ViewUtils.getJiance(context, driver_id, SERVICE_NAME_ORDER, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setView(view);
        dialog.show();
    }
}
