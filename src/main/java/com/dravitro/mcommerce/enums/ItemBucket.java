/*
 * Five item buckets, each with a string value equal to its own name.
 */
package com.dravitro.mcommerce.enums;

public enum ItemBucket {
    OK("OK"),
    SET_ASIDE("SET_ASIDE"),
    NO_PRICE("NO_PRICE"),
    QUANTITY("QUANTITY"),
    WEIGHT("WEIGHT");
    private final String value;

    ItemBucket(String value) {
        this.value = value;
    }

    /**
     * Case-sensitive linear scan. Unlike valueOf, it returns null instead of throwing for unknown
     * or null input, so "ok" gives null.
     */
    public static ItemBucket fromValue(String v) {
        ItemBucket[] buckets = values();
        int length = buckets.length;
        for (int i = 0; i < length; ++i) {
            ItemBucket bucket = buckets[i];
            if (bucket.value.equals(v)) {
                return bucket;
            }
        }
        return null;
    }
}
