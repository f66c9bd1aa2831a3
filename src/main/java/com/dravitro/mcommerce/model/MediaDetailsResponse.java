package com.dravitro.mcommerce.model;

import com.dravitro.mobile.vo.BaseResponse;

/**
 * The reply to a checkout request. auditRequired starts false and tripStatusNumber starts 0. The
 * four setUnused methods discard their argument, so those values are never stored and no getter
 * can return them. The barcode fields stay null until set.
 */
public final class MediaDetailsResponse extends BaseResponse
{

    private boolean auditRequired;

    private int tripStatusNumber;
    private String checkoutBarcode;
    private String auditBarcode;
    private String checkoutBarcodeImage;
    private String auditBarcodeImage;
    private String barcodeImageFormat;

    public MediaDetailsResponse()
    {
        super();
    }

    public final boolean getAuditRequired()
    {
        return this.auditRequired;
    }

    public final void setAuditRequired(boolean required)
    {
        this.auditRequired = required;
    }

    public final void setUnusedFlag(boolean ignored)
    {
        // do nothing
    }

    public final void setUnusedText(String ignored)
    {
        // do nothing
    }

    public final void setUnusedLabel(String ignored)
    {
        // do nothing
    }

    public final void setUnusedToggle(boolean ignored)
    {
        // do nothing
    }

    public final int getTripStatusNumber()
    {
        return this.tripStatusNumber;
    }

    public final void setTripStatusNumber(int val)
    {
        this.tripStatusNumber = val;
    }

    public final String getCheckoutBarcode()
    {
        return this.checkoutBarcode;
    }

    public final void setCheckoutBarcode(String str)
    {
        this.checkoutBarcode = str;
    }

    public final String getAuditBarcode()
    {
        return this.auditBarcode;
    }

    public final void setAuditBarcode(String str)
    {
        this.auditBarcode = str;
    }

    public final String getCheckoutBarcodeImage()
    {
        return this.checkoutBarcodeImage;
    }

    public final void setCheckoutBarcodeImage(String str)
    {
        this.checkoutBarcodeImage = str;
    }

    public final String getAuditBarcodeImage()
    {
        return this.auditBarcodeImage;
    }

    public final void setAuditBarcodeImage(String str)
    {
        this.auditBarcodeImage = str;
    }

    public final String getBarcodeImageFormat()
    {
        return this.barcodeImageFormat;
    }

    public final void setBarcodeImageFormat(String str)
    {
        this.barcodeImageFormat = str;
    }
}
