package com.quavafen.view.component;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.handmark.pulltorefresh.library.PullToRefreshWebView;

/**
 * The pull-to-refresh web view with the two short calls the pages use.
 */
public class QuavafenPullToRefreshWebView extends PullToRefreshWebView {

    public QuavafenPullToRefreshWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Refresh complete. */
    public void f() {
        onRefreshComplete();
    }

    /** Release: drop the refresh listener. */
    public void p() {
        setOnRefreshListener((OnRefreshListener<WebView>) null);
    }
}
