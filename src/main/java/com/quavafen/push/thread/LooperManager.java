/*
 * Lazily creates one shared instance and one named HandlerThread, which is started once on first
 * use and never quit here, and hands out its Looper for background handlers.
 */
package com.quavafen.push.thread;

import android.os.HandlerThread;
import android.os.Looper;

/**
 * 全局共享的后台消息线程管理
 */
public class LooperManager {

	private static LooperManager instance;

	private HandlerThread thread;

	public static synchronized LooperManager getInstance() {
		if (null == instance) {
			instance = new LooperManager();
		}

		return instance;
	}

	private LooperManager() {
	}

	public HandlerThread getThread() {
		synchronized (HandlerThread.class) {
			if (null == thread) {
				thread = new HandlerThread("com.quavafen.thread.ThreadFactory");
				thread.start();
			}
		}

		return thread;
	}

	public Looper getLooper() {
		// HandlerThread.getLooper blocks until the started thread has prepared its looper.
		return getThread().getLooper();
	}

}
