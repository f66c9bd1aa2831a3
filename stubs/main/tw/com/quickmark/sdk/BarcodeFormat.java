/*
 * Stand-in for the QuickMark SDK's barcode formats, named after the zxing formats it maps.
 */
package tw.com.quickmark.sdk;

public final class BarcodeFormat {

    public static final BarcodeFormat CODE_128 = new BarcodeFormat("CODE_128");
    public static final BarcodeFormat CODE_39 = new BarcodeFormat("CODE_39");
    public static final BarcodeFormat EAN_13 = new BarcodeFormat("EAN_13");
    public static final BarcodeFormat EAN_8 = new BarcodeFormat("EAN_8");
    public static final BarcodeFormat UPC_A = new BarcodeFormat("UPC_A");
    public static final BarcodeFormat UPC_E = new BarcodeFormat("UPC_E");

    private final String name;

    private BarcodeFormat(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    static BarcodeFormat from(com.google.zxing.BarcodeFormat format) {
        return new BarcodeFormat(format.name());
    }
}
