/*
 * Plain holder for one barcode: its code, symbology and value, plus an amount with its AmountType.
 * There is no checking or parsing, and each field stays null until its setter is called.
 */
package com.dravitro.mcommerce.model;

import com.dravitro.mcommerce.enums.AmountType;
import com.dravitro.mcommerce.enums.Symbology;

public final class BarcodeInfo
{

    private String code;
    private Symbology symbology;
    private String value;

    /**
     * Kept as a string rather than a number, so any conversion is left to the caller, read
     * together with amountType.
     */
    private String amount;
    private AmountType amountType;

    public final String getCode()
    {
        return this.code;
    }

    public final void setCode(String str)
    {
        this.code = str;
    }

    public final Symbology getSymbology()
    {
        return this.symbology;
    }

    public final void setSymbology(Symbology sym)
    {
        this.symbology = sym;
    }

    public final String getValue()
    {
        return this.value;
    }

    public final void setValue(String str)
    {
        this.value = str;
    }

    public final String getAmount()
    {
        return this.amount;
    }

    public final void setAmount(String str)
    {
        this.amount = str;
    }

    public final AmountType getAmountType()
    {
        return this.amountType;
    }

    public final void setAmountType(AmountType type)
    {
        this.amountType = type;
    }

}
