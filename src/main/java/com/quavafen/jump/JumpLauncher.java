package com.quavafen.jump;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.gardetor.loan.MainActivity;
import com.quavafen.jump.strategy.ChainFifthStrategy;
import com.quavafen.jump.strategy.ChainHeadStrategy;
import com.quavafen.jump.strategy.ChainNinthStrategy;
import com.quavafen.jump.strategy.ChainSecondStrategy;
import com.quavafen.jump.strategy.ChainSixthStrategy;
import com.quavafen.jump.strategy.ChainTailStrategy;
import com.quavafen.jump.strategy.DialogWebViewStrategy;
import com.quavafen.jump.strategy.IOSLaunchInnerWebview;
import com.quavafen.jump.strategy.IntentStrategy;
import com.quavafen.jump.strategy.MainTabStrategy;
import com.quavafen.jump.strategy.ToastStrategy;
import com.quavafen.util.UrlOpener;

import org.json.JSONObject;

public class JumpLauncher {

	private static IntentStrategy strategyChain;
	static {
		strategyChain = new ChainHeadStrategy();
		strategyChain.setNextStrategy(new ChainSecondStrategy())
				.setNextStrategy(new IOSLaunchInnerWebview())
				.setNextStrategy(new MainTabStrategy())
				.setNextStrategy(new ChainFifthStrategy())
				.setNextStrategy(new ChainSixthStrategy())
				.setNextStrategy(new DialogWebViewStrategy())
				.setNextStrategy(new ToastStrategy())
				.setNextStrategy(new ChainNinthStrategy())
				.setNextStrategy(new ChainTailStrategy());
	}

	public static void launch(Context context, String jumpString) {
		Intent intent = strategyChain.createIntent(context, jumpString);
		if (null != intent) {
			// 上报跳转参数中的回调地址
			reportCallback(jumpString);
		}

		launchIntent(context, intent);
	}

	public static void launchIntent(Context context, Intent intent) {
		// 当应用不活跃时，首先打开首界面
		if(!UrlOpener.isAppAlive(context, context.getPackageName())){ 
			Intent homeIntent = new Intent();
			homeIntent.setClass(context, MainActivity.class);
			homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			UrlOpener.startActivity(context, homeIntent);
		}
		
		startActivityIntent(context, intent);
	}

	public static void launchDirect(Context context, String jumpString) {
		Intent intent = strategyChain.createIntent(context, jumpString);
		if (null != intent) {
			// 上报跳转参数中的回调地址
			reportCallback(jumpString);
		}

		startActivityIntent(context, intent);
	}

	public static void startActivityIntent(Context context, Intent intent) {
		if (null != intent) {
			UrlOpener.startActivity(context, intent);
		}
	}

	private static void reportCallback(String jumpString) {
		try {
			JSONObject jsonObject = new JSONObject(jumpString);
			String callback=jsonObject.optString("callback_url");
			if (!TextUtils.isEmpty(callback)) {
				CallbackReporter.getInstance().reportUrl(callback);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
