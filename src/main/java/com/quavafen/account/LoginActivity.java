/*
 * Login screen where the user enters a phone number, requests an SMS code and logs in with it.
 * Button clicks and the SMS callback from SmsReceiveActivity feed AccountController, which reports
 * results back as messages to a Handler registered for three channels. That handler drives the
 * loading dialog, the toasts, the post-login redirect, and the countdown and reset of
 * VerifyCodeButton. The codeSent flag is shared between the countdown listener, the send-code
 * request type and the button label, so after the first countdown expires, later requests and
 * labels use the resend variant.
 */
package com.quavafen.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.gardetor.loan.R;
import com.gardetor.loan.util.LoadingDialogHelper;
import com.gardetor.loan.widget.ThemeButton;
import com.quavafen.account.controller.AccountConsts;
import com.quavafen.account.controller.AccountController;
import com.quavafen.base.activity.SmsReceiveActivity;
import com.quavafen.base.net.NetErrorHandler;
import com.quavafen.jump.JumpLauncher;
import com.quavafen.util.KeyboardUtils;
import com.quavafen.util.PhoneValidator;

public class LoginActivity extends SmsReceiveActivity implements
        View.OnClickListener {

    // 登录组件
    /** 手机号码 */
    private EditText phoneInput;
    /** 验证码 */
    private EditText codeInput;
    /** 获取验证码按钮 */
    private VerifyCodeButton verifyButton;
    /** 登录按钮 */
    private ThemeButton loginButton;

    // 语音验证
    /** 提示用户使用语音验证码登录 */
    private TextView voiceTips;
    /** 是否已发送过验证码 */
    private boolean codeSent = false;

    /**
     * Created in initHandler and registered with AccountController. onDestroy unregisters it and
     * sets it to null so that results stop reaching a finished activity.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_login_layout);
        initViews();
        // The handler is registered only after the views exist, so a message that arrives early
        // still finds the widgets it updates.
        initHandler();
    }

    private void initViews() {
        this.phoneInput = (EditText) findViewById(R.id.phone);
        this.codeInput = (EditText) findViewById(R.id.verify);
        this.loginButton = (ThemeButton) findViewById(R.id.login);
        this.voiceTips = (TextView) findViewById(R.id.voice_tips);
        this.verifyButton = (VerifyCodeButton) findViewById(R.id.get_verify);
        verifyButton.setTimeListener(new VerifyCodeButton.TimeListener() {

            @Override
            public void onTimeout() {
                // codeSent flips only when a countdown expires, not when a code is sent. From then
                // on, sendVerifyCode requests type 3 and getSendButtonText returns the resend
                // label.
                codeSent = true;
                if (voiceTips != null) {
                    voiceTips.setVisibility(View.VISIBLE);
                }
            }
        });
        this.loginButton.setOnClickListener(this);
        this.verifyButton.setOnClickListener(this);

        initProtocolText();
    }

    private void initProtocolText() {
        TextView protocol = (TextView) findViewById(R.id.protocol);
        String protocolText = getString(R.string.account_user_protocol_tips,
                getString(R.string.app_name));

        final String user = AccountConsts.Urls.USER_PROTOCOL;
        final String privacy = AccountConsts.Urls.USER_PRIVACY;

        final String user_argeement = getResources().getString(
                R.string.account_user_protocol);
        final String privacy_statement = getResources().getString(
                R.string.account_user_privacy);

        // The formatted tips string must contain both link phrases exactly as written, because
        // these indices are used directly as span bounds.
        int userStart = protocolText.indexOf(user_argeement);
        int privacyStart = protocolText.indexOf(privacy_statement);

        SpannableString span = new SpannableString(protocolText);
        // Each link range gets two spans: this package's URLSpan, which opens the page with its
        // title, and a tint-coloured foreground span on the same range.
        span.setSpan(new URLSpan(user, user_argeement), userStart,
                userStart + user_argeement.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        span.setSpan(
                new ForegroundColorSpan(
                        getResources().getColor(R.color.tintColor)),
                userStart, userStart + user_argeement.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        span.setSpan(new URLSpan(privacy, privacy_statement), privacyStart,
                privacyStart + privacy_statement.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        span.setSpan(
                new ForegroundColorSpan(
                        getResources().getColor(R.color.tintColor)),
                privacyStart, privacyStart + privacy_statement.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        protocol.setText(span);
        // Without LinkMovementMethod, taps on the text would not reach URLSpan.onClick.
        protocol.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onSmsReceived(final String phoneNum, final String smsContent) {
        // Only SMS that pass the marker check are used. The first digit run fills the code field,
        // and the cursor is moved to the end of it.
        if (AccountUtils.isVerifyCodeSms(phoneNum, smsContent)) {
            String verifyCode = AccountUtils.extractDigits(smsContent);
            if (verifyCode != null && !TextUtils.isEmpty(verifyCode.trim())
                    && codeInput != null) {
                codeInput.setText(verifyCode);
                codeInput.setSelection(verifyCode.length());
            }
        }
    }

    private void initHandler() {
        // The no-argument Handler binds to the looper of the calling thread. onCreate runs on the
        // main thread, so widget updates here happen on the UI thread.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                Context applicationContext = getApplicationContext();
                switch (msg.what) {
                    case 11000:
                        LoadingDialogHelper.show(LoginActivity.this);
                        break;
                    // Login result: arg1 0 means success and arg1 1 means a wrong code. For any
                    // other arg1, only the loading dialog is hidden.
                    case 11001:
                        LoadingDialogHelper.hide(LoginActivity.this);

                        int arg1 = msg.arg1;
                        Object object = msg.obj;

                        if (arg1 == 0) {
                            // 登录成功
                            Toast.makeText(applicationContext,
                                    R.string.account_login_success,
                                    Toast.LENGTH_SHORT).show();
                            // 跳到指定页面，并结束当前页面
                            String redirectURI = null;
                            // The redirect is followed only when obj is a non-empty String. The
                            // activity finishes after any successful login, whether or not it
                            // redirects.
                            if (object instanceof String) {
                                redirectURI = (String) object;
                            }
                            if (redirectURI != null
                                    && !TextUtils.isEmpty(redirectURI)) {
                                JumpLauncher.launchDirect(
                                        LoginActivity.this, redirectURI);
                            }
                            finish();
                        } else if (arg1 == 1) {
                            Toast.makeText(applicationContext,
                                    R.string.account_login_fail_wrong_verify_code,
                                    Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // Both codes hide the loading dialog and hand obj to NetErrorHandler, with the
                    // generic login-failure text as the fallback message.
                    case 11002:
                    case 11005:
                        LoadingDialogHelper.hide(LoginActivity.this);
                        NetErrorHandler.handleError(getApplicationContext(),
                                msg.obj,
                                getString(R.string.account_login_fail_common_tips));
                        break;
                    case 11006:
                        LoadingDialogHelper.hide(LoginActivity.this);
                        break;
                    // Result of a send-code request. The button is reset first, with a label based
                    // on codeSent, so a failed send leaves it usable. arg1 carries the send status
                    // and arg2 the SMS type.
                    case 11026:
                        LoadingDialogHelper.hide(LoginActivity.this);
                        if (verifyButton != null) {
                            verifyButton.reset(getSendButtonText());
                        }
                        int sendStatus = msg.arg1;
                        int smsType = msg.arg2;

                        switch (sendStatus) {
                            case 1:
                                // Type 3 shows a dialog naming the phone number held in obj, and
                                // other types show a toast. In both cases the button then starts
                                // its countdown, which disables it again.
                                if (smsType == 3) {
                                    String phoneNum = msg.obj == null ? null
                                            : String.valueOf(msg.obj);

                                    showVoiceDialog(phoneNum);
                                } else {

                                    Toast.makeText(
                                            getApplicationContext(),
                                            R.string.account_verifycode_success_to_send_tips,
                                            Toast.LENGTH_SHORT).show();
                                }

                                if (verifyButton != null) {
                                    verifyButton.startCountdown();
                                }
                                break;

                            // Statuses -1 to -4 share one send-failure toast. Any other unmatched
                            // status shows a network-error toast and starts no countdown.
                            case -1:
                            case -2:
                            case -3:
                            case -4:
                                Toast.makeText(
                                        getApplicationContext(),
                                        R.string.account_verifycode_fail_to_send_tips,
                                        Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                Toast.makeText(applicationContext,
                                        R.string.account_network_error, Toast.LENGTH_SHORT)
                                        .show();
                                break;
                        }
                        break;
                    // Send-code request error: the button is reset so the user can try again.
                    case 11027:
                        LoadingDialogHelper.hide(LoginActivity.this);
                        NetErrorHandler.handleError(applicationContext, msg.obj);
                        if (verifyButton != null) {
                            verifyButton.reset(getSendButtonText());
                        }
                        break;
                }

            }
        };
        // The same handler is registered for channels 1, 2 and 10, and onDestroy removes it with a
        // single unregisterHandler call.
        AccountController manager = AccountController.getInstance();
        manager.registerHandler(1, handler);
        manager.registerHandler(2, handler);
        manager.registerHandler(10, handler);
    }

    private void showVoiceDialog(String phoneNum) {

        String numStr = "";
        // With no phone number, numStr stays empty and the message is formatted with an empty
        // segment in its place.
        if (phoneNum != null && !TextUtils.isEmpty(phoneNum)) {
            numStr = String.format(
                    getString(R.string.account_yuyin_dialog_num_format),
                    phoneNum);
        }

        String message = String.format(
                getString(R.string.account_yuyin_dialog_message), numStr);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.account_yuyin_dialog_title);
        builder.setMessage(message);
        builder.setNegativeButton(R.string.account_yuyin_dialog_button,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private String getSendButtonText() {
        return codeSent ? getString(R.string.account_resend_verify_code)
                : getString(R.string.account_send_verify_code);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The handler is unregistered before it is set to null. release() stops the countdown loop
        // and detaches the button's own handler and listener.
        AccountController.getInstance().unregisterHandler(handler);
        handler = null;
        if (verifyButton != null) {
            verifyButton.release();
            verifyButton = null;
        }
    }

    @Override
    public void onClick(View v) {
        Context applicationContext = getApplicationContext();
        switch (v.getId()) {
            case R.id.get_verify:
                //隐藏键盘
                KeyboardUtils.hideKeyboard(this);
                sendVerifyCode();
                break;
            case R.id.login:
                // 立即登录
                KeyboardUtils.hideKeyboard(this);
                if (null != phoneInput && null != codeInput) {
                    Editable phoneText = phoneInput.getEditableText();
                    String phoneStr = phoneText == null ? null : phoneText
                            .toString();
                    Editable codeText = codeInput.getText();
                    String codeStr = codeText == null ? null : codeText
                            .toString();
                    // Passing phoneStr as both the recorded and the entered number means the
                    // mismatch check passes whenever the earlier phone checks do. Passing false
                    // for isTimeOut means code expiry is never checked here.
                    if (AccountUtils.validateLogin(applicationContext,
                            true, codeStr, false, true, phoneStr, phoneStr)) {
                        AccountController.getInstance().login(phoneStr, codeStr);
                    }
                }
                break;
        }
    }

    /**
     * 发送短信验证码
     */
    private void sendVerifyCode() {
        // Requires initViews to have run. The request type is 1 until the first countdown has
        // expired, and 3 after that.
        String phone = phoneInput.getText().toString();
        if (TextUtils.isEmpty(phone.trim())) {
            //弹出请输入手机号的提示
            AccountUtils.showEmptyPhoneTip(this);
        } else if (PhoneValidator.isValidPhone(phone)) {
            LoadingDialogHelper.show(this);
            // The button stays disabled while the request is in flight, and the reset call in the
            // handling of 11026 or 11027 re-enables it.
            verifyButton.setEnabled(false);
            AccountController.getInstance().sendVerifyCode(phone,
                    codeSent ? 3 : 1);
        } else {
            AccountUtils.showWrongPhoneTip(getApplicationContext());
        }
    }

}
