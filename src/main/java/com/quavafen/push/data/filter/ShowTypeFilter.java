package com.quavafen.push.data.filter;

import com.quavafen.push.data.MessageInfo;

/**
 * 只保留指定显示类型的消息
 */
public class ShowTypeFilter extends MessageFilter<MessageInfo> {

	private int showType;

	public void setShowType(int showType) {
		this.showType = showType;
	}

	@Override
	public boolean shouldFilter(MessageInfo item) {
		return null == item || item.getShowType() != showType;
	}

}
