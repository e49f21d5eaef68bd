/*
 * Maps the driver app's data onto one realtime cloud database. Driver profiles and status live
 * under drivers/, geo-indexed positions under drivers_online/ and drivers_busy/, and order records
 * under orders/. Every method builds a fresh Telteria reference from the base URL plus a path.
 * Writes either apply at once (setValue, updateChildren, removeValue) or are registered with
 * onDisconnect, which runs them when the client's connection drops. Reads attach a
 * ValueEventListener either once or continuously, and the continuous ones return the reference so
 * the caller can detach the listener later.
 */
package com.vellalor.driver.tool;

import com.telteria.client.ValueEventListener;
import com.telteria.client.Telteria;
import com.telteria.wildgeo.GeoLocation;
import com.telteria.wildgeo.GeoQuery;
import com.telteria.wildgeo.GeoQueryEventListener;
import com.telteria.wildgeo.WildGeo;
import com.telteria.wildgeo.core.GeoHash;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TelteriaController {

    private static String Tag = TelteriaController.class.getSimpleName();

    /**
     * Each path below is appended to this base by plain concatenation, so the node names carry
     * their own trailing '/'.
     */
    private static final String TELTERIA_URL = "https://your-app-id.wilddogio.com/";

    /**
     * 添加离线监听器，在网络断开时进行相应的数据处理
     */
    public static void addDisconnect(String driver_id) {
        // Both removals are only registered here and run when this client's connection is lost,
        // which takes the driver out of both geo indexes that queryOnlineDrivers and
        // queryBusyDrivers search.
        Telteria telteria = new Telteria(TELTERIA_URL + "drivers_online/");
        telteria.child(driver_id).onDisconnect().removeValue();

        Telteria wilddogbusy = new Telteria(TELTERIA_URL + "drivers_busy/");
        wilddogbusy.child(driver_id).onDisconnect().removeValue();
    }

    /**
     * 更新司机资料和位置
     *
     * @param jsondriver
     * @param latitude
     * @param longitude
     */
    public static void updatauser(JSONObject jsondriver, double latitude, double longitude) throws JSONException {
        // The whole map is built before the write, and getString throws JSONException on any
        // missing key, so a profile missing one key writes nothing. updateChildren merges, so
        // fields not in the map, such as status or current_order_id, keep their values, while
        // order_pay_push is reset to "" on every call.
        Telteria fengheStatus = new Telteria(TELTERIA_URL + "drivers/");
        Map<String, Object> children = new HashMap<String, Object>();
        children.put("id", jsondriver.getString("driver_id"));
        children.put("name", jsondriver.getString("name"));
        children.put("driver_portrait_url", jsondriver.getString("driver_portrait_url"));
        children.put("stars", jsondriver.getString("stars"));
        children.put("saving", jsondriver.getString("saving"));
        children.put("is_crown", jsondriver.getString("is_crown"));
        children.put("experience", jsondriver.getString("experience"));
        children.put("completed_orders_number", jsondriver.getString("completed_orders_number"));
        children.put("order_pay_push", "");
        children.put("mobile", jsondriver.getString("mobile"));
        children.put("branch_id", jsondriver.getString("branch_id"));
        children.put("account", jsondriver.getString("account"));
        children.put("latitude", latitude);
        children.put("longitude", longitude);
        fengheStatus.child(jsondriver.getString("driver_id")).updateChildren(children);

    }

    /**
     * 更新司机状态信息和在线状态
     */
    public static void updatastatusandisoffline(String driver_id, String status) {
        // Both calls pass the same status value; each only registers a write that runs on
        // disconnect and changes nothing now.
        TelteriaController.updatastatus(driver_id, status);
        TelteriaController.updatais_offline(driver_id, status);
    }

    /**
     * 断开连接时更新司机状态值
     */
    public static void updatastatus(String driver_id, String status) {
        // An empty id or status registers nothing; a null argument throws NullPointerException
        // before any reference is built.
        if (driver_id.equals("") || status.equals("")) {
            return;

        }
        Telteria telteria = new Telteria(TELTERIA_URL + "drivers/");
        Map<String, Object> children = new HashMap<String, Object>();
        children.put("status", status);
        // Registered with onDisconnect, so the status is written only when the connection drops,
        // not now.
        telteria.child(driver_id).onDisconnect().updateChildren(children);

    }

    public static void updatais_offline(String driver_id, String is_offline) {
        // Same guard as updatastatus: an empty id or value registers nothing.
        if (driver_id.equals("") || is_offline.equals("")) {
            return;

        }


        Telteria telteria = new Telteria(TELTERIA_URL + "drivers/");
        Map<String, Object> children = new HashMap<String, Object>();

        children.put("is_offline", is_offline);

        telteria.child(driver_id).onDisconnect().updateChildren(children);

    }

    /**
     * 断开连接时清空当前订单
     */
    public static void removecurrentorder(String driver_id) {
        // On disconnect current_order_id is set to "" rather than removed, so listeners on that
        // path see an empty string.
        Telteria telteria = new Telteria(TELTERIA_URL + "drivers/");
        Map<String, Object> childList = new HashMap<String, Object>();
        childList.put("current_order_id", "");
        telteria.child(driver_id).onDisconnect().updateChildren(childList);
    }

    /**
     * 获取当前司机某项数据
     *
     * @param driver_id
     */
    public static void setdriverSinglelisvalue(String driver_id, String lisvalue, ValueEventListener valueEventListener) {
        // Reads drivers/<driver_id>/<lisvalue> once; the listener is called a single time and then
        // detached by the client.
        Telteria telteria = new Telteria(TELTERIA_URL + "drivers/" + driver_id + "/" + lisvalue);
        telteria.addListenerForSingleValueEvent(valueEventListener);
    }

    /**
     * Unlike setdriverSinglelisvalue, the listener keeps firing on every change, so the returned
     * reference is what the caller uses to remove it.
     */
    public static Telteria setdriverlisvalue(String driver_id, String lisvalue, ValueEventListener valueEventListener) {
        Telteria telteria = new Telteria(TELTERIA_URL + "drivers/" + driver_id + "/" + lisvalue);
        telteria.addValueEventListener(valueEventListener);
        return telteria;
    }

    public static void queryDriver(String driverid, ValueEventListener valueEventListener) {
        Telteria telteria = new Telteria(TELTERIA_URL + "drivers/" + driverid);
        telteria.addListenerForSingleValueEvent(valueEventListener);
    }

    public static Telteria queryfreshOrder(String driverid, ValueEventListener valueEventListener) {
        // Continuous listener on current_order_id; addfreshOrder reads the same path only once.
        Telteria telteria = new Telteria(TELTERIA_URL + "drivers/" + driverid + "/current_order_id");
        telteria.addValueEventListener(valueEventListener);
        return telteria;
    }

    public static void addfreshOrder(String driverid, ValueEventListener valueEventListener) {
        Telteria telteria = new Telteria(TELTERIA_URL + "drivers/" + driverid + "/current_order_id");
        telteria.addListenerForSingleValueEvent(valueEventListener);
    }


    public static void updriverLocation(Telteria telteria, String driver_id, double Latitude, double Longitude) {
        // Skips a null parent reference, a driver id of "0" or "", and any coordinate exactly 0.0.
        // The entry is written under the driver id child of whatever parent node the caller
        // passes. The geohash goes under "g" and the [latitude, longitude] pair under "l".
        if ( (telteria != null)&&(!driver_id.equals("0"))&&(!driver_id.equals(""))&&(Latitude != 0.0)&&(Longitude != 0.0)) {
            Map<String, Object> currentDriver = new HashMap<String, Object>();
            GeoLocation location = new GeoLocation(Latitude, Longitude);
            currentDriver.put("g", new GeoHash(location).getGeoHashString());
            currentDriver.put("l", new double[]{Latitude, Longitude});

            // setValue replaces the whole child, so any other fields under this driver's entry are
            // dropped.
            telteria.child(driver_id).setValue(currentDriver);
        }
    }

    public static void uponlineLocation(String driver_id, double Latitude, double Longitude) {
        // Only the id is checked here; unlike updriverLocation, a 0.0 coordinate is still written.
        if (driver_id.equals("0")||driver_id.equals("")) {
            return ;
        }
        Telteria telteria = new Telteria(TELTERIA_URL + "drivers_online/");
        Map<String, Object> currentDriver = new HashMap<String, Object>();
        GeoLocation location = new GeoLocation( Latitude,Longitude );
        currentDriver.put("g", new GeoHash(location).getGeoHashString());
        currentDriver.put("l", new double[]{location.latitude, location.longitude});
        telteria.child(driver_id).setValue(currentDriver);
    }

    public static Telteria removeFromOnline(String driver_id) {
        Telteria telteria = new Telteria(TELTERIA_URL + "drivers_online/");
        // The removal is immediate, not on disconnect; the returned reference points at the
        // drivers_online/ parent, not at the removed child.
        telteria.child(driver_id).removeValue();
        return telteria;
    }


    public static GeoQuery queryOnlineDrivers(double latitude, double longitude, int ourRadius, GeoQueryEventListener geoQueryEventListener) {
        Telteria telteria = new Telteria(TELTERIA_URL + "drivers_online/");
        WildGeo wildgeo = new WildGeo(telteria);
        // The query runs on drivers_online/ entries written in the g/l layout above, with
        // ourRadius as the radius argument. The GeoQuery is returned so the caller keeps control
        // of the live query.
        GeoQuery geoQuery = wildgeo.queryAtLocation(new GeoLocation(latitude, longitude), ourRadius);
        geoQuery.addGeoQueryEventListener(geoQueryEventListener);
        return geoQuery;
    }


    public static void getUserdataFromOnline(String driver_id, ValueEventListener valueEventListener) {
        // Reads the driver's whole drivers_online entry, both "g" and "l", once.
        Telteria telteria = new Telteria(TELTERIA_URL + "drivers_online//" + driver_id);
        telteria.addListenerForSingleValueEvent(valueEventListener);

    }


    public static void queryonlineDriverloc(String driverid, ValueEventListener valueEventListener) {
        // Reads only the "l" coordinate array of the online entry.
        Telteria telteria = new Telteria(TELTERIA_URL + "drivers_online/" + driverid + "/l");
        telteria.addListenerForSingleValueEvent(valueEventListener);
    }

    /**
     * 附近查找订单司机
     */
    public static GeoQuery queryBusyDrivers(double latitude, double longitude, GeoQueryEventListener geoQueryEventListener) {
        Telteria telteria = new Telteria(TELTERIA_URL + "drivers_busy/");
        WildGeo wildgeo = new WildGeo(telteria);
        // Unlike queryOnlineDrivers, the radius is fixed at 20.0 here.
        GeoQuery geoQuery = wildgeo.queryAtLocation(new GeoLocation(latitude, longitude), 20.0);
        geoQuery.addGeoQueryEventListener(geoQueryEventListener);

        return geoQuery;
    }

    /**
     * 从Busy_Drivers云端删除用户
     */
    public static Telteria removeFromBusy(String driver_id) {
        Telteria telteria = new Telteria(TELTERIA_URL + "drivers_busy/");
        // Immediate removal from drivers_busy/, returning the parent reference as removeFromOnline
        // does.
        telteria.child(driver_id).removeValue();
        return telteria;
    }


    public static void querybusyDriverloc(String driverid, ValueEventListener valueEventListener) {
        Telteria telteria = new Telteria(TELTERIA_URL + "drivers_busy/" + driverid + "/l");
        telteria.addListenerForSingleValueEvent(valueEventListener);
    }

    public static void getUserdataFromBusy(String driver_id, ValueEventListener valueEventListener) {
        Telteria telteria = new Telteria(TELTERIA_URL + "drivers_busy//" + driver_id);
        telteria.addListenerForSingleValueEvent(valueEventListener);
    }



    public static void updatafreshOrder(String orderId, Map<String, Object> ordermap) {

        Telteria telteria = new Telteria(TELTERIA_URL + "orders/");
        // updateChildren merges ordermap into orders/<orderId>; keys absent from the map keep
        // their stored values.
        telteria.child(orderId).updateChildren(ordermap);
    }

    /**
     * 更新当前等待时间和等待费用
     *
     * @param waitingtime
     * @param waiting_charge
     */
    public static void updataOrderwaiting(String orderId, String waitingtime, String waiting_charge) {
        Telteria telteria = new Telteria(TELTERIA_URL + "orders/");
        Map<String, Object> ordermap = new HashMap<>();
        // Both figures are stored as strings, as received; no arithmetic is done on them here.
        ordermap.put("waiting_time", waitingtime);
        ordermap.put("waiting_charge", waiting_charge);
        telteria.child(orderId).updateChildren(ordermap);
    }


    /**
     * 更新司机行驶的距离和费用
     */
    public static void updataOrderdistance(String orderId, String distance, String driver_charge) {
        Telteria telteria = new Telteria(TELTERIA_URL + "orders/");
        Map<String, Object> ordermap = new HashMap<>();
        // Merges only these two keys, leaving the waiting fields written by updataOrderwaiting
        // untouched.
        ordermap.put("distance", distance);
        ordermap.put("driver_charge", driver_charge);
        telteria.child(orderId).updateChildren(ordermap);
    }


    public static Telteria setorderidlistener(String orderid, ValueEventListener valueEventListener) {
        Telteria telteria = new Telteria(TELTERIA_URL + "orders/" + orderid);
        // Listens to the whole order node, so any field change under it fires the listener; keep
        // the returned reference to detach it.
        telteria.addValueEventListener(valueEventListener);
        return telteria;

    }


    public static Telteria setorderidvaluelistener(String orderid, String child, ValueEventListener valueEventListener) {
        // Narrows the listener to one child of the order, e.g. orders/<orderid>/<child>.
        Telteria telteria = new Telteria(TELTERIA_URL + "orders/" + orderid + "/" + child);
        telteria.addValueEventListener(valueEventListener);
        return telteria;
    }


}
