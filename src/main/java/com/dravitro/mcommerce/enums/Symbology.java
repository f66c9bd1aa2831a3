/*
 * Barcode symbology constants for the UPC, EAN and Code 128/39 types, plus UNKNOWN and KEYED.
 */
package com.dravitro.mcommerce.enums;

public enum Symbology {UNKNOWN,KEYED,UPCA,UPCE,EAN13,EAN8,CODE128,CODE39}
