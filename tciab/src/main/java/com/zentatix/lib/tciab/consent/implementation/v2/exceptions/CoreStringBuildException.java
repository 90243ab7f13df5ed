/*
 * Plain class, not a Throwable, whose constructor takes a message and stores nothing.
 */
package com.zentatix.lib.tciab.consent.implementation.v2.exceptions;

public class CoreStringBuildException {

    public CoreStringBuildException(String message){
    }
}
