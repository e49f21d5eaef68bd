/*
 * Models one order as a mutable bean: customer and driver identity, phones and coordinates,
 * distance, price id, waiting and driving charges, payment flags, driver count and group leader,
 * destination and predicted figures. Customer coordinates are boxed Doubles while driver
 * coordinates are primitive doubles, and every field starts with a non-null default. A few
 * accessors add behaviour on top of plain storage. getCustomerPoint turns the customer coordinates
 * into an AMap LatLonPoint, getWaiting_time and getHow_many_drivers substitute defaults for
 * unusable text, and toString emits a JSON-shaped string built from a subset of the fields.
 */
package com.vellalor.driver.entity;

import com.amap.api.services.core.LatLonPoint;

import java.io.Serializable;

public class OrderInfo implements Serializable {


    /**
     * String fields start as "" or "0" rather than null, so getters return those defaults until
     * set. Only a setter passed null can make one null.
     */
    private String address_label = "";//终点地址标签
    private String balance_pay = "";//是否余额支付
    private String branch_id = "";
    private String comments = "";//用户备注
    private String coupon_discount = "";
    private String crash_pay_status = "";
    private String customer_id = "0";
    /**
     * Boxed, so setCustomer_latitude(null) or the Double overload of setCustomer_longitude can
     * store null, which getCustomerPoint checks for.
     */
    private Double customer_latitude = 0.0;
    private Double customer_longitude = 0.0;
    private String customer_phone = "";
    /**
     * Defaults to "0", unlike customer_phone, which defaults to "".
     */
    private String driver_phone = "0";
    private String distance = "0";
    private String driver_charge = "0";
    private String driving_charge = "0";
    private String driver_id = "0";
    /**
     * Primitive doubles, so unlike the customer pair these can never be null and read 0.0 until
     * set.
     */
    private double driver_latitude = 0.0;
    private double driver_longitude = 0.0;
    private String driver_name = "";
    private String source = "0";
    private String price_id = "0";
    private String waiting_time = "0";
    private String waiting_charge = "0";
    private String subtotal = "0";
    private String status = "0";
    /**
     * The default "1" matches the fallback that getHow_many_drivers returns when this text is not
     * a whole number.
     */
    private String how_many_drivers = "1";
    private String group_leader_id = "";
    private String online_pay = "";
    private String online_pay_status = "";
    private String pay_style = "";
    private String id = "";
    private String order_type = "";
    private String reject_driver_id = "";
    private String end_address = "";
    /**
     * Destination coordinates are kept as strings defaulting to "0", while the customer's are
     * numeric. Neither end_lat nor end_lng appears in toString.
     */
    private String end_lat = "0";
    private String end_lng = "0";
    private String prediction_distance = "0";
    private String prediction_driving_charge = "0";

    /**
     * Builds a JSON-shaped object by concatenation, with every value in quotes, numbers included;
     * for example, driver_latitude 0.0 becomes "0.0". Values are inserted verbatim and fields are
     * read directly, so waiting_time is not normalised here. The key getunionpays carries
     * driver_charge. crash_pay_status, customer_id, driving_charge, end_lat, end_lng and both
     * prediction fields are not included.
     */
    @Override
    public String toString() {
        return "{ \"customer_phone\":\"" + customer_phone + "\", \"driver_phone\":\"" + driver_phone + "\", "
                + "\"source\":\"" + source + "\", \"distance\":\"" + distance + "\", \"price_id\":\"" + price_id + "\", "
                + "\"branch_id\":\"" + branch_id + "\", \"waiting_time\":\"" + waiting_time + "\", \"waiting_charge\":\"" + waiting_charge + "\", "
                + "\"subtotal\":\"" + subtotal + "\", \"driver_latitude\":\"" + driver_latitude + "\", \"driver_longitude\":\"" + driver_longitude + "\", "
                + "\"status\":\"" + status + "\", \"how_many_drivers\":\"" + how_many_drivers + "\", \"group_leader_id\":\"" + group_leader_id + "\", "
                + "\"coupon_discount\":\"" + coupon_discount + "\", \"balance_pay\":\"" + balance_pay + "\", \"online_pay\":\"" + online_pay + "\", "
                + "\"online_pay_status\":\"" + online_pay_status + "\", "
                + "\"pay_style\":\"" + pay_style + "\", \"id\":\"" + id + "\", \"driver_id\":\"" + driver_id + "\", \"driver_name\":\"" + driver_name + "\", "
                + "\"customer_longitude\":\"" + customer_longitude + "\", \"address_label\":\"" + address_label + "\", \"order_type\":\"" + order_type + "\", "
                + "\"comments\":\"" + comments + "\", \"reject_driver_id\":\"" + reject_driver_id + "\", \"end_address\":\"" + end_address + "\", "
                + "\"getunionpays\":\"" + driver_charge + "\", \"customer_latitude\":\"" + customer_latitude + "\"}";
    }

    /**
     * A point is returned whenever both customer coordinates are non-null, so an order left at the
     * 0.0 defaults yields a point at (0.0, 0.0). If either coordinate is null the result is null,
     * and callers must check for it. LatLonPoint takes latitude first and longitude second.
     */
    public LatLonPoint getCustomerPoint() {
        LatLonPoint latlng = null;
        if (customer_latitude != null && !customer_latitude.equals("") && !customer_latitude.equals("0") && customer_longitude != null && !customer_longitude.equals("")
                && !customer_longitude.equals("0")) {
            latlng = new LatLonPoint(customer_latitude, customer_longitude);
        }
        return latlng;
    }

    /**
     * There are two overloads. A double argument such as 121.5 binds to the primitive version,
     * while a Double variable or null binds to this one; both store into the same boxed field.
     */
    public void setCustomer_longitude(Double customer_longitude) {
        this.customer_longitude = customer_longitude;
    }

    public String getEnd_lat() {
        return end_lat;
    }

    public void setEnd_lat(String end_lat) {
        this.end_lat = end_lat;
    }

    public String getEnd_lng() {
        return end_lng;
    }

    public void setEnd_lng(String end_lng) {
        this.end_lng = end_lng;
    }

    public String getPrediction_distance() {
        return prediction_distance;
    }

    public void setPrediction_distance(String prediction_distance) {
        this.prediction_distance = prediction_distance;
    }

    public String getPrediction_driving_charge() {
        return prediction_driving_charge;
    }

    public void setPrediction_driving_charge(String prediction_driving_charge) {
        this.prediction_driving_charge = prediction_driving_charge;
    }

    public String getAddress_label() {
        return address_label;
    }

    public void setAddress_label(String address_label) {
        this.address_label = address_label;
    }

    public String getBalance_pay() {
        return balance_pay;
    }

    public void setBalance_pay(String balance_pay) {
        this.balance_pay = balance_pay;
    }

    public String getBranch_id() {
        return branch_id;
    }

    public void setBranch_id(String branch_id) {
        this.branch_id = branch_id;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getCoupon_discount() {
        return coupon_discount;
    }

    public void setCoupon_discount(String coupon_discount) {
        this.coupon_discount = coupon_discount;
    }

    public String getCrash_pay_status() {
        return crash_pay_status;
    }

    public void setCrash_pay_status(String crash_pay_status) {
        this.crash_pay_status = crash_pay_status;
    }

    public String getCustomer_id() {
        return customer_id;
    }

    public void setCustomer_id(String customer_id) {
        this.customer_id = customer_id;
    }

    public Double getCustomer_latitude() {
        return customer_latitude;
    }

    public void setCustomer_latitude(Double customer_latitude) {
        this.customer_latitude = customer_latitude;
    }

    public Double getCustomer_longitude() {
        return customer_longitude;
    }

    /**
     * Boxes the primitive into the Double field; when given a literal argument, this overload is
     * picked over the Double one.
     */
    public void setCustomer_longitude(double customer_longitude) {
        this.customer_longitude = customer_longitude;
    }

    public String getCustomer_phone() {
        return customer_phone;
    }

    public void setCustomer_phone(String customer_phone) {
        this.customer_phone = customer_phone;
    }

    public String getDriver_phone() {
        return driver_phone;
    }

    public void setDriver_phone(String driver_phone) {
        this.driver_phone = driver_phone;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getDriver_charge() {
        return driver_charge;
    }

    public void setDriver_charge(String driver_charge) {
        this.driver_charge = driver_charge;
    }

    public String getDriving_charge() {
        return driving_charge;
    }

    public void setDriving_charge(String driving_charge) {
        this.driving_charge = driving_charge;
    }

    public String getDriver_id() {
        return driver_id;
    }

    public void setDriver_id(String driver_id) {
        this.driver_id = driver_id;
    }

    /**
     * Returns a primitive, so no null check is needed here, unlike getCustomer_latitude.
     */
    public double getDriver_latitude() {
        return driver_latitude;
    }

    public void setDriver_latitude(double driver_latitude) {
        this.driver_latitude = driver_latitude;
    }

    public double getDriver_longitude() {
        return driver_longitude;
    }

    public void setDriver_longitude(double driver_longitude) {
        this.driver_longitude = driver_longitude;
    }

    public String getDriver_name() {
        return driver_name;
    }

    public void setDriver_name(String driver_name) {
        this.driver_name = driver_name;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getPrice_id() {
        return price_id;
    }

    public void setPrice_id(String price_id) {
        this.price_id = price_id;
    }

    /**
     * Returns "0" for null or empty text, so callers always get a value to parse. Any other text,
     * even whitespace, passes through unchanged.
     */
    public String getWaiting_time() {
        if (waiting_time == null || waiting_time.equals("")) {
            return "0";
        }
        return waiting_time;
    }

    public void setWaiting_time(String waiting_time) {
        this.waiting_time = waiting_time;
    }

    public String getWaiting_charge() {
        return waiting_charge;
    }

    public void setWaiting_charge(String waiting_charge) {
        this.waiting_charge = waiting_charge;
    }

    public String getSubtotal() {
        return subtotal;
    }

    public void setSubtotal(String subtotal) {
        this.subtotal = subtotal;
    }

    /**
     * 1 自由约车状态，2预约状态，3抢单状态,4分配订单状态
     */
    public String getStatus() {
        return status;
    }

    /**
     * Stored as given, without checking it against the codes listed for getStatus.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Parses the stored text and renders it again, so "03" comes back as "3". Anything
     * Integer.parseInt rejects, such as null, "", " 2" or "2.0", prints a stack trace and yields
     * "1". Zero or negative values parse and are returned as they are.
     */
    public String getHow_many_drivers() {
        String s;
        try {
            int hmd = Integer.parseInt(how_many_drivers);
            s = hmd + "";
        } catch (Exception e) {
            e.printStackTrace();
            s = "1";
        }
        return s;
    }

    public void setHow_many_drivers(String how_many_drivers) {
        this.how_many_drivers = how_many_drivers;
    }

    public String getGroup_leader_id() {
        return group_leader_id;
    }

    public void setGroup_leader_id(String group_leader_id) {
        this.group_leader_id = group_leader_id;
    }

    public String getOnline_pay() {
        return online_pay;
    }

    public void setOnline_pay(String online_pay) {
        this.online_pay = online_pay;
    }

    public String getOnline_pay_status() {
        return online_pay_status;
    }

    public void setOnline_pay_status(String online_pay_status) {
        this.online_pay_status = online_pay_status;
    }

    public String getPay_style() {
        return pay_style;
    }

    public void setPay_style(String pay_style) {
        this.pay_style = pay_style;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOrder_type() {
        return order_type;
    }

    public void setOrder_type(String order_type) {
        this.order_type = order_type;
    }

    public String getReject_driver_id() {
        return reject_driver_id;
    }

    public void setReject_driver_id(String reject_driver_id) {
        this.reject_driver_id = reject_driver_id;
    }

    public String getEnd_address() {
        return end_address;
    }

    public void setEnd_address(String end_address) {
        this.end_address = end_address;
    }

}
