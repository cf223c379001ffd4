package com.drarovo.ui.widgets.containers.interfaces.containers;

import android.view.View;
import android.view.ViewGroup;

import com.drarovo.ui.widgets.containers.interfaces.actions.IEmailContentSupport;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValue;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValueChanged;

/**
 * Entity container that holds fields and child containers, and can also run actions, pick values,
 * open intent choosers and supply email content.
 */
public interface IEntityUIContainer extends
        IUIFieldContainer,
        IHasChildContainers,
        IHasValuePicker,
        IHasIntentChooser,
        IHasActions,
        IEmailContentSupport {


    /**
     * get the view of the entity.
     *
     * @param parent - the root ViewGroup that this entity view widget will be placed in.
     * @return View of the entity.
     */
    View getView(ViewGroup parent);

    /**
     * Listener where get the field value every time it changes.
     */
    void setFieldValueChangedListener(String groupKey, String fieldKey, IFieldValueChanged listener);

    /**
     * @return source id of the entity.
     */
    String getEntitySourceId();

    /**
     * @param fieldKey : key value from mapping model.
     * @return external field value for the given key value from mapping model.
     */
    IFieldValue getExternalFieldValue(String fieldKey);

    /**
     * Sets the external field value.
     *
     * @param fieldValue field value.
     */
    void setExternalFieldValue(IFieldValue fieldValue);

}
