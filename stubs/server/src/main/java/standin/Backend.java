/* Stand-in for the app's backend, a server that can't be had: every endpoint the app posts to,
 * answered from the one data tree that the realtime stand-in also serves. Orders live under
 * orders/<id> and drivers under drivers/<id>, where the app reads them too; the backend's own
 * tables are under backend/. */
package standin;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Backend {

    static final class NotFound extends RuntimeException {
        NotFound(String path) {
            super("no such endpoint: " + path);
        }
    }

    private static final ObjectMapper JSON = new ObjectMapper();
    private static final int PAGE = 10;

    private final Tree tree;
    private final Realtime realtime;

    Backend(Tree tree, Realtime realtime) {
        this.tree = tree;
        this.realtime = realtime;
    }

    static String json(Object value) {
        try {
            return JSON.writeValueAsString(value);
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> answer(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static Map<String, Object> fail(String msg) {
        return answer("result", "0", "msg", msg);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> map(String path) {
        Object value = tree.get(path);
        return value instanceof Map ? (Map<String, Object>) value : null;
    }

    private List<Map<String, Object>> list(String path) {
        List<Map<String, Object>> rows = new ArrayList<>();
        Map<String, Object> table = map(path);
        if (table != null) {
            for (Object row : table.values()) {
                if (row instanceof Map) {
                    rows.add(asRow(row));
                }
            }
        }
        return rows;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asRow(Object row) {
        return (Map<String, Object>) row;
    }

    /** Writes and tells the realtime listeners. */
    private void set(String path, Object value) {
        tree.set(path, value);
        realtime.changed(path);
    }

    private void update(String path, Map<String, Object> children) {
        tree.update(path, children);
        realtime.changed(path);
    }

    private static String str(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    private static double num(Object value) {
        try {
            return Double.parseDouble(str(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String money(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(Math.round(value * 100) / 100.0);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static List<Map<String, Object>> page(List<Map<String, Object>> rows, Map<String, Object> form) {
        int page = (int) num(form.get("page_number"));
        int from = Math.min(rows.size(), page * PAGE);
        return new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + PAGE)));
    }

    /** One page of a list; past its last page the answer says there is no more, as the app's lists expect. */
    private static Map<String, Object> paged(String key, List<Map<String, Object>> rows, Map<String, Object> form) {
        List<Map<String, Object>> page = page(rows, form);
        return page.isEmpty() && num(form.get("page_number")) > 0 ? fail("没有更多了") : answer("result", "1", key, page);
    }

    private List<Map<String, Object>> ordersOf(String driverId, String... statuses) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, Object> order : list("/orders")) {
            if (driverId.equals(str(order.get("driver_id"))) && List.of(statuses).contains(str(order.get("status")))) {
                rows.add(order);
            }
        }
        return rows;
    }

    Object handle(String path, Map<String, Object> form) {
        String driverId = str(form.get("driver_id"));
        Map<String, Object> driver = driverId.isEmpty() ? null : map("/drivers/" + driverId);
        String orderId = str(form.get("order_id"));
        Map<String, Object> order = orderId.isEmpty() ? null : map("/orders/" + orderId);
        switch (path) {
            case "drivers/getVersion": {
                Map<String, Object> version = map("/app_version");
                boolean newer = version != null && num(version.get("version_code")) > num(form.get("current_version"));
                return answer("result", "pass", "has_update", newer ? "1" : "0",
                        "url", newer ? str(version.get("url")) : "", "link_url", newer ? str(version.get("link_url")) : "");
            }
            case "drivers/login": {
                for (Map<String, Object> d : list("/drivers")) {
                    if (str(d.get("account")).equals(str(form.get("account")))
                            && !str(d.get("account")).isEmpty()) {
                        if (!str(d.get("password")).equals(str(form.get("password")))) {
                            return fail("密码错误");
                        }
                        return profile(d);
                    }
                }
                return fail("账号不存在");
            }
            case "drivers/getUserData":
                return driver == null ? fail("司机不存在") : profile(driver);
            case "drivers/assign_sim":
                if (driver == null) {
                    return fail("司机不存在");
                }
                set("/drivers/" + driverId + "/sim", str(form.get("sim")).isEmpty() ? "bound" : form.get("sim"));
                return answer("result", "1", "msg", "绑定成功");
            case "drivers/upload_work_pic":
                if (driver == null || !(form.get("userfile") instanceof byte[])) {
                    return fail("上传失败");
                }
                keepFile("work_pic", driverId, (byte[]) form.get("userfile"));
                set("/drivers/" + driverId + "/work_pic_date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
                return answer("result", "pass", "msg", "上传成功");
            case "drivers/my_comments":
                return paged("comments", list("/backend/comments/" + driverId), form);
            case "drivers/get_my_crown": {
                Map<String, Object> crowns = map("/backend/crowns/" + driverId);
                List<Map<String, Object>> unused = list("/backend/crowns/" + driverId + "/unused");
                Object inUse = crowns == null ? null : crowns.get("in_using");
                return answer("result", "1", "msg", answer("driver_crown_in_using", inUse == null ? "" : json(inUse),
                        "driver_crown", page(unused, form)));
            }
            case "drivers/use_my_crown": {
                String crownId = str(form.get("crown_id"));
                Map<String, Object> crown = map("/backend/crowns/" + driverId + "/unused/" + crownId);
                if (crown == null) {
                    return fail("该皇冠不可用");
                }
                Map<String, Object> using = answer("id", crownId, "created_at", now(), "expired_at",
                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()
                                + (long) num(crown.get("credits")) * 86400000L)));
                set("/backend/crowns/" + driverId + "/unused/" + crownId, null);
                set("/backend/crowns/" + driverId + "/in_using", using);
                set("/drivers/" + driverId + "/is_crown", "1");
                return answer("result", "1", "msg", "使用成功");
            }
            case "drivers/verify_coupon": {
                Map<String, Object> coupon = map("/backend/coupons/" + str(form.get("coupon_code")));
                if (coupon == null || !str(coupon.get("secret")).equals(str(form.get("coupon_secret")))) {
                    return answer("result", "0", "message", "代金卡号或密码错误");
                }
                if ("1".equals(str(coupon.get("used")))) {
                    return answer("result", "0", "message", "该代金卡已使用");
                }
                return answer("result", "1", "credits", str(coupon.get("credits")));
            }
            case "drivers/feedback":
            case "drivers/complain": {
                if (driver == null) {
                    return fail("司机不存在");
                }
                Map<String, Object> row = new LinkedHashMap<>(form);
                row.put("created_at", now());
                set("/backend/" + path.substring(8) + "/" + driverId + "/" + System.nanoTime(), row);
                return answer("result", "1", "msg", "已提交");
            }
            case "drivers/my_income":
                return income(driverId);
            case "drivers/my_commissions":
                return paged("commissions", list("/backend/commissions/" + driverId), form);
            case "drivers/my_recharges":
                return paged("recharges", list("/backend/recharges/" + driverId), form);
            case "orders/my_not_start_orders": {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Map<String, Object> o : ordersOf(driverId, "2", "5")) {
                    rows.add(answer("order_id", str(o.get("id")), "start_address", str(o.get("address_label")),
                            "latitude", o.get("customer_latitude"), "langitude", o.get("customer_longitude"),
                            "customer_contact_phone", str(o.get("customer_phone")), "how_many_drivers",
                            str(o.get("how_many_drivers")), "comments", str(o.get("comments"))));
                }
                return answer("result", "1", "orders", rows);
            }
            case "orders/my_undone_orders": {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Map<String, Object> o : ordersOf(driverId, "6", "7")) {
                    rows.add(answer("id", str(o.get("id")), "start_address", str(o.get("address_label")),
                            "start_lat", str(o.get("customer_latitude")), "start_lng", str(o.get("customer_longitude")),
                            "waiting_time", String.valueOf((long) num(o.get("waiting_time"))), "waiting_charge",
                            money(num(o.get("waiting_charge"))), "distance", str(o.get("distance")), "driving_charge",
                            money(num(o.get("driving_charge"))), "subtotal", money(num(o.get("subtotal"))),
                            "customer_phone", str(o.get("customer_phone")), "source", str(o.get("source")),
                            "status", str(o.get("status")), "pay_style", str(o.get("pay_style")),
                            "online_pay_status", str(o.get("online_pay_status")), "price_id", str(o.get("price_id")),
                            "price", json(price(o))));
                }
                return answer("result", "1", "orders", rows);
            }
            case "orders/accept":
                if (order == null || !"1".equals(str(order.get("status"))) || !driverId.equals(str(order.get("driver_id")))) {
                    return fail("该订单已不能接");
                }
                update("/orders/" + orderId, answer("status", "2", "driver_name", str(driver == null ? "" : driver.get("name")),
                        "driver_phone", str(driver == null ? "" : driver.get("mobile")),
                        "group_leader_id", "yes".equals(str(form.get("as_team_leader"))) ? driverId : "",
                        "member_driver_ids", str(form.get("member_driver_ids"))));
                return answer("result", "1", "msg", "接单成功");
            case "orders/refused": {
                if (order == null || !driverId.equals(str(order.get("driver_id")))) {
                    return fail("该订单不是您的");
                }
                // the app adds itself to the order's reject_driver_id in the realtime tree
                String next = str(form.get("next_driver_id"));
                update("/orders/" + orderId, answer("driver_id", next, "status", next.isEmpty() ? "0" : "1",
                        "reason_of_refuse", str(form.get("reason_of_refuse"))));
                set("/backend/rejected/" + driverId + "/" + orderId, answer("id", orderId,
                        "reason", str(form.get("reason_of_refuse")), "created_at", now()));
                if (!next.isEmpty()) {
                    set("/drivers/" + next + "/current_order_id", orderId);
                }
                return answer("result", "1", "msg", "已拒单");
            }
            case "orders/start_on_site_waiting":
                return step(order, driverId, List.of("2"), "5");
            case "orders/start_order": {
                Map<String, Object> started = step(order, driverId, List.of("2", "5"), "6");
                if ("1".equals(started.get("result"))) {
                    started.put("price", price(order));
                }
                return started;
            }
            case "orders/endOrder": {
                Map<String, Object> ended = step(order, driverId, List.of("6"), "7");
                if ("1".equals(ended.get("result"))) {
                    update("/orders/" + orderId, answer("distance", str(form.get("distance")),
                            "waiting_time", str(form.get("waiting_time")), "waiting_charge", str(form.get("waiting_charge")),
                            "driving_charge", str(form.get("driving_charge")), "subtotal", str(form.get("subtotal")),
                            "end_address", str(form.get("end_address")), "end_lat", str(form.get("end_latitude")),
                            "end_lng", str(form.get("end_longitude"))));
                    ended.put("vouchers", vouchers(order));
                }
                return ended;
            }
            case "orders/fresh_undone_order":
                if (order == null) {
                    return fail("订单不存在");
                }
                return answer("result", "pass", "msg", "已刷新", "distance", str(order.get("distance")), "driving_charge",
                        money(num(order.get("driving_charge"))), "subtotal", money(num(order.get("subtotal"))),
                        "waiting_charge", money(num(order.get("waiting_charge"))), "waiting_time",
                        String.valueOf((long) num(order.get("waiting_time"))), "vouchers", vouchers(order));
            case "orders/submitOrder":
                return submit(order, driverId, driver, form);
            case "orders/upload_trace_file":
            case "orders/upload_log_file":
                if (!(form.get("userfile") instanceof byte[])) {
                    return fail("没有文件");
                }
                // the app names the order only in the file's name, as 公里数<id>.txt or 轨迹<id>.txt
                keepFile("trace", str(form.get("userfile.filename")).replaceAll("\\D", ""), (byte[]) form.get("userfile"));
                return answer("result", "pass", "msg", "上传成功");
            case "orders/my_canceled_orders": {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Map<String, Object> o : ordersOf(driverId, "3", "4")) {
                    rows.add(answer("id", str(o.get("id")), "reason", str(o.get("reason_of_canel")),
                            "created_at", str(o.get("created_at"))));
                }
                return paged("orders", rows, form);
            }
            case "orders/myOrder": {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Map<String, Object> o : ordersOf(driverId, "8", "9")) {
                    rows.add(answer("order_id", str(o.get("id")), "created_at", str(o.get("created_at")),
                            "distance", str(o.get("distance")), "source", str(o.get("source")),
                            "waiting_time", str(o.get("waiting_time")), "waiting_charge", str(o.get("waiting_charge")),
                            "customer_contact_phone", str(o.get("customer_phone")), "subtotal", str(o.get("subtotal")),
                            "start_address", str(o.get("address_label")), "end_address", str(o.get("end_address")),
                            "commission_fee", str(o.get("commission_fee")), "saving", "0", "vehicle_type", ""));
                }
                return paged("orders", rows, form);
            }
            case "orders/my_rejected_orders":
                return paged("orders", list("/backend/rejected/" + driverId), form);
            case "orders/driver_create": {
                if (driver == null) {
                    return fail("司机不存在");
                }
                String id = String.valueOf(nextOrderId());
                set("/orders/" + id, answer("id", id, "source", "4", "status", "2", "driver_id", driverId,
                        "driver_name", str(driver.get("name")), "customer_phone", str(form.get("mobile")),
                        "customer_latitude", num(form.get("start_latitude")), "customer_longitude",
                        num(form.get("start_longitude")), "address_label", "司机生成订单", "how_many_drivers", "1",
                        "comments", "", "price_id", "1", "created_at", now()));
                return answer("result", "1", "order_id", id, "msg", "订单已生成");
            }
            case "orders/driver_cancel_order": {
                Map<String, Object> cancelled = step(order, driverId, List.of("2", "5"), "3");
                if ("1".equals(cancelled.get("result"))) {
                    update("/orders/" + orderId, answer("reason_of_canel", str(form.get("reason_of_canel"))));
                }
                return cancelled;
            }
            case "annoucements/list_all_mobile":
                return paged("annoucements", list("/backend/announcements"), form);
            case "unionpays/driver_charge": {
                if (driver == null) {
                    return fail("司机不存在");
                }
                String channel = str(form.get("channel"));
                String charge = "ch_" + System.nanoTime();
                return answer("id", charge, "object", "charge", "channel", channel, "amount", (long) num(form.get("amount")),
                        "credential", answer(channel, "https://pay.example/pay/" + channel + "/" + charge));
            }
            default:
                throw new NotFound(path);
        }
    }

    /** A status change that only the order's driver may make, from one of the given statuses. */
    private Map<String, Object> step(Map<String, Object> order, String driverId, List<String> from, String to) {
        if (order == null) {
            return fail("订单不存在");
        }
        if (!driverId.equals(str(order.get("driver_id"))) || !from.contains(str(order.get("status")))) {
            return fail("订单状态不允许该操作");
        }
        update("/orders/" + str(order.get("id")), answer("status", to));
        return answer("result", "1", "msg", "操作成功");
    }

    private Map<String, Object> profile(Map<String, Object> driver) {
        String id = str(driver.get("id"));
        Map<String, Object> profile = new LinkedHashMap<>(driver);
        profile.remove("password");
        profile.put("result", "1");
        profile.put("driver_id", id);
        profile.put("total_undone_orders_number", ordersOf(id, "6", "7").size());
        List<Map<String, Object>> waiting = ordersOf(id, "2", "5");
        profile.put("onsite_waiting_order_id", waiting.isEmpty() ? "0" : str(waiting.get(0).get("id")));
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        int count = 0;
        double income = 0;
        for (Map<String, Object> o : ordersOf(id, "8", "9")) {
            if (str(o.get("created_at")).startsWith(today)) {
                count++;
                income += num(o.get("subtotal"));
            }
        }
        profile.put("orders_count_today", count);
        profile.put("incomes_count_today", (int) income);
        profile.put("all_announcements_ids", "");
        return profile;
    }

    private Map<String, Object> price(Map<String, Object> order) {
        Map<String, Object> price = map("/backend/prices/" + str(order.get("price_id")));
        return price == null ? map("/backend/prices/1") : price;
    }

    private List<Map<String, Object>> vouchers(Map<String, Object> order) {
        return list("/orders/" + str(order.get("id")) + "/vouchers");
    }

    private Map<String, Object> submit(Map<String, Object> order, String driverId, Map<String, Object> driver,
            Map<String, Object> form) {
        if (form.get("start_address") == null || str(form.get("start_address")).isEmpty()
                || str(form.get("end_address")).isEmpty()) {
            return fail("起点和终点不能为空");
        }
        Map<String, Object> done = step(order, driverId, List.of("7"), "8");
        if (!"1".equals(done.get("result"))) {
            return done;
        }
        double subtotal = num(form.get("subtotal"));
        Map<String, Object> rule = price(order);
        double commission = Math.round(subtotal * num(rule == null ? null : rule.get("commission_rate")) * 100) / 100.0;
        update("/orders/" + str(order.get("id")), answer("pay_style", str(form.get("pay_style")), "subtotal", money(subtotal),
                "commission_fee", money(commission), "start_address", str(form.get("start_address")),
                "end_address", str(form.get("end_address")), "remark", str(form.get("remark"))));
        for (String code : str(form.get("coupons")).split(",")) {
            if (!code.isEmpty() && map("/backend/coupons/" + code) != null) {
                set("/backend/coupons/" + code + "/used", "1");
            }
        }
        update("/drivers/" + driverId, answer("saving", money(num(driver.get("saving")) - commission),
                "completed_orders_number", String.valueOf((long) num(driver.get("completed_orders_number")) + 1)));
        set("/backend/commissions/" + driverId + "/" + str(order.get("id")), answer("order_id", str(order.get("id")),
                "expense", money(commission), "reason", "订单提成", "credit", money(num(driver.get("saving")) - commission),
                "created_at", now()));
        return answer("result", "1", "msg", "提交成功");
    }

    private Map<String, Object> income(String driverId) {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String month = today.substring(0, 7);
        double[] income = new double[3];
        int[] orders = new int[3];
        for (Map<String, Object> o : ordersOf(driverId, "8", "9")) {
            String created = str(o.get("created_at"));
            double fee = num(o.get("subtotal"));
            orders[0]++;
            income[0] += fee;
            if (created.startsWith(month)) {
                orders[1]++;
                income[1] += fee;
            }
            if (created.startsWith(today)) {
                orders[2]++;
                income[2] += fee;
            }
        }
        return answer("result", "1", "total_orders_all", orders[0], "total_orders_month", orders[1],
                "total_orders_today", orders[2], "total_commissions_all", money(income[0]),
                "total_commissions_month", money(income[1]), "total_commissions_today", money(income[2]),
                "index_all", rank(driverId, null), "index_month", rank(driverId, month), "index_today", rank(driverId, today));
    }

    /** The driver's place by completed orders among all drivers, in the period that starts with the prefix. */
    private int rank(String driverId, String prefix) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Map<String, Object> d : list("/drivers")) {
            counts.put(str(d.get("id")), 0);
        }
        for (Map<String, Object> o : list("/orders")) {
            String status = str(o.get("status"));
            if ((status.equals("8") || status.equals("9")) && (prefix == null || str(o.get("created_at")).startsWith(prefix))) {
                counts.merge(str(o.get("driver_id")), 1, Integer::sum);
            }
        }
        int mine = counts.getOrDefault(driverId, 0);
        int place = 1;
        for (int count : counts.values()) {
            if (count > mine) {
                place++;
            }
        }
        return place;
    }

    private long nextOrderId() {
        long max = 1000;
        for (Map<String, Object> o : list("/orders")) {
            max = Math.max(max, (long) num(o.get("id")));
        }
        return max + 1;
    }

    private void keepFile(String kind, String owner, byte[] content) {
        set("/backend/uploads/" + kind + "/" + (owner.isEmpty() ? "unknown" : owner) + "/" + System.nanoTime(),
                answer("size", content.length, "at", now()));
    }
}
