/*
 * Adapts the embedded group detail screen for embedding an object from a search activity. The save
 * image view is always hidden, and the header's right item is shown or hidden according to
 * add/edit rights and the object's lock state. Submitting first builds and validates the form,
 * then collects the field values as strings. They are either embedded directly or first sent to
 * the presenter for validation and embedded only when it succeeds. When embedding finishes, an
 * info dialog appears, and confirming it closes the activity.
 */
package com.drarovo.fragments.embedded;

import android.content.DialogInterface;
import android.view.View;

import com.drarovo.activities.embedded.EmbeddableSearchActivity;
import com.drarovo.presenters.CommonPresenter;
import com.drarovo.presenters.EmbeddedObjectPresenter;
import com.drarovo.sdk.data.dao.EntityObject;
import com.drarovo.sdk.data.dto.EmbeddedObject;
import com.drarovo.utils.DialogFactory;

import java.util.HashMap;

public class EmbeddableDetailFragment extends EmbeddedGroupDetailFragment {

    /**
     * Overridden as a no-op, so this screen registers no keyboard listener for the FAB.
     */
    @Override
    protected void removeKeyboardUpListenerToHideFabButton() {

    }

    @Override
    protected void addKeyboardUpListenerToHideFabButton() {

    }

    @Override
    public void submit() {
        // When build or validation fails, nothing is sent and the form stays as it is.
        if (!buildAndValidate(false))
            return;

        validateAndEmbedObject();
    }

    @Override
    public void onFragmentResume() {
        // Both refresh steps run on every resume, so rights or lock changes made elsewhere show up
        // when the user returns.
        refreshHeaderConfig();
        refreshFabImagePermission();
    }

    @Override
    public void onGlobalLayout() {
        getSaveAssetImgView().hide();
    }

    @Override
    public void refreshFabImagePermission() {
        // Only runs inside EmbeddableSearchActivity, because the header item comes from that
        // activity's header.
        if (getActivity() instanceof EmbeddableSearchActivity) {
            View item = ((EmbeddableSearchActivity) getActivity()).getHeader().getRightItemContainer();
            // Visible when the user may both add and edit, may add a new item, or may edit an
            // existing one. For example, isNewItem true, canAdd true and canEdit false gives
            // VISIBLE.
            int visible = canAdd() && canEdit() || (isNewItem & canAdd()) || (!isNewItem & canEdit()) ? View.VISIBLE : View.GONE;
            // A locked or archived embedded object hides the item whatever the rights. A null flag
            // or a null object leaves the rights result unchanged.
            visible = (embeddedObject != null && embeddedObject.isLockedOrArchived() != null && embeddedObject.isLockedOrArchived()) ? View.GONE : visible;
            // Visibility is written only when it differs from the current value, and a missing
            // container is skipped.
            if (item != null && visible != item.getVisibility())
                item.setVisibility(visible);
        }
    }

    @Override
    protected void refreshHeaderConfig() {
        getSaveAssetImgView().hide();
    }

    private void validateAndEmbedObject() {
        // The cast throws ClassCastException if getFieldValuesAsString returns a Map that is not a
        // HashMap.
        final HashMap updatedFieldValues = (HashMap) getEntityContainer().getFieldValuesAsString(true, false);

        // For an embed list, the validation round-trip is skipped and the values are embedded at
        // once. Otherwise embedding waits for validateEmbeddableObject to call onLoadDone.
        if (entityEmbed.getEmbeddedList())
            embedObject(updatedFieldValues);
        else
            EmbeddedObjectPresenter.validateEmbeddableObject(getActivity(), entity.getId(), entityObjectId, entityEmbed.getId(), embeddedObjectId, updatedFieldValues, new CommonPresenter.OnLoadEmbeddedObjectsCallback() {
                @Override
                public void onLoadDone(EmbeddedObject embeddedObject) {
                    embedObject(updatedFieldValues);
                }

                @Override
                public void onError() {

                }
            });
    }

    @Override
    protected void onEmbedFinished() {
        // The activity is finished only from the dialog's click handler, so the user sees the
        // confirmation before the screen closes.
        DialogFactory.showInfo(getActivity(), "INFO", "Object successfully embedded", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                getActivity().finish();
            }
        });
    }


}
