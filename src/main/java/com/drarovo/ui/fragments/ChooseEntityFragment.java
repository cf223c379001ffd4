/*
 * Lists the entities the user may view, using the adapter and ListView inherited from
 * AttachChooseCategoryFragment, in single-choice mode. Loading is asynchronous through
 * EntityManager.loadAllEntities. Results are filtered by PermissionUtil.canViewEntity in the
 * callback and then applied on the UI thread, with the entity matching the "ENTITY_ID" argument
 * checked. Tapping a row posts that entity on the default EventBus and pops back through the
 * sliding navigator.
 */
package com.drarovo.ui.fragments;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.drarovo.R;
import com.drarovo.fragments.AttachChooseCategoryFragment;
import com.drarovo.fragments.navigation.HeaderedFragmentNavigator;
import com.drarovo.fragments.navigation.SlidingFragmentNavigator;
import com.drarovo.sdk.data.dao.Entity;
import com.drarovo.ui.EntityManager;
import com.drarovo.ui.widgets.HeaderMenu;
import com.drarovo.utils.PermissionUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ChooseEntityFragment extends AttachChooseCategoryFragment {

    /**
     * Posts the adapter item itself, not a wrapper, so subscribers receive it by its own type. The
     * event is posted before navigating back.
     */
    private void goToSelectedEntityObjects(int entityPosition) {
        EventBus.getDefault().post(mAttachCategoryAdapter.getItem(entityPosition));
        ((SlidingFragmentNavigator) fragmentNavigator).processBackPressed();
    }

    /**
     * Only the first case-insensitive id match is checked. A null id or no match leaves every row
     * unchecked. The call must follow setAdapter and CHOICE_MODE_SINGLE, because ListView ignores
     * setItemChecked when the choice mode is none.
     */
    private void preselectEntity(String entityId) {
        if (entityId != null) {
            for (int i = 0; i < mAttachCategoryAdapter.getCount(); i++) {
                if (mAttachCategoryAdapter.getItem(i).getId().equalsIgnoreCase(entityId)) {
                    mListView.setItemChecked(i, true);
                    return;
                }
            }
        }
    }

    @Override
    public void onClick(View btnView) {
        super.onClick(btnView);
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderText(getActivity().getString(R.string.attach_choose_category));
        ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_EmptyAndCancel, this);
        fragmentNavigator.setFooterMenuVisibility(false);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int entityPosition, long l) {
        goToSelectedEntityObjects(entityPosition);
    }

    @Override
    protected void populateWithEntities() {
        // Read before the asynchronous load so the lambda captures the id rather than reading the
        // arguments later.
        final String entityId = getArguments().getString("ENTITY_ID");
        EntityManager.loadAllEntities(getContext(), entities -> {
            //filter for permission
            List<Entity> entitiesByPermission = new ArrayList<>();

            for (Entity entity : entities) {
                if (PermissionUtil.canViewEntity(entity.getId())) {
                    entitiesByPermission.add(entity);
                }
            }
            Activity activity = getActivity();
            // The callback can arrive after the fragment has detached; the result is then dropped.
            if (activity == null) {
                return;
            }
            // The callback's thread is not assumed, so the adapter and list changes are posted to
            // the UI thread.
            activity.runOnUiThread(() -> {
                mAttachCategoryAdapter.setData(entitiesByPermission);
                mListView.setAdapter(mAttachCategoryAdapter);
                mListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
                preselectEntity(entityId);
            });
        });
    }
}
