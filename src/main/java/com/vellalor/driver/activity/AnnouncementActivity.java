/*
 * Lists announcements for the driver id stored under driver_id, with pull-to-refresh and
 * page-by-page loading at the bottom of a scroll view. onResume and each pull call
 * getannoucements, which empties the list and fetches page 0. Reaching the bottom first shows a
 * load-more footer, and reaching it again calls getmore, which appends the next page. The flags
 * isloadok and firstloadok, the counter lastItem and page_num are shared by the scroll listener
 * and both request callbacks, and together they gate that sequence. Each row shows a date, time,
 * order number, title, content and an unread mark, and a tap opens the detail screen.
 */
package com.vellalor.driver.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSON;
import com.vellalor.driver.R;
import com.vellalor.driver.adapter.MyBaseAdapter;
import com.vellalor.driver.entity.MyAnnouncement;
import com.vellalor.driver.service.AnnouncementService;
import com.vellalor.driver.tool.ActivityJumpControl;
import com.vellalor.driver.tool.BaseActivity;
import com.vellalor.driver.tool.Constants;
import com.vellalor.driver.tool.Futile;
import com.vellalor.driver.tool.LogUtil;
import com.vellalor.driver.tool.NetworkUtil;
import com.vellalor.driver.tool.TimeUtils;
import com.vellalor.driver.view.ScrollonYScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AnnouncementActivity extends BaseActivity implements
        View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    private String Tag = "AnnouncementActivity";
    private ListView announce_listview;
    private SwipeRefreshLayout mSwipeLayout;
    private ScrollonYScrollView announce_scroll;
    private View footerview;
    private TextView footer_tv;
    /**
     * Read from the stored driver_id value in onCreate and sent with every list request.
     */
    private String driverid = "";

    /**
     * Gates the bottom-scroll handler. It is false until the first page loads, false again while
     * getmore runs, and set back in getmore's onFinish, so bottom scrolls during a load are
     * ignored.
     */
    private boolean isloadok = false;
    /**
     * Cleared at the start of each refresh and set only when the first-page request reaches
     * onSuccess, so paging stays off after a failed first load.
     */
    private boolean firstloadok = false;
    /**
     * Works as a two-step switch: at 0 the next bottom scroll only adds the load-more footer, and
     * at 1 the next bottom scroll fetches a page. getmore resets it to 0.
     */
    private int lastItem = 0;
    private List<MyAnnouncement> list = new ArrayList<MyAnnouncement>();
    private MyBaseAdapter<MyAnnouncement> adapter;
    /**
     * Index of the last page loaded. The first request always asks for page 0, and getmore asks
     * for page_num + 1 and advances the index only when the server returns result 1.
     */
    private int page_num = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.announcement_activity);
        driverid = Futile.getValue(context, "driver_id");
        findview();
        creatAdapter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getannoucements();
    }

    @Override
    public void onRefresh() {
        getannoucements();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.announce_back:
                finish();
                break;

            default:
                break;
        }
    }

    private void findview() {
        findViewById(R.id.announce_back).setOnClickListener(this);
        announce_scroll = (ScrollonYScrollView) findViewById(R.id.announce_scroll);
        announce_listview = (ListView) findViewById(R.id.announce_listview);

        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.announce_swipe_ly);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setDistanceToTriggerSync(100);// 设置手指在屏幕下拉多少距离会出发下拉刷新

        // The footer is inflated once and reused. It is added on a bottom scroll and removed after
        // each page load, and its text reports the load state.
        footerview = LayoutInflater.from(context).inflate(
                R.layout.footerview, null);
        footer_tv = (TextView) footerview.findViewById(R.id.footer_tv);

        announce_scroll
                .setOnScrollToListener(new ScrollonYScrollView.OnScrollToListener() {

                    @Override
                    public void ScrollTop() {

                    }

                    @Override
                    public void ScrollonY(int hight) {

                    }

                    // Example after a first load: bottom scroll 1 sees lastItem 0, adds the footer
                    // and sets lastItem to 1. Bottom scroll 2 calls getmore, which sets lastItem
                    // to 0 and isloadok to false, so further bottom scrolls do nothing until that
                    // request finishes. If firstloadok is false while lastItem is 0 and isloadok
                    // is true, the first branch still matches and nothing happens.
                    @Override
                    public void ScrollBottom() {
                        if (lastItem == 0 && isloadok) {
                            if (firstloadok) {
                                footer_tv.setText(getResources().getString(
                                        R.string.listlodmore));
                                announce_listview.addFooterView(footerview);
                                lastItem++;
                                // Scrolling fully down after adding the footer brings it into
                                // view.
                                announce_scroll.fullScroll(View.FOCUS_DOWN);
                            }
                        } else if (isloadok && firstloadok) {
                            getmore();
                        }
                    }
                });
    }

    private void creatAdapter() {
        adapter = new MyBaseAdapter<MyAnnouncement>(this,
                R.layout.announcement_activity_item, list) {

            @Override
            protected void initialData(int position, View converView,
                                       ViewGroup viewgroup) {
                TextView item_date = (TextView) converView
                        .findViewById(R.id.announceitem_date);
                TextView item_time = (TextView) converView
                        .findViewById(R.id.announceitem_time);
                TextView item_orderNum = (TextView) converView
                        .findViewById(R.id.announceitem_ordernum);
                TextView item_title = (TextView) converView
                        .findViewById(R.id.announceitem_title);
                TextView item_content = (TextView) converView
                        .findViewById(R.id.announceitem_content);
                TextView item_mark = (TextView) converView
                        .findViewById(R.id.announceitem_mark);


                // The stored read ids are fetched again for every row. A null or empty value means
                // nothing has been read, so the mark is shown.
                String ids = AnnouncementService.getAnnouncementInfoToPF(AnnouncementActivity.this.activity);
                if (ids == null)
                    ids = "";
                final MyAnnouncement message = getItem(position);
                if (!ids.equals("")) {
                    if (AnnouncementService.isRead(ids, message.getId())) {
                        item_mark.setVisibility(View.INVISIBLE);
                    } else {
                        item_mark.setVisibility(View.VISIBLE);
                    }
                } else {
                    item_mark.setVisibility(View.VISIBLE);
                }

                // created_at is parsed as yyyy-MM-dd HH:mm:ss and shown as two parts: a date
                // written with 年月日 and a separate time.
                String datetime = message.getCreated_at();
                String yy = TimeUtils.datetoDate(datetime,"yyyy-MM-dd HH:mm:ss","yyyy年MM月dd日");
                String hh = TimeUtils.datetoDate(datetime,"yyyy-MM-dd HH:mm:ss","HH:mm:ss");
                item_date.setText(yy);
                item_time.setText(hh);
                // Numbers are 1-based and padded to two digits below ten: position 0 shows 01,
                // position 8 shows 09 and position 9 shows 10.
                if (position < 9) {
                    item_orderNum.setText("0" + (position + 1));
                } else {
                    item_orderNum.setText((position + 1) + "");
                }

                item_title.setText(message.getTitle());

                item_content.setText(message.getContent());

                // The tapped item reaches the detail screen as a serializable extra under
                // myannouncement, the key that screen reads.
                converView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("myannouncement", message);
                        ActivityJumpControl
                                .getInstance(AnnouncementActivity.this.activity)
                                .gotoAnnouncementDetailActivity(bundle);
                    }
                });
            }
        };
        announce_listview.setAdapter(adapter);
    }

    /**
     * 获取公告
     */
    private void getannoucements() {
        if (!NetworkUtil.isNetAvailable(context)) {
            showMessage(getResources().getString(R.string.httperr));
        } else {
            // Resetting page_num and firstloadok and emptying both the list and the adapter before
            // sending makes every refresh restart from page 0. Paging also stays disabled until
            // the refresh succeeds.
            page_num = 0;
            this.firstloadok = false;
            list.clear();
            adapter.removeAll();
            RequestParams params = new RequestParams(this);
            params.addFormDataPart("driver_id", driverid);
            params.addFormDataPart("page_number", "0");
            params.addFormDataPart("appname", "示例出行");
            params.addFormDataPart("company", Constants.company);
            HttpRequest.post("https://admin.example/annoucements/list_all_mobile", params,
                    new BaseHttpRequestCallback<String>() {

                        @Override
                        public void onStart() {
                        }

                        @Override
                        protected void onSuccess(String jsonresult) {
                            try {
                                JSONObject obj = new JSONObject(jsonresult);
                                LogUtil.showELog(Tag, "获取公告" + obj.toString());
                                if (obj.getString("result").equals("1")) {

                                    // The parsed array replaces list, so later appends in getmore
                                    // go to this new object, which is also handed to the adapter.
                                    list = JSON
                                            .parseArray(
                                                    obj.getString("annoucements"),
                                                    MyAnnouncement.class);
                                    if (list == null || list.size() <= 0) {
                                        showMessage(getResources().getString(
                                                R.string.noannoun));
                                    } else {
                                        adapter.setList(list);
                                        adapter.notifyDataSetChanged();
                                    }
                                } else {
                                    showMessage(getResources().getString(R.string.noannoun));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showMessage(getResources().getString(
                                        R.string.jsonerr));
                            }
                            // Both flags are set after the try block, so a JSON error or a result
                            // other than 1 still enables bottom-scroll loading. onFailure leaves
                            // firstloadok false, which keeps paging off.
                            firstloadok = true;
                            isloadok = true;
                        }

                        @Override
                        public void onFailure(int errorCode, String msg) {
                            showMessage(getResources().getString(
                                    R.string.httperr));
                        }

                        @Override
                        public void onFinish() {
                            // The refresh spinner is stopped in onFinish so it ends on success and
                            // failure alike.
                            mSwipeLayout.setRefreshing(false);
                        }
                    });

        }
    }

    /**
     * 获取更多数据
     */
    private void getmore() {
        if (!NetworkUtil.isNetAvailable(context)) {
            showMessage(getResources().getString(R.string.httperr));
        } else {
            // lastItem returns to 0, so a fresh bottom scroll must add the footer again before the
            // next page is requested. Setting isloadok to false blocks new requests while this one
            // runs.
            this.lastItem = 0;
            isloadok = false;
            RequestParams params = new RequestParams(this);
            params.addFormDataPart("driver_id", driverid);
            // Example: after the first page page_num is 0, so this asks for page 1. On success
            // page_num becomes 1 and the next call asks for page 2.
            params.addFormDataPart("page_number", "" + (page_num + 1));
            params.addFormDataPart("appname", "示例出行");
            params.addFormDataPart("company", Constants.company);
            HttpRequest.post("https://admin.example/annoucements/list_all_mobile", params,
                    new BaseHttpRequestCallback<String>() {

                        @Override
                        public void onStart() {
                            footer_tv.setText(getResources().getString(
                                    R.string.listfooter));
                        }

                        @Override
                        protected void onSuccess(String jsonresult) {

                            try {
                                JSONObject obj = new JSONObject(jsonresult);
                                LogUtil.showELog(Tag, "获取更多公告" + obj.toString());
                                if (obj.getString("result").equals("1")) {
                                    List<MyAnnouncement> newList = JSON
                                            .parseArray(
                                                    obj.getString("annoucements"),
                                                    MyAnnouncement.class);
                                    // New items are appended only when list already holds entries,
                                    // but page_num advances either way once the server reports
                                    // result 1.
                                    if (list != null && list.size() > 0) {
                                        list.addAll(newList);
                                        adapter.setList(list);
                                        adapter.notifyDataSetChanged();
                                    }
                                    page_num = page_num + 1;
                                    footer_tv.setText(getResources().getString(
                                            R.string.listlodok));

                                } else {
                                    // Any result other than 1 is shown with the server's msg text,
                                    // and the footer says there is nothing more.
                                    String message = obj.getString("msg");
                                    showMessage(message);
                                    footer_tv.setText(getResources().getString(
                                            R.string.listlodnomore));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                LogUtil.showELog(Tag, "" + jsonresult);
                                footer_tv.setText(getResources().getString(
                                        R.string.listloderr));
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, String msg) {
                            showMessage(getResources().getString(
                                    R.string.httperr));
                            footer_tv.setText(getResources().getString(
                                    R.string.listloderr));
                        }

                        @Override
                        public void onFinish() {
                            // onFinish runs after both success and failure, so the footer is
                            // always scheduled for removal and paging is re-enabled.
                            remmovefootview();
                            isloadok = true;
                        }
                    });
        }
    }

    private void remmovefootview() {
        // Removal waits one second so the final footer text (loaded, no more or error) stays
        // readable.
        getHandler().postDelayed(new Runnable() {

            @Override
            public void run() {
                // 隐藏loading界面
                announce_listview.removeFooterView(footerview);
            }
        }, 1000);
    }
}
