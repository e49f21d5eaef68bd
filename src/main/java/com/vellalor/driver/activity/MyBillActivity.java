/*
 * Shows the driver's bill as a paged list with two tabs: expenses come from the commissions
 * endpoint and income from the recharges endpoint, and each request posts the stored driver id.
 * onCreate binds the views, marks the expense tab and builds the adapter, and building the adapter
 * loads page 0 at once. Tab clicks and pull-to-refresh also go through getzhangdan, which clears
 * the list and reloads from page 0. At the bottom of the scroll view, the first bottom hit shows a
 * footer and the next one calls getmore for the following page. The flags isloadok and firstloadok
 * and the counter lastItem carry that state between the scroll listener and the request callbacks.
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
import com.vellalor.driver.entity.MyBill;
import com.vellalor.driver.tool.BaseActivity;
import com.vellalor.driver.tool.Constants;
import com.vellalor.driver.tool.Futile;
import com.vellalor.driver.tool.NetworkUtil;
import com.vellalor.driver.view.ScrollonYScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的账单
 * 
 */
public class MyBillActivity extends BaseActivity implements View.OnClickListener,
		SwipeRefreshLayout.OnRefreshListener {
	private String Tag = "MyBillActivity";
	private TextView mybill_zc;
	private TextView mybill_sr;
	private ScrollonYScrollView mybill_scroll;
	private ListView mybill_listview;
	private String driverid = "";
	private SwipeRefreshLayout mSwipeLayout;
	/**
	 * Cleared by getmore while a next-page request runs and set again in its onFinish, so bottom
	 * hits do nothing during a fetch.
	 */
	private boolean isloadok = false;
	/**
	 * Cleared at the start of each page-0 load and set only after its success response is handled,
	 * so paging cannot begin before the first page has come back.
	 */
	private boolean firstloadok = false;
	private View footerview;
	private TextView footer_tv;
	/**
	 * Is 0 until a bottom hit adds the footer, then 1; getmore resets it to 0, so each page needs
	 * one bottom hit to show the footer and a second to fetch.
	 */
	private int lastItem = 0;
	// 适配器
	private MyBaseAdapter<MyBill> adapter;
	private List<MyBill> list = new ArrayList<MyBill>();
	/**
	 * Holds the currently selected tab so that changetv can restore its unselected look.
	 */
	private ArrayList<TextView> tvlist = new ArrayList<TextView>();
	/**
	 * Index of the last page loaded; getmore asks for page_num + 1 and increments only on a result
	 * of "1", so after a failure the same page is requested again.
	 */
	private int page_num = 0;
	private String url = "";
	/**
	 * Names the JSON array read from each response and also switches how rows are drawn; onClick
	 * keeps it in step with url.
	 */
	private String jsarrkey = "commissions";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mybill_activity);
		// Sent as driver_id in every request this screen makes.
		driverid = Futile.getValue(context, "driver_id");
		// 支出
		url = "http://api.driverapp.example/drivers/my_commissions";
		findview();
		changetv(mybill_zc);
		creatAdapter();
	}

	/**
	 * 绑定控件
	 */
	private void findview() {
		findViewById(R.id.mybill_back).setOnClickListener(this);
		mybill_zc = (TextView) findViewById(R.id.mybill_zc);
		mybill_zc.setOnClickListener(this);
		mybill_sr = (TextView) findViewById(R.id.mybill_sr);
		mybill_sr.setOnClickListener(this);
		mybill_scroll = (ScrollonYScrollView) findViewById(R.id.mybill_scroll);
		mybill_listview = (ListView) findViewById(R.id.mybill_listview);

		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.mybill_swipe_ly);
		mSwipeLayout.setOnRefreshListener(this);
		// The pull distance, in pixels, needed before onRefresh fires.
		mSwipeLayout.setDistanceToTriggerSync(100);
		// Inflated once and reused: it is added on a bottom hit and removed again after each
		// getmore.
		footerview = LayoutInflater.from(context).inflate(
				R.layout.footerview, null);
		footer_tv = (TextView) footerview.findViewById(R.id.footer_tv);
		mybill_scroll
				.setOnScrollToListener(new ScrollonYScrollView.OnScrollToListener() {

					@Override
					public void ScrollTop() {
					}

					@Override
					public void ScrollonY(int hight) {
					}

					@Override
					public void ScrollBottom() {
						// On the first bottom hit after a load, only the footer is shown and
						// scrolled into view; the next bottom hit finds lastItem at 1 and takes
						// the else branch to fetch.
						if (lastItem == 0 && isloadok) {
							if (firstloadok) {
								footer_tv
										.setText(getResources()
												.getString(
														R.string.listlodmore));
								mybill_listview.addFooterView(footerview);
								++lastItem;
								mybill_scroll
										.fullScroll(ScrollonYScrollView.FOCUS_DOWN);
							}
						} else {
							if (isloadok && firstloadok) {
								getmore();
							}

						}
					}
				});
	}

	/**
	 * 创建适配器
	 */
	private void creatAdapter() {
		adapter = new MyBaseAdapter<MyBill>(this,
				R.layout.mybill_activity_item, list) {
			@Override
			protected void initialData(int position, View converView,
					ViewGroup viewgroup) {
				MyBill myBill = getList().get(position);
				// Income rows show an order id of "0" as a manual top-up and take the amount from
				// getRecharge; expense rows take it from getExpense.
				if (jsarrkey.equals("recharges")) {
					if (myBill.getOrder_id().equals("0")) {
						((TextView) converView.findViewById(R.id.dingdanhao))
								.setText("订单号：人工充值");
					} else {
						((TextView) converView.findViewById(R.id.dingdanhao))
								.setText("订单号：" + myBill.getOrder_id());
					}
					((TextView) converView.findViewById(R.id.expends))
							.setText(myBill.getRecharge() + "元");
				} else {
					((TextView) converView.findViewById(R.id.dingdanhao))
							.setText("订单号：" + myBill.getOrder_id());
					((TextView) converView.findViewById(R.id.expends))
							.setText(myBill.getExpense() + "元");
				}
				((TextView) converView.findViewById(R.id.shijian))
						.setText("" + myBill.getCreated_at());
				((TextView) converView.findViewById(R.id.yuanyin))
						.setText("" + myBill.getReason());
				((TextView) converView.findViewById(R.id.yue)).setText("余额："
						+ myBill.getCredit() + "元");
			}

		};
		mybill_listview.setAdapter(adapter);
		// Starts the spinner before the first request; onFinish, or the no-network branch, stops
		// it.
		mSwipeLayout.setRefreshing(true);
		getzhangdan();
	}

	@Override
	public void onRefresh() {
		getzhangdan();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mybill_back:
			finish();
			break;
		case R.id.mybill_zc:
			// 支出
			jsarrkey = "commissions";
			changetv(mybill_zc);
			url = "http://api.driverapp.example/drivers/my_commissions";
			mSwipeLayout.setRefreshing(true);
			getzhangdan();
			break;
		case R.id.mybill_sr:
			// 收入
			jsarrkey = "recharges";
			changetv(mybill_sr);
			url = "http://api.driverapp.example/drivers/my_recharges";
			mSwipeLayout.setRefreshing(true);
			getzhangdan();
			break;
		}

	}

	/**
	 * 改变状态
	 * 
	 * @param tv
	 */
	private void changetv(TextView tv) {
		for (int i = 0; i < tvlist.size(); i++) {
			TextView t = tvlist.get(i);
			t.setEnabled(true);
			t.setTextColor(getResources().getColor(R.color.rdb_come));
			t.setBackgroundColor(getResources().getColor(R.color.come));
			tvlist.remove(i);
		}

		tv.setTextColor(getResources().getColor(R.color.white));
		tv.setBackgroundColor(getResources().getColor(R.color.orange));
		// Disabling the selected tab means tapping it again fires no onClick, so it triggers no
		// reload.
		tv.setEnabled(false);
		tvlist.add(tv);
	}

	/**
	 * 获得账单
	 */
	private void getzhangdan() {
		// With no network no callback will run, so the spinner is stopped here.
		if (!NetworkUtil.isNetAvailable(this.context)) {
			showMessage(getResources().getString(R.string.httperr));
			mSwipeLayout.setRefreshing(false);
		} else {
			// Paging state, the list and the adapter are all cleared before sending, so a refresh
			// or tab switch starts at page 0 with an empty view.
			page_num = 0;
			firstloadok = false;
			list.clear();
			adapter.removeAll();

			RequestParams params = new RequestParams(MyBillActivity.this);
			params.addFormDataPart("driver_id", driverid);
			params.addFormDataPart("page_number", "0");
			params.addFormDataPart("appname", "示例应用");
			params.addFormDataPart("company", Constants.company);
			// Captures the tab at send time so that onSuccess can drop a response once jsarrkey
			// has changed.
			final String key = jsarrkey;
			HttpRequest.post(url, params, new BaseHttpRequestCallback<String>() {

				@Override
				public void onStart() {
				}

				@Override
				protected void onSuccess(String jsonresult) {
					if (!key.equals(jsarrkey)) {
						return;// an answer for the tab left before it came
					}
					try {
						JSONObject obj = new JSONObject(jsonresult);
						if (obj.getString("result").equals("1")) {
							JSONArray jsonArray = obj.getJSONArray(jsarrkey);
							// The field is replaced by the parsed page, which getmore later
							// appends to; if the page is empty, the adapter stays cleared.
							list = JSON.parseArray(jsonArray.toString(),
									MyBill.class);
							if (list != null && list.size() > 0) {
								adapter.setList(list);
								adapter.notifyDataSetChanged();
							}
						} else {
							String message = obj.getString("msg");
							showMessage(message);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						showMessage(getResources().getString(R.string.jsonerr));
					}
					// These are set even after a non-"1" result or a parse error. After onFailure
					// they stay false, so paging stays off until a load succeeds.
					firstloadok = true;
					isloadok = true;
				}

				@Override
				public void onFailure(int errorCode, String msg) {
					showMessage(getResources().getString(R.string.httperr));
				}

				@Override
				public void onFinish() {
					// Runs after both success and failure, so the spinner always stops once a
					// request has been sent.
					mSwipeLayout.setRefreshing(false);
				}
			});
		}

	}
	/**
	 * 获取更多
	 */
	private void getmore() {
		if (!NetworkUtil.isNetAvailable(this.context)) {
			showMessage(getResources().getString(R.string.httperr));
		} else {
			// Resetting lastItem makes the next bottom hit show the footer again, and clearing
			// isloadok blocks further bottom hits until onFinish.
			lastItem = 0;
			isloadok = false;
			footer_tv.setText(getResources().getString(R.string.listfooter));
			RequestParams params = new RequestParams(MyBillActivity.this);
			params.addFormDataPart("driver_id", driverid);
			// Requests the page after the last one loaded; for example, after the first load
			// page_num is 0, so "1" is sent.
			params.addFormDataPart("page_number", page_num + 1 + "");
			params.addFormDataPart("appname", "示例应用");
			params.addFormDataPart("company", Constants.company);
			HttpRequest.post(url, params, new BaseHttpRequestCallback<String>() {

				@Override
				public void onStart() {
				}
				@Override
				protected void onSuccess(String jsonresult) {
					try {
						JSONObject obj = new JSONObject(jsonresult);
						if (obj.getString("result").equals("1")) {
							JSONArray jsonArray = obj.getJSONArray(jsarrkey);
							List<MyBill> newList = JSON.parseArray(jsonArray
									.toString(), MyBill.class);
							if (newList != null && newList.size() > 0) {
								// New rows are appended to the shared list, and the adapter is
								// then given the whole list.
								list.addAll(newList);
								adapter.setList(list);
								adapter.notifyDataSetChanged();
							}
							// Advances on any "1" result, including an empty page.
							page_num++ ;
							footer_tv.setText(getResources().getString(
									R.string.listlodok));
						} else {
							// A non-"1" result is treated as the end of the list: the server msg
							// is shown and the footer says there is no more.
							String message = obj.getString("msg");
							showMessage(message);
							footer_tv.setText(getResources().getString(
									R.string.listlodnomore));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						footer_tv.setText(getResources().getString(
								R.string.listloderr));
					}
				}

				@Override
				public void onFailure(int errorCode, String msg) {
					showMessage(getResources().getString(R.string.httperr));
					footer_tv.setText(getResources()
							.getString(R.string.listloderr));
				}

				@Override
				public void onFinish() {
					// The footer is removed and isloadok restored whether the fetch succeeded or
					// failed.
					remmovefootview();
					isloadok = true;
				}
			});
		}
	}
	/**
	 * 隐藏底部
	 */
	private void remmovefootview() {
		// Removal waits 1000 ms so the footer's final status text stays visible for a moment.
		getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mybill_listview.removeFooterView(footerview);
			}
		}, 1000);
	}
}
