/*
 * getActionBasedMedia picks INITIAL_MEDIA when it is pending, ITEM_MEDIA for a upc, and otherwise
 * IDLE_MEDIA.
 */
package com.dravitro.mcommerce.model;

public enum MediaType
{
    INITIAL_MEDIA, ITEM_MEDIA, IDLE_MEDIA;
}
