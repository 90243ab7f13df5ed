package com.zentatix.lib.consent;

import androidx.fragment.app.Fragment;

// SKELETON: to be written
public class TCPurposesFragment extends Fragment {

    void refreshConsentViews() {
    }
}
