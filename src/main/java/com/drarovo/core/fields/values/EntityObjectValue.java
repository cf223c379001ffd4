/*
 * Holds an EntityObject for a field. The constructors store the given object as it is, casting
 * when it arrives typed as Object. The printed form is whatever EntityObject.toString produces.
 */
package com.drarovo.core.fields.values;

import com.drarovo.sdk.data.dao.EntityObject;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValue;

public class EntityObjectValue implements IFieldValue<EntityObject> {

    private EntityObject value;

    public EntityObjectValue() {
    }

    public EntityObjectValue(Object value) {
        this.value = (EntityObject) value;
    }

    @Override
    public boolean isValid() {
        return false;
    }

    @Override
    public String getValueAsString() {
        // Unlike the other field values, this has no null check, so a value must be set before
        // this is called.
        return value.toString();
    }


    public EntityObjectValue(EntityObject value) {
        this.value = value;
    }

    @Override
    public EntityObject getValue() {
        return value;
    }

    @Override
    public void setValue(EntityObject aValue) {
        value = aValue;
    }

}
