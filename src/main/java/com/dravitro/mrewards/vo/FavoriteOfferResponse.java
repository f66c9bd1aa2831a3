/*
 * Favorite reply type that adds nothing to the BaseResponse it inherits.
 */
package com.dravitro.mrewards.vo;

import com.dravitro.mobile.vo.BaseResponse;

public class FavoriteOfferResponse extends BaseResponse {
}
