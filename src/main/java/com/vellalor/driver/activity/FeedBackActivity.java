/*
 * Collects a driver's free-text feedback and posts it, together with the stored driver id, to the
 * server. The submit button trims the text and answers empty input with a dialog; otherwise
 * feedback sends the request, with a loading indicator shown in onStart and hidden in onFinish. On
 * result 1 a thank-you dialog appears and the screen closes when its button is clicked; on any
 * other result the server's msg is shown, and parse errors or network failures show fixed error
 * strings.
 */
package com.vellalor.driver.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.vellalor.driver.R;
import com.vellalor.driver.tool.BaseActivity;
import com.vellalor.driver.tool.Constants;
import com.vellalor.driver.tool.Futile;
import com.vellalor.driver.tool.LogUtil;
import com.vellalor.driver.tool.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 意见反馈
 */
public class FeedBackActivity extends BaseActivity implements
		View.OnClickListener{
	private String Tag="FeedBackActivity";
	private String driverid="";

	private TextView edit_feedBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_activity);
		driverid=Futile.getValue(context, "driver_id");
		findview();
	}
	private void findview(){
		edit_feedBack=(TextView) findViewById(R.id.edit_feedBack);
		findViewById(R.id.feedback_back).setOnClickListener(this);
		findViewById(R.id.btn_Submit).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_back:
			finish();
			break;
		case R.id.btn_Submit:
			// Trimming makes whitespace-only input count as empty.
			String fb=edit_feedBack.getText().toString().trim();
			if(fb.isEmpty()){
				Futile.dialogdefault(context, "温馨提示", "内容不能为空!", "知道了", "",null,null);
			}else{
				feedback(fb);
			}
			break;

		default:
			break;
		}		
	}
	private void feedback(String content){
		if(!NetworkUtil.isNetAvailable(context)){
			showMessage(getResources().getString(R.string.httperr));
		}else{
			RequestParams params = new RequestParams(this);
			params.addFormDataPart("content", content);
			params.addFormDataPart("driver_id", driverid);
			params.addFormDataPart("appname","\u5b89\u5fc3\u4ee3\u9a7e");
			params.addFormDataPart("company", Constants.company);
			HttpRequest.post("http://admin.example/drivers/feedback", params, new BaseHttpRequestCallback<String>(){
				@Override
                public void onStart() {
					showloading();
				}
					
				@Override
				protected void onSuccess(String jsonresult) {
					try {
						JSONObject obj=new JSONObject(jsonresult);
						LogUtil.showELog(Tag, ""+obj.toString());
						if(obj.getString("result").equals("1")){
							// The activity finishes only when the dialog's button is clicked, not
							// as soon as the request succeeds.
							Futile.dialogdefault(context, "温馨提示", "反馈已提交,谢谢！", "知道了", "", new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									finish();
								}
							}, null);
						}else{
							// If msg is absent, getString throws and the catch below shows the
							// JSON error text instead.
							String message=obj.getString("msg");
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
					// Hides the loading indicator that onStart showed.
					dismissloading();
				}
			});
		}
	}

}
