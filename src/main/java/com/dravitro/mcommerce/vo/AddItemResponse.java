/*
 * BaseResponse plus one ItemVo and a repeatScan flag that is false until set. RemoveItemResponse
 * has the same two fields.
 */
package com.dravitro.mcommerce.vo;

import com.dravitro.mcommerce.dataitems.ItemVo;
import com.dravitro.mobile.vo.BaseResponse;

public class AddItemResponse extends BaseResponse{

	private ItemVo itemVo;
	private boolean repeatScan;
	public ItemVo getItemVo() {
		return itemVo;
	}
	public void setItemVo(ItemVo itemVo) {
		this.itemVo = itemVo;
	}
	public boolean isRepeatScan() {
		return repeatScan;
	}
	public void setRepeatScan(boolean repeatScan) {
		this.repeatScan = repeatScan;
	}
	
}
