/*
 * Declares no members and adds only a distinct type to BaseResponse.
 */
package com.dravitro.mcommerce.vo;

import com.dravitro.mobile.vo.BaseResponse;

public class SettingsResponse extends BaseResponse{
}
