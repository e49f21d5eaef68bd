/*
 * Lists the current driver's orders one page at a time. The driver id is read from stored values
 * rather than from the Intent. getmyOrder resets paging and fetches page 0 on start and on each
 * swipe refresh. Paging happens in two steps from the bottom of the enclosing scroll view: the
 * first arrival adds a "load more" footer, and the next one calls getmore, which appends page
 * page_num + 1. Each footer is removed one second after its request finishes. The flags isloadok
 * and firstloadok keep paging from starting before page 0 has answered or while a page request is
 * running. Tapping a row opens a detail screen with that order serialized in a Bundle, and two
 * buttons open other order lists.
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
import com.vellalor.driver.entity.MyOrder;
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

public class MyOrderActivity extends BaseActivity implements View.OnClickListener,
		SwipeRefreshLayout.OnRefreshListener {
	private String Tag = "MyOrderActivity";
	private String driverid = "";
	private View footerview;
	private TextView footer_tv;
	private ListView myorder_listview;
	private ScrollonYScrollView myorder_scroll;
	/**
	 * Cleared by getmore when a page request starts and set again in its onFinish, so a second
	 * bottom arrival cannot start an overlapping request; it is first set by a successful page-0
	 * reply.
	 */
	private boolean isloadok = false;
	/**
	 * Becomes true only when page 0 answers through onSuccess, and is reset by every refresh, so
	 * paging waits for a fresh first page.
	 */
	private boolean firstloadok = false;
	private SwipeRefreshLayout mSwipeLayout;
	/**
	 * A value of 0 means the footer has not been added yet; ScrollBottom adds the footer and
	 * increments it, and getmore sets it back to 0.
	 */
	private int lastItem = 0;
	private MyBaseAdapter<MyOrder> adapter;
	/**
	 * This is the shared backing list: getmyOrder replaces the reference with the parsed array,
	 * getmore appends to it, and both hand it to the adapter.
	 */
	private List<MyOrder> list = new ArrayList<MyOrder>();
	/**
	 * Holds the last page loaded. getmore asks for page_num + 1 and increments only when the
	 * result is "1". For example, after a refresh page_num is 0, so the next getmore asks for "1";
	 * on success page_num becomes 1, and the following request asks for "2".
	 */
	private int page_num = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myorder_activity);
		driverid = Futile.getValue(context, "driver_id");
		findview();
		// The spinner is shown straight away because creatAdapter starts the first load; that
		// request's onFinish, or the offline branch, turns it off.
		mSwipeLayout.setRefreshing(true);
		// The adapter must exist before getmyOrder runs, because getmyOrder calls
		// adapter.removeAll.
		creatAdapter();
	}

	private void findview() {
		findViewById(R.id.myorder_back).setOnClickListener(this);
		findViewById(R.id.myxdorder).setOnClickListener(this);
		findViewById(R.id.myjdorder).setOnClickListener(this);
		myorder_scroll = (ScrollonYScrollView) findViewById(R.id.myorder_scroll);
		myorder_listview = (ListView) findViewById(R.id.myorder_listview);
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.myorder_swipe_ly);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setDistanceToTriggerSync(100);
		footerview = LayoutInflater.from(context).inflate(R.layout.footerview,
				null);
		footer_tv = (TextView) footerview.findViewById(R.id.footer_tv);
		myorder_scroll.setOnScrollToListener(new ScrollonYScrollView.OnScrollToListener() {
			@Override
			public void ScrollTop() {
			}
			@Override
			public void ScrollBottom() {
				// Two-step bottom handling: on the first arrival with lastItem 0, it only adds the
				// footer with load-more text. On the next bottom arrival lastItem is 1, and
				// getmore is called if both flags are true.
				if (lastItem == 0 && isloadok) {
					if (firstloadok) {
						footer_tv.setText(getResources().getString(
								R.string.listlodmore));
						myorder_listview.addFooterView(footerview);
						lastItem++;
						// Scrolls down again so that the footer just added comes into view.
						myorder_scroll.fullScroll(View.FOCUS_DOWN);
					}
				} else {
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

	private void creatAdapter() {
		adapter = new MyBaseAdapter<MyOrder>(MyOrderActivity.this,
				R.layout.myorder_activity_item, list) {
			@Override
			protected void initialData(int position, View converView,
					ViewGroup viewgroup) {
				TextView item_start = (TextView) converView
						.findViewById(R.id.myorder_item_start);
				TextView item_end = (TextView) converView
						.findViewById(R.id.myorder_item_end);
				TextView item_date = (TextView) converView.findViewById(R.id.myorder_item_date);
				TextView item_money = (TextView) converView
						.findViewById(R.id.myorder_item_money);
				// This is final so that the row's click listener captures this row's order.
				final MyOrder myOrder = getList().get(position);
				item_start.setText(myOrder.getStart_address());
				item_end.setText(myOrder.getEnd_address());
				// Converts created_at from full date-time form to a date-only string for the row.
				String data = TimeUtils.datetoDate(myOrder.getCreated_at(), "yyyy-MM-dd HH:mm:ss", "yyyy年MM月dd日");
				item_date.setText(data);
				item_money.setText("代驾费用："+myOrder.getSubtotal()+"元");

				converView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Bundle bundle=new Bundle();
								// The detail screen reads this order back with the key "myOrder".
								bundle.putSerializable("myOrder", myOrder);
								ActivityJumpControl.getInstance(MyOrderActivity.this.activity).gotoMyOrderDetActivity(bundle); 
							}
						});
			}
		};
		myorder_listview.setAdapter(adapter);
		getmyOrder();
	}

	@Override
	public void onRefresh() {
		getmyOrder();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myorder_back:
			finish();
			break;
		case R.id.myxdorder:
			ActivityJumpControl.getInstance(activity).gotoMyCannelOrderActivity();
			break;
		case R.id.myjdorder:
			ActivityJumpControl.getInstance(activity).gotoMyRefuseOrderActivity();
			break;
		default:
			break;
		}
	}

	private void getmyOrder() {
		// No callback will run when offline, so the refresh spinner is stopped here.
		if (!NetworkUtil.isNetAvailable(context)) {
			showMessage(getResources().getString(R.string.httperr));
			mSwipeLayout.setRefreshing(false);
		} else {
			// Paging state and data are cleared before the request is sent, so the list is empty
			// and paging is blocked until the reply arrives.
			page_num = 0;
			firstloadok = false;
			list.clear();
			adapter.removeAll();
			RequestParams params = new RequestParams(this);
			params.addFormDataPart("driver_id", driverid);
			// A refresh always asks for page "0", whatever page_num was before.
			params.addFormDataPart("page_number", "0");
			params.addFormDataPart("appname", "安心代驾");
			params.addFormDataPart("company", Constants.company);
			HttpRequest.post("http://backend.example/orders/myOrder", params,
				new BaseHttpRequestCallback<String>() {
				@Override
				public void onStart() {
				}
				@Override
				protected void onSuccess(String jsonresult) {
					try {
						JSONObject obj = new JSONObject(jsonresult);
						LogUtil.showELog(Tag, obj.toString() + "");
						String result = obj.getString("result");
						if (result.equals("1")) {
							String orders = obj.getString("orders");
							// "[]" or shorter means no orders
							if (orders.length() > 2) {
								// Replaces the list reference with the parsed one; later getmore
								// calls append to this new list.
								list = JSON.parseArray(obj.getString("orders"),MyOrder.class);
								if (list != null && list.size() > 0) {
									adapter.setList(list);
									adapter.notifyDataSetChanged();
								}
							} else {
								showMessage(getResources().getString(
										R.string.nomyorder));
							}
						} else {
							showMessage(getResources().getString(
									R.string.nomyorder));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						showMessage(getResources().getString(R.string.jsonerr));
					}
					// Both flags are set after every onSuccess, including a parse error or a
					// result other than "1", so paging can start even when page 0 brought no rows.
					// After onFailure they stay as they were.
					firstloadok = true;
					isloadok = true;
				}
				@Override
				public void onFailure(int errorCode, String msg) {
					showMessage(getResources().getString(R.string.httperr));
				}
				@Override
				public void onFinish() {
					mSwipeLayout.setRefreshing(false);
				}
			});
		}
	}

	private void getmore() {
		if (!NetworkUtil.isNetAvailable(context)) {
			showMessage(getResources().getString(R.string.httperr));
		} else {
			// Resetting lastItem makes the next bottom arrival re-add the footer, and clearing
			// isloadok blocks another getmore until onFinish runs.
			lastItem = 0;
			isloadok = false;
			footer_tv.setText(getResources().getString(R.string.listfooter));
			RequestParams params = new RequestParams(this);
			params.addFormDataPart("driver_id", driverid);
			params.addFormDataPart("page_number", (page_num + 1) + "");
			params.addFormDataPart("appname", "安心代驾");
			params.addFormDataPart("company", Constants.company);
			HttpRequest.post("http://backend.example/orders/myOrder", params,
				new BaseHttpRequestCallback<String>() {
				@Override
				public void onStart() {
				}
				@Override
				protected void onSuccess(String jsonresult) {
					try {
						JSONObject obj = new JSONObject(jsonresult);
						LogUtil.showELog(Tag, obj.toString() + "");
						String result = obj.getString("result");
						if (result.equals("1")) {
							List<MyOrder> newList = JSON.parseArray(obj.getString("orders"), MyOrder.class);
							if (newList != null && newList.size() > 0) {
								list.addAll(newList);
								adapter.setList(list);
								adapter.notifyDataSetChanged();
							}
							// page_num advances on result "1" even when the returned page is
							// empty.
							page_num = page_num + 1;
							footer_tv.setText(getResources().getString(R.string.listlodok));
						} else {
							// Any result other than "1" shows the server's msg text and marks the
							// footer as having no more items.
							String message = obj.getString("msg");
							showMessage(message);
							footer_tv.setText(getResources().getString(R.string.listlodnomore));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						LogUtil.showELog(Tag, jsonresult + "");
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
					// The footer is removed 1000 ms later so that the final status text stays
					// visible for a moment, and paging is re-enabled whatever the outcome.
					remmovefootview();
					isloadok = true;
				}
			});
		}
	}
	private void remmovefootview() {
		// Uses the handler from BaseActivity to delay the footer removal.
		getHandler().postDelayed(new Runnable() {
			public void run() {
				myorder_listview.removeFooterView(footerview);
			}
		}, 1000);
	}
}
