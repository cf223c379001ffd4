/*
 * Base layout for a view built from several field entities, which also serves as a field value
 * through IFieldValue. It only stores the entity list, given at construction or later through
 * setFieldEntities, while subclasses supply init and populateValues. populateValues runs from
 * onFinishInflate, once the view has been inflated from XML; init is left for subclasses to call.
 */
package com.drarovo.ui.widgets.fields;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.drarovo.ui.widgets.fields.interfaces.IFieldEntity;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValue;

import java.util.List;

public abstract class MultiFieldView<T> extends RelativeLayout implements IFieldValue<T> {
    /**
     * Null when the view is built with a constructor that takes no entity list, until
     * setFieldEntities is called.
     */
    private List<IFieldEntity> fieldEntities;

    public MultiFieldView(Context context) {
        super(context);
    }

    public MultiFieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiFieldView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MultiFieldView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public MultiFieldView(Context context, List<IFieldEntity> fieldEntities) {
        super(context);
        this.fieldEntities = fieldEntities;
    }

    public MultiFieldView(Context context, List<IFieldEntity> fieldEntities, AttributeSet attrs) {
        super(context, attrs);
        this.fieldEntities = fieldEntities;
    }

    public MultiFieldView(Context context, List<IFieldEntity> fieldEntities, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.fieldEntities = fieldEntities;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public MultiFieldView(Context context, List<IFieldEntity> fieldEntities, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.fieldEntities = fieldEntities;
    }

    abstract void init();

    public List<IFieldEntity> getFieldEntities() {
        return fieldEntities;
    }

    protected abstract void populateValues();

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        populateValues();
    }

    public void setFieldEntities(List<IFieldEntity> fieldEntities) {
        this.fieldEntities = fieldEntities;
    }
}
