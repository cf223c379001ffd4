/*
 * Builds the rows of an audit selection screen: chip groups for an entity's fields and a row for
 * each selected entity group. attachChipsToFields clears a ChipGroup and refills it through
 * ChipsFactory, hiding the group when the list is empty. createGroupField inflates one group row,
 * fills in its labels and tags its views with the entity id. Taps on either label send that id to
 * the caller's callback. The row is inflated unattached, so the caller must add the returned
 * binding's root to its parent.
 */
package com.drarovo.audit.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.drarovo.audit.utils.ChipsFactory
import com.drarovo.data.model.PermissionField
import com.drarovo.databinding.RedesignAuditGroupElementBinding
import com.drarovo.sdk.data.dto.AuditEntitiesAttribute
import com.google.android.material.chip.ChipGroup

object GroupField {
    fun attachChipsToFields(
        chipGroup: ChipGroup,
        selectedEntityFields: List<PermissionField>,
        filter: Boolean = false,
        chipClick: (PermissionField) -> Unit
    ) {
        // Clearing first means a repeated call replaces the chips instead of appending to them,
        // and an empty list leaves the group both empty and gone.
        chipGroup.removeAllViews()
        if (selectedEntityFields.isEmpty()) {
            chipGroup.visibility = View.GONE
        } else {
            chipGroup.visibility = View.VISIBLE
            // chipClick is wired only in filter mode, and the cast in the lambda requires each
            // chip's tag to be a PermissionField; in the other mode chipClick is never called.
            if (filter) {
                ChipsFactory.createFilterFieldsChips(
                    chipGroup,
                    selectedEntityFields,
                    { view -> chipClick(view.tag as PermissionField) })
            } else
                ChipsFactory.createFieldsChips(chipGroup, selectedEntityFields)
        }
    }

    fun createGroupField(
        context: Context,
        viewGroup: ViewGroup,
        auditEntitiesAttribute: AuditEntitiesAttribute,
        showSeparator: Boolean = true,
        showGroupName: Boolean = true,
        groupClick: (String) -> Unit
    ): RedesignAuditGroupElementBinding {
        // With attachToRoot false, the view takes layout params from viewGroup but is not added to
        // it.
        val selectedGroupElement = RedesignAuditGroupElementBinding.inflate(
            LayoutInflater.from(context), viewGroup, false
        )
        // With showGroupName the label shows the name plus a filter count, for example "Orders(3
        // Filters)"; otherwise it shows the raw entity name.
        selectedGroupElement.selectedGroupFieldName.text =
            if (showGroupName) getGroupName(auditEntitiesAttribute) else auditEntitiesAttribute.getEntityName()
        // The value label is set only when the group name is shown and field attributes exist;
        // otherwise it keeps the layout's own text.
        if (showGroupName && auditEntitiesAttribute.getAuditEntityFieldAttributes() != null)
            selectedGroupElement.selectedGroupFieldValue.text =
                auditEntitiesAttribute.getAuditEntityFieldAttributes().getFieldName()
        selectedGroupElement.separator.visibility =
            if (showSeparator) View.VISIBLE else View.GONE
        // The click handlers read the id back from these tags, so the entity id must be a String
        // or the cast fails when the label is tapped.
        selectedGroupElement.selectedGroupFieldName.tag = auditEntitiesAttribute.getEntityId()
        selectedGroupElement.selectedGroupFieldValue.tag = auditEntitiesAttribute.getEntityId()
        selectedGroupElement.root.tag = auditEntitiesAttribute.getEntityId()
        selectedGroupElement.selectedGroupFieldName.setOnClickListener {
            groupClick(
                selectedGroupElement.selectedGroupFieldName.tag as String
            )
        }
        selectedGroupElement.selectedGroupFieldValue.setOnClickListener {
            groupClick(
                selectedGroupElement.selectedGroupFieldValue.tag as String
            )
        }
        return selectedGroupElement
    }

    /**
     * Gives an empty string for a null name, and adds the count with no space only when filters
     * exist: "Users" with two filters gives "Users(2 Filters)".
     */
    private fun getGroupName(selectedEntity: AuditEntitiesAttribute): String {
        var entityName = ""
        if (selectedEntity.getEntityName() != null) {
            entityName = selectedEntity.getEntityName()
            if (selectedEntity.getFiltersAttributes() != null
                && selectedEntity.getFiltersAttributes().isNotEmpty()
            ) {
                entityName += "(${selectedEntity.getFiltersAttributes().size} Filters)"
            }
        }
        return entityName
    }
}
