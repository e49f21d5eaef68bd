/*
 * Passes each vertical scroll offset to one listener, then reports reaching the top or the bottom
 * of its first child.
 */
package com.vellalor.driver.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 报告滚动位置的ScrollView：每次滚动报告Y，到顶、到底各报告一次
 */
public class ScrollonYScrollView extends ScrollView {

	public interface OnScrollToListener {
		void ScrollonY(int hight);

		void ScrollTop();

		void ScrollBottom();
	}

	/**
	 * There is only one listener; setting another replaces it, and null stops all reports.
	 */
	private OnScrollToListener onScrollToListener;

	public ScrollonYScrollView(Context context) {
		super(context);
	}

	public ScrollonYScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollToListener(OnScrollToListener listener) {
		onScrollToListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollToListener == null) {
			return;
		}
		onScrollToListener.ScrollonY(t);
		// ScrollTop fires on every scroll change that lands at offset 0.
		if (t == 0) {
			onScrollToListener.ScrollTop();
		} else if (getChildCount() > 0 && t + getHeight() >= getChildAt(0).getMeasuredHeight()) {
			onScrollToListener.ScrollBottom();
		}
	}
}
