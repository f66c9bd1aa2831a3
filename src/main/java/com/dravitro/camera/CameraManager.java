package com.dravitro.camera;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.ErrorCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * This object wraps the Camera service object and expects to be the only one
 * talking to it. The implementation encapsulates the steps needed to take
 * preview-sized images, which are used for both preview and decoding.
 */

public class CameraManager {

	static final String TAG = CameraManager.class.getSimpleName();

	/**
	 * Holds the single instance. It stays null until init is called.
	 */
	private static CameraManager instance;
	final CameraConfigManager configManager;
	Handler previewHandler;
	int previewMessage;
	Handler autoFocusHandler;
	int autoFocusMessage;

	private final PreviewCallback previewCallback;
	private final AutoFocusCallback autoFocusCallback;
	private Camera camera;
	private Rect framingRect;
	private boolean initialized;
	private boolean previewing;
	private final float density;

	private ErrorCallback errorCallback = null;

	/**
	 * Only the first call creates the instance. Later calls are ignored, including their
	 * errorCallback.
	 */
	public static void init(Context context,ErrorCallback errorCallback) {
		if (instance == null) {
			instance = new CameraManager(context,errorCallback);
		}
	}

	/**
	 * Gets the CameraManager singleton instance.
	 * 
	 */
	public static CameraManager getInstance() {
		return instance;
	}

	private CameraManager(Context context,ErrorCallback errorCallback) {
		this.configManager = new CameraConfigManager(context);
		previewCallback = new PreviewFrameCallback(this);
		autoFocusCallback = new AutoFocusCallbackHandler(this);
		this.camera = null;
		initialized = false;
		previewing = false;
		setErrorCallback(errorCallback);
		density = context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Opens the camera driver and initializes the hardware parameters.
	 * 
	 */
	public final void openDriver(SurfaceHolder holder) throws IOException {
		try {
			if (camera == null) {
				// Camera.open returns null when there is no back-facing camera. That case is
				// reported as an IOException.
				camera = Camera.open();
				if (camera == null) {
					throw new IOException();
				}
				camera.setErrorCallback(errorCallback);
				camera.setDisplayOrientation(90);
				camera.setPreviewDisplay(holder);

				// Camera values are read only on the first open. Later reopens reuse them and only
				// reapply the parameters.
				if (!initialized) {
					initialized = true;
					configManager.initFromCamera(camera);
				}
				configManager.applyParameters(camera);
			}
		} catch (IOException e) {
			// rethrow never returns. It sends the IOException on unchecked, and the throw keyword
			// only satisfies the compiler.
			throw CameraManager.<RuntimeException>rethrow(e);
		}
	}

	/**
	 * Closes the camera driver if still in use
	 * 
	 */
	public final void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	/**
	 * Asks the camera hardware to begin drawing preview frames to the screen.
	 * 
	 */
	public final boolean startPreview() {
		try {
			// The previewing flag stops a second startPreview call on a running preview.
			if (camera != null && !previewing) {
				camera.setErrorCallback(errorCallback);
				camera.startPreview();
				previewing = true;
			}
		} catch (RuntimeException re) {
			// the preview could not be started; report it as not previewing
			previewing = false;
		}

		return previewing;
	}

	/**
	 * Tells the camera to stop drawing preview frames.
	 * 
	 */
	public final void stopPreview() {
		if (camera != null && previewing) {
			camera.stopPreview();
			// Cancels a pending focus so no autofocus result arrives after the preview has
			// stopped.
			camera.cancelAutoFocus();
			if (previewHandler != null) {
				camera.setOneShotPreviewCallback(null);
			}
			camera.setErrorCallback(null);
			// With the handlers cleared, late frame and focus callbacks are dropped.
			previewHandler = null;
			autoFocusHandler = null;
			previewing = false;
		}
	}

	/**
	 * A single preview frame will be returned to the handler supplied. The data
	 * will arrive as byte[] in the message.obj field, with width and height
	 * encoded as message.arg1 and message.arg2, respectively. The message's
	 * what field is always 1237.
	 * 
	 * 
	 * @param handler
	 *            The handler to send the message to.
	 * @param message
	 *            Not used.
	 */
	public final void requestPreviewFrame(Handler handler, int message) {
		if (camera != null && previewing) {
			previewHandler = handler;
			// The message argument is ignored; DecodeThread always gets 1237.
			previewMessage = 1237;
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	public final void cancelPreviewFrame() {
		if (camera != null) {
			// Only the pending one-shot callback is cleared; previewHandler is left as it is.
			if (null != previewHandler) {
				camera.setOneShotPreviewCallback(null);
			}
		}
	}

	/**
	 * Asks the camera hardware to perform an autofocus. The result message's
	 * what field is always 1238.
	 * 
	 */
	public final void requestAutoFocus(Handler handler, int message) {
		if (camera != null && previewing) {
			autoFocusHandler = handler;
			autoFocusMessage = 1238;
			try {
				camera.autoFocus(autoFocusCallback);
			} catch (Exception e) {
				// autofocus failures are ignored
			}
		}
	}

	/**
	 * Builds a CroppedLuminanceSource over the framing rectangle of a preview
	 * frame.
	 * 
	 * @param data
	 *            The preview frame data
	 * @param width
	 *            The width in pixels of the preview frame
	 * @param height
	 *            The height in pixels of the preview frame
	 * @return A CroppedLuminanceSource containing a cropped portion of the
	 *         given frame data
	 */
	public final CroppedLuminanceSource buildLuminanceSource(byte[] data,
			final int width, final int height) {
		byte[] rotatedData = data;
		Rect rect;
		// The rectangle is computed once and cached, so later resolution changes do not update it.
		// Example: screen 1280x720, camera 640x480, density 2 gives frameWidth 400 and screen rect
		// 440..840 x 0..720. Scaled, that is camera rect 220..420 x 0..480.
		if (framingRect == null) {
			Size screenResolution = configManager.getScreenResolution();
			Size cameraResolution = configManager.getCameraResolution();

			// Adding 0.5 rounds density-scaled pixels to the nearest whole pixel.
			int frameWidth = (int) (200 * density + 0.5f);
			int frameHeight = screenResolution.height;
			int leftOffset = (screenResolution.width - frameWidth) / 2;
			int topOffset = (screenResolution.height - frameHeight) / 2;
			rect = new Rect(leftOffset, topOffset, leftOffset + frameWidth,
					topOffset + frameHeight);
			// Multiplying before dividing keeps integer precision.
			rect.left = rect.left * cameraResolution.width
					/ screenResolution.width;
			rect.right = rect.right * cameraResolution.width
					/ screenResolution.width;
			rect.top = rect.top * cameraResolution.height
					/ screenResolution.height;
			rect.bottom = rect.bottom * cameraResolution.height
					/ screenResolution.height;
			framingRect = rect;
		}

		rect = framingRect;
		int previewFormat = configManager.getPreviewFormat();
		String previewFormatString = configManager.getPreviewFormatName();
		// Only the leading Y plane is cropped; any other format throws.
		switch (previewFormat) {
		// These formats have the Y data up front, which is all that is needed.
		case PixelFormat.YCbCr_420_SP:
		case PixelFormat.YCbCr_422_SP:
			return new CroppedLuminanceSource(rotatedData, width, height,
					rect.left, rect.top, rect.width(), rect.height());
		default:
			// This variant also has all the Y data up front.
			if ("yuv420p".equals(previewFormatString)) {
				return new CroppedLuminanceSource(rotatedData, width, height,
						rect.left, rect.top, rect.width(), rect.height());
			}
		}
		throw new IllegalArgumentException("Unsupported picture format: "
				+ previewFormat + '/' + previewFormatString);
	}

	/**
	 * Also applies the callback to a camera that is already open.
	 */
	public final void setErrorCallback(ErrorCallback errorCallback) {
		this.errorCallback = errorCallback;
		if (camera != null) {
			camera.setErrorCallback(this.errorCallback);
		}
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
