/*
 * Mutable holder for one string, which is null until setValue stores it unchanged.
 */
package com.dravitro.mcommerce.model;

public final class TextValue
{
    private String value;

    public final String getValue()
    {
        return value;
    }

    public final void setValue(String val)
    {
        value = val;
    }

}
