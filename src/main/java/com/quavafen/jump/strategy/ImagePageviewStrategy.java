package com.quavafen.jump.strategy;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * launch_vc_image_pageview：用系统图片查看打开 imgUrl。
 */
public class ImagePageviewStrategy extends IntentStrategy {

	@Override
	public Intent createIntentMySelf(Context context, String jumpString) {
		try {
			JSONObject launchJson = new JSONObject(jumpString);
			if (launchJson.optString("launch").equals("launch_vc_image_pageview")) {
				JSONObject launchParams = launchJson.optJSONObject("launchParams");
				if (launchParams == null) return null;
				String imgUrl = launchParams.optString("imgUrl");
				if (TextUtils.isEmpty(imgUrl)) return null;

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(imgUrl), "image/*");
				// NEW_TASK lets the Intent be started from a non-Activity context such as the
				// application.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				return intent;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
