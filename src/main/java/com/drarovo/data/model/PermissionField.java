/*
 * Field subtype that adds a permission level, links to a parent and a child permission field, a
 * list of raw filter values, and selection state. It is built either from a filter field with its
 * values, parent data and entity id, or by copying another Field. getValues turns the raw values
 * into Status, EntityObject or String objects according to the field type. The getSelectedName
 * methods build display labels from the name and the current selection, but only once the selected
 * flag is set.
 */
package com.drarovo.data.model;

import android.text.TextUtils;

import com.drarovo.sdk.constants.CategoryFieldTypes;
import com.drarovo.sdk.data.dao.EntityObject;
import com.drarovo.sdk.data.dao.Field;
import com.drarovo.sdk.data.dao.Status;
import com.drarovo.sdk.data.dao.User;
import com.drarovo.sdk.data.dto.NewAuditFieldsAttribute;
import com.drarovo.sdk.data.dto.NewAuditFilterField;
import com.drarovo.sdk.data.dto.NewAuditFilterFieldValue;
import com.drarovo.ui.widgets.fields.interfaces.IFieldPermission;

import java.util.ArrayList;
import java.util.List;

/**
 * Field model class that holds a temporary field configuration together with its
 * permission level, filter values and selections.
 */
public class PermissionField extends Field {
    /**
     * Boxed, so it stays null until setParent is called.
     */
    private Boolean isParent;
    private String parentId;

    private PermissionField parentPermissionField;
    private PermissionField childPermissionField;
    private String color;

    /**
     * Starts empty, but setSelectedItems may replace it with null, which the selection getters
     * check for.
     */
    private ArrayList<Object> selectedItems = new ArrayList<>();

    private boolean selected;
    private Object selectedValue;
    /**
     * Raw values from the filter field; hasValues, isEmpty and getValues dereference this list, so
     * it must not be set to null.
     */
    private List<NewAuditFilterFieldValue> values = new ArrayList<>();

    /**
     * Stays NONE until setPermission is called.
     */
    private IFieldPermission.FieldPermissionLevel permission = IFieldPermission.FieldPermissionLevel.NONE;

    public PermissionField() {
    }

    /**
     * Builds a plain Field from the filter field's id, name, key and type and copies it through
     * the Field constructor below, then adds the values, the parent data and the entity id;
     * setEntityId runs last, so the given id replaces the one copied from the temporary Field.
     */
    public PermissionField(NewAuditFilterField r, Long entityId) {
        this(new Field(r.getFieldId(), r.getFieldName(), r.getKey(), r.getFieldType()));
        this.setOriginalValues(r.getValues());
        this.setParentId(r.getParentId());
        this.setParent(r.getParent());
        setEntityId(entityId);
    }

    /**
     * Passes every Field property to the superclass constructor; readonly is not one of its
     * arguments, so it is copied afterwards.
     */
    public PermissionField(Field f) {
        super(f.getDbId(), f.getId(), f.getName(), f.getKey(), f.getType(),
                f.getIsDeleted(), f.getIsRequired(), f.getIsEntityDefault(),
                f.getIncludeInReplication(), f.getKeyboardType(), f.getSourceEntityId(),
                f.getListOptionsArray(), f.getShowOnAllFilterEntityObjects(),
                f.getShowOnFilterEntityObjectIdsArray(), f.getEntityId());
        setReadonly(f.getReadonly());
    }

    /**
     * Reads this class's own color field, which the setColor override writes.
     */
    @Override
    public String getColor() {
        return color;
    }

    public PermissionField getChildPermissionField() {
        return childPermissionField;
    }

    /**
     * return all values and get them as Status, EntityObject or String
     *
     * @param <T> can be Status, EntityObject or String
     * @return the values of field as a list of Status, EntityObject, String, or null for other field types
     */
    public <T> List<T> getValues() {

        // The type must be non-null, because equals is called on it. Every cast is unchecked, so
        // asking for the wrong T fails only later, when an element is used.
        if (getType().equals(CategoryFieldTypes.FIELD_RETURN_TYPE.StatusField.toString())) {
            List<T> list = new ArrayList<T>();

            for (NewAuditFilterFieldValue r : values) {
                // Status fields give one Status per value, made from its id and name.
                Status status = new Status(r.getId(), r.getName());
                list.add((T) status);
            }
            return list;
        } else if (getType().equals(CategoryFieldTypes.FIELD_RETURN_TYPE.EntityListField.toString()) ||
                getType().equals(CategoryFieldTypes.FIELD_RETURN_TYPE.MultipleEntityListField.toString())) {
            List<T> list = new ArrayList<T>();

            for (NewAuditFilterFieldValue r : values) {
                // A missing parent id or entity id becomes an empty string; for example, entity id
                // 7 with no parent gives EntityObject(id, name, "7", "", selected).
                if (r.getParentId() == null && getEntityId() == null) {
                    EntityObject category = new EntityObject(r.getId(), r.getName(), "", "", r.isSelected());
                    list.add((T) category);
                } else if (r.getParentId() == null) {
                    EntityObject category = new EntityObject(r.getId(), r.getName(), getEntityId().toString(), "", r.isSelected());
                    list.add((T) category);
                } else if (getEntityId() == null) {
                    EntityObject category = new EntityObject(r.getId(), r.getName(), "", r.getParentId(), r.isSelected());
                    list.add((T) category);
                } else {
                    EntityObject category = new EntityObject(r.getId(), r.getName(), getEntityId().toString(), r.getParentId(), r.isSelected());
                    list.add((T) category);
                }
            }
            return list;
        } else if (getType().equals(CategoryFieldTypes.FIELD_RETURN_TYPE.ListField.toString()) ||
                getType().equals(CategoryFieldTypes.FIELD_RETURN_TYPE.MultipleListField.toString())) {
            List<T> list = new ArrayList<T>();
            // List fields give only the value names.
            for (NewAuditFilterFieldValue r : values) {
                list.add((T) r.getName());
            }
            return list;
        }
        // Any other type returns null rather than an empty list.
        return null;
    }

    /**
     * return original values from AuditFilterField and initiated for Field
     *
     * @return the values of auditfilterfield
     */
    public List<NewAuditFilterFieldValue> getOriginalValues() {
        // Returns the stored list itself, so changes made by the caller affect this field.
        return values;
    }

    public void setOriginalValues(List<NewAuditFilterFieldValue> values) {
        this.values = values;
    }

    public Boolean getParent() {
        return isParent;
    }

    public void setParent(Boolean parent) {
        isParent = parent;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public PermissionField getParentPermissionField() {
        return parentPermissionField;
    }

    public IFieldPermission.FieldPermissionLevel getPermission() {
        return permission;
    }

    public ArrayList<Object> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Returns the field name followed by the selected items in parentheses,
     * or the plain field name when nothing is selected.
     */
    public String getSelectedName() {
        // Needs the selected flag as well as items. ArrayList.toString gives "[North, South]", and
        // stripping the brackets leaves "North, South", so a field named Region yields
        // "Region(North, South)". Brackets inside the item text are removed too.
        if (selected && selectedItems != null && !selectedItems.isEmpty()) {
            String values = selectedItems.toString().replace("[", "").replace("]", "");

            // Items whose text is empty, such as a single empty string, fall back to the bare
            // name.
            if (!TextUtils.isEmpty(values))
                return getName() + "(" + values + ")";
        }

        return super.getName();
    }

    public String getSelectedNameValues() {
        // Strips brackets the same way as getSelectedName, but returns only the joined values, or
        // an empty string.
        if (selected && selectedItems != null && !selectedItems.isEmpty()) {
            String values = selectedItems.toString().replace("[", "").replace("]", "");

            if (!TextUtils.isEmpty(values))
                return values;
        }

        return "";
    }

    public String getSelectedNameWithValues() {
        if (selected && selectedItems != null && !selectedItems.isEmpty()) {
            // Selected items take priority over selectedValue: one item shows its text, and
            // several show a count, such as Region(3).
            if (selectedItems.size() == 1) {
                return getSelectedName();
            } else {
                return getName() + "(" + selectedItems.size() + ")";
            }
        }

        // A User shows its full name; any other value shows its toString unless that is empty.
        if (selected && selectedValue != null) {
            if (selectedValue instanceof User) {
                return getName() + "(" + ((User) selectedValue).getFullName() + ")";
            } else if (!TextUtils.isEmpty(selectedValue.toString())) {
                return getName() + "(" + selectedValue + ")";
            }
        }

        return super.getName();
    }

    public Object getSelectedValue() {
        return selectedValue;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Looks only at the raw values, not at the selection.
     */
    public boolean hasValues() {
        return !values.isEmpty();
    }

    public boolean isEmpty() {
        // Ignores the selected flag and checks only the raw values, the items and the single
        // value.
        return values.isEmpty() && (selectedItems == null || selectedItems.isEmpty()) && selectedValue == null;
    }

    public void setChildPermissionField(PermissionField childPermissionField) {
        this.childPermissionField = childPermissionField;
    }

    @Override
    public void setColor(String color) {
        this.color = color;
    }

    public void setParentPermissionField(PermissionField parentPermissionField) {
        this.parentPermissionField = parentPermissionField;
    }

    public void setPermission(IFieldPermission.FieldPermissionLevel permission) {
        this.permission = permission;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSelectedItems(ArrayList<Object> selectedItems) {
        this.selectedItems = selectedItems;
    }

    public void setSelectedValue(Object selectedValue) {
        this.selectedValue = selectedValue;
    }

    /**
     * Compares this field's id with each attribute's field id, ignoring case; a null or empty list
     * gives false. This field's id must be non-null.
     */
    public boolean isUserUpdateField(List<NewAuditFieldsAttribute> fields) {
        if (fields != null && !fields.isEmpty()) {
            for (NewAuditFieldsAttribute field : fields) {
                if (this.getId().equalsIgnoreCase(field.getFieldId())) {
                    return true;
                }
            }
        }

        return false;
    }
}
