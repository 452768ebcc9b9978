/*
 * Turns launch_vc_message_center into an Intent for PushCenterActivity. launchParams is optional,
 * and its showType goes into the key_message_showtype extra only when that key is present.
 */
package com.quavafen.jump.strategy;

import android.content.Context;
import android.content.Intent;

import com.quavafen.push.center.PushCenterActivity;

import org.json.JSONObject;

/**
 * launch_vc_message_center：打开消息中心，showType 指定显示的消息类型。
 */
public class MessageCenterStrategy extends IntentStrategy {

	@Override
	public Intent createIntentMySelf(Context context, String jumpString) {
		try {
			JSONObject launchJson = new JSONObject(jumpString);
			if (launchJson.optString("launch").equals("launch_vc_message_center")) {
				JSONObject launchParams = launchJson.optJSONObject("launchParams");
				Intent intent = new Intent(context, PushCenterActivity.class);
				if (launchParams != null && launchParams.has("showType")) {
					// optInt gives 0 for a value that is not a number, so a bad showType still
					// opens the center.
					intent.putExtra("key_message_showtype", launchParams.optInt("showType"));
				}
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				return intent;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
