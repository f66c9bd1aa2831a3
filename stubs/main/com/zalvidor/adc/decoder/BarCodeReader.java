/*
 * Stand-in for the scan-engine SDK's barcode reader: a device and its licence, which can't be had
 * here. There is no reader hardware, so open finds none, and the licence answers always refuse (no
 * valid licence, no demo days left). Only the members that ScanEngine, ScannerInitTask and
 * BarCodeEventHandler use are here.
 */
package com.zalvidor.adc.decoder;

import android.content.Context;
import android.view.SurfaceHolder;

import com.zalvidor.license.LicenseCallback;
import com.zalvidor.license.LicenseTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BarCodeReader {

    public interface DecodeCallback {
        void onDecodeComplete(int symbology, int length, byte[] data, BarCodeReader reader);

        void onEvent(int event, int info, byte[] data, BarCodeReader reader);
    }

    public interface ErrorCallback {
        void onError(int error, BarCodeReader reader);
    }

    public interface AutoFocusCallback {
        void onAutoFocus(boolean success, BarCodeReader reader);
    }

    public interface OnZoomChangeListener {
        void onZoomChange(int zoomValue, boolean stopped, BarCodeReader reader);
    }

    public static class ReaderInfo {
        public int facing;
        public int orientation;
    }

    public class Size {
        public int width;
        public int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public class Parameters {
        private Size previewSize = new Size(0, 0);
        private String focusMode = "fixed";

        public List<Size> getSupportedPreviewSizes() {
            return new ArrayList<Size>();
        }

        public Size getPreviewSize() {
            return previewSize;
        }

        public void setPreviewSize(int width, int height) {
            previewSize = new Size(width, height);
        }

        public String getFocusMode() {
            return focusMode;
        }

        public void setFocusMode(String focusMode) {
            this.focusMode = focusMode;
        }
    }

    DecodeCallback mDecodeCallback;
    ErrorCallback mErrorCallback;
    AutoFocusCallback mAutoFocusCallback;
    OnZoomChangeListener mZoomListener;

    private BarCodeReader() {
    }

    /** No reader hardware here: there is no reader to open. */
    public static BarCodeReader open(Context context) {
        return null;
    }

    /** The licence manager starts; the licence itself is refused below. */
    public static int initializeLicenseManager(String licenseKey, Context context) {
        return 1;
    }

    public static boolean isThereAValidLicense(Context context) {
        return false;
    }

    public static int getNumberofDaysofDemoLicenseLeft() {
        return 0;
    }

    public static void sendLicenseRequestToLicenseManager(Context context, LicenseCallback callback) {
        new LicenseTask(context, callback).execute();
    }

    public static void getReaderInfo(int readerId, ReaderInfo info) {
    }

    public void setDecodeCallback(DecodeCallback callback) {
        mDecodeCallback = callback;
    }

    public void setErrorCallback(ErrorCallback callback) {
        mErrorCallback = callback;
    }

    public Parameters getParameters() {
        return new Parameters();
    }

    public void setParameters(Parameters parameters) {
    }

    public int setParameter(int paramId, int value) {
        return -1;
    }

    public void setDisplayOrientation(int degrees) {
    }

    public void setAutoFocusDelay(int first, int next) {
    }

    public void setPreviewDisplay(SurfaceHolder holder) throws IOException {
    }

    public void startDecode() {
    }

    public int startHandsFreeDecode() {
        return -1;
    }

    public void stopDecode() {
    }

    public void release() {
    }
}
