/*
 * Posts one system notification for each new message that passes a filter. A process-wide instance
 * builds a TypeFilter and registers a handler with PushManager2 for code 61000; the handler runs
 * on the shared background looper from LooperManager. For each message, the notification is built
 * with a PendingIntent aimed at MainService. dispose, called from release, sets the destroyed flag
 * and drops the handler and context.
 */
package com.quavafen.push.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.gardetor.loan.R;
import com.quavafen.push.PushManager2;
import com.quavafen.push.data.MessageInfo;
import com.quavafen.push.data.filter.MessageFilter;
import com.quavafen.push.data.filter.TypeFilter;
import com.quavafen.push.thread.LooperManager;
import com.quavafen.quavafen.MainService;

import java.util.HashMap;

/**
 * 通知栏管理器，用于当有新通知时，在通知栏上显示一条通知
 */
public class PushMessageNotifier {

	private static PushMessageNotifier instance;

	private Context context;

	/**
	 * Checked first in handleMessage, because messages already queued can still run after dispose.
	 */
	private boolean destroyed;

	/**
	 * 消息处理器
	 */
	private Handler handler;

	/**
	 * 消息过滤器
	 */
	private MessageFilter<MessageInfo> filter;

	/**
	 * 是否处于调试模式下
	 */
	private final boolean debugMode = false;

	/**
	 * TAG
	 */
	private final String tag = "PushMessageNotificationHandler";

	/**
	 * Only the context from the first call is kept; contexts passed in later calls are ignored.
	 */
	public static synchronized PushMessageNotifier getInstance(Context context) {
		if (null == instance) {
			instance = new PushMessageNotifier(context);
		}

		return instance;
	}

	public static synchronized void release() {
		if (null != instance) {
			instance.dispose();
			instance = null;
		}
	}

	private PushMessageNotifier(Context context) {
		destroyed = false;
		this.context = context;

		initFilter();
		registerHandler();
	}

	private void initFilter() {
		TypeFilter f = new TypeFilter();
		// Any message for which shouldFilter returns true is skipped instead of being shown.
		f.setType(1);
		filter = f;
	}

	private void registerHandler() {
		// Runs on the background looper, so showNotification runs there too, outside the main
		// thread.
		handler = new Handler(LooperManager.getInstance().getLooper()) {

			@Override
			public void handleMessage(Message msg) {
				if (destroyed) {
					return;
				}

				switch (msg.what) {
					case 61000:
						if (msg.obj != null && msg.obj instanceof HashMap) {
							@SuppressWarnings("unchecked")
							HashMap<String, Object> data = (HashMap<String, Object>) msg.obj;
							// The new message is read from key_new_message_info; a missing entry
							// shows nothing.
							MessageInfo info = (MessageInfo) data.get("key_new_message_info");
							if (null != info) {
								boolean filtered = false;
								if (null != filter) {
									filtered = filter.shouldFilter(info);
								}

								if (!filtered) {
									showNotification(info);
								}
							}
						}
						break;
				}
			}

		};

		PushManager2.getInstance(context).addMessageHandler(61000, handler);
	}

	private void showNotification(MessageInfo info) {
		// dispose may clear the field on another thread meanwhile: use one read of it
		Context context = this.context;
		if (null == context || null == info) {
			return;
		}

		Resources r = context.getResources();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intent = new Intent();
		intent.setAction("action_handle_message");
		intent.setClass(context, MainService.class);
		intent.addCategory("category_push");
		// The timestamp and id make each data URI unique. Intents with equal data would match an
		// existing PendingIntent, and FLAG_UPDATE_CURRENT would then overwrite its extras.
		intent.setData(Uri.parse("push://" + System.currentTimeMillis() + info.getId()));
		intent.putExtra("key_handle_message_info", info);

		PendingIntent pending = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = new Notification.Builder(context).setSmallIcon(R.drawable.push_notification_message_icon_small)
				.setAutoCancel(true).setTicker(r.getString(R.string.push_center_notification_ticker_text)).setContentTitle(info.getTitle())
				.setContentText(info.getContent()).setContentIntent(pending).setDefaults(Notification.DEFAULT_ALL).getNotification();

		// The tag together with the id truncated to int identifies the notification, so a second
		// message with the same id replaces the first.
		nm.notify(tag, (int) info.getId(), notification);
	}

	public void dispose() {
		destroyed = true;
		PushManager2.getInstance(context).removeCallbackHandler(handler);
		handler = null;
		context = null;
	}

}
