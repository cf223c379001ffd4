/*
 * Supplies the pages of a tabbed pager for one entity object: page 0 is the object's detail, and
 * each later page holds one of the entity's non-null embeds. The embeds are captured once in the
 * constructor, so the count, items and titles all index that same filtered list with a shift of
 * one. refresh makes the pager rebuild every page.
 */
package com.drarovo.fragments.embedded;

import android.text.Html;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.drarovo.sdk.data.dao.Entity;
import com.drarovo.sdk.data.dao.EntityEmbed;
import com.drarovo.sdk.data.dao.EntityObject;

import java.util.ArrayList;
import java.util.List;

class SectionsPagerAdapter extends FragmentStatePagerAdapter {

    private boolean mIsUpdating = false;
    private List<EntityEmbed> entityEmbeds;
    private final EntityObject entityObject;
    private final Entity entity;

    public SectionsPagerAdapter(FragmentManager fm, Entity entity, EntityObject entityObject) {
        super(fm);
        // Null embeds are dropped here, so page positions follow the filtered list, not the
        // entity's raw list.
        if (entity.getEntityEmbeds() != null) {
            this.entityEmbeds = new ArrayList<>();
            for (EntityEmbed embedEntity : entity.getEntityEmbeds())
                if (embedEntity != null)
                    this.entityEmbeds.add(embedEntity);
        }
        this.entity = entity;
        this.entityObject = entityObject;
    }

    @Override
    public int getCount() {
        // One extra page for the detail tab; for example 3 embeds give 4 pages, and position 2
        // maps to embed index 1.
        return entityEmbeds.size() + 1;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return EmbeddedEntityDetailFragment.newInstance(this.entity, entityObject);
        } else {
            // The page position becomes the container's parent fragment id.
            return EmbeddedGroupDetailContainerFragment.newInstance(position, this.entity,
                    entityObject, entityEmbeds.get(position - 1));
        }

    }

    @Override
    public int getItemPosition(Object object) {
        if (mIsUpdating) {
            // position none: forces the pager to recreate the page
            return POSITION_NONE;
        } else {
            return super.getItemPosition(object);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) {
            // The first tab's title is the object's display name in bold.
            return Html.fromHtml("<b>" + entityObject.getDisplayName() + "</b>");
        } else {
            return entityEmbeds.get(position - 1).getLabel();
        }
    }

    public void refresh() {
        // The flag is true only while notifyDataSetChanged runs, so getItemPosition returns
        // POSITION_NONE for every page during that single call.
        mIsUpdating = true;
        notifyDataSetChanged();
        mIsUpdating = false;
    }
}
