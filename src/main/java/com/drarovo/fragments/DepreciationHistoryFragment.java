/*
 * Shows one entity object's value history in a list, either depreciation or inflation
 * (appreciation), chosen by which flag key is present in the fragment arguments. onCreateView
 * reads the arguments and asks EntityObjectPresenter for the matching history, passing this
 * fragment as the callback. Each callback wraps the returned list in its adapter and sets it on
 * the ListView. onFragmentResume applies the same key check to set the header title.
 */
package com.drarovo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.drarovo.R;
import com.drarovo.fragments.base.BaseFragment;
import com.drarovo.fragments.navigation.HeaderedFragmentNavigator;
import com.drarovo.lists.adapters.AppreciationHistoryAdapter;
import com.drarovo.lists.adapters.DepreciationHistoryAdapter;
import com.drarovo.mixpanel.MixpanelHelper;
import com.drarovo.presenters.EntityObjectPresenter;
import com.drarovo.sdk.data.dto.AppreciationData;
import com.drarovo.sdk.data.dto.DepreciationData;
import com.drarovo.sdk.util.LogService;
import com.drarovo.ui.widgets.HeaderMenu;

import java.util.List;

public class DepreciationHistoryFragment extends BaseFragment implements EntityObjectPresenter.OnEntityObjectApreciationDepreciationCallback {

    /**
     * Argument keys. The two type keys act as flags, so only their presence is checked and never
     * their values; ENTITY_OBJECT_ID holds the object id string.
     */
    public static final String DEPRECIATION_TYPE = "DEPRECIATION_TYPE";
    public static final String INFLATION_TYPE = "INFLATION_TYPE";
    public static final String ENTITY_OBJECT_ID = "ENTITY_OBJECT_ID";
    private final static String TAG = DepreciationHistoryFragment.class.getSimpleName();
    private String entityObjId;
    private ListView wigContainer;

    @Override
    public void onClick(View view) {
        // Only the header back button is handled here; this fragment is registered as the header
        // listener in onFragmentResume.
        if (view.getId() == R.id.header_back) {
            fragmentNavigator.handleBackPress();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.asset_depreciation_history, viewGroup, false);
        // Bound before any history request is made, because both populate methods set their
        // adapter on this list.
        wigContainer = (ListView) view.findViewById(R.id.depreciation_container);
        MixpanelHelper.sendEvent(getActivity(), "Entity : Depreciation history");

        Bundle args = getArguments();
        // Without arguments there is no object to load, so the screen is left through back
        // navigation, but the inflated view is still returned.
        if (args == null) {
            LogService.err(TAG, "Did not receive bundle ain depreciation/infaltion fragment, how should I know for which object do you want to");
            fragmentNavigator.handleBackPress();
            return view;
        }
        // If the id key is absent, entityObjId stays null and is passed to the presenter as null.
        if (args.containsKey(ENTITY_OBJECT_ID)) {
            this.entityObjId = args.getString(ENTITY_OBJECT_ID);
        }


        // Depreciation is checked first, so a bundle carrying both type keys loads only
        // depreciation; with neither key no request is made and the list stays empty.
        if (args.containsKey(DEPRECIATION_TYPE)) {
            EntityObjectPresenter.getDepreciationHistory(getContext(), this.entityObjId, this);
        } else if (args.containsKey(INFLATION_TYPE)) {
            EntityObjectPresenter.getApreciationHistory(getContext(), this.entityObjId, this);
        }
        return view;
    }

    @Override
    public void onGetEntityObjectDepreciationData(List<DepreciationData> depreciationData) {
        populateDepreciation(depreciationData, DepreciationType.DEPRECIATION);
    }

    @Override
    public void onGetEntityObjectAppreciationData(List<AppreciationData> appreciationData) {
        populateAppreciation(appreciationData, DepreciationType.INFLATION);
    }

    /**
     * @param value - inflation / deflation
     */
    private void populateDepreciation(List<DepreciationData> depreciationValues, DepreciationType value) {
        // A null list returns early and leaves whatever adapter the list already had.
        if (depreciationValues == null) return;
        int countValues = depreciationValues.size();

        DepreciationHistoryAdapter historyAdaper = new DepreciationHistoryAdapter(getActivity().getLayoutInflater(), depreciationValues);
        wigContainer.setAdapter(historyAdaper);
    }

    /**
     * @param value - inflation / deflation
     */
    private void populateAppreciation(List<AppreciationData> appreciationValues, DepreciationType value) {
        // Same null guard as populateDepreciation; an empty list still replaces the current
        // adapter.
        if (appreciationValues == null) return;
        int countValues = appreciationValues.size();

        AppreciationHistoryAdapter historyAdaper = new AppreciationHistoryAdapter(getActivity().getLayoutInflater(), appreciationValues);
        wigContainer.setAdapter(historyAdaper);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();

        ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_Back, this);
        Bundle args = getArguments();
        if (args == null) return;
        // Uses the same key precedence as onCreateView, so the title matches the history that was
        // requested.
        if (args.containsKey(DEPRECIATION_TYPE)) {
            ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderText(getString(R.string.depreciation_history));

        } else if (args.containsKey(INFLATION_TYPE)) {
            ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderText(getString(R.string.inflation_history));
        }
    }

    /**
     * Passed with each populate call: DEPRECIATION goes with depreciation data and INFLATION with
     * appreciation data.
     */
    public enum DepreciationType {
        DEPRECIATION,
        INFLATION
    }
}
