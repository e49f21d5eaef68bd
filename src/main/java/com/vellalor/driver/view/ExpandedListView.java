/*
 * Measures itself at most a very large height, so the list is as tall as all its rows and the
 * outer view does the scrolling.
 */
package com.vellalor.driver.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在ScrollonYScrollView中的ListView：展开全部行，由外层滚动，滚到底时列表页加载下一页
 */
public class ExpandedListView extends ListView {

	public ExpandedListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 still fits in the 30 bits a MeasureSpec keeps for size, because
		// the top two bits hold the mode.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
