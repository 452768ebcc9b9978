package com.quavafen.webview;

/**
 * The same page screen shown as a dialog (launch_vc_dialog_webview; dialog theme in the manifest).
 */
public class DialogWebViewActivity extends ContentWebViewActivity {
}
