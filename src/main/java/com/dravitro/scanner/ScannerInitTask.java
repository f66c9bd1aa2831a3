package com.dravitro.scanner;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.dravitro.mobile.enums.ResponseStatus;
import com.dravitro.mobile.util.LibraryLog;
import com.dravitro.mobile.util.SessionSettings;
import com.zalvidor.adc.decoder.BarCodeReader;

/**
 * Raw AsyncTask. All work, including the onLicenseInit callback, runs in doInBackground on a
 * worker thread, not the UI thread.
 */
public class ScannerInitTask extends AsyncTask {

	private static final String TAG = ScannerInitTask.class.getSimpleName();
	private Context context;
	private Handler handler;
	private LicenseInitListener initCallback;
	private String licenseKey;

	// if scan fails this should be set false
	private boolean success = true;

	public ScannerInitTask(LicenseInitListener initLionsener,
			Handler scannerEventHandler, Context ctx, String licenseManagerURL) {
		this.context = ctx;
		this.initCallback = initLionsener;
		// The license manager URL is kept as licenseKey and passed to initializeLicenseManager.
		this.licenseKey = licenseManagerURL;
		this.handler = scannerEventHandler;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return loadLibrariesAndLicense();
	}
	
	private String loadLibrariesAndLicense() { 
		LibraryLog
				.d(TAG,
						"Separate thread handling loading libraries "
								+ "and License server initialization");

		try {

			// IAA and SDA load before the reader library. The reader library is picked by API
			// level: 19 and up, 18, else the base one.
			System.loadLibrary("IAA");
			System.loadLibrary("SDA");

			if (android.os.Build.VERSION.SDK_INT >= 19) {
				System.loadLibrary("sdabarcodereader44");
			} else if (android.os.Build.VERSION.SDK_INT >= 18) {
				System.loadLibrary("sdabarcodereader43");
			} else {
				System.loadLibrary("sdabarcodereader");
			}

		} catch (Exception ex) {

			// Unable to find library.
			// App will still function with quickmark.
			SessionSettings.getInstance().markCleanedUp(true);
			LibraryLog
					.e(TAG,
							"Exception loading Moto libraries: "
									+ ex.getMessage());

			// Failures still send SCAN_ENGINE_READY, with success false and the reason text.
			BarcodeScanner.sendScannerEventCallbackMessage(this.handler, false,
					ResponseStatus.SCAN_ENGINE_READY,
					"Exception loading motorola " + ex.getMessage()
							+ ", Using quickmark");
			success = false;
			return null;
		} catch (UnsatisfiedLinkError ex) {

			// Unable to find library.
			// App will still function with quickmark.
			SessionSettings.getInstance().markCleanedUp(true);
			// A missing native library raises UnsatisfiedLinkError, which is an Error, so the
			// Exception catch above does not take it.
			LibraryLog
					.e(TAG,
							"Exception loading Moto libraries: "
									+ ex.getMessage());

			BarcodeScanner.sendScannerEventCallbackMessage(this.handler, false,
					ResponseStatus.SCAN_ENGINE_READY,
					"Exception loading library: " + ex.getMessage()
							+ ", Using quickmark");
			success = false;
			return null;
		}

		// Runs only after every library has loaded. Only result 1 counts as success, and only then
		// is onLicenseInit called, always with success true.
		int result = BarCodeReader
				.initializeLicenseManager(this.licenseKey, context);
		LibraryLog.d(TAG, "return value from initializeLicenseManager = "
				+ result);
		if (result != 1) {
			// SDK returned error. Library is unable to function.
			// App will still function with quickmark.
			SessionSettings.getInstance().markCleanedUp(true);
			LibraryLog.e(TAG, "Error initializing Moto license manager, "
					+ "return code= " + result);

			BarcodeScanner.sendScannerEventCallbackMessage(handler, false,
					ResponseStatus.SCAN_ENGINE_READY,
					"Exception loading license manager: " + result
							+ ", Using quickmark");
			success = false;
			return null;
		}

		// notify calling thread that we are done
		// and libraries can be initialized safely
		initCallback.onLicenseInit(success);		

		return null;
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		// NOTE: This method is not being called since no progress on any task
	}

	@Override
	protected void onPostExecute(Object result) {
		LibraryLog.d(TAG, "ScannerInitTask Thread Exited");
		super.onPostExecute(null);
	}

}
