/*
 * Drives the app's network clients against the loan test server and checks results in two ways:
 * through the callbacks the clients invoke, and through the requests the server records. Each test
 * pushes callback outputs into the shared got list. It then polls with TestSupport.waitFor until
 * the expected count arrives, because answers come back on other threads. Several tests edit
 * server.seed to force an error or a chosen ad set, and restore it in a finally block so later
 * tests see the seed unchanged. The stored helper looks up one recorded request of a given kind by
 * a field value.
 */
package com.quavafen.base.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.gardetor.loan.TestSupport;
import com.gardetor.loan.my.MallOrderService;
import com.gardetor.loan.my.MineServiceCache;
import com.gardetor.loan.server.LoanServer;
import com.quavafen.StartServicesTest;
import com.quavafen.ad.config.AdCallback;
import com.quavafen.ad.config.AdItem;
import com.quavafen.ad.config.LoanAdManager;
import com.quavafen.carlife.bean.ServiceItemInfo;
import com.quavafen.carlife.parser.ServiceItemParser;
import com.quavafen.jump.CallbackReporter;
import com.quavafen.location.manager.CityLocationManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The network classes against the loan server replacement: service list, click report, mall data
 * and orders, ads and their rules, callbacks, error toasts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartServicesTest.CityGeocoder.class)
public class NetworkTest {

    /**
     * The Robolectric application, used for shared preferences, resource strings and the location
     * manager.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Collects every callback result in arrival order. Assertions index into it, so each expected
     * position depends on the exact sequence of calls made before it in the same test.
     */
    private final List<Object> got = new ArrayList<Object>();
    private LoanServer server;

    @Before
    public void setUp() throws Exception {
        // Fetched before every test; the returned server's seed and stored records are what the
        // tests read and edit.
        server = TestSupport.server();
    }

    /**
     * Returns the first recorded request of this kind whose key field equals value, or null.
     * optString gives an empty string for a missing field, so such records never match a non-empty
     * value.
     */
    private JSONObject stored(String kind, String key, String value) {
        // Iterates over a copy so records appended while the loop runs cannot disturb the
        // iteration.
        for (JSONObject r : new ArrayList<JSONObject>(server.stored(kind))) {
            if (value.equals(r.optString(key))) {
                return r;
            }
        }
        return null;
    }

    @Test
    public void serviceListIsParsedCachedAndReplayed() throws Exception {
        // Clears the singleton's instance field by reflection, so getInstance builds a fresh cache
        // rather than reusing one left by an earlier test.
        Field f = MineServiceCache.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        MineServiceCache cache = MineServiceCache.getInstance();
        MineServiceCache.ServiceCallback cb = new MineServiceCache.ServiceCallback() {
            public void onSuccess(ArrayList<ServiceItemInfo> services) {
                got.add(services);
            }

            public void onError(String message) {
                got.add(message);
            }
        };
        cache.loadCachedServices(cb);
        // With nothing stored yet, the replay reports through onError with the text "null", which
        // becomes entry 0.
        assertEquals("null", got.get(0));
        cache.requestServiceList(cb);
        // Entry 1 is the parsed server list. The same response is saved under "cache" in the
        // "mine" preferences, and its list length must equal seed list "3".
        TestSupport.waitFor(() -> got.size() == 2);
        assertEquals("我的借款", ((List<ServiceItemInfo>) got.get(1)).get(0).getName());
        String cached = app.getSharedPreferences("mine", 0).getString("cache", null);
        assertEquals(server.seed.getJSONObject("service_lists").getJSONArray("3").length(),
                new JSONObject(cached).getJSONArray("list").length());
        // A second replay now reads the saved JSON and adds entry 2.
        cache.loadCachedServices(cb);
        assertEquals("消息中心", ((List<ServiceItemInfo>) got.get(2)).get(1).getName());

        // Corrupting the saved text makes the next replay fail with a message naming
        // JSONException, entry 3.
        app.getSharedPreferences("mine", 0).edit().putString("cache", "{bad").commit();
        cache.loadCachedServices(cb);
        assertTrue(((String) got.get(3)).contains("JSONException"));

        JSONObject lists = server.seed.getJSONObject("service_lists");
        // Without list "3" in the seed the request fails with a ServerError message, entry 4. The
        // finally puts the list back for other tests.
        Object my = lists.remove("3");
        try {
            cache.requestServiceList(cb);
            TestSupport.waitFor(() -> got.size() == 5);
            assertTrue(((String) got.get(4)).contains("ServerError"));
        } finally {
            lists.put("3", my);
        }
    }

    @Test
    public void clickReportReachesTheServer() throws Exception {
        // Parses a one-item list so the report carries a known name, which the server records as
        // functionid.
        ServiceItemInfo item = ServiceItemParser.parseList(new JSONArray("[{\"name\":\"点击测试\"}]")).get(0);
        MineServiceCache.getInstance().reportServiceClick(item, 2);
        TestSupport.waitFor(() -> stored("click", "functionid", "点击测试") != null);
        JSONObject r = stored("click", "functionid", "点击测试");
        // Joins four recorded fields so one assert checks them all; position 2 is the index passed
        // to reportServiceClick.
        assertEquals("main 2 click maintab", r.getString("page") + " " + r.getInt("position") + " "
                + r.getString("log_type") + " " + r.getString("ck_module"));
    }

    @Test
    public void mallDataReachesTheListenerAndOrdersAreStored() throws Exception {
        // The whole response object reaches the listener and becomes entry 0.
        MallOrderService.getInstance().fetchMallData(response -> got.add(response));
        TestSupport.waitFor(() -> got.size() == 1);
        assertTrue(((JSONObject) got.get(0)).getBoolean("open_fanli"));
        MallOrderService.getInstance().submitOrders("o-7,o-8");
        // The comma-joined ids are stored verbatim under "orders".
        TestSupport.waitFor(() -> stored("orders", "orders", "o-7,o-8") != null);
    }

    /**
     * Turns either outcome into one string: the image URL on success, or "fail: " plus the
     * message. Both can then be compared with plain string literals.
     */
    private AdCallback adCallback() {
        return new AdCallback() {
            public void onSuccess(AdItem item) {
                got.add(item.getImgUrl());
            }

            public void onFail(String message) {
                got.add("fail: " + message);
            }
        };
    }

    /**
     * Runs one ad request against a replaced ads seed, where null leaves the key absent. got is
     * cleared first so the single outcome is entry 0. In the finally, putting back a null saved
     * value removes the key again, as org.json's put does.
     */
    private Object requestAds(JSONArray ads) throws Exception {
        Object saved = server.seed.remove("ads");
        if (ads != null) {
            server.seed.put("ads", ads);
        }
        try {
            got.clear();
            LoanAdManager.getInstance().requestAds(adCallback());
            TestSupport.waitFor(() -> got.size() == 1);
            return got.get(0);
        } finally {
            server.seed.put("ads", saved);
        }
    }

    @Test
    public void adRequestGivesTheValidAdOrFails() throws Exception {
        LoanAdManager.getInstance().requestAds(adCallback());
        TestSupport.waitFor(() -> got.size() == 1);
        // The untouched seed yields its own ad image URL.
        assertEquals("http://localhost:8000/files/ad.png", got.get(0));
        // An empty array gives no usable ad and is reported as a parse error. A missing ads key
        // makes the server fail the request.
        assertEquals("fail: parse sample ad error", requestAds(new JSONArray()));
        assertTrue(((String) requestAds(null)).startsWith("fail: com.android.volley.ServerError"));
    }

    /**
     * Builds one ad entry. Null times or cities are dropped by put, so those fields are absent;
     * the cases below also rely on a 0 version bound passing the version 21 check.
     */
    private static JSONObject ad(String name, int channel, int min, int max, String start, String end,
                                 String cities) throws Exception {
        return new JSONObject().put("imgurl", name).put("channel", channel).put("min_version_code", min)
                .put("max_version_code", max).put("start_time", start).put("end_time", end).put("cityids", cities);
    }

    @Test
    public void adRulesVersionCityChannelAndTime() throws Exception {
        // The app is version 21 on platform 2.
        JSONArray ads = new JSONArray()
                .put(ad("too new", 9999, 22, 0, null, null, null))
                .put(ad("too old", 9999, 0, 20, null, null, null))
                .put(ad("other platform", 1, 0, 0, null, null, null))
                .put(ad("ended", 9999, 0, 0, null, "2020-01-01 00:00:00", null))
                .put(ad("not started", 9999, 0, 0, "2099-01-01 00:00:00", null, null))
                .put(ad("other province", 2, 0, 0, null, null, "[\"310000\"]"))
                .put(ad("valid", 2, 21, 21, "2020-01-01 00:00:00", "2099-01-01 00:00:00", "[\"330000\"]"));
        // No located city: the city list does not matter.
        assertEquals("other province", requestAds(new JSONArray().put(ads.get(5))));

        // After locating in a city with code 330100, every entry except "valid" is rejected, and
        // its list ["330000"] is accepted.
        locate("杭州市", "330100");
        assertEquals("valid", requestAds(ads));
        // Replacing index 6 with an entry that lists the exact code 330100 shows an exact match is
        // accepted too.
        ads.put(6, ad("exact city", 9999, 0, 0, null, null, "[\"330100\"]"));
        assertEquals("exact city", requestAds(ads));
    }

    /** Locates the phone in this city, as the app's location path takes the fix in. */
    private void locate(final String city, String postalCode) throws Exception {
        // Sets the fix the geocoder shadow returns, refreshes the manager and waits until its city
        // name matches, so the next ad request sees the new city.
        StartServicesTest.locateIn(city, postalCode);
        CityLocationManager.getInstance(app).refresh();
        TestSupport.waitFor(() -> city.equals(CityLocationManager.getInstance(app).getCityInfo().cityName));
    }

    @Test
    public void cityWithoutPostalCodeMatchesNoCityList() throws Exception {
        // A located city with no postal code skips every entry that has a city list and picks the
        // one without a list.
        locate("北京市", null);
        assertEquals("everywhere", requestAds(new JSONArray().put(ad("beijing", 9999, 0, 0, null, null, "[\"110000\"]"))
                .put(ad("everywhere", 9999, 0, 0, null, null, null))));
    }

    @Test
    public void callbacksArePostedWithTheCommonParamsOrFetched() throws Exception {
        ArrayList<String> urls = new ArrayList<String>();
        urls.add("http://localhost:8000/callback/post-a");
        // reportUrls posts to each URL; the recorded body's phead carries the app's version code.
        CallbackReporter.getInstance().reportUrls(urls);
        TestSupport.waitFor(() -> stored("callback", "path", "/callback/post-a") != null);
        JSONObject phead = stored("callback", "path", "/callback/post-a").getJSONObject("body").getJSONObject("phead");
        assertEquals(com.gardetor.loan.AppConfig.VERSION_CODE, phead.getInt("version"));
        urls.set(0, "http://localhost:8000/callback/get-b");
        // requestUrls fetches the same kind of list, which the server records as a GET.
        CallbackReporter.getInstance().requestUrls(urls);
        TestSupport.waitFor(() -> stored("callback", "path", "/callback/get-b") != null);
        assertEquals("GET", stored("callback", "path", "/callback/get-b").getString("method"));
    }

    @Test
    public void netErrorShowsTheErrorOrTheGivenText() {
        // A plain text toasts itself. An error plus a text toasts the text. An error alone toasts
        // the account_network_error string.
        NetErrorHandler.handleError(app, "服务器忙");
        assertEquals("服务器忙", ShadowToast.getTextOfLatestToast());
        NetErrorHandler.handleError(app, new com.android.volley.VolleyError(), "登录失败");
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        NetErrorHandler.handleError(app, new com.android.volley.VolleyError());
        assertEquals(app.getString(com.gardetor.loan.R.string.account_network_error), ShadowToast.getTextOfLatestToast());
    }
}
