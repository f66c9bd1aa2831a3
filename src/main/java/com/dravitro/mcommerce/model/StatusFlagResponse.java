package com.dravitro.mcommerce.model;

import com.dravitro.mobile.vo.BaseResponse;

/**
 * availabilityCheck starts false until it is set. It is true when the probe answers
 * isMCommerceServerAvailable.
 */
public final class StatusFlagResponse extends BaseResponse
{
    private boolean availabilityCheck = false;

    public StatusFlagResponse()
    {
        super();
    }

    public final boolean getAvailabilityCheck()
    {
        return this.availabilityCheck;
    }

    public final void setAvailabilityCheck(boolean val)
    {
        this.availabilityCheck = val;
    }
}
