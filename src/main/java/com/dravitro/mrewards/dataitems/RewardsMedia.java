/*
 * Plain bean for one reward offer; every field is a string except canClip, so dates, ids and state
 * arrive unparsed and nothing here relates them to each other.
 */
package com.dravitro.mrewards.dataitems;

/**
 * One reward offer. canClip is true while the server still lists a clip link for it.
 */
public class RewardsMedia {

	/**
	 * Kept as text in whatever form it was set; nothing compares it with expirationDate, so an
	 * offer whose dates are out of order is stored as given.
	 */
	private String activeDate;
	private String brand;
	private String category;
	private String copyright;
	private String description;
	private String expirationDate;
	private String id;
	/**
	 * Free text; no enum limits the values it may take.
	 */
	private String offerState;
	private String specialHeading;
	private String imageUrl;
	/**
	 * Defaults to false on a new instance, so an offer reads as not clippable until
	 * setCanClip(true) is called.
	 */
	private boolean canClip;

	public String getActiveDate() {
		return activeDate;
	}

	public void setActiveDate(String activeDate) {
		this.activeDate = activeDate;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getCopyright() {
		return copyright;
	}

	public void setCopyright(String copyright) {
		this.copyright = copyright;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getExpirationDate() {
		return expirationDate;
	}

	public void setExpirationDate(String expirationDate) {
		this.expirationDate = expirationDate;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOfferState() {
		return offerState;
	}

	public void setOfferState(String offerState) {
		this.offerState = offerState;
	}

	public String getSpecialHeading() {
		return specialHeading;
	}

	public void setSpecialHeading(String specialHeading) {
		this.specialHeading = specialHeading;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public boolean isCanClip() {
		return canClip;
	}

	public void setCanClip(boolean canClip) {
		this.canClip = canClip;
	}
}
