/*
 * Drives MainActivity under Robolectric, and every test starts it through start(). start() makes
 * sure the shared loan server is up, builds the activity with an optional jump string and waits
 * until three tabs are bound. Tests then work on the tab strip and pager fields that start() fills
 * in, read badges with badge(), and check launched screens with startedOf(), which takes started
 * intents one by one in launch order. Timed steps advance the main looper's clock with idle()
 * instead of sleeping, except in the back-press test. Each start() overwrites the fields, so after
 * a restart they refer to the new activity.
 */
package com.gardetor.loan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardetor.loan.my.MineInfoActivity;
import com.gardetor.loan.util.LoanPrefs;
import com.quavafen.account.LoginActivity;
import com.quavafen.account.bean.UserInfo;
import com.quavafen.account.manager.AccountManager;
import com.quavafen.push.center.PushCenterActivity;
import com.quavafen.webview.ContentWebViewActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The main screen as MainActivity runs it against the loan server replacement: the launch splash
 * with its ad, the server's tabs with badges and jumps, the "my" page and back.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Set by start() and replaced on each call, so they always point at the most recently started
     * screen.
     */
    private MainActivity activity;
    private LinearLayout tabs;
    private ViewPager pager;

    /**
     * Touching TestSupport.server() first brings the shared server up before the activity sends
     * its requests. A null jump leaves the extra unset, so the screen opens on its default tab.
     */
    private ActivityController<MainActivity> start(String jump) throws Exception {
        TestSupport.server();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        if (jump != null) intent.putExtra(MainActivity.EXTRA_JUMP_STRING, jump);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = c.get();
        tabs = (LinearLayout) activity.findViewById(R.id.tabs);
        pager = (ViewPager) activity.findViewById(R.id.container);
        // setup() returns before the tabs are bound, so this polls until exactly three tab views
        // exist. A seed with a different tab count makes every test time out here.
        TestSupport.waitFor(() -> tabs.getChildCount() == 3);
        return c;
    }

    /**
     * Returns the View visibility constant of view id inside tab number tab. A tab without that id
     * gives a NullPointerException rather than a failed assertion.
     */
    private int badge(int tab, int id) {
        return tabs.getChildAt(tab).findViewById(id).getVisibility();
    }

    /**
     * tab and url are pasted in unescaped, so they must hold no double quote or backslash. For
     * example, jump("my", "") gives
     * {"launch":"launch_main_tab","launchParams":{"tab":"my","htmlUrl":""}}.
     */
    private static String jump(String tab, String url) {
        return "{\"launch\":\"launch_main_tab\",\"launchParams\":{\"tab\":\"" + tab + "\",\"htmlUrl\":\"" + url + "\"}}";
    }

    /**
     * Each call consumes one started intent, so calls must follow the launches in the order they
     * happened.
     */
    private Intent startedOf(Class<?> target) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(target.getName(), started.getComponent().getClassName());
        return started;
    }

    /**
     * Moves the main looper's clock forward by ms and runs every delayed post that falls due, with
     * no real waiting.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void launchSplashShowsTheAdThenLeaves() throws Exception {
        start(null);
        final ViewGroup cover = (ViewGroup) activity.findViewById(R.id.main_content);
        // The ad is the second child of the cover's first child, and that first child is the
        // cover's only one while the splash is up.
        final View ad = ((ViewGroup) cover.getChildAt(0)).getChildAt(1);
        TestSupport.waitFor(() -> ad.getVisibility() == View.VISIBLE);
        idle(2000); // persist_time is 3 s
        // Two seconds in, the splash is still the cover's single child, so it has not yet timed
        // out by itself.
        assertEquals(1, cover.getChildCount());
        ad.performClick();
        Intent started = startedOf(ContentWebViewActivity.class);
        assertEquals("http://localhost:8000/web/page", started.getStringExtra("key_url"));
        // Running the work the click posted removes the splash, which leaves the cover empty.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, cover.getChildCount());
        idle(1100); // then the clear-on-select badge of page 0 is read
        assertEquals(View.INVISIBLE, badge(0, R.id.red_point_number));
    }

    @Test
    public void tabsAndPagesComeFromTheServerAndReportClicks() throws Exception {
        // The list is fetched before start so it sees every click report, and it grows as reports
        // arrive.
        List<JSONObject> clicks = TestSupport.server().stored("click");
        start(null);
        String[] names = {"首页", "借款", "我的"};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], ((TextView) tabs.getChildAt(i).findViewById(R.id.title)).getText());
        }
        String pages = "";
        // The launch fragment comes first, followed by one page per tab in tab order.
        for (Object f : activity.getSupportFragmentManager().getFragments()) pages += f.getClass().getSimpleName() + " ";
        assertEquals("LaunchFragment WebFragment WebFragment MyFragment ", pages);
        tabs.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        // The report is sent asynchronously, so this polls until the newest entry names the tab's
        // title and its index.
        TestSupport.waitFor(() -> {
            JSONObject last = clicks.isEmpty() ? null : clicks.get(clicks.size() - 1);
            return last != null && "我的".equals(last.optString("functionid")) && last.optInt("position") == 2;
        });
    }

    @Test
    public void badgesShowUntilReadAndStayRead() throws Exception {
        ActivityController<MainActivity> c = start(null);
        // As seeded, tab 0 shows a numbered badge and tab 1 a plain dot.
        assertEquals("3", ((TextView) tabs.getChildAt(0).findViewById(R.id.red_point_number)).getText());
        assertEquals(View.VISIBLE, badge(1, R.id.red_point));
        // A rebind clears the selected tab's clear-on-select badge.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("update_badge_action"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, badge(0, R.id.red_point_number));
        // Selecting tab 1 clears its dot as soon as the tab is selected.
        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.INVISIBLE, badge(1, R.id.red_point));
        // After destroy and a fresh start, both badges stay hidden, so the read state outlives the
        // activity instance.
        c.pause().stop().destroy();
        start(null);
        assertEquals(View.INVISIBLE, badge(0, R.id.red_point_number));
        assertEquals(View.INVISIBLE, badge(1, R.id.red_point));
    }

    @Test
    public void jumpStringAtStartSelectsTheTab() throws Exception {
        // Selects the third tab on first launch, with no onNewIntent involved.
        start(jump("my", ""));
        assertEquals(2, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(2).isSelected());
    }

    @Test // through onNewIntent
    public void jumpTabMatchRules() throws Exception {
        ActivityController<MainActivity> c = start(null);
        String page = "http://localhost:8000/web/page";
        Object[][] cases = { // jump, tab index or -1: no match
                {jump("my", "ignored"), 2}, // a non-web tab matches on the tab alone
                {jump("web", page), 0}, // equal url
                {jump("web", page + "?lo"), 1}, // the tab's url starts with the jump url
                {jump("web", "http://localhost:8000/web/"), 0}, // the first match wins
                {jump("web", page + "/other"), -1},
                {jump("web", ""), -1},
                {"{\"launch\":\"launch_vc_webView\",\"launchParams\":{\"tab\":\"my\"}}", -1},
                {"{\"launch\":\"launch_main_tab\"}", -1}, // no launchParams
        };
        for (Object[] k : cases) {
            int expected = (Integer) k[1];
            // The starting tab always differs from the expected one (tab 0 when tab 1 is expected,
            // tab 1 otherwise), so a match has to move the pager. A no-match case expects the
            // pager to stay on 1.
            pager.setCurrentItem(expected == 1 ? 0 : 1, false);
            int from = pager.getCurrentItem();
            c.newIntent(new Intent().putExtra(MainActivity.EXTRA_JUMP_STRING, (String) k[0]));
            // The jump string is the assertion message, so a failure names its case.
            assertEquals((String) k[0], expected < 0 ? from : expected, pager.getCurrentItem());
        }
    }

    @Test
    public void myPageShowsUserAndServices() throws Exception {
        // seed is live: changing service_lists entry 3 changes what the server answers, and the
        // finally block puts the seeded list back for later tests.
        JSONObject lists = TestSupport.server().seed.getJSONObject("service_lists");
        JSONArray seeded = lists.getJSONArray("3");
        try { // fresh from the server, then from the cache while the server fails
            lists.put("3", new JSONArray().put(new JSONObject().put("name", "新服务").put("value", "{}")));
            ActivityController<MainActivity> first = start(null);
            TestSupport.waitFor(() -> find("新服务") != null);
            first.pause().stop().destroy();
            // With entry 3 gone, the second start can only show 新服务 from what the first run kept.
            lists.remove("3");
            start(null);
            TestSupport.waitFor(() -> find("新服务") != null);
        } finally {
            lists.put("3", seeded);
        }
        ActivityController<MainActivity> c = start(null);
        TestSupport.waitFor(() -> find("消息中心") != null);
        find("消息中心").performClick();
        // The message-center row opens the push center with show type 1.
        assertEquals(1, startedOf(PushCenterActivity.class).getIntExtra("key_message_showtype", 0));
        find("登录/注册").performClick();
        startedOf(LoginActivity.class);
        // Pausing and resuming after setting a user makes the header read AccountManager again, so
        // the nickname now opens MineInfoActivity instead of login.
        AccountManager.getInstance().setUser(UserInfo.fromJson(new JSONObject().put("nickname", "小明")));
        c.pause().resume();
        find("小明").performClick();
        startedOf(MineInfoActivity.class);
    }

    /**
     * findViewsWithText matches views whose text contains the search text, ignoring case. The
     * parent is returned so the click reaches the row's handler, and null means no match.
     */
    private View find(String text) { // the row or header showing text
        ArrayList<View> out = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT);
        return out.isEmpty() ? null : (View) out.get(0).getParent();
    }

    @Test
    public void backNeedsTwoPressesWithinOneSecond() throws Exception {
        start(null);
        activity.onBackPressed(); // the web page does not take it
        assertEquals("再次点击退出应用", ShadowToast.getTextOfLatestToast());
        Thread.sleep(1100); // MainActivity reads the wall clock
        // More than one second after the first press, this press counts as a new first press and
        // shows a second toast. Only the press right after it finishes the activity.
        activity.onBackPressed();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fanliSwitchIsStored() throws Exception {
        start(null);
        // The switch is stored asynchronously after start, so the test polls the stored value.
        TestSupport.waitFor(() -> LoanPrefs.isFanliOpen(activity));
    }
}
