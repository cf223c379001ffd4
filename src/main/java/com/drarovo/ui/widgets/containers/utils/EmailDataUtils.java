/*
 * Turns field views into a titled PropertyList of name/value pairs for email content, either from
 * action views split into mandatory and other maps or from an entity's view collection. Both paths
 * filter through isSuitableForEmail and build entries with getProperty.
 */
package com.drarovo.ui.widgets.containers.utils;

import com.drarovo.data.model.Property;
import com.drarovo.data.model.PropertyList;
import com.drarovo.ui.widgets.fields.FieldView;

import java.util.Collection;
import java.util.Map;

public class EmailDataUtils {
    public PropertyList getActionProperties(String title, Map<String, FieldView> mandatoryFieldViews, Map<String, FieldView> otherFieldViews) {
        PropertyList propertyList = new PropertyList();
        propertyList.title = title;

        // Mandatory views come first, then the others, each in its map's iteration order;
        // mandatoryFieldViews must be non-null, while otherFieldViews may be null.
        for (Map.Entry<String, FieldView> entry : mandatoryFieldViews.entrySet()) {
            FieldView fieldView = entry.getValue();
            if (isSuitableForEmail(fieldView)) {
                propertyList.add(getProperty(fieldView));
            }
        }
        if (otherFieldViews != null) {
            for (Map.Entry<String, FieldView> entry : otherFieldViews.entrySet()) {
                FieldView fieldView = entry.getValue();
                if (isSuitableForEmail(fieldView)) {
                    propertyList.add(getProperty(fieldView));
                }
            }
        }

        return propertyList;
    }

    public PropertyList getEntityProperties(String title, Collection<FieldView> fields) {
        PropertyList propertyList = new PropertyList();
        propertyList.title = title;

        for (FieldView fieldView : fields) {
            if (isSuitableForEmail(fieldView)) {
                propertyList.add(getProperty(fieldView));
            }
        }

        return propertyList;
    }

    private Property getProperty(FieldView fieldView) {
        // A view with no field value still yields an entry, with an empty string as its value.
        return new Property(fieldView.getFieldEntity().getName(),
                fieldView.getFieldValue() != null ? fieldView.getFieldValue().getValueAsString() : "");
    }

    /**
     * Returns true for every view, so no field is left out.
     */
    private boolean isSuitableForEmail(FieldView fieldView) {
        return true;
    }
}
