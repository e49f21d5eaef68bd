package com.vellalor.driver.entity;

import android.graphics.Bitmap;

/**
 * Holds one driver's profile and settings as returned by the user-data endpoint; MenuFragment
 * fills it with fastjson by matching JSON keys to these setter names, so renaming a field or
 * setter silently stops that key from being read.
 */
public class UserInfo {
    /**
     * Defaults to 0; the caller checks the raw JSON "result" equals "1" before parsing, so this
     * field is never the gate for success.
     */
    private int result = 0;

    private int total_rejected_orders_number = 0;
    private int status = 0;
    private int total_annoucements_files = 0;
    private int total_customer_cancelled_orders_number = 0;
    private int total_annoucements_info = 0;
    private int total_orders_number = 0;
    /**
     * Empty by default rather than null because MenuFragment calls isEmpty() on it directly; a
     * response that sends null for this key would make that call throw.
     */
    private String driver_portrait_url = "";
    private int total_driver_cancelled_orders_number = 0;
    private String all_announcements_ids = "";
    private int is_crown = 0;
    private String stars = "";
    private int total_annoucements_activities = 0;
    private String onsite_waiting_order_id = "";
    private int total_undone_orders_number = 0;
    private String age = "";
    private String name = "";
    /**
     * Kept as a string, unlike the other order counts, so whatever text the server sends is shown
     * unchanged in the menu.
     */
    private String completed_orders_number = "";
    private String saving = "";
    private String driver_id = "";
    private String identification_number = "";
    private int experience = 0;
    private String my_cancal_rate = "";
    private String credit = "";
    private String sim = "";
    private String my_reject_rate = "";
    private int orders_count_today = 0;
    private int incomes_count_today = 0;
    private int total_online = 0;



    private int total_busy = 0;

    /**
     * These five waiting and time values default to fixed strings, so a response that omits them
     * still yields usable values; callers must parse them, and a non-numeric server value reaches
     * them as text.
     */
    private String unit_price_waiting = "20";
    private String free_waiting_time = "30";
    private String unit_time_out_of_basic = "30";
    private String correct_time = "60";
    private String can_correct_down_min = "3";
    /**
     * Left null, unlike most other string fields, so toString prints "null" and any caller must
     * check before use.
     */
    private String mini_saving;


    /**
     * Primitive doubles default to 0.0 when the response lacks coordinates, which cannot be told
     * apart from a real 0,0 position.
     */
    private double customer_latitude;
    private double customer_longitude;

    private String branch_id ="";

    private String score = "";

    private String require_camera = "";


    private String wechat_pay = "";

    private String alipay = "";
    private String unionpay = "";

    private String mini_charge = "";

    private String service_phone="";

    /**
     * Never filled from JSON by the shown code; it is set separately and only appears in toString
     * through Bitmap's own string form.
     */
    private Bitmap driver_portrait_bitmap;


    /**
     * Prints every field including the identification number and name, so any log line using this
     * exposes them.
     */
    @Override
    public String toString() {
        return "UserInfo{" +
                "result=" + result +
                ", total_rejected_orders_number=" + total_rejected_orders_number +
                ", status=" + status +
                ", total_annoucements_files=" + total_annoucements_files +
                ", total_customer_cancelled_orders_number=" + total_customer_cancelled_orders_number +
                ", total_annoucements_info=" + total_annoucements_info +
                ", total_orders_number=" + total_orders_number +
                ", driver_portrait_url='" + driver_portrait_url + '\'' +
                ", total_driver_cancelled_orders_number=" + total_driver_cancelled_orders_number +
                ", all_announcements_ids='" + all_announcements_ids + '\'' +
                ", is_crown=" + is_crown +
                ", stars='" + stars + '\'' +
                ", total_annoucements_activities=" + total_annoucements_activities +
                ", onsite_waiting_order_id='" + onsite_waiting_order_id + '\'' +
                ", total_undone_orders_number=" + total_undone_orders_number +
                ", age='" + age + '\'' +
                ", name='" + name + '\'' +
                ", completed_orders_number='" + completed_orders_number + '\'' +
                ", saving='" + saving + '\'' +
                ", driver_id='" + driver_id + '\'' +
                ", identification_number='" + identification_number + '\'' +
                ", experience=" + experience +
                ", my_cancal_rate='" + my_cancal_rate + '\'' +
                ", credit='" + credit + '\'' +
                ", sim='" + sim + '\'' +
                ", my_reject_rate='" + my_reject_rate + '\'' +
                ", orders_count_today=" + orders_count_today +
                ", incomes_count_today=" + incomes_count_today +
                ", total_online=" + total_online +
                ", total_busy=" + total_busy +
                ", unit_price_waiting='" + unit_price_waiting + '\'' +
                ", free_waiting_time='" + free_waiting_time + '\'' +
                ", unit_time_out_of_basic='" + unit_time_out_of_basic + '\'' +
                ", correct_time='" + correct_time + '\'' +
                ", can_correct_down_min='" + can_correct_down_min + '\'' +
                ", mini_saving='" + mini_saving + '\'' +
                ", customer_latitude=" + customer_latitude +
                ", customer_longitude=" + customer_longitude +
                ", branch_id='" + branch_id + '\'' +
                ", score='" + score + '\'' +
                ", require_camera='" + require_camera + '\'' +
                ", wechat_pay='" + wechat_pay + '\'' +
                ", alipay='" + alipay + '\'' +
                ", unionpay='" + unionpay + '\'' +
                ", mini_charge='" + mini_charge + '\'' +
                ", service_phone='" + service_phone + '\'' +
                ", driver_portrait_bitmap=" + driver_portrait_bitmap +
                '}';
    }

    public String getWechat_pay() {
        return wechat_pay;
    }

    public void setWechat_pay(String wechat_pay) {
        this.wechat_pay = wechat_pay;
    }

    public String getAlipay() {
        return alipay;
    }

    public void setAlipay(String alipay) {
        this.alipay = alipay;
    }

    public String getUnionpay() {
        return unionpay;
    }

    public void setUnionpay(String unionpay) {
        this.unionpay = unionpay;
    }

    public String getMini_charge() {
        return mini_charge;
    }

    public void setMini_charge(String mini_charge) {
        this.mini_charge = mini_charge;
    }

    public String getService_phone() {
        return service_phone;
    }

    public void setService_phone(String service_phone) {
        this.service_phone = service_phone;
    }

    public String getRequire_camera() {
        return require_camera;
    }

    public void setRequire_camera(String require_camera) {
        this.require_camera = require_camera;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getBranch_id() {
        return branch_id;
    }

    public void setBranch_id(String branch_id) {
        this.branch_id = branch_id;
    }

    public double getCustomer_latitude() {
        return customer_latitude;
    }

    public void setCustomer_latitude(double customer_latitude) {
        this.customer_latitude = customer_latitude;
    }

    public double getCustomer_longitude() {
        return customer_longitude;
    }

    public void setCustomer_longitude(double customer_longitude) {
        this.customer_longitude = customer_longitude;
    }

    public String getMini_saving() {
        return mini_saving;
    }

    public void setMini_saving(String mini_saving) {
        this.mini_saving = mini_saving;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getTotal_rejected_orders_number() {
        return total_rejected_orders_number;
    }

    public void setTotal_rejected_orders_number(int total_rejected_orders_number) {
        this.total_rejected_orders_number = total_rejected_orders_number;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTotal_annoucements_files() {
        return total_annoucements_files;
    }

    public void setTotal_annoucements_files(int total_annoucements_files) {
        this.total_annoucements_files = total_annoucements_files;
    }

    public int getTotal_customer_cancelled_orders_number() {
        return total_customer_cancelled_orders_number;
    }

    public void setTotal_customer_cancelled_orders_number(int total_customer_cancelled_orders_number) {
        this.total_customer_cancelled_orders_number = total_customer_cancelled_orders_number;
    }

    public int getTotal_annoucements_info() {
        return total_annoucements_info;
    }

    public void setTotal_annoucements_info(int total_annoucements_info) {
        this.total_annoucements_info = total_annoucements_info;
    }

    public int getTotal_orders_number() {
        return total_orders_number;
    }

    public void setTotal_orders_number(int total_orders_number) {
        this.total_orders_number = total_orders_number;
    }

    public String getDriver_portrait_url() {
        return driver_portrait_url;
    }

    public void setDriver_portrait_url(String driver_portrait_url) {
        this.driver_portrait_url = driver_portrait_url;
    }

    public int getTotal_driver_cancelled_orders_number() {
        return total_driver_cancelled_orders_number;
    }

    public void setTotal_driver_cancelled_orders_number(int total_driver_cancelled_orders_number) {
        this.total_driver_cancelled_orders_number = total_driver_cancelled_orders_number;
    }

    public String getAll_announcements_ids() {
        return all_announcements_ids;
    }

    public void setAll_announcements_ids(String all_announcements_ids) {
        this.all_announcements_ids = all_announcements_ids;
    }

    public int getIs_crown() {
        return is_crown;
    }

    public void setIs_crown(int is_crown) {
        this.is_crown = is_crown;
    }

    public String getStars() {
        return stars;
    }

    public void setStars(String stars) {
        this.stars = stars;
    }

    public int getTotal_annoucements_activities() {
        return total_annoucements_activities;
    }

    public void setTotal_annoucements_activities(int total_annoucements_activities) {
        this.total_annoucements_activities = total_annoucements_activities;
    }

    public String getOnsite_waiting_order_id() {
        return onsite_waiting_order_id;
    }

    public void setOnsite_waiting_order_id(String onsite_waiting_order_id) {
        this.onsite_waiting_order_id = onsite_waiting_order_id;
    }

    public int getTotal_undone_orders_number() {
        return total_undone_orders_number;
    }

    public void setTotal_undone_orders_number(int total_undone_orders_number) {
        this.total_undone_orders_number = total_undone_orders_number;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCompleted_orders_number() {
        return completed_orders_number;
    }

    public void setCompleted_orders_number(String completed_orders_number) {
        this.completed_orders_number = completed_orders_number;
    }

    public String getSaving() {
        return saving;
    }

    public void setSaving(String saving) {
        this.saving = saving;
    }

    /**
     * Normalises the stored id: null, the literal text "null" and "0" all come back as "", so
     * callers can test for an empty string alone. The setter stores the raw value, so the field
     * itself may still hold those forms.
     */
    public String getDriver_id() {
        if ( driver_id ==null || driver_id.equals("null")||driver_id.equals("0")){
            return "";
        }
        return driver_id;
    }

    public void setDriver_id(String driver_id) {
        this.driver_id = driver_id;
    }

    public String getIdentification_number() {
        return identification_number;
    }

    public void setIdentification_number(String identification_number) {
        this.identification_number = identification_number;
    }

    public int getExperience() {
        return experience;
    }

    public void setExperience(int experience) {
        this.experience = experience;
    }

    public String getMy_cancal_rate() {
        return my_cancal_rate;
    }

    public void setMy_cancal_rate(String my_cancal_rate) {
        this.my_cancal_rate = my_cancal_rate;
    }

    public String getCredit() {
        return credit;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public String getMy_reject_rate() {
        return my_reject_rate;
    }

    public void setMy_reject_rate(String my_reject_rate) {
        this.my_reject_rate = my_reject_rate;
    }

    public Bitmap getDriver_portrait_bitmap() {
        return driver_portrait_bitmap;
    }

    public void setDriver_portrait_bitmap(Bitmap driver_portrait_bitmap) {
        this.driver_portrait_bitmap = driver_portrait_bitmap;
    }

    public String getSim() {
        return sim;
    }

    public void setSim(String sim) {
        this.sim = sim;
    }

    public int getOrders_count_today() {
        return orders_count_today;
    }

    public void setOrders_count_today(int orders_count_today) {
        this.orders_count_today = orders_count_today;
    }

    public int getIncomes_count_today() {
        return incomes_count_today;
    }

    public void setIncomes_count_today(int incomes_count_today) {
        this.incomes_count_today = incomes_count_today;
    }

    public int getTotal_online() {
        return total_online;
    }

    public void setTotal_online(int total_online) {
        this.total_online = total_online;
    }

    public int getTotal_busy() {
        return total_busy;
    }

    public void setTotal_busy(int total_busy) {
        this.total_busy = total_busy;
    }

    public String getUnit_price_waiting() {
        return unit_price_waiting;
    }

    public void setUnit_price_waiting(String unit_price_waiting) {
        this.unit_price_waiting = unit_price_waiting;
    }

    public String getFree_waiting_time() {
        return free_waiting_time;
    }

    public void setFree_waiting_time(String free_waiting_time) {
        this.free_waiting_time = free_waiting_time;
    }

    public String getUnit_time_out_of_basic() {
        return unit_time_out_of_basic;
    }

    public void setUnit_time_out_of_basic(String unit_time_out_of_basic) {
        this.unit_time_out_of_basic = unit_time_out_of_basic;
    }

    public String getCorrect_time() {
        return correct_time;
    }

    public void setCorrect_time(String correct_time) {
        this.correct_time = correct_time;
    }

    public String getCan_correct_down_min() {
        return can_correct_down_min;
    }

    public void setCan_correct_down_min(String can_correct_down_min) {
        this.can_correct_down_min = can_correct_down_min;
    }
}
