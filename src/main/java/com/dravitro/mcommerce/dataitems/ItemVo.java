/*
 * Mutable bean for one cart item, with paired getters and setters that only store and return
 * fields, without checks or derived values. It sorts the item with an ItemBucket, keeps prices,
 * tax, savings and deposit amounts as strings, and marks taxability, age restriction and message
 * sound with booleans. AddItemResponse and RemoveItemResponse each carry one instance.
 */
package com.dravitro.mcommerce.dataitems;

import com.dravitro.mcommerce.enums.ItemBucket;

import java.util.List;

public class ItemVo {

	/**
	 * Null until set, because no default bucket is assigned.
	 */
	private ItemBucket itemBucket;
	private String itemId;
	private String rawUpc;
	private String displayUpc;
	private String description;
	private String priceDescription;

	/**
	 * Prices are strings, so no arithmetic or comparison happens here, and nothing keeps
	 * finalPrice, netPrice and regularPrice consistent with each other.
	 */
	private String finalPrice;
	private String netPrice;
	private String regularPrice;
	
	/**
	 * taxable and tax are independent, so setting taxable to false does not clear tax.
	 */
	private boolean taxable;
	private String tax;

	private boolean playMessageSound;
	private boolean ageRestricted;

	/**
	 * The four savings strings are stored separately, and totalSavings and aggregateSavings are
	 * not computed from the others here.
	 */
	private String targtedCouponSavings;
	private String linkedItemSavings;
	private String totalSavings;
	private String aggregateSavings;

	/**
	 * hasBottleDeposit is not tied to bottleDeposit or bottleDepositText, so a true flag with a
	 * null amount is allowed. The accessor isHasBottleDeposit gives the bean property name
	 * hasBottleDeposit.
	 */
	private boolean hasBottleDeposit;
	private String bottleDeposit;
	private String bottleDepositText;

	/**
	 * Starts at 0 until set. Nothing here counts items, so it holds whatever the caller stores.
	 */
	private int numItemsWithSameUpc;

	/**
	 * Raw List with no element type, so its contents are unchecked at compile time.
	 */
	private List displayItems;

	private String itemMessage;

	public ItemBucket getItemBucket() {
		return itemBucket;
	}

	public void setItemBucket(ItemBucket itemBucket) {
		this.itemBucket = itemBucket;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getRawUpc() {
		return rawUpc;
	}

	public void setRawUpc(String rawUpc) {
		this.rawUpc = rawUpc;
	}

	public String getDisplayUpc() {
		return displayUpc;
	}

	public void setDisplayUpc(String displayUpc) {
		this.displayUpc = displayUpc;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPriceDescription() {
		return priceDescription;
	}

	public void setPriceDescription(String priceDescription) {
		this.priceDescription = priceDescription;
	}

	public String getFinalPrice() {
		return finalPrice;
	}

	public void setFinalPrice(String finalPrice) {
		this.finalPrice = finalPrice;
	}

	public String getNetPrice() {
		return netPrice;
	}

	public void setNetPrice(String netPrice) {
		this.netPrice = netPrice;
	}

	public String getRegularPrice() {
		return regularPrice;
	}

	public void setRegularPrice(String regularPrice) {
		this.regularPrice = regularPrice;
	}

	public boolean isTaxable() {
		return taxable;
	}

	public void setTaxable(boolean taxable) {
		this.taxable = taxable;
	}

	public String getTax() {
		return tax;
	}

	public void setTax(String tax) {
		this.tax = tax;
	}

	public boolean isPlayMessageSound() {
		return playMessageSound;
	}

	public void setPlayMessageSound(boolean playMessageSound) {
		this.playMessageSound = playMessageSound;
	}

	public boolean isAgeRestricted() {
		return ageRestricted;
	}

	public void setAgeRestricted(boolean ageRestricted) {
		this.ageRestricted = ageRestricted;
	}

	public String getTargtedCouponSavings() {
		return targtedCouponSavings;
	}

	public void setTargtedCouponSavings(String targtedCouponSavings) {
		this.targtedCouponSavings = targtedCouponSavings;
	}

	public String getLinkedItemSavings() {
		return linkedItemSavings;
	}

	public void setLinkedItemSavings(String linkedItemSavings) {
		this.linkedItemSavings = linkedItemSavings;
	}

	public String getTotalSavings() {
		return totalSavings;
	}

	public void setTotalSavings(String totalSavings) {
		this.totalSavings = totalSavings;
	}

	public String getAggregateSavings() {
		return aggregateSavings;
	}

	public void setAggregateSavings(String aggregateSavings) {
		this.aggregateSavings = aggregateSavings;
	}

	public boolean isHasBottleDeposit() {
		return hasBottleDeposit;
	}

	public void setHasBottleDeposit(boolean hasBottleDeposit) {
		this.hasBottleDeposit = hasBottleDeposit;
	}

	public String getBottleDeposit() {
		return bottleDeposit;
	}

	public void setBottleDeposit(String bottleDeposit) {
		this.bottleDeposit = bottleDeposit;
	}

	public String getBottleDepositText() {
		return bottleDepositText;
	}

	public void setBottleDepositText(String bottleDepositText) {
		this.bottleDepositText = bottleDepositText;
	}

	public int getNumItemsWithSameUpc() {
		return numItemsWithSameUpc;
	}

	public void setNumItemsWithSameUpc(int numItemsWithSameUpc) {
		this.numItemsWithSameUpc = numItemsWithSameUpc;
	}

	public List getDisplayItems() {
		return displayItems;
	}

	/**
	 * Stores the caller's list reference rather than a copy, so later changes to that list show
	 * through getDisplayItems.
	 */
	public void setDisplayItems(List displayItems) {
		this.displayItems = displayItems;
	}

	public String getItemMessage() {
		return itemMessage;
	}

	public void setItemMessage(String itemMessage) {
		this.itemMessage = itemMessage;
	}

}
