/*
 * Three strings with plain accessors and no checks; offer pages hold these in their offerMedia
 * list, and OffersTest compares offerId values to follow the paging order.
 */
package com.dravitro.mcommerce.vo;

/**
 * One offer of an offers page. The description is only sent by the shopping server.
 */
public class OfferMedia {

	private String offerId;
	private String offerImageUrl;
	/**
	 * OffersTest reads this only after a trip has started.
	 */
	private String offerDescription;

	public String getOfferId() {
		return offerId;
	}

	public void setOfferId(String offerId) {
		this.offerId = offerId;
	}

	public String getOfferImageUrl() {
		return offerImageUrl;
	}

	public void setOfferImageUrl(String offerImageUrl) {
		this.offerImageUrl = offerImageUrl;
	}

	public String getOfferDescription() {
		return offerDescription;
	}

	public void setOfferDescription(String offerDescription) {
		this.offerDescription = offerDescription;
	}
}
