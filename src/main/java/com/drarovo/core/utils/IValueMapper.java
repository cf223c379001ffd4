/*
 * Wraps raw field values in IFieldValue objects by looking up an implementation class for each
 * FIELD_RETURN_TYPE and invoking its one-argument constructor by reflection. The type-to-class
 * table is a static map filled once in the static initializer on first use of the class and only
 * read after that. The two entry points differ in their input and null handling. The String
 * overload converts the name with valueOf and, for a null value, looks for an Object constructor.
 * The enum overload returns null for a null value or an unmapped type without trying.
 */
package com.drarovo.core.utils;

import com.drarovo.core.fields.values.BigDecimalFieldValue;
import com.drarovo.core.fields.values.DateFieldValue;
import com.drarovo.core.fields.values.DateTimeFieldValue;
import com.drarovo.core.fields.values.IntegerFieldValue;
import com.drarovo.core.fields.values.ReferenceIdFieldValue;
import com.drarovo.core.fields.values.ReferenceIdsFieldValue;
import com.drarovo.core.fields.values.StringArrayFieldValue;
import com.drarovo.core.fields.values.TextFieldValue;
import com.drarovo.core.fields.values.TimeFieldValue;
import com.drarovo.core.fields.values.TimeZoneFieldValue;
import com.drarovo.sdk.constants.CategoryFieldTypes.FIELD_RETURN_TYPE;
import com.drarovo.sdk.util.LogService;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValue;

import java.util.HashMap;
import java.util.Map;

public class IValueMapper {
/**
 * Each mapped class needs a public constructor whose parameter type is exactly the runtime class
 * of the values passed in, because getConstructor matches types exactly and does no widening.
 */
private static final  Map<FIELD_RETURN_TYPE,Class> fieldValues =new HashMap<FIELD_RETURN_TYPE, Class>();
    private static final String TAG = "IValueMapper";

    public static IFieldValue getFieldValue(String fieldType, Object value){
    // valueOf runs outside the try, so an unknown type name throws IllegalArgumentException to the
    // caller; a known name with no table entry leaves fieldValue null, and the
    // NullPointerException below is caught, logged and turned into null.
    Class fieldValue = fieldValues.get(FIELD_RETURN_TYPE.valueOf(fieldType));
        try {
            // An Integer value needs a constructor declared with Integer, not Number or Object;
            // otherwise NoSuchMethodException is logged and null is returned.
            return value == null ?(IFieldValue)fieldValue.getConstructor(Object.class).newInstance(value):(IFieldValue)fieldValue.getConstructor(value.getClass()).newInstance(value);
        } catch (Exception e) {
            LogService.err(TAG, "Exception on getting field value "+ e.getMessage());
            LogService.err(TAG, "fieldType "+ fieldType);
            LogService.err(TAG, "value "+ value);
            LogService.err(IValueMapper.class.getSimpleName(), e.getMessage(), e);
            return null;
        }
    }

    static {
        // Several return types share one wrapper class; a type left out of this table has no
        // wrapper, and both getFieldValue methods give null for it.
        fieldValues.put(FIELD_RETURN_TYPE.ScannerField, TextFieldValue.class);
        fieldValues.put(FIELD_RETURN_TYPE.EmailField, TextFieldValue.class);
        fieldValues.put(FIELD_RETURN_TYPE.NumericCalculationField, TextFieldValue.class);
        fieldValues.put(FIELD_RETURN_TYPE.DateCalculationField, TextFieldValue.class);
        fieldValues.put(FIELD_RETURN_TYPE.MemoField, TextFieldValue.class);
        fieldValues.put(FIELD_RETURN_TYPE.TextField, TextFieldValue.class);
        fieldValues.put(FIELD_RETURN_TYPE.DateDurationField, TextFieldValue.class);
        fieldValues.put(FIELD_RETURN_TYPE.UrlField, TextFieldValue.class);
        fieldValues.put(FIELD_RETURN_TYPE.UserStampField, TextFieldValue.class);
        fieldValues.put(FIELD_RETURN_TYPE.YesNoField, TextFieldValue.class);
        fieldValues.put(FIELD_RETURN_TYPE.SignatureField, TextFieldValue.class);
        fieldValues.put(FIELD_RETURN_TYPE.CreatedAtField, DateFieldValue.class);
        fieldValues.put(FIELD_RETURN_TYPE.UpdatedAtField, DateFieldValue.class);
        fieldValues.put(FIELD_RETURN_TYPE.DateField, DateFieldValue.class);
        fieldValues.put(FIELD_RETURN_TYPE.TimeField, TimeFieldValue.class);
        fieldValues.put(FIELD_RETURN_TYPE.DateTimeStampField, DateTimeFieldValue.class);
        fieldValues.put(FIELD_RETURN_TYPE.DateStampField, DateFieldValue.class);
        fieldValues.put(FIELD_RETURN_TYPE.DateTimeField, DateTimeFieldValue.class);
        fieldValues.put(FIELD_RETURN_TYPE.TimeZoneField, TimeZoneFieldValue.class);
        fieldValues.put(FIELD_RETURN_TYPE.DueDateField, DateFieldValue.class);
        fieldValues.put(FIELD_RETURN_TYPE.NumericField, BigDecimalFieldValue.class);
        fieldValues.put(FIELD_RETURN_TYPE.NumericalField, BigDecimalFieldValue.class);
        fieldValues.put(FIELD_RETURN_TYPE.NumericAutoIncrementField, TextFieldValue.class);
        fieldValues.put(FIELD_RETURN_TYPE.CalculationField, IntegerFieldValue.class);
        fieldValues.put(FIELD_RETURN_TYPE.CurrencyField, BigDecimalFieldValue.class);
        fieldValues.put(FIELD_RETURN_TYPE.StatusField, ReferenceIdFieldValue.class);
        fieldValues.put(FIELD_RETURN_TYPE.MultiSelectStatusField, ReferenceIdFieldValue.class);
        fieldValues.put(FIELD_RETURN_TYPE.ApUserField, ReferenceIdFieldValue.class);
        fieldValues.put(FIELD_RETURN_TYPE.EntityListField, ReferenceIdFieldValue.class);
        fieldValues.put(FIELD_RETURN_TYPE.ListField, ReferenceIdFieldValue.class);
        fieldValues.put(FIELD_RETURN_TYPE.MultipleEntityListField, ReferenceIdsFieldValue.class);
        fieldValues.put(FIELD_RETURN_TYPE.MultipleListField, StringArrayFieldValue.class);
        fieldValues.put(FIELD_RETURN_TYPE.PhoneField, TextFieldValue.class);
        fieldValues.put(FIELD_RETURN_TYPE.AddressField, TextFieldValue.class);
        fieldValues.put(FIELD_RETURN_TYPE.DisplayValueField, ReferenceIdFieldValue.class);
        fieldValues.put(FIELD_RETURN_TYPE.NumericCreateRecordsField, TextFieldValue.class);
        fieldValues.put(FIELD_RETURN_TYPE.TimeDurationActionField, TextFieldValue.class);
        fieldValues.put(FIELD_RETURN_TYPE.TimeCalculationActionField, TextFieldValue.class);
        fieldValues.put(FIELD_RETURN_TYPE.DateCalculationActionField, TextFieldValue.class);
    }


    /**
     * A null value or unmapped type returns null with nothing logged; construction errors,
     * including a missing exact-type constructor, are logged and also return null.
     */
    public static IFieldValue getFieldValue(FIELD_RETURN_TYPE type, Object value){
        Class fieldValue = fieldValues.get(type);
        IFieldValue result = null;
        try {
            if(value != null && fieldValue != null){
            result = (IFieldValue) fieldValue.getConstructor(value.getClass()).newInstance(value);
            }
        } catch (Exception e) {
            LogService.err(IValueMapper.class.getSimpleName(), e.getMessage(), e);
        }
        return result;
    }
}
