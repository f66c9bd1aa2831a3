/*
 * Carries one offer-list fetch to the parser. It holds pageSize, which the rewards code fills with
 * the chosen category or the all-offers value, plus the page direction.
 */
package com.dravitro.mrewards.model;

import com.dravitro.mobile.enums.OfferPage;

/**
 * POJO for Page Request</br> Internal transient object. Not part of public interface.</br>
 * 
 * 
 */
public final class PageRequest {

    private int pageSize;

    /**
     * Set only for SAME, NEXT or PREVIOUS; it stays null for FIRST and NONE.
     */
    private String pageLink;

    private OfferPage page;

    public final int getPageSize() {
        return pageSize;
    }

    public final void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public final String getPageLink() {
        return pageLink;
    }

    public final void setPageLink(String pageLink) {
        this.pageLink = pageLink;
    }

    public final OfferPage getPage() {
        return page;
    }

    public final void setPage(OfferPage page) {
        this.page = page;
    }
}
