/*
 * A BaseResponse whose isResumeTrip always returns false, with no field behind it.
 */
package com.dravitro.mcommerce.model;

import com.dravitro.mobile.vo.BaseResponse;

public final class StaticFlagResponse extends BaseResponse{

    public StaticFlagResponse()
    {
        super();
    }
    
    public final boolean isResumeTrip()
    {
        return false;
    }
}
