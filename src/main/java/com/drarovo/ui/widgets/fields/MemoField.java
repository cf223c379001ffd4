/*
 * A text field that differs from TextField only in its layout: it inflates the memo layout and
 * binds the title and edit text from it, inheriting all other behaviour.
 */
package com.drarovo.ui.widgets.fields;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.drarovo.R;
import com.drarovo.ui.widgets.fields.interfaces.IFieldEntity;

public class MemoField extends TextField {
    public MemoField(Context context, IFieldEntity fieldEntity) {
        super(context, fieldEntity);
    }

    public MemoField(Context context, IFieldEntity fieldEntity, AttributeSet attrs) {
        super(context, fieldEntity, attrs);
    }

    public MemoField(Context context, IFieldEntity fieldEntity, AttributeSet attrs, int defStyleAttr) {
        super(context, fieldEntity, attrs, defStyleAttr);
    }

    public MemoField(Context context, IFieldEntity fieldEntity, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, fieldEntity, attrs, defStyleAttr, defStyleRes);
    }

    public MemoField(Context context, IFieldEntity fieldEntity, boolean isActionField, boolean multiline) {
        super(context, fieldEntity, isActionField, multiline);
    }

    @Override
    void initUI() {
        View view = View.inflate(getContext(), R.layout.ifields_memo_field, this);
        title = (TextView) view.findViewById(R.id.title);
        editText = (EditText) view.findViewById(R.id.field_edit_text);
    }
}
