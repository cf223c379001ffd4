/*
 * Lets the user pick the fields to update for one entity, then opens a screen for entering their
 * values. loadFields asks NewAuditPresenter for the entity's fields and wraps each one in a
 * PermissionField. It then folds dependent fields under their top-level parent and keeps the
 * result in groupdFields for display. finishSelection fetches the current values for
 * selectedFields and rebuilds the selection so that an expanded parent carries its dependents
 * instead of listing them separately. It then copies the fetched values onto the fields and starts
 * AuditFieldsWithValueActivity, which means it relies on a load having filled groupdFields first.
 */
package com.drarovo.audit.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.drarovo.R
import com.drarovo.data.model.PermissionField
import com.drarovo.presenters.NewAuditPresenter
import com.drarovo.sdk.util.Utils
import com.drarovo.utils.Util

class AuditAutoUpdateFieldsActivity : AuditFieldsActivity() {

    /**
     * Passed unchanged as the limit argument of both presenter calls.
     */
    private var limit: String = "50"

    /**
     * This list is cleared at the start of every loadFields result, so each load (first load,
     * search or reload) replaces the earlier fields.
     */
    val groupdFields = ArrayList<PermissionField>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(getString(R.string.select_update_fields))
        subtitle.visibility = View.VISIBLE
    }

    override fun finishSelection() {

        // The empty string goes where loadFields passes its search filter, and the callback
        // receives the fields whose values are copied below.
        NewAuditPresenter.executeGetUpdateFields(selectedFields, this, true, entityId, limit, "") { fieldList ->

            val selected = ArrayList<PermissionField>()

            // If groupdFields holds no top-level parent with selected items, this loop adds
            // nothing and the else branch below sends selectedFields as they are.
            for (field in groupdFields) {

                /**
                 * Only top-level parent fields
                 * with selected items are expanded
                 */
                if (!field.selectedItems.isEmpty() && field.parent && field.parentId.isEmpty()) {
                    /**
                     * Copy the grouping of this parent
                     * onto the matching selected field
                     */
                    for (permissionField in selectedFields) {
                        // The selected copy of the parent takes over the parent and child links
                        // built in loadFields, so the next screen receives the whole group as one
                        // item.
                        if (permissionField.id == field.id) {
                            permissionField.parent = true
                            permissionField.parentId = ""
                            permissionField.parentPermissionField = field.parentPermissionField
                            permissionField.childPermissionField = field.childPermissionField
                            selected.add(permissionField)
                        }
                        /**
                         * Skip the fields that are already
                         * grouped under this parent
                         */
                        else if (permissionField.id == field.parentPermissionField?.id || permissionField.id == field.childPermissionField?.id) {
                            // Not adding those fields
                        } else {
                            // Unrelated fields are added once for each expanded parent, so the
                            // same object can appear here more than once until the distinct step
                            // below.
                            selected.add(permissionField)
                        }
                    }
                }
            }

            // Each field is kept once, without the fields grouped under any expanded parent.
            val unique = selected.distinct().filter { s ->
                groupdFields.none { g ->
                    !g.selectedItems.isEmpty() && g.parent && g.parentId.isEmpty() &&
                        (s.id == g.parentPermissionField?.id || s.id == g.childPermissionField?.id)
                }
            }
            // The filter removes dependents that one parent's pass skipped but another parent's
            // pass added as unrelated. Example: parents A (dependent B) and E are both expanded
            // and selectedFields is [A, B, E]. A's pass adds A and E, and E's pass adds A, B and
            // E. That gives [A, E, A, B, E], distinct gives [A, E, B], and the filter leaves [A,
            // E].
            selected.clear()
            selected.addAll(unique)

            if (selected.size > 0) {

                /**
                 * Update items depending on fieldList
                 */
                for (field in fieldList) {
                    for (permissionField in selected) {
                        // The checks run as own id, then dependent, then the dependent's child, so
                        // one fieldList entry sets at most one value on each selected field.
                        // Dependents get their values only through their parent, because they were
                        // taken out of the list above.
                        if (permissionField.id == field.fieldId) {
                            permissionField.originalValues = field.values
                        } else if (permissionField.parentPermissionField?.id == field.fieldId) {
                            permissionField.parentPermissionField.originalValues = field.values
                        } else if (permissionField.childPermissionField?.id == field.fieldId) {
                            permissionField.childPermissionField.originalValues = field.values
                        }
                    }
                }

                // The entity id, entity key and request code go with the selection to the value
                // entry screen.
                val intent = Intent(this@AuditAutoUpdateFieldsActivity, AuditFieldsWithValueActivity::class.java)
                intent.putExtra("ENTITY_ID", entityId)
                intent.putExtra("ENTITY_KEY", entityKey)
                intent.putExtra("ENTITY_FIELDS", selected)
                intent.putExtra("REQUEST_CODE", requestCode)
                Util.scanForActivity(this@AuditAutoUpdateFieldsActivity).startActivity(intent)
                // Finishing removes this picker from the back stack, so going back from the value
                // screen does not return here.
                finish()
            } else {

                /**
                 * Update items depending on fieldList
                 */
                for (field in fieldList) {
                    // Same copying as above, applied to the raw selection because no parent was
                    // expanded.
                    for (permissionField in selectedFields) {
                        if (permissionField.id == field.fieldId) {
                            permissionField.originalValues = field.values
                        } else if (permissionField.parentPermissionField?.id == field.fieldId) {
                            permissionField.parentPermissionField.originalValues = field.values
                        } else if (permissionField.childPermissionField?.id == field.fieldId) {
                            permissionField.childPermissionField.originalValues = field.values
                        }
                    }
                }

                val intent = Intent(this@AuditAutoUpdateFieldsActivity, AuditFieldsWithValueActivity::class.java)
                intent.putExtra("ENTITY_ID", entityId)
                intent.putExtra("ENTITY_KEY", entityKey)
                intent.putExtra("ENTITY_FIELDS", selectedFields)
                intent.putExtra("REQUEST_CODE", requestCode)
                Util.scanForActivity(this@AuditAutoUpdateFieldsActivity).startActivity(intent)
                finish()
            }
        }
    }

    override fun loadFields(filter: String?) {

        // A null result leaves groupdFields and the shown list as they were.
        NewAuditPresenter.executeGetUpdateFields(this, true, entityId, limit, filter) {

            it?.let {
                groupdFields.clear()
                val fields = ArrayList<PermissionField>()

                for (field in it) {
                    // Each raw field is wrapped together with the entity id, parsed to a long by
                    // Utils.parseLong.
                    fields.add(PermissionField(field, Utils.parseLong(entityId)))
                }

                /**
                 * We specifically loop through fields in order to
                 * group parent and their dependencies in one item
                 */
                for (field in fields) {

                    /**
                     * Fields without parent information are added as they are;
                     * top-level parents collect their child fields
                     */
                    if (field.parent != null && field.parentId != null) {
                        // A field marked as a parent with an empty parentId is a top-level parent
                        // and becomes one visible item.
                        if (field.parent && TextUtils.isEmpty(field.parentId)) {
                            /**
                             * Attach the field whose parent ID
                             * points to this field
                             */
                            for (permissionField in fields) {
                                if (field.id == permissionField.parentId) {
                                    // If several fields point to this parent, each match
                                    // overwrites the one before, so the last match in the list is
                                    // linked.
                                    field.parentPermissionField = permissionField
                                }
                            }

                            /**
                             * Check if we have any sub-parents
                             */
                            if (field.parentPermissionField != null && field.parentPermissionField.parent) {
                                // Only two levels are linked: a dependent that is itself a parent
                                // gets its own dependent as childPermissionField. A field one
                                // level deeper has a parentId, so it is neither linked nor listed.
                                for (permissionField in fields) {
                                    if (field.parentPermissionField.id == permissionField.parentId) {
                                        field.childPermissionField = permissionField
                                    }
                                }
                            }

                            groupdFields.add(field)
                        } else if (!field.parent && TextUtils.isEmpty(field.parentId)) {
                            // A field that is not a parent and has no parentId stands alone.
                            groupdFields.add(field)
                        } else {
                            // We already group these fields from parent, won't add them
                        }
                    } else {
                        // Fields missing either parent value skip grouping and are listed as they
                        // are.
                        groupdFields.add(field)
                    }
                }

                // finishSelection later reads this same list to find the expanded parents.
                setFieldList(groupdFields)
            }
        }
    }
}
