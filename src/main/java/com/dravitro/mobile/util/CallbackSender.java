package com.dravitro.mobile.util;

import android.os.Handler;
import android.os.Message;

import com.dravitro.mobile.enums.ResponseStatus;
import com.dravitro.mobile.vo.BaseResponse;

/**
 * Static helpers that deliver a response object to a caller's Handler as Message.obj, so it is
 * handled on that Handler's thread.
 */
public class CallbackSender
{
	private static final String logTag = CallbackSender.class.getSimpleName();
	
	/**
	 * Send a callback to indicate the function was called at an invalid time.
	 * 
	 * @param callback Callback handler
	 * @param vo Response object with status and strings
	 */
	public static void sendInvalidSequence(Handler callback, BaseResponse vo)
	{
		// vo must not be null. It is changed in place, and the same instance is delivered.
		vo.setSuccess(false);
		vo.setResponseStatus(ResponseStatus.LIBRARY_CALL_INVALID_SEQUENCE);
		vo.setMessage(ResponseStatus.LIBRARY_CALL_INVALID_SEQUENCE.name());
		sendCallbackMessage(callback, vo);
	}

	/**
	 * Send a callback to indicate the library is not loaded.
	 * 
	 * @param callback Callback handler
	 * @param vo Response object with status and strings
	 */
	public static void sendLibraryNotLoaded(Handler callback, BaseResponse vo)
	{
		vo.setSuccess(false);
		vo.setResponseStatus(ResponseStatus.LIBRARY_NOT_LOADED);
		vo.setMessage(ResponseStatus.LIBRARY_NOT_LOADED.name());
		sendCallbackMessage(callback, vo);
	}

	/**
	 * Generic method to send out the provided object to the callback
	 * 
	 * @param callback The callback to send to
	 * @param object The object to send in the message
	 */
	public static void sendCallbackMessage(Handler callback, Object object)
	{
		// With a null callback, or when no message is obtained, the response is dropped and
		// nothing is queued.
		if (callback != null)
		{
			Message responseMsg = callback.obtainMessage();
			if (responseMsg != null)
			{
				LibraryLog.d(logTag, "sendCallbackMessage - Sending response message");
				responseMsg.obj = object;
				callback.sendMessage(responseMsg);
			}
		}
	}
}
