/*
 * Subclass of VendorConsentException that adds no state; its two constructors hand a message, and
 * optionally a cause, straight to the superclass.
 */
package com.zentatix.lib.tciab.consent.implementation.v2.exceptions;

import com.zentatix.lib.tciab.exception.VendorConsentException;

public class OOBVendorSegmentBuildException extends VendorConsentException {

    public OOBVendorSegmentBuildException(String message, Throwable cause) {
        super(message, cause);
    }

    public OOBVendorSegmentBuildException(String message) {
        super(message);
    }
}
