/*
 * HTTP cycle context that also exposes an Android Context.
 */
package com.vellalor.driver.tool;

import android.content.Context;

import cn.finalteam.okhttpfinal.HttpCycleContext;

public interface MyHttpCycleContext extends HttpCycleContext {

	public Context getContext();
}
