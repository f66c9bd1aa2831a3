package com.dravitro.mcommerce.model;

import com.dravitro.mobile.vo.BaseResponse;

/**
 * visible starts false until it is set.
 */
public final class StatusFlagResponse extends BaseResponse
{
    private boolean visible = false;

    public StatusFlagResponse()
    {
        super();
    }

    public final boolean getVisible()
    {
        return this.visible;
    }

    public final void setVisible(boolean val)
    {
        this.visible = val;
    }
}
