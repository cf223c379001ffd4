/*
 * Base container for embedded entity objects, whose field list comes from the matching embed
 * definition of the entity.
 */
package com.drarovo.ui.widgets.containers;

import android.content.Context;

import com.drarovo.sdk.data.dao.Entity;
import com.drarovo.sdk.data.dao.EntityEmbed;
import com.drarovo.sdk.data.dao.Field;
import com.drarovo.sdk.data.dto.EmbeddedObject;

import java.util.List;

public abstract class AbstractEmbeddedEntityUIContainer extends AbstractEntityUIContainer<EmbeddedObject>{

    public AbstractEmbeddedEntityUIContainer(Context context) {
        super(context);
    }

    AbstractEmbeddedEntityUIContainer(Context context, Entity entity) {
        super(context, entity);
    }

    @Override
    public List<Field> getFields() {
        // Looks up the entity's embed whose id matches the current object's embed id; returns null
        // when no object is set or no embed matches.
        EntityEmbed embed = null;
        if( getEntityObject() != null ) {
            embed = entity.getEntityEmbedById( getEntityObject().getEntityEmbedId() );
        }
        return embed != null ? embed.getFields() : null;
    }
}
