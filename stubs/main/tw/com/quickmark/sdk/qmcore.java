/*
 * Stand-in for the QuickMark barcode SDK core, which can't be had here. A replacement that really
 * decodes: decode hands the luminance bytes to zxing and returns the text and format, or null when
 * no barcode is found.
 */
package tw.com.quickmark.sdk;

import android.content.Context;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

public class qmcore {

    /** True once the decoder is ready; zxing needs no native library, so always true. */
    public boolean mSdkLoaded = true;

    private final MultiFormatReader reader = new MultiFormatReader();

    public qmcore(Context context) {
    }

    /**
     * Decodes an 8-bit luminance image of width x height. The bit depth and flags of the SDK's
     * signature are accepted as they are.
     */
    public Result decode(byte[] data, int width, int height, int bitsPerPixel, int flags) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
                width, height, false);
        try {
            com.google.zxing.Result found = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            return new Result(found.getText(), BarcodeFormat.from(found.getBarcodeFormat()));
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }
}
