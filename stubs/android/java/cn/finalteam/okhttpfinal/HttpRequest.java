/* Stand-in for OkHttpFinal, which no registry serves: posts a form through OkHttp 3 and answers on the main thread.
 * No connection or an HTTP error answers onFailure. */
package cn.finalteam.okhttpfinal;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class HttpRequest {
    public static final int ERROR_NO_CONNECTION = 1001;

    public static void post(String url, RequestParams params, final BaseHttpRequestCallback<String> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        callback.onStart();
        Request request = new Request.Builder().url(url).post(params.toBody()).build();
        OkHttpFinal.getInstance().client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                answer(main, callback, ERROR_NO_CONNECTION, String.valueOf(e.getMessage()), null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String body = response.body() == null ? "" : response.body().string();
                    if (response.isSuccessful()) {
                        answer(main, callback, 0, null, body);
                    } else {
                        answer(main, callback, response.code(), response.message(), null);
                    }
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void answer(Handler main, final BaseHttpRequestCallback<String> callback, final int code,
            final String message, final String body) {
        main.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (body != null) {
                        callback.onSuccess(body);
                    } else {
                        callback.onFailure(code, message);
                    }
                } finally {
                    callback.onFinish();
                }
            }
        });
    }
}
