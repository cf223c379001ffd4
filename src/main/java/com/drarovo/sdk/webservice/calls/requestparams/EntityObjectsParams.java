/*
 * Holds the query options for a list request on entity objects and renders them in three shapes: a
 * JSON body through toJsonParams, a JSON body that also carries filter values through
 * toJsonParamsFilterDialog, and a URL query string through toUrlParams. Callers fill the fields
 * through setters, several of which reshape their input (barcodes into an array, parent ids into a
 * list) before the render methods read them. Each renderer writes only the non-null fields it
 * handles, so a null field drops out of its output. offset starts at 0 and viewArchived at
 * "active", so both are sent unless set to null. JSON errors are logged, not thrown, and the
 * partly built object is returned.
 */
package com.drarovo.sdk.webservice.calls.requestparams;

import com.drarovo.sdk.data.dto.ReferenceId;
import com.drarovo.sdk.data.dto.ReferenceIds;
import com.drarovo.sdk.util.LogService;
import com.drarovo.sdk.util.Utils;
import com.drarovo.sdk.webservice.json.JsonUtil;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EntityObjectsParams {
    /**
     * Gson serializes this list under "ids", but none of the three render methods read it.
     */
    @SerializedName("ids")
    @Expose
    private List<String> associatedFieldsIds;
    /**
     * Set from a list, an array or a single string. The JSON bodies render it through
     * getBarcodeJson, and the URL renders it through Arrays.toString.
     */
    @Expose
    private String[] barcode;
    @SerializedName("field_filters")
    @Expose
    private Map<String, String> fieldFilters;
    @SerializedName("field_match")
    @Expose
    private String fieldMatch;
    /**
     * Joined with commas into one string in both JSON bodies, so [name, code] becomes "name,code".
     * An empty list leaves the key out.
     */
    @Expose
    private List<String> fields;
    @SerializedName("filter_values")
    @Expose
    private Map<String, String> filterValues;
    /**
     * Comma-separated id text. toJsonParams splits it into a JSON array ("1,2" gives ["1","2"]),
     * while toJsonParamsFilterDialog sends the string unchanged.
     */
    @Expose
    private String ids;
    @Expose
    private String include;
    @Expose
    private Integer limit;
    @SerializedName("list_for_field")
    @Expose
    private String listForField;
    @SerializedName("list_options")
    @Expose
    private boolean listOptions;
    /**
     * Starts at 0, so "offset" and the leading "?offset=0" are present unless a caller sets it to
     * null.
     */
    @Expose
    private Integer offset = 0;
    @Expose
    @SerializedName("parent_object_ids")
    private List<String> parentObjectIds;
    @Expose
    private String search;
    @Expose
    private String sort;

    private boolean isAssociatedGroupQuery;

    private String viewArchived = "active";

    public EntityObjectsParams() {}

    /**
     * Builds JSON-array text by hand from the non-null elements, trimming each one. For example,
     * {" a ", "b"} gives ["a", "b"]. The callers put this text into the JSON object as a string
     * value, not as a JSONArray.
     */
    private String getBarcodeJson(String[] barcodes){
        if (barcodes == null) return "null";

        int iMax = barcodes.length - 1;
        // An empty array returns "[]" at once, before any element is read.
        if (iMax == -1) return "[]";

        StringBuilder b = new StringBuilder();
        b.append('[');
        for (int i = 0; i < barcodes.length; i++) {
            // Null elements are skipped without a separator, so they leave no gap in the output.
            if (barcodes[i] != null) {
                b.append("\"");
                b.append(barcodes[i].trim());
                b.append("\"");
                // When the last element is written, the closing bracket is added here.
                if (i == iMax) {
                    b.append(']');
                    return b.toString();
                }
                b.append(", ");
            }
        }
        // Reached only when the last element is null. It removes the trailing ", ", so {"a", null}
        // becomes ["a"], and {null} stays "[" and ends as "[]".
        if (b.length() > 1) b.setLength(b.length() - 2);
        b.append(']');
        return b.toString();
    }

    public List<String> getAssociatedFieldsIds() {
        return associatedFieldsIds;
    }

    public String[] getBarcode() {
        return barcode;
    }

    public Map<String, String> getFieldFilters() {
        return fieldFilters;
    }

    public String getFieldMatch() {
        return fieldMatch;
    }

    public List<String> getFields() {
        return fields;
    }

    public Map<String, String> getFilterValues() {
        return filterValues;
    }

    public String getInclude() {
        return include;
    }

    public Integer getLimit() {
        return limit;
    }

    public Integer getOffset() {
        return offset;
    }

    public List<String> getParentObjectIds() {
        return parentObjectIds;
    }

    public String getSearch() {
        return search;
    }

    public String getSort() {
        return sort;
    }

    public String getViewArchived() {
        return viewArchived;
    }

    public boolean isAssociatedGroupQuery() {
        return isAssociatedGroupQuery;
    }

    public boolean isListOptions() {
        return listOptions;
    }

    public void setAssociatedFieldsIds(List<String> associatedFieldsIds) {
        this.associatedFieldsIds = associatedFieldsIds;
    }

    public void setAssociatedGroupQuery(boolean isAssociatedGroupQuery) {
        this.isAssociatedGroupQuery = isAssociatedGroupQuery;
    }

    /**
     * A null list becomes an empty array rather than null. toJsonParams and toUrlParams skip an
     * empty array, but toJsonParamsFilterDialog still sends "barcode":"[]".
     */
    public void setBarcode(List<String> barcode) {
        if (barcode == null) {
            this.barcode = new String[0];
            return;
        }

        this.barcode = new String[barcode.size()];
        for (int i = 0; i < barcode.size(); i++) {
            this.barcode[i] = barcode.get(i);
        }
    }

    public void setFieldFilters(Map<String, String> fieldFilters) {
        this.fieldFilters = fieldFilters;
    }

    public void setFieldMatch(String fieldMatch) {
        this.fieldMatch = fieldMatch;
    }

    public void setFields(List<String> fields) {
        this.fields = fields;
    }

    public void setFilterValues(Map<String, String> filterValues) {
        this.filterValues = filterValues;
    }

    public void setIds(String ids) {
        this.ids = ids;
    }

    public void setInclude(String include) {
        this.include = include;
    }

    /**
     * Writes the same field as setAssociatedGroupQuery, so the two setters are interchangeable.
     */
    public void setIsAssociatedGroupQuery(boolean isAssociatedGroupQuery) {
        this.isAssociatedGroupQuery = isAssociatedGroupQuery;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }

    public void setListForField(String listForField) {
        this.listForField = listForField;
    }

    public void setListOptions(boolean listOptions) {
        this.listOptions = listOptions;
    }

    public void setOffset(Integer offset) {
        this.offset = offset;
    }

    public void setParentObjectIds(List<String> parentObjectIds) {
        this.parentObjectIds = parentObjectIds;
    }

    /**
     * <p>
     * This method is used to set the parent object ids.
     * The added parent object id will be of type List.
     *
     * @param parentObjectId
     */
    public void setParentObjectIds(ReferenceId parentObjectId) {
        // Replaces any earlier list with a one-element list holding this reference's id.
        this.parentObjectIds = new ArrayList<>();
        this.parentObjectIds.add(parentObjectId.id);
    }

    /**
     * Accepts either JSON-array text or one plain id. For example, "[\"a\",\"b\"]" gives [a, b],
     * and "abc" gives [abc]. The list is replaced either way.
     */
    public void setParentObjectIds(String parentObjectId) {
        try {
            this.parentObjectIds = new ArrayList<>();
            if (JsonUtil.isJSONValidArray(parentObjectId)) {
                JSONArray reference_ids = new JSONArray(parentObjectId);
                for (int i = 0; i < reference_ids.length(); i++) {
                    this.parentObjectIds.add(reference_ids.getString(i));
                }
            } else {
                this.parentObjectIds.add(parentObjectId);
            }
        } catch (JSONException e) {
            // On a parse error the list keeps whatever elements were added before the failure, and
            // nothing is thrown.
            LogService.err("EXECUTE_PARAMS_ERROR", e.getMessage(), e);
        }
    }

    /**
     * <p>
     * This method is used to set the parent object ids.
     * The added parent object ids will be of type List
     *
     * @param parentObjectIds
     */
    public void setParentObjectIds(ReferenceIds parentObjectIds) {
        // Replaces any earlier list with the ids of every reference in the given collection, in
        // iteration order.
        this.parentObjectIds = new ArrayList<>();
        for (ReferenceId id : parentObjectIds) {
            this.parentObjectIds.add(id.id);
        }
    }

    public void setSearch(String search) {
        this.search = search;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public void setViewArchived(String viewArchived) {
        this.viewArchived = viewArchived;
    }

    /**
     * Writes the non-null options into a new JSONObject. list_options is added only when true. An
     * empty parent-id list, empty barcode array or empty fields list leaves its key out.
     * filterValues, associatedFieldsIds and isAssociatedGroupQuery are not written.
     */
    public JSONObject toJsonParams() {
        JSONObject result = new JSONObject();

        try {
            if (offset != null) {
                result.put("offset", offset);
            }

            if (listOptions) {
                result.put("list_options", true);
            }

            if (limit != null) {
                result.put("limit", limit);
            }

            if (search != null) {
                result.put("search", search);
            }

            if (barcode != null && barcode.length > 0) {
                result.put("barcode", getBarcodeJson(barcode));
            }

            if (parentObjectIds != null) {
                JSONArray array = new JSONArray();
                for (String parentObjectId : parentObjectIds) {
                    array.put(parentObjectId);
                }

                if (array.length() > 0) {
                    result.put("parent_object_ids", array);
                }
            }

            if (sort != null) {
                result.put("sort", sort);
            }

            if (viewArchived != null) {
                result.put("view_archived", viewArchived);
            }

            if (fields != null) {
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < fields.size(); i++) {
                    builder.append(fields.get(i));
                    builder.append(",");
                }

                if (builder.length() > 0) {
                    result.put("fields", builder.substring(0, builder.length() - 1));
                }
            }

            if (include != null) {
                result.put("include", include);
            }

            // The split keeps blank parts, so "1,,2" yields three elements, the middle one empty.
            if (ids != null) {
                result.put("ids", new JSONArray(Arrays.asList(ids.split(","))));
            }

            if (fieldMatch != null) {
                result.put("field_match", fieldMatch);
            }

            if (listForField != null) {
                result.put("list_for_field", listForField);
            }

            // A value that is valid JSON-array text is sent as a nested array, and any other value
            // is sent as a string. For example, {"status": "[\"a\"]"} becomes {"status":["a"]}.
            if (fieldFilters != null) {
                JSONObject fieldFiltersJson = new JSONObject();
                try {
                    for (String key : fieldFilters.keySet()) {
                        String value = fieldFilters.get(key);
                        if ((value != null) && JsonUtil.isJSONValidArray(value)) {
                            fieldFiltersJson.put(key, new JSONArray(value));
                        } else {
                            fieldFiltersJson.put(key, fieldFilters.get(key));
                        }
                    }
                } catch (JSONException e) {
                    LogService.err("EXECUTE_PARAMS_ERROR", e.getMessage(), e);
                }

                result.put("field_filters", fieldFiltersJson);
            }
        } catch (JSONException e) {
            LogService.err("EXECUTE_PARAMS_ERROR", e.getMessage(), e);
        }

        return result;
    }

    /**
     * Differs from toJsonParams in four ways: it omits list_options, sends ids as the raw string,
     * sends barcode even when the array is empty, and also writes filter_values.
     */
    public JSONObject toJsonParamsFilterDialog() {
        JSONObject result = new JSONObject();

        try {
            if (offset != null) {
                result.put("offset", offset);
            }

            if (limit != null) {
                result.put("limit", limit);
            }

            if (search != null) {
                result.put("search", search);
            }

            if (barcode != null) {
                result.put("barcode", getBarcodeJson(barcode));
            }

            if (parentObjectIds != null) {
                JSONArray array = new JSONArray();
                for (String parentObjectId : parentObjectIds) {
                    array.put(parentObjectId);
                }

                if (array.length() > 0) {
                    result.put("parent_object_ids", array);
                }
            }

            if (sort != null) {
                result.put("sort", sort);
            }

            if (fields != null) {
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < fields.size(); i++) {
                    builder.append(fields.get(i));
                    builder.append(",");
                }

                if (builder.length() > 0) {
                    result.put("fields", builder.substring(0, builder.length() - 1));
                }
            }

            if (include != null) {
                result.put("include", include);
            }

            if (ids != null) {
                result.put("ids", ids);
            }

            if (fieldMatch != null) {
                result.put("field_match", fieldMatch);
            }

            if (viewArchived != null) {
                result.put("view_archived", viewArchived);
            }

            if (listForField != null) {
                result.put("list_for_field", listForField);
            }

            if (fieldFilters != null) {
                JSONObject fieldFiltersJson = new JSONObject();
                try {
                    for (String key : fieldFilters.keySet()) {
                        String value = fieldFilters.get(key);
                        if ((value != null) && JsonUtil.isJSONValidArray(value)) {
                            fieldFiltersJson.put(key, new JSONArray(value));
                        }else{
                            fieldFiltersJson.put(key, fieldFilters.get(key));
                        }
                    }
                } catch (JSONException e) {
                    LogService.err("EXECUTE_PARAMS_ERROR", e.getMessage(), e);
                }

                result.put("field_filters", fieldFiltersJson);
            }

            // Converted like field_filters: JSON-array text becomes a nested array, and other
            // values stay strings. A parse failure keeps the entries already copied.
            if (filterValues != null) {
                JSONObject filterValuesJson = new JSONObject();
                try {
                    for (String key : filterValues.keySet()) {
                        String value = filterValues.get(key);
                        if ((value != null) && JsonUtil.isJSONValidArray(value)) {
                            filterValuesJson.put(key, new JSONArray(value));
                        } else {
                            filterValuesJson.put(key, filterValues.get(key));
                        }
                    }
                } catch (JSONException e) {
                    LogService.err("EXECUTE_PARAMS_ERROR", e.getMessage(), e);
                }

                result.put("filter_values", filterValuesJson);
            }
        } catch (JSONException e) {
            LogService.err("EXECUTE_PARAMS_ERROR", e.getMessage(), e);
        }

        return result;
    }

    /**
     * Only the offset parameter opens with '?', so offset must be non-null for a well-formed query
     * string. ids is appended as it is. search, barcode, sort, fields and include pass through the
     * Utils encoders.
     */
    public String toUrlParams() {
        // For example, offset 0, limit 20 and search "x" give "?offset=0&limit=20&search="
        // followed by the encoded "x". With every option null, the result is an empty string.
        StringBuilder builder = new StringBuilder();
        if (offset != null) {
            builder.append("?offset=");
            builder.append(offset);
        }

        if (limit != null) {
            builder.append("&limit=");
            builder.append(limit);
        }

        if (search != null) {
            builder.append("&search=");
            builder.append(Utils.encodeString(search));
        }

        if (barcode != null && barcode.length > 0) {
            builder.append("&barcode=");
            // Arrays.toString renders {"a", "b"} as "[a, b]", without quotes, and that text is
            // encoded as one value.
            builder.append(Utils.encodeString(Arrays.toString(barcode)));
        }

        if (sort != null) {
            builder.append("&sort=");
            builder.append(Utils.encodeString(sort));
        }

        if (fields != null) {
            builder.append("&fields=");
            // Utils.encodeList renders the list here, unlike the comma join used by the JSON
            // bodies.
            builder.append(Utils.encodeList(fields));
        }

        if (include != null) {
            builder.append("&include=");
            builder.append(Utils.encodeString(include));
        }

        if (ids != null) {
            builder.append("&ids=");
            builder.append(ids);
        }

        return builder.toString();
    }

    /**
     * Keeps the caller's array itself, so later changes to that array show in the rendered output.
     */
    public void setBarcode(String[] stringArray) {
        barcode = stringArray;
    }

    public void setBarcode(String singleBarcode) {
        // A null argument gives the array {null}, which getBarcodeJson renders as "[]".
        barcode = new String[1];
        barcode[0] = singleBarcode;
    }
}
