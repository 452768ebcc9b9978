/*
 * Runs WebFragment inside the activities JumpLauncher opens and inside MainActivity's second page.
 * It checks page loading, request headers and POST bodies, loading and error view states, the
 * Platform JavaScript bridge, page messages, pull to refresh, link handling and the file chooser.
 * The PostingWebView shadow keeps postUrl calls and counts handleMessage scripts. Each launch
 * re-extracts that shadow into s and points a and web at the newest page. Every opened controller
 * is recorded and destroyed in close after each test, so activities from one test do not linger
 * into the next.
 */
package com.quavafen.webview;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.gardetor.loan.MainActivity;
import com.gardetor.loan.R;
import com.gardetor.loan.TestSupport;
import com.gardetor.loan.fragment.WebFragment;
import com.quavafen.account.bean.UserInfo;
import com.quavafen.account.manager.AccountManager;
import com.quavafen.jump.JumpLauncher;
import com.quavafen.view.component.QuavafenPullToRefreshWebView;
import com.quavafen.webview.appinterface.WebAppInterface;
import com.quavafen.webview.message.MessageManager;
import com.quavafen.webview.message.MessageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * WebFragment in the web activities that JumpLauncher opens and in MainActivity's web tab,
 * against the loan server's /web/page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebPagesTest.PostingWebView.class)
public class WebPagesTest {

    /** Robolectric's WebView drops postUrl: keep what was posted, and count the scripts run. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * The last postUrl call: posted is its body decoded with the platform's default charset.
         */
        String postedUrl, posted;
        /**
         * Counts only scripts that start with javascript:handleMessage, so other loads do not
         * change it.
         */
        int scripts;

        @Implementation
        protected void loadUrl(String url) {
            // Counts before delegating, so the superclass still records the URL as the last one
            // loaded.
            scripts += url.startsWith("javascript:handleMessage") ? 1 : 0;
            super.loadUrl(url);
        }

        @Implementation
        protected void postUrl(String url, byte[] data) {
            // Does not call the superclass, so a post never becomes the last loaded URL.
            postedUrl = url;
            posted = new String(data);
        }
    }

    static final String URL = "http://localhost:" + com.gardetor.loan.AppConfig.PORT + "/web/page";
    /**
     * Every controller built during a test, closed in order by close.
     */
    final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();
    Activity a;
    WebView web;
    PostingWebView s;

    static String page(String params) {
        // params is spliced after htmlUrl with its own leading comma; an empty string gives the
        // bare page.
        return "{\"launch\":\"launch_vc_webView\",\"launchParams\":{\"htmlUrl\":\"" + URL + "\"" + params + "}}";
    }

    ActivityController<?> launch(String launch) throws Exception {
        TestSupport.server();
        // launchDirect only records the start, so the recorded intent is built below as a real
        // activity of the class it names.
        JumpLauncher.launchDirect(RuntimeEnvironment.getApplication(), launch);
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<?> c = Robolectric.buildActivity(
                Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup();
        opened.add(c);
        a = c.get();
        // The fragment's WebView is the refreshable view inside the pull-to-refresh wrapper; its
        // shadow is what the tests inspect.
        web = ((QuavafenPullToRefreshWebView) a.findViewById(R.id.webView)).getRefreshableView();
        s = Shadow.extract(web);
        return c;
    }

    int vis(int id) {
        return a.findViewById(id).getVisibility();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    String started() {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @After
    public void close() {
        for (ActivityController<?> c : opened) {
            // Runs pause, stop and destroy on each controller so its fragments tear down.
            c.pause().stop().destroy();
        }
    }

    @Test
    public void getsPageWithPheadShowsTitleAndInjects() throws Exception {
        launch(page(",\"title\":\"借款\",\"injectCss\":1,\"injectJs\":\"http://vendor.example/a.js\""));
        assertEquals(URL, s.getLastLoadedUrl());
        // The GET carries a phead header whose JSON holds the platform code.
        String phead = s.getLastAdditionalHttpHeaders().get("phead");
        assertEquals(com.quavafen.config.AppConfig.PLAT_CODE, new JSONObject(phead).getInt("platform"));
        assertEquals("借款", ((TextView) a.findViewById(R.id.title)).getText().toString());
        // Finishing the page injects a script tag for injectJs, and full progress injects the css.
        s.getWebViewClient().onPageFinished(web, URL);
        assertTrue(s.getLastLoadedUrl().contains("src=\"http://vendor.example/a.js\""));
        s.getWebChromeClient().onProgressChanged(web, 100);
        assertTrue(s.getLastLoadedUrl().contains("vendor_inject.css"));
    }

    @Test
    public void loadTimeoutAndErrorViewStates() throws Exception {
        launch(page(""));
        WebChromeClient chrome = s.getWebChromeClient();
        ViewGroup noData = (ViewGroup) a.findViewById(R.id.no_data_view);
        assertEquals(VISIBLE, vis(R.id.loading_view));
        chrome.onProgressChanged(web, 100);
        assertEquals(GONE, vis(R.id.loading_view));
        assertEquals(VISIBLE, web.getVisibility());
        // load error -> no-data view, whose refresh loads again
        s.getWebViewClient().onReceivedError(web, -2, "host lookup", URL);
        // A 100 progress after an error shows the no-data view instead of the page.
        chrome.onProgressChanged(web, 100);
        assertEquals(VISIBLE, noData.getVisibility());
        // Child 1 of the no-data view is its refresh, which hides it and loads again.
        noData.getChildAt(1).performClick();
        assertEquals(GONE, noData.getVisibility());
        assertEquals(VISIBLE, vis(R.id.loading_view));
        // no network
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        // With no active network, the next completed load shows no-data. The original network is
        // restored after the check.
        shadowOf(cm).setActiveNetworkInfo(null);
        chrome.onProgressChanged(web, 50);
        chrome.onProgressChanged(web, 100);
        assertEquals(VISIBLE, noData.getVisibility());
        shadowOf(cm).setActiveNetworkInfo(net);
        // 30 s timeout; a late finish is skipped
        noData.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
        assertEquals(GONE, vis(R.id.loading_view));
        chrome.onProgressChanged(web, 100);
        // The progress arriving after the timeout does not replace the no-data view with the page.
        assertEquals(VISIBLE, noData.getVisibility());
    }

    @Test
    public void jsBridgeDrivesTheScreen() throws Exception {
        launch(page(""));
        // The bridge object the page reaches as Platform.
        WebAppInterface p = (WebAppInterface) s.getJavascriptInterface("Platform");
        p.hideLoading();
        assertEquals(GONE, vis(R.id.loading_view));
        p.reload();
        assertEquals(VISIBLE, vis(R.id.loading_view));
        // An item with javascript runs that script in the page; an item with action runs it as a
        // launch string.
        p.addActionBarMenu("{\"text\":\"帮助\",\"javascript\":\"javascript:help()\"}");
        p.addActionBarMenu(new JSONObject().put("text", "详情").put("action", page("")).toString());
        ViewGroup menu = (ViewGroup) a.findViewById(R.id.actionbar_menu_container);
        // Index 1 holds the first item added and index 0 the second.
        menu.getChildAt(1).performClick();
        assertEquals("javascript:help()", s.getLastLoadedUrl());
        menu.getChildAt(0).performClick();
        assertEquals(ContentWebViewActivity.class.getName(), started());
        // While interception is on, back is handed to the page's onBackPressed script.
        p.interceptBackPress(true);
        a.onBackPressed();
        assertEquals("javascript:onBackPressed()", s.getLastLoadedUrl());
    }

    @Test
    public void messagesLoginAndPauseReachThePage() throws Exception {
        ActivityController<?> c = launch(page(",\"registerMessage\":[\"order_paid\"],\"callbackWhenResumeAndPause\":1"));
        Message m = Message.obtain();
        m.obj = new JSONObject().put("id", 7);
        // The name is turned into a numeric message id, and the obj is passed to the page as the
        // second argument.
        MessageManager.getInstance().sendMessage(MessageUtils.getMessageId("order_paid"), m);
        idle();
        assertEquals("javascript:handleMessage(\"order_paid\",{\"id\":7})", s.getLastLoadedUrl());
        FragmentManager fm = ((FragmentActivity) a).getSupportFragmentManager(); // a pager rebuilds the view
        android.support.v4.app.Fragment f = fm.getFragments().get(0);
        // Detaching and attaching the fragment rebuilds its view, which gives it a new WebView.
        fm.beginTransaction().detach(f).commitNow();
        fm.beginTransaction().attach(f).commitNow();
        // The new WebView has its own shadow, so it is extracted again.
        s = Shadow.extract(((QuavafenPullToRefreshWebView) a.findViewById(R.id.webView)).getRefreshableView());
        MessageManager.getInstance().sendMessage(MessageUtils.getMessageId("order_paid"), m);
        idle();
        // Exactly one handleMessage reached the new WebView, so the rebuilt view is registered
        // once rather than twice.
        assertEquals(1, s.scripts);
        ((WebAppInterface) s.getJavascriptInterface("Platform")).registerMessage("enter_foreground");
        MessageManager.getInstance().sendMessage(110001, Message.obtain());
        idle();
        // A message without obj reaches the page with null data.
        assertEquals("javascript:handleMessage(\"enter_foreground\",null)", s.getLastLoadedUrl());
        AccountManager.getInstance().setUser(UserInfo.fromJson(new JSONObject().put("phone", "13800000000")));
        idle();
        // Setting a user reloads the page URL.
        assertEquals(URL, s.getLastLoadedUrl());
        c.pause();
        // callbackWhenResumeAndPause makes pausing the activity run the page's onPause script.
        assertEquals("javascript:onPause()", s.getLastLoadedUrl());
    }

    /** A pull down as a window delivers it while the page holds the gesture. */
    static void pull(ViewGroup v) {
        idle(); // laid out first
        long t = SystemClock.uptimeMillis();
        // Once onInterceptTouchEvent claims the gesture, the remaining events go to onTouchEvent,
        // as a parent that takes over a gesture receives them.
        boolean taken = false;
        for (int[] e : new int[][] {{0, 10}, {2, 60}, {2, 110}, {2, 400}, {1, 400}}) { // down, moves, up
            MotionEvent m = MotionEvent.obtain(t, t, e[0], 50, e[1], 0);
            if (taken) {
                v.onTouchEvent(m);
            } else {
                taken = v.onInterceptTouchEvent(m);
            }
        }
    }

    @Test
    public void pageTurnsPullToRefreshOnAndEndsIt() throws Exception {
        TestSupport.server();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        opened.add(c);
        final FragmentManager pages = c.get().getSupportFragmentManager();
        // Waits until the pager has created its second fragment as a WebFragment.
        TestSupport.waitFor(() -> pages.getFragments().size() > 1 && pages.getFragments().get(1) instanceof WebFragment);
        QuavafenPullToRefreshWebView view = (QuavafenPullToRefreshWebView) pages.getFragments().get(1).getView().findViewById(R.id.webView);
        s = Shadow.extract(view.getRefreshableView());
        s.getWebChromeClient().onProgressChanged(view.getRefreshableView(), 100); // the page has loaded
        WebAppInterface p = (WebAppInterface) s.getJavascriptInterface("Platform");
        p.setPullToRefreshEnabled(true);
        pull(view);
        // With pull enabled, a pull runs the page's reloadXML script and leaves the view
        // refreshing until refreshComplete.
        assertEquals("javascript:reloadXML()", s.getLastLoadedUrl());
        assertTrue(view.isRefreshing());
        p.refreshComplete();
        // Idling lets the posted end of the refresh run.
        idle();
        assertFalse(view.isRefreshing());
        p.setPullToRefreshEnabled(false);
        view.getRefreshableView().loadUrl(URL);
        pull(view);
        // With pull disabled, the pull neither runs the script nor refreshes; the last URL stays
        // the page just loaded.
        assertEquals(URL, s.getLastLoadedUrl());
        assertFalse(view.isRefreshing());
    }

    @Test
    public void launchLinksAreTakenOthersLoadInPlace() throws Exception {
        launch(page(""));
        // A plain link on the same page address is taken and loaded in place.
        assertTrue(s.getWebViewClient().shouldOverrideUrlLoading(web, URL + "?p=2"));
        assertEquals(URL + "?p=2", s.getLastLoadedUrl());
        // A link carrying an encoded launch parameter is launched instead, which starts another
        // web activity.
        assertTrue(s.getWebViewClient().shouldOverrideUrlLoading(web, URL + "?launch=" + Uri.encode(page(""))));
        assertEquals(ContentWebViewActivity.class.getName(), started());
        assertTrue(s.getWebViewClient().shouldOverrideUrlLoading(web, "http://other.example/x"));
        // A link to another host is handed to an outside ACTION_VIEW start.
        assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction()); // not with Platform
        // The page keeps its last loaded URL after the outside link.
        assertEquals(URL + "?p=2", s.getLastLoadedUrl());
    }

    @Test
    public void fileChooserHandsThePickedImageToThePage() throws Exception {
        launch(page(""));
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = gallery.activityInfo.name = "gallery";
        // Registering a handler for image picks lets the chooser dialog offer it; clicking item 0
        // starts the pick for a result.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK).setType("image/*"), gallery);
        final List<Object> got = new ArrayList<Object>();
        ValueCallback<Uri[]> callback = v -> got.add(v == null ? "null" : v[0]);
        Uri picked = Uri.parse("content://media/external/images/1");
        // OK hands back the picked URI; cancel hands null, recorded as the string "null".
        for (int result : new int[]{Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            s.getWebChromeClient().onShowFileChooser(web, callback, null);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, result,
                    new Intent().setData(picked));
        }
        assertEquals(picked, got.get(0));
        assertEquals("null", got.get(1));
    }

    @Test
    public void dialogActivityPostsWithPheadAndBackGoesToThePageFirst() throws Exception {
        launch("{\"launch\":\"launch_vc_dialog_webview\",\"launchParams\":{\"htmlUrl\":\"" + URL + "\"}}");
        assertTrue(a instanceof DialogWebViewActivity);
        // The dialog activity uses a floating window.
        assertTrue(a.getWindow().isFloating());
        // The dialog page is posted, not loaded, with a phead object in the body that carries a
        // channel.
        assertEquals(URL, s.postedUrl);
        assertTrue(new JSONObject(s.posted).getJSONObject("phead").has("channel"));
        WebAppInterface p = (WebAppInterface) s.getJavascriptInterface("Platform");
        p.interceptBackPress(true);
        a.onBackPressed();
        // While interception is on, back goes to the page and the activity stays.
        assertFalse(a.isFinishing());
        p.interceptBackPress(false);
        a.onBackPressed();
        assertTrue(a.isFinishing());
        launch(page(",\"usePost\":1,\"postData\":{\"amount\":500}"));
        // usePost with postData puts the data's fields into the posted body.
        assertEquals(500, new JSONObject(s.posted).getInt("amount"));
        launch(page(",\"usePost\":1,\"withHead\":0,\"postData\":{\"amount\":600}"));
        // With withHead 0 the body is the post data alone, with no phead.
        assertEquals("{\"amount\":600}", s.posted);
    }
}
