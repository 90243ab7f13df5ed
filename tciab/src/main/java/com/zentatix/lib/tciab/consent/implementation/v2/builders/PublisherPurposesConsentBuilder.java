package com.zentatix.lib.tciab.consent.implementation.v2.builders;

import android.util.Base64;

import com.zentatix.lib.tciab.Bits;
import com.zentatix.lib.tciab.CSConstants;
import com.zentatix.lib.tciab.consent.implementation.v1.ByteBufferBackedVendorConsent;
import com.zentatix.lib.tciab.consent.implementation.v2.exceptions.PublisherPurposesConsentBuildException;

import java.util.Collections;
import java.util.Set;

/**
 * Builds the publisher purposes segment as URL-safe Base64 without padding or line breaks. All
 * four sets must be given before build(), though they may be empty.
 */
public class PublisherPurposesConsentBuilder {

    private Set<Integer> pubPurposesConsent;
    private Set<Integer> pubPurposesLITransparency;
    private Set<Integer> customPurposesConsent;
    private Set<Integer> customPurposesLITransparency;

    /**
     * Keeps the caller's set reference, so later changes to it show up in build().
     */
    public PublisherPurposesConsentBuilder withPurposesConsent(Set<Integer> purposesConsent) {
        this.pubPurposesConsent = purposesConsent;
        return this;
    }

    public PublisherPurposesConsentBuilder withPurposesLITransparency(Set<Integer> purposesLITransparency) {
        this.pubPurposesLITransparency = purposesLITransparency;
        return this;
    }

    public PublisherPurposesConsentBuilder withCustomPurposes(Set<Integer> customPurposesConsent) {
        this.customPurposesConsent = customPurposesConsent;
        return this;
    }

    public PublisherPurposesConsentBuilder withCustomPurposesLegInterests(Set<Integer> customPurposesLITransparency) {
        this.customPurposesLITransparency = customPurposesLITransparency;
        return this;
    }

    public String build() {
        // Throws PublisherPurposesConsentBuildException if any of the four sets was never given.
        checkInputs();

        // The custom purpose count is the highest custom consent id, not the number of ids. With
        // no custom consents it is 0 and the buffer is 57 bits (8 bytes).
        int NUMBER_CUSTOM_PURPOSES_VALUE = 0;
        if (customPurposesConsent.size() > 0) {
            NUMBER_CUSTOM_PURPOSES_VALUE = Collections.max(customPurposesConsent);
        }

        // 57 bits is 3 header bits, two 24-bit fields and a 6-bit count, plus two N-bit fields.
        // For N=5 that is 67 bits, rounded up to 9 bytes.
        final int BIT_BUFFER_SIZE_IN_BITS = 57 + 2 * NUMBER_CUSTOM_PURPOSES_VALUE;
        boolean bitsFit = BIT_BUFFER_SIZE_IN_BITS % 8 == 0;
        Bits bits = new Bits(new byte[BIT_BUFFER_SIZE_IN_BITS / 8 + (bitsFit ? 0 : 1)]);

        // Writes 3 into bits 0-2, so the purpose fields start at bit 3.
        bits.setInt(CSConstants.PUBlLISHER_SEGMENT_TYPE_OFFSET, CSConstants.PUBlLISHER_SEGMENT_TYPE_SIZE, CSConstants.PUBlLISHER_SEGMENT_TYPE_VALUE);

        /*
         * information about the publisher
         *
         * Bit 3-27: Purpose Consents [BitField]
         * Purposes of the publisher that the user has consented to. Format is a "bit field array", where bit 1 represents purpose number 1. A bit set to 0 means no, and 1 means yes.
         *
         * Bit 27-51: Publisher Legitimate Interest [BitField]
         * Purposes that the publisher has disclosed legitimate interest in processing data for. A bit set to 1 indicates that the publisher does have legitimate interest for the purpose, and 0 indicates no.
         */
        int CURRENT_OFFSET = CSConstants.PUBlLISHER_SEGMENT_PUB_PURPOSE_CONSENT_OFFSET;
        // Pass 0 writes consents to bits 3-26 and pass 1 writes LI to bits 27-50. Bit j stands for
        // purpose j+1, so only ids 1-24 are written and others are ignored.
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < CSConstants.PUBlLISHER_SEGMENT_PUB_PURPOSE_CONSENT_SIZE; j++) {
                if ((i == 0 && pubPurposesConsent.contains(j + 1)) || (i == 1 && pubPurposesLITransparency.contains(j + 1))) {
                    bits.setBit(CURRENT_OFFSET + j);
                } else {
                    bits.unsetBit(CURRENT_OFFSET + j);
                }
            }
            CURRENT_OFFSET += CSConstants.PUBlLISHER_SEGMENT_PUB_PURPOSE_CONSENT_SIZE;
        }

        /*
         | Bit 51-57      | Number of custom purposes    | Integer              | Ranges from 0 to 63 and controls the size of the _Publisher Custom Purposes_ fields
         |                | Custom Purpose _n_ consent   | Bitfield (N bits)    | Tells if the user has consented to the custom purpose _n_ defined by the publisher
         |                | Custom Purpose _n_ LI        | Bitfield (N bits)    | Tells if the user has set LI transparency for the custom purpose _n_ defined by the publisher (format similar to the customPurposes)
         */
        CURRENT_OFFSET = bits.setInt(CSConstants.PUBlLISHER_SEGMENT_NUM_CUSTOM_PURPOSES_OFFSET, CSConstants.PUBlLISHER_SEGMENT_NUM_CUSTOM_PURPOSES_SIZE, NUMBER_CUSTOM_PURPOSES_VALUE);
        // Custom id i+1 maps to bit i. Ids above N are never written.
        for (int i = 0; i < NUMBER_CUSTOM_PURPOSES_VALUE; i++) {
            if (customPurposesConsent.contains(i + 1)) {
                bits.setBit(CURRENT_OFFSET + i);
            } else {
                bits.unsetBit(CURRENT_OFFSET + i);
            }
        }
        // The LI field starts right after the N consent bits. For N=5, consents use bits 57-61 and
        // LI uses bits 62-66. LI ids above the highest consent id are not written.
        CURRENT_OFFSET += NUMBER_CUSTOM_PURPOSES_VALUE;
        for (int i = 0; i < NUMBER_CUSTOM_PURPOSES_VALUE; i++) {
            if (customPurposesLITransparency.contains(i + 1)) {
                bits.setBit(CURRENT_OFFSET + i);
            } else {
                bits.unsetBit(CURRENT_OFFSET + i);
            }
        }

        final ByteBufferBackedVendorConsent BIT_STRING = new ByteBufferBackedVendorConsent(bits);

        // The flags give the URL-safe alphabet with no '=' padding and no line breaks.
        return Base64.encodeToString(BIT_STRING.toByteArray(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    private void checkInputs() {
        if (pubPurposesConsent == null) {
            throw new PublisherPurposesConsentBuildException("pubPurposesConsent must be set");
        }
        if (pubPurposesLITransparency == null) {
            throw new PublisherPurposesConsentBuildException("pubPurposesLITransparency must be set");
        }
        if (customPurposesConsent == null) {
            throw new PublisherPurposesConsentBuildException("customPurposesConsent or " +
                    "must be set");
        }
        if (customPurposesLITransparency == null) {
            throw new PublisherPurposesConsentBuildException("customPurposesLITransparency or " +
                    "must be set");
        }
    }
}
