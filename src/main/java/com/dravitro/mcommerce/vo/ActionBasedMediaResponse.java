/*
 * Response bean extending BaseResponse that describes one offer by id, description, image URL and
 * sound URL, with a play-audio flag and a list of video options. Accessors only store and return
 * fields.
 */
package com.dravitro.mcommerce.vo;

import com.dravitro.mobile.vo.BaseResponse;

import java.util.List;

public class ActionBasedMediaResponse extends BaseResponse {
 
    /**
     * Long id that stays 0 until set.
     */
    private long offerId;
    
    /**
     * Independent of offerSoundUrl, so nothing here prevents true paired with a null sound URL.
     */
    private boolean playAudio;
    
    private String offerDescription;
    
    private String offerSoundUrl;
    
    private String offerImageUrl;
    
    /**
     * Raw List with an unchecked element type, and the setter keeps the caller's reference.
     */
    private List videoMediaOptions;

    public long getOfferId() {
        return offerId;
    }

    public void setOfferId(long offerId) {
        this.offerId = offerId;
    }

    public boolean isPlayAudio() {
        return playAudio;
    }

    public void setPlayAudio(boolean playAudio) {
        this.playAudio = playAudio;
    }

    public String getOfferDescription() {
        return offerDescription;
    }

    public void setOfferDescription(String offerDescription) {
        this.offerDescription = offerDescription;
    }

    public String getOfferSoundUrl() {
        return offerSoundUrl;
    }

    public void setOfferSoundUrl(String offerSoundUrl) {
        this.offerSoundUrl = offerSoundUrl;
    }

    public String getOfferImageUrl() {
        return offerImageUrl;
    }

    public void setOfferImageUrl(String offerImageUrl) {
        this.offerImageUrl = offerImageUrl;
    }

    public List getVideoMediaOptions() {
        return videoMediaOptions;
    }

    public void setVideoMediaOptions(List videoMediaOptions) {
        this.videoMediaOptions = videoMediaOptions;
    }

}
