package com.quavafen.push.data.filter;

import java.util.ArrayList;

/**
 * 消息过滤器：去掉 shouldFilter 标记的项
 */
public abstract class MessageFilter<T> {

	public abstract boolean shouldFilter(T item);

	/**
	 * @return a new list without the flagged items (empty for null)
	 */
	public ArrayList<T> filter(ArrayList<T> items) {
		ArrayList<T> result = new ArrayList<T>();
		if (null != items) {
			for (T item : items) {
				if (!shouldFilter(item)) {
					result.add(item);
				}
			}
		}
		return result;
	}

}
