/*
 * fetchOffers builds one of these for each offers fetch. page names the page wanted, pageSize the
 * records per page, and pageToken the stored key that goes with SAME, NEXT or PREVIOUS.
 */
package com.dravitro.mcommerce.model;

import com.dravitro.mobile.enums.OfferPage;

public final class OfferPageRequest 
{
    private int pageSize;
    /**
     * Left null for FIRST and NONE, because fetchOffers sets it only for the other three.
     */
    private String pageToken;
    private OfferPage page;
    
    public final int getPageSize() 
    {
        return pageSize;
    }

    public final void setPageSize(int pageSize) 
    {
        this.pageSize = pageSize;
    }

    public final String getPageToken() 
    {
        return pageToken;
    }

    public final void setPageToken(String pageToken) 
    {
        this.pageToken = pageToken;
    }
   
    public final OfferPage getPage()
    {
        return page;
    }

    public final void setPage(OfferPage page)
    {
        this.page = page;
    }
}
