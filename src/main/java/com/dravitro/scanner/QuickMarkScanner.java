/*
 * Camera barcode scanner built on the QuickMark SDK. start initialises CameraManager, loads the
 * SDK core and creates a CaptureHandler, and the camera opens once the SurfaceView's surface
 * exists. getHandler and getDecoder expose the CaptureHandler and core through DecodeCallback.
 * handleResult turns each decode into a ScannerDecodeResponse for the result handler and restarts
 * decoding. Camera and preview failures go through reportError, which closes the driver, sends one
 * error and drops the handler, while release tears everything down normally.
 */
package com.dravitro.scanner;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dravitro.camera.CameraManager;
import com.dravitro.camera.CaptureHandler;
import com.dravitro.camera.DecodeCallback;
import com.dravitro.mcommerce.enums.Symbology;
import com.dravitro.mobile.enums.ResponseStatus;
import com.dravitro.scanner.vo.ScannerDecodeResponse;

import java.io.IOException;

import tw.com.quickmark.sdk.BarcodeFormat;
import tw.com.quickmark.sdk.Result;
import tw.com.quickmark.sdk.qmcore;

public class QuickMarkScanner implements SurfaceHolder.Callback, DecodeCallback {

    private static final String LOG_TAG = QuickMarkScanner.class.getSimpleName();

    private CaptureHandler cameraPreview = null;

    private qmcore core;

    private Handler resultHandler;

    private SurfaceHolder surfaceHolder;

    /**
     * Attached to CameraManager at init and again on each surfaceCreated. release and reportError
     * detach it.
     */
    private Camera.ErrorCallback cameraErrorCallback = new CameraErrorListener(this);

    @Override
    public final Handler getHandler() {
        return cameraPreview;
    }

    /**
     * Initialize quickmark scanner.
     */
    public final void start(Activity activity, SurfaceView view, Handler resultHandler) {
        this.resultHandler = resultHandler;

        // CameraManager is set up before the SDK check, so the failure path below must close its
        // driver.
        CameraManager.init(activity.getApplication(), cameraErrorCallback);

        core = new qmcore(activity);

        cameraPreview = new CaptureHandler(this);

        // On SDK failure the error is sent, the handler cleared, and the camera is not opened.
        if (!core.mSdkLoaded) {
            Log.e(LOG_TAG, "Quick marks SDK not loaded");

            // Report the error and clean resources
            if (CameraManager.getInstance() != null) {
                CameraManager.getInstance().setErrorCallback(null);
                CameraManager.getInstance().stopPreview();
                CameraManager.getInstance().closeDriver();
            }

            ScannerDecodeResponse sdr = new ScannerDecodeResponse();
            sdr.setMessage("Error occured while trying to load scanner");
            sdr.setResponseStatus(ResponseStatus.SCAN_ENGINE_NOT_AVAILABLE);
            sdr.setSuccess(false);
            sendResponse(this.resultHandler, sdr);
            // The handler, core and capture handler are cleared so nothing more reaches the caller
            // after the failure report.
            this.resultHandler = null;

            core = null;

            cameraPreview = null;
            return;
        }

        // The first start registers for surface callbacks and opens the camera in surfaceCreated.
        // A later start on the same instance reuses the stored holder and opens the camera at
        // once.
        if (surfaceHolder == null) {
            surfaceHolder = view.getHolder();
            surfaceHolder.addCallback(this);
            // Push buffers is the surface type that older Android versions require for a camera
            // preview.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        } else {
            openCamera(surfaceHolder);
        }
    }

    /**
     * Release quickmark scanner.
     */
    public final void release() {
        // The capture handler is shut down before the camera driver is closed. resultHandler is
        // cleared so nothing is sent afterwards.
        if (cameraPreview != null) {
            cameraPreview.quit();
            cameraPreview.stop();
            cameraPreview = null;
        }
        resultHandler = null;
        CameraManager.getInstance().setErrorCallback(null);
        CameraManager.getInstance().closeDriver();
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    public void surfaceCreated(SurfaceHolder holder) {
        openCamera(holder);
        // Re-attaches the error callback that release and reportError detach.
        CameraManager.getInstance().setErrorCallback(cameraErrorCallback);
    }

    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public final void handleResult(Result resultInfo) {
        String data = resultInfo.getText();
        BarcodeFormat format = resultInfo.getBarcodeFormat();

        // A result is reported if either the text or the format is present. A barcode with a
        // format but no text still succeeds, with a null barcode.
        if (format != null || data != null) {
            ScannerDecodeResponse sdr = new ScannerDecodeResponse();
            sdr.setBarcode(data);
            sdr.setResponseStatus(ResponseStatus.SUCCESS);
            sdr.setSuccess(true);

            // Symbology is matched by format name, and a missing or unlisted format maps to UNKNOWN.
            if (format == null) {
                sdr.setSymbology(Symbology.UNKNOWN);

            } else if (format.getName().equals(BarcodeFormat.CODE_128.getName())) {
                sdr.setSymbology(Symbology.CODE128);

            } else if (format.getName().equals(BarcodeFormat.CODE_39.getName())) {
                sdr.setSymbology(Symbology.CODE39);

            } else if (format.getName().equals(BarcodeFormat.EAN_13.getName())) {
                sdr.setSymbology(Symbology.EAN13);

            } else if (format.getName().equals(BarcodeFormat.EAN_8.getName())) {
                sdr.setSymbology(Symbology.EAN8);

            } else if (format.getName().equals(BarcodeFormat.UPC_A.getName())) {
                sdr.setSymbology(Symbology.UPCA);

            } else if (format.getName().equals(BarcodeFormat.UPC_E.getName())) {
                sdr.setSymbology(Symbology.UPCE);

            } else {
                sdr.setSymbology(Symbology.UNKNOWN);
            }

            sendResponse(resultHandler, sdr);

            // Decoding restarts after each result, so scanning continues until stopped. After
            // reportError has cleared the capture handler, nothing restarts.
            if (cameraPreview != null) {
                cameraPreview.restartPreviewAndDecode();
            }
        }
    }

    /**
     * Open failures are only logged, and the caller is not notified. Once open, a missing capture
     * handler, cleared by release or reportError, is recreated. Otherwise preview starts and
     * decoding restarts, and a failed preview start goes to reportError.
     */
    private void openCamera(SurfaceHolder holder) {
        try {
            CameraManager.getInstance().openDriver(holder);
        } catch (IOException ioe) {
            Log.w(LOG_TAG, ioe);
            return;
        } catch (RuntimeException e) {
            Log.w(LOG_TAG, "Unexpected error initializating camera", e);
            return;
        }
        if (cameraPreview == null) {
            cameraPreview = new CaptureHandler(this);
        } else {
            if (cameraPreview.startPreview()) {
                cameraPreview.restartPreviewAndDecode();
            } else {
                reportError();
            }
        }
    }


    /**
     * Shared error path for camera callbacks and preview failures. It closes the camera and sends
     * one SCAN_ENGINE_DECODE_ERROR, then clears the handler, so a repeated call sends nothing
     * more.
     */
    final void reportError() {
        if (CameraManager.getInstance() != null) {
            CameraManager.getInstance().setErrorCallback(null);
            CameraManager.getInstance().stopPreview();
            CameraManager.getInstance().closeDriver();
        }

        ScannerDecodeResponse sdr = new ScannerDecodeResponse();
        sdr.setMessage("Error occured while trying to scan");
        sdr.setResponseStatus(ResponseStatus.SCAN_ENGINE_DECODE_ERROR);
        sdr.setSuccess(false);
        sendResponse(resultHandler, sdr);
        resultHandler = null;

        core = null;

        cameraPreview = null;
    }

    @Override
    public final qmcore getDecoder() {
        return core;
    }

    /**
     * Same delivery rule as in BarcodeScanner: a null handler or a null message means the data is
     * dropped.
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
}
