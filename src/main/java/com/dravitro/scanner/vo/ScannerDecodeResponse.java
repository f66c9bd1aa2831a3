/*
 * Carries one decode result, the barcode text and its symbology, on top of the base response
 * fields.
 */
package com.dravitro.scanner.vo;

import com.dravitro.mcommerce.enums.Symbology;
import com.dravitro.mobile.vo.BaseResponse;

/**
 * Response from the decoder callback.
 */
public class ScannerDecodeResponse extends BaseResponse {
    /**
     * Both fields stay null until their setters run.
     */
    private String barcode;
    private Symbology symbology;

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public Symbology getSymbology() {
        return symbology;
    }

    public void setSymbology(Symbology symbology) {
        this.symbology = symbology;
    }


}
