/*
 * A BaseResponse that adds nothing beyond its success, message and status.
 */
package com.dravitro.mcommerce.model;

import com.dravitro.mobile.vo.BaseResponse;

public final class EmptyResponse extends BaseResponse
{
    public EmptyResponse()
    {
        super();
    }
}
