package com.dravitro.mcommerce;

import java.util.TimerTask;

/**
 * Runs when the 30-minute checkout timer expires: it clears checkoutTimerRunning, so the next
 * trip-status poll ends the checkout as CHECKOUT_TIMED_OUT. The constructor argument is not kept.
 */
final class CommerceTimerTask extends TimerTask
{

    CommerceTimerTask(MobileCommerce paramMobileCommerce)
    {
    }

    @Override
    public final void run()
    {
        MobileCommerce.checkoutTimerRunning = false;
    }
}
