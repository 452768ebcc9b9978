/*
 * Handles only launch_vc_dialog_webview jump strings and turns them into an Intent for
 * DialogWebViewActivity. The page URL, header flag and POST flag from launchParams go in as
 * extras. Any other launch value, or any parse failure, yields null.
 */
package com.quavafen.jump.strategy;

import android.content.Context;
import android.content.Intent;

import com.quavafen.webview.DialogWebViewActivity;

import org.json.JSONObject;

public class DialogWebViewStrategy extends IntentStrategy {

	@Override
	public Intent createIntentMySelf(Context context, String jumpString) {

		try {
			JSONObject launchJson = new JSONObject(jumpString);
			String launch = launchJson.optString("launch");
			if (launch.equals("launch_vc_dialog_webview")) {
				JSONObject launchParams = launchJson.optJSONObject("launchParams");
				// If launchParams is missing, this line throws, the catch below prints it, and the
				// result is null; a missing htmlUrl gives a null extra.
				String htmlUrl = launchParams.optString("htmlUrl",null);
				int withHead = launchParams.optInt("withHead",1);
				// Both flags default to 1, so absent keys mean a header and POST; any value other
				// than exactly 1, such as 2, becomes false.
				int usePost = launchParams.optInt("usePost",1);
				
				Intent intent = new Intent(context, DialogWebViewActivity.class);
				intent.putExtra("key_url", htmlUrl);
				intent.putExtra("key_with_head",(withHead==1));
				intent.putExtra("key_use_post",(usePost==1));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				
				return intent;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
