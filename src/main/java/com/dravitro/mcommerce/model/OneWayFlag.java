package com.dravitro.mcommerce.model;

public final class OneWayFlag
{
    private boolean bypassResumeTrip;

    public final boolean getBypassResumeTrip()
    {
        return this.bypassResumeTrip;
    }

    /**
     * The argument is ignored. Once set, bypassResumeTrip stays true.
     */
    public final void markBypassResumeTrip(boolean unused)
    {
        this.bypassResumeTrip = true;
    }
}
