/*
 * Shows a driver the settlement for one finished order and submits it with a cash or online
 * payment style. onCreate loads the order from local storage, prices it and listens on a realtime
 * reference so that server-side price changes redraw the screen. The driver can add voucher cards
 * through a dialog or pull fresh figures from the server before submitting. A successful submit
 * clears the stored order, uploads two per-order trace files one after the other, updates the
 * driver's realtime status and returns to the main screen. The fields for credit, voucher and
 * amount due are shared by every one of these paths, so each path that changes them redraws the
 * figures.
 */
package com.vellalor.driver.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSON;
import com.amap.api.location.AMapLocation;
import com.vellalor.driver.R;
import com.vellalor.driver.adapter.MyBaseAdapter;
import com.vellalor.driver.db.ShareData;
import com.vellalor.driver.entity.DaiJinKa;
import com.vellalor.driver.entity.OrderInfo;
import com.vellalor.driver.entity.Vouchers;
import com.vellalor.driver.tool.ActivityJumpControl;
import com.vellalor.driver.tool.BaseActivity;
import com.vellalor.driver.tool.Constants;
import com.vellalor.driver.tool.FileUtils;
import com.vellalor.driver.tool.Futile;
import com.vellalor.driver.tool.LogUtil;
import com.vellalor.driver.tool.MyApplication;
import com.vellalor.driver.tool.NetworkUtil;
import com.vellalor.driver.tool.TimeUtils;
import com.vellalor.driver.tool.ViewUtils;
import com.vellalor.driver.tool.TelteriaController;
import com.telteria.client.DataSnapshot;
import com.telteria.client.ValueEventListener;
import com.telteria.client.Telteria;
import com.telteria.client.TelteriaError;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitOrderActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Log tag for the request and upload responses written through LogUtil.
     */
    private String Tag = "SubmitOrderActivity";
    private TextView subord_daijinka, subord_payonline;//代金卡 ,在线支付
    private TextView subord_orderid, subord_startadd, subord_endadd, subord_orderfrom, subord_customephone, subord_distance;//订单号,起点,终点,订单来源,乘坐电话,公里数
    private TextView subord_drivercharge, subord_waitetime, subord_waitecharge, subord_shouldcharge, subord_comment;//里程费,等待时间,等待费用,总费用,备注
    private TextView subord_totalcharge;//实付款
    private TextView subord_youhui;//优惠

    /**
     * Voucher amount and id. They start from the launching intent, and both the card picker and
     * the server refresh overwrite them.
     */
    private String voucher_credit = "", voucher_id = "";
    private String driver_id, order_id;

    /**
     * Current location from the application object. It becomes the end point of the submitted trip
     * and stays null until getbdloc finds a fix.
     */
    private AMapLocation gdlocation;

    /**
     * Order loaded from local storage. The price listener updates it in place, but the server
     * refresh changes only the text views.
     */
    private OrderInfo orderInfo;
    /**
     * Cards the driver has added. Duplicates by card number are rejected, and the server refresh
     * empties the list.
     */
    private List<DaiJinKa> list_daijinka = new ArrayList<>();
    /**
     * Sent as balance_pay on every submit.
     */
    private String balance_pay = "0";//余额支付
    /**
     * Built in showdaijinka and notified when a card is added. The card picker is opened only from
     * that dialog, so the adapter exists by the time a card comes back.
     */
    private MyBaseAdapter<DaiJinKa> adapter = null;
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.submitorder_activity);
        // Without the launching intent, no order id can be read, so the screen stays blank.
        if (getIntent() == null)
            return;
        // Starts polling for a location now, so a fix is likely to be ready by the time the driver
        // submits.
        getbdloc();
        Intent intent = getIntent();
        driver_id = Futile.getValue(context, "driver_id");
        voucher_credit = intent.getStringExtra("voucher_credit");
        voucher_id = intent.getStringExtra("voucher_id");
        order_id = intent.getStringExtra("order_id");
        // Reads the stored order JSON by id. A parse error leaves orderInfo null and is handled by
        // the check just below.
        try {
            orderInfo = JSON.parseObject(ShareData.QueryOrderData(context, order_id), OrderInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With no stored order there is nothing to settle, so the screen closes before any view is
        // bound.
        if (orderInfo == null) {
            showMessage("您没有当前订单...");
            finish();
            return;
        }
        // Amount due is the subtotal minus the intent's voucher credit, where an empty credit
        // counts as 0. For example, subtotal "100" and credit "20" give 80.
        shouldCharge = Integer.parseInt(orderInfo.getSubtotal()) - (voucher_credit.equals("") ? 0 : Integer.valueOf(voucher_credit));
        // Marks the offline flag as "3" while this screen is open. A successful submit sets it
        // back to "0".
        try {
            ShareData.UpdateIs_offline(context, "3");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Views must be bound before InitialUIData writes to them.
        findview();
        InitialUIData();
        //监听订单价格是否改变
        if (priceRef == null&&orderInfo.getId()!=null&&!orderInfo.getId().equals("null"))
            priceRef = TelteriaController.setorderidlistener(order_id, priceRefListener);
    }

    /**
     * Polls the application for a location every 300 ms and stops once one is available.
     * submitorder refuses to send while it is still null.
     */
    private void getbdloc() {
        gdlocation = ((MyApplication) activity.getApplication()).getApplocation();
        if (gdlocation == null) {
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getbdloc();
                }
            }, 300);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the price listener using the same id checks that guarded attaching it, so
        // onDataChange cannot run against a destroyed screen.
        if (priceRef != null&&orderInfo.getId()!=null&&!orderInfo.getId().equals("null")) {
            priceRef.removeEventListener(priceRefListener);
            priceRef = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the card picker started with request 10001 that answers 10010 carries a card back.
        if (resultCode == 10010 && requestCode == 10001) {
            DaiJinKa d = (DaiJinKa) data.getExtras().get("daijinka");
            // A card number that is already in the list is rejected before its credit is counted.
            for (DaiJinKa djk : list_daijinka)
                if (djk.getCardNo().equals(d.getCardNo())) {
                    showMessage("该代金卡已经添加！");
                    return;
                }
            // Card credits add up. For example, a 30 card and then a 20 card make credit 50.
            credit += Integer.parseInt(d.getCredits());
            //总费用
            int should = Integer.parseInt(subord_shouldcharge.getText().toString());
            // The card total replaces the voucher credit shown and used by InitialUIData, so the
            // summed cards act as one voucher.
            voucher_credit = credit + "";
            list_daijinka.add(d);
            adapter.notifyDataSetChanged();
            //实付款
            shouldCharge = should - credit;
            InitialUIData();
        }
    }

    @Override
    public void onClick(View v) {
        // The online button sends pay style "1" and the cash button sends "0", as submitorder
        // expects.
        switch (v.getId()) {
            case R.id.subord_expense://刷新数据

                freshundoneorder();
                break;
            case R.id.subord_daijinka://代金卡
                showdaijinka();
                break;
            case R.id.subord_payonline://在线支付

                submitorder("1");
                break;
            case R.id.subord_paymoney://现金支付
                submitorder("0");
                break;
        }
    }

    /**
     * Each call inflates a new dialog and a new adapter over the same card list, so cards added
     * earlier are still shown.
     */
    private void showdaijinka() {
        dialog = new AlertDialog.Builder(context, R.style.myDialog_style).create();
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_defaultlistview, null);
        dialog.setView(view);
        // Not cancelable, so the dialog closes only through its confirm button. The add button
        // leaves it open under the card picker.
        dialog.setCancelable(false);
        dialog.show();

        TextView tv_title = (TextView) view.findViewById(R.id.dialog_deflist_title);
        ListView tv_list = (ListView) view.findViewById(R.id.dialog_deflist_list);

        TextView btn_OK = (TextView) view.findViewById(R.id.dialog_deflist_ok);
        TextView btn_Cannel = (TextView) view.findViewById(R.id.dialog_deflist_cannel);

        tv_title.setText("代金卡");
        btn_OK.setText("添加代金卡");
        btn_Cannel.setText("确定");

        btn_OK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(SubmitOrderActivity.this, DaiJinKaActivity.class);
                i.putExtra("order_id", order_id);
                startActivityForResult(i, 10001);
            }
        });

        btn_Cannel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Each row shows one card's number and credit taken from list_daijinka at the given
        // position.
        adapter = new MyBaseAdapter<DaiJinKa>(context, R.layout.dialog_listview_cell_item, list_daijinka) {
            @Override
            protected void initialData(int position, View converView, ViewGroup viewgroup) {
                DaiJinKa d = list_daijinka.get(position);
                TextView tv=(TextView) converView.findViewById(R.id.text1);
                tv.setText("卡号：" + d.getCardNo() + ",金额：" + d.getCredits() + "元");
            }
        };
        tv_list.setAdapter(adapter);
    }

    /**
     * Binds every view used by InitialUIData and the refresh. The four action views dispatch to
     * onClick.
     */
    private void findview() {
        findViewById(R.id.subord_expense).setOnClickListener(this);
        subord_daijinka = (TextView) findViewById(R.id.subord_daijinka);
        subord_daijinka.setOnClickListener(this);
        subord_payonline = (TextView) findViewById(R.id.subord_payonline);
        subord_payonline.setOnClickListener(this);
        findViewById(R.id.subord_paymoney).setOnClickListener(this);

        subord_orderid = (TextView) findViewById(R.id.subord_orderid);
        subord_startadd = (TextView) findViewById(R.id.subord_startadd);
        subord_endadd = (TextView) findViewById(R.id.subord_endadd);
        subord_orderfrom = (TextView) findViewById(R.id.subord_orderfrom);
        subord_customephone = (TextView) findViewById(R.id.subord_customephone);
        subord_distance = (TextView) findViewById(R.id.subord_distance);
        subord_drivercharge = (TextView) findViewById(R.id.subord_drivercharge);
        subord_waitetime = (TextView) findViewById(R.id.subord_waitetime);
        subord_waitecharge = (TextView) findViewById(R.id.subord_waitecharge);
        subord_shouldcharge = (TextView) findViewById(R.id.subord_shouldcharge);
        subord_youhui = (TextView) findViewById(R.id.subord_youhui);
        subord_comment = (TextView) findViewById(R.id.subord_comment);
        subord_totalcharge = (TextView) findViewById(R.id.subord_totalcharge);
    }

    /**
     * Sum of the credits of the added cards. It is reset to 0 when the server refresh clears the
     * cards.
     */
    int credit = 0;
    /**
     * Counts the price updates applied by the listener, so the spoken notice skips the first one.
     */
    int num = 0;
    /**
     * Float, so when no voucher is set the paid amount shows with a decimal, for example "80.0".
     */
    private float shouldCharge = 0, balance = 0;//应付款,司机余额

    /**
     * 初始化界面数据
     */
    public void InitialUIData() {
        // Redraws every figure from orderInfo and the voucher fields. A negative amount due is
        // clamped to 0 before it is shown.
        shouldCharge = shouldCharge < 0 ? 0 : shouldCharge;
        subord_orderid.setText(orderInfo.getId());
        subord_startadd.setText(orderInfo.getAddress_label());
        subord_endadd.setText(orderInfo.getEnd_address());
        subord_orderfrom.setText(ViewUtils.convertOrderSource(orderInfo.getSource()));
        subord_customephone.setText(orderInfo.getCustomer_phone());
        subord_distance.setText(Futile.getbignum("" + orderInfo.getDistance()));
        // Charges are shown with one decimal. For example, a driver charge of "35" shows as
        // "35.0".
        subord_drivercharge.setText(String.format("%.1f", Double.valueOf(orderInfo.getDriver_charge())));
        // Waiting time is stored as whole seconds and formatted by TimeUtils.
        String waitTime = TimeUtils.FormatTime(Integer.parseInt(orderInfo.getWaiting_time()));
        subord_waitetime.setText(waitTime);
        subord_waitecharge.setText(String.format("%.1f", Double.valueOf(orderInfo.getWaiting_charge())));
        subord_shouldcharge.setText(orderInfo.getSubtotal());
        // An empty or "0" voucher credit falls through to showing shouldCharge as it stands.
        if (!voucher_credit.equals("") && !voucher_credit.equals("0")) {
            // When the credit exceeds the subtotal, the customer pays nothing and online payment
            // is disabled. For example, credit 120 against subtotal 100 shows "0.0".
            if (Integer.parseInt(voucher_credit) > Integer.parseInt(orderInfo.getSubtotal())) {//优惠卷大于应付款
                subord_totalcharge.setText("0.0");
                subord_payonline.setBackgroundResource(R.drawable.round5_blue);
                subord_payonline.setEnabled(false);
            } else {
                // When the credit is at most the subtotal, the integer difference is shown. For
                // example, 100 minus 100 shows "0" and online payment stays enabled.
                subord_totalcharge.setText((Integer.parseInt(orderInfo.getSubtotal()) - Integer.parseInt(voucher_credit)) + "");
                subord_payonline.setBackgroundResource(R.drawable.round5_orange);
                subord_payonline.setEnabled(true);
            }
        } else {
            // Reached with no voucher, or with the voucher credit "0", so the clamped shouldCharge
            // is shown.
            subord_totalcharge.setText(shouldCharge + "");
        }
        subord_youhui.setText(voucher_credit);
    }

    private List<Vouchers> voucherslist = new ArrayList<>(); //刷新未完成订单
    /**
     * Asks the server for the order's latest figures and vouchers and applies them directly to the
     * text views without touching orderInfo. submitorder then sends the refreshed subtotal but the
     * stored waiting time.
     */
    private void freshundoneorder() {
        if (!NetworkUtil.isNetAvailable(context)) {
            showMessage(getResources().getString(R.string.httperr));
            return;
        }
        // The loader is shown here and again in onStart, and it is hidden in onFinish whatever the
        // outcome.
        showloading();
        RequestParams params = new RequestParams(this);
        params.addFormDataPart("order_id", order_id);
        params.addFormDataPart("appname","安心代驾");
        params.addFormDataPart("company",Constants.company);

        HttpRequest.post("http://admin.example/orders/fresh_undone_order", params, new BaseHttpRequestCallback<String>(){
            @Override
            public void onStart() {
                showloading();
            }

            @Override
            protected void onSuccess(String jsonresult) {
                try {
                    JSONObject obj = new JSONObject(jsonresult);
                    LogUtil.showELog(Tag, "刷新订单信息" + obj.toString());
                    String result = obj.getString("result");
                    if (result.equals("pass")) {
                        String subtotal = obj.getString("subtotal");
                        String waiting_time = obj.getString("waiting_time");
                        String waiting_charge = obj.getString("waiting_charge");
                        String dist = obj.getString("distance");
                        String driving_charge = obj.getString("driving_charge");
                        // Cards added locally are dropped because the server's voucher list
                        // replaces them.
                        list_daijinka.clear();
                        credit = 0;// the cards' credit goes with them
                        // Each returned field is applied only when it is neither empty nor the
                        // text "null". Otherwise the earlier value stays on screen.
                        if(!subtotal.equals("")&&!subtotal.equals("null"))
                            subord_shouldcharge.setText(subtotal);
                        if(!waiting_time.equals("")&&!waiting_time.equals("null")) {
                            String seconds = TimeUtils.FormatTime(Integer.valueOf(waiting_time));
                            subord_waitetime.setText(seconds);
                        }
                        if(!waiting_charge.equals("")&&!waiting_charge.equals("null"))
                            subord_waitecharge.setText(waiting_charge);
                        if(!dist.equals("")&&!dist.equals("null"))
                            subord_distance.setText(Futile.getbignum(dist));
                        if(!driving_charge.equals("")&&!driving_charge.equals("null"))
                            subord_drivercharge.setText(driving_charge);
                        // Only the first voucher returned is applied, and its credit and id
                        // replace the current voucher.
                        voucherslist = JSON.parseArray(obj.getJSONArray("vouchers").toString(), Vouchers.class);
                        if(voucherslist!=null&&voucherslist.size()>0){
                            voucher_credit = voucherslist.get(0).getCredit();
                            voucher_id = voucherslist.get(0).getId();
                            // Uses the same rule as InitialUIData, but compares against the
                            // refreshed subtotal text rather than orderInfo.
                            if (Integer.parseInt(voucher_credit) > Integer.parseInt(subord_shouldcharge.getText().toString())) {//优惠卷大于应付款
                                subord_youhui.setText(voucher_credit);
                                subord_totalcharge.setText("0.0");
                                subord_payonline.setBackgroundResource(R.drawable.round5_blue);
                                subord_payonline.setEnabled(false);
                            } else {
                                subord_youhui.setText(voucher_credit);
                                subord_totalcharge.setText((Integer.parseInt(subord_shouldcharge.getText().toString()) - Integer.parseInt(voucher_credit)) + "");
                                subord_payonline.setBackgroundResource(R.drawable.round5_orange);
                                subord_payonline.setEnabled(true);
                            }
                        }else {
                            // With no voucher returned, the voucher id is cleared so submitorder
                            // omits it, the full subtotal is due, and the server's message is
                            // shown.
                            subord_payonline.setBackgroundResource(R.drawable.round5_orange);
                            subord_payonline.setEnabled(true);
                            voucher_id="";
                            subord_totalcharge.setText(subord_shouldcharge.getText().toString());
                            subord_youhui.setText("0");
                            String message=obj.getString("msg");
                            showMessage(message);
                        }
                    } else {
                        String message=obj.getString("msg");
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

    /**
     * 提交订单
     * @param pay_style 支付方式:现金支付为0,线上支付为1
     */
    private void submitorder(final String pay_style) {
        // Sends the settlement. The subtotal is read from the screen, the start point from the
        // order's customer coordinates and the end point from the current location. Only a result
        // of "1" counts as success.
        if (!NetworkUtil.isNetAvailable(context)) {
            showMessage(getResources().getString(R.string.httperr));
            return;
        }
        showloading();
        // Validation failures must hide the loader that was just shown, because no request
        // callback will do it.
        String startAddr = subord_startadd.getText().toString().trim();
        String endAddr = subord_endadd.getText().toString().trim();
        if (startAddr.isEmpty() || endAddr.isEmpty()) {
            showMessage("起点和终点不能为空"); dismissloading(); return;
        }
        String remark = subord_comment.getText().toString().trim();
        // The start coordinates come from the order's customer position, not from a location fix.
        double latitude = orderInfo.getCustomer_latitude();
        double longitude = orderInfo.getCustomer_longitude();
        // The request is not sent until getbdloc has found a location, since its coordinates
        // become the end point.
        if (gdlocation == null) {
            showMessage("定位中，稍后再试..."); dismissloading(); return;
        }
        double endlatitude = gdlocation.getLatitude();
        double endlongitude = gdlocation.getLongitude();
        RequestParams params = new RequestParams(this);
        params.addFormDataPart("driver_id", driver_id);
        params.addFormDataPart("order_id", order_id);
        params.addFormDataPart("distance", orderInfo.getDistance());
        // The subtotal is read from the screen so a server refresh is included, while waiting time
        // and charge are read from orderInfo.
        params.addFormDataPart("subtotal", subord_shouldcharge.getText().toString());
        params.addFormDataPart("start_address", startAddr);
        params.addFormDataPart("start_lat", latitude + "");
        params.addFormDataPart("start_lng", longitude + "");
        params.addFormDataPart("end_address", endAddr);
        params.addFormDataPart("end_lat", endlatitude + "");
        params.addFormDataPart("end_lng", endlongitude + "");
        params.addFormDataPart("pay_style", pay_style);
        params.addFormDataPart("waiting_time", orderInfo.getWaiting_time());//秒
        params.addFormDataPart("waiting_charge", orderInfo.getWaiting_charge());
        params.addFormDataPart("balance_pay", balance_pay);
        // The voucher id is sent only when it is set and not "0".
        if (!"".equals(voucher_id)&& !voucher_id.equals("0"))
            params.addFormDataPart("voucher_id", voucher_id);
        params.addFormDataPart("remark", remark);
        // Card numbers are joined, each followed by a comma. For example, cards A1 and B2 give
        // "A1,B2,".
        StringBuffer sb = new StringBuffer();
        for (DaiJinKa d : list_daijinka) {
            sb.append(d.getCardNo());
            sb.append(",");
        }
        params.addFormDataPart("coupons", sb.toString());
        params.addFormDataPart("appname","安心代驾");
        params.addFormDataPart("company",Constants.company);

        HttpRequest.post("https://admin.example/orders/submitOrder", params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {
                showloading();
            }

            @Override
            protected void onSuccess(String jsonresult) {
                try {
                    JSONObject obj = new JSONObject(jsonresult);
                    LogUtil.showELog(Tag, "提交订单" + obj.toString());
                    String result = obj.getString("result");
                    // On success, the stored order is cleared before the files are uploaded, so a
                    // failed upload does not leave the order pending locally.
                    if (result.equals("1")) {
                        writeupfile("上报订单,提交订单接口调用成功");
                        try {
                            ShareData.UpdateIs_offline(context, "0");
                            ShareData.DeleteOrderData(context, order_id);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        upFile();
                    } else if (result.equals("0")) {
                        String message = obj.getString("msg");
                        showMessage(message);
                        writeupfile("上报订单,提交订单接口调用失败");
                    } else {
                        showMessage("提交订单失败！");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showMessage(getResources().getString(R.string.jsonerr));
                    writeupfile("上报订单,提交订单接口调用失败");
                }
            }
            @Override
            public void onFailure(int errorCode, String msg) {
                showMessage(getResources().getString(R.string.httperr));
                writeupfile("上报订单,提交订单接口调用失败");
            }

            @Override
            public void onFinish() {
                dismissloading();
            }
        });
    }

    /**
     * 上报轨迹文件和公里数文件
     */
    private void upFile(){
        // Builds the two per-order file paths in the driverTraction folder on external storage.
        // When FileUtils.IsExist returns "0", a path is replaced by the marker "0", which the
        // upload methods read as nothing to send. If both paths are "0", the screen goes straight
        // to the main screen.
        String trajfile = Environment.getExternalStorageDirectory() + "/driverTraction/" + "公里数" + order_id + ".txt";
        String kmfile = Environment.getExternalStorageDirectory() + "/driverTraction/" + "轨迹" + order_id + ".txt";
        if (FileUtils.IsExist(kmfile).equals("0"))
            kmfile = "0";
        if (FileUtils.IsExist(trajfile).equals("0"))
            trajfile = "0";
        if(kmfile.equals("0")&&trajfile.equals("0"))
            gotoMainAct("main");
        else
            uploadkmfile(kmfile,trajfile);
    }

    /**
     * 上传公里数文件
     */
    private void uploadkmfile(final String kmfile,final String trajfile) {
        // First step of the upload chain. It sends kmfile if there is one and then always moves on
        // to uploadtrajfile.
        if (!NetworkUtil.isNetAvailable(context)) {
            showMessage(getResources().getString(R.string.httperr));
            return;
        }
        showloading("上传中...");
        // With no kmfile, the chain skips straight to the second upload, which also handles the
        // case where that one is missing.
        if(kmfile.equals("0")){
            uploadtrajfile(trajfile);
            return;
        }

        RequestParams params = new RequestParams(this);
        params.addFormDataPart("userfile",new File(kmfile));
        params.addFormDataPart("appname","安心代驾");
        params.addFormDataPart("company",Constants.company);

        // onFinish is empty here, so each failure branch hides the loader itself. The success
        // branch leaves it up for the next upload.
        HttpRequest.post("http://admin.example/orders/upload_trace_file", params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {}

            @Override
            protected void onSuccess(String jsonObject) {
                try {
                    LogUtil.showELog(Tag,"上传文件>>" + jsonObject);
                    JSONObject obj = new JSONObject(jsonObject);
                    String result = obj.getString("result");
                    // Only "pass" moves the chain on. Any other result stops it and leaves the
                    // driver on this screen.
                    if(result.equals("pass")){
                        uploadtrajfile(trajfile);
                    }else{
                        showMessage("上传文件失败！");
                        dismissloading();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showMessage(getResources().getString(R.string.jsonerr));
                    dismissloading();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                showMessage(getResources().getString(R.string.httperr));
                dismissloading();
            }

            @Override
            public void onFinish() {}
        });
    }

    /**
     * 上传轨迹文件
     */
    private void uploadtrajfile(final String trajfile) {
        if (!NetworkUtil.isNetAvailable(context)) {
            showMessage(getResources().getString(R.string.httperr));
            dismissloading();
            return;
        }
        // Last step. A missing trajfile ends the chain successfully and leaves for the main
        // screen.
        if(trajfile.equals("0")){
            dismissloading();
            gotoMainAct("main");
            return;
        }
        RequestParams params = new RequestParams(this);
        params.addFormDataPart("userfile",new File(trajfile));
        params.addFormDataPart("appname","安心代驾");
        params.addFormDataPart("company",Constants.company);

        HttpRequest.post("http://admin.example/orders/upload_trace_file", params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {}

            @Override
            protected void onSuccess(String jsonObject) {
                try {
                    LogUtil.showELog(Tag,"上传文件>>" + jsonObject);
                    JSONObject obj = new JSONObject(jsonObject);
                    String result = obj.getString("result");
                    // Both uploads have finished, so the driver's status is updated and the screen
                    // closes.
                    if(result.equals("pass")){
                        gotoMainAct("main");
                    }else{
                        showMessage("上传文件失败！");
                        dismissloading();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showMessage(getResources().getString(R.string.jsonerr));
                    dismissloading();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                showMessage(getResources().getString(R.string.httperr));
                dismissloading();
            }

            @Override
            public void onFinish() {}
        });
    }

    /**
     * Updates the driver's realtime status before opening the main screen and finishing, so the
     * main screen does not show the driver as busy.
     */
    private void gotoMainAct(String pagetype){
        wilddogupdate();
        ActivityJumpControl.getInstance(activity).gotoMainActivity(pagetype, "", "", "", "");
        finish();
    }

    private void wilddogupdate() {
        // Sets the driver's status and offline flag to "0" and then removes the driver from the
        // busy entries.
        TelteriaController  .updatastatusandisoffline(driver_id, "0");//更新部分司机信息
        TelteriaController.removeFromBusy(driver_id);//从忙碌中去除
    }

    /**
     * Reference to the order's realtime node. It is non-null only while the listener is attached.
     */
    private Telteria priceRef = null;
    private ValueEventListener priceRefListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            // Snapshots with no value are ignored, so a missing order node does not clear the
            // screen.
            if (snapshot != null && snapshot.getValue() != null) {
                String orddstr = JSON.toJSONString(snapshot.getValue());
                OrderInfo info = JSON.parseObject(orddstr, OrderInfo.class);
                // The remote waiting time is multiplied by 60 before it is compared with the
                // stored one. For example, a remote "5" matches a stored "300". If every figure
                // matches, the snapshot is ignored.
                if (("" + Integer.parseInt(info.getWaiting_time()) * 60).equals(orderInfo.getWaiting_time())
                        && info.getWaiting_charge().equals(orderInfo.getWaiting_charge())
                        && info.getDistance().equals(orderInfo.getDistance())
                        && info.getDriver_charge().equals(orderInfo.getDriver_charge())
                        && info.getSubtotal().equals(orderInfo.getSubtotal()))
                    return;
                // Changed figures are copied into orderInfo, so a later submit sends them.
                orderInfo.setWaiting_time("" + Integer.parseInt(info.getWaiting_time()) * 60);
                orderInfo.setWaiting_charge(info.getWaiting_charge());
                orderInfo.setDistance(info.getDistance());
                orderInfo.setDriver_charge(info.getDriver_charge());
                orderInfo.setSubtotal(info.getSubtotal());
                // Only card credit is taken off the new subtotal here. InitialUIData still applies
                // any voucher credit to the figure it shows.
                shouldCharge = Integer.parseInt(orderInfo.getSubtotal()) - credit;
                InitialUIData();
                // No spoken notice for the first update that differs from the stored order. Every
                // later one announces the price change.
                if (num>0)
                    showtts("价格已更改");
                num++;
            }
        }

        @Override
        public void onCancelled(TelteriaError telteriaError) {
        }
    };

    /**
     * Appends the driver id to the given note and hands it to FileUtils.upfile. Submit success and
     * every submit failure path call it.
     */
    private void writeupfile(String mess) {
        FileUtils.upfile(activity, mess + ",driver," + driver_id);
    }
}
