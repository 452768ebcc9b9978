/*
 * Exercises the push message flow end to end. A broadcast with a JSON payload is stored and, for
 * some types, notified; tapping the notification goes through MainService and opens the message's
 * launch. PushCenterActivity then lists, edits, deletes and reloads the stored messages, filtered
 * by showType. Work runs on both the main looper and the LooperManager thread, so every step that
 * posts is followed by settle. Helpers reach views by id or child index, and reach the list
 * through ItemScrollListView's refreshable view and its header-wrapping adapter.
 */
package com.quavafen.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gardetor.loan.R;
import com.quavafen.jump.JumpLauncher;
import com.quavafen.push.center.MessageListAdapter;
import com.quavafen.push.center.PushCenterActivity;
import com.quavafen.push.data.MessageInfo;
import com.quavafen.push.data.MessageStore;
import com.quavafen.push.notification.PushMessageNotifier;
import com.quavafen.push.thread.LooperManager;
import com.quavafen.quavafen.MainService;
import com.quavafen.view.component.ItemScrollListView;
import com.quavafen.webview.ContentWebViewActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    private Application app;
    /**
     * The center activity opened most recently by openCenter or a test.
     */
    private PushCenterActivity a;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The notifier is a process singleton: bind it to this test's application.
        PushMessageNotifier.release();
        PushMessageNotifier.getInstance(app);
    }

    /** Runs the main looper and the LooperManager thread until both are idle. */
    private static void settle() {
        // Each looper can post to the other, so both are idled in alternation for six rounds. Work
        // still posted after the sixth round stays queued.
        for (int i = 0; i < 6; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(LooperManager.getInstance().getLooper()).idle();
        }
    }

    /** Sends the broadcast the push service sends. */
    private void push(long id, int type, int showType) throws Exception {
        // Each message's launch opens a web page whose URL ends in its id. Its time equals its id,
        // so a larger id is newer.
        JSONObject launch = new JSONObject().put("launch", "launch_vc_webView")
                .put("launchParams", new JSONObject().put("htmlUrl", "http://localhost/m" + id));
        JSONObject payload = new JSONObject().put("id", id).put("title", "T" + id).put("content", "C" + id)
                .put("type", type).put("showType", showType).put("launch", launch).put("time", id);
        // The payload travels as a JSON string extra on the PushManager2 push action.
        app.sendBroadcast(new Intent(PushManager2.ACTION_PUSH_MESSAGE).putExtra("payload", payload.toString()));
        settle();
    }

    private boolean opened(String url) {
        // Drains the started-activity queue until a web page start with this URL appears. Every
        // start checked before it is consumed.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (i.getComponent().getClassName().equals(ContentWebViewActivity.class.getName())
                    && url.equals(i.getStringExtra("key_url"))) {
                return true;
            }
        }
        return false;
    }

    private void openCenter(int showType) {
        a = Robolectric.buildActivity(PushCenterActivity.class,
                new Intent().putExtra("key_message_showtype", showType)).setup().get();
        settle();
    }

    private ListView list() {
        return ((ItemScrollListView) a.findViewById(R.id.main_listview)).getRefreshableView();
    }

    private MessageListAdapter adapter() {
        // Header views make the list wrap its adapter in a HeaderViewListAdapter, which is
        // unwrapped to reach MessageListAdapter.
        return (MessageListAdapter) ((HeaderViewListAdapter) list().getAdapter()).getWrappedAdapter();
    }

    private View row(int i) {
        // Builds a fresh row view for position i, as the list would.
        return adapter().getView(i, null, list());
    }

    private void click(int id) {
        a.findViewById(id).performClick();
    }

    private void clickMenu() { // the action bar's edit item
        ((ViewGroup) a.findViewById(R.id.list_titlebar)).getChildAt(2).performClick();
    }

    private void confirmDelete() {
        click(R.id.deleteButton);
        // Accepts the confirmation dialog the delete button opens.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Pulls the list down and lets the reload finish. */
    private void pull() {
        View ptr = a.findViewById(R.id.main_listview);
        long t = SystemClock.uptimeMillis();
        // Each pair is a MotionEvent action and a y value: down at 10, moves to 60, 110 and 400,
        // then up at 400, all at x 50.
        for (int[] e : new int[][] {{0, 10}, {2, 60}, {2, 110}, {2, 400}, {1, 400}}) { // down, moves, up
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
        }
        settle();
    }

    private int shown(int id) {
        return a.findViewById(id).getVisibility();
    }

    @Test
    public void pushIsNotifiedAndItsTapOpensItsLaunch() throws Exception {
        // MainService takes the app's own starts first.
        Intent appStart = shadowOf(app).getNextStartedService();
        // The application's start queued a service intent with this action. It and the
        // main-activity action are both fed to MainService before any push, as the app would
        // deliver them.
        assertEquals("action_application_create", appStart.getAction());
        Robolectric.buildService(MainService.class, appStart).create().startCommand(0, 1);
        Robolectric.buildService(MainService.class, new Intent("action_main_activity_create")).create().startCommand(0, 2);

        // Type 0 with showType 2 produces a notification.
        push(1, 0, 2);
        push(2, 1, 2); // type 1: stored, not notified
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only message 1 was notified.
        assertEquals(1, shadowOf(nm).size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("T1", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(app.getString(R.string.push_center_notification_ticker_text), n.tickerText.toString());

        // The notification's content intent saves a service intent; starting MainService with it
        // stands for the tap.
        Robolectric.buildService(MainService.class, shadowOf(n.contentIntent).getSavedIntent()).create().startCommand(0, 3);
        settle();
        assertTrue(opened("http://localhost/m1"));
        MessageStore store = new MessageStore(app);
        // queryAll lists newest first: message 2 stays unread, and message 1 is read and clicked
        // after the tap.
        ArrayList<MessageInfo> all = store.queryAll();
        store.close();
        assertEquals(2, all.size());
        assertFalse(all.get(0).isRead());
        assertTrue(all.get(1).getId() == 1 && all.get(1).isRead() && all.get(1).isClicked());
    }

    @Test
    public void centerListsEditsDeletesRefreshesAndGoesBack() throws Exception {
        push(11, 1, 2);
        push(12, 1, 2);
        push(13, 1, 3);
        // showType 2 leaves out message 13, which has showType 3, so two rows remain, newest
        // first.
        openCenter(2);
        assertEquals(2, adapter().getCount());
        assertEquals("T12", adapter().getItem(0).getTitle());
        assertTrue(adapter().getItem(1).isRead()); // shown while resumed
        assertEquals(View.GONE, shown(R.id.loading_view));

        clickMenu();
        assertEquals(View.VISIBLE, shown(R.id.eidt_titlebar));
        ((ViewGroup) row(1)).getChildAt(0).performClick(); // its checkbox
        // The tips string is a format taking the count; one checked row gives 1.
        assertEquals(String.format(a.getString(R.string.push_center_choose_count_tips), 1),
                ((TextView) a.findViewById(R.id.chooseTips)).getText().toString());
        // Choosing all puts both rows' count into the delete button's text.
        click(R.id.chooseAllOrNot);
        assertEquals(String.format(a.getString(R.string.push_center_delete), 2),
                ((TextView) a.findViewById(R.id.deleteButton)).getText().toString());
        // A second press clears every check. Then only row 1, T11, is checked and deleted, which
        // leaves T12.
        click(R.id.chooseAllOrNot);
        ((ViewGroup) row(1)).getChildAt(0).performClick();
        confirmDelete();
        assertEquals(1, adapter().getCount());
        assertEquals("T12", adapter().getItem(0).getTitle());
        assertEquals(a.getString(R.string.push_center_delete_message_success_tips), ShadowToast.getTextOfLatestToast());

        a.onBackPressed(); // leaves edit mode first
        assertEquals(View.GONE, shown(R.id.eidt_titlebar));
        // The first back press leaves edit mode and does not finish the activity.
        assertFalse(a.isFinishing());

        push(14, 1, 2); // a pull to refresh shows it
        pull();
        // Message 14 only shows up after the reload, at the top because it is newest.
        assertEquals("T14", adapter().getItem(0).getTitle());

        // Positions count header views, so data row 0 sits at getHeaderViewsCount; 14 is passed as
        // its id.
        list().performItemClick(row(0), list().getHeaderViewsCount(), 14);
        assertTrue(opened("http://localhost/m14"));
        a.onBackPressed();
        // A second back press, outside edit mode, finishes the activity.
        assertTrue(a.isFinishing());
    }

    @Test
    public void emptyCenterShowsItsEmptyViewAndAPullEnds() throws Exception {
        // Going through JumpLauncher checks that the launch's showType reaches the center's
        // intent. The recorded start is then built as the activity.
        JumpLauncher.launchDirect(app, "{\"launch\":\"launch_vc_message_center\",\"launchParams\":{\"showType\":5}}");
        a = Robolectric.buildActivity(PushCenterActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        settle();
        assertEquals(View.VISIBLE, shown(R.id.all_empty_data_view));
        assertEquals(View.GONE, shown(R.id.loading_view));

        push(31, 1, 5);
        // The empty view's refresh reloads and finds message 31.
        click(R.id.empty_refresh);
        settle();
        assertEquals(View.GONE, shown(R.id.all_empty_data_view));
        pull();
        // A pull on a list with data must end, leaving it not refreshing.
        assertFalse(((ItemScrollListView) a.findViewById(R.id.main_listview)).isRefreshing());
        assertEquals("T31", adapter().getItem(0).getTitle());
    }

    @Test
    public void loadFailureNoDataDeleteAllAndEmptyRefresh() throws Exception {
        File db = app.getDatabasePath("push_message.db");
        assertTrue(db.mkdirs()); // a store that can't open: the load fails
        openCenter(4);
        // The failed load shows the no-data view together with an error toast.
        assertEquals(View.VISIBLE, shown(R.id.no_data_view));
        assertEquals(a.getString(R.string.push_center_get_all_message_error_tips), ShadowToast.getTextOfLatestToast());
        clickMenu(); // no rows, no edit mode
        assertEquals(a.getString(R.string.push_center_empty_data_for_edit_tips), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, shown(R.id.eidt_titlebar));

        // Removing the directory lets the store open again before the refresh.
        assertTrue(db.delete());
        push(21, 1, 4);
        ((ViewGroup) a.findViewById(R.id.no_data_view)).getChildAt(1).performClick(); // its refresh
        settle();
        assertEquals(View.GONE, shown(R.id.no_data_view));
        assertEquals(1, adapter().getCount());

        clickMenu();
        click(R.id.chooseAllOrNot);
        confirmDelete();
        // Deleting every row empties the adapter, shows the empty view and leaves edit mode on its
        // own.
        assertFalse(adapter().hasData());
        assertEquals(View.VISIBLE, shown(R.id.all_empty_data_view));
        assertEquals(View.GONE, shown(R.id.eidt_titlebar));

        // Without settle the reload is still pending, so the loading view is the one visible.
        click(R.id.empty_refresh);
        assertEquals(View.GONE, shown(R.id.all_empty_data_view));
        assertEquals(View.VISIBLE, shown(R.id.loading_view));
    }
}
