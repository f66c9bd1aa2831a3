/*
 * The offers reply as handleMessage in MobileCommerceMedia receives it. On success, handleMessage
 * stores the two page keys in the paginator and copies the other fields into a GetOffersResponse
 * for the caller. On failure, only the message, status and success flag are passed on.
 */
package com.dravitro.mcommerce.model;

import com.dravitro.mobile.vo.BaseResponse;

import java.util.List;

public final class GetOffersInternal extends BaseResponse
{
    /**
     * Raw List, passed unchanged to GetOffersResponse.setOfferMedia.
     */
    private List offerMedia;
    private String weekending;
    private String customerId;
    /**
     * handleMessage sets hasNextPage on the caller's response only when this is non-null, and
     * keeps it as the token for the next NEXT fetch.
     */
    private String nextPageKey;
    /**
     * Likewise drives hasPreviousPage and becomes the token for a PREVIOUS fetch.
     */
    private String previousPageKey;
    
    public final List getOfferMedia()
    {
        return this.offerMedia;
    }

    public final void setOfferMedia(List list)
    {
        this.offerMedia = list;
    }

    public final String getWeekending()
    {
        return this.weekending;
    }

    public final void setWeekending(String str)
    {
        this.weekending = str;
    }

    public final String getCustomerId()
    {
        return this.customerId;
    }

    public final void setCustomerId(String str)
    {
        this.customerId = str;
    }

    public final String getNextPageKey() 
    {
        return nextPageKey;
    }

    public final void setNextPageKey(String nextPageKey) 
    {
        this.nextPageKey = nextPageKey;
    }
    public final String getPreviousPageKey() 
    {
        return previousPageKey;
    }

    public final void setPreviousPageKey(String previousPageKey) 
    {
        this.previousPageKey = previousPageKey;
    }
    
}
