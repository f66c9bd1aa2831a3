/*
 * Carries the same paging flags as GetOffersResponse for rewards, but keeps the customer id as a
 * long rather than a string.
 */
package com.dravitro.mrewards.vo;

import com.dravitro.mobile.vo.BaseResponse;

import java.util.List;

/**
 * A page of reward offers sent to the app, with whether a next and a previous page can be asked for.
 */
public class MRewardsResponse extends BaseResponse {

	private boolean hasNextPage;
	private boolean hasPreviousPage;
	/**
	 * A primitive long, so it reads 0 until set and can never be null.
	 */
	private long customerId;
	/**
	 * Raw List, so nothing here fixes the element type; both page flags also default to false
	 * until set.
	 */
	private List rewardsMedia;

	public boolean isHasNextPage() {
		return hasNextPage;
	}

	public void setHasNextPage(boolean hasNextPage) {
		this.hasNextPage = hasNextPage;
	}

	public boolean isHasPreviousPage() {
		return hasPreviousPage;
	}

	public void setHasPreviousPage(boolean hasPreviousPage) {
		this.hasPreviousPage = hasPreviousPage;
	}

	public long getCustomerId() {
		return customerId;
	}

	public void setCustomerId(long customerId) {
		this.customerId = customerId;
	}

	public List getRewardsMedia() {
		return rewardsMedia;
	}

	public void setRewardsMedia(List rewardsMedia) {
		this.rewardsMedia = rewardsMedia;
	}
}
