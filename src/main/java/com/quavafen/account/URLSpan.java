/*
 * Link span that carries a display title; a click opens its URL through UrlOpener with that title
 * instead of the default link handling.
 */
package com.quavafen.account;

import android.os.Parcel;
import android.view.View;

import com.quavafen.util.UrlOpener;

public class URLSpan extends android.text.style.URLSpan {
	private String title;

	public URLSpan(String url,String title) {
		super(url);
		this.title = title;
	}

	/**
	 * Spans rebuilt from a Parcel have a null title.
	 */
	public URLSpan(Parcel src) {
		super(src);

	}

	@Override
	public void onClick(View widget) {
		UrlOpener.openUrl(widget.getContext(), getURL(),title);
	}
}
