/*
 * Unchecked exception PublisherPurposesConsentBuilder throws when any required input set is null.
 */
package com.zentatix.lib.tciab.consent.implementation.v2.exceptions;

public class PublisherPurposesConsentBuildException extends RuntimeException {

    public PublisherPurposesConsentBuildException(String message) {
        super(message);
    }
}
