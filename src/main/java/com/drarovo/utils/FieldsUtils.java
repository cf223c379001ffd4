/*
 * Converts field metadata into the forms the app uses. Document-type codes become localized
 * labels, and a few field keys map to numeric type codes. Raw string values become typed objects
 * chosen by a CategoryFieldTypes.FIELD_RETURN_TYPE, and an entity's fields are collected as an
 * ordered key-to-name map. All methods are static and do not depend on each other.
 */
package com.drarovo.utils;

import android.content.res.Resources;
import android.text.TextUtils;

import com.drarovo.R;
import com.drarovo.data.exception.InvalidUserSessionException;
import com.drarovo.sdk.constants.CategoryFieldTypes;
import com.drarovo.sdk.data.dao.EntityObject;
import com.drarovo.sdk.data.dao.Field;
import com.drarovo.sdk.data.dao.Status;
import com.drarovo.sdk.data.dao.User;
import com.drarovo.sdk.data.dto.StringArray;
import com.drarovo.sdk.util.LogService;
import com.drarovo.sdk.util.Utils;
import com.drarovo.sdk.webservice.json.JsonUtil;
import com.drarovo.ui.EntityManager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class FieldsUtils {
	
	/******************************************
	 * getDocTypeById
	 * Gets the doc type name from its id
	 ******************************************/
	public static String getDocTypeById(Resources res, int docType){
		// Only codes 1 to 4 have labels; any other value, including 0 or a negative, gives an
		// empty string rather than an exception.
		switch(docType){
		case 1:
			return res.getString(R.string.type_image);
		case 2:
			return res.getString(R.string.type_video);
		case 3:
			return res.getString(R.string.type_voice_note);
		case 4:
			return res.getString(R.string.type_document);
		default:
			return "";
		}
	}
	
	private static final String PURCHASE_DATE = "purchase_date";
	private static final String COST = "estimated_cost";
	private static final String REPLACEMENT_COST = "replacement_cost";
	private static final String ASSET_ID = "scanned_number";
	private static final String SERIAL = "serial";
	
	/**
	 * Gets the field type code of the specified field key.
	 */
	public static int getFieldType(String field){
		// A key not matched below keeps the default code 3. Matching ignores case, so "SERIAL" and
		// "Scanned_Number" both give 8. field must be non-null because equalsIgnoreCase is called
		// on it.
		int fieldType = 3;
		
		if (field.equalsIgnoreCase(PURCHASE_DATE)){
			fieldType = 0;
		} else if (field.equalsIgnoreCase(SERIAL) || field.equalsIgnoreCase(ASSET_ID)){
			fieldType = 8;
		} else if (field.equalsIgnoreCase(COST) || field.equalsIgnoreCase(REPLACEMENT_COST)){
			fieldType = 6;
		}
		
		return fieldType;
	}
    
    /**
     * Returns null when type is null. Otherwise it starts from the raw string, so a return type
     * with no case below passes value through unchanged. Some cases return null early for empty or
     * malformed input, so callers must handle null as well as the typed object.
     */
    public static Object convertStringToDesiredTypeValue(String value, CategoryFieldTypes.FIELD_RETURN_TYPE type){
        Object obj = value;
        if(type != null) {

            switch (type) {
                case EntityListField:
                    obj = new Gson().fromJson(value, EntityObject.class);
                    break;
                case MultipleEntityListField:
                    // Expects a JSON array of ids: ["7","9"] becomes two EntityObject instances,
                    // in that order, whose only set field is the id.
                    if( JsonUtil.isJSONValidArray(value)) {
                        try {
                            ArrayList<EntityObject> valueList = new ArrayList<>();
                            obj = valueList;
                            JSONArray jArray = new JSONArray(value);
                            for(int index = 0; index < jArray.length(); index++) {
                                String entityID = jArray.getString(index);
                                EntityObject eo = new EntityObject();
                                eo.setId(entityID);
                                valueList.add(eo);
                            }
                            return obj;
                        } catch (JSONException e){
                            LogService.err(FieldsUtils.class.getSimpleName(),e.getMessage(),e);
                        }
                    }
                    // invalid or unparseable arrays yield no value
                    return null;
                case ListField:
                case MultipleListField:
                    if (!TextUtils.isEmpty(value)) {
                        // Brackets and every double quote are stripped before splitting on commas,
                        // so ["red","blue"] becomes red,blue and then the items red and blue; a
                        // space after a comma stays part of the next item.
                        String unquotedValue = value.replaceAll("\"", "").replace("]","").replace("[","");

                        StringArray strArray = new StringArray();
                        obj = strArray;

                        String strs[] = unquotedValue.split(",");
                        List<String> items = Arrays.asList(strs);
                        strArray.addAll(items);
                        return obj;
                    }
                    // Null or empty input gives null rather than an empty StringArray.
                    return null;
                case ApUserField:
                    // Only the id is filled in; no lookup of the user happens here.
                    User user = new User();
                    obj = user;
                    user.setId(value);
                    break;
                case StatusField:
                case MultiSelectStatusField:
                    Status status = new Status();
                    obj = status;
                    status.setId(value);
                    break;
                case YesNoField:
                    Boolean b = Utils.parseBoolean(value);
                    // The parsed flag is stored as its text, "true" or "false", not as a Boolean
                    // object.
                    obj = b.toString();
                    break;
                case CurrencyField:
                case NumericField:
                case NumericalField:
                    // Money and numeric types become BigDecimal, while calculations below use a
                    // double.
                    obj = Utils.parseBigdecimal(value);
                    break;
                case CalculationField:
                    obj = Utils.parseDouble(value);
                    break;
                case DateField:
                case DateTimeField:
                    // Every date-like return type is parsed the same way, through Utils.parseDate.
                    obj = Utils.parseDate(value);
                    break;
                case CreatedAtField:
                    obj = Utils.parseDate(value);
                    break;

                case DueDateField:
                    obj = Utils.parseDate(value);
                    break;

                case DateTimeStampField:
                    obj = Utils.parseDate(value);
                    break;

            }
            return obj;
        }
        return null;
    }
    /**
     * Starts as the shared immutable empty list, so adding to it throws
     * UnsupportedOperationException; assign a new list instead.
     */
    public static List<String> listOptionsField = Collections.emptyList();
    
    /******************************************
     * @param entityType The type of Entity whose fields are listed
     * @throws InvalidUserSessionException 
     * Gets the available fields for an Entity, mapped from key to name
     ******************************************/
    public static LinkedHashMap<String, String> getAvailableFields(EntityManager.EntityType entityType) throws InvalidUserSessionException{
    	// LinkedHashMap keeps the order in which EntityManager returns the fields. If two fields
    	// share a key, the later name replaces the earlier one, but the key keeps its first
    	// position.
    	LinkedHashMap<String, String> availabe = new LinkedHashMap<String, String>();
    	for(Field field: EntityManager.getAllFieldsForEntity(entityType)){
    		availabe.put(field.getKey(), field.getName());
		}
    	return availabe;
    }

}
