/*
 * Turns launch_other_browser into an ACTION_VIEW Intent for htmlUrl, which the system routes to an
 * app handling that URL's scheme, normally a browser.
 */
package com.quavafen.jump.strategy;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * launch_other_browser：用系统浏览器打开 htmlUrl。
 */
public class OtherBrowserStrategy extends IntentStrategy {

	@Override
	public Intent createIntentMySelf(Context context, String jumpString) {
		try {
			JSONObject launchJson = new JSONObject(jumpString);
			if (launchJson.optString("launch").equals("launch_other_browser")) {
				JSONObject launchParams = launchJson.optJSONObject("launchParams");
				if (launchParams == null) return null;
				String htmlUrl = launchParams.optString("htmlUrl");
				// Without a URL the jump is passed to the next strategy instead of opening an
				// empty view.
				if (TextUtils.isEmpty(htmlUrl)) return null;

				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(htmlUrl));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				return intent;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
