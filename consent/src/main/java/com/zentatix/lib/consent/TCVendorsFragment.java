package com.zentatix.lib.consent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentatix.lib.consent.models.json.iab.TCCategory;

/**
 * Manage vendors screen (second layer) hosted by TCPrivacyCenter: the vendors list of
 * TCVendorsViewsListAdapter, which the UI manager drives for the drop-down details and the
 * disclosures, then the second-layer buttons. The instance is kept on TCPrivacyUIManager.
 */
public class TCVendorsFragment extends Fragment {

    // null lists every vendor
    private TCCategory filterCategory;
    private RecyclerView mVendorsRecycler;
    private TCPrivacyUIManager mUIManager;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tc_pc_vendors_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mUIManager = ((TCPrivacyCenter) getActivity()).getUiManager();
        mVendorsRecycler = view.findViewById(R.id.tc_vendors_recycler);
        mVendorsRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        mUIManager.setVendorsRecycler(mVendorsRecycler);
        bindAdapter();
        TCPurposesFragment.addSecondLayerButtons(this, view.findViewById(R.id.tc_buttons_bar), mUIManager);
        TCPurposesFragment.bindCustomisation(view, mUIManager.getPrivacyJson().getCustomisation());
    }

    /**
     * The vendors of the category, or every vendor for null. Called before the view exists, it is
     * kept for it; a vendors screen already shown is rebuilt with the new list.
     */
    void setFilterCategory(TCCategory category) {
        filterCategory = category;
        if (getView() != null) {
            bindAdapter();
        }
    }

    private void bindAdapter() {
        // the adapter registers itself with the UI manager
        mVendorsRecycler.setAdapter(new TCVendorsViewsListAdapter(getContext(), filterCategory, mUIManager));
    }
}
