package com.dravitro.mcommerce.model;

public final class OneWayFlag
{
    private boolean shown;

    public final boolean getShown()
    {
        return this.shown;
    }

    /**
     * The argument is ignored. Once set, shown stays true.
     */
    public final void markShown(boolean unused)
    {
        this.shown = true;
    }
}
