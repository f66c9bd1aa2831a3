/*
 * Passes an autofocus result from the camera to the handler stored on the manager as a Boolean in
 * a message. It serves only one reply per request, because it clears that handler afterwards.
 */
package com.dravitro.camera;

import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.os.Message;

final class AutoFocusCallbackHandler implements AutoFocusCallback {
	private CameraManager cameraManager;

	AutoFocusCallbackHandler(CameraManager cameraManager) {
		this.cameraManager = cameraManager;
	}

	public final void onAutoFocus(boolean success, Camera camera) {
		if (cameraManager.autoFocusHandler != null) {
			Message message = cameraManager.autoFocusHandler.obtainMessage(
					cameraManager.autoFocusMessage, Boolean.valueOf(success));
			// The reply is held back one second. A receiver that asks for focus again on each
			// reply therefore retries at most once a second.
			cameraManager.autoFocusHandler.sendMessageDelayed(message, 1000L);
			cameraManager.autoFocusHandler = null;
		}
	}
}
