/*
 * Holds what getActionBasedMedia in MobileCommerceMedia sends to FetchMediaRequest: the chosen
 * MediaType and, for ITEM_MEDIA only, the upc.
 */
package com.dravitro.mcommerce.model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActionMediaRequest
{

    private MediaType mediaType;
    /**
     * Stays null unless ITEM_MEDIA was chosen, since only that branch sets it.
     */
    private String upc;

    public ActionMediaRequest()
    {

    }

    public final MediaType getMediaType()
    {
        return this.mediaType;
    }

    public final void setMediaType(MediaType type)
    {
        this.mediaType = type;
    }

    public final String getUpc()
    {
        return this.upc;
    }

    public final void setUpc(String str)
    {
        this.upc = str;
    }

    /**
     * Returns true when no character outside a-z, A-Z and 0-9 is found, so "012ab" gives true,
     * "01-2" false and "" true.
     */
    public static boolean isAlphanumeric(String str)
    {
        Pattern localPattern = Pattern.compile("[^a-zA-Z0-9]");
        Matcher localMatcher = localPattern.matcher(str);
        boolean foundOther = false;

        while (localMatcher.find())
        {
            foundOther = true;
        }

        return !foundOther;
    }
}
