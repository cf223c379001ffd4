/*
 * Holds one page of embedded groups. It gives its own root view a generated id and uses that view
 * as the container for a child fragment added through the activity's FragmentManager. The first
 * child is an EmbeddedGroupListFragment; navigateToEmbeddedGroupDetailFragment can replace it with
 * an EmbeddedGroupDetailFragment. childFragmentId, saved with the instance state, is the only link
 * to the child. Back presses, resume, update and visibility calls are forwarded to whatever
 * fragment currently occupies that container, and they do nothing while the id is still -1. The
 * position argument is only kept for getPosition.
 */
package com.drarovo.fragments.embedded;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.drarovo.R;
import com.drarovo.fragments.base.BaseFragment;
import com.drarovo.sdk.data.dao.Entity;
import com.drarovo.sdk.data.dao.EntityEmbed;
import com.drarovo.sdk.data.dao.EntityObject;

import java.util.Random;

public class EmbeddedGroupDetailContainerFragment extends Fragment
{
    private static final String POSITION = "POSITION";
    private static final String CHILD_FRAGMENT_ID = "CHILD_FRAGMENT_ID";
    private EntityEmbed entityEmbed;
    private Entity entity;
    private EntityObject entityObj;
    /**
     * Stays -1 until onViewCreated assigns it; every forwarding method checks for a value above
     * -1.
     */
    private int childFragmentId = -1;
    private int position = -1;

    // Picks a random positive id not yet used inside the given view.
    private synchronized int generateViewId(final View view)
    {
        final Random rand = new Random();
        int id;

        for(;;)
        {
            // nextInt(Integer.MAX_VALUE) gives 0 to MAX_VALUE-1, so adding 1 gives 1 to MAX_VALUE:
            // never 0, never negative, and never equal to the -1 sentinel.
            id = rand.nextInt(Integer.MAX_VALUE) + 1;
            if(view.findViewById(id) == null)
            {
                return id;
            }
        }
    }

    /**
     * Removes whatever fragment fills the container and adds the detail fragment, tagged with the
     * simple class name. The transaction goes on the back stack under the full class name, so
     * popping it brings back the previous child. Any exception is swallowed, for example commit
     * throwing after state was saved, and then nothing happens.
     */
    static void navigateToEmbeddedGroupDetailFragment(FragmentActivity activity, boolean isArchived, int containerView, final String embeddedGroupObjId, final String entityObjectId, final EntityEmbed entityEmbed, Entity entity)
    {
        try
        {
            Bundle args = new Bundle();
            // When there is no group object id, the key is left out entirely rather than stored as
            // null.
            if(embeddedGroupObjId != null)
            {
                args.putString("EMBEDDED_OBJECT_ID", embeddedGroupObjId);
            }
            args.putSerializable("ENTITY_EMBED_ID", entityEmbed);
            args.putString("ENTITY_OBJECT_ID", entityObjectId);
            args.putBoolean("ENTITY_ARCHIVED", isArchived);
            args.putSerializable("ENTITY_KEY", entity);

            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            final EmbeddedGroupDetailFragment embeddedGroupDetailFragment = new EmbeddedGroupDetailFragment();
            embeddedGroupDetailFragment.setArguments(args);

            FragmentTransaction ft = fragmentManager.beginTransaction();

            final Fragment fragment = fragmentManager.findFragmentById(containerView);
            if(fragment != null)
            {
                ft.remove(fragment);
            }

            ft.add(containerView, embeddedGroupDetailFragment, EmbeddedGroupDetailFragment.class.getSimpleName());
            ft.addToBackStack(EmbeddedGroupDetailFragment.class.getName());

            ft.commit();
        }
        catch(final Exception ex)
        {
        }
    }

    /**
     * Uses replace without a back-stack entry. The tag includes the container id so each page's
     * list gets its own tag, for example container 12345 gives "EmbeddedGroupListFragment12345".
     * Exceptions are swallowed.
     */
    private static void navigateToEmbeddedGroupFragment(FragmentActivity activity, int containerView, final EntityEmbed embed, final EntityObject entityObj, final Entity entity)
    {
        try
        {
            final FragmentManager fragmentManager = activity.getSupportFragmentManager();
            final EmbeddedGroupListFragment embeddedGroupListFragment = EmbeddedGroupListFragment.newInstance(containerView, entity, entityObj, embed);

            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.replace(containerView, embeddedGroupListFragment, EmbeddedGroupListFragment.class.getSimpleName() + containerView);
            ft.commit();
        }
        catch(final Exception ex)
        {
        }
    }

    public static EmbeddedGroupDetailContainerFragment newInstance(int position, Entity entity, EntityObject entityObj, EntityEmbed entityEmbed)
    {
        EmbeddedGroupDetailContainerFragment embeddedGroupDetailContainerFragment = new EmbeddedGroupDetailContainerFragment();

        Bundle args = new Bundle();
        args.putInt(POSITION, position);
        args.putSerializable("entity_embed", entityEmbed);
        args.putSerializable("entity_object", entityObj);
        args.putSerializable("entity", entity);
        embeddedGroupDetailContainerFragment.setArguments(args);

        return embeddedGroupDetailContainerFragment;
    }

    private void setChildFragmentUserVisibleHint(boolean isVisibleToUser)
    {
        if(childFragmentId > -1)
        {
            final BaseFragment childFragment = (BaseFragment) getActivity().getSupportFragmentManager().findFragmentById(childFragmentId);
            if(childFragment != null)
            {
                childFragment.setUserVisibleHint(isVisibleToUser);
            }
        }
    }

    /**
     * Reads shouldSaveAsset before onBackPressed, since the back press can take the detail
     * fragment away. Children of any other type, or no child, give false.
     */
    public boolean forceCloseFragment()
    {
        if(childFragmentId > -1)
        {
            final BaseFragment childFragment = (BaseFragment) getActivity().getSupportFragmentManager().findFragmentById(childFragmentId);
            if(childFragment instanceof EmbeddedGroupDetailFragment)
            {
                final EmbeddedGroupDetailFragment embeddedDetailFragment = (EmbeddedGroupDetailFragment) childFragment;
                final boolean shouldSaveAsset = embeddedDetailFragment.shouldSaveAsset();
                embeddedDetailFragment.onBackPressed();

                return shouldSaveAsset;
            }
        }

        return false;
    }

    public int getPosition()
    {
        return position;
    }

    /**
     * A detail child handles its own back press; any other child, such as the list, is asked to
     * goBack.
     */
    public void onBackPressed()
    {
        if(childFragmentId > -1)
        {
            final BaseFragment childFragment = (BaseFragment) getActivity().getSupportFragmentManager().findFragmentById(childFragmentId);
            if(childFragment instanceof EmbeddedGroupDetailFragment)
            {
                final EmbeddedGroupDetailFragment embeddedDetailFragment = (EmbeddedGroupDetailFragment) childFragment;
                embeddedDetailFragment.onBackPressed();
            }
            else if(childFragment != null)
            {
                childFragment.goBack();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.entity = (Entity) getArguments().getSerializable("entity");
        this.entityObj = (EntityObject) getArguments().getSerializable("entity_object");
        this.entityEmbed = (EntityEmbed) getArguments().getSerializable("entity_embed");
        // Defaults to -1 when the argument is missing.
        this.position = getArguments().getInt(POSITION, -1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.embedded_group_detail_container_fragment, container, false);
    }

    public void onFragmentResume()
    {
        if(childFragmentId > -1)
        {
            BaseFragment childFragment = (BaseFragment) getActivity().getSupportFragmentManager().findFragmentById(childFragmentId);
            if(childFragment != null)
            {
                childFragment.onFragmentResume();
            }
        }
    }

    public void onUpdate(Bundle bundle)
    {
        if(childFragmentId > -1)
        {
            final BaseFragment childFragment = (BaseFragment) getActivity().getSupportFragmentManager().findFragmentById(childFragmentId);
            if(childFragment != null)
            {
                childFragment.onUpdate(bundle);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // A saved id is reused so restored children find their container; otherwise the random id
        // is checked only against this fragment's own view before the view takes it.
        if(savedInstanceState != null && savedInstanceState.getInt(CHILD_FRAGMENT_ID, -1) > -1)
        {
            // Reusing the saved id lets fragments restored by the FragmentManager find their
            // container again.
            childFragmentId = savedInstanceState.getInt(CHILD_FRAGMENT_ID, -1);
        }
        else
        {
            childFragmentId = generateViewId(view);
        }
        // The root view must carry the id before the transaction below, which uses view.getId() as
        // the container.
        view.setId(childFragmentId);
        // Runs on every view creation, including restoration, so the container is always refilled
        // with a fresh list fragment.
        navigateToEmbeddedGroupFragment(getActivity(), view.getId(), this.entityEmbed, this.entityObj, this.entity);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saved so that onViewCreated can reuse the same container id after recreation.
        outState.putInt(CHILD_FRAGMENT_ID, childFragmentId);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility is also passed to the current child, if there is one, so its header logic
        // follows the page.
        setChildFragmentUserVisibleHint(isVisibleToUser);
    }
}
