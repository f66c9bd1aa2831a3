package com.dravitro.mcommerce.model;

import com.dravitro.mobile.vo.BaseResponse;

public final class CountResponse extends BaseResponse
{
    private int tripStatusNumber;

    public final int getTripStatusNumber()
    {
        return this.tripStatusNumber;
    }

    public final void setTripStatusNumber(int val)
    {
        this.tripStatusNumber = val;
    }

    /**
     * The argument is discarded. tripStatusNumber starts at 0 until set.
     */
    public final void setIgnoredFlag(boolean ignored)
    {
        // do nothing
    }
}
