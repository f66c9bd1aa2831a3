package com.dravitro.mcommerce.model;

import com.dravitro.mobile.vo.BaseResponse;

public final class CountResponse extends BaseResponse
{
    private int total;

    public final int getTotal()
    {
        return this.total;
    }

    public final void setTotal(int val)
    {
        this.total = val;
    }

    /**
     * The argument is discarded. total starts at 0 until set.
     */
    public final void setIgnoredFlag(boolean ignored)
    {
        // do nothing
    }
}
