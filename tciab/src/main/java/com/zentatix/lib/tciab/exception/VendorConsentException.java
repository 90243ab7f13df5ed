package com.zentatix.lib.tciab.exception;

/**
 * Raised when a consent string or segment cannot be built.
 */
public class VendorConsentException extends RuntimeException {

    public VendorConsentException(String message) {
        super(message);
    }

    public VendorConsentException(String message, Throwable cause) {
        super(message, cause);
    }
}
