/*
 * Handles a launch_vc_dialog jump by showing an AlertDialog on the current Activity. It returns an
 * empty Intent, so the chain stops without starting anything else. Each button's click passes that
 * button's own launch string back to JumpLauncher.launch, so a dialog can lead to any other jump.
 * Any other launch name, or a parse error, returns null so the next strategy can try.
 */
package com.quavafen.jump.strategy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.quavafen.jump.JumpLauncher;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * launch_vc_dialog：在当前 Activity 上弹出对话框（title、message，buttons 中每项 {text, launch}
 * 一个按钮，点击启动其 launch）。与 ToastStrategy 一样返回空 Intent。
 */
public class DialogStrategy extends IntentStrategy {

	@Override
	public Intent createIntentMySelf(final Context context, String jumpString) {
		try {
			JSONObject launchJson = new JSONObject(jumpString);
			if (launchJson.optString("launch").equals("launch_vc_dialog")) {
				JSONObject launchParams = launchJson.optJSONObject("launchParams");
				// An AlertDialog needs an Activity window, so a plain or application context gives
				// up here and the jump moves on.
				if (launchParams == null || !(context instanceof Activity)) return null;

				AlertDialog.Builder builder = new AlertDialog.Builder(context)
						.setTitle(launchParams.optString("title"))
						.setMessage(launchParams.optString("message"));
				JSONArray buttons = launchParams.optJSONArray("buttons");
				// AlertDialog has three button slots: positive, negative, neutral.
				int count = buttons == null ? 0 : Math.min(buttons.length(), 3);
				for (int i = 0; i < count; i++) {
					JSONObject button = buttons.optJSONObject(i);
					// A non-object entry is skipped but still uses its slot, e.g. ["x", {..},
					// {..}] yields only negative and neutral buttons.
					if (button == null) continue;
					final String launch = button.optString("launch");
					DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// An empty launch leaves the button just closing the dialog.
							if (launch.length() > 0) {
								JumpLauncher.launch(context, launch);
							}
						}
					};
					String text = button.optString("text");
					if (i == 0) {
						builder.setPositiveButton(text, listener);
					} else if (i == 1) {
						builder.setNegativeButton(text, listener);
					} else {
						builder.setNeutralButton(text, listener);
					}
				}
				builder.show();
				return new Intent();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
