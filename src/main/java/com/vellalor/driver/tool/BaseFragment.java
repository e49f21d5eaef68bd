/*
 * Gives fragments the same helpers as BaseActivity by forwarding each call to the host activity,
 * so every helper needs the fragment attached to a BaseActivity host.
 */
package com.vellalor.driver.tool;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Handler;

/**
 * 页面碎片的基类，提示与加载框交给所在的BaseActivity
 */
public class BaseFragment extends Fragment implements MyHttpCycleContext {

	protected Context context;
	protected Activity activity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		this.context = activity;
	}

	private BaseActivity base() {
		// A host that is not a BaseActivity throws ClassCastException here, and before onAttach
		// activity is null.
		return (BaseActivity) activity;
	}

	public Handler getHandler() {
		return base().getHandler();
	}

	public void showMessage(String message) {
		base().showMessage(message);
	}

	public void showloading() {
		base().showloading();
	}

	public void showloading(String message) {
		base().showloading(message);
	}

	public void dismissloading() {
		base().dismissloading();
	}

	public void showtts(String text) {
		base().showtts(text);
	}
}
