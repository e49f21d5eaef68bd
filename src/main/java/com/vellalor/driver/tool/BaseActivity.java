/*
 * Base for the app's screens: onCreate fills context and activity and registers the screen with
 * ActivityJumpControl, and onDestroy closes the loading dialog, shuts down speech and unregisters
 * it. It also offers toasts, one reused loading dialog, text-to-speech that waits for its engine,
 * and keyboard helpers.
 */
package com.vellalor.driver.tool;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.util.Locale;

/**
 * 所有界面的基类：提示、加载框、语音播报，并登记到ActivityJumpControl
 */
public class BaseActivity extends Activity implements MyHttpCycleContext {

	protected Context context;
	protected Activity activity;
	private ProgressDialog loading;
	private TextToSpeech tts;
	private boolean ttsReady = false;
	private String ttsPending;
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subclasses may use context and activity only after calling super.onCreate.
		context = this;
		activity = this;
		ActivityJumpControl.addActivity(this, getClass());
	}

	@Override
	protected void onDestroy() {
		dismissloading();
		if (tts != null) {
			tts.shutdown();
		}
		ActivityJumpControl.removeActivity(this);
		super.onDestroy();
	}

	@Override
	public Context getContext() {
		return this;
	}

	public Handler getHandler() {
		return handler;
	}

	public void showMessage(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	public void showloading() {
		showloading("加载中...");
	}

	public void showloading(String message) {
		// No dialog is shown while the activity is finishing.
		if (isFinishing()) {
			return;
		}
		if (loading == null) {
			loading = new ProgressDialog(this);
			// Not cancelable, so only dismissloading closes it; the one instance is reused with a
			// new message each time.
			loading.setCancelable(false);
		}
		loading.setMessage(message);
		loading.show();
	}

	public void dismissloading() {
		if (loading != null && loading.isShowing()) {
			loading.dismiss();
		}
	}

	/**
	 * 语音播报；引擎未就绪时先记下，就绪后播报
	 */
	public void showtts(String text) {
		if (tts == null) {
			// Text that arrives before the engine is ready overwrites the pending one:
			// showtts("a") then showtts("b") before onInit speaks only "b".
			ttsPending = text;
			tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
				@Override
				public void onInit(int status) {
					// If setup fails, ttsReady stays false and later calls only replace the
					// pending text, so nothing is spoken.
					ttsReady = status == TextToSpeech.SUCCESS;
					if (ttsReady) {
						tts.setLanguage(Locale.CHINA);
						if (ttsPending != null) {
							tts.speak(ttsPending, TextToSpeech.QUEUE_FLUSH, null, "tts");
							ttsPending = null;
						}
					}
				}
			});
		} else if (ttsReady) {
			// QUEUE_FLUSH cuts off whatever is being spoken.
			tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "tts");
		} else {
			ttsPending = text;
		}
	}

	/**
	 * 弹出或收起软键盘
	 */
	public void showKeyboard(boolean show) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = getCurrentFocus();
		if (show && focus != null) {
			imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
		} else if (focus != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/**
	 * 稍后为该输入框弹出软键盘
	 */
	public void showKeyboardDelayed(final View view) {
		// Runs 200 ms later on the looper of the thread that created this activity.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				view.requestFocus();
				showKeyboard(true);
			}
		}, 200);
	}
}
