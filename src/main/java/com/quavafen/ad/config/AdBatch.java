/*
 * Result of AdParser.parseBatch: the ad list from "adlist", which stays null if that key is
 * absent, and the response's time stamp.
 */
package com.quavafen.ad.config;

import java.util.List;

public class AdBatch {
	private List<AdItem> ads;
	private long timeStamp;

	public List<AdItem> getAds() {
		return ads;
	}

	public void setAds(List<AdItem> ads) {
		this.ads = ads;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}
}
