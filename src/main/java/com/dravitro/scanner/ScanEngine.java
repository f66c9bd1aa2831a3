/*
 * Drives a BarCodeReader decoder through licensing, reader setup and decode result delivery.
 * loadLibraries starts a ScannerInitTask that calls back onLicenseInit with this object as
 * listener. With a valid license, or when demo days remain, that callback runs createScanEngine,
 * which opens the reader, chooses a preview size, registers this object for decode and error
 * callbacks, and reports SCAN_ENGINE_READY to the event handler. startDecoding then attaches the
 * SurfaceView holder, and surfaceCreated starts decoding according to the shared state field.
 * onDecodeComplete turns each result into a ScannerDecodeResponse posted to the result handler,
 * which stopDecoding and release clear.
 */
package com.dravitro.scanner;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dravitro.mcommerce.enums.Symbology;
import com.dravitro.mobile.enums.ResponseStatus;
import com.dravitro.mobile.util.LibraryLog;
import com.dravitro.scanner.vo.ScannerDecodeResponse;
import com.zalvidor.license.LicenseCallback;
import com.zalvidor.adc.decoder.BarCodeReader;
import com.zalvidor.adc.decoder.BarCodeReader.DecodeCallback;
import com.zalvidor.adc.decoder.BarCodeReader.ErrorCallback;
import com.zalvidor.adc.decoder.BarCodeReader.Parameters;
import com.zalvidor.adc.decoder.BarCodeReader.Size;

import java.io.IOException;
import java.util.List;

public class ScanEngine implements SurfaceHolder.Callback, LicenseInitListener, LicenseCallback, DecodeCallback, ErrorCallback {

	private static String TAG = ScanEngine.class.getSimpleName();

	/**
	 * Receives engine and license status messages through
	 * BarcodeScanner.sendScannerEventCallbackMessage; set by loadLibraries and cleared by release.
	 */
	private Handler eventHandler;
	/**
	 * Receives one Message per decode outcome; while null, results are built but dropped.
	 */
	private Handler resultHandler;
	private Context context;
	/**
	 * Becomes true only at the end of a successful createScanEngine; release clears it.
	 */
	private boolean ready = false;
	private BarCodeReader reader = null;
	private SurfaceView surfaceView = null;
	private SurfaceHolder surfaceHolder = null;
	/**
	 * When true, onDecodeComplete leaves the reader running after a successful read instead of
	 * calling stopDecode.
	 */
	private boolean handsFree = false;
	/**
	 * Selects surface-driven start in startDecoding; when false, hands-free decoding starts at
	 * once without a preview display.
	 */
	private static boolean useSurface = true;
	// decode state: 0 idle, 1 triggered, 2 hands-free, -1 disabled
	private int state = 0;
	
	public final boolean isReady() {
		return ready;
	}

	/**
	 * Stores the handler and context, then runs ScannerInitTask asynchronously; the reader is
	 * created later from the license callback chain, not here, and an exception while starting the
	 * task is only logged.
	 */
	public final void loadLibraries(final Context contextRef, String licenseManagerURL, final Handler eventHandler) {
		this.eventHandler = eventHandler;
		this.context = contextRef;

		try {
			new ScannerInitTask(this, this.eventHandler, contextRef,licenseManagerURL).execute("");
		} catch (Exception ex) {
			LibraryLog.e(TAG,
					"Exception loading Moto libraries and checking license: "
							+ ex.getMessage());
		}

	}

	/**
	 * Stops an active decode but keeps the reader open for reuse; dropping the result handler
	 * makes later decode callbacks post nothing.
	 */
	public final void stopDecoding() {
		if (reader != null) {
			reader.stopDecode();
		}
		resultHandler = null;
	}

	/**
	 * Frees the native reader and both handlers, so the next startDecoding has to recreate the
	 * reader through createScanEngine.
	 */
	public final void release() {
		if (reader != null) {
			reader.release();
			reader = null;
		}
		resultHandler = null;
		eventHandler = null;
		ready = false;
	}

	/**
	 * Creates the reader lazily, ends any earlier decode, then enters hands-free state 2; with
	 * useSurface the decode itself only begins in surfaceCreated once the holder callback fires.
	 */
	public final void startDecoding(final SurfaceView _surface,
			final Handler _resultHandler) {
		state = 0;
		this.resultHandler = _resultHandler;
		this.surfaceView = _surface;

		LibraryLog.d(TAG, "startDecoding");

		try {

			if (reader == null) {
				createScanEngine();
			}
			// createScanEngine leaves reader null on failure and has already reported
			// SCAN_ENGINE_NOT_AVAILABLE, so nothing more is done.
			if (reader == null) {
				return;
			}

			if (endDecoding() != 0) {
				return;
			}

			boolean pass = true;
			handsFree = true;
			// State 2 tells surfaceCreated to call startHandsFreeDecode rather than startDecode.
			state = 2;

			if (useSurface) {
				surfaceHolder = surfaceView.getHolder();

				// Registering this object routes surface creation to surfaceCreated, which binds
				// the preview and starts decoding.
				surfaceHolder.addCallback(this);

				surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

			} else {
				// A return of 0 counts as success; any other value takes the failure branch below.
				pass = (reader.startHandsFreeDecode() == 0);

			}

			if (!pass) {
				endDecoding();
				LibraryLog.e(TAG, "startHandFree FAILED");
				return;
			}
			LibraryLog.d(TAG, "HandsFree decoding");

		} catch (Exception ex) {
			LibraryLog.e(TAG,
					"Exception in startDecoding: " + ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * True only when both dimensions reach 800x600; for example 1024x576 fails on height.
	 */
	private static boolean isAtLeastMinSize(Size s) {
		// We will consider minimum size of 800x600.
		if (s.width >= 800 && s.height >= 600) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Synchronized because it is reached from the init task's background thread through
	 * onLicenseInit as well as from startDecoding. It opens the reader only if none exists, but
	 * reapplies all settings each time.
	 */
	private synchronized void createScanEngine() {
		try {
			if (this.reader == null) {

				reader = BarCodeReader.open(context);

				if (this.reader == null) {
					LibraryLog.e(TAG, "open back-facing camera failed");
					BarcodeScanner
							.sendScannerEventCallbackMessage(
									this.eventHandler,
									false,
									ResponseStatus.SCAN_ENGINE_NOT_AVAILABLE,
									"Scanner not available.");
					return;
				}
			}

			if (this.reader != null) {
				// decoder parameters set by id
				this.setReaderParameter(137, 10);
				this.setReaderParameter(402, 0);

				// Successful and failed decodes arrive in onDecodeComplete, and reader errors
				// arrive in onError.
				reader.setDecodeCallback(this);

				reader.setErrorCallback(this);

				final BarCodeReader readerLocal = reader;
				// Set Resolution to 800x600 or next closest
				Parameters p = reader.getParameters();

				List<Size> sizes = p.getSupportedPreviewSizes();

				Size suggestedSize = null;

				// Prefers the smallest area among sizes meeting the minimum and otherwise keeps
				// the first size listed. Example: 640x480, 1280x720, 1024x768 gives 640x480, then
				// 1280x720 (meets the minimum), then 1024x768 (786432 < 921600). An empty list
				// leaves suggestedSize null, so the log below throws and the catch reports the
				// engine unavailable.
				for (int i = 0; i < sizes.size(); i++) {
					Size s = sizes.get(i);
					Log.i("PreviewSize", "Supported Size. Width: " + s.width
							+ "height : " + s.height);

					if (suggestedSize == null) {
						suggestedSize = s;
					} else {
						if (isAtLeastMinSize(s)
								&& !isAtLeastMinSize(suggestedSize)) {
							suggestedSize = s;
						} else if (isAtLeastMinSize(s)
								&& isAtLeastMinSize(suggestedSize)) {
							// Both are greater than minimum size
							// Check for least size
							if (s.width * s.height < suggestedSize.width
									* suggestedSize.height) {
								suggestedSize = s;
							}

						}

					}
				}

				Size currentSize = p.getPreviewSize();

				Log.i("PreviewSize", "Current size width=" + currentSize.width
						+ ", height=" + currentSize.height);

				Log.i("PreviewSize", "Optimal size width="
						+ suggestedSize.width + ", height="
						+ suggestedSize.height);

				// The chosen size only takes effect once setParameters pushes p back to the
				// reader.
				p.setPreviewSize(suggestedSize.width, suggestedSize.height);

				this.reader.setParameters(p);
				// Now setup auto-focus
				this.configureFocus(null);
				
				int degrees = 0;
				BarCodeReader.ReaderInfo info=new BarCodeReader.ReaderInfo();
				BarCodeReader.getReaderInfo(degrees, info);
				// A front-facing reader (facing 1) mirrors the rotation, so orientation 90 becomes
				// 270; otherwise 90 stays 90.
				if(info.facing == 1)		
					degrees = ( 360 - info.orientation % 360 ) % 360;
				else
					degrees = ( info.orientation + 360 ) % 360;
				reader.setDisplayOrientation(degrees);

				
				reader.setDisplayOrientation(90);

				BarcodeScanner.sendScannerEventCallbackMessage(eventHandler,
						true, ResponseStatus.SCAN_ENGINE_READY, null);

				this.ready = true;

			}

		} catch (Exception ex) {
			LibraryLog.e(TAG,
					"Exception in createScanEngine: " + ex.getMessage());
			ex.printStackTrace();

			// Any exception during setup ends here, so ready stays false and the event handler is
			// told the scanner is unavailable.
			BarcodeScanner.sendScannerEventCallbackMessage(this.eventHandler,
					false, ResponseStatus.SCAN_ENGINE_NOT_AVAILABLE,
					"Scanner not available.");

		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	/**
	 * Binds the preview to the new surface, then starts a single-trigger decode in state 1 or a
	 * hands-free decode in state 2. It assumes the reader is already open.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			reader.setPreviewDisplay(holder);

			if (state == 1) {
				try {
					reader.startDecode();
				} catch (Exception ex) {
					LibraryLog.d(TAG, "Exception - startDecode: "
							+ ex.getMessage());
					ex.printStackTrace();
				}

			} else if (state == 2) {
				reader.startHandsFreeDecode();
			} else {
				LibraryLog.e(TAG, "SurfaceCreated: Unknown State");
			}

		} catch (IOException ex) {
			LibraryLog.e(TAG, "surfaceCreated:" + ex);
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	/**
	 * Maps any exception from the reader to -1, so one rejected parameter cannot abort
	 * createScanEngine.
	 */
	private int setReaderParameter(final int paramId, final int value) {
		try {
			return reader.setParameter(paramId, value);
		} catch (Exception ex) {

			return -1;
		}
	}

	/**
	 * Length encodes the outcome: above 0 is data, 0 a timeout, -1 a cancel, and any other
	 * negative value an error. Unless state is -1, each outcome is posted when a result handler is
	 * set.
	 */
	@Override
	public void onDecodeComplete(int symbology, int length, byte[] data,
			final BarCodeReader sender) {

		if (state == -1) {
			return;
		}

		// A triggered decode returns to idle after one result, while hands-free keeps state 2.
		if (state == 1) {
			state = 0;
		}
		ScannerDecodeResponse decodeResponse = new ScannerDecodeResponse();
		if (length > 0) {
			// In triggered mode the reader stops after a read, while hands-free keeps scanning.
			if (!handsFree) {
				reader.stopDecode();
			}

			// segmented data: reassemble the segments into one buffer
			if (symbology == 153 && data != null && data.length >= 2) {
				symbology = data[0];
				byte number_of_segments = data[1];
				int index = 2;
				int destIdx = 0;
				int dataLen = 0;
				byte newdata[] = new byte[data.length];

				for (int itr = 0; itr < number_of_segments; itr++) {
					index += 2;
					if (index >= data.length) {
						break;
					}
					dataLen = data[index++];
					// The length byte is signed, so values above 127 read as negative. That case,
					// or a segment running past either buffer, stops the loop and keeps what was
					// already copied.
					if (dataLen < 0 || dataLen > data.length - index
							|| dataLen > newdata.length - destIdx) {
						break;
					}
					System.arraycopy(data, index, newdata, destIdx, dataLen);
					index += dataLen;
					destIdx += dataLen;
				}

				// Zero-terminates the reassembled bytes when room remains after the last copied
				// segment.
				if (destIdx < newdata.length) {
					newdata[destIdx] = 0;
				}
				data = newdata;
			}
			// Codes without a case below stay UNKNOWN.
			Symbology symbolEnum = Symbology.UNKNOWN;

			switch (symbology) {
			case 1:
				symbolEnum = Symbology.CODE39;
				break;
			case 3:
				symbolEnum = Symbology.CODE128;
				break;
			case 8:
				symbolEnum = Symbology.UPCA;
				break;
			case 9:
				symbolEnum = Symbology.UPCE;
				break;
			case 10:
				symbolEnum = Symbology.EAN8;
				break;
			case 11:
				symbolEnum = Symbology.EAN13;
				break;
			case -1:
				symbolEnum = Symbology.KEYED;
				break;
			default:
				break;

			}

			// Decodes bytes with the platform default charset.
			final String barcode = new String(data, 0, length);

			LibraryLog.d(TAG, "barcode=" + barcode + ", symbology="
					+ symbolEnum.name());

			decodeResponse.setBarcode(barcode);
			decodeResponse.setSymbology(symbolEnum);
			decodeResponse.setResponseStatus(ResponseStatus.SUCCESS);
			decodeResponse.setSuccess(true);

		} else if (length == 0) {
			decodeResponse
					.setResponseStatus(ResponseStatus.SCAN_ENGINE_DECODE_TIMEOUT);
			LibraryLog.d(TAG, "decode timed out");
			decodeResponse.setSuccess(false);

		} else if (length == -1) {
			decodeResponse
					.setResponseStatus(ResponseStatus.SCAN_ENGINE_DECODE_CANCELED);
			LibraryLog.d(TAG, "decode cancelled");
			decodeResponse.setSuccess(false);
		} else {
			decodeResponse
					.setResponseStatus(ResponseStatus.SCAN_ENGINE_DECODE_ERROR);
			LibraryLog.e(TAG, "decode failed");
			decodeResponse.setSuccess(false);
		}

		// obtainMessage ties the message to this handler, and sendMessage delivers the response on
		// that handler's thread.
		if (resultHandler != null) {
			Message message = resultHandler.obtainMessage();
			if (message != null) {
				message.obj = decodeResponse;
				resultHandler.sendMessage(message);
			}
		}

	}

	/**
	 * Resets state to 0 and stops an active decode, returning the previous state (1 or 2). It
	 * returns 0 when idle and returns -1 untouched when disabled. Case 2 falls through so
	 * hands-free both clears its flag and stops the reader.
	 */
	private int endDecoding() {
		if (state == -1) {
			return state;
		}

		int prvstate = state;
		state = 0;

		switch (prvstate) {
		case 2:
			handsFree = false;
		case 1:
			reader.stopDecode();
			break;
		default:
			return 0;
		}
		return prvstate;
	}

	/**
	 * Only logs; events change no state and post no message.
	 */
	@Override
	public void onEvent(int symbology, int length, byte[] data,
			final BarCodeReader sender) {
		if (state == -1) {

			return;
		}

		switch (symbology) {
		case 5:
		case 6:
		case 7:
			break;
		case 0:
			LibraryLog.d(TAG, "License acquired successfully");
			break;
		case -1862270968:
			LibraryLog.e(TAG, "License file expired");
			break;
		case -1862270972:
			LibraryLog.e(TAG, "License file corrupt");
			break;
		case -1862270960:
			LibraryLog.d(TAG, "License for demo mode");
			break;
		case -1862270974:
			LibraryLog
					.d(TAG,
							"License feed file generated. Please upload the file "
									+ "to the local license server to generate the license file");
			break;

		default:
			// Other codes matching this masked pattern are logged as demo mode as well.
			if ((symbology & 0x91000010)
					== -1862270960) {
				LibraryLog.d(TAG, "License for demo mode");
				break;
			}
			LibraryLog.e(TAG, "Unknown Event: " + symbology);
			break;
		}

	}

	/**
	 * Error 200 stops decoding and releases the reader along with both handlers; other codes are
	 * only logged.
	 */
	@Override
	public void onError(int error, BarCodeReader reader) {
		LibraryLog.e(TAG, "onError: " + error);
		if (error == 200) {
			LibraryLog.e(TAG, "Error 200 - Reset scanner.");
			this.stopDecoding();
			this.release();
			this.ready = true;
		}
	}

	/**
	 * Reapplies the reader's current focus mode and, for auto mode, sets an autofocus delay. It
	 * returns false when parameters are null or any step throws.
	 */
	private boolean configureFocus(String focusString) {
		try {
			// Get BarCodeReader.Parameters from method
			// BarCodeReader.getParameters()
			BarCodeReader.Parameters params = this.reader.getParameters();
			// Check to see if the parameters are null
			if (params == null) {
				return false;
			}
			// Set Focus mode.
			String focusMode = params.getFocusMode();
			params.setFocusMode(focusMode);
			// Apply the parameters to the reader
			this.reader.setParameters(params);

			if (focusMode.equals("auto")) {
				this.reader.setAutoFocusDelay(10, 40);
			}
		} catch (Exception e) {

			return false;
		}
		return true;
	}

	/**
	 * Runs on the init task's background thread, and a false status does nothing. With a valid
	 * license it reports LICENSE_OBTAINED and creates the engine. Otherwise it sends a license
	 * request with this object as LicenseCallback, and creates the engine now only if demo days
	 * remain; the reply arrives in onResult.
	 */
	@Override
	public final void onLicenseInit(boolean status) {
		LibraryLog.d(TAG, "License manager init callback! - " + status);
		// Initiate license acquisition only if there is
		// no valid license available on the device
		if (status) {
			boolean validLicense = BarCodeReader
					.isThereAValidLicense(BarcodeScanner.getInstance()
							.getAppContext());
			LibraryLog.d(TAG, "Motorola Scanner  - valid license: "
					+ validLicense);
			if (!validLicense) {
				// To check demo period valid days left
				int demoValidDays = BarCodeReader
						.getNumberofDaysofDemoLicenseLeft();
				// Check if demo period is valid
				LibraryLog.d(TAG, "Motorola Scanner - License NumDaysLeft: "
						+ demoValidDays);
				LibraryLog.d(TAG, "Calling Motorola license manager...");
				// Pass the application Context and this as the license callback
				BarCodeReader.sendLicenseRequestToLicenseManager(
						BarcodeScanner.getInstance().getAppContext(), this);

				if (demoValidDays > 0) {
					this.createScanEngine();
				}

			} else {
				BarcodeScanner.sendScannerEventCallbackMessage(eventHandler,
						false, ResponseStatus.SCAN_ENGINE_LICENSE_OBTAINED,
						null);
				this.createScanEngine();
			}
		}

	}

	/**
	 * Decides by re-checking for a valid license on the device, then reports obtained or not
	 * obtained with the demo days left. It does not create the engine itself.
	 */
	@Override
	public final void onResult(int errorCode) {
		LibraryLog.d(TAG, "License manager callback! - " + 0);
		// check if we have valid license in the device
		if (BarCodeReader.isThereAValidLicense(BarcodeScanner.getInstance()
				.getAppContext())) {
			LibraryLog
					.d(TAG, "Valid License received from the license server");
			BarcodeScanner.sendScannerEventCallbackMessage(eventHandler, true,
					ResponseStatus.SCAN_ENGINE_LICENSE_OBTAINED, null);
		} else { // demo mode
			// check the remaining days of trial period left
			int demoValidDays = BarCodeReader
					.getNumberofDaysofDemoLicenseLeft();
			LibraryLog.d(TAG, demoValidDays + " days of trial period left");
			BarcodeScanner.sendScannerEventCallbackMessage(eventHandler, true,
					ResponseStatus.SCAN_ENGINE_LICENSE_NOT_OBTAINED,
					"Scanner License: " + demoValidDays
							+ " days of trial period left");
		}

	}

}
