/*
 * Turns a JSON jump string into an Activity launch. A fixed chain of IntentStrategy objects is
 * built once, and each call hands the string to its head to get an Intent, or null if nothing
 * handled it. When an Intent results, the string's callback_url is reported through
 * CallbackReporter. launch first brings up MainActivity if the app is not alive, while
 * launchDirect skips that step. Both then start the Intent through UrlOpener.
 */
package com.quavafen.jump;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.gardetor.loan.MainActivity;
import com.quavafen.jump.strategy.ImagePageviewStrategy;
import com.quavafen.jump.strategy.OtherBrowserStrategy;
import com.quavafen.jump.strategy.DialogStrategy;
import com.quavafen.jump.strategy.MessageCenterStrategy;
import com.quavafen.jump.strategy.StoreStrategy;
import com.quavafen.jump.strategy.GiftStrategy;
import com.quavafen.jump.strategy.DialogWebViewStrategy;
import com.quavafen.jump.strategy.IOSLaunchInnerWebview;
import com.quavafen.jump.strategy.IntentStrategy;
import com.quavafen.jump.strategy.MainTabStrategy;
import com.quavafen.jump.strategy.ToastStrategy;
import com.quavafen.util.UrlOpener;

import org.json.JSONObject;

public class JumpLauncher {

	/**
	 * The chain is built once, when the class is first loaded, and every call shares it; the
	 * strategies shown each match different launch values.
	 */
	private static IntentStrategy strategyChain;
	static {
		strategyChain = new OtherBrowserStrategy();
		strategyChain.setNextStrategy(new MessageCenterStrategy())
				.setNextStrategy(new IOSLaunchInnerWebview())
				.setNextStrategy(new MainTabStrategy())
				.setNextStrategy(new ImagePageviewStrategy())
				.setNextStrategy(new StoreStrategy())
				.setNextStrategy(new DialogWebViewStrategy())
				.setNextStrategy(new ToastStrategy())
				.setNextStrategy(new DialogStrategy())
				.setNextStrategy(new GiftStrategy());
	}

	public static void launch(Context context, String jumpString) {
		Intent intent = strategyChain.createIntent(context, jumpString);
		// A null Intent means no strategy produced one, so nothing is reported; a taobaoid webview
		// jump, for example, returns null and sends no callback.
		if (null != intent) {
			// 上报跳转参数中的回调地址
			reportCallback(jumpString);
		}

		// Even with a null Intent, launchIntent still opens MainActivity when the app is not
		// alive.
		launchIntent(context, intent);
	}

	public static void launchIntent(Context context, Intent intent) {
		// 当应用不活跃时，首先打开首界面
		if(!UrlOpener.isAppAlive(context, context.getPackageName())){ 
			Intent homeIntent = new Intent();
			homeIntent.setClass(context, MainActivity.class);
			// NEW_TASK is needed because context may not be an Activity.
			homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			UrlOpener.startActivity(context, homeIntent);
		}
		
		// The home screen is requested first and the target second, so the target is the later
		// launch.
		startActivityIntent(context, intent);
	}

	/**
	 * Same as launch, but it skips the app-alive check, so no home screen is opened first.
	 */
	public static void launchDirect(Context context, String jumpString) {
		Intent intent = strategyChain.createIntent(context, jumpString);
		if (null != intent) {
			// 上报跳转参数中的回调地址
			reportCallback(jumpString);
		}

		startActivityIntent(context, intent);
	}

	public static void startActivityIntent(Context context, Intent intent) {
		// A null Intent is silently skipped.
		if (null != intent) {
			UrlOpener.startActivity(context, intent);
		}
	}

	private static void reportCallback(String jumpString) {
		try {
			// The jump string is parsed again here; invalid JSON is printed and ignored.
			JSONObject jsonObject = new JSONObject(jumpString);
			// optString gives an empty string for a missing key, so an absent callback_url sends
			// nothing.
			String callback=jsonObject.optString("callback_url");
			if (!TextUtils.isEmpty(callback)) {
				CallbackReporter.getInstance().reportUrl(callback);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
