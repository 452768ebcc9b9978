/*
 * Static helpers for the phone-and-code login flow: validateLogin checks the entered phone number
 * and verification code in a fixed order and shows a short toast for the first failure.
 * isVerifyCodeSms and extractDigits decide whether an incoming SMS holds a code and pull the code
 * out of it. The show*Tip methods are the toasts that validateLogin uses, and callers can also use
 * them directly.
 */
package com.quavafen.account;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.gardetor.loan.R;
import com.quavafen.util.PhoneValidator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountUtils {

    /**
     * 验证：手机号码、验证码
     * 
     * @param context
     * @param verifyCode 输入的验证码
     * @param inputPhoneNum 输入的手机号
     * @return
     */
    public static boolean validateLogin(Context context, boolean validateCode,
                                        String verifyCode, boolean isTimeOut, boolean checkLogin,
                                        String realPhoneNum, String inputPhoneNum) {
        // Checks run in order, and the first failure shows its toast and returns false. With
        // checkLogin, the phone is checked for empty, invalid and mismatched. With
        // validateCode, the code is checked for empty and then timeout.
        if (checkLogin && TextUtils.isEmpty(inputPhoneNum == null ? null : inputPhoneNum.trim())) {
            showEmptyPhoneTip(context);
            return false;
        }

        if (checkLogin && !PhoneValidator.isValidPhone(inputPhoneNum)) {
            showWrongPhoneTip(context);
            return false;
        }

        if (checkLogin && !isSamePhone(realPhoneNum, inputPhoneNum)) {
            // 收到验证码的手机号和输入的手机号不同
            showDifferentPhoneTip(context);
            return false;
        }

        if (validateCode
                && TextUtils.isEmpty(verifyCode == null ? null : verifyCode.trim())) {
            showEmptyCodeTip(context);
            return false;
        }

        if (validateCode && isTimeOut) {
            showCodeTimeoutTip(context);
            return false;
        }
        return true;
    }

    /**
     * Returns false when the recorded number is null or empty, so a check against an absent number
     * always fails. Otherwise the two strings must match exactly, with no trimming, so "123" and
     * "123 " are different.
     */
    public static boolean isSamePhone(String realPhoneNum, String inputPhoneNum) {
        return realPhoneNum != null && !TextUtils.isEmpty(realPhoneNum)
                && realPhoneNum.equals(inputPhoneNum);
    }

    /**
     * 这里如果返回false就不会读取手机短信更新界面
     * 
     * @param phoneNum
     * @param smsContent
     * @return
     */
    public static boolean isVerifyCodeSms(final String phoneNum, final String smsContent) {
        // Both values must be non-blank, and the body must contain the fixed marker text, or the
        // message is ignored.
        return phoneNum != null && !TextUtils.isEmpty(phoneNum.trim()) && smsContent != null
                && !TextUtils.isEmpty(smsContent.trim()) && smsContent.contains("示例钱包");
    }

    public static String extractDigits(String message) {
        if (message != null && !TextUtils.isEmpty(message.trim())) {
            // "\d*" also matches zero-length runs, so find() returns empty matches at non-digit
            // positions. The loop skips those and returns the first real digit run: "code 4821,
            // valid 5 min" gives "4821". The result is null when no digits appear.
            Pattern continuousNumberPattern = Pattern.compile("\\d*");
            Matcher m = continuousNumberPattern.matcher(message);
            String dealString = null;
            while (m.find()) {
                dealString = m.group();
                if (dealString != null && !TextUtils.isEmpty(dealString.trim())) {
                    return dealString;
                }
            }
            return null;
        }
        // A null or blank message yields null, the same as a message with no digits.
        return null;

    }

    public static void showDifferentPhoneTip(Context context) {
        Toast.makeText(context, R.string.account_different_phone_number_tips, Toast.LENGTH_SHORT)
                .show();
    }

    public static void showEmptyPhoneTip(Context context) {
        Toast.makeText(context, R.string.account_empty_phone_number_tips, Toast.LENGTH_SHORT)
                .show();
    }

    public static void showWrongPhoneTip(Context context) {
        Toast.makeText(context, R.string.account_wrong_phone_number_tips, Toast.LENGTH_SHORT)
                .show();
    }

    public static void showEmptyCodeTip(Context context) {
        Toast.makeText(context, R.string.account_verifycode_empty_tips, Toast.LENGTH_SHORT).show();
    }

    public static void showCodeTimeoutTip(Context context) {
        Toast.makeText(context, R.string.account_verifycode_timeout_tips, Toast.LENGTH_SHORT)
                .show();
    }
}
