/*
 * Shows the driver's rejected orders in a paged list. The first page loads on creation and on
 * every pull-to-refresh, and later pages load when the scroll view reaches its bottom.
 * getmyrejectOrder resets the shared list, page counter and flags, then requests page 0. getmore
 * requests the next page and appends it to the same list the adapter shows. isloadok, firstloadok
 * and lastItem gate paging: a first bottom hit only shows a footer, a second hit fetches, and no
 * new fetch starts while one is running.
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
import com.vellalor.driver.entity.MyCannelOrder;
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

public class MyRefuseOrderActivity extends BaseActivity implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener {
    private String Tag = "MyRefuseOrderActivity";

    private ScrollonYScrollView refuse_scroll;
    private ListView refuse_listview;
    private MyBaseAdapter<MyCannelOrder> adapter;

    private SwipeRefreshLayout mSwipeLayout;
    private String driverid = "";

    /**
     * True once a request has finished. getmore clears it for the duration of its request, so
     * repeated bottom events cannot start overlapping page loads.
     */
    private boolean isloadok = false;
    /**
     * Cleared at the start of each refresh and set only when the page-0 request succeeds, so
     * paging stays off after a failed or pending refresh.
     */
    private boolean firstloadok = false;
    /**
     * 0 means the "load more" footer is not showing yet; a bottom hit then adds the footer and
     * sets this to 1, and only the next bottom hit fetches.
     */
    private int lastItem = 0;
    private View footerview;
    private TextView footer_tv;

    /**
     * The same list backs the adapter and is appended to by getmore; a successful refresh replaces
     * it with the freshly parsed page 0.
     */
    private List<MyCannelOrder> list = new ArrayList<>();
    /**
     * Index of the last page loaded successfully; the next request asks for page_num + 1.
     */
    private int page_num = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myrefuseorder_activity);
        driverid = Futile.getValue(context, "driver_id");
        // Views must be bound before creatAdapter, because it sets the adapter on refuse_listview
        // and its first load uses mSwipeLayout.
        findview();
        creatAdapter();
    }

    private void findview() {
        findViewById(R.id.refuse_back).setOnClickListener(this);
        refuse_scroll = (ScrollonYScrollView) findViewById(R.id.refuse_scroll);
        refuse_listview = (ListView) findViewById(R.id.refuse_listview);
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.refuse_swipe_ly);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setDistanceToTriggerSync(100);
        footerview = LayoutInflater.from(context).inflate(R.layout.footerview, null);
        footer_tv = (TextView) footerview.findViewById(R.id.footer_tv);

        refuse_scroll.setOnScrollToListener(new ScrollonYScrollView.OnScrollToListener() {
            @Override
            public void ScrollTop() {
            }

            @Override
            public void ScrollBottom() {

                // First bottom hit after a load: add the footer, mark it shown and scroll down so
                // the footer becomes visible. No request is made yet.
                if (lastItem == 0 && isloadok) {
                    if (firstloadok) {
                        footer_tv.setText(getResources().getString(R.string.listlodmore));
                        refuse_listview.addFooterView(footerview);
                        lastItem++;
                        refuse_scroll.fullScroll(View.FOCUS_DOWN);
                    }
                } else {
                    // The footer is already showing, so this hit fetches the next page. getmore
                    // resets lastItem to 0, so the cycle starts over after the load.
                    if (isloadok && firstloadok) {
                        getmore();
                    }
                }
            }

            @Override
            public void ScrollonY(int hight) {
            }
        });
    }

    @Override
    public void onRefresh() {
        getmyrejectOrder();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.refuse_back:
                finish();
                break;
        }
    }

    private void creatAdapter() {
        adapter = new MyBaseAdapter<MyCannelOrder>(this, R.layout.mycannelorder_activity_item, list) {
            @Override
            protected void initialData(int position, View converView, ViewGroup viewgroup) {
                TextView item_num = (TextView) converView.findViewById(R.id.cannel_item_num);
                TextView item_orderid = (TextView) converView.findViewById(R.id.cannel_item_orderid);
                TextView item_ordertime = (TextView) converView.findViewById(R.id.cannel_item_ordertime);
                MyCannelOrder myCannelOrder = getItem(position);
                // Two-digit numbering: position 0 shows "01", position 8 shows "09", and from
                // position 9 the number is "10" with no padding.
                if (position < 9) {
                    item_num.setText("0" + (position + 1));
                } else {
                    item_num.setText(""+(position + 1));
                }
                item_orderid.setText("订单号：" + myCannelOrder.getId());
                // Converts the creation timestamp from "yyyy-MM-dd HH:mm:ss" to its date part
                // only.
                String time = TimeUtils.datetoDate(myCannelOrder.getCreated_at(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd");
                item_ordertime.setText(time);
            }
        };
        refuse_listview.setAdapter(adapter);
        getmyrejectOrder();
    }

    private void getmyrejectOrder() {
        if (!NetworkUtil.isNetAvailable(context)) {
            showMessage(getResources().getString(R.string.httperr));
            mSwipeLayout.setRefreshing(false);
        } else {
            // A refresh always restarts from page 0. It drops the rows already shown and blocks
            // paging until this request succeeds.
            page_num = 0;
            firstloadok=false;
            list.clear();
            adapter.removeAll();
            RequestParams params = new RequestParams(this);
            params.addFormDataPart("driver_id", driverid);
            params.addFormDataPart("page_number", "0");
            params.addFormDataPart("appname", "安心代驾");
            params.addFormDataPart("company", Constants.company);

            HttpRequest.post("http://admin.example/orders/my_rejected_orders", params, new BaseHttpRequestCallback<String>() {

                @Override
                public void onStart() {

                }

                @Override
                protected void onSuccess(String jsonresult) {
                    try {
                        JSONObject obj = new JSONObject(jsonresult);
                        LogUtil.showELog(Tag,"我的拒单"+obj.toString());
                        if (obj.getString("result").equals("1")) {
                            // Reassigns the shared list field, so a later getmore appends to this
                            // parsed list. An empty result leaves the adapter cleared.
                            list = JSON.parseArray(obj.getString("orders"), MyCannelOrder.class);
                            if (list != null && list.size() > 0) {
                                adapter.setList(list);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            showMessage(getResources().getString(R.string.nojdorder));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showMessage(getResources().getString(R.string.nojdorder));
                    }
                    // Both flags are set even when the result is not "1" or the JSON fails to
                    // parse. Only an HTTP failure keeps paging disabled.
                    firstloadok=true;
                    isloadok = true;
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    showMessage(getResources().getString(R.string.httperr));
                }

                @Override
                public void onFinish() {
                    // Runs after both success and failure, so the pull-to-refresh spinner always
                    // stops.
                    mSwipeLayout.setRefreshing(false);

                }
            });

        }
    }

    private void getmore() {
        if (!NetworkUtil.isNetAvailable(context)) {
            showMessage(getResources().getString(R.string.httperr));
        } else {
            // Marks a load as in progress and resets the footer state, so bottom hits during the
            // request do nothing.
            lastItem = 0;
            isloadok = false;
            footer_tv.setText(getResources().getString(R.string.listfooter));
            RequestParams params = new RequestParams(this);
            params.addFormDataPart("driver_id", driverid);
            // Example: after page 0 the request asks for 1; if that succeeds page_num becomes 1
            // and the next request asks for 2.
            params.addFormDataPart("page_number", "" + (page_num + 1));
            params.addFormDataPart("appname", "安心代驾");
            params.addFormDataPart("company", Constants.company);
            HttpRequest.post("http://admin.example/orders/my_rejected_orders", params, new BaseHttpRequestCallback<String>() {
                @Override
                public void onStart() {

                }

                @Override
                protected void onSuccess(String jsonresult) {
                    try {
                        JSONObject obj = new JSONObject(jsonresult);
                        LogUtil.showELog(Tag,obj.toString());
                        if (obj.getString("result").equals("1")) {

                            List<MyCannelOrder> newList = JSON.parseArray(obj.getString("orders"), MyCannelOrder.class);
                            if (newList != null && newList.size() > 0) {
                                list.addAll(newList);
                                adapter.setList(list);
                                adapter.notifyDataSetChanged();
                                }
                                // Advances even when the page came back empty, as long as the
                                // result is "1". Any other result leaves page_num, so the same
                                // page is asked for again next time.
                                page_num++;
                                footer_tv.setText(getResources().getString(R.string.listlodok));
                            }else {
                            // A result other than "1" counts as the end of the list: the server's
                            // "msg" is shown and the footer says there is nothing more.
                            String message = obj.getString("msg");
                            showMessage(message);
                            footer_tv.setText(getResources().getString(R.string.listlodnomore));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        LogUtil.showELog(Tag,""+jsonresult);
                        footer_tv.setText(getResources().getString(R.string.listloderr));
                    }
                }

                @Override
                public void onFailure(int errorCode, String msg) {
                    showMessage(getResources().getString(R.string.httperr));
                    footer_tv.setText(getResources().getString(R.string.listloderr));
                }

                @Override
                public void onFinish() {
                    // Whatever the outcome, the footer is removed after a delay and loading is
                    // re-enabled. lastItem is already 0, so the next bottom hit shows the footer
                    // again.
                    remmovefootview();
                    isloadok = true;
                }
            });
        }
    }

    /**
     * 延迟移除底部加载布局
     */
    private void remmovefootview() {
        // The 1000 ms delay keeps the footer's final status text on screen for a second before it
        // disappears.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refuse_listview.removeFooterView(footerview);
            }
        }, 1000);
    }
}
