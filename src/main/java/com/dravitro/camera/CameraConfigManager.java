/*
 * Works out the screen size and a camera preview size once, then applies that size and some fixed
 * settings to the camera. initFromCamera must run before applyParameters or any getter, since it
 * fills every field they read. The preview size is chosen in this order: the smallest supported
 * size of at least 800x600, else the supported size nearest the screen, else the screen size
 * rounded down to multiples of 8.
 */
package com.dravitro.camera;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.util.List;

public class CameraConfigManager {
	private static final String tag = CameraConfigManager.class.getSimpleName();
	private final Context context;
	private int previewFormat;
	private String previewFormatName;
	private Size screenResolution;
	private Size cameraResolution;

	CameraConfigManager(Context context) {
		this.context = context;
	}

	/**
	 * Reads, one time, values from the camera that are needed by the app.
	 */
	final void initFromCamera(Camera camera) {
		Camera.Parameters parameters = camera.getParameters();
		previewFormat = parameters.getPreviewFormat();
		previewFormatName = parameters.get("preview-format");
		Log.i(tag, "Default preview format: " + previewFormat + '/'
				+ previewFormatName);
		WindowManager manager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = manager.getDefaultDisplay();
		// Width and height are read swapped from the display, so a display reporting 480x800 gives
		// a screen size of 800x480.
		int width = display.getHeight();
		int height = display.getWidth();
		screenResolution = camera.new Size(width, height);
		Log.i(tag, "Screen resolution: " + screenResolution);
		Size screenResolutionForCamera = screenResolution;

		Camera.Parameters cameraParameters = camera.getParameters();
		List<Size> previewSizes = cameraParameters
				.getSupportedPreviewSizes();
		Size previewSize = null;
		// An empty list skips the search and falls through to the rounded screen size below.
		if (0 != previewSizes.size()) {
			previewSize = findBestPreviewSize(previewSizes,
					screenResolutionForCamera);
		}
		if (previewSize == null) {
			// Shifting right then left by 3 clears the low three bits, which rounds down to a
			// multiple of 8, so 854 becomes 848.
			previewSize = camera.new Size((screenResolutionForCamera.width >> 3) << 3,
					(screenResolutionForCamera.height >> 3) << 3);
		}
		cameraResolution = previewSize;
		Log.i(tag, "Camera resolution: " + cameraResolution);
	}

	/**
	 * Sets the camera up to take preview images which are used for both preview
	 * and decoding.
	 */
	final void applyParameters(Camera camera) {
		Camera.Parameters parameters = camera.getParameters();
		Log.i(tag, "Setting preview size: " + cameraResolution);
		parameters.setPreviewSize(cameraResolution.width,
				cameraResolution.height);
		// Flash is forced off, and zoom is set to step 2 only when the camera reports at least two
		// zoom steps.
		parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		if (parameters.isZoomSupported()
				&& 2 <= parameters.getMaxZoom()) {
			parameters.setZoom(2);
		}
		// None of the changes above reach the camera until this call, so they take effect
		// together.
		camera.setParameters(parameters);
	}

	final Size getCameraResolution() {
		return cameraResolution;
	}

	final Size getScreenResolution() {
		return screenResolution;
	}

	final int getPreviewFormat() {
		return previewFormat;
	}

	final String getPreviewFormatName() {
		return previewFormatName;
	}

	/**
	 * Given list of preview size, returns an appropriate size: the smallest
	 * one of at least 800x600, or else the one closest to the screen
	 * resolution.
	 */
	private static Size findBestPreviewSize(List<Size> supportedPreviewSizes,
			Size screenResolution) {
		Size bestSize = null;
		// This pass prefers an acceptable size over an unacceptable one, and among acceptable
		// sizes it keeps the smaller area. For 640x480, 1280x720, 1024x768 it ends at 1024x768,
		// because 786432 is less than 921600.
		for (int i = 0; i < supportedPreviewSizes.size(); i++) {
			Size newSize = supportedPreviewSizes.get(i);
			// The caller passes only a non-empty list, so the first element always sets bestSize.
			if (bestSize == null) {
				bestSize = newSize;
			} else {
				if (isAcceptableSize(newSize) && !isAcceptableSize(bestSize)) {
					bestSize = newSize;
				} else if (isAcceptableSize(newSize)
						&& isAcceptableSize(bestSize)) {
					if ((newSize.width * newSize.height) < (bestSize.width * bestSize.height)) {
						bestSize = newSize;
					}
				}
			}
		}

		// If no size is large enough, take the one closest to the screen
		// resolution.
		if (!isAcceptableSize(bestSize)) {
			// Holds the smallest width-plus-height difference seen so far, starting above any real
			// value.
			int bestIndex = Integer.MAX_VALUE;

			for (Size size : supportedPreviewSizes) {
				int delta = Math.abs(size.width
						- screenResolution.width)
						+ Math.abs(size.height - screenResolution.height);

				// With <=, a later size with an equal delta replaces an earlier one. For a screen
				// of 800x480, 640x480 gives 160 and 720x480 gives 80, so 720x480 wins.
				if (delta <= bestIndex) {
					bestIndex = delta;
					bestSize = size;
				}
			}
		}
		Log.i("PreviewSize", "Supported Size. " + "Width: " + bestSize.width
				+ "height : " + bestSize.height);
		return bestSize;
	}

	private static boolean isAcceptableSize(Size size) {
		// Both bounds are inclusive, so exactly 800x600 is acceptable.
		return (size.width >= 800) && size.height >= 600;
	}
}
