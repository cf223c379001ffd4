package com.drarovo.ui.widgets.containers.interfaces.containers;

import android.view.View;
import android.view.ViewGroup;

import com.drarovo.core.containers.actions.interfaces.IActionContainer;
import com.drarovo.sdk.data.dao.ActionField;
import com.drarovo.ui.widgets.containers.interfaces.actions.IActionData;
import com.drarovo.ui.widgets.containers.interfaces.actions.IEmailContentSupport;
import com.drarovo.ui.widgets.containers.interfaces.fields.IActionFieldViewAddListener;
import com.drarovo.ui.widgets.containers.interfaces.fields.IFieldViewRemoveListener;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValue;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValueChanged;

import java.util.Map;

/**
 * Action container that combines field storage and validation, field view add and remove
 * callbacks, action data, email content, intent chooser and value picker.
 */
public interface IActionUIContainer extends
        IUIFieldContainer,
        IActionContainer,
        IActionFieldViewAddListener,
        IFieldViewRemoveListener,
        IActionData,
        IEmailContentSupport,
        IHasIntentChooser,
        IHasValuePicker {

    /**
     * get the view of the action.
     * The two view types are return or default.
     *
     * @param parent - the root ViewGroup that this action view widget will be placed in.
     * @return View of the action.
     */
    View getView(ViewGroup parent);

    /**
     * @return source id of the entity.
     */
    String getEntitySourceId();

    /**
     * @return a Map between the Actions to their Fields.
     */
    Map<String, ActionField> getChildParentRelationship();

    /**
     * @return a Map between Fields to their Actions.
     */
    Map<String, ActionField> getParentChildRelationShip();

    /**
     * Add a listener to the field value, and get it every time the field value changes.
     *
     * @param groupKey - the key of the field group.
     * @param fieldKey - the key of the field.
     */
    void setFieldValueChangedListener(String groupKey, String fieldKey, IFieldValueChanged listener);

    /**
     * Retrieve the IFieldValue object for a key value provided from MappingModel.
     *
     * @return the value of the field.
     */
    IFieldValue getExternalFieldValue(String key, boolean inForm);

    /**
     * Reset the field by its key.
     *
     * @param key field key.
     */
    void resetField(String key);
}
