/*
 * Starts a message's jump string through JumpLauncher when the context, the message and its launch
 * text are all present. Otherwise it does nothing, and it never changes read or clicked state.
 */
package com.quavafen.push.action;

import android.content.Context;
import android.text.TextUtils;

import com.quavafen.jump.JumpLauncher;
import com.quavafen.push.data.MessageInfo;

/**
 * 消息点击：打开消息带的跳转串
 */
public class MessageClickHandler {

	public static void handleClick(Context context, MessageInfo info) {
		if (null != context && null != info && !TextUtils.isEmpty(info.getLaunch())) {
			JumpLauncher.launch(context, info.getLaunch());
		}
	}

}
