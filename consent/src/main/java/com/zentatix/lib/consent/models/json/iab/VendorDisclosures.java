/*
 * Turns the list of disclosure entries into display text: each entry becomes one bullet line, with
 * its optional parts appended in a fixed order and skipped when absent.
 */
package com.zentatix.lib.consent.models.json.iab;

import java.util.List;

/**
 * The device storage disclosures a vendor publishes at its deviceStorageDisclosureUrl.
 */
public class VendorDisclosures {

    static class Disclosure {
        String identifier;
        String type;
        Long maxAgeSeconds;
        String domain;
        List<String> domains;
        List<Integer> purposes;
    }

    private List<Disclosure> disclosures;

    /**
     * One line a disclosure: identifier, type, maximum age in seconds, domains and purposes.
     */
    public String getDisclosuresFormatted() {
        StringBuilder text = new StringBuilder();
        // A null list gives an empty string.
        if (disclosures != null) {
            for (Disclosure d : disclosures) {
                text.append("• ").append(d.identifier);
                if (d.type != null) {
                    text.append(" (").append(d.type).append(')');
                }
                if (d.maxAgeSeconds != null) {
                    text.append(", ").append(d.maxAgeSeconds).append(" s");
                }
                if (d.domain != null) {
                    text.append(", ").append(d.domain);
                }
                if (d.domains != null && !d.domains.isEmpty()) {
                    text.append(", ").append(String.join(", ", d.domains));
                }
                if (d.purposes != null && !d.purposes.isEmpty()) {
                    // The purpose IDs print in List form: identifier ab, type cookie, 3600 seconds
                    // and purposes 1 and 3 give "• ab (cookie), 3600 s, [1, 3]".
                    text.append(", ").append(d.purposes);
                }
                text.append('\n');
            }
        }
        // trim drops the newline after the last line, so the text never ends in whitespace.
        return text.toString().trim();
    }
}
