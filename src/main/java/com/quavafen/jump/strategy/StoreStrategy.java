package com.quavafen.jump.strategy;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * launch_vc_store：在应用商店打开 packageName（默认本应用）。
 */
public class StoreStrategy extends IntentStrategy {

	@Override
	public Intent createIntentMySelf(Context context, String jumpString) {
		try {
			JSONObject launchJson = new JSONObject(jumpString);
			if (launchJson.optString("launch").equals("launch_vc_store")) {
				JSONObject launchParams = launchJson.optJSONObject("launchParams");
				String packageName = launchParams != null ? launchParams.optString("packageName") : null;
				// A missing launchParams and an empty packageName are treated alike, e.g.
				// {"launch":"launch_vc_store"} opens the page for context.getPackageName().
				if (TextUtils.isEmpty(packageName)) {
					packageName = context.getPackageName();
				}
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				return intent;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
