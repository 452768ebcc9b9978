/*
 * Receives either one parsed ad or a failure message.
 */
package com.quavafen.ad.config;

public interface AdCallback {

	void onSuccess(AdItem item);

	void onFail(String message);
}
