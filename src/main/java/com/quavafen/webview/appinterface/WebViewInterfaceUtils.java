package com.quavafen.webview.appinterface;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.quavafen.jump.JumpLauncher;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class WebViewInterfaceUtils {

    /** Settings the app's pages need: JavaScript, DOM storage, zoom-to-fit, file access. */
    public static void setFullFunctionForWebView(Context context, WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("utf-8");
    }

    /**
     * A URL carries a launch when its query parameter "launch" holds a launch string
     * (e.g. http://host/x?launch={"launch":"launch_vc_toast",...}): it is launched and the URL is taken.
     */
    public static boolean handleUrlIntent(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        if (!uri.isHierarchical()) {
            return false;
        }
        String launch = uri.getQueryParameter("launch");
        if (TextUtils.isEmpty(launch)) {
            return false;
        }
        JumpLauncher.launch(context, launch);
        return true;
    }

    /** POSTs data (JSON text) to url. */
    public static void postUrlData(WebView webView, String url, JSONObject data) {
        webView.postUrl(url, data.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static void destroyWebView(WebView webView) {
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.stopLoading();
        webView.removeAllViews();
        webView.destroy();
    }
}
