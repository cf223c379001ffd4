/*
 * Multi-choice list of audit fields in which checking a field also sets the checked state of its
 * linked parent or child field. The link is found in the static childParentMapping and
 * parentChildMapping maps of AuditFragment. The class reuses the parent adapter's list, inflator,
 * useSelector, showCheckBox and ViewHolder, and replaces only the row binding.
 */
package com.drarovo.lists.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.drarovo.R;
import com.drarovo.sdk.data.dao.Field;
import com.drarovo.ui.audit.fragments.AuditFragment;

import java.util.List;
import java.util.Map;

public class AuditEntityFieldsChooser extends MultiChoiceListAdapter {

    public AuditEntityFieldsChooser(Activity context, List<MultiChoiceListAdapter.MultiChoiceModel> list, boolean useSelector) {
        super(context, list, useSelector);
    }

    public AuditEntityFieldsChooser(Activity context, List<MultiChoiceListAdapter.MultiChoiceModel> list, boolean useSelector, boolean showCheckBox) {
        super(context, list, useSelector, showCheckBox);
    }

    /**
     * childParentMapping is checked first, so a field found in both maps returns the entry from
     * that map, and only one linked field is returned.
     */
    private Field hasChildOrParent(MultiChoiceListAdapter.MultiChoiceModel field) {
        Map<String, Field> map = AuditFragment.childParentMapping;
        if (map != null && map.containsKey(field.getId())) {
            return map.get(field.getId());
        }
        map = AuditFragment.parentChildMapping;
        if (map != null && map.containsKey(field.getId())) {
            return map.get(field.getId());
        }
        return null;
    }

    /**
     * Matches ids case-insensitively and updates every matching model; a null fieldId changes
     * nothing but still redraws.
     */
    private void setItemChecked(String fieldId, boolean checked) {
        for (MultiChoiceListAdapter.MultiChoiceModel mcmodel : list) {
            if (fieldId != null && fieldId.equalsIgnoreCase(mcmodel.getId())) {
                mcmodel.setSelected(checked);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflator.inflate(R.layout.multi_choice_list_item, parent, false);
            if (useSelector)
                convertView.setBackgroundResource(R.drawable.selector_listitem_panel);
            final MultiChoiceListAdapter.ViewHolder viewHolder = new MultiChoiceListAdapter.ViewHolder();
            viewHolder.text = (TextView) convertView.findViewById(R.id.label);
            viewHolder.checkbox = (CheckBox) convertView.findViewById(R.id.check);
            if (showCheckBox) {
                viewHolder.checkbox.setVisibility(View.VISIBLE);
                // The listener is made once per inflated view and reads its model from the
                // checkbox tag, so it follows whichever row the view currently shows.
                viewHolder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        MultiChoiceListAdapter.MultiChoiceModel model = (MultiChoiceListAdapter.MultiChoiceModel) viewHolder.checkbox.getTag();
                        model.setSelected(buttonView.isChecked());
                        // check if audit has child or parent of field
                        Field childParentField = hasChildOrParent(model);
                        if (childParentField != null) {
                            String fieldId = childParentField.getId();
                            setItemChecked(fieldId, isChecked);
                        }
                    }
                });
            } else {
                viewHolder.checkbox.setVisibility(View.GONE);
            }
            convertView.setTag(viewHolder);
            // The tag must be set before setChecked below, so the listener, if it fires, updates
            // this row's model and not the row shown before.
            viewHolder.checkbox.setTag(list.get(position));
        } else {
            MultiChoiceListAdapter.ViewHolder viewHolder = (MultiChoiceListAdapter.ViewHolder) convertView.getTag();
            viewHolder.checkbox.setTag(list.get(position));
        }
        MultiChoiceListAdapter.ViewHolder holder = (MultiChoiceListAdapter.ViewHolder) convertView.getTag();
        holder.text.setText(list.get(position).getName());
        holder.checkbox.setChecked(list.get(position).isSelected());
        return convertView;
    }

}
