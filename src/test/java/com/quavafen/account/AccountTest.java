/*
 * Covers sign-in, profile editing and the account helpers against the shared loan server, using
 * AccountApi.codeFor to read back the code the server issued for a phone. signIn() requests a code
 * and logs in with it through AccountController, waits until AccountManager holds a user, and then
 * opens MineInfoActivity, where most profile tests begin. Each test uses a different phone number.
 * Toast checks compare the newest toast with a string resource, and waits go through
 * TestSupport.waitFor so server replies reach the main looper. sms() builds a raw incoming-SMS
 * broadcast, which lets the login screen's code autofill be tested without a radio.
 */
package com.quavafen.account;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static com.gardetor.loan.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Telephony;
import android.text.Spanned;
import android.view.View;
import android.widget.*;

import com.gardetor.loan.R;
import com.gardetor.loan.my.*;
import com.gardetor.loan.server.AccountApi;
import com.quavafen.account.controller.*;
import com.quavafen.account.bean.UserInfo;
import com.quavafen.account.manager.AccountManager;
import com.quavafen.common.GlobalConsts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.*;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The jump the server is seeded to return after login. The login test checks that it reaches
     * the next started activity unchanged.
     */
    private static final String REDIRECT = "{\"launch\":\"launch_main_tab\",\"launchParams\":{\"tab\":\"my\"}}";

    /**
     * Only the newest toast counts, so an earlier matching toast that was since replaced fails the
     * check.
     */
    private static boolean toastIs(int id) {
        return RuntimeEnvironment.getApplication().getString(id).equals(ShadowToast.getTextOfLatestToast());
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * The toast may follow a server reply, so this polls until the newest toast is the expected
     * one.
     */
    private static void clickForToast(Activity a, int id, int toast) throws Exception {
        click(a, id);
        waitFor(() -> toastIs(toast));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static UserInfo user() {
        return AccountManager.getInstance().getUserInfo();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Presses OK on the newest dialog and runs the work that press posted.
     */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Signs in through AccountController with the code the server made; opens MineInfoActivity. */
    private static MineInfoActivity signIn(String phone) throws Exception {
        server();
        AccountController.getInstance().sendVerifyCode(phone, 1);
        // The code is created by the server, so this polls until it exists before logging in.
        waitFor(() -> AccountApi.codeFor(phone) != null);
        AccountController.getInstance().login(phone, AccountApi.codeFor(phone));
        waitFor(() -> user() != null);
        return Robolectric.buildActivity(MineInfoActivity.class).setup().get();
    }

    /** An SMS_RECEIVED broadcast with one GSM SMS-DELIVER pdu (UCS2 text). */
    private static Intent sms(String from, String body) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(new byte[]{0, 4, (byte) from.length(), (byte) 0x81});
        // Writes the sender two digits at a time with each pair swapped, as one hex byte, so
        // "10690000" gives 0x01, 0x96, 0x00, 0x00. The number must have an even count of hex
        // digits, or charAt(i + 1) throws.
        for (int i = 0; i < from.length(); i += 2) {
            o.write(Integer.parseInt("" + from.charAt(i + 1) + from.charAt(i), 16));
        }
        // The body is sent as UTF-16 big-endian bytes, and the last byte written before it is its
        // byte count.
        byte[] text = body.getBytes("UTF-16BE");
        o.write(new byte[]{0, 8, 0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0, (byte) text.length});
        o.write(text);
        // The pdu goes into an Object[] under pdus with format 3gpp, the extras the platform's SMS
        // parsing reads.
        return new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{o.toByteArray()}).putExtra("format", "3gpp");
    }

    @Test
    public void loginWithSmsCode() throws Exception {
        server().seed.put("login_redirect", REDIRECT);
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity a = c.get();
        EditText phone = a.findViewById(R.id.phone), code = a.findViewById(R.id.verify);
        try {
            // The three clicks walk through the phone checks: empty, an 11-digit number the screen
            // rejects, then an accepted one that sends a code and disables the button.
            clickForToast(a, R.id.get_verify, R.string.account_empty_phone_number_tips);
            phone.setText("12345678901");
            clickForToast(a, R.id.get_verify, R.string.account_wrong_phone_number_tips);
            phone.setText("13800000001");
            clickForToast(a, R.id.get_verify, R.string.account_verifycode_success_to_send_tips);
            assertFalse(a.findViewById(R.id.get_verify).isEnabled());
            // The countdown's end: the next code is a voice one.
            ((VerifyCodeButton) a.findViewById(R.id.get_verify)).getTimeListener().onTimeout();
            assertEquals(View.VISIBLE, a.findViewById(R.id.voice_tips).getVisibility());
            click(a, R.id.get_verify);
            // A voice-code request first shows a progress dialog, so the wait is for a later,
            // non-progress dialog that is showing.
            waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                    && ShadowAlertDialog.getLatestAlertDialog().isShowing());

            // A wrong code is refused with its toast before the right one is tried.
            code.setText("12345");
            clickForToast(a, R.id.login, R.string.account_login_fail_wrong_verify_code);
            String right = AccountApi.codeFor("13800000001");
            // The screen's receiver takes the code from this SMS and puts it in the code field.
            a.sendBroadcast(sms("10690000", "【示例钱包】验证码" + right));
            idle();
            assertEquals(right, code.getText().toString());
            clickForToast(a, R.id.login, R.string.account_login_success);
            assertTrue(a.isFinishing());
            assertEquals("13800000001", AccountManager.getInstance().getCurrentAccount());
            Intent next;
            // Login may start several activities, so this skips started intents until one carries
            // extra_jump_string.
            while (!(next = shadowOf(a).getNextStartedActivity()).hasExtra("extra_jump_string")) {
            }
            assertEquals(REDIRECT, next.getStringExtra("extra_jump_string"));

            TextView protocol = a.findViewById(R.id.protocol);
            ((Spanned) protocol.getText()).getSpans(0, protocol.length(), URLSpan.class)[0].onClick(protocol);
            assertEquals(AccountConsts.Urls.USER_PROTOCOL, shadowOf(a).getNextStartedActivity().getStringExtra("key_url"));
        } finally {
            server().seed.remove("login_redirect");
            c.pause().stop().destroy();
        }
    }

    @Test
    public void profileNickFromNickActivity() throws Exception {
        MineInfoActivity a = signIn("13800000002");
        // A fresh user has no nickname, so the not-set text is shown alongside the phone.
        assertEquals(a.getString(R.string.mine_info_activity_not_set_value), text(a, R.id.nick));
        assertEquals("13800000002", text(a, R.id.phone));
        click(a, R.id.nick_layout);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(NickActivity.class.getName(), started.getComponent().getClassName());
        // Delivers NickActivity's result as if 小明 had been entered. The page then saves it and
        // shows the success toast.
        shadowOf(a).receiveResult(started, RESULT_OK, new Intent().putExtra("nick", "小明"));
        waitFor(() -> "小明".equals(text(a, R.id.nick)));
        assertTrue(toastIs(R.string.mine_info_activity_update_success));
    }

    /** Picks a photo in the gallery for the avatar; returns the crop request it leads to. */
    private static Intent pickAndCrop(MineInfoActivity a) throws Exception {
        click(a, R.id.avatar_layout);
        // Item 0 of the avatar dialog is the gallery choice.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, started.getAction());
        Uri photo = Uri.fromFile(File.createTempFile("photo", ".jpg"));
        // Returning a picked file makes the page start a crop request for that same URI.
        shadowOf(a).receiveResult(started, RESULT_OK, new Intent().setData(photo));
        started = shadowOf(a).getNextStartedActivity();
        assertEquals(photo, started.getData());
        return started;
    }

    @Test
    public void avatarFromGalleryCroppedAndUploaded() throws Exception {
        // A gallery app that picks and crops.
        ComponentName app = new ComponentName("com.example.gallery", "com.example.gallery.Pick");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(app);
        for (String action : new String[]{Intent.ACTION_PICK, "com.android.camera.action.CROP"}) {
            IntentFilter f = new IntentFilter(action, "image/*");
            f.addCategory(Intent.CATEGORY_DEFAULT);
            pm.addIntentFilterForActivity(app, f);
        }
        MineInfoActivity a = signIn("13800000003");
        shadowOf(a).receiveResult(pickAndCrop(a), RESULT_OK, null); // a crop that wrote nothing
        // With nothing written, the error toast names FileNotFoundException.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("FileNotFoundException"));
        Intent started = pickAndCrop(a);
        byte[] image = {1, 2, 3, 4};
        // These bytes, written to the crop's EXTRA_OUTPUT file, are what the page then uploads.
        Files.write(new File(((Uri) started.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), image);
        shadowOf(a).receiveResult(started, RESULT_OK, null);
        waitFor(() -> user().getIconUrl() != null);
        assertTrue(toastIs(R.string.mine_info_activity_update_success));
        String name = new File(user().getIconUrl()).getName();
        // The server's stored file is located by the icon URL's last path segment and must hold
        // exactly the written bytes.
        assertArrayEquals(image, Files.readAllBytes(new File(server().filesDir, name).toPath()));
    }

    @Test
    public void cacheSizeShownAndCleared() throws Exception {
        File dir = new File(GlobalConsts.Path.IMAGE_CACHE_DIR);
        dir.mkdirs();
        // Emptying the directory first leaves exactly one 2048-byte file, which shows as 2048 /
        // 1024 = 2.00KB.
        for (File old : dir.listFiles()) {
            old.delete();
        }
        Files.write(new File(dir, "img").toPath(), new byte[2048]);
        MineInfoActivity a = signIn("13800000004");
        assertEquals("2.00KB", text(a, R.id.cache));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.cache).getVisibility());
        click(a, R.id.cache_layout);
        // After confirming, the directory is emptied and the label switches to the no-cache text.
        confirm();
        assertEquals(a.getString(R.string.settings_item_cleancache_no_cache), text(a, R.id.cache));
        assertEquals(View.VISIBLE, a.findViewById(R.id.cache).getVisibility());
        assertEquals(0, dir.list().length);
    }

    @Test
    public void logout() throws Exception {
        MineInfoActivity a = signIn("13800000005");
        click(a, R.id.logout);
        confirm();
        // Logout completes asynchronously and then finishes the page.
        waitFor(a::isFinishing);
        assertTrue(toastIs(R.string.mine_info_activity_loginout_success_tips));
        assertNull(user());
        AccountManager.init(a); // as after a restart
        assertNull(AccountManager.getInstance().getCurrentAccount());
    }

    /**
     * Opens a fresh NickActivity, types text and clicks one button, then returns the activity for
     * the caller to inspect.
     */
    private static NickActivity nick(String text, int button) {
        NickActivity a = Robolectric.buildActivity(NickActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.nick)).setText(text);
        click(a, button);
        return a;
    }

    @Test
    public void nickActivityResults() {
        NickActivity ok = nick("小红", R.id.ok);
        assertEquals(RESULT_OK, shadowOf(ok).getResultCode());
        assertEquals("小红", shadowOf(ok).getResultIntent().getStringExtra("nick"));
        // Only OK with non-empty text returns RESULT_OK with the nick. OK on empty text, cancel
        // and back all finish with RESULT_CANCELED.
        for (NickActivity a : new NickActivity[]{ok, nick("", R.id.ok), nick("x", R.id.cancel), nick("x", R.id.back)}) {
            assertTrue(a.isFinishing());
            assertEquals(a == ok ? RESULT_OK : RESULT_CANCELED, shadowOf(a).getResultCode());
        }
        // delete empties the field.
        assertEquals("", text(nick("x", R.id.delete), R.id.nick));
    }

    @Test
    public void accountUtilsRules() {
        // validateLogin: the first failing check, in this order, gives its toast.
        Context c = RuntimeEnvironment.getApplication();
        String p = "13800000009";
        // Columns are: phone, second phone, code, the fourth argument, and the expected toast.
        // With that argument true, an empty code gives the empty-code toast and code "1" gives the
        // timeout toast.
        Object[][] cases = {{"", "", "", false, R.string.account_empty_phone_number_tips},
                {"123", "123", "", false, R.string.account_wrong_phone_number_tips},
                {"13800000008", p, "", false, R.string.account_different_phone_number_tips},
                {p, p, "", true, R.string.account_verifycode_empty_tips},
                {p, p, "1", true, R.string.account_verifycode_timeout_tips}};
        for (Object[] k : cases) {
            assertFalse(AccountUtils.validateLogin(c, true, (String) k[2], (Boolean) k[3], true, (String) k[0], (String) k[1]));
            assertTrue(toastIs((Integer) k[4]));
        }
        // With matching phones and the fourth argument false, code "1" passes.
        assertTrue(AccountUtils.validateLogin(c, true, "1", false, true, p, p));

        // A blank sender fails, and so does a body without the bracketed signature.
        assertTrue(AccountUtils.isVerifyCodeSms("106", "【示例钱包】验证码1234"));
        assertFalse(AccountUtils.isVerifyCodeSms(" ", "【示例钱包】验证码1234"));
        assertFalse(AccountUtils.isVerifyCodeSms("106", "验证码1234"));
        // Returns the first run of digits, so 4821 and not 5, and null when there are no digits or
        // the input is null.
        assertEquals("4821", AccountUtils.extractDigits("code 4821, valid 5"));
        assertNull(AccountUtils.extractDigits("no digits"));
        assertNull(AccountUtils.extractDigits(null));
    }
}
