/*
 * Re-uploads the two trace files of one order from external storage: a track file and a mileage
 * file, each named by the typed order number. The file that exists decides which upload runs. The
 * mileage file always goes first, and the track upload starts only after the server answers
 * "pass". A missing file's path is replaced by the string "0", which each upload step treats as
 * skip. The loading view opened in uploadkmfile is closed by whichever step ends the chain.
 */
package com.vellalor.driver.activity;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.BaseHttpRequestCallback;
import cn.finalteam.okhttpfinal.HttpRequest;
import cn.finalteam.okhttpfinal.RequestParams;

import com.vellalor.driver.R;
import com.vellalor.driver.tool.BaseActivity;
import com.vellalor.driver.tool.Constants;
import com.vellalor.driver.tool.FileUtils;
import com.vellalor.driver.tool.NetworkUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UpOrdFileActivity extends BaseActivity implements View.OnClickListener {
    private TextView upfile_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upordfile_activity);
        upfile_id = (TextView) findViewById(R.id.upfile_id);
        findViewById(R.id.uplogfile_back).setOnClickListener(this);
        findViewById(R.id.upfile_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.uplogfile_back:
                finish();
                break;
            case R.id.upfile_ok:
                // Trimmed, so an input of only spaces counts as empty and shows the prompt.
                String order_id = upfile_id.getText().toString().trim();
                if (order_id.equals("")) {
                    showMessage("请输入订单单号");
                } else {
                    UpFile(order_id);
                }
                break;
        }
    }

    private void UpFile(String order_id) {
        if (order_id != null) {
            // Both files sit under driverTraction at the external storage root. For order 123 the
            // track file is the track prefix followed by "123.txt".
            String trajfile = Environment.getExternalStorageDirectory() + "/driverTraction/轨迹" + order_id + ".txt";
            String kmfile = Environment.getExternalStorageDirectory() + "/driverTraction/公里数" + order_id + ".txt";
            // As used here, IsExist returns "0" for an absent file. With both absent, only a
            // message is shown and nothing is uploaded.
            if (FileUtils.IsExist(trajfile).equals("0") && FileUtils.IsExist(kmfile).equals("0")) {
                showMessage("文件不存在。");
            } else {
                if (FileUtils.IsExist(kmfile).equals("0")) {
                    showMessage("公里数文件不存在。");
                    // The "0" marker makes uploadkmfile skip this file. The other file is still
                    // uploaded after the message.
                    kmfile = "0";
                }
                if (FileUtils.IsExist(trajfile).equals("0")) {
                    showMessage("轨迹文件不存在。");
                    trajfile = "0";
                }
                uploadkmfile(kmfile, trajfile);

            }
        } else {
            showMessage("订单单号不能为空");
        }

    }

    /**
     * Shows the loading view, then sends the mileage file as the multipart part "userfile" with
     * appname and company. A "pass" result chains to uploadtrajfile. Other results, JSON errors
     * and failures close the loading view themselves, because this callback's onFinish does
     * nothing.
     */
    private void uploadkmfile(final String kmfile, final String trajfile) {
        if (!NetworkUtil.isNetAvailable(context)) {
            showMessage(getResources().getString(R.string.httperr));
        } else {
            showloading("上传中...");
            if (kmfile.equals("0")) {
                uploadtrajfile(trajfile);
            } else {
                RequestParams params = new RequestParams(this);
                params.addFormDataPart("userfile", new File(kmfile));
                params.addFormDataPart("appname", "安心代驾");
                params.addFormDataPart("company", Constants.company);
                HttpRequest.post("http://api.example/orders/upload_trace_file"
                        , params, new BaseHttpRequestCallback<String>() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            protected void onSuccess(String jsonresult) {
                                try {
                                    JSONObject obj = new JSONObject(jsonresult);
                                    String resulttype = obj.getString("result");
                                    if (resulttype.equals("pass")) {
                                        uploadtrajfile(trajfile);
                                    } else {
                                        showMessage("上传文件失败！");
                                        dismissloading();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    showMessage(getResources().getString(R.string.jsonerr));
                                    dismissloading();
                                }
                            }

                            @Override
                            public void onFailure(int errorCode, String msg) {
                                showMessage(getResources().getString(R.string.httperr));
                                dismissloading();
                            }

                            @Override
                            public void onFinish() {
                            }
                        });
            }
        }
    }

    /**
     * Finishes the screen without a request when the track path is "0"; uploadkmfile has already
     * handled the mileage file by then. Otherwise it posts to the same endpoint and field as the
     * mileage upload. On "pass" it shows the server's msg and closes the screen. onFinish closes
     * the loading view for every outcome.
     */
    private void uploadtrajfile(final String trajfile) {
        if (!NetworkUtil.isNetAvailable(context)) {
            showMessage(getResources().getString(R.string.httperr));
            // The loading view may still be open from uploadkmfile, so it is closed here.
            dismissloading();
        } else {
            if (trajfile.equals("0")) {
                dismissloading();
                finish();
            } else {
                RequestParams params = new RequestParams(this);
                params.addFormDataPart("userfile", new File(trajfile));
                params.addFormDataPart("appname", "安心代驾");
                params.addFormDataPart("company", Constants.company);
                HttpRequest.post("http://api.example/orders/upload_trace_file"
                        , params, new BaseHttpRequestCallback<String>() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            protected void onSuccess(String jsonresult) {
                                try {
                                    JSONObject obj = new JSONObject(jsonresult);
                                    String resulttype = obj.getString("result");
                                    if (resulttype.equals("pass")) {
                                        showMessage(obj.getString("msg"));
                                        finish();
                                    } else {
                                        showMessage("上传文件失败！");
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
                                dismissloading();
                            }
                        });
            }
        }
    }

}
