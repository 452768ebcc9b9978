/*
 * Handles launch_vc_gift by renaming the launch to launch_vc_webView and passing the same JSON,
 * launchParams included, to IOSLaunchInnerWebview.
 */
package com.quavafen.jump.strategy;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

/**
 * launch_vc_gift：领取礼物页，与 launch_vc_webView 一样在 ContentWebViewActivity 中打开 htmlUrl。
 */
public class GiftStrategy extends IntentStrategy {

	@Override
	public Intent createIntentMySelf(Context context, String jumpString) {
		try {
			JSONObject launchJson = new JSONObject(jumpString);
			if (launchJson.optString("launch").equals("launch_vc_gift")) {
				launchJson.put("launch", "launch_vc_webView");
				// This is called directly rather than through the chain, so a null result here
				// returns null and the next strategy is tried.
				return new IOSLaunchInnerWebview().createIntentMySelf(context, launchJson.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
