/*
 * Shows the driver's awards in a list that can be pulled down to reload and scrolled to the bottom
 * to page in more, and lets the driver redeem an unused award. A pull-to-refresh, the first setup
 * and a successful redemption all go through getmy_crown, which clears the shared list and fetches
 * page 0. Reaching the bottom of the scroll view first adds a "load more" footer, and a second
 * bottom hit calls getmore, which appends the next page. The flags isloadok and firstloadok gate
 * paging so that it only starts after a page-0 load has succeeded and while no more-request is in
 * flight.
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
import com.vellalor.driver.entity.MyAward;
import com.vellalor.driver.tool.BaseActivity;
import com.vellalor.driver.tool.Constants;
import com.vellalor.driver.tool.Futile;
import com.vellalor.driver.tool.LogUtil;
import com.vellalor.driver.tool.NetworkUtil;
import com.vellalor.driver.tool.TimeUtils;
import com.vellalor.driver.view.ScrollonYScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 	奖励活动类
 */
public class AwardActivity extends BaseActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Log tag passed to LogUtil for every response this screen logs.
	 */
	private String Tag = "AwardActivity";

	//司机id
	private String driverid = "";
	//加载更多标记
	private boolean isloadok = false;
	//第一次加载标记
	private boolean firstloadok = false;

	//上啦刷新布局
	private SwipeRefreshLayout mSwipeLayout;
	/**
	 * Reads from the same list object that the fetch callbacks fill, and setList is given that
	 * list again after each change.
	 */
	private MyBaseAdapter<MyAward> adapter;
	private ListView award_listview;
	//用来实现上啦和下啦的功能
	private ScrollonYScrollView award_scroll;
	private View footerview;
	private TextView footer_tv;
	/**
	 * Counts bottom hits since the last more-request: 0 means the next hit only shows the footer,
	 * and any other value means the next hit fetches a page; getmore sets it back to 0.
	 */
	private int lastItem = 0;

	private List<MyAward> list = new ArrayList<MyAward>();
	/**
	 * Index of the last page merged into the list; getmy_crown sets it to 0, and only a successful
	 * more-request increases it.
	 */
	private int page_num = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.award_activity);

		driverid = Futile.getValue(context, "driver_id");
		findview();
		creatAdapter();
	}

	private void findview() {
		findViewById(R.id.award_back).setOnClickListener(this);
		award_scroll = (ScrollonYScrollView) findViewById(R.id.award_scroll);
		award_listview = (ListView) findViewById(R.id.award_listview);
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.award_swipe_ly);
		mSwipeLayout.setOnRefreshListener(this);
		// Sets how far the list must be pulled, in pixels, before onRefresh fires.
		mSwipeLayout.setDistanceToTriggerSync(100);
		// The footer is inflated once and reused, being added to and removed from the list for
		// each paging cycle.
		footerview = LayoutInflater.from(context).inflate(R.layout.footerview, null);
		footer_tv = (TextView) footerview.findViewById(R.id.footer_tv);
		//滚动监听
		award_scroll.setOnScrollToListener(new ScrollonYScrollView.OnScrollToListener() {

			@Override
			public void ScrollonY(int hight) {
			}

			@Override
			public void ScrollTop() {
			}

			@Override
			public void ScrollBottom() {
				// First bottom hit after a load: if a page-0 load has succeeded, shows the footer
				// and scrolls to it without fetching yet, so the next bottom hit takes the else
				// branch.
				if (lastItem == 0 && isloadok) {
					if (firstloadok) {
						footer_tv.setText(getResources().getString(R.string.listlodmore));
						award_listview.addFooterView(footerview);
						lastItem++;
						award_scroll.fullScroll(View.FOCUS_DOWN);
					}
				} else {
					// Second bottom hit: fetches only when no more-request is running and a page-0
					// load has finished.
					if (isloadok) {
						if (firstloadok) {
							getmore();
						}
					}
				}
			}
		});
	}

	private void creatAdapter() {
		adapter = new MyBaseAdapter<MyAward>(this, R.layout.award_activity_item, list) {

			@Override
			protected void initialData(int position, View converView, ViewGroup viewgroup) {
				TextView award_day = (TextView) converView.findViewById(R.id.award_day);
				TextView award_date = (TextView) converView.findViewById(R.id.award_date);
				TextView award_btn = (TextView) converView.findViewById(R.id.award_btn);
				MyAward awards = getItem(position);

				// An item with no credits is the award in use and shows its created/expired range
				// with the day count hidden; any other item is unused and shows its from/to range
				// plus the credits as a day count, for example "7" displayed as "7天".
				if (awards.getCredits() == null) {
					//正在使用
					
					String from = TimeUtils.datetoDate(awards.getCreated_at(), "yyyy-MM-dd HH:mm:ss", "yy-MM-dd");
					String to = TimeUtils.datetoDate(awards.getExpired_at(), "yyyy-MM-dd HH:mm:ss", "yy-MM-dd");
					award_date.setText(from + "至" + to);
					award_btn.setText("正在使用");
					award_day.setVisibility(View.INVISIBLE);
					
				} else {
					//状态未使用
					String from = TimeUtils.datetoDate(awards.getFrom(), "yyyy-MM-dd", "yy-MM-dd");
					String to = TimeUtils.datetoDate(awards.getTo(), "yyyy-MM-dd", "yy-MM-dd");
					award_date.setText(from + "至" + to);
					award_btn.setText("使用");
					// Throws if credits is not a plain integer string.
					Integer temp = Integer.parseInt(awards.getCredits());
					award_day.setText(temp + "天");
					award_day.setVisibility(View.VISIBLE);
				}

				// Captured as finals so that the click handler uses the values of this row and not
				// whatever the recycled view shows later.
				final String credits = awards.getCredits();
				final String crown_id = awards.getId();
				award_btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Rows for the award in use have null credits, so tapping them does
						// nothing; only unused awards open the confirm dialog and redeem.
						if(credits!=null){
							Futile.dialogdefault(AwardActivity.this.context, "温馨提示", "确定要使用吗？", "确认", "取消", new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									usemy_crown(crown_id);
								}
							}, null);
						}
					}
				});
			}
		};

		award_listview.setAdapter(adapter);
		// The first page can only load after the adapter exists, because getmy_crown clears it.
		getmy_crown();
	}

	// 下拉刷新回调
	@Override
	public void onRefresh() {
		getmy_crown();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.award_back:
				finish();
				break;
		}
	}

	/**使用优惠券
	 * @param crown_id
	 */
	private void usemy_crown(String crown_id) {
		// With no network the request is skipped and only a message is shown.
		if (!NetworkUtil.isNetAvailable(context)) {
			showMessage(getResources().getString(R.string.httperr));
		} else {
			RequestParams params = new RequestParams(this);
			params.addFormDataPart("driver_id", driverid);
			params.addFormDataPart("crown_id", crown_id);
			params.addFormDataPart("appname", "安心代驾");
			params.addFormDataPart("company", Constants.company);

			HttpRequest.post("http://adminv3.service.example/drivers/use_my_crown", params, new BaseHttpRequestCallback<String>() {
				@Override
				public void onStart() {
				}

				@Override
				protected void onSuccess(String jsonresult) {
					try {
						JSONObject obj = new JSONObject(jsonresult);

						LogUtil.showELog(Tag, "奖励数据" + obj.toString());
						// On result "1" the whole list is reloaded from page 0 so the redeemed
						// award shows as in use; otherwise the server's msg text is shown.
						if (obj.getString("result").equals("1")) {
							//更新
							getmy_crown();
						} else {
							String code = obj.getString("msg");
							showMessage(code);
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
	}

	/**获取优惠券信息
	 * 
	 */
	private void getmy_crown() {
		// When offline, stops the refresh spinner here because no request runs and onFinish will
		// not fire.
		if (!NetworkUtil.isNetAvailable(context)) {
			showMessage(getResources().getString(R.string.httperr));
			mSwipeLayout.setRefreshing(false);
		} else {
			// Resets the paging state and empties both the list and the adapter before the
			// request, so a failed reload leaves the list empty.
			page_num = 0;
			list.clear();
			adapter.removeAll();
			RequestParams params = new RequestParams(this);
			params.addFormDataPart("driver_id", driverid);
			params.addFormDataPart("page_number", "" + 0);
			params.addFormDataPart("appname", "安心代驾");
			params.addFormDataPart("company", Constants.company);
			HttpRequest.post("http://adminv3.service.example/drivers/get_my_crown", params, new BaseHttpRequestCallback<String>() {
				@Override
				public void onStart() {
					// Disables bottom-triggered paging while page 0 is loading.
					firstloadok = false;
				}

				@Override
				protected void onSuccess(String jsonresult) {

					try {
						JSONObject obj = new JSONObject(jsonresult);
						LogUtil.showELog(Tag, "" + obj.toString());

						if (obj.getString("result").equals("1")) {

							JSONObject msg_obj = obj.getJSONObject("msg");
							// The in-use award is parsed in its own try so that a missing or bad
							// value skips only that entry and the unused awards still load; when
							// present it is added ahead of them.
							try {
								MyAward crowm = JSON.parseObject(msg_obj.getString("driver_crown_in_using"), MyAward.class);
								if (crowm != null) {
									list.add(crowm);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							// getJSONArray throws if the driver_crown key is missing, and the
							// outer catch then shows the JSON error.
							JSONArray newarraylist = msg_obj.getJSONArray("driver_crown");
							if (newarraylist.length() > 0) {
								List<MyAward> newList = JSON.parseArray(msg_obj.getString("driver_crown"), MyAward.class);
								if (newList != null) {
									list.addAll(newList);
								}
							}

							if (list != null && list.size() > 0) {
								adapter.setList(list);
								adapter.notifyDataSetChanged();
							}

						} else {
							showMessage(getResources().getString(R.string.noaward));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						showMessage(getResources().getString(R.string.jsonerr));
					}
					// Both flags are set even when the result is not "1" or the JSON fails to
					// parse, but onFailure leaves them unset, so paging stays off after a network
					// failure until a reload succeeds.
					firstloadok = true;
					isloadok = true;
				}

				@Override
				public void onFailure(int errorCode, String msg) {
					showMessage(getResources().getString(R.string.httperr));
				}

				@Override
				public void onFinish() {
					// Runs after both success and failure, ending the pull-to-refresh animation in
					// either case.
					mSwipeLayout.setRefreshing(false);
				}
			});
		}
	}

	/**获取更多数据
	 */
	private void getmore() {
		if (!NetworkUtil.isNetAvailable(context)) {
			showMessage(getResources().getString(R.string.httperr));
		} else {
			// Lets the next bottom hit show the footer again instead of fetching straight away.
			lastItem = 0;
			RequestParams params = new RequestParams(this);
			params.addFormDataPart("driver_id", driverid);
			// Asks for the page after the last one merged; for example, after two successful
			// more-requests page_num is 2, so page 3 is requested.
			params.addFormDataPart("page_number", "" + (page_num + 1));
			params.addFormDataPart("appname", "安心代驾");
			params.addFormDataPart("company", Constants.company);

			HttpRequest.post("http://adminv3.service.example/drivers/get_my_crown", params, new BaseHttpRequestCallback<String>() {
				@Override
				public void onStart() {
					// Blocks further bottom-triggered fetches until onFinish turns paging back on.
					isloadok = false;
					footer_tv.setText(getResources().getString(R.string.listfooter));
				}

				@Override
				protected void onSuccess(String jsonresult) {

					try {
						JSONObject obj = new JSONObject(jsonresult);
						LogUtil.showELog(Tag, "" + obj.toString());

						if (obj.getString("result").equals("1")) {

							JSONObject msg_obj = obj.getJSONObject("msg");

							try {
								MyAward crowm = JSON.parseObject(msg_obj.getString("driver_crown_in_using"), MyAward.class);
								if (crowm != null) {
									list.add(crowm);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							JSONArray newarraylist = msg_obj.getJSONArray("driver_crown");
							if (newarraylist.length() > 0) {
								List<MyAward> newList = JSON.parseArray(msg_obj.getString("driver_crown"), MyAward.class);
								if (newList != null) {
									list.addAll(newList);
								}
							}

							if (list != null && list.size() > 0) {
								adapter.setList(list);
								adapter.notifyDataSetChanged();
							}
							// Moves forward only on result "1", so a failed or empty response
							// retries the same page number next time.
							page_num++;
							footer_tv.setText(getResources().getString(R.string.listlodok));

						} else {
							String message = obj.getString("msg");
							showMessage(message);
							footer_tv.setText(getResources().getString(R.string.listlodnomore));
						}
					} catch (JSONException e) {
						e.printStackTrace();
						LogUtil.showELog(Tag, "" + jsonresult);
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
					// Always removes the footer after the request and turns paging back on,
					// whatever the outcome.
					remmovefootview();
					isloadok = true;
				}
			});
		}
	}

	//移除用户页脚布局
	private void remmovefootview() {
		// The footer is removed after a 1000 ms delay, so the status text set by the callback
		// stays visible for that time.
		getHandler().postDelayed(new Runnable() {
			public void run() {
				award_listview.removeFooterView(footerview);
			}
		}, 1000);
	}
}
