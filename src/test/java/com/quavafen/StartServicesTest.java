/*
 * Checks the services that start at launch, each through the hook it exposes: the default
 * uncaught-exception handler, main-looper handlers and activity lifecycle, the image loader's
 * caches, static configuration fields, and the location looper. The CityGeocoder shadow returns
 * whatever list locateIn() last stored, and locateIn() also sets the last GPS fix, so the location
 * path finds a city without a device. Timing rules are checked by moving the main looper's clock
 * in exact steps, down to the millisecond. The crash and handler tests restore the global state
 * they change in finally blocks.
 */
package com.quavafen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.*;
import android.os.*;
import android.view.ViewGroup;
import android.widget.*;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.base.app.*;
import com.gardetor.loan.*;
import com.gardetor.loan.util.LoanPrefs;
import com.growingio.android.sdk.collection.GrowingIO;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavafen.base.net.NetManager;
import com.quavafen.common.GlobalConsts;
import com.quavafen.common.fanli.impl.FanliServiceImpl;
import com.quavafen.config.ChannelConfig;
import com.quavafen.kit.util.FileUtils;
import com.quavafen.location.manager.CityLocationManager;
import com.quavafen.push.thread.LooperManager;
import com.quavafen.util.UrlOpener;
import com.quavafen.webview.message.MessageManager;
import com.umeng.analytics.MobclickAgent;

import java.io.*;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

/**
 * The start services as QuavafenApplication.onCreate and MainActivity start them: crash reports,
 * foreground and background, the image cache, channel and analytics, the tracking task.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartServicesTest.CityGeocoder.class)
public class StartServicesTest {

    /**
     * Replaces Geocoder.getFromLocation for every test in this class. Coordinates and max are
     * ignored, and the stored list is returned as is.
     */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        public static List<Address> result = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            return result;
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();
    private final ShadowLooper main = shadowOf(Looper.getMainLooper());

    /** The fix and its geocoded address (with this city and postal code) that the location path finds. */
    public static void locateIn(String city, String code) {
        // A Location with no coordinates set is enough, because the geocoder shadow never reads
        // them.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation("gps", new Location("gps"));
        Address a = new Address(Locale.CHINA);
        a.setAddressLine(0, "浙江省" + city + "中山路1号");
        a.setLocality(city);
        a.setPostalCode(code);
        CityGeocoder.result = Collections.singletonList(a);
    }

    private String str(int id) {
        return app.getString(id);
    }

    private static String read(File f) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), "UTF-8");
    }

    /**
     * A 1x1 bitmap under key img shows whether the memory cache has been cleared.
     */
    private static void putImage() {
        ImageLoader.getInstance().getMemoryCache().put("img", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
    }

    /**
     * Runs what is queued on the LooperManager looper first, then the main looper, so work the
     * first hands to the second in that round also runs.
     */
    private void runLocationWork() {
        shadowOf(LooperManager.getInstance().getLooper()).idle();
        main.idle();
    }

    @Test
    public void crashWritesReportNotifiesAndDialogAddsComment() throws Exception {
        // The previous default handler is restored in finally, so the crash handler installed by
        // init does not outlive the test.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        final List<Throwable> passedOn = new ArrayList<>();
        // passedOn collects what init's handler forwards to the handler that was default before
        // init. The singleton-list check shows the crash is forwarded exactly once.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
        RuntimeException boom = new RuntimeException("boom");
        try {
            AppBootstrap.init(RuntimeEnvironment.getApplication());
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
        assertEquals(Collections.singletonList(boom), passedOn);
        // Takes the first file in GardeTor/crash_report on external storage, so the directory is
        // expected to hold a single report.
        File report = new File(Environment.getExternalStorageDirectory(), "GardeTor/crash_report").listFiles()[0];
        String text = read(report);
        assertTrue(text.startsWith("time: ") && text.contains("version: 2.1 (21)")
                && text.contains("java.lang.RuntimeException: boom"));

        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals(android.R.drawable.stat_notify_error, n.getSmallIcon().getResId());
        // Joining the three texts lets one assertion check ticker, title and content text against
        // their resources in that order.
        assertEquals(str(R.string.crash_notif_ticker_text) + str(R.string.crash_notif_title) + str(R.string.crash_notif_text),
                "" + n.tickerText + shadowOf(n).getContentTitle() + shadowOf(n).getContentText());

        // Replays the notification's content intent to open CrashReportDialog, as a tap would.
        Robolectric.buildActivity(CrashReportDialog.class, shadowOf(n.contentIntent).getSavedIntent()).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's custom view holds the prompt at child 0 and the comment field at child 1.
        ViewGroup form = (ViewGroup) shadowOf(dialog).getView();
        assertEquals(str(R.string.crash_dialog_title) + str(R.string.crash_dialog_text) + str(R.string.crash_dialog_comment_prompt),
                "" + shadowOf(dialog).getTitle() + shadowOf(dialog).getMessage() + ((TextView) form.getChildAt(0)).getText());
        ((EditText) form.getChildAt(1)).setText("点了还款");
        // Confirming appends the comment as the report's last line once the main looper runs.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        main.idle();
        assertTrue(read(report).endsWith("comment: 点了还款\n"));
        assertEquals(str(R.string.crash_dialog_ok_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void foregroundOnceAndBackgroundClearsMemoryCache_300msRule() {
        final int[] foreground = {0};
        // Counts every message MessageManager delivers to it under that id.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                foreground[0]++;
            }
        };
        // Removed in finally so later tests cannot feed the counter.
        MessageManager.getInstance().addHandler(110001, handler);
        try {
            ActivityController<Activity> page = Robolectric.buildActivity(Activity.class).setup();
            // One second after the first page comes up, the app has reported foreground once.
            main.idleFor(Duration.ofSeconds(1));
            assertEquals(1, foreground[0]);
            putImage();
            page.pause();
            // Going to the background takes exactly 300 ms after pause: at 299 ms the bitmap is
            // still cached, and one more millisecond clears it.
            main.idleFor(Duration.ofMillis(299));
            assertNotNull(ImageLoader.getInstance().getMemoryCache().get("img"));
            main.idleFor(Duration.ofMillis(1));
            assertNull(ImageLoader.getInstance().getMemoryCache().get("img"));
            page.resume();
            // Resuming after a real background stay reports foreground a second time.
            main.idleFor(Duration.ofMillis(300));
            assertEquals(2, foreground[0]);
            // Pause then resume within 300 ms (moving between the app's pages) flips nothing.
            putImage();
            page.pause();
            main.idleFor(Duration.ofMillis(200));
            page.resume();
            main.idleFor(Duration.ofSeconds(1));
            assertEquals(2, foreground[0]);
            // The cache also survives, since no background state was ever reached.
            assertNotNull(ImageLoader.getInstance().getMemoryCache().get("img"));
        } finally {
            MessageManager.getInstance().removeHandler(handler);
        }
    }

    @Test
    public void imageDiskCacheFileIsNamedWithItsExtension() throws Exception {
        String uri = "http://localhost:8000/img/photo.png";
        ImageLoader.getInstance().getDiskCache().save(uri, new ByteArrayInputStream(new byte[] {1, 2}), null);
        // The file name is the URI's String.hashCode() plus the extension taken from the URI, so
        // photo.png gives the hash followed by .png.
        assertTrue(new File(GlobalConsts.Path.IMAGE_CACHE_DIR, uri.hashCode() + ".png").isFile());
    }

    @Test
    public void fileExtensionRule() {
        // The extension is what follows the last dot: a.tar.gz gives gz, a trailing dot gives an
        // empty string, and a name with no dot gives null.
        assertEquals("png", FileUtils.getFileExtension("photo.png"));
        assertEquals("gz", FileUtils.getFileExtension("a.tar.gz"));
        assertEquals("", FileUtils.getFileExtension("name."));
        assertNull(FileUtils.getFileExtension("photo"));
        // A URI without an extension still gets a .jpg cache file name.
        String noExt = "http://localhost:8000/img/photo";
        assertEquals(noExt.hashCode() + ".jpg", ImageLoader.getInstance().getDiskCache().get(noExt).getName());
        assertEquals("0.jpg", ImageLoader.getInstance().getDiskCache().get("").getName());
    }

    @Test
    public void channelAndAnalyticsAreConfigured() throws Exception {
        TestSupport.server();
        assertEquals(ChannelConfig.CHANNEL, NetManager.getPhead().getInt("channel"));
        assertEquals(String.valueOf(ChannelConfig.CHANNEL), GrowingIO.configuration.channel);
        assertEquals("YOUR_TAOKE_PID", AlibcTradeSDK.taokeParams.pid);
        assertTrue(AlibcTradeSDK.forceH5);
        // Clearing the config first means the values read afterwards can only come from
        // MainActivity's setup.
        MobclickAgent.config = null;
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(AppConfig.UMENG_APP_KEY, MobclickAgent.config.appKey);
        assertEquals(AppConfig.CHANNEL, MobclickAgent.config.channelId);
    }

    @Test
    public void mainActivityRunsTrackingTaskUntilDestroyed() throws Exception {
        TestSupport.server();
        // The task flag is set before start so MainActivity finds tracking enabled.
        LoanPrefs.setTaskEnabled(app, true);
        locateIn("杭州市", "330100");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(UrlOpener.isAppAlive(app, app.getPackageName()));
        assertTrue(FanliServiceImpl.getInstance(app).isStarted());
        // The first location round geocodes to 杭州市.
        runLocationWork();
        assertEquals("杭州市", CityLocationManager.getInstance(app).getCityInfo().cityName);
        locateIn("宁波市", "330200");
        // Five minutes of looper time passes before the next round runs with the new address.
        main.idleFor(Duration.ofMinutes(5));
        runLocationWork();
        assertEquals("宁波市", CityLocationManager.getInstance(app).getCityInfo().cityName);

        // Destroying the screen clears the task flag and the app no longer counts as alive.
        // Another five minutes with a new address leaves the city at 宁波市, so no further round ran.
        screen.pause().stop().destroy();
        assertFalse(LoanPrefs.isTaskEnabled(app));
        assertFalse(UrlOpener.isAppAlive(app, app.getPackageName()));
        locateIn("温州市", "330300");
        main.idleFor(Duration.ofMinutes(5));
        runLocationWork();
        assertEquals("宁波市", CityLocationManager.getInstance(app).getCityInfo().cityName);
    }
}
