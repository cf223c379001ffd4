/*
 * Shows the audit history of one entity object in a list. onCreateView reads the id from the
 * ENTITY_OBJECT_ID argument, finds the list and empty-message views, records an analytics event
 * and asks AuditPresenter for the entries. The callback either fills the list through
 * AuditHistoryAdapter or reveals the empty message. onFragmentResume sets the back-button header
 * and title and rereads the id, but does not reload the list.
 */
package com.drarovo.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.drarovo.R;
import com.drarovo.fragments.base.BaseFragment;
import com.drarovo.fragments.navigation.HeaderedFragmentNavigator;
import com.drarovo.mixpanel.MixpanelHelper;
import com.drarovo.presenters.AuditPresenter;
import com.drarovo.presenters.CommonPresenter;
import com.drarovo.sdk.data.dto.EntityObjectAuditHistory;
import com.drarovo.sdk.util.LogService;
import com.drarovo.ui.audit.adapters.AuditHistoryAdapter;
import com.drarovo.ui.widgets.HeaderMenu;

import java.util.List;

public class AuditHistoryFragment extends BaseFragment {
    private static final String TAG = "AuditHistoryFragment";
    /**
     * Callers must put the entity object id under this key; without it no history is requested.
     */
    public static final String ENTITY_OBJECT_ID = "entityObjectIdKey";
    private Bundle bundle;
    private String entityObjId;
    private ListView auditHistoryList;
    private TextView emptyListLabel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        bundle = getArguments();
        // The containsKey check leaves entityObjId null when the argument is absent.
        if(bundle != null && bundle.containsKey(ENTITY_OBJECT_ID)) {
            entityObjId =  bundle.getString(ENTITY_OBJECT_ID);
        }
        View auditView = inflater.inflate(R.layout.audit_history_fragment, container, false);
        auditHistoryList = (ListView) auditView.findViewById(R.id.audit_history_list);
        emptyListLabel = (TextView) auditView.findViewById(R.id.empty_list_message);
        MixpanelHelper.sendEvent(getActivity(), "Entity : NewAuditData history");
        // Runs after both views are found, because the callback writes to them.
        loadAuditHistory();
        LogService.log(TAG,"AuditHistoryFragment: onCreateView:bundle: " + bundle + " entityObjId: " + entityObjId);
        return auditView;
    }

    private void loadAuditHistory() {
        // With a null id no request is made, and the list is never given an adapter.
        if (entityObjId != null) {
            AuditPresenter.getEntityObjectAuditHistory(getContext(), entityObjId, new CommonPresenter.OnEntityObjectAuditHistoryCallback() {
                @Override
                public void onEntityObjectAuditHistoryLoadDone(List<EntityObjectAuditHistory> entityObjectAudits) {
                    // Both a null result and an empty result count as no history.
                    if (entityObjectAudits == null || entityObjectAudits.isEmpty()) {
                        //no audit history, show empty list message
                        emptyListLabel.setVisibility(View.VISIBLE);
                    } else {
                        AuditHistoryAdapter adapter = new AuditHistoryAdapter(getActivity(), entityObjectAudits);
                        auditHistoryList.setAdapter(adapter);
                    }
                }
            });
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_Back, this);
        ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderText(getString(R.string.audit_history_title));
        // The id is reread on every resume, but loadAuditHistory runs only from onCreateView, so a
        // changed id has no effect until the view is recreated.
        bundle = getArguments();
        if(bundle != null && bundle.containsKey(ENTITY_OBJECT_ID)) {
            entityObjId =  bundle.getString(ENTITY_OBJECT_ID);
        }

        LogService.log(TAG,"AuditHistoryFragment: onFragmentResume:bundle: " + bundle + " entityObjId: " + entityObjId);
    }


}
