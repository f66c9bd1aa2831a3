/*
 * Cart snapshot bean extending BaseResponse. It holds the net totals, savings, tax and disclaimer
 * as strings, a tax-support flag, and a list of items.
 */
package com.dravitro.mcommerce.vo;

import com.dravitro.mobile.vo.BaseResponse;

import java.util.List;

public class GetShoppingCartResponse extends BaseResponse {
	
	private String netTotal;
	private String netTotalWithTax;
	private String totalSavings;
	private String targetedCouponSavings;
	/**
	 * The field is named isTaxSupported, but the accessors are isTaxSupported and setTaxSupported,
	 * so the bean property name is taxSupported.
	 */
	private boolean isTaxSupported;
	/**
	 * Stored apart from isTaxSupported and netTotalWithTax. Nothing here clears tax when support
	 * is false or checks the sum.
	 */
	private String tax;
	private String taxDisclaimer;
	/**
	 * Raw List with an unchecked element type, kept by reference from the setter.
	 */
	private List itemVos;
	
	public String getNetTotal() {
		return netTotal;
	}
	public void setNetTotal(String netTotal) {
		this.netTotal = netTotal;
	}
	public String getNetTotalWithTax() {
		return netTotalWithTax;
	}
	public void setNetTotalWithTax(String netTotalWithTax) {
		this.netTotalWithTax = netTotalWithTax;
	}
	public String getTotalSavings() {
		return totalSavings;
	}
	public void setTotalSavings(String totalSavings) {
		this.totalSavings = totalSavings;
	}
	public String getTargetedCouponSavings() {
		return targetedCouponSavings;
	}
	public void setTargetedCouponSavings(String targetedCouponSavings) {
		this.targetedCouponSavings = targetedCouponSavings;
	}
	public boolean isTaxSupported() {
		return isTaxSupported;
	}
	public void setTaxSupported(boolean isTaxSupported) {
		this.isTaxSupported = isTaxSupported;
	}
	public String getTax() {
		return tax;
	}
	public void setTax(String tax) {
		this.tax = tax;
	}
	public String getTaxDisclaimer() {
		return taxDisclaimer;
	}
	public void setTaxDisclaimer(String taxDisclaimer) {
		this.taxDisclaimer = taxDisclaimer;
	}
	public List getItemVos() {
		return itemVos;
	}
	public void setItemVos(List itemVos) {
		this.itemVos = itemVos;
	}

}
