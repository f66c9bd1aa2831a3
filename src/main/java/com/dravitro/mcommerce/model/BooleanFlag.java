/*
 * Mutable holder for one boolean, which reads false until setEnabled is called.
 */
package com.dravitro.mcommerce.model;

public final class BooleanFlag
{
    private boolean enabled;

    public final boolean getEnabled()
    {
        return this.enabled;
    }

    public final void setEnabled(boolean enab)
    {
        this.enabled = enab;
    }

}
