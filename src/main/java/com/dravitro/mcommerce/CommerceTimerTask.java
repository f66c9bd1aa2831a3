package com.dravitro.mcommerce;

import java.util.TimerTask;

/**
 * Each run calls MobileCommerce.access$400 with false; the constructor argument is not kept.
 */
final class CommerceTimerTask extends TimerTask
{

    CommerceTimerTask(MobileCommerce paramMobileCommerce)
    {
    }

    @Override
    public final void run()
    {
        MobileCommerce.access$400(false);
    }
}
