/* Stand-in for OkHttpFinal, which no registry serves: what a request reports, on the main thread: onStart, then
 * onSuccess(body) or onFailure(code, message), then onFinish. */
package cn.finalteam.okhttpfinal;

public class BaseHttpRequestCallback<T> {
    public void onStart() {
    }

    protected void onSuccess(T t) {
    }

    public void onFailure(int errorCode, String msg) {
    }

    public void onFinish() {
    }
}
