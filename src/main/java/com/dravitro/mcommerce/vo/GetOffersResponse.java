/*
 * Extends BaseResponse with page flags, the customer id and the offers themselves. Callers set
 * each of these through plain setters, and nothing here checks them against each other.
 */
package com.dravitro.mcommerce.vo;

import com.dravitro.mobile.vo.BaseResponse;

import java.util.List;

/**
 * A page of offers sent to the app, with whether a next and a previous page can be asked for.
 */
public class GetOffersResponse extends BaseResponse {

	private boolean hasNextPage;
	private boolean hasPreviousPage;
	private String customerId;
	/**
	 * Raw list whose element type is not fixed here; OffersTest casts each element to OfferMedia
	 * and reads them in page order, for example OF101, OF102, OF103 on a three-offer first page.
	 */
	private List offerMedia;
	private String weekeding;

	public boolean isHasNextPage() {
		return hasNextPage;
	}

	public void setHasNextPage(boolean hasNextPage) {
		this.hasNextPage = hasNextPage;
	}

	public boolean isHasPreviousPage() {
		return hasPreviousPage;
	}

	public void setHasPreviousPage(boolean hasPreviousPage) {
		this.hasPreviousPage = hasPreviousPage;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public List getOfferMedia() {
		return offerMedia;
	}

	public void setOfferMedia(List offerMedia) {
		this.offerMedia = offerMedia;
	}

	public String getWeekeding() {
		return weekeding;
	}

	public void setWeekeding(String weekeding) {
		this.weekeding = weekeding;
	}
}
