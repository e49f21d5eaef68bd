/*
 * Shows the driver's evaluations as a paged list inside a pull-to-refresh layout, fetched by form
 * POSTs that carry the stored driver id. onCreate binds the views and builds the adapter, which
 * starts the first page load; pull-to-refresh repeats that load from page 0 after clearing the
 * list and adapter. Reaching the bottom of the outer scroll view takes two steps: the first
 * arrival adds a footer prompt, and the next one calls getmore for the following page. The scroll
 * listener and both request callbacks share the flags isloadok and firstloadok and the counter
 * lastItem, which decide when each step may run.
 */
package com.vellalor.driver.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alibaba.fastjson.JSON;
import com.vellalor.driver.R;
import com.vellalor.driver.adapter.MyBaseAdapter;
import com.vellalor.driver.entity.MyEvaluation;
import com.vellalor.driver.tool.BaseActivity;
import com.vellalor.driver.tool.Constants;
import com.vellalor.driver.tool.Futile;
import com.vellalor.driver.tool.LogUtil;
import com.vellalor.driver.tool.NetworkUtil;
import com.vellalor.driver.tool.ViewUtils;
import com.vellalor.driver.view.ScrollonYScrollView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 我的评价
 */
public class EvaluationActivity extends BaseActivity implements
		View.OnClickListener,SwipeRefreshLayout.OnRefreshListener{
	private String Tag="EvaluationActivity";
	private String driverid="";
	private ScrollonYScrollView evaluation_scroll;
	private ListView evaluation_listview;
	/**
	 * Set true once a first-page response is handled or a next-page request finishes; getmore
	 * clears it while its request runs, so a bottom scroll cannot start a second load.
	 */
	private boolean isloadok=false;//刷新和加载更多是否完成
    private SwipeRefreshLayout mSwipeLayout;
	private View footerview;
	private TextView footer_tv;
    /**
     * 0 means the footer prompt is not shown yet; ScrollBottom raises it to 1 when it adds the
     * footer, and getmore sets it back to 0.
     */
    private int lastItem=0;
	private MyBaseAdapter<MyEvaluation>adapter;
	private List<MyEvaluation>list=new ArrayList<MyEvaluation>();
	/**
	 * Index of the last page loaded: getmore asks for page_num + 1 and advances this only when the
	 * server answers result 1.
	 */
	private int page_num=0;//页码
	/**
	 * Cleared when a first-page load begins and set once its response is handled, so ScrollBottom
	 * neither shows the footer nor pages onward while the list is being rebuilt.
	 */
	private boolean firstloadok=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.evaluation_activity);
		// Stored driver id, sent with every request on this screen.
		driverid=Futile.getValue(context, "driver_id");
		findview();
		// Runs after findview because it uses evaluation_listview.
		creatAdapter();
	}
	private void findview(){
		findViewById(R.id.evaluation_back).setOnClickListener(this);
		evaluation_scroll=(ScrollonYScrollView) findViewById(R.id.evaluation_scroll);
		evaluation_listview=(ListView) findViewById(R.id.evaluation_listview);
		//下拉刷新
        mSwipeLayout=(SwipeRefreshLayout) findViewById(R.id.evaluation_swipe_ly);
        mSwipeLayout.setOnRefreshListener(this);
        mSwipeLayout.setDistanceToTriggerSync(100);

       //准备添加到listview的加载组件
        footerview = LayoutInflater.from(context).inflate(R.layout.footerview, null);
        footer_tv=(TextView) footerview.findViewById(R.id.footer_tv);

		evaluation_scroll.setOnScrollToListener(new ScrollonYScrollView.OnScrollToListener() {
			@Override
			public void ScrollonY(int hight) {

			}

			@Override
			public void ScrollTop() {
			}

			@Override
			public void ScrollBottom() {
				//第一次到底部显示加载提示，再次到底部时加载下一页
				if(lastItem==0&&isloadok){
					if(firstloadok){
						footer_tv.setText(getResources().getString(R.string.listlodmore));
						evaluation_listview.addFooterView(footerview);
						lastItem++;
						// Scrolls again so the newly added footer comes into view.
						evaluation_scroll.fullScroll(ScrollView.FOCUS_DOWN);
					}
				}else if(isloadok&&firstloadok){
					getmore();
				}
			}
		});
	}

    @Override
    public void onRefresh() {
        // A refresh restarts paging from page 0.
        getmy_comments();
    }

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.evaluation_back://返回
			finish();
			break;
		default:
			break;
		}		
	}
	/*
	 * 设置adapter
	 */
	private void creatAdapter(){
		adapter=new MyBaseAdapter<MyEvaluation>(this, R.layout.evaluation_activity_item, list) {
			@Override
			protected void initialData(int position, View converView,	ViewGroup viewgroup) {
				TextView item_Number=(TextView) converView.findViewById(R.id.evaluateitem_Number);
				TextView item_content=(TextView) converView.findViewById(R.id.evaluateitem_content);
				TextView item_dateTime=(TextView) converView.findViewById(R.id.evaluateitem_dateTime);
				ImageView item_Level=(ImageView) converView.findViewById(R.id.evaluateitem_Level);
				MyEvaluation myEvaluation=getItem(position);
				// Pads to two digits: positions 0 to 8 show "01" to "09", and position 9 shows
				// "10".
				if(position<9){
					item_Number.setText("0"+(position+1));
				}else{
					item_Number.setText(""+(position+1));
				}
				item_dateTime.setText(myEvaluation.getCreated_at());
				item_content.setText(myEvaluation.getContent());
				ViewUtils.getXingji(item_Level, myEvaluation.getStars());
				converView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

					}
				});

			}
		};
		evaluation_listview.setAdapter(adapter);
		// The first load starts only after the adapter is attached, so its callback has an adapter
		// to fill.
		getmy_comments();
	}

	
	/*
	 * 我的评价
	 */
	private void getmy_comments(){
		if(!NetworkUtil.isNetAvailable(context)){
			showMessage(getResources().getString(R.string.httperr));
		}else{
            // These resets come before the request, so a refresh never mixes old pages with new
            // ones.
            page_num=0;//加载页备位
            firstloadok=false;//加载完成 备位
            list.clear();//列表清空 为加载做准备
            adapter.removeAll();

			RequestParams params = new RequestParams(this);
			params.addFormDataPart("driver_id", driverid);
			params.addFormDataPart("page_number", "0");
			params.addFormDataPart("appname","\u5b89\u5fc3\u4ee3\u9a7e");
			params.addFormDataPart("company", Constants.company);

			HttpRequest.post("http://admin.example/drivers/my_comments", params, new BaseHttpRequestCallback<String>() {
				@Override
				public void onStart() {
                }
					
				@Override
				protected void onSuccess(String jsonresult) {
					try {
						JSONObject obj=new JSONObject(jsonresult);
						LogUtil.showELog(Tag, "我的评价" + obj.toString());
						if(obj.getString("result").equals("1")){//获取完成
                            // A comments string of two characters or fewer, such as an empty array
                            // "[]", is treated as having no evaluations.
                            if(obj.getString("comments").length()>2) {
                                // Replaces the list field with the parsed list; that list goes to
                                // the adapter and is the one getmore appends to.
                                list = JSON.parseArray(obj.getString("comments"), MyEvaluation.class);
                                if (list != null && list.size() > 0) {
                                    adapter.setList(list);
                                    adapter.notifyDataSetChanged();
                                }
                            }else{
                                showMessage(getResources().getString(R.string.noevaluation));
                            }
						}else{
                            showMessage(getResources().getString(R.string.noevaluation));
                        }
					} catch (JSONException e) {
						e.printStackTrace();
                        showMessage(getResources().getString(R.string.noevaluation));
					}
                    // Set after any handled response, even an empty or unparsable one, so bottom
                    // scrolling works afterwards; onFailure leaves both flags as they were.
                    firstloadok=true;
                    isloadok=true;
				}
				@Override
				public void onFailure(int errorCode, String msg) {
                    showMessage(getResources().getString(R.string.httperr));
				}
				@Override
				public void onFinish() {
                    // Stops the pull-to-refresh spinner.
                    mSwipeLayout.setRefreshing(false);
				}
			});
		}
	}
	/**
	 * 获取下一页
	 */
	private void getmore(){
		if(!NetworkUtil.isNetAvailable(context)){
			showMessage(getResources().getString(R.string.httperr));
		}else{
            // Cleared before the request; with isloadok false, ScrollBottom does nothing until
            // onFinish sets it back.
            lastItem=0;
            isloadok=false;

            RequestParams params = new RequestParams(this);
            params.addFormDataPart("driver_id", driverid);
            // Requests the page after the last one loaded, for example page_num 0 sends "1".
            params.addFormDataPart("page_number", "" + (page_num + 1));
            params.addFormDataPart("appname","\u5b89\u5fc3\u4ee3\u9a7e");
            params.addFormDataPart("company", Constants.company);
			HttpRequest.post("http://admin.example/drivers/my_comments", params, new BaseHttpRequestCallback<String>() {
                @Override
                public void onStart() {
                    footer_tv.setText(getResources().getString(R.string.listfooter));
                }
					
				@Override
				protected void onSuccess(String jsonresult) {
					try {
						JSONObject obj=new JSONObject(jsonresult);
						LogUtil.showELog(Tag, ""+obj.toString());
						if(obj.getString("result").equals("1")){//获取完成
                            List<MyEvaluation> newList = JSON.parseArray(obj.getString("comments"), MyEvaluation.class);
                            // New items are appended only when the current list already holds
                            // items.
                            if(list!=null&&list.size()>0){//原有列表还有数据
                                list.addAll(newList);
                                adapter.setList(list);
                                adapter.notifyDataSetChanged();
                            }
                            // Advances even when the returned page is empty.
                            page_num++;//加载页变化
                            footer_tv.setText(getResources().getString(R.string.listlodok));
						}else{//加载更多取消
                            String message=obj.getString("msg");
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
                    // The footer is removed after a delay, so its status text (loaded, no more, or
                    // error) stays visible briefly; isloadok is then restored so the next load can
                    // run.
                    remmovefootview();
					isloadok=true;
				}
			});
		}
	}
	/**
	 * 移除加载更多底部
	 */
	private void remmovefootview(){
		// Uses the handler from BaseActivity and removes the footer 1000 ms later.
		getHandler().postDelayed(new Runnable() {
			@Override
			public void run() {
				evaluation_listview.removeFooterView(footerview);
			}
		}, 1000);
	}

}
