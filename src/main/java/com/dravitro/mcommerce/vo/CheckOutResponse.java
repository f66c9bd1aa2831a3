/*
 * Checkout result bean extending BaseResponse. It holds a CheckOutStatus, a nested TripSummary,
 * and a checkout barcode and an audit barcode, each as a number string and an encoded image
 * string. Accessors only store and return fields, so nothing ties the status to which barcode
 * fields are filled.
 */
package com.dravitro.mcommerce.vo;

import com.dravitro.mcommerce.dataitems.TripSummary;
import com.dravitro.mcommerce.enums.CheckOutStatus;
import com.dravitro.mobile.vo.BaseResponse;

public class CheckOutResponse extends BaseResponse {
	
    /**
     * Null until set, with no default status, so readers must handle null as well as the seven
     * CheckOutStatus values.
     */
    private CheckOutStatus checkOutStatus;
    /**
     * TripSummary itself extends BaseResponse, so this response nests a second BaseResponse inside
     * itself.
     */
    private TripSummary tripSummary;
    private String checkoutBarcodeNumber;
    private String auditBarcodeNumber;
    private String checkoutEncodedBarcodeImage;
    private String auditEncodedBarcodeImage;
    /**
     * One format string is shared by both encoded images, so the two images cannot declare
     * different formats.
     */
    private String barcodeImageFormat;
    
    public CheckOutStatus getCheckOutStatus() {
        return checkOutStatus;
    }
    public void setCheckOutStatus(CheckOutStatus checkOutStatus) {
        this.checkOutStatus = checkOutStatus;
    }
    public TripSummary getTripSummary() {
        return tripSummary;
    }
    public void setTripSummary(TripSummary tripSummary) {
        this.tripSummary = tripSummary;
    }
    public String getCheckoutBarcodeNumber() {
        return checkoutBarcodeNumber;
    }
    public void setCheckoutBarcodeNumber(String checkoutBarcodeNumber) {
        this.checkoutBarcodeNumber = checkoutBarcodeNumber;
    }
    public String getAuditBarcodeNumber() {
        return auditBarcodeNumber;
    }
    public void setAuditBarcodeNumber(String auditBarcodeNumber) {
        this.auditBarcodeNumber = auditBarcodeNumber;
    }
    public String getCheckoutEncodedBarcodeImage() {
        return checkoutEncodedBarcodeImage;
    }
    public void setCheckoutEncodedBarcodeImage(String checkoutEncodedBarcodeImage) {
        this.checkoutEncodedBarcodeImage = checkoutEncodedBarcodeImage;
    }
    public String getAuditEncodedBarcodeImage() {
        return auditEncodedBarcodeImage;
    }
    public void setAuditEncodedBarcodeImage(String auditEncodedBarcodeImage) {
        this.auditEncodedBarcodeImage = auditEncodedBarcodeImage;
    }
    public String getBarcodeImageFormat() {
        return barcodeImageFormat;
    }
    public void setBarcodeImageFormat(String barcodeImageFormat) {
        this.barcodeImageFormat = barcodeImageFormat;
    }
	
}
