/*
 * Hosts an entity object's detail as a tab strip with a paged view. The first tab shows the object
 * itself, and each following tab is one of the entity's embeds. The selected page index is kept in
 * a static field, updated from both tab and page changes. Back, resume, update and close requests
 * are routed to child fragments found in the fragment manager by simple class name: index 0 maps
 * to the EmbeddedEntityDetailFragment, and a higher index maps to the
 * EmbeddedGroupDetailContainerFragment whose getPosition equals it. A tab change can be refused
 * while the current child must save first. On destroy, the child detail and container fragments
 * are removed.
 */
package com.drarovo.fragments.embedded;

import android.location.Location;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.drarovo.R;
import com.drarovo.fragments.base.BaseFragment;
import com.drarovo.fragments.common.GeneralDetailFragment;
import com.drarovo.fragments.navigation.HeaderedFragmentNavigator;
import com.drarovo.sdk.data.dao.Entity;
import com.drarovo.sdk.data.dao.EntityEmbed;
import com.drarovo.sdk.data.dao.EntityObject;
import com.drarovo.ui.CustomViewPager;
import com.drarovo.ui.widgets.HeaderMenu;
import com.drarovo.utils.ImageUtil;
import com.google.android.material.tabs.MyTabLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

public class EmbeddedDetailFragment extends GeneralDetailFragment implements BaseFragment.OnBackPressed {

    /**
     * Static, so it is shared by every instance and readable through isFirstTabHidden. 0 is the
     * object tab, and n is the n-th embed tab.
     */
    private static int pagerSelectedPosition;
    private Entity   entity;
    private EntityObject entityObject;
    private CustomViewPager  viewPager;
    private SectionsPagerAdapter sectionsPagerAdapter;

    /**
     * Returns the first fragment in the manager whose simple class name matches
     * EmbeddedEntityDetailFragment, or null when none is found.
     */
    public EmbeddedEntityDetailFragment getMainEntityObjectFragment() {
        List<Fragment> fr = getFragmentManager().getFragments();
        for (int i = 0; i < fr.size(); i++)
            if (fr.get(i).getClass().getSimpleName().equals(EmbeddedEntityDetailFragment.class.getSimpleName())) {
                return (EmbeddedEntityDetailFragment) fr.get(i);
            }
        return null;
    }

    @Override
    public void onBackPressed() {
        // Back is passed only to the child for the selected tab: the container whose getPosition
        // equals the index, or the entity detail when the index is 0.
        List<Fragment> fr = getFragmentManager().getFragments();
        for (int i = 0; i < fr.size(); i++) {
            if (pagerSelectedPosition > 0 && fr.get(i).getClass().getSimpleName().equals(EmbeddedGroupDetailContainerFragment.class.getSimpleName())) {
                if (((EmbeddedGroupDetailContainerFragment) fr.get(i)).getPosition() == pagerSelectedPosition)
                    ((EmbeddedGroupDetailContainerFragment) fr.get(i)).onBackPressed();
            } else if (pagerSelectedPosition == 0 && fr.get(i).getClass().getSimpleName().equals(EmbeddedEntityDetailFragment.class.getSimpleName())) {
                ((EmbeddedEntityDetailFragment) fr.get(i)).onBackPressed();
            }
        }
    }

    @Override
    protected void onLocationChanged(Location location) {

    }

    @Override
    public void onFragmentResumed() {
        super.onFragmentResumed();
        callResumedFragment();
    }

    /**
     * Notifies every added EmbeddedEntityDetailFragment and EmbeddedGroupListFragment, whichever
     * tab is selected. Fragments that are not added are skipped.
     */
    private void callResumedFragment() {
        List<Fragment> fr = getFragmentManager().getFragments();
        for (int i = 0; i < fr.size(); i++) {
            if ((fr.get(i).getClass().getSimpleName().equals(EmbeddedEntityDetailFragment.class.getSimpleName())
                    || fr.get(i).getClass().getSimpleName().equals(EmbeddedGroupListFragment.class.getSimpleName())) && fr.get(i).isAdded()) {
                ((BaseFragment) fr.get(i)).onFragmentResumed();
            }
        }
    }

    @Override
    protected void onConnected(Bundle bundle) {

    }

    @Override
    public void onClick(View v) {


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset to 0 because initTabs selects the first tab, and an earlier instance may have left
        // a different index in the static field.
        pagerSelectedPosition = 0;
        // Requires arguments holding "entity" and "entity_object". When entity is set,
        // entityObject must be non-null too, because initTabs and the pager setup dereference it.
        entity = (Entity) getArguments().getSerializable("entity");
        entityObject = (EntityObject) getArguments().getSerializable("entity_object");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_Back, this);
        // Runs after the header is configured. When the entity is null, the view keeps its
        // inflated layout with no tabs or adapter.
        setupTab(view);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.embedded_detail, container, false);
    }

    private void setupTab(View view) {
        MyTabLayout tabLayout = view.findViewById(R.id.tabs);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        if (entity != null) {
            initTabs(tabLayout, entity.getEntityEmbeds(), false);
            viewPager = (CustomViewPager) view.findViewById(R.id.view_pager);
            // Tabs are added before the pager is wired, so the object tab is already selected when
            // the listeners attach.
            viewPager.disableSwipe(true);
            // Keeps the tab indicator in step with the pager when the page changes from code.
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            tabLayout.setInlineLabel(true);
            tabLayout.setSelectionListener(new MyTabLayout.SelectionListener() {
                @Override
                public boolean allowTabSelection() {
                    // A tab switch is refused when forceCloseFragment reports that the current
                    // child had to handle a pending save first.
                    return !forceCloseFragment();
                }
            });
            tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // The index is stored before super switches the pager, so routing during that
                    // switch already targets the new tab.
                    pagerSelectedPosition = tab.getPosition();
                    super.onTabSelected(tab);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    super.onTabUnselected(tab);
                }
            });

            // Keeps up to four pages on each side of the current one alive, so their fragments
            // remain in the manager for the class-name lookups.
            viewPager.setOffscreenPageLimit(4);
            // The adapter uses the activity's support fragment manager, while every lookup in this
            // class goes through getFragmentManager().
            sectionsPagerAdapter = new SectionsPagerAdapter(getActivity().getSupportFragmentManager(), entity, entityObject);
            // The adapter and first-tab icon are set in a posted runnable, after the current view
            // work is done, rather than during onViewCreated.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    viewPager.setAdapter(sectionsPagerAdapter);
                    if (tabLayout.getTabAt(0) != null) {
                        // With no resolved default attachment or an empty thumb, the object tab
                        // gets the no-image drawable. Otherwise the thumb is loaded into the tab.
                        if (entityObject.getResolvedDefaultAttachment() == null || TextUtils.isEmpty(entityObject.getResolvedDefaultAttachment().getThumb()))
                            tabLayout.getTabAt(0).setIcon(R.drawable.selector_entity_no_image);
                        else {
                            ImageUtil.load(getActivity(), entityObject.getResolvedDefaultAttachment().getThumb(), tabLayout.getTabAt(0));
                        }
                    }
                }
            });
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Also covers page changes that don't come through a tab click, keeping the
                    // static index in step with the pager.
                    pagerSelectedPosition = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
    }

    /**
     * The object tab is added selected, with its display name wrapped in bold HTML. Each embed tab
     * follows in list order, tagged with its EntityEmbed. hasFirstTab is not read.
     */
    private void initTabs(TabLayout tabLayout, List<EntityEmbed> entityEmbeds, boolean hasFirstTab) {
        TabLayout.Tab firstTab = tabLayout.newTab().setText(Html.fromHtml("<b>" + entityObject.getDisplayName() + "</b>"));
        tabLayout.addTab(firstTab, true);

        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        for (EntityEmbed ee : entityEmbeds) {
            TabLayout.Tab newTab = tabLayout.newTab().setText(ee.getLabel()).setTag(ee);
            tabLayout.addTab(newTab, false);
        }
    }

    /**
     * True whenever an embed tab, not the object tab, is selected in any instance, since the index
     * is static.
     */
    static boolean isFirstTabHidden() {
        return pagerSelectedPosition != 0;
    }

    @Override
    public void onUpdate(Bundle data) {
        super.onUpdate(data);
        List<Fragment> fr = getFragmentManager().getFragments();
        for (int i = 0; i < fr.size(); i++) {
            // The entity detail receives every update whichever tab is selected. A container
            // receives it only when its position is the selected tab.
            if (fr.get(i).getClass().getSimpleName().equals(EmbeddedEntityDetailFragment.class.getSimpleName())) {
                ((BaseFragment) fr.get(i)).onUpdate(data);
            }
            if (pagerSelectedPosition > 0 && fr.get(i).getClass().getSimpleName().equals(EmbeddedGroupDetailContainerFragment.class.getSimpleName())) {
                if (((EmbeddedGroupDetailContainerFragment) fr.get(i)).getPosition() == pagerSelectedPosition)
                    ((EmbeddedGroupDetailContainerFragment) fr.get(i)).onUpdate(data);
            }
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        List<Fragment> fr = getFragmentManager().getFragments();
        for (int i = 0; i < fr.size(); i++) {
            if (pagerSelectedPosition > 0 && fr.get(i).getClass().getSimpleName().equals(EmbeddedGroupDetailContainerFragment.class.getSimpleName())) {
                // Only the selected child is marked user-visible and resumed. Other pages stay as
                // they are.
                if (((EmbeddedGroupDetailContainerFragment) fr.get(i)).getPosition() == pagerSelectedPosition) {
                    (fr.get(i)).setUserVisibleHint(true);
                    ((EmbeddedGroupDetailContainerFragment) fr.get(i)).onFragmentResume();
                }
            } else if (pagerSelectedPosition == 0 && fr.get(i).getClass().getSimpleName().equals(EmbeddedEntityDetailFragment.class.getSimpleName())) {
                (fr.get(i)).setUserVisibleHint(true);
                ((BaseFragment) fr.get(i)).onFragmentResume();
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The list is fetched once, and each removal is committed in its own transaction.
        List<Fragment> fr = getFragmentManager().getFragments();

        for (int i = 0; i < fr.size(); i++) {
            // First pass: every GeneralDetailFragment in the manager is removed.
            if (fr.get(i) instanceof GeneralDetailFragment) {
                destroyItem(fr.get(i));
            }
        }


        // Second pass: every EmbeddedGroupDetailContainerFragment is removed, matched by simple
        // class name.
        for (int i = 0; i < fr.size(); i++) {
            if (fr.get(i).getClass().getSimpleName().equals(EmbeddedGroupDetailContainerFragment.class.getSimpleName())) {
                destroyItem(fr.get(i));
            }
        }
    }

    private boolean forceCloseFragment() {
        List<Fragment> fr = getFragmentManager().getFragments();
        boolean forceClose = false;
        for (int i = 0; i < fr.size(); i++) {
            if (fr.get(i).getClass().getSimpleName().equals(EmbeddedGroupDetailContainerFragment.class.getSimpleName())) {
                // A container's answer is taken when its position matches the selected index. A
                // later matching container overwrites an earlier result.
                if (((EmbeddedGroupDetailContainerFragment) fr.get(i)).getPosition() == pagerSelectedPosition) {
                    forceClose = ((EmbeddedGroupDetailContainerFragment) fr.get(i)).forceCloseFragment();
                }
            } else if (pagerSelectedPosition == 0 && fr.get(i).getClass().getSimpleName().equals(EmbeddedEntityDetailFragment.class.getSimpleName())) {
                // When the object tab is selected and its detail is in edit mode with an asset to
                // save, back is sent to it and the tab change is refused.
                if (((EmbeddedEntityDetailFragment) fr.get(i)).isInEditMode && ((EmbeddedEntityDetailFragment) fr.get(i)).shouldSaveAsset()) {
                    ((EmbeddedEntityDetailFragment) fr.get(i)).onBackPressed();
                    forceClose = true;
                }
            }
        }
        return forceClose;
    }

    private void destroyItem(Fragment fr) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.remove(fr);
        // commitAllowingStateLoss lets the removal commit even after the host's state has been
        // saved, as can happen during onDestroy.
        transaction.commitAllowingStateLoss();
    }

}
