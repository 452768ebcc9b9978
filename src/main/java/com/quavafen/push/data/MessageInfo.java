/*
 * Serializable bean for one push message. Every field except checked matches a column in
 * MessageStore, and id is the key that insert, update and delete match on.
 */
package com.quavafen.push.data;

import java.io.Serializable;

/**
 * 一条推送消息
 */
public class MessageInfo implements Serializable {

	/**
	 * Pinned so serialization does not rely on a UID computed from the class shape.
	 */
	private static final long serialVersionUID = 1L;

	private long id;

	private String title;

	private String content;

	private int type;

	private int showType;

	/**
	 * 点击时打开的跳转串
	 */
	private String launch;

	/**
	 * While false, MessageListAdapter shows the title bold and black with the red dot.
	 */
	private boolean read;

	private boolean clicked;

	/**
	 * 编辑模式下是否选中，不存储
	 */
	private boolean checked;

	/**
	 * Milliseconds since the epoch; PushManager2 fills in the receive time when the payload has
	 * none.
	 */
	private long time;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getShowType() {
		return showType;
	}

	public void setShowType(int showType) {
		this.showType = showType;
	}

	public String getLaunch() {
		return launch;
	}

	public void setLaunch(String launch) {
		this.launch = launch;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public boolean isClicked() {
		return clicked;
	}

	public void setClicked(boolean clicked) {
		this.clicked = clicked;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

}
