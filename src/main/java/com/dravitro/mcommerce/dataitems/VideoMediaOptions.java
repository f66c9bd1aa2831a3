/*
 * Pairs a rendition type with its URL as two unchecked strings; OffersTest expects one such option
 * on the first in-trip action-based media answer.
 */
package com.dravitro.mcommerce.dataitems;

/**
 * One video rendition offered with an action-based media entry.
 */
public class VideoMediaOptions {

	private String type;
	private String url;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
