/*
 * Shows a toast for launch_vc_toast jump strings straight away instead of building an Intent for a
 * real screen.
 */
package com.quavafen.jump.strategy;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.growingio.android.sdk.agent.VdsAgent;

import org.json.JSONObject;

public class ToastStrategy extends IntentStrategy {

	@Override
	public Intent createIntentMySelf(Context context, String jumpString) {

		try {
			JSONObject launchJson = new JSONObject(jumpString);
			String launch = launchJson.optString("launch");
			if (launch.equals("launch_vc_toast")) {
				JSONObject launchParams = launchJson.optJSONObject("launchParams");
				if(launchParams==null )return null;

				// duration: 0 短, 1 长，其他值不弹出
				int duration = launchParams.optInt("duration",0);
				// For example, duration 2 shows nothing and returns null.
				if(duration!=0&&duration!=1)return null;

				// duration can be passed straight through because 0 and 1 equal Toast.LENGTH_SHORT
				// and Toast.LENGTH_LONG.
				VdsAgent.showToast(Toast.makeText(context, launchParams.optString("text"), duration));
				// A non-null empty Intent marks the string as handled, so JumpLauncher reports its
				// callback_url and passes this Intent on to UrlOpener.startActivity.
				return new Intent();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

}
