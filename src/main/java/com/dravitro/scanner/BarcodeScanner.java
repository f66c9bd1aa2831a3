/*
 * Single shared entry point that picks between the Motorola ScanEngine and the QuickMark camera
 * scanner and reports outcomes to caller handlers as Message objects. prepareScanner must run
 * before startScanner. It checks the license key, starts a one-time ScannerCheckTask whose
 * BuildModelResponse reply handleMessage passes to SessionSettings as device exclusions, and loads
 * the engine. startScanner, stopScanner and isScannerReady then branch on the SessionSettings
 * compatible and cleaned-up flags, falling back to QuickMark. shutDown releases both scanners and
 * clears the singleton.
 */
package com.dravitro.scanner;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;

import com.dravitro.mobile.enums.ResponseStatus;
import com.dravitro.mobile.result.ServiceResult;
import com.dravitro.mobile.util.LibraryLog;
import com.dravitro.mobile.util.SessionSettings;
import com.dravitro.scanner.check.ScannerCheckTask;
import com.dravitro.scanner.config.BuildModelResponse;
import com.dravitro.scanner.config.ProxyFlag;
import com.dravitro.scanner.vo.ScannerDecodeResponse;
import com.dravitro.scanner.vo.ScannerEventResponse;

import java.util.Properties;

public class BarcodeScanner implements Handler.Callback {

    private static final String LOG_TAG = BarcodeScanner.class.getSimpleName();

    /**
     * shutDown nulls this, and getInstance then builds a fresh instance with all state reset.
     */
    private static BarcodeScanner instance = new BarcodeScanner();

    private Context appContext;

    private ScanEngine scanController = null;
    private QuickMarkScanner quickMarkScanner = null;

    /**
     * Set on the first prepareScanner call with a valid key and never cleared, so the check task
     * starts once per instance.
     */
    private boolean checkStarted = false;

    /**
     * True from a successful engine start until stopScanner or releaseScanner; it blocks a second
     * start.
     */
    private boolean scannerActive = false;


    private BarcodeScanner() {
    }

    public static BarcodeScanner getInstance() {
        if (instance == null) {
            instance = new BarcodeScanner();
        }

        return instance;
    }

    public void shutDown() {
        releaseScanner();
        if (quickMarkScanner != null) {
            quickMarkScanner.release();
        }

        instance = null;
        appContext = null;

        scanController = null;
        quickMarkScanner = null;
    }

    /**
     * @param appContext       the context the Motorola scan engine is loaded in
     * @param scannerSettings  not used
     * @param licenseRequestor receives the scanner event messages
     * @param licenseKey       the license key for the Motorola scan engine; must not be null or empty
     */
    public void prepareScanner(Context appContext, Properties scannerSettings, Handler licenseRequestor,
                               String licenseKey) {
        this.appContext = appContext;

        Log.i(LOG_TAG, "Preparing scanner");

        // An empty key reports SCAN_ENGINE_NOT_AVAILABLE and leaves the check and the engine
        // untouched. The context is still stored.
        if (licenseKey == null || licenseKey.length() == 0) {
            LibraryLog.e(LOG_TAG, "prepareScanner - Valid license Key not provided");

            sendScannerEventCallbackMessage(licenseRequestor, false, ResponseStatus.SCAN_ENGINE_NOT_AVAILABLE,
                    "Valid license Key not provided");
            return;
        }

        // do this check only once
        if (checkStarted) {
            // incompatible devices are reported ready without the Motorola engine
            if (!SessionSettings.getInstance().isCompatible()) {
                sendScannerEventCallbackMessage(licenseRequestor, true,
                        ResponseStatus.SCAN_ENGINE_READY, null);
                return;
            }
        } else {
            // On the first call the check reply arrives later through handleMessage, so the engine
            // below is loaded on this call whatever the result.
            checkStarted = true;

            Log.i(LOG_TAG, "Starting Motorola scanner check request");

            ProxyFlag p = new ProxyFlag();
            // The check request is sent with proxying turned off.
            p.setProxyEnabled(false);

            ScannerCheckTask scc = new ScannerCheckTask(new Handler(this));
            scc.load(p, null);
        }

        // proceed to use motorola scan engine
        Log.i(LOG_TAG, "Preparing Motorola");

        // The engine is created only once. Repeated calls keep the existing engine, with its
        // original key and handler, until releaseScanner clears it.
        if (scanController == null) {
            scanController = new ScanEngine();
            scanController.loadLibraries(appContext, licenseKey, licenseRequestor);
        }
    }

    public boolean isScannerReady() {
        // This defaults to ready, so incompatible or cleaned-up devices, which use QuickMark,
        // count as ready. Only a compatible device needs a loaded engine that reports ready.
        boolean result = true;

        SessionSettings ss = SessionSettings.getInstance();
        if (ss.isCompatible() && !ss.isCleanedUp()) {
            if (scanController == null || !scanController.isReady()) {
                result = false;
            }
        }

        return result;
    }

    public Context getAppContext() {
        return appContext;
    }

    public void startScanner(Activity activity, SurfaceView view, Handler resultHandler) {
        // This matches isScannerReady's fallback condition. QuickMark starts and any Motorola
        // engine is released, so a later return to the engine needs prepareScanner again.
        if (!SessionSettings.getInstance().isCompatible() || SessionSettings.getInstance().isCleanedUp()) {
            Log.i(LOG_TAG, "Using quickmarks");

            quickMarkScanner = new QuickMarkScanner();
            quickMarkScanner.start(activity, view, resultHandler);

            releaseScanner();
            return;
        }

        // A second start while active is only logged, and no message goes to the handler.
        if (scannerActive) {
            LibraryLog.e(LOG_TAG, "startScanner called while scanner already active");
            return;
        }

        if (scanController == null) {
            LibraryLog.e(LOG_TAG, "startScanner - scanController not created - must call prepareScanner first");

            ScannerDecodeResponse sdr = new ScannerDecodeResponse();
            sdr.setResponseStatus(ResponseStatus.SCAN_ENGINE_NOT_AVAILABLE);
            sdr.setSuccess(false);
            sdr.setMessage("Usage: Must call prepareScanner before startScanner");

            sendResponse(resultHandler, sdr);
            return;
        }

        // The engine exists but reports not ready. The caller gets SCAN_ENGINE_NOT_AVAILABLE with
        // no message text.
        if (!scanController.isReady()) {
            LibraryLog.e(LOG_TAG, "startScanner - scan engine not ready");
            ScannerDecodeResponse sdr = new ScannerDecodeResponse();
            sdr.setResponseStatus(ResponseStatus.SCAN_ENGINE_NOT_AVAILABLE);
            sdr.setSuccess(false);

            sendResponse(resultHandler, sdr);
            return;
        }

        // set active state
        scannerActive = true;

        // start the scanner
        scanController.startDecoding(view, resultHandler);
    }

    public void stopScanner() {
        SessionSettings ss = SessionSettings.getInstance();
        // On the fallback path QuickMark is released and nulled, and the active flag is left as it
        // is. Otherwise the engine stops decoding and the flag clears.
        if ((!ss.isCompatible() || ss.isCleanedUp()) && quickMarkScanner != null) {
            quickMarkScanner.release();
            quickMarkScanner = null;
            return;
        }

        if (scanController != null) {
            scanController.stopDecoding();
        }

        // set active state
        scannerActive = false;
    }

    /**
     * Drops the engine, so prepareScanner must load it again. The QuickMark scanner is not touched
     * here.
     */
    public void releaseScanner() {
        if (scanController != null) {
            scanController.release();

            scanController = null;
        }

        scannerActive = false;
    }


    /**
     * Wraps the outcome in a ScannerEventResponse for the given handler. With a null handler,
     * nothing is sent.
     */
    public static void sendScannerEventCallbackMessage(Handler resultHandler, boolean success,
                                                       ResponseStatus status, String message) {
        ScannerEventResponse ser = new ScannerEventResponse();
        ser.setSuccess(success);
        ser.setResponseStatus(status);
        ser.setMessage(message);

        sendResponse(resultHandler, ser);
    }

    /**
     * The data is dropped silently when the handler is null or obtainMessage returns null.
     */
    private static void sendResponse(Handler resultHandler, Object data) {
        if (resultHandler != null) {
            Message msg = resultHandler.obtainMessage();
            if (msg != null) {
                msg.obj = data;
                resultHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Receives the ScannerCheckTask reply on the Handler built around this object. Only a
     * ServiceResult carrying a BuildModelResponse is used: its model and build lists go to
     * applyDeviceExclusions. Returning false lets the Handler run its own handleMessage too.
     */
    public boolean handleMessage(Message msg) {
        if (msg != null && msg.obj != null) {
            if (msg.obj instanceof ServiceResult) {
                ServiceResult sr = (ServiceResult) msg.obj;
                if (sr.getPayload() instanceof BuildModelResponse) {
                    BuildModelResponse bmr = (BuildModelResponse) sr.getPayload();

                    SessionSettings ss = SessionSettings.getInstance();
                    ss.applyDeviceExclusions(bmr.getModels(), bmr.getBuilds());
                }
            }
        }

        return false;
    }
}
