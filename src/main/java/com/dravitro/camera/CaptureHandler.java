package com.dravitro.camera;

import android.os.Handler;
import android.os.Message;

import tw.com.quickmark.sdk.Result;

/**
 * This class handles all the messaging which comprises the state machine for
 * capture.
 * Message codes: 1234 decode succeeded, 1235 decode failed, 1236 decode
 * thread ready, 1237 decode a frame, 1238 auto focus, 1239 quit.
 */
public final class CaptureHandler extends Handler {
	private DecodeCallback callback;
	private ResultState state;
	private DecodeThread decodeThread;

	public CaptureHandler(DecodeCallback callback) {
		this.callback = callback;
	}

	public final boolean startPreview() {
		if (CameraManager.getInstance().startPreview()) {
			// go straight on to decode
			state = ResultState.SUCCESS;
			return true;
		}
		return false;
	}

	public final void restartPreviewAndDecode() {
		// The first call starts the thread, which posts 1236 when ready; that message then
		// triggers requestPreviewAndFocus.
		if (state == ResultState.SUCCESS) {
			if (decodeThread == null) {
				decodeThread = new DecodeThread(callback);
				decodeThread.start();
			} else {
				// make sure the DecodeThread is ready
				if (null != DecodeThread.getHandler()) {
					requestPreviewAndFocus();
				}
			}

			// and resume preview
			state = ResultState.PREVIEW;
		}
	}

	public final void quit() {
		if (null != CameraManager.getInstance()) {
			CameraManager.getInstance().cancelPreviewFrame();
		}
		// stop the decode thread
		if (decodeThread != null) {
			if (DecodeThread.getHandler() != null) {
				// 1239 ends the decode thread's looper.
				Message quit = Message.obtain(DecodeThread.getHandler(), 1239);
				quit.sendToTarget();
			}
			decodeThread.interrupt();
			decodeThread = null;
		}
		// clear pending messages
		this.removeMessages(1234);
		this.removeMessages(1235);
		this.removeMessages(1236);
	}

	private void requestPreviewAndFocus() {
		if (decodeThread == null)
			return;
		CameraManager.getInstance().requestPreviewFrame(DecodeThread.getHandler(),
				1237);
		CameraManager.getInstance().requestAutoFocus(this, 1238);
	}

	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		case 1238:
			// only ask for autofocus if the camera is still active
			if (state == ResultState.PREVIEW) {
				CameraManager.getInstance().requestAutoFocus(this,
						1238);
			}
			break;
		case 1234:
			// State is set first so handleResult can call restartPreviewAndDecode.
			state = ResultState.SUCCESS;
			callback.handleResult((Result) message.obj);
			break;
		case 1236:
			requestPreviewAndFocus();
			break;
		case 1235:
			// A failed decode asks for the next frame.
			if (decodeThread != null) {
				state = ResultState.PREVIEW;
				CameraManager.getInstance().requestPreviewFrame(DecodeThread.getHandler(),
						1237);
			}
			break;
		}
	}

	public final synchronized void stop() {
		// Stops the preview before ending the decode thread.
		CameraManager.getInstance().stopPreview();
		// and stop the decode thread
		quit();
	}
}
