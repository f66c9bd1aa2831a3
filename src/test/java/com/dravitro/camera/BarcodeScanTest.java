/*
 * Drives the barcode scanner under Robolectric. The test prepares the scan engine with a licence
 * key, starts the scanner on a SurfaceView whose surface callbacks it fires by hand, and then
 * feeds synthetic NV21 preview frames through the shadow camera. Each decode result comes back
 * through AppCallbacks. A frame is fed only after the scanner has asked for one, and frame sizes
 * come from the running camera's configuration.
 */
package com.dravitro.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dravitro.AppCallbacks;
import com.dravitro.mcommerce.enums.Symbology;
import com.dravitro.mobile.CatalinaMobile;
import com.dravitro.mobile.enums.ResponseStatus;
import com.dravitro.scanner.BarcodeScanner;
import com.dravitro.scanner.vo.ScannerDecodeResponse;
import com.dravitro.scanner.vo.ScannerEventResponse;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.oned.EAN13Writer;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class BarcodeScanTest {

    private AppCallbacks app;
    private Activity activity;
    private SurfaceView surface;

    /** A preview frame (NV21) of the camera's resolution, white, with the barcode drawn at its centre. */
    private static byte[] frame(BitMatrix barcode) {
        // Read from the configured camera, so the frame always has the size the scanner decodes
        // and can only be built once the camera is running.
        Camera.Size size = CameraManager.getInstance().configManager.getCameraResolution();
        // NV21 holds a full-size luminance plane followed by interleaved chroma at half the pixel
        // count, so the total is width*height*3/2; for example, 640x480 gives 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 0xFF);
        // Chroma bytes of 128 carry no colour, which leaves a white grey-scale image for the
        // decoder.
        Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        if (barcode != null) {
            // Centres the code: a 300-pixel-wide barcode in a 640-wide frame gets left =
            // (640-300)/2 = 170.
            int left = (size.width - barcode.getWidth()) / 2;
            int top = (size.height - barcode.getHeight()) / 2;
            for (int y = 0; y < barcode.getHeight(); y++) {
                for (int x = 0; x < barcode.getWidth(); x++) {
                    if (barcode.get(x, y)) {
                        // Only the luminance plane is written: the pixel at row top+y, column
                        // left+x is set to 0 (black) for each dark module.
                        frame[(top + y) * size.width + left + x] = 0;
                    }
                }
            }
        }
        return frame;
    }

    private static ShadowCamera camera() throws Exception {
        // Reads the private camera field by reflection to reach the Robolectric shadow, which
        // delivers preview frames and records the camera's release.
        Field field = CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        return shadowOf((Camera) field.get(CameraManager.getInstance()));
    }

    /** Runs the main Looper until the scanner has asked the camera for a preview frame. */
    private static void awaitFrameRequest() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // Waits up to 10 seconds; a non-null previewHandler is taken as the scanner's request for
        // a frame.
        while (CameraManager.getInstance().previewHandler == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no frame asked for", CameraManager.getInstance().previewHandler != null);
    }

    private ScannerDecodeResponse scan(BitMatrix barcode) throws Exception {
        awaitFrameRequest();
        camera().invokePreviewCallback(frame(barcode));
        return app.await(ScannerDecodeResponse.class);
    }

    private void prepare(String licenseKey) {
        BarcodeScanner.getInstance().prepareScanner(activity.getApplicationContext(), new Properties(),
                app.handler, licenseKey);
    }

    @Before
    public void setUp() {
        app = new AppCallbacks();
        // The scanner needs no server, so both addresses name a local port on which no stub server
        // is started.
        assertTrue(CatalinaMobile.getInstance().loadLibrary(AppCallbacks.settings("http://127.0.0.1:1", "http://127.0.0.1:1")));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        surface = new SurfaceView(activity);
    }

    @After
    public void tearDown() {
        CatalinaMobile.getInstance().shutdown();
    }

    @Test
    public void scansWithTheCamera() throws Exception {
        prepare("LICENSE-KEY");
        // The engine reports readiness through the status; success is expected to be false on this
        // event.
        ScannerEventResponse engine = app.await(ScannerEventResponse.class);
        assertFalse(engine.isSuccess());
        assertEquals(ResponseStatus.SCAN_ENGINE_READY, engine.getResponseStatus());
        assertTrue(BarcodeScanner.getInstance().isScannerReady());

        BarcodeScanner.getInstance().startScanner(activity, surface, app.handler);
        SurfaceHolder holder = surface.getHolder();
        // Robolectric creates no real surface, so each callback the scanner added to the fake
        // holder is told directly that the surface exists.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }

        // A width of 0 asks the writer for the barcode's minimum width; 60 is the height in
        // pixels.
        ScannerDecodeResponse ean = scan(new EAN13Writer().encode("4006381333931", BarcodeFormat.EAN_13, 0, 60));
        assertTrue(ean.isSuccess());
        assertEquals("4006381333931", ean.getBarcode());
        assertEquals(Symbology.EAN13, ean.getSymbology());

        // A frame without a barcode gives no result, and the next frame is asked for.
        awaitFrameRequest();
        camera().invokePreviewCallback(frame(null));
        awaitFrameRequest();
        // Await has already taken the engine event and the EAN decode result, so any entry here
        // would be a callback for the blank frame.
        assertTrue(app.received.isEmpty());

        ScannerDecodeResponse code128 = scan(new Code128Writer().encode("DRV-42", BarcodeFormat.CODE_128, 0, 60));
        assertEquals("DRV-42", code128.getBarcode());
        assertEquals(Symbology.CODE128, code128.getSymbology());

        // Captured before stopScanner so the release check applies to the camera that was in use.
        ShadowCamera camera = camera();
        BarcodeScanner.getInstance().stopScanner();
        assertTrue(camera.isReleased());
        BarcodeScanner.getInstance().releaseScanner();
        // The test expects the engine to still report ready after releaseScanner.
        assertTrue(BarcodeScanner.getInstance().isScannerReady());
    }

    @Test
    public void missingLicenseKey() {
        // With an empty licence key, the first scanner event is SCAN_ENGINE_NOT_AVAILABLE and the
        // engine never becomes ready.
        prepare("");
        ScannerEventResponse refused = app.await(ScannerEventResponse.class);
        assertFalse(refused.isSuccess());
        assertEquals(ResponseStatus.SCAN_ENGINE_NOT_AVAILABLE, refused.getResponseStatus());
        assertFalse(BarcodeScanner.getInstance().isScannerReady());
    }
}
