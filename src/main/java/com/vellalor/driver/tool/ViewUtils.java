/*
 * Static helpers for the driver app's screens: copying streams, sorting a map by value, turning
 * order-source codes into labels, checking for a running service, building views for a
 * status-check dialog and for map overlays, and computing trip and waiting fees from a Price. No
 * helper keeps state. Each view builder inflates a fresh layout per call and fills it from its
 * arguments. getJiance also starts OrderService when it finds it stopped. The fee methods parse
 * Price's string fields and return 0 when parsing fails.
 */
package com.vellalor.driver.tool;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellalor.driver.R;
import com.vellalor.driver.db.ShareData;
import com.vellalor.driver.entity.DriversInfo;
import com.vellalor.driver.entity.Price;
import com.vellalor.driver.geomap.BdUtils;
import com.vellalor.driver.service.OrderService;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 封装某些视图
 */
public class ViewUtils {


    /**
     * Copies in 1024-byte chunks until read returns -1, writing only the count actually read so
     * the short last chunk is not padded. Neither stream is flushed or closed here, so the caller
     * keeps ownership of both. An exception ends the loop without being rethrown.
     */
    public static void CopyStream(InputStream is, OutputStream os) {
        try {
            byte[] bytes = new byte[1024];
            while (true) {
                int count = is.read(bytes, 0, 1024);
                if (count == -1) {
                    break;
                }
                os.write(bytes, 0, count);
            }
        } catch (Exception ex) {

        }
    }

    /**
     * 根据Map 的value 进行升序排列
     */
    public static Map<String, Double> sortMapByValue(Map<String, Double> oriMap) {
        // A LinkedHashMap keeps insertion order, so the order produced by the sort survives in the
        // result. Null or empty input yields an empty map, never null.
        Map<String, Double> sortedMap = new LinkedHashMap<String, Double>();
        if (oriMap == null || oriMap.isEmpty()) {
            return sortedMap;
        }
        List<Entry<String, Double>> entryList = new ArrayList<Entry<String, Double>>(oriMap.entrySet());
        // Collections.sort is stable, so entries with equal values keep their entry-set order;
        // e.g. {a=3.0, b=1.5, c=2.0} comes back as b, c, a.
        Collections.sort(entryList,
                new Comparator<Entry<String, Double>>() {
                    @Override
                    public int compare(Entry<String, Double> entry1, Entry<String, Double> entry2) {
                        double value1 = 0, value2 = 0;
                        try {
                            value1 = entry1.getValue();
                            value2 = entry2.getValue();
                        } catch (NumberFormatException e) {
                            value1 = 0;
                            value2 = 0;
                        }
                        // Double.compare puts NaN after every number and -0.0 before 0.0, unlike a
                        // plain < comparison.
                        return Double.compare(value1, value2); // 升序
                    }
                });
        Iterator<Entry<String, Double>> iter = entryList.iterator();
        Entry<String, Double> tmpEntry = null;
        while (iter.hasNext()) {
            tmpEntry = iter.next();
            sortedMap.put(tmpEntry.getKey(), tmpEntry.getValue());
        }

        return sortedMap;
    }

    public static String convertOrderSource(String source) {

        String s = "未知";
        // Codes "0" to "4" each pick a fixed label; any other code keeps the fallback in s. A null
        // source throws NullPointerException.
        s = source.equals("1") ? "安卓" : source.equals("2") ? "苹果" : source.equals("3") ? "微信" : source.equals("0") ? "客服" : source.equals("4") ? "司机生成" : s;
        return s;
    }

    /**
     * 判断服务是否启动
     *
     * @param mContext
     * @param serviceName 包名+类名
     * @return
     */
    public static boolean isServiceWork(Context mContext, String serviceName) {
        boolean isWork = false;
        ActivityManager myManager = (ActivityManager) mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 80 running services are inspected, and the match needs the exact full
        // class name.
        List<RunningServiceInfo> myList = myManager.getRunningServices(80);
        if (myList.size() > 0) {
            for (int i = 0; i < myList.size(); i++) {
                String mName = myList.get(i).service.getClassName().toString();
                if (mName.equals(serviceName)) {
                    isWork = true;
                    break;
                }
            }
        } else {
            return false;
        }
        return isWork;
    }

    public static View getJiance(Context context, String driver_id, String SERVICE_NAME_ORDER, View.OnClickListener onClickListener) {
        // Builds the status-check dialog: each row shows one check, with a green label when it
        // passes and a red one when it fails.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_jiance, null);
        String is_offline;
        try {
            is_offline = ShareData.QueryIs_offline(context);
        } catch (Exception e) {
            e.printStackTrace();
            // A failed read falls through to the final else below and shows the offline label.
            is_offline = "-1";
        }
        TextView jc_gps = (TextView) view.findViewById(R.id.dialog_jc_gps);
        TextView jc_offline = (TextView) view.findViewById(R.id.dialog_jc_offline);
        TextView jc_bdfw = (TextView) view.findViewById(R.id.dialog_jc_bdfw);
        TextView jc_wifi = (TextView) view.findViewById(R.id.dialog_jc_wifi);
        TextView jc_ydwl = (TextView) view.findViewById(R.id.dialog_jc_ydwl);
        TextView jc_dwfw = (TextView) view.findViewById(R.id.dialog_jc_dwfw);
        // The OK button only forwards the click to the caller's listener; dismissing the dialog is
        // left to that listener.
        view.findViewById(R.id.dialog_jc_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickListener.onClick(v);

            }
        });


        // Casts the application context to MyApplication, so this only works inside that
        // application class.
        if (  ((MyApplication) context.getApplicationContext()).locationisstart()) {
            jc_dwfw.setText("已开启");
            jc_dwfw.setTextColor(Color.GREEN);

        } else {
            jc_dwfw.setText("未开启");
            jc_dwfw.setTextColor(Color.RED);
        }
        if (NetworkUtil.isGPSEnabled(context)) {
            jc_gps.setText("已开启");
            jc_gps.setTextColor(Color.GREEN);

        } else {
            jc_gps.setText("未开启");
            jc_gps.setTextColor(Color.RED);
        }
        // "0" shows online, "1" to "3" share the busy label, "5" shows forced offline, and any
        // other value, including "4" and the "-1" fallback, shows offline.
        if(is_offline.equals("0")) {
            jc_offline.setText("已上线");
            jc_offline.setTextColor(Color.GREEN);
        }else if(is_offline.equals("1")||is_offline.equals("2")||is_offline.equals("3")){
            jc_offline.setText("忙碌中");
            jc_offline.setTextColor(Color.RED);
        }else if(is_offline.equals("5")){
            jc_offline.setText("已强制下线");
            jc_offline.setTextColor(Color.RED);
        } else {
            jc_offline.setText("已下线");
            jc_offline.setTextColor(Color.RED);
        }
        if (NetworkUtil.isWifi(context)) {
            jc_wifi.setText("已开启");
            jc_wifi.setTextColor(Color.GREEN);

        } else {
            jc_wifi.setText("未开启");
            jc_wifi.setTextColor(Color.RED);
        }
        if (NetworkUtil.isNetworkConnected(context)) {
            jc_ydwl.setText("正常");
            jc_ydwl.setTextColor(Color.GREEN);
        } else {
            jc_ydwl.setText("异常");
            jc_ydwl.setTextColor(Color.RED);
        }
        // When OrderService is not found it is started with driver_id as an extra, and the row is
        // then set to the running label without checking again.
        if (ViewUtils.isServiceWork(context, SERVICE_NAME_ORDER)) {
            jc_bdfw.setText("开启");
            jc_bdfw.setTextColor(Color.GREEN);
        } else {
            jc_bdfw.setText("关闭");
            jc_bdfw.setTextColor(Color.RED);
            Intent orderService = new Intent(context, OrderService.class);
            orderService.putExtra("driver_id", driver_id);
            context.startService(orderService);
            jc_bdfw.setText("开启");
            jc_bdfw.setTextColor(Color.GREEN);
        }


        return view;

    }

    /**
     * 给视图上的组件赋值
     *
     * @return
     */
    public static View createOverlayView(Context context, DriversInfo driver, double Current_Lat, double Current_Lng) {

        // The background is chosen by status: "0" gets the free portrait, any other status the
        // busy one.
        View view = LayoutInflater.from(context).inflate(R.layout.mapoverlay_driver_view, null);
        try {
            LinearLayout linear_background = (LinearLayout) view.findViewById(R.id.linear_background);
            if (driver.getStatus().equals("0")) {
                linear_background.setBackgroundResource(R.mipmap.headportrait_free);
            } else {
                linear_background.setBackgroundResource(R.mipmap.headportrait_buzy);
            }
            ImageView iv_level = (ImageView) view.findViewById(R.id.iv_level);

            // getXingji falls back to five stars when the star string is not a number.
            ViewUtils.getXingji(iv_level, driver.getStars());


            TextView tv_juli = (TextView) view.findViewById(R.id.tv_juli);
            // Distance runs from the current position to the driver's stored coordinates, which
            // are strings and are parsed here; its result is formatted by Futile.getbignum and
            // shown with a "km" suffix.
            double dis = BdUtils.distance(Current_Lat, Current_Lng, Double.parseDouble(driver.getLatitude()), Double.parseDouble(driver.getLongitude()));
            String bigmun = Futile.getbignum(dis + "");
            tv_juli.setText(bigmun + "km");
            TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
            tv_name.setText(driver.getName());
            TextView tv_account = (TextView) view.findViewById(R.id.tv_account);
            tv_account.setText(driver.getAccount() + "");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    public static View createOverlayViewWindow(Context context, String source, String address, String lac) {

        View view = LayoutInflater.from(context).inflate(R.layout.mapoverlay_order_view, null);
        try {
            TextView tv_orderSource = (TextView) view.findViewById(R.id.tv_orderSource);
            TextView tv_curAddress = (TextView) view.findViewById(R.id.tv_curAddress);
            TextView tv_juli = (TextView) view.findViewById(R.id.tv_juli);
            tv_orderSource.setText("订单来源：" + ViewUtils.convertOrderSource(source));
            tv_curAddress.setText("客户位置：" + address);
            // lac is shown as given, inside the distance brackets with a "KM" suffix; no
            // conversion is done.
            tv_juli.setText("[距离：" + lac+"KM]");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    public static void getXingji(ImageView iv_level, String stalevel) {
        // Defaults to 5, so an unparseable string shows the five-star image. A number outside 1 to
        // 5 matches no case and leaves the ImageView unchanged.
        int level = 5;
        try {
            level = Integer.parseInt(stalevel);
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (level) {
            case 1:
                iv_level.setImageResource(R.mipmap.mymark_1);
                break;
            case 2:
                iv_level.setImageResource(R.mipmap.mymark_2);
                break;

            case 3:
                iv_level.setImageResource(R.mipmap.mymark_3);
                break;
            case 4:
                iv_level.setImageResource(R.mipmap.mymark_4);
                break;
            case 5:
                iv_level.setImageResource(R.mipmap.mymark_5);
                break;
        }
    }

    /**
     * 飞单车费计算
     *
     * @param distence
     * @param
     * @return
     */
    public static Integer getDriverMoney(double distence, Price price) {
        // Fare is the basic charge plus one unit price for each started unit of distance beyond
        // the basic distance. E.g. basic 5 km at 30, 5 per 2 km: 8.5 km gives 3.5 km over, 2
        // units, 40; 9 km gives 4 over, exactly 2 units, also 40; 3 km gives 30.
        Integer integer;
        try {

            Double basedistence = Double.parseDouble(price.getBasic_distance());
            Double basecharge = Double.parseDouble(price.getBasic_charge());
            Double unitpriceout = Double.parseDouble(price.getUnit_price_out_of_basic());
            Double unitdistanceout = Double.parseDouble(price.getUnit_distance_out_of_basic());
            Double disMoney2;
            Double outDistence2 = distence - basedistence > 0 ? (distence - basedistence) : 0;
            // An exact multiple charges the quotient; any remainder charges one more unit, so
            // partial units round up.
            if (outDistence2 % unitdistanceout == 0) {
                disMoney2 = (int) (outDistence2 / unitdistanceout) * unitpriceout;
            } else {
                disMoney2 = ((int) (outDistence2 / unitdistanceout) + 1) * unitpriceout;
            }
            LogUtil.showDLog("", "");
            // The cast truncates toward zero, so a fare of 42.9 becomes 42.
            integer = (int) (basecharge + disMoney2);

        } catch (Exception e) {
            e.printStackTrace();
            integer = 0;

        }

        return integer;
    }

    /**
     * 等待金额计算
     *
     * @param waitTime
     * @param
     * @return
     */
    public static int getWaitMoney(String waitTime, Price price) {
        // waitTime is whole seconds. Minutes beyond the free time are charged per started unit.
        // E.g. "1500" s with 10 free minutes, a 10-minute unit and price 3: 25 - 10 = 15,
        // ceil(1.5) = 2, giving 6.
        int i = 0;

        try {
            String basic_time = price.getFree_waiting_time();
            Double time_out = Double.parseDouble(price.getUnit_time_out_of_basic());
            Double pricetime_out = Double.parseDouble(price.getUnit_price_waiting());
            // Integer division drops leftover seconds, so 1559 s counts as 25 minutes.
            int weightTime = Integer.parseInt(waitTime) / 60 - Integer.parseInt(basic_time);
            Double timeMoney = 0.0;
            if (weightTime > 0) {
                // weightTime is divided by the Double unit time, so this is real division and ceil
                // rounds a partial unit up.
                double weightMultiple = Math.ceil(weightTime / time_out);
                timeMoney = weightMultiple * pricetime_out;
            }


            return (int) (double) timeMoney;
        } catch (Exception e) {
            e.printStackTrace();

        }
        return i;

    }

    /**
     * Takes waitTime as "H:M:S"; fewer than three parts or a non-number throws inside the try and
     * yields 0.
     */
    public static int getWaitMoney2(String waitTime, Price price) {
        int timeMoney = 0;

        try {
            String[] times = waitTime.split(":");
            int hours = Integer.parseInt(times[0]);
            int minutes = Integer.parseInt(times[1]);
            int secondes = Integer.parseInt(times[2]);
            // A missing free time counts as 0 free minutes.
            int freeTimes = price.getFree_waiting_time() == null ? 0 : Integer.valueOf(price.getFree_waiting_time());
            LogUtil.showELog("getWaitMoney", "hours>>>" + hours);
            // Under an hour, waits shorter than the free minutes cost nothing; at exactly the free
            // minute count with seconds over, one unit is charged below.
            if (hours == 0 && minutes < freeTimes) {
                return 0;

            }
            // Each started unit is charged whole: a partial unit in minutes or any non-zero
            // seconds add one unit.
            int unitTimes = price.getUnit_time_out_of_basic() == null ? 1 : Integer.valueOf(price.getUnit_time_out_of_basic());
            // E.g. "01:05:30", 10 free minutes, 10-minute unit, price 3: 65 - 10 = 55, 55 / 10 =
            // 5, the 30 seconds add one, 6 units give 18.
            int toChargeTimes = (hours * 60 + minutes - freeTimes) / unitTimes;
            if (secondes > 0 || (hours * 60 + minutes - freeTimes) % unitTimes > 0) {
                toChargeTimes = toChargeTimes + 1;
            }
            LogUtil.showELog("getWaitMoney", "timeMoney>>>" + toChargeTimes * Integer.parseInt(price.getUnit_price_waiting()));
            timeMoney = toChargeTimes * Integer.parseInt(price.getUnit_price_waiting());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return timeMoney;
    }

}
