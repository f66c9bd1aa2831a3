/*
 * Each setter stores its argument unchanged and each getter returns it. The two image strings and
 * barcodeImageFormat are separate fields, so nothing ties an image to its format or checks that
 * they agree.
 */
package com.dravitro.mcommerce.model;

import com.dravitro.mobile.vo.BaseResponse;

/**
 * The reply to a start-trip request. resumeTrip and deliVisionAvailable have no setters, so both
 * always read false. storeId starts at 0. The barcode fields are kept as strings as given, with no
 * parsing.
 */
public final class OfferDetailsResponse extends BaseResponse
{
    /**
     * Independent of checkoutBarcodeImage: setting one leaves the other null.
     */
    private String checkoutBarcode;
    private String barcodeImageFormat;
    private String auditBarcodeImage;
    private int storeId;
    /**
     * The audit values are kept apart from the checkout ones, and any that are not set read null.
     */
    private String auditBarcode;
    private String checkoutBarcodeImage;
    private boolean resumeTrip = false;
    private boolean deliVisionAvailable = false;

    public OfferDetailsResponse()
    {
        super();
    }

    public final String getCheckoutBarcode()
    {
        return this.checkoutBarcode;
    }

    public final void setCheckoutBarcode(String str)
    {
        this.checkoutBarcode = str;
    }

    public final String getBarcodeImageFormat()
    {
        return this.barcodeImageFormat;
    }

    public final void setBarcodeImageFormat(String str)
    {
        this.barcodeImageFormat = str;
    }

    public final String getAuditBarcodeImage()
    {
        return this.auditBarcodeImage;
    }

    public final void setAuditBarcodeImage(String str)
    {
        this.auditBarcodeImage = str;
    }

    public final boolean isResumeTrip()
    {
        return this.resumeTrip;
    }

    public final boolean isDeliVisionAvailable()
    {
        return this.deliVisionAvailable;
    }

    public final int getStoreId()
    {
        return this.storeId;
    }

    /**
     * Stores val as given, with no range check, so zero or a negative value is kept.
     */
    public final void setStoreId(int val)
    {
        this.storeId = val;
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
}
