/*
 * Forwards one camera preview frame to the handler stored on the manager, with the camera
 * resolution as arg1 and arg2.
 */
package com.dravitro.camera;

import android.hardware.Camera;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.os.Message;
import android.util.Log;

final class PreviewFrameCallback implements PreviewCallback {

	private CameraManager cameraManager;

	PreviewFrameCallback(CameraManager cameraManager) {
		this.cameraManager = cameraManager;
	}

	public final void onPreviewFrame(byte[] data, Camera camera) {
		if (cameraManager.previewHandler == null) {
			Log.i(CameraManager.TAG, "Got preview callback, but no handler for it");
			return;
		}
		Size cameraResolution = cameraManager.configManager.getCameraResolution();
		Message message = cameraManager.previewHandler.obtainMessage(
				cameraManager.previewMessage, cameraResolution.width,
				cameraResolution.height, data);
		message.sendToTarget();
		// Clearing the handler means a new requestPreviewFrame must set it again, so each request
		// yields at most one frame message.
		cameraManager.previewHandler = null;
	}
}
