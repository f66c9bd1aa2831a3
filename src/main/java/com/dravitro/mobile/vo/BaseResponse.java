/*
 * Plain holder of the outcome shared by every callback object; success and responseStatus are set
 * separately, so a scanner-ready event arrives with success false and status SCAN_ENGINE_READY.
 */
package com.dravitro.mobile.vo;

import com.dravitro.mobile.enums.ResponseStatus;

/**
 * Common part of every response sent to the app: the success flag, the status and its message.
 */
public class BaseResponse {

	private boolean success;
	private ResponseStatus responseStatus;
	/**
	 * Null until set; nothing here derives it from the status.
	 */
	private String message;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public ResponseStatus getResponseStatus() {
		return responseStatus;
	}

	public void setResponseStatus(ResponseStatus responseStatus) {
		this.responseStatus = responseStatus;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
