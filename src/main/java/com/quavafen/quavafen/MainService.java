package com.quavafen.quavafen;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.quavafen.push.PushManager2;
import com.quavafen.push.action.MessageClickHandler;
import com.quavafen.push.data.MessageInfo;

/**
 * 应用后台服务：应用/首页启动通知，以及通知栏消息的点击
 */
public class MainService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = null == intent ? null : intent.getAction();
		PushManager2 push = PushManager2.getInstance(getApplicationContext());

		if ("action_application_create".equals(action) || "action_main_activity_create".equals(action)) {
			// Make sure the push broadcast is received.
			push.start();
		} else if ("action_handle_message".equals(action)) {
			MessageInfo info = (MessageInfo) intent.getSerializableExtra("key_handle_message_info");
			if (null != info) {
				info.setRead(true);
				info.setClicked(true);
				push.updateMessage(info, true);
				MessageClickHandler.handleClick(getApplicationContext(), info);
			}
		}

		return START_NOT_STICKY;
	}

}
