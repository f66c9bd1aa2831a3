/*
 * getActionBasedMedia runs only in IN_TRIP, and any other state gives an invalid-sequence
 * callback.
 */
package com.dravitro.mcommerce.model;

public enum TripState
{
    NONE, RESUME_TRIP_REQUIRED, CHECKOUT_BARCODE_REQUIRED, IN_TRIP, CHECKOUT_INITIATED, AUDIT_REQUIRED
}
