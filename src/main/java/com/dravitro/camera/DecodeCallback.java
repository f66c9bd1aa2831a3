/*
 * Lets the capture code obtain a decoder and a reply handler, and receive decoded results.
 */
package com.dravitro.camera;

import android.os.Handler;

import tw.com.quickmark.sdk.Result;
import tw.com.quickmark.sdk.qmcore;

public interface DecodeCallback {
	public qmcore getDecoder();
	public Handler getHandler();
	public void handleResult(Result result);
}
