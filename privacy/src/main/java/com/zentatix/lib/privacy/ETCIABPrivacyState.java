package com.zentatix.lib.privacy;

/**
 * This enum represent all the state of ETC IAB consent.
 */
public enum ETCIABPrivacyState {
    /**
     * The user did not gave his consent.
     */
    consent_refused(0),

    /**
     * The user did gave his consent.
     */
    consent_accepted(1),

    /**
     * The user have a legitimate interest.
     */
    consent_legit(2),

    /**
     * ETC IAB is unapplicable.
     */
    consent_unapplicable(3);

    private final int value;

    ETCIABPrivacyState(int val) {
        this.value = val;
    }

    public int getValue() {
        return value;
    }

    /**
     * Inverse of getValue for the strings "0" to "3"; a null argument throws NullPointerException,
     * since a String switch dereferences it.
     */
    public static ETCIABPrivacyState getState(String number) {
        switch (number) {
            case "0":
                return consent_refused;
            case "1":
                return consent_accepted;
            case "2":
                return consent_legit;
            case "3":
                return consent_unapplicable;
            // Unrecognised text, including empty, counts as refused.
            default:
                return consent_refused;
        }
    }
}
