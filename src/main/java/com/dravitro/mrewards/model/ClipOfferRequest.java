package com.dravitro.mrewards.model;

/**
 * POJO for clip offer request</br> Internal transient object. Not part of public interface.</br>
 * 
 * 
 */
public final class ClipOfferRequest {

    /**
     * Clip link looked up in MobileRewards.clipOfferLinks by the requested media id.
     */
    private String link;

    public final String getLink() {
        return link;
    }

    public final void setLink(String value) {
        this.link = value;
    }

}
