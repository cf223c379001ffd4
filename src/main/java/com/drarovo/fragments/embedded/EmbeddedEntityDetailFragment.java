/*
 * Shows the detail screen for one entity object inside an embedded parent screen. The photo
 * button, photo strip and header action view are not in its own layout: they are looked up in the
 * parent EmbeddedDetailFragment's view and cached after the first successful lookup. Between
 * onCreate and onDestroy, the static SELECTED_ENTITY_* fields hold the ids of the shown object and
 * entity. On resume it takes the presenter's object, stores the new-item flag, refreshes the
 * header, and then either reapplies the cached action bundle or loads actions. Later resume and
 * update callbacks ask the presenter to reload details from the web service.
 */
package com.drarovo.fragments.embedded;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.drarovo.R;
import com.drarovo.activities.HomeActivity;
import com.drarovo.activities.base.SlidingActivity;
import com.drarovo.data.interfaces.INewAssetPhotos;
import com.drarovo.fragments.base.EntityDetailBaseFragment;
import com.drarovo.fragments.navigation.HeaderedFragmentNavigator;
import com.drarovo.fragments.navigation.SlidingFragmentNavigator;
import com.drarovo.sdk.data.dao.Entity;
import com.drarovo.sdk.data.dao.EntityObject;
import com.drarovo.sdk.util.LogService;
import com.drarovo.ui.UiTemplateData;
import com.drarovo.ui.widgets.EntityPhotosHeaderLayout;
import com.drarovo.ui.widgets.HeaderMenu;
import com.drarovo.ui.widgets.containers.EntityRelativeLayoutUIContainer;
import com.drarovo.utils.PersistentUtil;
import com.drarovo.utils.Util;

public class EmbeddedEntityDetailFragment extends EntityDetailBaseFragment
{
    /**
     * Static, so every instance shares it: the latest onCreate overwrites it and any onDestroy
     * sets it to null.
     */
    public static String SELECTED_ENTITY_OBJECT_ID;
    public static String SELECTED_ENTITY_ID;

    /**
     * The spinner belongs to the parent EmbeddedDetailFragment, which is found by its simple class
     * name; nothing happens if the parent or its view is absent.
     */
    private void hideLoadingProgress()
    {
        EmbeddedDetailFragment embeddedFragment = (EmbeddedDetailFragment) Util.getParentFragment(this, EmbeddedDetailFragment.class.getSimpleName());
        if(embeddedFragment != null && embeddedFragment.getView() != null)
        {
            View loadingProgress = embeddedFragment.getView().findViewById(R.id.loadingProgress);
            loadingProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Reached from onFragmentResume only while actionBundle is empty; the casts below require the
     * activity to be a HomeActivity that also implements INewAssetPhotos.
     */
    private void loadActions()
    {
        // With no navigator, the fetch and the counter update are both skipped, not just the
        // header.
        if(fragmentNavigator == null) return;
        refreshHeaderConfig();
        ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderText(getScreenName());

        // A failed fetch is only logged, so the counter and attachment steps below still run.
        try
        {
            getActionsFromWeb();
        }
        catch(final Exception ex)
        {
            LogService.err(TAG, ex.getMessage(), ex);
        }

        // Only existing items add the activity's pending increment to count and drop the temporary
        // attachments.
        if(!isNewItem && getActivity() != null)
        {
            count = count + ((HomeActivity) getActivity()).getNeedToIncCounter();
            ((INewAssetPhotos) getActivity()).clearTempAttachments();
        }
    }

    /**
     * Both objects are stored as Serializable arguments so they are restored when the fragment is
     * recreated.
     */
    public static EmbeddedEntityDetailFragment newInstance(Entity entity, EntityObject entityObj)
    {
        EmbeddedEntityDetailFragment embeddedEntityDetailFragment = new EmbeddedEntityDetailFragment();

        Bundle args = new Bundle();
        args.putSerializable("entity_object", entityObj);
        args.putSerializable("entity", entity);
        embeddedEntityDetailFragment.setArguments(args);

        return embeddedEntityDetailFragment;
    }

    @Override
    protected void createEntityContainerObj()
    {
        // Embedded mode is judged from the entity plus, for existing items only, the current
        // object; a new item passes null. The two overrides only delegate to super.
        entityContainer = new EntityRelativeLayoutUIContainer(getActivity(), entity, isNewItem, SlidingActivity.isEntityInEmbeddedMode(entity, isNewItem ? null : entityObj))
        {
            @Override
            protected void clearHighlightedFields()
            {
                super.clearHighlightedFields();
            }

            @Override
            protected void searchAndHighlightField(final String searchString)
            {
                super.searchAndHighlightField(searchString);
            }
        };

        initializeEntityContainerObj();
    }

    @Override
    protected ImageView getAddPhotoImgView()
    {
        // Lookup is lazy: if the parent or its view isn't available yet, the field stays null and
        // the next call tries again. getHeaderActionView and getPhotosLayout follow the same
        // pattern.
        if(addPhotoImgView == null)
        {
            EmbeddedDetailFragment embeddedFragment = (EmbeddedDetailFragment) Util.getParentFragment(this, EmbeddedDetailFragment.class.getSimpleName());
            if(embeddedFragment != null && embeddedFragment.getView() != null)
            {
                addPhotoImgView = (ImageView) embeddedFragment.getView().findViewById(R.id.add_image_btn);
            }
        }

        return addPhotoImgView;
    }

    @Override
    public View getHeaderActionView()
    {
        if(headerActionView == null)
        {
            EmbeddedDetailFragment embeddedFragment = (EmbeddedDetailFragment) Util.getParentFragment(this, EmbeddedDetailFragment.class.getSimpleName());
            if(embeddedFragment != null && embeddedFragment.getView() != null)
            {
                headerActionView = embeddedFragment.getView().findViewById(R.id.show_pictures_scrollview_container);
            }
        }

        return headerActionView;
    }

    @Override
    public EntityPhotosHeaderLayout getPhotosLayout()
    {
        if(photosLayout == null)
        {
            EmbeddedDetailFragment embeddedFragment = (EmbeddedDetailFragment) Util.getParentFragment(this, EmbeddedDetailFragment.class.getSimpleName());
            if(embeddedFragment != null && embeddedFragment.getView() != null)
            {
                photosLayout = (EntityPhotosHeaderLayout) embeddedFragment.getView().findViewById(R.id.asset_pictures_container);
            }
        }

        return photosLayout;
    }

    @Override
    public void onClick(View v)
    {
        // The borrowed button's id is used instead of a fixed id; a match is forwarded as
        // R.id.add_image_btn so the base class treats it as the add-photo action.
        int addPhotoId = getAddPhotoImgView() != null ? getAddPhotoImgView().getId() : -1;
        if(v.getId() == addPhotoId)
        {
            super.onClick(R.id.add_image_btn, v);
        }
        else
        {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Runs after super.onCreate; entityObj and entity must already be non-null here or this
        // throws.
        SELECTED_ENTITY_OBJECT_ID = entityObj.getId();
        SELECTED_ENTITY_ID = entity.getId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.embedded_entity_detail, container, false);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        SELECTED_ENTITY_OBJECT_ID = null;
        SELECTED_ENTITY_ID = null;
    }

    @Override
    public void onFragmentResume()
    {
        // As in the base screen, the shared current object and new-item flag are this screen's again.
        entityObj = entityPresenter.getEntityObject();
        // Stores this screen's new-item flag so shared code reads the right value while it is in
        // front.
        PersistentUtil.setIsNewItem(getContext(), isNewItem);
        if(fragmentNavigator != null)
        {
            refreshHeaderConfig();
            ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderText(getScreenName());
        }

        // A non-empty cached bundle is pushed to the navigator again without a new fetch; an empty
        // one triggers loadActions.
        if(!actionBundle.isEmpty())
        {
            if(fragmentNavigator != null)
            {
                ((SlidingFragmentNavigator) fragmentNavigator).setListForStatus(actionBundle);
            }
        }
        else
        {
            loadActions();
        }
    }

    @Override
    public void onFragmentResumed()
    {
        // Only reloads when HomeActivity's current fragment is this type. An attachment refresh
        // wins and is consumed here: the flag is cleared and REFRESHING_ATTACHEMENTS is set before
        // the reload. REFRESH_OBJECT isn't cleared, so it reloads on every resume while it stays
        // true.
        if(getActivity() != null && ((HomeActivity) getActivity()).getCurrentFragment() instanceof EmbeddedEntityDetailFragment)
        {
            if(REFRESH_ATTACHEMENTS)
            {
                REFRESHING_ATTACHEMENTS = true;
                REFRESH_ATTACHEMENTS = false;
                entityPresenter.getEntityDetailsWS();
            }
            else if(REFRESH_OBJECT)
            {
                entityPresenter.getEntityDetailsWS();
            }
        }
    }

    @Override
    public void onUpdate(Bundle bundle)
    {
        super.onUpdate(bundle);
        // After the base handling, any non-null ACTION_SUCCESS value triggers a reload of the
        // details.
        if(bundle != null && bundle.get("ACTION_SUCCESS") != null)
        {
            entityPresenter.getEntityDetailsWS();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Only when template settings exist; the spinner is hidden 2000 ms later through a Handler
        // on the current thread's looper.
        if(UiTemplateData.getAllSettings() != null)
        {
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    hideLoadingProgress();
                }
            }, 2000);
        }
    }

    @Override
    public void refreshHeaderConfig()
    {
        // Only the visible page may change the shared header; edit mode selects Cancel/Edit,
        // otherwise Back/Edit.
        if(getUserVisibleHint() && fragmentNavigator != null)
        {
            ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(isInEditMode ? HeaderMenu.Config_CancelAndEdit : HeaderMenu.Config_BackAndEdit, this);
            refreshFabImagePermission();
            refreshAddQuickImageButton();
            refreshMiniImageGallery();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser)
        {
            // Because && binds tighter than ||, the cached actions are reapplied if the object is
            // archived, or if the SlidingActivity's action menu belongs to a different fragment
            // class.
            if(entityObj != null && entityObj.isArchived() || getActivity() instanceof SlidingActivity && ((SlidingActivity) getActivity()).getActionMenuCurrentFragment() != null && !((SlidingActivity) getActivity()).getActionMenuCurrentFragment().equals(this.getClass().getSimpleName()))
            {
                ((SlidingFragmentNavigator) fragmentNavigator).setListForStatus(actionBundle);
            }
            refreshHeaderConfig();
        }
    }
}
