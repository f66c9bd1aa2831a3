/*
 * Trip-start response bean extending BaseResponse with two flags and a store id, all stored as
 * plain values.
 */
package com.dravitro.mcommerce.vo;

import com.dravitro.mobile.vo.BaseResponse;

public class StartTripResponse extends BaseResponse{
    /**
     * The = false initializers match Java's boolean default, and storeId likewise starts at 0.
     */
    private boolean deliVisionAvailable = false;
    private boolean isResumeTrip = false;
    private int storeId;

    public boolean isDeliVisionAvailable() {
        return deliVisionAvailable;
    }

    public void setDeliVisionAvailable(boolean deliVisionAvailable) {
        this.deliVisionAvailable = deliVisionAvailable;
    }

    /**
     * The accessors isResumeTrip and setResumeTrip give the property name resumeTrip.
     */
    public boolean isResumeTrip() {
        return isResumeTrip;
    }

    public void setResumeTrip(boolean isResumeTrip) {
        this.isResumeTrip = isResumeTrip;
    }

    public int getStoreId() {
        return storeId;
    }

    public void setStoreId(int storeId) {
        this.storeId = storeId;
    }

}
