package com.dravitro.mcommerce.model;

public final class ToggleState
{

    private boolean availabilityCheck = false;

    private boolean otherServer = false;

    public ToggleState()
    {
    }

    public final boolean getAvailabilityCheck()
    {
        return this.availabilityCheck;
    }

    public final void setAvailabilityCheck(boolean val)
    {
        this.availabilityCheck = val;
    }

    public final boolean getOtherServer()
    {
        return this.otherServer;
    }

    /**
     * The argument is ignored and otherServer always becomes true. No method resets it.
     */
    public final void markOtherServer(boolean unused)
    {
        this.otherServer = true;
    }
}
