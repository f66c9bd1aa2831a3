/*
 * Holds the parsed result of one offer-list request. It adds the customer id, the media list and
 * the paging links to the BaseResponse success, message and status.
 */
package com.dravitro.mrewards.model;

import com.dravitro.mobile.vo.BaseResponse;

import java.util.List;

/**
 * POJO for RewardsMedia </br>
 * Internal transient object. Not part of public interface.</br>
 * 
 * 
 */
public final class RewardsMediaResponse extends BaseResponse { //NO_UCD

    private long customerId;

    /**
     * Untyped List, passed through unchanged into the public rewards response.
     */
    private List rewardsMedia;

    /**
     * Null means no next page. The rewards handler copies both links into its paging state and
     * flags hasNextPage or hasPreviousPage only when the link is non-null.
     */
    private String nextPageLink;

    private String previousPageLink;

    public final long getCustomerId() {
        return customerId;
    }

    public final void setCustomerId(long value) {
        this.customerId = value;
    }

    public final List getRewardsMedia() {
        return rewardsMedia;
    }

    public final void setRewardsMedia(List value) {
        this.rewardsMedia = value;
    }

    public final String getNextPageLink() {
        return nextPageLink;
    }

    public final void setNextPageLink(String value) {
        nextPageLink = value;
    }

    public final String getPreviousPageLink() {
        return previousPageLink;
    }

    public final void setPreviousPageLink(String value) {
        previousPageLink = value;
    }

}
