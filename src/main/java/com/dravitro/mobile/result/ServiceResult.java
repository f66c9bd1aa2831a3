/*
 * A mutable holder that pairs a Handler with a message, a ResponseStatus and an arbitrary payload.
 * Every field starts null and is filled through setters, with no check that the fields agree with
 * one another.
 */
package com.dravitro.mobile.result;

import android.os.Handler;

import com.dravitro.mobile.enums.ResponseStatus;

public final class ServiceResult {
	
	private Handler handler;
	
	private String message;
	
	private ResponseStatus status;
	
	/**
	 * Typed as Object, so a reader must cast it to whatever type the producer stored.
	 */
	private Object payload;

	/**
	 * @return The {@link Handler} object
	 */
	public final Handler getHandler() {
		return handler;
	}

	/**
	 * Sets the {@link Handler} object
	 * @param handler
	 */
	public final void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * @return The string message
	 */
	public final String getMessage() {
		return message;
	}

	/**
	 * Sets the string message
	 * @param message The string message
	 */
	public final void setMessage(String message) {
		this.message = message;
	}

	/**
	 * @return The payload object
	 */
	public final Object getPayload() {
		return payload;
	}

	/**
	 * Sets the payload object
	 * @param payload The Payload object
	 */
	public final void setPayload(Object payload) {
		this.payload = payload;
	}

	/**
	 * @return The status of the response
	 */
	public final ResponseStatus getStatus() {
		return status;
	}

	/**
	 * Sets the status of the response
	 * @param status - ResponseStatus object
	 */
	public final void setStatus(ResponseStatus status) {
		this.status = status;
	}
}
