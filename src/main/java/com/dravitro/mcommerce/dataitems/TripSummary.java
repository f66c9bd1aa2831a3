/*
 * Mutable bean of trip-level totals that extends BaseResponse and is nested in CheckOutResponse.
 * Totals, tax and savings are held as strings, and the status and item count as ints. Accessors
 * only store and return fields.
 */
package com.dravitro.mcommerce.dataitems;

import com.dravitro.mobile.vo.BaseResponse;

import java.util.List;

public class TripSummary extends BaseResponse {

    /**
     * Plain int that starts at 0. Nothing here maps it to CheckOutStatus or to any other set of
     * values.
     */
    private int tripStatusNumber;

    /**
     * grossTotalFormatted and netTotalFormatted are separate strings, and the gap between them is
     * not derived here.
     */
    private String grossTotalFormatted;

    private String netTotalFormatted;

    /**
     * Set by the caller and not derived from displayItems, so the two can disagree.
     */
    private int numberItemsInCart;

    /**
     * Raw List with an unchecked element type, and the setter stores the caller's reference
     * without copying.
     */
    private List displayItems;

    private String taxDisclaimer;

    /**
     * The setter parameters below drop the Formatted suffix. JavaBeans property names come from
     * the accessor names, so setTargetedCouponSavingsFormatted still gives
     * targetedCouponSavingsFormatted.
     */
    private String targetedCouponSavingsFormatted;

    private String nonTargetedCouponSavingsFormatted;

    private String totalSavingsFormatted;

    private String taxFormatted;

    /**
     * Stored independently of netTotalFormatted and taxFormatted, and no sum of the two is checked
     * here.
     */
    private String netTotalWithTaxFormatted;

    public int getTripStatusNumber() {
        return this.tripStatusNumber;
    }

    public void setTripStatusNumber(int tripStatusNumber) {
        this.tripStatusNumber = tripStatusNumber;
    }

    public List getDisplayItems() {
        return this.displayItems;
    }

    public void setDisplayItems(List displayItems) {
        this.displayItems = displayItems;
    }

    public String getGrossTotalFormatted() {
        return this.grossTotalFormatted;
    }

    public void setGrossTotalFormatted(String grossTotalFormatted) {
        this.grossTotalFormatted = grossTotalFormatted;
    }

    public int getNumberItemsInCart() {
        return this.numberItemsInCart;
    }

    public void setNumberItemsInCart(int numberItemsInCart) {
        this.numberItemsInCart = numberItemsInCart;
    }

    public String getNetTotalFormatted() {
        return this.netTotalFormatted;
    }

    public void setNetTotalFormatted(String netTotalFormatted) {
        this.netTotalFormatted = netTotalFormatted;
    }

    public String getTaxDisclaimer() {
        return taxDisclaimer;
    }

    public void setTaxDisclaimer(String taxDisclaimer) {
        this.taxDisclaimer = taxDisclaimer;
    }

    public String getTargetedCouponSavingsFormatted() {
        return targetedCouponSavingsFormatted;
    }

    public void setTargetedCouponSavingsFormatted(String targetedCouponSavings) {
        this.targetedCouponSavingsFormatted = targetedCouponSavings;
    }

    public String getNonTargetedCouponSavingsFormatted() {
        return nonTargetedCouponSavingsFormatted;
    }

    public void setNonTargetedCouponSavingsFormatted(String nonTargetedCouponSavings) {
        this.nonTargetedCouponSavingsFormatted = nonTargetedCouponSavings;
    }

    public String getTotalSavingsFormatted() {
        return totalSavingsFormatted;
    }

    public void setTotalSavingsFormatted(String totalSavings) {
        this.totalSavingsFormatted = totalSavings;
    }

    public String getTaxFormatted() {
        return taxFormatted;
    }

    public void setTaxFormatted(String tax) {
        this.taxFormatted = tax;
    }

    public String getNetTotalWithTaxFormatted() {
        return netTotalWithTaxFormatted;
    }

    public void setNetTotalWithTaxFormatted(String netTotalWithTax) {
        this.netTotalWithTaxFormatted = netTotalWithTax;
    }

}
