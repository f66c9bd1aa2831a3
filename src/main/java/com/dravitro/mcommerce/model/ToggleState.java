package com.dravitro.mcommerce.model;

public final class ToggleState
{

    private boolean active = false;

    private boolean consumed = false;

    public ToggleState()
    {
    }

    public final boolean getActive()
    {
        return this.active;
    }

    public final void setActive(boolean val)
    {
        this.active = val;
    }

    public final boolean getConsumed()
    {
        return this.consumed;
    }

    /**
     * The argument is ignored and consumed always becomes true. No method resets it.
     */
    public final void markConsumed(boolean unused)
    {
        this.consumed = true;
    }
}
