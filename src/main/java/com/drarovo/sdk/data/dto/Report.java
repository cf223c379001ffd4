/*
 * Describes one report definition for Gson mapping: scalar settings, sort and date strings,
 * appearance flags, and nested objects for fields, the reportable object, the entity and filters.
 * The nested shapes are declared as inner classes of Report. Filters appear twice: as a list under
 * "report_filters" and as a string-keyed map under "report_filters_attributes". Every accessor
 * reads or writes its field directly, so nothing in this class keeps the filter list and the
 * filter map consistent with each other.
 */
package com.drarovo.sdk.data.dto;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class Report implements Serializable {

    /**
     * These five fields are the only ones the five-argument constructor fills; all other fields
     * start null.
     */
    @Expose private String id;
    @Expose private String name;
    @Expose private String output;
    @Expose private String type;
    @Expose @SerializedName("entity_id") private String entityId;

    /**
     * A single string, separate from the structured reportFields list further down; this class
     * does not parse or check its format.
     */
    @Expose private String fields;
    /**
     * Integer rather than int, so a missing orientation stays null instead of defaulting to 0;
     * fontSize below follows the same rule.
     */
    @Expose private Integer orientation;

    /**
     * The boxed Boolean flags in this block stay null when absent from the JSON, so check for null
     * before unboxing any of them.
     */
    @Expose @SerializedName("is_predefined") private Boolean isPredefined;
    @Expose @SerializedName("sort_by") private String sortBy;
    @Expose @SerializedName("sort_fields") private String sortFields;
    /**
     * Begin, end and appreciation dates are kept as raw strings with no parsing or ordering check,
     * so a begin date later than the end date is not rejected here.
     */
    @Expose @SerializedName("begin_date") private String beginDate;
    @Expose @SerializedName("end_date") private String endDate;
    @Expose @SerializedName("font_size") private Integer fontSize;
    @Expose @SerializedName("has_gridlines") private Boolean hasGridlines;
    @Expose @SerializedName("company_logo") private Boolean companyLogo;
    @Expose @SerializedName("default_image") private Boolean defaultImage;
    @Expose @SerializedName("entity_action_show_all_object") private String entityActionShowAllObject;
    @Expose @SerializedName("depreciable_object") private Boolean depreciableObject;
    @Expose @SerializedName("reportable_id") private String reportableId;
    @Expose @SerializedName("appreciable_object") private Boolean appreciableObject;
    @Expose @SerializedName("entity_action_id") private String entityActionId;
    @Expose @SerializedName("appreciation_end_date") private String appreciationEndDate;
    @Expose @SerializedName("appreciation_start_date") private String appreciationStartDate;
    /**
     * The lists start null until set or deserialized. Their getters return the stored instance
     * itself, so changes made through a returned list alter this Report.
     */
    @Expose @SerializedName("report_fields") private ArrayList<ReportField> reportFields;
    @Expose @SerializedName("reportable_object") private ReportableObject reportableObject;
    @Expose private ReportEntity entity;
    @Expose @SerializedName("report_filters") private ArrayList<ReportFilter> reportFilters;
    /**
     * Holds filters keyed by string, apart from reportFilters; setting one of the two does not
     * update the other.
     */
    @Expose @SerializedName("report_filters_attributes") private ReportFiltersAttributes reportFiltersAttributes;

    /**
     * Sets only these five values; every other field, including the nested objects and lists,
     * stays null.
     */
    public Report(String id, String name, String output, String type, String entityId) {
        this.id = id;
        this.name = name;
        this.output = output;
        this.type = type;
        this.entityId = entityId;
    }

    /**
     * Leaves every field null, to be filled afterwards by setters or by deserialization.
     */
    public Report() {
    }

    public Boolean getAppreciableObject() {
        return appreciableObject;
    }

    public String getAppreciationEndDate() {
        return appreciationEndDate;
    }

    public String getAppreciationStartDate() {
        return appreciationStartDate;
    }

    public String getBeginDate() {
        return beginDate;
    }

    public Boolean getCompanyLogo() {
        return companyLogo;
    }

    public Boolean getDefaultImage() {
        return defaultImage;
    }

    public Boolean getDepreciableObject() {
        return depreciableObject;
    }

    public String getEndDate() {
        return endDate;
    }

    public ReportEntity getEntity() {
        return entity;
    }

    public String getEntityActionId() {
        return entityActionId;
    }

    public String getEntityActionShowAllObject() {
        return entityActionShowAllObject;
    }

    public String getEntityId() {
        return entityId;
    }

    public String getFields() {
        return fields;
    }

    public Integer getFontSize() {
        return fontSize;
    }

    public Boolean getHasGridlines() {
        return hasGridlines;
    }

    public String getId() {
        return id;
    }

    /**
     * Named after the field isPredefined, so bean introspection sees a property called
     * isPredefined rather than predefined.
     */
    public Boolean getIsPredefined() {
        return isPredefined;
    }

    public String getName() {
        return name;
    }

    public Integer getOrientation() {
        return orientation;
    }

    public String getOutput() {
        return output;
    }

    public ArrayList<ReportField> getReportFields() {
        return reportFields;
    }

    public ArrayList<ReportFilter> getReportFilters() {
        return reportFilters;
    }

    public ReportFiltersAttributes getReportFiltersAttributes() {
        return reportFiltersAttributes;
    }

    public String getReportableId() {
        return reportableId;
    }

    public ReportableObject getReportableObject() {
        return reportableObject;
    }

    public String getSortBy() {
        return sortBy;
    }

    public String getSortFields() {
        return sortFields;
    }

    public String getType() {
        return type;
    }

    public void setAppreciableObject(Boolean appreciableObject) {
        this.appreciableObject = appreciableObject;
    }

    public void setAppreciationEndDate(String appreciationEndDate) {
        this.appreciationEndDate = appreciationEndDate;
    }

    public void setAppreciationStartDate(String appreciationStartDate) {
        this.appreciationStartDate = appreciationStartDate;
    }

    public void setBeginDate(String beginDate) {
        this.beginDate = beginDate;
    }

    public void setCompanyLogo(Boolean companyLogo) {
        this.companyLogo = companyLogo;
    }

    public void setDefaultImage(Boolean defaultImage) {
        this.defaultImage = defaultImage;
    }

    public void setDepreciableObject(Boolean depreciableObject) {
        this.depreciableObject = depreciableObject;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setEntity(ReportEntity entity) {
        this.entity = entity;
    }

    public void setEntityActionId(String entityActionId) {
        this.entityActionId = entityActionId;
    }

    public void setEntityActionShowAllObject(String entityActionShowAllObject) {
        this.entityActionShowAllObject = entityActionShowAllObject;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public void setFields(String fields) {
        this.fields = fields;
    }

    public void setFontSize(Integer fontSize) {
        this.fontSize = fontSize;
    }

    public void setHasGridlines(Boolean hasGridlines) {
        this.hasGridlines = hasGridlines;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsPredefined(Boolean isPredefined) {
        this.isPredefined = isPredefined;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrientation(Integer orientation) {
        this.orientation = orientation;
    }

    public void setOutput(String output) {
        this.output = output;
    }

    public void setReportFields(ArrayList<ReportField> reportFields) {
        this.reportFields = reportFields;
    }

    public void setReportFilters(ArrayList<ReportFilter> reportFilters) {
        this.reportFilters = reportFilters;
    }

    public void setReportFiltersAttributes(ReportFiltersAttributes reportFiltersAttributes) {
        this.reportFiltersAttributes = reportFiltersAttributes;
    }

    public void setReportableId(String reportableId) {
        this.reportableId = reportableId;
    }

    public void setReportableObject(ReportableObject reportableObject) {
        this.reportableObject = reportableObject;
    }

    public void setSortBy(String sortBy) {
        this.sortBy = sortBy;
    }

    public void setSortFields(String sortFields) {
        this.sortFields = sortFields;
    }

    public void setType(String type) {
        this.type = type;
    }


    /**
     * An inner (non-static) class, so creating one directly needs an enclosing Report, as in
     * report.new ReportableObject(); it holds the referenced object's "id" and "display_name".
     */
    public class ReportableObject implements Serializable {

        @Expose private String id;
        @Expose @SerializedName("display_name") private String displayName;

        public String getDisplayName() {
            return displayName;
        }

        public String getId() {
            return id;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }

        public void setId(String id) {
            this.id = id;
        }


    }

    /**
     * Like the other nested types, an inner class bound to an enclosing Report; it carries the
     * entity's id and name under the JSON keys "id" and "name".
     */
    public class ReportEntity implements Serializable {

        @Expose private String id;
        @Expose private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

    }

    /**
     * One element of reportFields, pairing a field key with its name; it is a different type from
     * ReportFields.ReportField, which holds maps of available fields.
     */
    public class ReportField implements Serializable {

        @Expose private String key;
        @Expose private String name;

        public String getKey() {
            return key;
        }

        public String getName() {
            return name;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setName(String name) {
            this.name = name;
        }

    }

    /**
     * Package-private, unlike its sibling nested classes, so code outside com.drarovo.sdk.data.dto
     * cannot name this type, even though getReportFilters and ReportFiltersAttributes hand out
     * instances of it.
     */
    class ReportFilter implements Serializable {

        @Expose private String description;
        @Expose @SerializedName("field_id") private String fieldId;
        @Expose @SerializedName("fix_value") private String fixValue;
        @Expose private String id;
        /**
         * Min, max and fixed values are all plain strings; nothing here parses them or checks the
         * minimum against the maximum.
         */
        @Expose @SerializedName("max_value") private String maxValue;
        @Expose @SerializedName("min_value") private String minValue;
        /**
         * The JSON key is camel-case "typeId", unlike the snake-case keys of the other fields, so
         * the payload must use that exact spelling.
         */
        @Expose @SerializedName("typeId") private String typeId;

        public String getDescription() {
            return description;
        }

        public String getFieldId() {
            return fieldId;
        }

        public String getFixValue() {
            return fixValue;
        }

        public String getId() {
            return id;
        }

        public String getMaxValue() {
            return maxValue;
        }

        public String getMinValue() {
            return minValue;
        }

        public String getTypeId() {
            return typeId;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setFieldId(String fieldId) {
            this.fieldId = fieldId;
        }

        public void setFixValue(String fixValue) {
            this.fixValue = fixValue;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setMaxValue(String maxValue) {
            this.maxValue = maxValue;
        }

        public void setMinValue(String minValue) {
            this.minValue = minValue;
        }

        public void setTypeId(String typeId) {
            this.typeId = typeId;
        }

    }

    /**
     * Adds no methods to HashMap, so lookups of a missing key return null and a null key is
     * permitted.
     */
    public class ReportFiltersAttributes extends HashMap<String, ReportFilter> {

    }

}
