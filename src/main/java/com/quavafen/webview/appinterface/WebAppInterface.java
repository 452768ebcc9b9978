package com.quavafen.webview.appinterface;

import android.app.Activity;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.quavafen.base.activity.ActivityCallback;
import com.quavafen.base.net.NetManager;
import com.quavafen.view.component.QuavafenPullToRefreshWebView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JS object "Platform": lets the page drive its hosting screen (ActivityCallback).
 * JavaScript calls arrive on the WebView's own thread, so screen work is posted to the UI thread.
 */
public class WebAppInterface {

    private Activity activity;
    private Handler callBackHandler;
    private WebView webView;
    private QuavafenPullToRefreshWebView pullToRefreshWebView;
    private ActivityCallback container;
    private boolean interceptBackPress = false;

    public WebAppInterface(Activity activity) {
        this.activity = activity;
    }

    public void setCallBackHandler(Handler handler) {
        this.callBackHandler = handler;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public void setPullToRefreshWebView(QuavafenPullToRefreshWebView view) {
        this.pullToRefreshWebView = view;
    }

    public void setContainer(ActivityCallback container) {
        this.container = container;
    }

    public String getPheadJsonString() {
        return NetManager.getPhead().toString();
    }

    public boolean isInterceptBackPress() {
        return interceptBackPress;
    }

    public void destory() {
        activity = null;
        callBackHandler = null;
        webView = null;
        pullToRefreshWebView = null;
        container = null;
    }

    private void runOnUi(final Runnable task) {
        final Activity a = activity;
        if (a != null && container != null) {
            a.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (container != null) {
                        task.run();
                    }
                }
            });
        }
    }

    @JavascriptInterface
    public void showLoading() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                container.showLoading();
            }
        });
    }

    @JavascriptInterface
    public void hideLoading() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                container.hideLoading();
            }
        });
    }

    @JavascriptInterface
    public void reload() {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                container.reload();
            }
        });
    }

    @JavascriptInterface
    public void registerMessage(final String message) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                container.registerMessage(message);
            }
        });
    }

    /** json: {"text": menu text, "action": launch string} or {"text", "javascript": script}. */
    @JavascriptInterface
    public void addActionBarMenu(String json) {
        final JSONObject item;
        try {
            item = new JSONObject(json);
        } catch (JSONException e) {
            return;
        }
        runOnUi(new Runnable() {
            @Override
            public void run() {
                TextView menu = new TextView(activity);
                menu.setText(item.optString("text"));
                menu.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                menu.setGravity(Gravity.CENTER);
                menu.setPadding(20, 0, 20, 0);
                menu.setTag(item);
                container.addActionBarMenu(menu);
            }
        });
    }

    @JavascriptInterface
    public void showActionBarMenu() {
        if (container != null) {
            container.showActionBarMenu();
        }
    }

    @JavascriptInterface
    public void hideActionBarMenu() {
        if (container != null) {
            container.hideActionBarMenu();
        }
    }

    /** While true, back runs the page's javascript:onBackPressed() instead of leaving. */
    @JavascriptInterface
    public void interceptBackPress(boolean intercept) {
        interceptBackPress = intercept;
    }

    /** Turns the page's pull-to-refresh on (pull from the top runs javascript:reloadXML()) or off. */
    @JavascriptInterface
    public void setPullToRefreshEnabled(final boolean enabled) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                pullToRefreshWebView.setMode(enabled ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.DISABLED);
            }
        });
    }

    /** Ends the refresh: the hosting page turns message -1 into refresh complete. */
    @JavascriptInterface
    public void refreshComplete() {
        if (callBackHandler != null) {
            callBackHandler.sendEmptyMessage(-1);
        }
    }

    @JavascriptInterface
    public String getPhead() {
        return getPheadJsonString();
    }
}
