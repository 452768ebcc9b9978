/*
 * Hosts one web page inside a fragment, with a pull-to-refresh wrapper, a loading spinner and an
 * error view, all set up from a launch JSON. onCreateView parses that JSON into fields, builds a
 * Handler that reacts to account and registered message ids, creates a timeout task and wires the
 * views and WebView clients. It then loads the page if the fragment is already visible. loadPage
 * resets loadFailed, shows the spinner, arms a 30 s timeout and loads by GET with a phead header
 * or by POST. The error callbacks, a lost network or the timeout set loadFailed, and the chrome
 * client reads it at progress 100 to choose between the web view and the error view. The fragment
 * also acts as the container for the JavaScript bridge, serving the action bar menu, reload, back
 * presses and file choosing.
 */
package com.gardetor.loan.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.util.log.Logger;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.gardetor.loan.R;
import com.gardetor.loan.widget.LoadingView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavafen.account.manager.AccountManager;
import com.quavafen.base.activity.ActivityCallback;
import com.quavafen.base.net.NetManager;
import com.quavafen.carlife.bean.ServiceItemInfo;
import com.quavafen.common.GlobalConsts;
import com.quavafen.imagechoose.ImageChooseUtil;
import com.quavafen.jump.JumpLauncher;
import com.quavafen.util.UrlOpener;
import com.quavafen.utils.net.NetworkUtil;
import com.quavafen.view.component.CarNoDataView;
import com.quavafen.view.component.QuavafenPullToRefreshWebView;
import com.quavafen.webview.BaseWebChromeClient;
import com.quavafen.webview.appinterface.WebAppInterface;
import com.quavafen.webview.appinterface.WebViewInterfaceUtils;
import com.quavafen.webview.message.MessageManager;
import com.quavafen.webview.message.MessageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebFragment extends BaseFragment implements ActivityCallback, BaseWebChromeClient.Container {

    /**
     * Budget for one load: 1000 * 30 = 30000 ms. loadPage posts timeoutTask with this delay, and
     * it is cancelled when a load reaches progress 100 first.
     */
    private static final long timeoutMillis = 1000 * 30; // 30秒超时
    /**
     * Run on pull-to-refresh in place of reloading the URL, so the page itself decides what to
     * refresh. The indicator then stops on a later progress of 100 or on a -1 message.
     */
    private static final String reloadScript = "javascript:reloadXML()";

    private ViewGroup rootView;
    private WebView webView;
    private WebAppInterface webAppInterface;
    private QuavafenPullToRefreshWebView refreshView;
    private CarNoDataView noDataView;
    private LoadingView loadingView;
    private LinearLayout menuContainer;

    private Handler handler;
    private Runnable timeoutTask;
    /**
     * Reused for every GET load. loadPage clears it first, so a phead from an earlier load never
     * lingers once withHead is false.
     */
    private HashMap<String, String> headers = new HashMap<String, String>();

    private String url;
    private String title;

    // 记录加载是否失败，如果失败，则只显示错误页
    private boolean loadFailed = false;
    // 加载超时时，不显示loadFailed的加载结果
    private boolean skipNextLoad = false;
    // 打开网页时是否带上phead
    private boolean withHead = true;
    // 是否允许屏蔽网络图片加载
    private boolean blockNetworkImg = false;
    // 是否登录完成后重新加载页面(11001消息)
    private boolean reloadWhenLogin = true;
    // 注册接收的消息
    private ArrayList<String> registeredMessages = null;
    private String from;
    // 已发起页面加载
    private boolean pageLoaded = false;
    // 是否用post方式
    private boolean usePost = false;
    // 提交到网页的数据
    private String postData = null;
    // 当前账号
    protected String currentAccount;
    // 是否显示工具栏
    private boolean showToolbar = false;
    // 是否拦截返回键
    private boolean takeOverBackPressed = false;
    // 页面加载后自动注入的脚本地址
    private String injectJs;
    // 是否告诉当前页面页面被显示或者隐藏
    private boolean callbackOnResumePause = true;
    // 返回时使用的启动参数
    private String backLaunchParams;
    // 显示标题
    private boolean showTitle = true;
    // 自动注入css样式
    private boolean injectCss = false;

    /**
     * Disk and memory caching for the title image loaded from titleUrl in initViews and
     * updateTitle.
     */
    private DisplayImageOptions displayOptions;
    /**
     * Pending result for the older single-Uri file chooser. It is cleared after a value is
     * delivered, so each request is answered once.
     */
    private ValueCallback<Uri> fileCallback;
    /**
     * Pending result for the newer Uri[] file chooser. It follows the same deliver-then-clear rule
     * as fileCallback.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * Target file for a camera shot. It is set just before the camera starts and read in
     * onActivityResult for request code 2.
     */
    private String cameraImagePath;

    public WebFragment() {
        displayOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .build();
    }

    /**
     * Stores the item and its position in the arguments Bundle. This class never reads those keys;
     * url and the flags come from launchInfo in parseLaunchParams.
     */
    public static WebFragment newInstance(ServiceItemInfo item, int index) {
        Bundle args = new Bundle();
        args.putSerializable("extra_service", item);
        args.putInt("extra_position", index);
        WebFragment fragment = new WebFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters. initMessageHandler reads registeredMessages, and initViews reads
        // title and titleUrl, so parsing must come first. loadPage returns early while webView is
        // still null, so initViews must run before the load.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_web_layout, container, false);
        parseLaunchParams();
        initMessageHandler();
        createTimeoutTask();
        initViews();
        if(getUserVisibleHint()) {
            // 如果由viewpager调用，则setUserVisibleHint()比onCreateView()先调用
            loadPage();
        }
        return rootView;
    }

    /**
     * Reads settings only when "launch" equals "launch_main_tab"; any other launch JSON leaves the
     * field defaults. optString gives "" for missing keys, so url, postData and injectJs become
     * empty strings, not null. The canBlockNetworkImg default here is true, unlike the field
     * default. A JSON parse error is only printed, and the fields keep whatever was set before it.
     */
    private void parseLaunchParams() {
        if(launchInfo != null) {
            try {
                JSONObject extraInfo = new JSONObject(launchInfo.getValue());
                if(extraInfo.optString("launch").equals("launch_main_tab")) {
                    JSONObject launchParams = extraInfo.optJSONObject("launchParams");
                    tab = launchParams.optString("tab");
                    url = launchParams.optString("htmlUrl");
                    title = launchParams.optString("title");
                    titleUrl = launchParams.optString("titleUrl");
                    withHead = launchParams.optBoolean("withHead", true);
                    showToolbar = launchParams.optBoolean("showToolbar", false);
                    usePost = launchParams.optBoolean("usePost", false);
                    postData = launchParams.optString("postData");
                    blockNetworkImg = launchParams.optBoolean("canBlockNetworkImg", true);
                    reloadWhenLogin = launchParams.optBoolean("reloadWhenLogin", true);
                    backLaunchParams = launchParams.optString("backLaunchParams");
                    takeOverBackPressed = launchParams.optBoolean("takeOverBackPressed", false);
                    callbackOnResumePause = launchParams.optBoolean("callbackWhenResumeAndPause", true);
                    showTitle = launchParams.optBoolean("showTitle", true);
                    from = launchParams.optString("from");
                    injectCss = launchParams.optBoolean("injectCss", false);
                    injectJs = launchParams.optString("injectJsContent");
                    JSONArray msgArray = launchParams.optJSONArray("registerMessage");
                    if(msgArray != null) {
                        for (int i = 0; i < msgArray.length(); i++) {
                            // The list is created lazily. An absent or empty registerMessage array
                            // leaves it null, and the handler code checks for that.
                            if (registeredMessages == null) {
                                registeredMessages = new ArrayList<String>();
                            }
                            // toString keeps non-string entries too; a number 5 becomes "5".
                            // Because entries are appended, onDestroyView nulls the list so a
                            // rebuilt view does not duplicate them.
                            registeredMessages.add(msgArray.get(i).toString());
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can be called before onCreateView. In that case loadPage finds webView null and
        // does nothing, pageLoaded stays false, and onCreateView loads the page instead.
        // pageLoaded stops a reload when the user swipes back to this page.
        if(isVisibleToUser && isAdded() && !pageLoaded) {
            // 在viewpager中，当前Fragment需要显示时才加载网页
            loadPage();
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the calling thread, which is the thread
     * running onCreateView. Fixed ids are handled first; the existing field comment ties 11001 to
     * login, 11010 always reloads, and -1 stops the refresh indicator. Registered message ids are
     * then forwarded to the page.
     */
    private void initMessageHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Drops messages once the fragment is detached. Unregistering only happens in
                // onDestroyView and onDestroy, so messages can still arrive in between.
                if(isDetached()) {
                    return;
                }
                switch (msg.what) {
                    case 11010:
                        loadPage();
                        break;
                    case 11001:
                        if(reloadWhenLogin) {
                            loadPage();
                        }
                        break;
                    case -1:
                        if(refreshView != null) {
                            refreshView.onRefreshComplete();
                        }
                        break;
                }

                // Each registered name whose id equals msg.what is forwarded to the page's
                // handleMessage with msg.obj. For example, with the list ["a"] and
                // getMessageId("a") == msg.what, one script runs. A name listed twice runs the
                // script twice. A registered id of 11001 both reloads and forwards.
                if (registeredMessages != null && !registeredMessages.isEmpty()) {
                    int messageCount = registeredMessages.size();
                    String registeredMsg;
                    for (int i = 0; i < messageCount; i++) {
                        registeredMsg = registeredMessages.get(i);
                        if (registeredMsg != null && !TextUtils.isEmpty(registeredMsg.trim())) {
                            if (msg.what == MessageUtils.getMessageId(registeredMsg)) {
                                loadUrl(MessageUtils.buildMessageScript("javascript:handleMessage()", registeredMsg, msg
                                        .obj));
                            }
                        }
                    }
                }
            }
        };
        // The handler is removed again from AccountManager and MessageManager in onDestroyView and
        // onDestroy. Blank names are skipped here, matching the check in handleMessage.
        AccountManager.getInstance().addListener(handler);
        if (registeredMessages != null && !registeredMessages.isEmpty()) {
            MessageManager msgManager = MessageManager.getInstance();
            for (String registeredMsg : registeredMessages) {
                if (registeredMsg != null && !TextUtils.isEmpty(registeredMsg.trim())) {
                    msgManager.addHandler(MessageUtils.getMessageId(registeredMsg), handler);
                }
            }
        }
    }

    private void initViews() {
        TextView titleView = (TextView) rootView.findViewById(R.id.title);
        ImageView titleImageView = (ImageView) rootView.findViewById(R.id.title_image);
        // Shows an image title when titleUrl is non-empty and a text title otherwise; only one of
        // the two views is ever visible.
        if(TextUtils.isEmpty(titleUrl)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
            titleImageView.setVisibility(View.GONE);
        } else {
            ImageLoader.getInstance().displayImage(titleUrl, titleImageView, displayOptions);
            titleView.setVisibility(View.GONE);
            titleImageView.setVisibility(View.VISIBLE);
        }

        int actionbarColor = getResources().getColor(R.color.actionbarBackground);
        // The divider shows only when the colour is exactly Color.WHITE. Any other colour, even a
        // near-white one, hides it.
        int divider_visiblity = (actionbarColor == Color.WHITE) ? View.VISIBLE : View.GONE;
        rootView.findViewById(R.id.divider).setVisibility(divider_visiblity);

        noDataView = (CarNoDataView) rootView.findViewById(R.id.no_data_view);
        // Retry runs the full loadPage, so loadFailed is reset and the timeout is re-armed.
        noDataView.setRefrshBtClickListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPage();
            }
        });

        menuContainer = (LinearLayout) rootView.findViewById(R.id.actionbar_menu_container);
        loadingView = (LoadingView) rootView.findViewById(R.id.loading_view);

        refreshView = (QuavafenPullToRefreshWebView) rootView.findViewById(R.id.webView);
        refreshView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        refreshView.setPullToRefreshOverScrollEnabled(false);
        // Pulling starts disabled, so onRefresh below only fires if the mode is changed later.
        refreshView.setMode(PullToRefreshBase.Mode.DISABLED);
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
            @Override
            public void onRefresh(PullToRefreshBase<WebView> refreshView) {
                if (webView != null) {
                    webView.loadUrl(reloadScript);
                }
            }
        });

        // webView is the view inside the pull-to-refresh wrapper. The two are shown and hidden
        // separately.
        webView = refreshView.getRefreshableView();
        // The bridge gets the handler, both views and this fragment as its Container, and is
        // exposed to page scripts under the name "Platform".
        webAppInterface = new WebAppInterface(getActivity());
        webAppInterface.setCallBackHandler(handler);
        webAppInterface.setWebView(webView);
        webAppInterface.setPullToRefreshWebView(refreshView);
        webAppInterface.setContainer(this);
        webView.addJavascriptInterface(webAppInterface, "Platform");
        WebViewInterfaceUtils.setFullFunctionForWebView(getActivity(), webView);
        webView.setWebChromeClient(new BaseWebChromeClient(this) {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the refresh indicator always stops. If a timeout already fired,
                // skipNextLoad is consumed and the error view stays; for example, a timeout at 30
                // s followed by a page finishing at 35 s keeps the error view. Otherwise
                // loadFailed picks the web view or the error view, and the pending timeout is
                // cancelled.
                if (newProgress >= 100) {
                    if (refreshView != null) {
                        refreshView.onRefreshComplete();
                    }

                    if (skipNextLoad) {
                        skipNextLoad = false;
                    } else {
                        if (!loadFailed) {
                            hideLoading();
                            hideNoData();
                            showWebView();
                            showRefreshView();
                            if (injectCss) {
                                injectCssStyle();
                            }
                        } else {
                            showNoData();
                            hideLoading();
                            hideWebView();
                            hideRefreshView();
                        }

                        if (handler != null && timeoutTask != null) {
                            handler.removeCallbacks(timeoutTask);
                        }
                    }
                } else {
                    // Below 100, a lost network marks the load as failed, so the final progress of
                    // 100 shows the error view.
                    if (!NetworkUtil.isNetActive(getActivity())) {
                        loadFailed = true;
                    }
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean handled = WebViewInterfaceUtils.handleUrlIntent(getActivity(), url);
                String host = Uri.parse(url).getHost();
                if (!handled && host != null && !host.equals(Uri.parse(WebFragment.this.url).getHost())) {
                    // 其他站点的网页不能调用Platform接口，交给浏览器打开
                    UrlOpener.startActivity(getActivity(), new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    handled = true;
                }
                if (!handled) {
                    // This path neither shows the spinner nor arms the timeout; only loadPage does
                    // that.
                    loadFailed = false;
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // This only sets a flag. The visible switch to the error view happens when
                // progress reaches 100.
                loadFailed = true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
                // SSL errors count as a failed load, and the error view is shown at progress 100.
                loadFailed = true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // 如果页面加载完成后需要注入js，则注入js代码
                if (!TextUtils.isEmpty(injectJs) && TextUtils.equals(url, view.getUrl())) {
                    String injectScript = "var newscript = document.createElement(\"script\");";
                    injectScript += ("newscript.src=\"" + injectJs + "\";");
                    injectScript += ("newscript.id=\"vendor\";");
                    injectScript += ("document.getElementsByTagName('head')[0].appendChild(newscript);");
                    view.loadUrl("javascript:" + injectScript);
                }
            }
        });
    }

    /**
     * Repeats the title logic from initViews so that a changed title or titleUrl is shown again
     * before a reload.
     */
    private void updateTitle() {
        TextView titleView = (TextView) rootView.findViewById(R.id.title);
        ImageView titleImageView = (ImageView) rootView.findViewById(R.id.title_image);
        if(TextUtils.isEmpty(titleUrl)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
            titleImageView.setVisibility(View.GONE);
        } else {
            ImageLoader.getInstance().displayImage(titleUrl, titleImageView, displayOptions);
            titleView.setVisibility(View.GONE);
            titleImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Always reloads, whatever pageLoaded says, unlike setUserVisibleHint.
     */
    @Override
    void loadOnVisible() {
        super.loadOnVisible();
        updateTitle();
        loadPage();
    }

    private void createTimeoutTask() {
        // Shows the error view after 30 s. skipNextLoad makes the late completion leave that view
        // alone. loadFailed also stops handleBackPressed from passing the back key to the page
        // through the launch flag.
        timeoutTask = new Runnable() {
            @Override
            public void run() {
                skipNextLoad = true;
                loadFailed = true; // 加载失败，只显示错误页
                if (refreshView != null) {
                    refreshView.onRefreshComplete();
                }
                hideWebView();
                hideLoading();
                showNoData();
            }
        };
    }

    private void loadPage() {
        // Both guards make calls before initViews or after onDestroy do nothing.
        if (webView == null) {
            return;
        }

        if(null == webAppInterface) {
            return;
        }

        loadFailed = false;
        showLoading();
        hideNoData();
        hideWebView();

        // Removing the callback first keeps at most one timeout pending. A retry at 10 s moves the
        // deadline to 30 s after the retry.
        if (handler != null && timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
            handler.postDelayed(timeoutTask, timeoutMillis);
        }

        // The POST body is phead (when withHead is set) plus every key of postData; a postData key
        // named "phead" replaces it. If postData is empty or not JSON, the exception is caught
        // after phead was added, so the body holds phead only. For example, {"id":1} with withHead
        // gives {"phead":…,"id":1}.
        if (usePost) {
            JSONObject data = new JSONObject();
            try {
                if (withHead) {
                    data.put("phead", NetManager.getPhead());
                }
                JSONObject postData = new JSONObject(this.postData);
                Iterator<String> iterator = postData.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    data.put(key, postData.get(key));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            WebViewInterfaceUtils.postUrlData(webView, url, data);
            pageLoaded = true;
        } else {
            // On GET, phead travels as an HTTP header. With withHead false the map stays empty and
            // the plain loadUrl overload is used.
            headers.clear();
            if (withHead) {
                headers.put("phead", webAppInterface.getPheadJsonString());
            }
            if (headers.isEmpty()) {
                webView.loadUrl(url);
            } else {
                webView.loadUrl(url, headers);
            }
            pageLoaded = true;
            Logger.debug(url);
        }
    }

    /**
     * Appends a stylesheet link to the first head element. It runs on every successful progress of
     * 100 while injectCss is set, and any exception is ignored.
     */
    private void injectCssStyle() {
        if (webView != null) {
            try {
                webView.loadUrl("javascript:{ var head = document.getElementsByTagName('head');" +
                        "  var link=document.createElement('link');" +
                        "   link.setAttribute('rel', 'stylesheet');" +
                        "  link.setAttribute('type', 'text/css');" +
                        "  link.setAttribute('href', 'http://vendor.example/js_css/vendor_inject.css');" +
                        "   head[0].appendChild(link); }");
            } catch (Exception e) {

            }
        }
    }

    /**
     * The show and hide helpers check the current visibility, so repeated calls do nothing. The
     * web views use INVISIBLE, which keeps their layout, while the loading and error views use
     * GONE.
     */
    private void showWebView() {
        if (webView != null && webView.getVisibility() != View.VISIBLE) {
            webView.setVisibility(View.VISIBLE);
        }
    }

    private void hideWebView() {
        if (webView != null && webView.getVisibility() != View.INVISIBLE) {
            webView.setVisibility(View.INVISIBLE);
        }
    }

    private void showRefreshView() {
        if (refreshView != null && refreshView.getVisibility() != View.VISIBLE) {
            refreshView.setVisibility(View.VISIBLE);
        }
    }

    private void hideRefreshView() {
        if (refreshView != null && refreshView.getVisibility() != View.INVISIBLE) {
            refreshView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * start and stop run only on a real visibility change, so every animation start is matched by
     * exactly one stop.
     */
    @Override
    public void showLoading() {
        if (loadingView != null && loadingView.getVisibility() != View.VISIBLE) {
            loadingView.start();
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideLoading() {
        if (loadingView != null && loadingView.getVisibility() != View.GONE) {
            loadingView.stop();
            loadingView.setVisibility(View.GONE);
        }
    }

    private void showNoData() {
        if (noDataView != null && noDataView.getVisibility() != View.VISIBLE) {
            noDataView.setVisibility(View.VISIBLE);
        }
    }

    private void hideNoData() {
        if (noDataView != null && noDataView.getVisibility() != View.GONE) {
            noDataView.setVisibility(View.GONE);
        }
    }

    @Override
    public void reload() {
        loadPage();
    }

    @Override
    public void registerMessage(final String message) {
        if (message != null && !TextUtils.isEmpty(message.trim()) && handler != null) {
            if (registeredMessages == null) {
                registeredMessages = new ArrayList<String>();
            }
            registeredMessages.add(message);
            MessageManager.getInstance().addHandler(MessageUtils.getMessageId(message), handler);
        }
    }

    /**
     * A guarded way to run page scripts. It does nothing after onDestroy has nulled webView or for
     * a blank script, and it swallows exceptions.
     */
    private void loadUrl(String script) {
        try {
            if (webView != null && script != null && !TextUtils.isEmpty(script.trim())) {
                webView.loadUrl(script);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume only records the account. Later a change reloads the page: null then
        // "A" stores A with no reload, while "A" then "B" reloads.
        String account = AccountManager.getInstance().getCurrentAccount();
        if(currentAccount == null) {
            currentAccount = account;
        }
        if(!TextUtils.equals(currentAccount, account)) {
            currentAccount = account;
            // 切换了帐号，重新加载数据
            loadPage();
        }

        // Tells the page it was shown, through its own onResume function; onPause below mirrors
        // this.
        if (callbackOnResumePause) {
            loadUrl("javascript:onResume()");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (callbackOnResumePause) {
            loadUrl("javascript:onPause()");
        }
    }

    @Override
    public boolean handleBackPressed() {
        boolean interceptBackPress = false;
        // The back key goes to the page when the launch flag is set on a page that loaded without
        // failure, or when the bridge asks for it. Returning true tells the caller the key was
        // consumed.
        if ((takeOverBackPressed && webView != null && !loadFailed) ||
                webAppInterface.isInterceptBackPress()) {
            loadUrl("javascript:onBackPressed()");
            interceptBackPress = true;
        }
        return interceptBackPress;
    }

    @Override
    public void onDestroyView() {
        // Unregisters the handler and cancels the pending timeout. The handler object itself lives
        // on until onDestroy, and nulling registeredMessages lets parseLaunchParams rebuild it
        // without duplicates.
        super.onDestroyView();
        // 视图重建时(如ViewPager中)会重新注册handler和消息，先注销旧的
        if (handler != null) {
            AccountManager.getInstance().removeListener(handler);
            MessageManager.getInstance().removeHandler(handler);
            handler.removeCallbacks(timeoutTask);
        }
        registeredMessages = null;
    }

    @Override
    public void onDestroy() {
        // Releases the views, the bridge and the handler. Nulling the fields makes loadPage,
        // loadUrl and the helpers do nothing afterwards.
        super.onDestroy();
        if (refreshView != null) {
            refreshView.onRefreshComplete();
            refreshView.release();
            refreshView.clearAnimation();
            refreshView = null;
        }
        if (webView != null) {
            WebViewInterfaceUtils.destroyWebView(webView);
            webView = null;
        }
        if (webAppInterface != null) {
            webAppInterface.destory();
            webAppInterface = null;
        }
        if (noDataView != null) {
            noDataView.setRefrshBtClickListner(null);
            noDataView = null;
        }
        if (loadingView != null) {
            loadingView.stop();
            loadingView = null;
        }
        if (handler != null) {
            AccountManager.getInstance().removeListener(handler);
            MessageManager.getInstance().removeHandler(handler);
            handler.removeCallbacks(timeoutTask);
            handler = null;
        }
        timeoutTask = null;
    }

    @Override
    public void addActionBarMenu(View view) {
        // The view's tag must be a JSONObject. A non-empty "action" is launched on click;
        // otherwise the "javascript" string is loaded into the web view.
        JSONObject extraObject = (JSONObject)view.getTag();
        final String action = extraObject.optString("action");
        if(!TextUtils.isEmpty(action)) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JumpLauncher.launchDirect(getActivity(), action);
                }
            });
        } else {
            final String javascriptCode = extraObject.optString("javascript");
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.loadUrl(javascriptCode);
                }
            });
        }

        TypedArray ta =
                getActivity().obtainStyledAttributes(new int[]{R.attr.selectableItemBackgroundBorderless});
        // Falls back to resource id 0 when the theme lacks the attribute, and
        // setBackgroundResource(0) removes the background.
        int backgroundResId = ta.getResourceId(0, 0);
        ta.recycle();
        view.setBackgroundResource(backgroundResId);
        // Inserted at index 0, so the item added last comes first in the container.
        menuContainer.addView(view, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void showActionBarMenu() {
        if (menuContainer != null) {
            // The change is posted to the UI thread, so callers on any thread can use it.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    menuContainer.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void hideActionBarMenu() {
        if (menuContainer != null) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // menuContainer is checked again when the runnable runs. Removing all
                        // items means later additions start from an empty menu.
                        if (menuContainer != null) {
                            menuContainer.removeAllViews();
                            menuContainer.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        // The older single-Uri chooser path. Its callback is answered in onActivityResult or on
        // dialog cancel.
        fileCallback = uploadMsg;
        showImagePicker();
    }

    @Override
    public void onShowFileChooser(ValueCallback<Uri[]> uploadMsgs) {
        // The newer Uri[] path, answered the same way as openFileChooser.
        filePathCallback = uploadMsgs;
        showImagePicker();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the two codes started by showImagePicker are handled: 3 for the album and 2 for the
        // camera.
        if (requestCode != 2 && requestCode != 3) {
            return;
        }
        // 3 相册: 选中图片在data中; 2 相机: 照片写在cameraImagePath; 取消时交回null
        Uri uri = resultCode != Activity.RESULT_OK ? null
                : requestCode == 3 ? (data == null ? null : data.getData()) : Uri.fromFile(new File(cameraImagePath));
        // Both callbacks receive the same result and are then cleared. A null uri becomes a null
        // array rather than an empty one.
        if (fileCallback != null) {
            fileCallback.onReceiveValue(uri);
            fileCallback = null;
        }
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
            filePathCallback = null;
        }
    }

    private void showImagePicker() {
        // Item 0 opens the album with code 3; any other item makes a fresh file path under the
        // image directory and opens the camera with code 2. Cancelling answers null so the page's
        // chooser is not left waiting.
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.mine_info_activity_changeicon_dialog_title)
                .setItems(R.array.picture_choose_type_list, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        boolean succ;
                        if (which == 0) {
                            succ = ImageChooseUtil.choosePicture(getActivity(), 3);
                        } else {
                            cameraImagePath = GlobalConsts.Path.IMAGE_DIR + File.separator + ImageChooseUtil.createImageName();
                            succ = ImageChooseUtil.takePicture(getActivity(), 2, cameraImagePath);
                        }
                        if (!succ) {
                            Toast.makeText(getContext(), R.string.mine_info_activity_open_app_error_tips, Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (fileCallback != null) {
                            fileCallback.onReceiveValue(null);
                            fileCallback = null;
                        }
                        if (filePathCallback != null) {
                            filePathCallback.onReceiveValue(null);
                            filePathCallback = null;
                        }
                    }
                }).create().show();
    }
}
