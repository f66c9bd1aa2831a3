/*
 * Declares no members, so it carries only what BaseResponse holds, under its own type.
 */
package com.dravitro.mcommerce.vo;

import com.dravitro.mobile.vo.BaseResponse;

public class AddCouponToTripResponse extends BaseResponse {

}
