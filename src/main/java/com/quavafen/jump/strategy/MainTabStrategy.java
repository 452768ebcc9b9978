/*
 * Sends launch_main_tab jump strings back to MainActivity and passes the whole unparsed jump
 * string as extra_jump_string. It returns null when launch differs, when launchParams is absent,
 * or when parsing fails.
 */
package com.quavafen.jump.strategy;

import android.content.Context;
import android.content.Intent;

import com.gardetor.loan.MainActivity;

import org.json.JSONObject;

public class MainTabStrategy extends IntentStrategy {

	@Override
	public Intent createIntentMySelf(Context context, String jumpString) {
		try {
			JSONObject launchJson = new JSONObject(jumpString);
			String launch = launchJson.optString("launch");
			if (launch.equals("launch_main_tab")) {
				JSONObject launchParams = launchJson.optJSONObject("launchParams");
				// launchParams is only checked for presence; its contents are not read here.
				if(launchParams==null)return null;

				Intent intent = new Intent(context, MainActivity.class);
				intent.putExtra("extra_jump_string", jumpString);
				// addFlags keeps any flags already on the Intent, where the other strategies use
				// setFlags.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				return intent;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
