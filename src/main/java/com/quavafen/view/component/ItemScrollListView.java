package com.quavafen.view.component;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 下拉刷新列表（消息中心用）
 */
public class ItemScrollListView extends PullToRefreshListView {

	public ItemScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
