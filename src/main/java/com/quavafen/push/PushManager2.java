/*
 * Singleton that turns push broadcasts into stored MessageInfo rows and reports store changes to
 * Handlers as Message.what codes. The call order matters: getInstance(context) sets the context,
 * init opens the store and worker, and start registers the receiver. Before init, every posted
 * task is silently dropped. Store work all runs on LooperManager's looper, so it is serialized,
 * while results reach each Handler on its own thread.
 */
package com.quavafen.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.util.SparseArray;

import com.quavafen.push.data.MessageInfo;
import com.quavafen.push.data.MessageStore;
import com.quavafen.push.thread.LooperManager;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 推送消息管理：接收推送服务的广播，存储消息，并把结果发给注册的处理器。
 * 存储操作都在 LooperManager 的线程上执行。
 *
 * The push service delivers a message as a broadcast with action {@link #ACTION_PUSH_MESSAGE} and a
 * String extra {@link #EXTRA_PAYLOAD}: JSON {id, title, content, type, showType, launch, time}.
 */
public class PushManager2 {

	public static final String ACTION_PUSH_MESSAGE = "com.igexin.sdk.action.PUSH_MESSAGE";

	public static final String EXTRA_PAYLOAD = "payload";

	private static PushManager2 instance;

	/**
	 * The latest application context given; init and start work on it.
	 */
	private Context context;

	/**
	 * Compared by reference in start; the same context object ends the call early.
	 */
	private Context registeredContext;

	/**
	 * volatile because init may replace it while worker tasks read it. It is set before worker, so
	 * any task that runs sees a store.
	 */
	private volatile MessageStore store;

	private Handler worker;

	/**
	 * Handlers subscribed per what code through addMessageHandler; the SparseArray is guarded by
	 * locking on itself.
	 */
	private final SparseArray<List<Handler>> messageHandlers = new SparseArray<List<Handler>>();

	/**
	 * Copy-on-write, so send can iterate while other threads add or remove handlers.
	 */
	private final List<Handler> callbackHandlers = new CopyOnWriteArrayList<Handler>();

	private final BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Parsing happens on the receiving thread; only the insert is moved to the worker.
			final MessageInfo info = parse(intent.getStringExtra(EXTRA_PAYLOAD));
			if (null != info) {
				post(new Runnable() {

					@Override
					public void run() {
						// insert returns false for an id already stored, so a repeated broadcast
						// notifies only once.
						if (store.insert(info)) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("key_new_message_info", info);
							// Only handlers subscribed to 61000 get this map, keyed
							// key_new_message_info. requestAllMessages sends the same code to
							// callback handlers keyed key_all_message_info, so receivers must
							// check the key.
							send(getMessageHandlers(61000), 61000, map);
						}
					}

				});
			}
		}

	};

	public static synchronized PushManager2 getInstance(Context context) {
		if (null == instance) {
			instance = new PushManager2();
		}
		// A null context keeps the previous one, so later calls can pass null.
		if (null != context) {
			instance.context = context.getApplicationContext();
		}

		return instance;
	}

	private PushManager2() {
	}

	/**
	 * Opens the message store and the worker handler.
	 */
	public synchronized void init() {
		if (null != store) {
			// Closing first keeps a second init from leaving the old database open.
			store.close();
		}
		store = new MessageStore(context);
		worker = new Handler(LooperManager.getInstance().getLooper());
	}

	/**
	 * Registers for the push service's broadcast (once per context).
	 */
	public synchronized void start() {
		if (registeredContext == context) {
			return;
		}

		IntentFilter filter = new IntentFilter(ACTION_PUSH_MESSAGE);
		// From API 33 the flag form is available; exported lets broadcasts sent by another app,
		// the push service, reach this receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
		registeredContext = context;
	}

	public void addMessageHandler(int what, Handler handler) {
		synchronized (messageHandlers) {
			List<Handler> list = messageHandlers.get(what);
			if (null == list) {
				list = new CopyOnWriteArrayList<Handler>();
				messageHandlers.put(what, list);
			}
			// A handler added twice for the same code still receives each message once.
			if (!list.contains(handler)) {
				list.add(handler);
			}
		}
	}

	public void addCallbackHandler(Handler handler) {
		if (null != handler && !callbackHandlers.contains(handler)) {
			callbackHandlers.add(handler);
		}
	}

	/**
	 * Removes the handler from the callback list and from every message id.
	 */
	public void removeCallbackHandler(Handler handler) {
		callbackHandlers.remove(handler);
		synchronized (messageHandlers) {
			for (int i = 0; i < messageHandlers.size(); i++) {
				messageHandlers.valueAt(i).remove(handler);
			}
		}
	}

	/**
	 * 61000 {key_all_message_info} to the callback handlers, then 61002 (the list, arg2 0), 61003 on failure.
	 */
	public void requestAllMessages() {
		post(new Runnable() {

			@Override
			public void run() {
				try {
					// The store is queried twice, so the 61000 map and the 61002 list hold
					// separate lists. If the second query fails, handlers see 61000 and then
					// 61003.
					sendAll(61000, store.queryAll());
					send(callbackHandlers, 61002, store.queryAll());
				} catch (RuntimeException e) {
					send(callbackHandlers, 61003, null);
				}
			}

		});
	}

	/**
	 * Stores the message's state; when notify, 63001 {key_all_message_info} follows.
	 */
	public void updateMessage(final MessageInfo info, final boolean notify) {
		post(new Runnable() {

			@Override
			public void run() {
				// Storage errors arrive as RuntimeException, such as SQLiteException.
				try {
					store.update(info);
					if (notify) {
						sendAll(63001, store.queryAll());
					}
				} catch (RuntimeException e) {
					// 更新失败时保持原状
				}
			}

		});
	}

	/**
	 * When notify: 62000 at the start, then 62001 {key_all_message_info: the rest} or 62002.
	 */
	public void deleteMessages(final ArrayList<MessageInfo> messages, final boolean notify) {
		if (notify) {
			// Sent on the caller's thread before the delete is queued, so it always comes before
			// 62001 or 62002.
			send(callbackHandlers, 62000, null);
		}
		post(new Runnable() {

			@Override
			public void run() {
				try {
					// MessageStore.delete runs in one transaction, so on failure no message is
					// removed.
					store.delete(messages);
					if (notify) {
						sendAll(62001, store.queryAll());
					}
				} catch (RuntimeException e) {
					if (notify) {
						send(callbackHandlers, 62002, null);
					}
				}
			}

		});
	}

	private void post(Runnable task) {
		if (null != worker) {
			worker.post(task);
		}
	}

	private List<Handler> getMessageHandlers(int what) {
		synchronized (messageHandlers) {
			List<Handler> list = messageHandlers.get(what);
			// An empty list for unknown codes lets send loop without a null check; known codes
			// return the live copy-on-write list.
			return null == list ? new ArrayList<Handler>() : list;
		}
	}

	private void sendAll(int what, ArrayList<MessageInfo> messages) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("key_all_message_info", messages);
		send(callbackHandlers, what, map);
	}

	private static void send(List<Handler> handlers, int what, Object obj) {
		for (Handler h : handlers) {
			// Every handler receives the same obj instance.
			h.obtainMessage(what, obj).sendToTarget();
		}
	}

	private static MessageInfo parse(String payload) {
		if (null == payload) {
			return null;
		}

		try {
			JSONObject json = new JSONObject(payload);
			MessageInfo info = new MessageInfo();
			// getLong throws for a missing or non-numeric id, so such payloads are dropped.
			info.setId(json.getLong("id"));
			info.setTitle(json.optString("title"));
			info.setContent(json.optString("content"));
			info.setType(json.optInt("type"));
			info.setShowType(json.optInt("showType"));
			// launch may come as a JSON object or as its string
			info.setLaunch(json.optString("launch"));
			// Missing fields take defaults, e.g. {"id":5} gives type 0, showType 0, launch "" and
			// the receive time in milliseconds.
			info.setTime(json.optLong("time", System.currentTimeMillis()));
			return info;
		} catch (Exception e) {
			return null;
		}
	}

}
