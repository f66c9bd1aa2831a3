/*
 * Forwards every camera error to QuickMarkScanner.reportError, which closes the camera and
 * notifies the result handler.
 */
package com.dravitro.scanner;

import android.hardware.Camera;

final class CameraErrorListener implements Camera.ErrorCallback {

    private QuickMarkScanner scanner;

    CameraErrorListener(QuickMarkScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public final void onError(int i, Camera camera) {
        scanner.reportError();
    }
}
