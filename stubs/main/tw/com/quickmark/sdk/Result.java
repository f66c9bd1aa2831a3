/*
 * Stand-in for the QuickMark SDK's decode result: the barcode's text and format.
 */
package tw.com.quickmark.sdk;

public final class Result {

    private final String text;
    private final BarcodeFormat format;

    Result(String text, BarcodeFormat format) {
        this.text = text;
        this.format = format;
    }

    public String getText() {
        return text;
    }

    public BarcodeFormat getBarcodeFormat() {
        return format;
    }
}
