/*
 * BaseResponse plus a repeatScan flag, false until set, and one ItemVo. The fields match
 * AddItemResponse but are declared in reverse order.
 */
package com.dravitro.mcommerce.vo;

import com.dravitro.mcommerce.dataitems.ItemVo;
import com.dravitro.mobile.vo.BaseResponse;

public class RemoveItemResponse extends BaseResponse{
	
	private boolean repeatScan;
	private ItemVo itemVo;
	
	public boolean isRepeatScan() {
		return repeatScan;
	}
	public void setRepeatScan(boolean repeatScan) {
		this.repeatScan = repeatScan;
	}
	public ItemVo getItemVo() {
		return itemVo;
	}
	public void setItemVo(ItemVo itemVo) {
		this.itemVo = itemVo;
	}
}
