package com.vellalor.driver.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSON;
import com.vellalor.driver.R;
import com.vellalor.driver.activity.MainActivity;
import com.vellalor.driver.entity.MyAnnouncement;
import com.vellalor.driver.entity.UserInfo;
import com.vellalor.driver.service.AnnouncementService;
import com.vellalor.driver.tool.ActivityJumpControl;
import com.vellalor.driver.tool.BaseFragment;
import com.vellalor.driver.tool.Constants;
import com.vellalor.driver.tool.Futile;
import com.vellalor.driver.tool.LogUtil;
import com.vellalor.driver.tool.NetworkUtil;
import com.vellalor.driver.tool.ViewUtils;
import com.vellalor.driver.view.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Driver menu page: shows the profile summary and unread-announcement badge, and routes each icon
 * tap to its screen.
 */
public class MenuFragment extends BaseFragment implements View.OnClickListener {
    private String Tag = "MenuFragment";
    private TextView messagenum, myown_count, myown_score, myown_todayOrder, myown_recomeMoney, myown_name;
    private RoundedImageView myown_header;
    private ImageView myown_level, myown_crown;
    private String driver_id = "";
    /**
     * Filled only from the last successful profile response; until then it is "", and that value
     * is what the income screen and the announcement request receive.
     */
    private String driverid = "";//司机ID
    private String name = "";
    private String head = "";
    private List<MyAnnouncement> announcelist = new ArrayList<>();
    private boolean isshow = true;
    /**
     * Scratch counter reset on each countunread call; a field only because the synchronized method
     * writes it.
     */
    private int unreadcount = -1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reads the stored id once per view creation, so a change to the stored value is only seen
        // after the view is rebuilt.
        View view = inflater.inflate(R.layout.fragment_myown, null);
        driver_id = Futile.getValue(context, "driver_id");
        findview(view);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.message_ico:
                ActivityJumpControl.getInstance(activity).gotoAnnouncementActivity();//公告
                break;
            case R.id.income_ico:
                ActivityJumpControl.getInstance(activity).gotoMyIncomeActivity(driverid, name, head);//我的收益
                break;
            case R.id.evaluate_ico:
                ActivityJumpControl.getInstance(activity).gotoEvaluationActivity();//评价
                break;
            case R.id.award_ico:
                ActivityJumpControl.getInstance(activity).gotoAwardActivity();//奖罚
                break;
            case R.id.complaint_ico:
                ActivityJumpControl.getInstance(activity).gotoComplaintsActivity();//投诉
                break;
            case R.id.my_order_ico:
                ActivityJumpControl.getInstance(activity).gotoMyOrderActivity();//我的订单
                break;
            case R.id.mybill_ico:
                ActivityJumpControl.getInstance(activity).gotoMyBillActivity();//帐单
                break;
            case R.id.feedback_ico:
                ActivityJumpControl.getInstance(activity).gotoFeedBackActivity();//意见反馈
                break;
            case R.id.upfile_ico:
                ActivityJumpControl.getInstance(activity).gotoUpOrdFileActivity();//资料证件
                break;
            case R.id.btn_finish:
                Futile.dialogdefault(context, "温馨提示", "确定要退出吗？", "确 认", "", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clears stored credentials and the cached profile JSON before leaving, so
                        // the next start cannot log in or show the old profile from cache.
                        Futile.saveValue(context, "account", "");
                        Futile.saveValue(context, "password", "");
                        Futile.saveValue(context, "sim", "");
                        Futile.saveValue(context, "json", "");
                        ((MainActivity)activity).exitact();
                    }
                }, null);
                break;
        }
    }

    /**
     * Both requests run on every resume so counts and the badge refresh on return from any opened
     * screen. They start together, so the announcement request uses the id from the previous
     * profile response, or "" on first load.
     */
    @Override
    public void onResume() {
        super.onResume();
        getUserData();
        getannoucements();
    }

    private void findview(View view) {
        view.findViewById(R.id.message_ico).setOnClickListener(this);//公告
        view.findViewById(R.id.income_ico).setOnClickListener(this);//我的收益
        view.findViewById(R.id.evaluate_ico).setOnClickListener(this);//评价
        view.findViewById(R.id.award_ico).setOnClickListener(this);//奖罚
        view.findViewById(R.id.complaint_ico).setOnClickListener(this);//投诉
        view.findViewById(R.id.my_order_ico).setOnClickListener(this);//我的订单
        view.findViewById(R.id.mybill_ico).setOnClickListener(this);//帐单
        view.findViewById(R.id.feedback_ico).setOnClickListener(this);//意见反馈
        view.findViewById(R.id.upfile_ico).setOnClickListener(this);//资料证件

        view.findViewById(R.id.btn_finish).setOnClickListener(this);

        messagenum = (TextView) view.findViewById(R.id.myown_messagenum);
        myown_crown = (ImageView) view.findViewById(R.id.myown_crown);
        myown_header = (RoundedImageView) view.findViewById(R.id.myown_header);
        myown_name = (TextView) view.findViewById(R.id.myown_name);
        myown_level = (ImageView) view.findViewById(R.id.myown_level);
        myown_score = (TextView) view.findViewById(R.id.myown_score);
        myown_count = (TextView) view.findViewById(R.id.myown_count);
        myown_todayOrder = (TextView) view.findViewById(R.id.myown_todayOrder);
        myown_recomeMoney = (TextView) view.findViewById(R.id.myown_recomeMoney);

        TextView myVersion = (TextView) view.findViewById(R.id.menu_version);
        myVersion.setText("当前版本号："+ Futile.getVersionName(context));
    }

    /**
     * Skips all work until findview has bound the views, so a response arriving before that is
     * dropped.
     */
    public void getdrivermess(UserInfo userInfo) {
        if(myown_name != null){
            driverid = userInfo.getDriver_id();
            name = userInfo.getName();
            head = userInfo.getDriver_portrait_url();
            // Picasso is only asked to load when the URL is non-empty; the header keeps its layout
            // image otherwise.
            if (!head.isEmpty()) {
                Picasso.with(context).load(head).into(myown_header);
            }
            myown_name.setText(name);
            myown_count.setText(userInfo.getCompleted_orders_number() + "");
            myown_score.setText(userInfo.getScore() + "");//评价分数
            myown_todayOrder.setText(userInfo.getOrders_count_today() + "");
            myown_recomeMoney.setText(userInfo.getIncomes_count_today() + "");
            // Any non-zero value counts as crowned. INVISIBLE keeps the icon's space so the layout
            // does not shift.
            if (userInfo.getIs_crown() != 0) {
                myown_crown.setVisibility(View.VISIBLE);
            } else {
                myown_crown.setVisibility(View.INVISIBLE);
            }
            ViewUtils.getXingji(myown_level, userInfo.getStars());
        }

    }

    /**
     * 从网络获取用户数据
     *
     */
    private void getUserData() {
        if (!NetworkUtil.isNetAvailable(context)) {
            showMessage(getResources().getString(R.string.httperr));
            return;
        }
        RequestParams params = new RequestParams(this);
        params.addFormDataPart("driver_id", driver_id);
        params.addFormDataPart("appname", "安心代驾");
        params.addFormDataPart("company", Constants.company);
        HttpRequest.post("https://adminv3.driverservice.example/drivers/getUserData", params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {

            }

            @Override
            protected void onSuccess(String jsonresult) {
                try {
                    JSONObject obj = new JSONObject(jsonresult);
                    LogUtil.showELog(Tag, "获取用户数据" + obj.toString());
                    // Only a result of "1" counts as success; the full raw response is cached
                    // under "json" before parsing so other code can read the last good profile.
                    if (obj.getString("result").equals("1")) {
                        Futile.saveValue(context,"json",jsonresult);
                        // A JSON error here shows the parse-error message, but a missing "msg" on
                        // failure also throws JSONException and lands in the same branch.
                        UserInfo userInfo = JSON.parseObject(obj.toString(), UserInfo.class);
                        getdrivermess(userInfo);
                    } else {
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

            }

        });
    }

    /**
     * 获取所有公告
     */
    private void getannoucements() {
        // Badge is hidden and the list emptied before the request, so a failed or non-"1" response
        // leaves no badge rather than a stale count.
        messagenum.setVisibility(View.GONE);
        announcelist.clear();
        RequestParams params = new RequestParams(this);
        params.addFormDataPart("driver_id", driver_id);
        params.addFormDataPart("appname", "安心代驾");
        params.addFormDataPart("company", Constants.company);
        HttpRequest.post("https://adminv3.driverservice.example/annoucements/list_all_mobile", params, new BaseHttpRequestCallback<String>() {
            @Override
            public void onStart() {

            }

            @Override
            protected void onSuccess(String jsonresult) {
                try {
                    JSONObject obj = new JSONObject(jsonresult);
                    LogUtil.showELog(Tag, "获取公告条数" + obj.toString());
                    if (obj.getString("result").equals("1")) {
                        // Replaces the list rather than appending, so repeated resumes never
                        // double-count.
                        announcelist = JSON.parseArray(obj.getString("annoucements"), MyAnnouncement.class);
                        refreshAnnouncementsNumber();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                showMessage(getResources().getString(R.string.httperr));
            }

            @Override
            public void onFinish() {

            }

        });
    }

    /**
     * Compares the fetched list against the read-ids string kept by AnnouncementService. Any
     * exception hides the badge instead of crashing the menu.
     */
    private void refreshAnnouncementsNumber() {
        try {
            String readids = AnnouncementService.getAnnouncementInfoToPF(activity);
            // A null read-ids string is treated as nothing read, so every announcement counts as
            // unread.
            if (readids == null) {
                readids = "";
            }
            int unread = countunread(readids);
            LogUtil.showELog(Tag, "unread" + unread);
            if (unread == 0) {
                messagenum.setVisibility(View.GONE);
            } else {
                messagenum.setVisibility(View.VISIBLE);
                messagenum.setText(unread + "");
                // isshow keeps the prompt from reappearing on each resume; it is set back to true
                // only when the driver taps to view, so dismissing it another way stops later
                // prompts.
                if (isshow) {
                    isshow = false;
                    Futile.dialogdefault(context,"温馨提示", "您有未读的公告请查看!", "查看", "", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityJumpControl.getInstance(activity).gotoAnnouncementActivity();//公告
                            isshow = true;
                        }
                    }, null);
                }

            }
        } catch (Exception e) {
            messagenum.setVisibility(View.GONE);
            e.printStackTrace();
        }

    }

    /**
     * 统计未读公告数（已读ID以逗号分隔存储）
     */
    private synchronized int countunread(String readids) {
        // An id counts as read when AnnouncementService.isRead finds it among the stored ids.
        // Example: stored "5,7," and list ids 5, 7, 9 gives 1 unread.
        unreadcount = 0;
        LogUtil.showELog(Tag, "readids>>>" + readids);
        for (int i = 0; i < announcelist.size(); i++) {
            if (AnnouncementService.isRead(readids, announcelist.get(i).getId())) {
            } else {
                LogUtil.showELog(Tag, "announcelist.get(i)>>>" + String.valueOf(announcelist.get(i)) + ",");
                unreadcount++;
            }
        }
        return unreadcount;
    }
}
