package com.quavafen.webview.message;

import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import java.util.ArrayList;

/**
 * The app's message bus: handlers register for a message id and get a copy of each message sent with it.
 */
public class MessageManager {

    private static MessageManager instance;

    private final SparseArray<ArrayList<Handler>> handlers = new SparseArray<ArrayList<Handler>>();

    public static synchronized MessageManager getInstance() {
        if (instance == null) {
            instance = new MessageManager();
        }
        return instance;
    }

    public synchronized void addHandler(int what, Handler handler) {
        ArrayList<Handler> list = handlers.get(what);
        if (list == null) {
            list = new ArrayList<Handler>();
            handlers.put(what, list);
        }
        if (!list.contains(handler)) {
            list.add(handler);
        }
    }

    public synchronized void removeHandler(Handler handler) {
        for (int i = 0; i < handlers.size(); i++) {
            handlers.valueAt(i).remove(handler);
        }
    }

    public synchronized void sendMessage(int what, Message msg) {
        ArrayList<Handler> list = handlers.get(what);
        if (list == null) {
            return;
        }
        for (Handler handler : list) {
            Message copy = Message.obtain(msg);
            copy.what = what;
            copy.setTarget(handler);
            copy.sendToTarget();
        }
    }
}
