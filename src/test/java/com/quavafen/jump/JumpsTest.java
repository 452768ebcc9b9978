/*
 * Checks that launch strings given to JumpLauncher.launch produce the expected activity starts,
 * toasts and dialogs under Robolectric. The launch helper wraps a launch key and its raw JSON
 * params into a launch string, idles the main looper so posted work runs, and returns the next
 * start recorded on the application, or null. setUp builds a plain Activity as the starting
 * context; one test destroys it to take the path used when no activity is alive. The last test
 * drives the IntentStrategy chain directly with stub strategies.
 */
package com.quavafen.jump;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Toast;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.gardetor.loan.MainActivity;
import com.gardetor.loan.TestSupport;
import com.gardetor.loan.util.LoanPrefs;
import com.gardetor.loan.util.TradeOpenHelper;
import com.quavafen.common.fanli.impl.FanliServiceImpl;
import com.quavafen.jump.strategy.IntentStrategy;
import com.quavafen.push.center.PushCenterActivity;
import com.quavafen.webview.ContentWebViewActivity;
import com.quavafen.webview.DialogWebViewActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Launch strings through JumpLauncher.launch, checked by what starts or shows. */
@RunWith(RobolectricTestRunner.class)
public class JumpsTest {

    private ActivityController<Activity> controller;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Fetched before any launch, since some launches report to the server.
        TestSupport.server();
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
    }

    private static Intent next() {
        // Pops the next recorded start from the application's queue, or returns null when none
        // remain.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private Intent launch(Context context, String launch, String params) {
        // params is spliced in as raw text, so callers must pass valid JSON.
        JumpLauncher.launch(context, "{\"launch\":\"" + launch + "\",\"launchParams\":" + params + "}");
        // Idling lets work posted to the main thread run before the queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        return next();
    }

    private static void assertStarts(Class<?> target, Intent intent) {
        // Compares class names, because the intent carries a component rather than a class.
        assertEquals(target.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void webViewLaunchesAndTaobaoDetail() throws Exception {
        Intent web = launch(activity, "launch_vc_webView", "{\"htmlUrl\":\"http://localhost:8000/web/page\","
                + "\"title\":\"借款\",\"clearTop\":1,\"usePost\":1,\"registerMessage\":[\"login\"]}");
        assertStarts(ContentWebViewActivity.class, web);
        assertEquals("http://localhost:8000/web/page", web.getStringExtra("key_url"));
        assertEquals("借款", web.getStringExtra("key_title"));
        // key_with_head is true even though the params give no withHead.
        assertTrue(web.getBooleanExtra("key_with_head", false) && web.getBooleanExtra("key_use_post", false));
        assertTrue((web.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(Arrays.asList("login"), web.getStringArrayListExtra("key_register_message"));
        Intent layer = launch(activity, "launch_vc_supernatant_webView", "{\"htmlUrl\":\"http://localhost:8000/web/page\"}");
        assertStarts(ContentWebViewActivity.class, layer);
        // The supernatant variant starts the same activity without the clear-top flag.
        assertEquals(0, layer.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // A taobaoid param starts no activity, and with no payment queued it shows no toast.
        assertNull(launch(activity, "launch_vc_webView", "{\"taobaoid\":\"42\"}")); // unpaid
        assertEquals(0, ShadowToast.shownToastCount());
        // payNextShow makes the next trade report these ids as paid. That leads to a success toast
        // and to the ids being submitted to the server joined by a comma.
        AlibcTrade.payNextShow(Arrays.asList("o1", "o2"));
        assertNull(launch(activity, "launch_vc_webView", "{\"taobaoid\":\"42\"}"));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        final List<JSONObject> orders = TestSupport.server().stored("orders");
        // The submission is asynchronous, so the test polls until the newest orders record holds
        // "o1,o2".
        TestSupport.waitFor(() -> !orders.isEmpty() && "o1,o2".equals(orders.get(orders.size() - 1).optString("orders")));
    }

    @Test
    public void mainTabAndDialogWebView() throws Exception {
        String tab = "{\"launch\":\"launch_main_tab\",\"launchParams\":{\"tab\":\"my\"}}";
        // Called without the helper. The MainActivity start is read without idling the looper, and
        // the full jump string rides along as an extra.
        JumpLauncher.launch(activity, tab);
        Intent main = next();
        assertStarts(MainActivity.class, main);
        assertEquals(tab, main.getStringExtra(MainActivity.EXTRA_JUMP_STRING));
        Intent dialog = launch(activity, "launch_vc_dialog_webview", "{\"htmlUrl\":\"http://localhost:8000/web/page\"}");
        assertStarts(DialogWebViewActivity.class, dialog);
        assertEquals("http://localhost:8000/web/page", dialog.getStringExtra("key_url"));
    }

    @Test
    public void tradeOpensH5UnlessFanliIsOnAndItsServiceStarted() {
        LoanPrefs.setFanliOpen(activity, true);
        // Fanli being on is not enough: H5 is used until the Gaoyong service has been started, and
        // again once fanli is turned off.
        assertTrue(TradeOpenHelper.shouldOpenH5(activity));
        FanliServiceImpl.getInstance(activity).startGaoyongService();
        assertFalse(TradeOpenHelper.shouldOpenH5(activity));
        LoanPrefs.setFanliOpen(activity, false);
        assertTrue(TradeOpenHelper.shouldOpenH5(activity));
    }

    @Test
    public void toastDurationRule() {
        // Duration 0 maps to short and 1 to long. 2 shows no toast at all, which is compared as
        // null.
        Object[][] cases = {{"0", Toast.LENGTH_SHORT}, {"1", Toast.LENGTH_LONG}, {"2", null}};
        for (Object[] k : cases) {
            // Clears earlier toasts so a case that shows none really reads null.
            ShadowToast.reset();
            launch(activity, "launch_vc_toast", "{\"text\":\"t\",\"duration\":" + k[0] + "}");
            Toast shown = ShadowToast.getLatestToast();
            assertEquals(k[1], shown == null ? null : shown.getDuration());
        }
    }

    @Test
    public void theSixChainKeysAndUnknownOnes() throws Exception {
        Intent browser = launch(activity, "launch_other_browser", "{\"htmlUrl\":\"http://localhost:8000/web/page\"}");
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://localhost:8000/web/page", browser.getDataString());
        Intent center = launch(activity, "launch_vc_message_center", "{\"showType\":2}");
        assertStarts(PushCenterActivity.class, center);
        assertEquals(2, center.getIntExtra("key_message_showtype", 0));
        Intent image = launch(activity, "launch_vc_image_pageview", "{\"imgUrl\":\"http://localhost:8000/files/ad.png\"}");
        assertEquals("image/*", image.getType());
        assertEquals("http://localhost:8000/files/ad.png", image.getDataString());
        // With no packageName, the store link names the app's own package.
        assertEquals("market://details?id=com.gardetor.loan", launch(activity, "launch_vc_store", "{}").getDataString());
        Intent gift = launch(activity, "launch_vc_gift", "{\"htmlUrl\":\"http://localhost:8000/web/page\"}");
        assertStarts(ContentWebViewActivity.class, gift);
        assertEquals("http://localhost:8000/web/page", gift.getStringExtra("key_url"));

        // The dialog launch starts nothing at once. Its button carries a nested launch that runs
        // only when clicked, here a store link for package a.b.
        assertNull(launch(activity, "launch_vc_dialog", "{\"title\":\"提示\",\"message\":\"去评分\",\"buttons\":"
                + "[{\"text\":\"好\",\"launch\":{\"launch\":\"launch_vc_store\",\"launchParams\":{\"packageName\":\"a.b\"}}}]}"));
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("去评分", shadowOf(shown).getMessage().toString());
        assertEquals("好", shown.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        shown.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=a.b", next().getDataString());

        // Customer service starts no activity, and unparseable text starts nothing without
        // throwing.
        assertNull(launch(activity, "launch_vc_customer_service", "{}"));
        JumpLauncher.launch(activity, "not json");
        assertNull(next());
    }

    @Test
    public void reportsCallbackAndOpensHomeWhenNoActivityIsAlive() throws Exception {
        final List<JSONObject> calls = TestSupport.server().stored("callback");
        // Destroying the only activity leaves none alive, so launching from the application
        // context also starts MainActivity.
        controller.pause().stop().destroy();
        JumpLauncher.launch(RuntimeEnvironment.getApplication(), "{\"launch\":\"launch_vc_store\","
                + "\"launchParams\":{},\"callback_url\":\"http://localhost:8000/callback/jump8\"}");
        assertEquals("market://details?id=com.gardetor.loan", next().getDataString()); // newest first
        assertStarts(MainActivity.class, next());
        // The callback_url is reported to the server as well; the test polls the stored callbacks
        // for its path.
        TestSupport.waitFor(() -> {
            for (JSONObject c : new ArrayList<JSONObject>(calls)) {
                if ("/callback/jump8".equals(c.optString("path"))) return true;
            }
            return false;
        });
    }

    @Test
    public void chainTriesEachStrategyInOrderUntilOneAnswers() {
        final List<String> asked = new ArrayList<String>();
        final Intent answer = new Intent();
        // head answers null so the chain moves on; b answers, so c must never be asked.
        IntentStrategy head = strategy("a", null, asked);
        IntentStrategy b = strategy("b", answer, asked);
        // setNextStrategy returns its argument, so links can be chained.
        assertSame(b, head.setNextStrategy(b));
        b.setNextStrategy(strategy("c", new Intent(), asked));
        assertSame(answer, head.createIntent(activity, "{}"));
        // Only a and b were asked, in order, which shows the chain stops at the first non-null
        // answer.
        assertEquals(Arrays.asList("a", "b"), asked);
    }

    /**
     * A stub strategy that records its name when asked and answers with the given result, which
     * may be null.
     */
    private static IntentStrategy strategy(final String name, final Intent result, final List<String> asked) {
        return new IntentStrategy() {
            @Override
            public Intent createIntentMySelf(Context context, String jumpString) {
                asked.add(name);
                return result;
            }
        };
    }
}
