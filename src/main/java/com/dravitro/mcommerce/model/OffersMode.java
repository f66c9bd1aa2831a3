/*
 * getAllOffers sets ALL_OFFERS and getFirstPageOffers sets PAGINATION, which the paging calls
 * require.
 */
package com.dravitro.mcommerce.model;

public enum OffersMode
{
    NONE, ALL_OFFERS,PAGINATION
}
