/*
 * Plain holder for one ad's fields, filled through setters and read through getters, with no
 * checks of its own.
 */
package com.quavafen.ad.config;

import java.util.Date;
import java.util.List;

/**
 * One ad of the ad response, as AdParser reads it.
 */
public class AdItem {
	private long id;
	private int channel;
	private String imgUrl;
	/**
	 * The version bounds are stored as given; nothing here checks that the minimum is at most the
	 * maximum.
	 */
	private int maxVersionCode;
	private int minVersionCode;
	private String launchParams;
	private int persistTime;
	/**
	 * Both dates are kept by reference, so changing the Date objects given to the setters also
	 * changes this item.
	 */
	private Date startTime;
	private Date endTime;
	/**
	 * The list is stored as given, not copied, so later changes to the caller's list show up here
	 * too.
	 */
	private List<String> cityIds;

	public void setId(long id) {
		this.id = id;
	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public int getMaxVersionCode() {
		return maxVersionCode;
	}

	public void setMaxVersionCode(int maxVersionCode) {
		this.maxVersionCode = maxVersionCode;
	}

	public int getMinVersionCode() {
		return minVersionCode;
	}

	public void setMinVersionCode(int minVersionCode) {
		this.minVersionCode = minVersionCode;
	}

	public String getLaunchParams() {
		return launchParams;
	}

	public void setLaunchParams(String launchParams) {
		this.launchParams = launchParams;
	}

	public int getPersistTime() {
		return persistTime;
	}

	public void setPersistTime(int persistTime) {
		this.persistTime = persistTime;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public List<String> getCityIds() {
		return cityIds;
	}

	public void setCityIds(List<String> cityIds) {
		this.cityIds = cityIds;
	}
}
