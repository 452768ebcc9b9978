package com.quavafen.webview;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Hands the page's file-input requests to the container that shows the picker.
 */
public class BaseWebChromeClient extends WebChromeClient {

    public interface Container {
        void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType);

        void onShowFileChooser(ValueCallback<Uri[]> uploadMsgs);
    }

    private Container container;

    public BaseWebChromeClient(Container container) {
        this.container = container;
    }

    // Android 4.1 - 4.4 (hidden API, called by the WebView)
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        container.openFileChooser(uploadMsg, acceptType);
    }

    // Android 5.0+
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
            FileChooserParams fileChooserParams) {
        container.onShowFileChooser(filePathCallback);
        return true;
    }
}
