/*
 * Holds report field metadata: "filter_fields" as nested string lists and "report_fields" as an
 * inner ReportField carrying two AvailableFields maps, one for plain fields and one for group
 * fields. AvailableFields is a sorted string map whose named getters each look up a fixed key, and
 * getFieldsKeys picks out the keys that start with "field_". The outer class has no setters, so
 * its fields are filled only by deserialization.
 */
package com.drarovo.sdk.data.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class ReportFields implements Serializable {

    @Expose @SerializedName("filter_fields") private ArrayList<ArrayList<String>> filterFields;
    @Expose @SerializedName("report_fields") private ReportField reportFields;

    public ArrayList<ArrayList<String>> getFilterFields() {
        return filterFields;
    }

    public ReportField getReportFields() {
        return reportFields;
    }


    /**
     * Static, unlike ReportField, so it can be created without an enclosing instance. As a TreeMap
     * with natural ordering, each getter returns null for a missing key, and getFieldValue(null)
     * throws NullPointerException.
     */
    public static class AvailableFields extends TreeMap<String, String> {

        public String getAccumulatedAppreciation() {
            return get("accumulated_appreciation");
        }

        public String getAccumulatedDepreciation() {
            return get("accumulated_depreciation");
        }

        public String getAppreciationOriginalCost() {
            return get("appreciation_original_cost");
        }
        public String getAppreciationPassedPeriod() { return get("appreciation_passed_period");}

        public String getAppreciationValue() {
            return get("appreciation_value");
        }

        public String getBookValue() {
            return get("book_value");
        }

        public String getFieldValue(String key) {
            return get(key);
        }

        /**
         * Walks the keys in sorted order and keeps those whose lowercase form starts with
         * "field_". For keys book_value, field_1 and Field_2 the result is [Field_2, field_1],
         * because uppercase letters sort first. A new list is built on each call and is empty when
         * nothing matches.
         */
        public List<String> getFieldsKeys() {
            List<String> list = new ArrayList<>();
            for(String key:keySet()) {
                if(key.toLowerCase().startsWith("field_")) {
                    list.add(key);
                }
            }
            return list;
        }

        public String getLastAuditDate() {
            return get("last_audit_date");
        }

        public String getOriginalCost() {
            return get("original_cost");
        }

        public String getPassedPeriod() {
            return get("passed_period");
        }

        public String getPeriodOfLife() {
            return get("period_of_life");
        }

        public String getSalvageValue() {
            return get("salvage_value");
        }

        public String getStraightLineDepreciation() {
            return get("straight_line_depreciation");
        }

    }

    /**
     * An inner class, so creating one directly needs an enclosing ReportFields; both maps stay
     * null when their JSON keys are absent.
     */
    public class ReportField implements Serializable {

        @Expose @SerializedName("available_fields") private AvailableFields availableFields;
        @Expose @SerializedName("group_available_fields") private AvailableFields groupAvailableFields;

        public AvailableFields getAvailableFields() {
            return availableFields;
        }

        public AvailableFields getGroupAvailableFields() {
            return groupAvailableFields;
        }

    }

}
