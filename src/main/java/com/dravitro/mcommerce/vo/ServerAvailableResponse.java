/*
 * BaseResponse plus one availability flag that is false until set.
 */
package com.dravitro.mcommerce.vo;

import com.dravitro.mobile.vo.BaseResponse;

public class ServerAvailableResponse extends BaseResponse {
	private boolean mCommerceServerAvailable;

	/**
	 * The two leading capitals keep the JavaBeans property name as MCommerceServerAvailable,
	 * without decapitalizing it.
	 */
	public boolean isMCommerceServerAvailable() {
		return mCommerceServerAvailable;
	}

	public void setMCommerceServerAvailable(boolean mCommerceServerAvailable) {
		this.mCommerceServerAvailable = mCommerceServerAvailable;
	}
	

}
