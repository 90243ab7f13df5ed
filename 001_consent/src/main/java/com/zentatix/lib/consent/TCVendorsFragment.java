package com.zentatix.lib.consent;

import androidx.fragment.app.Fragment;

// SKELETON: to be written
public class TCVendorsFragment extends Fragment {

    void setFilterCategory(com.zentatix.lib.consent.models.json.iab.TCCategory category) {
    }
}
