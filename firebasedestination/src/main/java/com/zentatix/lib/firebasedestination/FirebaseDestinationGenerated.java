/*
 * Holds the version string of this Firebase destination library.
 */
package com.zentatix.lib.firebasedestination;

public final class FirebaseDestinationGenerated {

    public final static String kTCFirebaseDestinationVersion = "5.1.1";

    private FirebaseDestinationGenerated() {
    }
}
