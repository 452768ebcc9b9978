package com.quavafen.push.data.filter;

import com.quavafen.push.data.MessageInfo;

/**
 * 过滤掉指定类型的消息
 */
public class TypeFilter extends MessageFilter<MessageInfo> {

	private int type;

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public boolean shouldFilter(MessageInfo item) {
		return null == item || item.getType() == type;
	}

}
