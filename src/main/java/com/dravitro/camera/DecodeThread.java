/*
 * Runs a looper thread that crops each preview frame it is sent, decodes it, and reports success
 * or failure to the callback's handler. Once its looper is ready it announces this with 1236. A
 * 1237 message carries a frame and 1239 ends the loop. The handler is static, so getHandler
 * returns whichever handler was created most recently.
 */
package com.dravitro.camera;

import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import tw.com.quickmark.sdk.Result;
import tw.com.quickmark.sdk.qmcore;

/**
 * This thread does all the heavy lifting of decoding the images.
 */
public class DecodeThread extends Thread implements Callback {

	private static final String TAG = DecodeThread.class.getSimpleName();

	private qmcore decoder;
	private static Handler handler;
	private int decodeFlags;
	private DecodeCallback callback;

	DecodeThread(DecodeCallback callback) {
		this.callback = callback;
		decoder = callback.getDecoder();
		// flags passed to the decoder
		decodeFlags = 28;
	}

	@Override
	public void run() {
		super.run();
		Looper.prepare();
		// The handler must exist before the readiness message goes out, because the receiver then
		// requests a frame addressed to this handler.
		handler = new Handler(this);
		Message message = Message.obtain(callback.getHandler(),
				1236);
		message.sendToTarget();
		Looper.loop();
		decoder = null;
		callback = null;
	}

	static Handler getHandler() {
		return handler;
	}

	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1237:
			byte[] frame = (byte[]) msg.obj;
			// arg1 and arg2 hold the camera resolution set by the preview callback, not the
			// display size.
			int width = msg.arg1;
			int height = msg.arg2;
			if (frame == null || frame.length == 0) {
				Log.e(TAG, "decode received a null or empty data buffer");
			} else {
				CroppedLuminanceSource source = CameraManager.getInstance().buildLuminanceSource(frame, width,
						height);
				byte[] dataForDecode = source.getCroppedData();
				Result result = decoder.decode(dataForDecode, source.getWidth(),
						source.getHeight(), 8, decodeFlags);
				if (callback == null) {
					break;
				}
				Handler handler = callback.getHandler();
				if (handler == null) {
					Log.e(TAG, "Decode thread alive while camera deactivated already");
					break;
				}
				Message dmsg;
				// A null result or empty text counts as a failure and is sent as 1235, which makes
				// the receiver request another frame. Otherwise 1234 carries the Result.
				if (result == null || result.getText().equals(""))
					dmsg = Message.obtain(handler,
							1235);
				else {
					dmsg = Message.obtain(handler,
							1234, result);
				}
				dmsg.sendToTarget();
			}
			break;
		case 1239:
			Looper.myLooper().quit();
			break;
		}
		return false;
	}
}
