package com.quavafen.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;

/**
 * The pull-to-refresh web view the pages use; release drops its refresh listener.
 */
public class QuavafenPullToRefreshWebView extends PullToRefreshWebView {

    public QuavafenPullToRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Release: drop the refresh listener. */
    public void release() {
        setOnRefreshListener((OnRefreshListener<WebView>) null);
    }
}
