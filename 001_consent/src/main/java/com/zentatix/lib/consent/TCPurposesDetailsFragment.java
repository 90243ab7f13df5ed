package com.zentatix.lib.consent;

import androidx.fragment.app.Fragment;

// SKELETON: to be written
public class TCPurposesDetailsFragment extends Fragment {

    void setConsentItem(com.zentatix.lib.consent.models.ui.TCConsentElement element) {
    }
}
