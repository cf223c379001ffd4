/*
 * Declares getters for one field definition: key, type string, extra details, required, filtered
 * and deleted flags, keyboard type, which filter objects it shows on and list options, and it
 * nests a TYPE table of type-name constants.
 */
package com.drarovo.sdk.data.interfaces;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public interface IField extends Serializable {
    public String getId();

    public String getSourceEntityId();

    public String getKey();

    public String getName();

    public String getType();

    public Map<String, Object> getExtraDetails();

    public Boolean getIsRequired();

    public Boolean getIsFiltered();

    public String getKeyboardType();

    public Boolean getIsDeleted();

    public Boolean getShowOnAllFilterEntityObjects();

    public List<String> getShowOnFilterEntityObjectIds();

    public List<String> getListOptions();

    interface TYPE {
        /**
         * A single comma-separated declaration of implicitly public static final Strings; every
         * value is a type name ending in Field, and the constant name need not match that value,
         * e.g. radio holds the YesNo type name.
         */
        String text = "TextField",
                memo = "MemoField",
                email = "EmailField",
                currency = "CurrencyField",
                date = "DateField",
                status = "StatusField",
                numeric = "NumericField",
                radio = "YesNoField",
                date_time_stamp = "DateTimeStampField",
                user_stamp = "UserStampField",
                url = "UrlField",
                scanner = "ScannerField",
                numeric_auto_increment = "NumericAutoIncrementField",
                numeric_calculation = "NumericCalculationField",
                due_date = "DueDateField",
                date_calculation = "DateCalculationField",
                entity_list = "EntityListField",
                list = "ListField",
                multiple_entity_list = "MultipleEntityListField";
    }
}
