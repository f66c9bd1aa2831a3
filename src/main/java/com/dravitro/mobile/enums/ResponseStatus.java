/*
 * Pairs each status with a numeric code and a display message, and maps a code back to its
 * constant. Codes fall into ranges: 10 and 20-24 for session and system, 50-55 for customer
 * checks, 60-68 for trips, 70-80 for scans, 200-212 for the scan engine, 230-234 for connections
 * and 1000-1003 for client-side failures. Every code is distinct, so fromCode finds at most one
 * match. Several messages repeat, such as the text shared by codes 40, 999 and 1002.
 */
package com.dravitro.mobile.enums;

public enum ResponseStatus {
    // Success code
    SUCCESS(0, "Success"),

    // The session ID is invalid
    INVALID_USER_SESSION(10, "Invalid user session!"),

    // System level error codes
    SYSTEM_NOT_AVAILABLE(20, "Mobile not available"),
    STORE_NOT_FOUND(21, "Store not found in Shopper system."),
    STORE_NOT_OPEN(22, "Store not open for business."),
    MOBILE_CLIENT_UPGRADE_REQUIRED(23, "Application requires update!"),
    INVALID_DEVICE_VERSION(24, "Invalid mobile device version."),

    // The server has thrown an exception
    SERVER_EXCEPTION(40, "An unexpected error occurred."),

    // Customer Validation Error Codes
    INVALID_CREDENTIAL(50, "Invalid customer credentials."),
    CUSTOMER_NOT_LOGGED_IN(51, "Customer not logged in."),
    CUSTOMER_BLOCKED(52, "PSA Is currently not available."),
    CUSTOMER_NOT_ELIGIBLE(53, "Customer not eligible."),
    PIN_AUTHENTICATION_FAILED(54, "Authentication failed"),
    PBR_BLOCKED_CUSTOMER (55, "PBR blocked customer"),

    // Combined trip and audit resume error codes
    TRIP_RESUMED(60, "Trip resumed."),
    TRIP_NOT_AUTO_RESUMED(61, "Trip not automatically resumed."),
    AUDIT_RESUMED(62, "Trip resumed from audit."),
    TRIP_SUSPENDED(63, "Please go to a checkout lane to continue your trip."),
    TRIP_ALREADY_CHECKEDOUT(64, "Trip has already been completed at a checkout lane."),
    /**
     * Shares its message with TRIP_NOT_AUTO_RESUMED at 61, so only the constant or code() tells
     * the two apart.
     */
    TRIP_ALREADY_GO(65, "Trip not automatically resumed."),
    FAILOVER_LOGIN_FAILURE(66, "Error occured while performing failover"),
    POS_NOT_AVAILABLE(67, "POS Unavailable"),
    CHECKOUT_BARCODE_REQUIRED(68, "Trip checkout barcode required"),
    // The scan item error codes
    SCAN_ITEM_ERROR(70, "Scan item error."),
    SCAN_PAPER_COUPON(71, "Scan Paper Coupon."),
    SCAN_EAS(72, "Scan EAS"),
    SCAN_AT_CHECKOUT(73, "Scan at Checkout"),
    SCAN_ITEM_PRICE_REQUIRED(74, "Scan item price required."),
    SCAN_ITEM_NOT_IN_CART(75, "Scan item not in cart."),
    SCAN_LOYALTY_CARD(76, "Scan loyalty card."),
    SCAN_ITEM_WEIGHT_REQUIRED(77, "Scan item weight required."),
    SCAN_QUANTITY_REQUIRED(78, "Scan quantity required."),
    SCAN_ITEM_UNKNOWN_ERROR(79, "Scan item unknown error."),
    SCAN_ITEM_NOT_FOUND(80, "Scan item not found."),

    // WS request Error codes
    INVALID_ARGUMENT_VALUE(81, "Invalid web service request argument value."),

    // Deli Vision errors
    DELIVISION_NOT_INTEGRATED(82, "Deli vision not integrated."),

    // Cashorder anomoly/checkout error codes
    CHECKOUT_TIMED_OUT(83, "Checkout timed out."),
    TRIP_NOT_FOUND(84, "Trip not found."),
    TRIP_CANNOT_BE_CANCELED(85, "Trip cannot be canceled."),
    CHECKOUT_BARCODE_WAS_SCANNED(86, "A checkout barcode was scanned."),
    TRIP_IS_INVALID_FOR_CHECKOUT(87, "Trip status is not valid for checkout."),
    FORCE_POS_PUHS_STATUS_WAS_SCANNED(88, "The QA Option: Force POS push Status was scanned."),
    
    SCAN_FOR_MEDIA_IS_AVAILABLE(89, "Scan for media is available."),
    MEDIA_IS_NOT_AVAILABLE(90, "Media is not available."),
    MEDIA_FOR_IMPRESSION_RESORD_NOT_FOUND(91, "Media for impression recording, not found."),
    MEDIA_VALID_UMA_MEDIA(92, "Media for UMA Action recording, not valid UMA media."),
    DEVICE_TRIP_OUT_OF_CONTEXT(93, "Multiple Users!"),
    INVALID_STORE_SETTING(94, "Invalid store setting, minimum device version."),
    /**
     * Code 99 follows a gap: 95 to 98 have no constant, so fromCode returns null for them.
     */
    MEDIA_ID_NOT_FOUND(99, "Media id not found. Cannot perform the requested action"),
    
    /**
     * Library codes start at 100; 102 to 119 are unassigned, so ADD_ITEM_INVALID_AMOUNT at 120 is
     * the next defined code.
     */
    LIBRARY_NOT_LOADED(100, "Library Not Loaded."),
    LIBRARY_CALL_INVALID_SEQUENCE(101, "Library call made out of sequence."),
    ADD_ITEM_INVALID_AMOUNT(120, "Add Item amount value is invalid"),
    
    /**
     * Scan engine codes use 200-204 for decoding and 210-212 for licensing, leaving 205-209
     * unassigned.
     */
    SCAN_ENGINE_READY(200, "Scan Engine Ready for Use"),
    SCAN_ENGINE_NOT_AVAILABLE(201, "Scan Engine Error Loading or Initializing"),
    SCAN_ENGINE_DECODE_TIMEOUT(202, "Scan Engine Decode Timeout"),
    SCAN_ENGINE_DECODE_CANCELED(203, "Scan EngineDecode Canceled"),
    SCAN_ENGINE_DECODE_ERROR(204, "Scan Engine Decode Error"),
    SCAN_ENGINE_LICENSE_OBTAINED(210, "Scan Engine License Obtained"),
    SCAN_ENGINE_LICENSE_NOT_OBTAINED(211, "Scan Engine License Not Obtained"),
    SCAN_ENGINE_LICENSE_EXPIRED(212, "Scan Engine License Expired"),
    
    // Connection Errors,
    SERVER_TIMEOUT(230, "Server time out"),
    /**
     * SERVER_ERROR at 231 and SERVER_TIMEOUT at 230 are the statuses ServiceCallTask sets for a
     * failed request or a non-200 reply.
     */
    SERVER_ERROR(231, "Server error"),
    FAILOVER_SUCCESS(232, "Failover is a success"),
    FAILOVER_FAILURE(233, "Failover is a failure"),
    FAILOVER_IN_PROGRESS(234, "Failover is in progress"),
    
    // invalid call
    INVALID_WEBSERVICE_IMPLEMENTATION(999, "An unexpected error occurred."),

    // Returned when the client cannot establish a network connection
    NETWORK_ISSUE(1000, "Network connection is unreachable."),

    // Returned when the client is unable to download one or more assets
    DOWNLOADING_FAILED(1001, "Content loading failed."),

    // Returned when the REST call was not setup correctly
    INVALID_WEBSERVICE_CALLER_IMPLEMENTATION(1002, "An unexpected error occurred."),
    
    /**
     * The semicolon ends the constant list; a new constant goes before it and needs an unused
     * code, or fromCode will return whichever constant is declared first.
     */
    SESSION_TIMEOUT(1003, "Session Timeout!");

    /**
     * Both fields are final and set only by the constructor, so each constant's code and message
     * are fixed.
     */
    private final int code;
    private final String message;

    private ResponseStatus(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Returns the numeric code that fromCode matches against.
     */
    public final int code() {
        return this.code;
    }

    /**
     * Returns the display text, which is not unique, so compare constants or codes rather than
     * messages.
     */
    public final String msg() {
        return this.message;
    }

    /**
     * Scans values() in declaration order and returns the first constant whose code equals the
     * argument; values() builds a new array on each call, so every lookup is linear. For example,
     * fromCode(232) returns FAILOVER_SUCCESS, while fromCode(95) finds nothing.
     */
    public static ResponseStatus fromCode(int code) {
        for (ResponseStatus responseStatus : values()) {
            if (responseStatus.code == code) {
                return responseStatus;
            }
        }
        // An unknown code yields null rather than an exception, so callers must check for null
        // before calling code() or msg().
        return null;
    }
}
