/*
 * Converts audit field values between the NewAuditFieldsAttribute records used in requests and the
 * PermissionField, typed-value, string-map and AuditEntryFields forms, and loads users, user
 * templates, audits and audit templates into AuditModel or UserModel lists. Most converters first
 * group attributes by fieldId in first-seen order, resolve each id through EntityManager, and key
 * their output by the resolved field's key. Audit loading turns a status and a display label into
 * a sort query fragment. The grouped loader chains three requests so the open, scheduled and
 * closed results fill one map before its callback fires, and the prepareList methods flatten such
 * maps into section, item and footer rows for HFRecyclerView.
 */
package com.drarovo.audit.model

import android.content.Context
import android.text.TextUtils
import android.util.Log

import com.drarovo.audit.adapters.HFRecyclerView
import com.drarovo.audit.utils.AuditCache
import com.drarovo.data.exception.InvalidUserSessionException
import com.drarovo.data.model.PermissionField
import com.drarovo.presenters.NewAuditPresenter
import com.drarovo.presenters.UserPresenter
import com.drarovo.sdk.constants.CategoryFieldTypes.FIELD_RETURN_TYPE
import com.drarovo.sdk.data.dao.EntityObject
import com.drarovo.sdk.data.dao.Status
import com.drarovo.sdk.data.dao.User
import com.drarovo.sdk.data.dto.AuditData
import com.drarovo.sdk.data.dto.AuditEntryField
import com.drarovo.sdk.data.dto.AuditEntryFields
import com.drarovo.sdk.data.dto.NewAuditFieldsAttribute
import com.drarovo.sdk.data.dto.NewAuditUsersAttribute
import com.drarovo.sdk.data.dto.StringArray
import com.drarovo.sdk.data.dto.UserTemplate
import com.drarovo.sdk.util.Utils
import com.drarovo.ui.EntityManager
import com.drarovo.ui.UiTemplateData
import com.drarovo.utils.PermissionUtil

/**
 * Holds no mutable state of its own; the only shared state is AuditCache, which the user and
 * user-template loaders read and write.
 */
object AuditDataManager {

    /**
     * Each fragment starts with '&' so it can be appended to a query string, and pairs a
     * column_name and a sort_by direction with a status value.
     */
    private const val sortScheduledByAz = "&column_name=name&sort_by=asc&status=scheduled"
    private const val sortScheduledByNearestDueDate =
        "&column_name=due_date&sort_by=asc&status=scheduled"
    private const val sortScheduledByFurthestDueDate =
        "&column_name=due_date&sort_by=desc&status=scheduled"
    private const val sortScheduledByRecentyAdded =
        "&column_name=created_at&sort_by=desc&status=scheduled"

    /**
     * There is no far-due-date fragment for open audits, so getOpenSortingByOption sends the
     * 'Farthest Due Date' label to its A-Z fallback.
     */
    private const val sortOpenByAz = "&column_name=name&sort_by=asc&status=open"
    private const val sortOpenByNearestDueDate = "&column_name=due_date&sort_by=asc&status=open"
    private const val sortOpenByRecentyAdded = "&column_name=created_at&sort_by=desc&status=open"

    /**
     * 'Most Recent' sorts closed audits by due_date descending, while 'Oldest' and 'Recently
     * Added' both sort by created_at, in opposite directions.
     */
    private const val sortCompletedByAz = "&column_name=name&sort_by=asc&status=closed"
    private const val sortCompletedByMostRecent = "&column_name=due_date&sort_by=desc&status=closed"
    private const val sortCompletedByOldest = "&column_name=created_at&sort_by=asc&status=closed"
    private const val sortCompletedByRecentlyAdded =
        "&column_name=created_at&sort_by=desc&status=closed"

    private const val sortAvailable = "&status[]=open"
    private const val sortScheduled = "&status[]=scheduled"
    private const val sortYourHistory = "&status[]=closed"

    /**
     * Passed as the dueFilter argument to every open, scheduled and closed audit request in this
     * object; the template requests do not take it.
     */
    const val DUE_FILTER = "180"


    /**
     * Wraps each AuditData in an AuditModel with the literal view type 1 and the negated
     * assignedOnly flag, so a list loaded for assigned audits only yields models built with false.
     * Order and size match the input, and an empty list gives an empty result.
     */
    private fun convertAuditToModel(
        assignedOnly: Boolean,
        isForMasterList: Boolean = false,
        list: ArrayList<AuditData>
    ): ArrayList<AuditModel> {
        val returnList: ArrayList<AuditModel> = ArrayList()
        list.forEach {
            returnList.add(AuditModel(1, it, !assignedOnly, isForMasterList))
        }
        return returnList
    }

    /**
     * Groups the attributes by fieldId, then for each group resolves the entity field, asks
     * FIELD_RETURN_TYPE for the value class of its type, and converts the whole group into that
     * typed value. The result is keyed by PermissionField.key, not fieldId, so if two ids resolve
     * to fields with the same key, the later group replaces the earlier. Example: two attributes
     * for one MultipleListField with generalValue a and b become a single entry holding a
     * StringArray of a and b.
     */
    fun convertAuditEntriesToMap(
        entityId: String?,
        auditFieldsAttribute: List<NewAuditFieldsAttribute>
    ): HashMap<String, Any?> {
        // LinkedHashMap keeps groups in the order each fieldId first appears, which fixes the
        // order of the EntityManager lookups; the HashMap returned below keeps no order.
        val map = LinkedHashMap<String, ArrayList<NewAuditFieldsAttribute>>()
        auditFieldsAttribute.forEach {
            if (!map.containsKey(it.fieldId)) {
                map[it.fieldId] = ArrayList()
            }
            // The key is inserted just above when it is absent, so this !! cannot fail.
            val array: ArrayList<NewAuditFieldsAttribute> = map[it.fieldId]!!
            array.add(it)
        }

        val returnMap = HashMap<String, Any?>()

        map.entries.forEach {

            val field = EntityManager.getEntityFieldById(entityId, it.key)
            val permissionField = PermissionField(field)
            // When no return type is found, the converter gets null and returns null, and the key
            // is still stored with a null value.
            val type = FIELD_RETURN_TYPE.getClassForType(permissionField.type)
            val returnValue = convertNewAuditFieldsAttributeToDesiredTypeValue(it.value, type)

            returnMap[permissionField.key] = returnValue

        }

        return returnMap
    }

    /**
     * Builds a key-to-text map from the same grouping. A group with several attributes becomes the
     * bracketed quoted list from getValuesAsString. A single attribute gives its valueId, or its
     * valueName when valueId is null, and adds nothing when both are null. Example: values x and y
     * give the text ["x","y"], while one attribute with valueId 12 and valueName Site gives 12.
     */
    fun convertToFieldsMap(
        entityId: String?,
        auditFieldsAttribute: List<NewAuditFieldsAttribute>
    ): HashMap<String, String> {
        val map = LinkedHashMap<String, ArrayList<NewAuditFieldsAttribute>>()
        auditFieldsAttribute.forEach {
            if (!map.containsKey(it.fieldId)) {
                map[it.fieldId] = ArrayList()
            }
            val array: ArrayList<NewAuditFieldsAttribute> = map[it.fieldId]!!
            array.add(it)
        }

        val returnMap = HashMap<String, String>()

        map.entries.forEach {

            val field = PermissionField(EntityManager.getEntityFieldById(entityId, it.key))

            // On the multi-value branch valueId and valueName are not read; each attribute's
            // generalValue is used instead.
            if (it.value.size > 1) {
                val returnValue = getValuesAsString(it.value)
                returnMap[field.key] = returnValue
            } else {
                // Each group built above holds at least one attribute, so isNotEmpty holds here;
                // the check keeps the index access guarded.
                if (it.value.isNotEmpty() && it.value[0].valueId != null) {
                    val returnValue = it.value[0].valueId
                    returnMap[field.key] = returnValue
                } else {
                    if (it.value.isNotEmpty() && it.value[0].valueName != null) {
                        val returnValue = it.value[0].valueName
                        returnMap[field.key] = returnValue
                    }
                }
            }


        }

        return returnMap
    }

    /**
     * Turns one field's attribute group into the object its FIELD_RETURN_TYPE expects. A null type
     * or an empty list returns null. The two multiple-list types read every attribute; every other
     * type reads only the first and ignores the rest. List types read generalValue; entity, status
     * and user types copy valueId and valueName into a new object; numeric, calculation, date and
     * yes/no types parse valueName through Utils; any other type keeps valueName as is.
     */
    private fun convertNewAuditFieldsAttributeToDesiredTypeValue(
        value: List<NewAuditFieldsAttribute>,
        type: FIELD_RETURN_TYPE?
    ): Any? {

        var desiredValue: Any? = null
        if (type != null && value.isNotEmpty()) {
            when (type) {
                FIELD_RETURN_TYPE.ListField -> {
                    desiredValue = value[0].generalValue
                }
                FIELD_RETURN_TYPE.MultipleListField -> {
                    // One StringArray entry per attribute, in group order.
                    desiredValue = StringArray()
                    value.forEach {
                        (desiredValue as StringArray).add(it.generalValue)
                    }
                }
                FIELD_RETURN_TYPE.EntityListField -> {

                    val entityObject = EntityObject()
                    entityObject.id = value[0].valueId
                    entityObject.displayName = value[0].valueName
                    desiredValue = entityObject
                }
                FIELD_RETURN_TYPE.MultipleEntityListField -> {

                    // Each attribute becomes its own EntityObject, so the list length equals the
                    // group size.
                    desiredValue = ArrayList<EntityObject>()
                    value.forEach {
                        val obj = EntityObject()
                        obj.id = it.valueId
                        obj.displayName = it.valueName
                        (desiredValue as ArrayList<EntityObject>).add(obj)
                    }
                }
                // MultiSelectStatusField shares the single-status branch, so only the first
                // attribute becomes a Status.
                FIELD_RETURN_TYPE.MultiSelectStatusField, FIELD_RETURN_TYPE.StatusField -> {
                    val status = Status()
                    status.id = value[0].valueId
                    status.name = value[0].valueName
                    desiredValue = status
                }
                // Numeric, currency and numerical fields all parse valueName as a BigDecimal
                // through Utils, while CalculationField below parses a Double.
                FIELD_RETURN_TYPE.NumericField, FIELD_RETURN_TYPE.CurrencyField, FIELD_RETURN_TYPE.NumericalField -> {
                    desiredValue = Utils.parseBigdecimal(value[0].valueName)
                }
                FIELD_RETURN_TYPE.CalculationField -> {
                    desiredValue = Utils.parseDouble(value[0].valueName)
                }
                // Date and date-time types share one Utils.parseDate call; DateTimeStampField
                // below uses the same call.
                FIELD_RETURN_TYPE.DueDateField, FIELD_RETURN_TYPE.CreatedAtField, FIELD_RETURN_TYPE.DateField, FIELD_RETURN_TYPE.DateTimeField -> {
                    desiredValue = Utils.parseDate(value[0].valueName)
                }
                FIELD_RETURN_TYPE.DateTimeStampField -> {
                    desiredValue = Utils.parseDate(value[0].valueName)
                }
                FIELD_RETURN_TYPE.ApUserField -> {
                    val user = User()
                    user.id = value[0].valueId
                    user.fullName = value[0].valueName
                    desiredValue = user
                }
                // The parsed result is stored as text through toString, not as a Boolean object.
                FIELD_RETURN_TYPE.YesNoField -> {
                    desiredValue = Utils.parseBoolean(value[0].valueName).toString()
                }
                else -> {
                    desiredValue = value[0].valueName
                }
            }
        }
        return desiredValue
    }

    /**
     * Wraps each generalValue in double quotes, joins them with commas and encloses the result in
     * square brackets. Every value is followed by a comma, which is trimmed once at the end.
     * Example: values a and b build [“a”,“b”, and the trailing comma is dropped to give ["a","b"].
     * An empty list never adds a comma and gives [].
     */
    private fun getValuesAsString(listOfFieldValues: List<NewAuditFieldsAttribute>): String {

        val stringBuilder = StringBuilder("[");

        listOfFieldValues.forEach {
            stringBuilder.append("\"").append(it.generalValue).append("\"").append(',');
        }
        var returnValueString = stringBuilder.toString()
        if (returnValueString.endsWith(","))
            returnValueString = returnValueString.substring(0, returnValueString.length - 1);

        return "$returnValueString]";
    }

    /**
     * Uses the same grouping as convertToFieldsMap but maps each key to an AuditEntryField holding
     * the value twice plus the first attribute's fieldName. Multi-value groups use the bracketed
     * string from getValuesAsString; single attributes use generalValue, with no fallback to
     * valueId or valueName.
     */
    fun convertToAuditEntryFields(
        entityId: String?,
        auditFieldsAttribute: List<NewAuditFieldsAttribute>
    ): AuditEntryFields {
        val map = LinkedHashMap<String, ArrayList<NewAuditFieldsAttribute>>()
        auditFieldsAttribute.forEach {
            if (!map.containsKey(it.fieldId)) {
                map[it.fieldId] = ArrayList()
            }
            val array: ArrayList<NewAuditFieldsAttribute> = map[it.fieldId]!!
            array.add(it)
        }

        val returnFields = AuditEntryFields()

        map.entries.forEach {
            // The try wraps each field on its own, so an InvalidUserSessionException from one
            // lookup leaves that key out and the remaining fields are still converted and
            // returned.
            try {
                val field = PermissionField(EntityManager.getEntityFieldById(entityId, it.key))

                if (it.value.size > 1) {
                    val returnValue = getValuesAsString(it.value)
                    returnFields[field.key] =
                        AuditEntryField(returnValue, returnValue, it.value[0].fieldName)
                } else {
                    if (it.value.isNotEmpty()) {
                        returnFields[field.key] = AuditEntryField(
                            it.value[0].generalValue,
                            it.value[0].generalValue,
                            it.value[0].fieldName
                        )
                    }
                }
            } catch (e: InvalidUserSessionException) {

            }
        }

        return returnFields
    }

    /**
     * One User per attribute from userId and userName, in input order; an empty input gives an
     * empty list.
     */
    fun convertAuditUsersAttributeToUsers(users: List<NewAuditUsersAttribute>): ArrayList<User> {
        val list: ArrayList<User> = ArrayList()
        users.forEach {
            list.add(User(it.userId, it.userName))
        }
        return list
    }

    /**
     * Makes one attribute per selected item, each carrying the field's name, id and type.
     * valueName is always the item's toString. valueId depends on the field type: the Status id
     * for StatusField, the EntityObject id for either entity list type, the item's text again for
     * either list type, and unset for anything else. Items must be of the class their type
     * implies, or the cast throws ClassCastException.
     */
    fun convertSelectedValuesToAuditFieldsAttribute(
        field: PermissionField,
        selectedItems: List<Any>
    ): ArrayList<NewAuditFieldsAttribute> {

        val attrs = ArrayList<NewAuditFieldsAttribute>()

        selectedItems.forEach { obj ->
            val attribute = NewAuditFieldsAttribute()
            attribute.fieldName = field.name
            attribute.fieldId = field.id
            attribute.fieldType = field.type
            attribute.valueName = obj.toString()
            val type = field.type
            // field.type is a String, so it is compared with each enum constant's toString().
            if (type == FIELD_RETURN_TYPE.StatusField.toString()) {
                attribute.valueId = (obj as Status).id
            } else if (type == FIELD_RETURN_TYPE.EntityListField.toString() || type == FIELD_RETURN_TYPE.MultipleEntityListField.toString()) {
                attribute.valueId = (obj as EntityObject).id
            } else if (type == FIELD_RETURN_TYPE.ListField.toString() || type == FIELD_RETURN_TYPE.MultipleListField.toString()) {
                attribute.valueId = obj.toString()
            }

            attrs.add(attribute)
        }

        return attrs
    }

    /**
     * Flattens filter fields into attributes, one per selected item, also recording parentId and
     * the isParent flag. For each field it then does the same for its parentPermissionField and
     * childPermissionField, so output order per field is own items, then the parent's, then the
     * child's. If a linked field is also in the input list, its values are emitted again on its
     * own turn.
     */
    fun convertToAuditFilterFieldsAttribute(fields: List<PermissionField>): ArrayList<NewAuditFieldsAttribute> {

        val attrs = ArrayList<NewAuditFieldsAttribute>()

        fields.forEach {

            // A null selectedItems skips only this field's own values; its parent and child links
            // below are still processed.
            if (it.selectedItems != null) {
                it.selectedItems!!.forEach { obj ->

                    val attribute = NewAuditFieldsAttribute()
                    attribute.fieldName = it.name
                    attribute.fieldId = it.id
                    attribute.parentId = it.parentId
                    attribute.setIsParent(it.parent)
                    attribute.fieldType = it.type
                    attribute.valueName = obj.toString()
                    val type = it.type
                    if (type == FIELD_RETURN_TYPE.StatusField.toString()) {
                        attribute.valueId = (obj as Status).id
                    } else if (type == FIELD_RETURN_TYPE.EntityListField.toString() || type == FIELD_RETURN_TYPE.MultipleEntityListField.toString()) {
                        attribute.valueId = (obj as EntityObject).id
                    } else if (type == FIELD_RETURN_TYPE.ListField.toString() || type == FIELD_RETURN_TYPE.MultipleListField.toString()) {
                        attribute.valueId = obj.toString()
                    }

                    attrs.add(attribute)

                }
            }

            // parentPermissionField and childPermissionField are the links that
            // attachPermissionsToFields sets on fields built by
            // attachPermissionsToAuditFieldsAttribute.
            if (it.parentPermissionField != null) {
                if (it.parentPermissionField.selectedItems.size > 0) {
                    it.parentPermissionField.selectedItems.forEach { obj ->
                        val attribute = NewAuditFieldsAttribute()
                        attribute.fieldName = it.parentPermissionField.name
                        attribute.fieldId = it.parentPermissionField.id
                        attribute.parentId = it.parentPermissionField.parentId
                        attribute.setIsParent(it.parentPermissionField.parent)
                        attribute.fieldType = it.parentPermissionField.type
                        attribute.valueName = obj.toString()
                        val type = it.parentPermissionField.type
                        if (type == FIELD_RETURN_TYPE.StatusField.toString()) {
                            attribute.valueId = (obj as Status).id
                        } else if (type == FIELD_RETURN_TYPE.EntityListField.toString() || type == FIELD_RETURN_TYPE.MultipleEntityListField.toString()) {
                            attribute.valueId = (obj as EntityObject).id
                        } else if (type == FIELD_RETURN_TYPE.ListField.toString() || type == FIELD_RETURN_TYPE.MultipleListField.toString()) {
                            attribute.valueId = obj.toString()
                        }

                        attrs.add(attribute)
                    }
                }
            }

            if (it.childPermissionField != null) {
                if (it.childPermissionField.selectedItems.size > 0) {
                    it.childPermissionField.selectedItems.forEach { obj ->
                        val attribute = NewAuditFieldsAttribute()
                        attribute.fieldName = it.childPermissionField.name
                        attribute.fieldId = it.childPermissionField.id
                        attribute.parentId = it.childPermissionField.parentId
                        attribute.setIsParent(it.childPermissionField.parent)
                        attribute.fieldType = it.childPermissionField.type
                        attribute.valueName = obj.toString()
                        val type = it.childPermissionField.type
                        if (type == FIELD_RETURN_TYPE.StatusField.toString()) {
                            attribute.valueId = (obj as Status).id
                        } else if (type == FIELD_RETURN_TYPE.EntityListField.toString() || type == FIELD_RETURN_TYPE.MultipleEntityListField.toString()) {
                            attribute.valueId = (obj as EntityObject).id
                        } else if (type == FIELD_RETURN_TYPE.ListField.toString() || type == FIELD_RETURN_TYPE.MultipleListField.toString()) {
                            attribute.valueId = obj.toString()
                        }

                        attrs.add(attribute)
                    }
                }
            }

        }

        return attrs
    }

    /**
     * Copies only name, id and type into a fresh attribute per field; selections, values and
     * parent links are not carried over. It is the counterpart of convertToPermissionFields.
     */
    fun convertToAuditFieldsAttribute(fields: List<PermissionField>): ArrayList<NewAuditFieldsAttribute> {

        val attrs = ArrayList<NewAuditFieldsAttribute>()

        fields.forEach {

            val attribute = NewAuditFieldsAttribute()
            attribute.fieldName = it.name
            attribute.fieldId = it.getId()
            attribute.fieldType = it.type

            attrs.add(attribute)
        }

        return attrs
    }

    /**
     * Builds a bare PermissionField per attribute from fieldName, fieldId and fieldType, with no
     * values or selection state, so a round trip through the two methods keeps only those three
     * properties.
     */
    fun convertToPermissionFields(fields: List<NewAuditFieldsAttribute>): ArrayList<PermissionField> {

        val attrs = ArrayList<PermissionField>()

        fields.forEach {

            val attribute = PermissionField()
            attribute.name = it.fieldName
            attribute.setId(it.fieldId)
            attribute.type = it.fieldType

            attrs.add(attribute)
        }

        return attrs
    }

    /**
     * Turns edited fields into attributes for saving. A field with selected items gives one
     * attribute per item. Its linked parent adds its items only when marked selected and
     * non-empty, and the child is considered only inside that parent branch, so a selected child
     * under an unselected parent adds nothing. A field with no items gives exactly one attribute
     * built from selectedValue.
     */
    fun convertToAuditUpdateFieldsAttribute(fields: List<PermissionField>): ArrayList<NewAuditFieldsAttribute> {

        val attrs = ArrayList<NewAuditFieldsAttribute>()

        fields.forEach {

            // selectedItems is read here without a null check, so every field passed in must carry
            // a non-null list.
            val selectedItems = it.selectedItems

            if (selectedItems.isNotEmpty()) {

                selectedItems.forEach { obj ->
                    val attribute = NewAuditFieldsAttribute()
                    attribute.fieldName = it.name
                    attribute.fieldId = it.id
                    attribute.parentId = it.parentId
                    attribute.setIsParent(it.parent)
                    attribute.fieldType = it.type
                    attribute.valueName = obj.toString()
                    val type = it.type
                    if (type == FIELD_RETURN_TYPE.StatusField.toString()) {
                        attribute.valueId = (obj as Status).id
                    } else if (type == FIELD_RETURN_TYPE.EntityListField.toString() || type == FIELD_RETURN_TYPE.MultipleEntityListField.toString()) {
                        attribute.valueId = (obj as EntityObject).id
                    } else if (type == FIELD_RETURN_TYPE.ListField.toString() || type == FIELD_RETURN_TYPE.MultipleListField.toString()) {
                        attribute.valueId = obj.toString()
                    }

                    attrs.add(attribute)
                }

                if (it.parentPermissionField != null) {
                    if (it.parentPermissionField.isSelected) {
                        val parentSelectedItems = it.parentPermissionField.selectedItems

                        if (parentSelectedItems.isNotEmpty()) {

                            it.parentPermissionField.selectedItems.forEach { obj ->
                                val attribute = NewAuditFieldsAttribute()
                                attribute.fieldName = it.parentPermissionField.name
                                attribute.fieldId = it.parentPermissionField.id
                                attribute.parentId = it.parentPermissionField.parentId
                                attribute.setIsParent(it.parentPermissionField.parent)
                                attribute.fieldType = it.parentPermissionField.type
                                attribute.valueName = obj.toString()
                                val type = it.parentPermissionField.type
                                if (type == FIELD_RETURN_TYPE.StatusField.toString()) {
                                    attribute.valueId = (obj as Status).id
                                } else if (type == FIELD_RETURN_TYPE.EntityListField.toString() || type == FIELD_RETURN_TYPE.MultipleEntityListField.toString()) {
                                    attribute.valueId = (obj as EntityObject).id
                                } else if (type == FIELD_RETURN_TYPE.ListField.toString() || type == FIELD_RETURN_TYPE.MultipleListField.toString()) {
                                    attribute.valueId = obj.toString()
                                }

                                attrs.add(attribute)
                            }

                            if (it.childPermissionField != null) {
                                if (it.childPermissionField.isSelected) {
                                    val childSelectedItems = it.childPermissionField.selectedItems

                                    if (childSelectedItems.isNotEmpty()) {

                                        it.childPermissionField.selectedItems.forEach { obj ->
                                            val attribute = NewAuditFieldsAttribute()
                                            attribute.fieldName = it.childPermissionField.name
                                            attribute.fieldId = it.childPermissionField.id
                                            attribute.parentId = it.childPermissionField.parentId
                                            attribute.setIsParent(it.childPermissionField.parent)
                                            attribute.fieldType = it.childPermissionField.type
                                            attribute.valueName = obj.toString()
                                            val type = it.childPermissionField.type
                                            if (type == FIELD_RETURN_TYPE.StatusField.toString()) {
                                                attribute.valueId = (obj as Status).id
                                            } else if (type == FIELD_RETURN_TYPE.EntityListField.toString() || type == FIELD_RETURN_TYPE.MultipleEntityListField.toString()) {
                                                attribute.valueId = (obj as EntityObject).id
                                            } else if (type == FIELD_RETURN_TYPE.ListField.toString() || type == FIELD_RETURN_TYPE.MultipleListField.toString()) {
                                                attribute.valueId = obj.toString()
                                            }

                                            attrs.add(attribute)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                val attribute = NewAuditFieldsAttribute()
                attribute.fieldName = it.name
                attribute.fieldId = it.id
                attribute.fieldType = it.type
                // A null selectedValue becomes an empty valueName, so a cleared field still sends
                // one attribute.
                attribute.valueName =
                    if (it.selectedValue != null) it.selectedValue.toString() else ""
                // For user fields the valueName set above is replaced: both valueId and valueName
                // come from the User, and both are null when selectedValue is not a User.
                if (it.getType() == FIELD_RETURN_TYPE.ApUserField.toString()) {
                    attribute.valueId =
                        (it.selectedValue as? User)?.id
                    attribute.valueName =
                        (it.selectedValue as? User)?.fullName
                }

                attrs.add(attribute)
            }
        }

        return attrs
    }

    /**
     * Rebuilds PermissionFields from stored attributes, one per distinct fieldId that
     * EntityManager resolves; unresolved ids are dropped. With isFilter set, each group's
     * attributes become the field's selected items or selected value. Every returned field is
     * marked selected and then passed through attachPermissionsToFields, which applies the access
     * rules and links parent and child fields.
     */
    fun attachPermissionsToAuditFieldsAttribute(
        entityId: String?,
        auditFieldsAttribute: List<NewAuditFieldsAttribute>,
        isFilter: Boolean
    ): ArrayList<PermissionField> {

        val map = LinkedHashMap<String, ArrayList<NewAuditFieldsAttribute>>()
        auditFieldsAttribute.forEach {
            if (!map.containsKey(it.fieldId)) {
                map[it.fieldId] = ArrayList()
            }
            val array: ArrayList<NewAuditFieldsAttribute> = map[it.fieldId]!!
            array.add(it)
        }

        // Groups the attributes again in first-seen order, presized to the number of distinct ids
        // counted in map.
        val attributesByFieldId = LinkedHashMap<String, ArrayList<NewAuditFieldsAttribute>>(map.size).apply {
            auditFieldsAttribute.forEach {
                if (!containsKey(it.fieldId)) {
                    this[it.fieldId] = ArrayList()
                }
                val array = getValue(it.fieldId)
                array.add(it)
            }
        }

        val returnFields = ArrayList<PermissionField>()

        attributesByFieldId.entries.forEach {

            // This uses the audit-specific lookup, while the converters above use
            // getEntityFieldById.
            val field =
                EntityManager.getEntityFieldForAuditById(entityId, it.key)
            if (field != null) {

                val pf = PermissionField(field)
                if (isFilter) {

                    val list =
                        ArrayList<Any>()

                    val entryValues = it.value
                    // parentId and the parent flag are overwritten by each attribute, so the last
                    // attribute in the group decides them.
                    entryValues.forEach { entry ->

                        pf.parentId = entry.parentId
                        pf.setParent(entry.isParent)

                        val type = entry.fieldType
                        // The object built depends on the attribute's stored fieldType, not the
                        // resolved field's type.
                        if (type == FIELD_RETURN_TYPE.StatusField.toString()) {
                            val obj = Status(
                                entry.valueId,
                                entry.valueName,
                                Utils.parseInteger(entityId)
                            )
                            list.add(obj)
                        } else if (type == FIELD_RETURN_TYPE.EntityListField.toString() || type == FIELD_RETURN_TYPE.MultipleEntityListField.toString()) {
                            val obj = EntityObject(
                                entry.valueId,
                                entry.valueName,
                                entityId
                            )
                            list.add(obj)
                        } else if (type == FIELD_RETURN_TYPE.ListField.toString() || type == FIELD_RETURN_TYPE.MultipleListField.toString()) {
                            list.add(entry.valueName)
                        } else if (type == FIELD_RETURN_TYPE.ApUserField.toString()) {
                            val obj = User(entry.valueId, entry.valueName)
                            pf.selectedValue = obj
                        } else {
                            pf.selectedValue = entry.valueName
                        }

                    }
                    // Assigned even when nothing was added, so a filter field with only scalar
                    // values ends with an empty, non-null selectedItems list.
                    pf.selectedItems = list
                }

                // Set whether or not isFilter is true, so every resolved field comes back
                // selected.
                pf.isSelected = true
                returnFields.add(pf)
            }


        }

        return attachPermissionsToFields(entityId, returnFields)
    }

    /**
     * Builds the same selected PermissionFields as attachPermissionsToAuditFieldsAttribute, with
     * the same isFilter handling, but returns them directly without applying user access rules or
     * setting parent and child links.
     */
    fun attachPermissionsToAuditFieldsAttributeUnfiltered(
        entityId: String?,
        auditFieldsAttribute: List<NewAuditFieldsAttribute>,
        isFilter: Boolean
    ): ArrayList<PermissionField> {

        val map = LinkedHashMap<String, ArrayList<NewAuditFieldsAttribute>>()
        auditFieldsAttribute.forEach {
            if (!map.containsKey(it.fieldId)) {
                map[it.fieldId] = ArrayList()
            }
            val array: ArrayList<NewAuditFieldsAttribute> = map[it.fieldId]!!
            array.add(it)
        }

        val attributesByFieldId = LinkedHashMap<String, ArrayList<NewAuditFieldsAttribute>>(map.size).apply {
            auditFieldsAttribute.forEach {
                if (!containsKey(it.fieldId)) {
                    this[it.fieldId] = ArrayList()
                }
                val array = getValue(it.fieldId)
                array.add(it)
            }
        }

        val returnFields = ArrayList<PermissionField>()

        attributesByFieldId.entries.forEach {

            val field =
                EntityManager.getEntityFieldForAuditById(entityId, it.key)
            if (field != null) {

                val pf = PermissionField(field)
                if (isFilter) {

                    val list =
                        ArrayList<Any>()

                    val entryValues = it.value
                    entryValues.forEach { entry ->

                        pf.parentId = entry.parentId
                        pf.setParent(entry.isParent)

                        val type = entry.fieldType
                        if (type == FIELD_RETURN_TYPE.StatusField.toString()) {
                            val obj = Status(
                                entry.valueId,
                                entry.valueName,
                                Utils.parseInteger(entityId)
                            )
                            list.add(obj)
                        } else if (type == FIELD_RETURN_TYPE.EntityListField.toString() || type == FIELD_RETURN_TYPE.MultipleEntityListField.toString()) {
                            val obj = EntityObject(
                                entry.valueId,
                                entry.valueName,
                                entityId
                            )
                            list.add(obj)
                        } else if (type == FIELD_RETURN_TYPE.ListField.toString() || type == FIELD_RETURN_TYPE.MultipleListField.toString()) {
                            list.add(entry.valueName)
                        } else if (type == FIELD_RETURN_TYPE.ApUserField.toString()) {
                            val obj = User(entry.valueId, entry.valueName)
                            pf.selectedValue = obj
                        } else {
                            pf.selectedValue = entry.valueName
                        }

                    }
                    pf.selectedItems = list
                }

                pf.isSelected = true
                returnFields.add(pf)
            }


        }

        Log.e("logDataCount", "count : permissionFields : " + returnFields.size)

        return returnFields
    }

    /**
     * Returns copies of the fields, filtered by access rules when the entity is known, and then
     * links related fields. A null list gives an empty list. When entityId is null or unknown to
     * EntityManager, each field is copied with its selection state instead of being filtered.
     * Every copy reaches the result in order; the second pass only adds links to top-level parent
     * fields.
     */
    private fun attachPermissionsToFields(
        entityId: String?,
        filterFields: List<PermissionField>?
    ): ArrayList<PermissionField> {

        if (filterFields == null) return ArrayList(0)

        // PermissionUtil decides which fields to keep, using the access rules from UiTemplateData
        // and the entity's key.
        val localFilterFields: List<PermissionField> =
            if (entityId != null && EntityManager.getEntity(entityId) != null) {
                val settings = UiTemplateData.getAllSettings()
                PermissionUtil.copyFilteredPermissioFields(
                    filterFields,
                    settings.userAccessRuleList,
                    EntityManager.getEntity(entityId).key
                )
            } else {
                // The copy constructor is followed by explicit assignment of isSelected,
                // selectedItems and selectedValue, so each copy keeps the selection state of its
                // source.
                val list = ArrayList<PermissionField>()
                filterFields.forEach {
                    val fieldCopy = PermissionField(it)
                    fieldCopy.isSelected = it.isSelected
                    fieldCopy.selectedItems = it.selectedItems
                    fieldCopy.selectedValue = it.selectedValue
                    list.add(fieldCopy)
                }
                list
            }


        val refinedList = ArrayList<PermissionField>()
        // A field starts a chain when its parent flag is true and its parentId is empty. Its
        // parentPermissionField becomes the field whose parentId equals its id. If that field is
        // itself a parent, childPermissionField becomes the field whose parentId equals that
        // field's id. When several match, the last in the list wins. Example: A (parent, no
        // parentId), B (parentId of A, parent) and C (parentId of B) give A.parentPermissionField
        // = B and A.childPermissionField = C.
        localFilterFields.forEach { field ->

            if (field.parent != null && field.parent && TextUtils.isEmpty(field.parentId)) {
                localFilterFields.forEach { linkedField ->
                    if (field.getId() == linkedField.parentId) {
                        field.parentPermissionField = linkedField
                    }
                }

                if (field.parentPermissionField != null) {

                    if (field.parentPermissionField.parent) {
                        localFilterFields.forEach { childField ->

                            if (field.parentPermissionField.getId() == childField.parentId) {
                                field.childPermissionField = childField;
                            }
                        }
                    }
                }
                refinedList.add(field)

            } else if (field.parent != null && !field.parent && TextUtils.isEmpty(field.parentId)) {
                refinedList.add(field)
            } else {
                refinedList.add(field)
            }
        }

        return refinedList
    }

    /**
     * Receives the users from loadUsers, wrapped in UserModel, either from the cache or after the
     * request returns.
     */
    interface OnUsersCallback {
        fun onUsersLoadDone(users: List<UserModel<User>>)
    }

    /**
     * Receives the user templates from loadUserTemplates, wrapped in UserModel.
     */
    interface OnUserTemplatesCallback {
        fun onUserTemplatesLoadDone(templates: List<UserModel<UserTemplate>>)
    }

    /**
     * Serves a page of users from AuditCache when the key is present, calling back before
     * loadUsers returns. Otherwise it requests the page through UserPresenter, caches the raw
     * list, and calls back with the wrapped models. An empty response is cached too, so a repeat
     * call with the same arguments is answered from the cache while the entry is kept.
     */
    fun loadUsers(
        context: Context,
        offset: Int,
        limit: Int,
        q: String?,
        userIds: List<String>? = null,
        callback: OnUsersCallback
    ) {
        // The cache key is offset, limit and q joined by ':', for example offset 0, limit 20, q
        // null gives "0:20:null". When userIds is given, it is appended after another ':'.
        val key = if (userIds == null) "$offset:$limit:$q" else "$offset:$limit:$q:$userIds"
        if (AuditCache.getUsers(key) != null) {
            val users = AuditCache.getUsers(key)
            callback.onUsersLoadDone(UserModel.createFromUsers(users!!))
            return
        }
        UserPresenter.callGetUsersWS(
            context,
            limit,
            offset,
            q,
            userIds
        ) { users ->
            AuditCache.setUsers(key, users)
            val list: ArrayList<UserModel<User>>
            // An empty response skips createFromUsers and gives a new empty list.
            if (users.isNotEmpty()) {
                val models: ArrayList<UserModel<User>> =
                    ArrayList(UserModel.createFromUsers(users))
                list = models
            } else {
                list = ArrayList()
            }
            callback.onUsersLoadDone(list)
        }

    }

    /**
     * Follows the same cache-then-request flow as loadUsers, keyed by offset, limit and q only,
     * through NewAuditPresenter and AuditCache's template entries. The fetched list is cached and
     * wrapped with no separate case for an empty result.
     */
    fun loadUserTemplates(
        context: Context,
        offset: Int,
        limit: Int,
        q: String?,
        callback: OnUserTemplatesCallback
    ) {
        val key = "$offset:$limit:$q"
        if (AuditCache.getUserTemplates(key) != null) {
            val templates =
                AuditCache.getUserTemplates(key)
            callback.onUserTemplatesLoadDone(UserModel.createFromUserTemplates(templates!!))
        } else {
            NewAuditPresenter.callGetUserTemplates(
                context,
                limit,
                offset,
                q
            ) { templates ->
                AuditCache.setUserTemplates(key, templates)
                callback.onUserTemplatesLoadDone(UserModel.createFromUserTemplates(templates))
            }
        }

    }

    /**
     * Chooses the assigned-only or all-audits variant; both call the private three-request
     * loadAudits and differ only in the assignedOnly flag.
     */
    fun loadDefaultAudits(
        context: Context,
        assignedOnly: Boolean,
        offset: Int,
        limit: Int,
        q: String?,
        callback: OnAuditsCallback
    ) {
        if (assignedOnly) {
            loadAssignedAudits(context, offset, limit, q, callback)
        } else {
            loadAdminAllAudits(context, offset, limit, q, callback)
        }
    }


    /**
     * Maps a UI label to the open-status fragment. Matching is exact and case-sensitive, and any
     * other label, including the value loadAudits substitutes for a null option, falls back to
     * A-Z. Example: 'Nearest Due Date' gives due_date ascending.
     */
    fun getOpenSortingByOption(sortOption: String): String {
        return when (sortOption) {
            "Recently Added" -> {
                sortOpenByRecentyAdded
            }
            "A-Z" -> {
                sortOpenByAz
            }
            "Nearest Due Date" -> {
                sortOpenByNearestDueDate
            }
            else -> {
                sortOpenByAz
            }
        }
    }

    /**
     * Accepts the open labels plus 'Farthest Due Date', which sorts due_date descending; unmatched
     * labels fall back to A-Z.
     */
    fun getScheduledSortingByOption(sortOption: String): String {
        return when (sortOption) {
            "Recently Added" -> {
                sortScheduledByRecentyAdded
            }
            "A-Z" -> {
                sortScheduledByAz
            }
            "Nearest Due Date" -> {
                sortScheduledByNearestDueDate
            }
            "Farthest Due Date" -> {
                sortScheduledByFurthestDueDate
            }
            else -> {
                sortScheduledByAz
            }
        }
    }

    /**
     * Accepts 'Oldest' and 'Most Recent' instead of the due-date labels, so 'Nearest Due Date'
     * falls back to A-Z here.
     */
    fun getCompletedSortingByOption(sortOption: String): String {
        return when (sortOption) {
            "Recently Added" -> {
                sortCompletedByRecentlyAdded
            }
            "A-Z" -> {
                sortCompletedByAz
            }
            "Oldest" -> {
                sortCompletedByOldest
            }
            "Most Recent" -> {
                sortCompletedByMostRecent
            }
            else -> {
                sortCompletedByAz
            }
        }
    }

    /**
     * Sends one status tab as a single request. 'template' loads templates with no sort or
     * dueFilter. 'closed', 'open' and 'scheduled' resolve sortingOption through their own mapping
     * and pass DUE_FILTER. Any other status does nothing and the callback is never invoked, so
     * callers must pass one of these four strings.
     */
    fun loadAudits(
        context: Context,
        assignedOnly: Boolean,
        status: String,
        offset: Int,
        limit: Int,
        sortingOption: String? = null,
        query: String?,
        callback: OnSingleAuditsCallback
    ) {

        when (status) {
            "template" -> {
                internalLoadTemplates(context, offset, limit, query, callback)
            }
            "closed" -> {
                internalLoadAudits(
                    context,
                    assignedOnly,
                    offset,
                    limit,
                    getCompletedSortingByOption(sortingOption ?: ""),
                    query,
                    DUE_FILTER,
                    callback
                )
            }
            "open" -> {
                internalLoadAudits(
                    context,
                    assignedOnly,
                    offset,
                    limit,
                    getOpenSortingByOption(sortingOption ?: ""),
                    query,
                    DUE_FILTER,
                    callback
                )
            }
            "scheduled" -> {
                internalLoadAudits(
                    context,
                    assignedOnly,
                    offset,
                    limit,
                    getScheduledSortingByOption(sortingOption ?: ""),
                    query,
                    DUE_FILTER,
                    callback
                )
            }
        }


    }

    /**
     * Requests one page and reports the response's totalAudits with the converted models. When the
     * response's audit list is null the callback is not invoked at all.
     */
    private fun internalLoadAudits(
        context: Context,
        assignedOnly: Boolean,
        offset: Int,
        limit: Int,
        sorting: String,
        q: String?,
        dueFilter: String,
        callback: OnSingleAuditsCallback
    ) {
        NewAuditPresenter.loadAudits(
            context,
            assignedOnly,
            offset,
            limit,
            sorting,
            q,
            dueFilter
        ) { audits ->
            if (audits.getAudits() != null) {
                callback.onAuditsLoadDone(
                    audits.totalAudits,
                    convertAuditToModel(
                        assignedOnly = assignedOnly,
                        isForMasterList = false,
                        list = audits.getAudits()
                    )
                )
            }
        }
    }

    /**
     * Templates are converted with isForMasterList true and assignedOnly false, so each model is
     * built with the flag true. As with audits, a null list skips the callback.
     */
    private fun internalLoadTemplates(
        context: Context,
        offset: Int,
        limit: Int,
        q: String?,
        callback: OnSingleAuditsCallback
    ) {
        NewAuditPresenter.loadAuditTemplates(
            context,
            offset,
            limit,
            q
        ) { audits ->
            if (audits.getAudits() != null) {
                callback.onAuditsLoadDone(
                    audits.totalAudits,
                    convertAuditToModel(
                        assignedOnly = false,
                        isForMasterList = true,
                        list = audits.getAudits()
                    )
                )
            }
        }
    }

    /**
     * Grouped form of template loading. The map gets a single 'template' entry when the response
     * has templates and stays empty otherwise. Unlike internalLoadTemplates, the callback fires
     * whenever the request returns. A new map is made on each call, so separate calls never share
     * it.
     */
    fun loadAuditTemplates(
        context: Context,
        offset: Int,
        limit: Int,
        q: String?,
        callback: OnAuditsCallback
    ) {

        val map = LinkedHashMap<String, ArrayList<AuditModel>>()

        NewAuditPresenter.loadAuditTemplates(
            context,
            offset,
            limit,
            q
        ) { audits ->
            if (audits.getAudits() != null && audits.getAudits().isNotEmpty()) {
                map["template"] =
                    convertAuditToModel(
                        assignedOnly = false,
                        isForMasterList = true,
                        list = audits.getAudits()
                    )
            }
            callback.onAuditsLoadDone(map)
        }
    }

    /**
     * With the loaders in this object, the map keys are 'open', 'scheduled', 'closed' or
     * 'template', and a key is absent when its list came back null or empty.
     */
    interface OnAuditsCallback {
        @Throws(InvalidUserSessionException::class)
        fun onAuditsLoadDone(audits: LinkedHashMap<String, ArrayList<AuditModel>>)
    }

    /**
     * Receives one status tab: the response's total and the models of the requested page.
     */
    interface OnSingleAuditsCallback {
        @Throws(InvalidUserSessionException::class)
        fun onAuditsLoadDone(totalAudits: Int, audits: List<AuditModel>)
    }

    /**
     * Runs the open, scheduled and closed requests one after another, each started from the
     * previous callback, so all three fill the same map in that order and the callback fires once,
     * after the closed response. Each status uses its 'Recently Added' sort. A null or empty list
     * leaves its key out, so if all three are empty the map is empty. If any request never calls
     * back, the later ones never start.
     */
    private fun loadAudits(
        context: Context,
        assignedOnly: Boolean,
        offset: Int,
        limit: Int,
        q: String?,
        callback: OnAuditsCallback
    ) {
        val map = LinkedHashMap<String, ArrayList<AuditModel>>()

        NewAuditPresenter.loadAuditsWithoutProgress(
            context,
            assignedOnly,
            offset,
            limit,
            getOpenSortingByOption("Recently Added"),
            q,
            DUE_FILTER
        ) { openAudits ->
            if (openAudits.getAudits() != null && openAudits.getAudits().isNotEmpty()) {
                map["open"] =
                    convertAuditToModel(
                        assignedOnly = assignedOnly,
                        isForMasterList = false,
                        list = openAudits.getAudits()
                    )
            }
            // Started only from inside the open callback, so the scheduled request always follows
            // the open one.
            NewAuditPresenter.loadAuditsWithoutProgress(
                context,
                assignedOnly,
                offset,
                limit,
                getScheduledSortingByOption("Recently Added"),
                q,
                DUE_FILTER
            ) { scheduledAudits ->
                if (scheduledAudits.getAudits() != null && scheduledAudits.getAudits().isNotEmpty()) {
                    map["scheduled"] =
                        convertAuditToModel(
                            assignedOnly = assignedOnly,
                            isForMasterList = false,
                            list = scheduledAudits.getAudits()
                        )
                }
                NewAuditPresenter.loadAuditsWithoutProgress(
                    context,
                    assignedOnly,
                    offset,
                    limit,
                    getCompletedSortingByOption("Recently Added"),
                    q,
                    DUE_FILTER
                ) { closedAudits ->
                    if (closedAudits.getAudits() != null && closedAudits.getAudits().isNotEmpty()) {
                        map["closed"] =
                            convertAuditToModel(
                                assignedOnly = assignedOnly,
                                isForMasterList = false,
                                list = closedAudits.getAudits()
                            )
                    }
                    // Reached only after all three responses, which is why the map is complete
                    // when passed on.
                    callback.onAuditsLoadDone(map)
                }
            }
        }
    }

    /**
     * assignedOnly true limits each of the three requests to assigned audits.
     */
    private fun loadAssignedAudits(
        context: Context,
        offset: Int,
        limit: Int,
        q: String?,
        callback: OnAuditsCallback
    ) {
        loadAudits(context, true, offset, limit, q, callback)
    }

    /**
     * assignedOnly false requests every audit for each of the three statuses.
     */
    private fun loadAdminAllAudits(
        context: Context,
        offset: Int,
        limit: Int,
        q: String?,
        callback: OnAuditsCallback
    ) {
        loadAudits(context, false, offset, limit, q, callback)
    }

    /**
     * Flattens the grouped map into recycler rows in a fixed order: open, then every key that is
     * neither open nor closed, then closed. Each section gets a TYPE_SECTION heading whose
     * AuditData status is the key, then its models, then a TYPE_FOOTER row when the size is a
     * non-zero multiple of five. Example: 5 open, 3 scheduled and 10 closed give 1+5+1, 1+3 and
     * 1+10+1 rows, 23 in total.
     */
    fun prepareListForAdminAudits(
        dataMap: Map<String, ArrayList<AuditModel>>,
        assignedOnly: Boolean
    ): ArrayList<AuditModel> {
        val listToSend = ArrayList<AuditModel>()

        val openMap = LinkedHashMap<String, ArrayList<AuditModel>>()
        dataMap.entries.forEach {
            if (it.key == "open") {
                openMap[it.key] = it.value
            }
        }
        val completedMap = LinkedHashMap<String, ArrayList<AuditModel>>()
        dataMap.entries.forEach {
            if (it.key == "closed") {
                completedMap[it.key] = it.value
            }
        }

        val scheduledMap = LinkedHashMap<String, ArrayList<AuditModel>>()
        dataMap.entries.forEach {
            // Catches every remaining key, including 'template' if present, so such entries land
            // in the middle block.
            if (it.key != "open" && it.key != "closed") {
                scheduledMap[it.key] = it.value
            }
        }

        openMap.entries.forEach {
            val heading = AuditModel(
                HFRecyclerView.TYPE_SECTION, AuditData().apply {
                    status = it.key
                }, assignedOnly
            )
            listToSend.add(heading)
            listToSend.addAll(it.value)

            // A size such as 5 or 10 adds a footer; 3 adds none, and an empty list adds none
            // because of the isNotEmpty check.
            if (it.value.isNotEmpty() && it.value.size % 5 == 0) {
                val showAll = AuditModel(
                    HFRecyclerView.TYPE_FOOTER, AuditData().apply {
                        status = "open"
                    }, assignedOnly
                )
                listToSend.add(showAll)
            }
        }
        scheduledMap.entries.forEach {
            val heading = AuditModel(
                HFRecyclerView.TYPE_SECTION, AuditData().apply {
                    status = it.key
                }, assignedOnly
            )
            listToSend.add(heading)
            listToSend.addAll(it.value)

            if (it.value.isNotEmpty() && it.value.size % 5 == 0) {
                val showAll = AuditModel(
                    HFRecyclerView.TYPE_FOOTER, AuditData().apply {
                        // The footer status is fixed to 'scheduled' even when the section key is
                        // some other value, while the heading above uses the key.
                        status = "scheduled"
                    }, assignedOnly
                )
                listToSend.add(showAll)
            }
        }
        completedMap.entries.forEach {
            val heading = AuditModel(
                HFRecyclerView.TYPE_SECTION, AuditData().apply {
                    status = it.key
                }, assignedOnly
            )
            listToSend.add(heading)
            listToSend.addAll(it.value)

            if (it.value.isNotEmpty() && it.value.size % 5 == 0) {
                val showAll = AuditModel(
                    HFRecyclerView.TYPE_FOOTER, AuditData().apply {
                        status = "closed"
                    }, assignedOnly
                )
                listToSend.add(showAll)
            }
        }
        return listToSend
    }

    /**
     * Keeps only the 'template' entry: its models with no heading, plus one TYPE_FOOTER row marked
     * 'template' when the count is a non-zero multiple of five. A map without that key gives an
     * empty list. Unlike the admin rows, the footer here is built with assignedOnly true.
     */
    fun prepareListForTemplates(dataMap: Map<String, ArrayList<AuditModel>>): ArrayList<AuditModel> {
        val listToSend = ArrayList<AuditModel>()

        val templateMap = LinkedHashMap<String, ArrayList<AuditModel>>()
        dataMap.entries.forEach {
            if (it.key == "template") {
                templateMap[it.key] = it.value
            }
        }

        if (templateMap.isNotEmpty()) {
            templateMap.entries.forEach {
                listToSend.addAll(it.value)

                // Example: 10 templates give 11 rows with the footer; 7 give 7 rows and no footer.
                if (it.value.isNotEmpty() && it.value.size % 5 == 0) {
                    val showAll = AuditModel(HFRecyclerView.TYPE_FOOTER, AuditData().apply {
                        status = "template"
                    }, true)
                    listToSend.add(showAll)
                }
            }
        }
        return listToSend
    }


}
