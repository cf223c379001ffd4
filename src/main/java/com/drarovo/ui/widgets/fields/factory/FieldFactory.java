/*
 * Builds the FieldView subclass that matches a field's type name. The three public entry points
 * cast the entity's getEntity() to IField, DepreciationFormField or IActionFleld, read its type,
 * and pass it to the five-argument getFieldView. That method checks the name against the
 * FIELD_RETURN_TYPE enum and calls the matching constructor. The "Old" methods instead find the
 * class by reflection through FieldMapper. Every failure reaches the caller as a
 * FieldViewCreateException with a localized message.
 */
package com.drarovo.ui.widgets.fields.factory;

import android.content.Context;
import android.util.Log;

import com.drarovo.R;
import com.drarovo.sdk.constants.CategoryFieldTypes;
import com.drarovo.sdk.data.dao.DepreciationFormField;
import com.drarovo.sdk.data.interfaces.IActionFleld;
import com.drarovo.sdk.data.interfaces.IField;
import com.drarovo.ui.widgets.fields.AddressField;
import com.drarovo.ui.widgets.fields.ApUserField;
import com.drarovo.ui.widgets.fields.CreatedAtField;
import com.drarovo.ui.widgets.fields.CurrencyField;
import com.drarovo.ui.widgets.fields.DateCalculationActionField;
import com.drarovo.ui.widgets.fields.DateCalculationField;
import com.drarovo.ui.widgets.fields.DateField;
import com.drarovo.ui.widgets.fields.DateStampField;
import com.drarovo.ui.widgets.fields.DateTimeField;
import com.drarovo.ui.widgets.fields.DateTimeStampField;
import com.drarovo.ui.widgets.fields.DisplayValueField;
import com.drarovo.ui.widgets.fields.DueDateField;
import com.drarovo.ui.widgets.fields.EmailField;
import com.drarovo.ui.widgets.fields.EntityListField;
import com.drarovo.ui.widgets.fields.FieldView;
import com.drarovo.ui.widgets.fields.ListField;
import com.drarovo.ui.widgets.fields.MemoField;
import com.drarovo.ui.widgets.fields.MultiSelectStatusField;
import com.drarovo.ui.widgets.fields.MultipleEntityListField;
import com.drarovo.ui.widgets.fields.MultipleListField;
import com.drarovo.ui.widgets.fields.NewListChooserField;
import com.drarovo.ui.widgets.fields.NumericAutoIncrementField;
import com.drarovo.ui.widgets.fields.NumericCalculationField;
import com.drarovo.ui.widgets.fields.NumericCreateRecordsField;
import com.drarovo.ui.widgets.fields.NumericField;
import com.drarovo.ui.widgets.fields.PhoneField;
import com.drarovo.ui.widgets.fields.ScannerField;
import com.drarovo.ui.widgets.fields.SignatureField;
import com.drarovo.ui.widgets.fields.StatusField;
import com.drarovo.ui.widgets.fields.TextField;
import com.drarovo.ui.widgets.fields.TimeCalculationActionField;
import com.drarovo.ui.widgets.fields.TimeDurationActionField;
import com.drarovo.ui.widgets.fields.TimeField;
import com.drarovo.ui.widgets.fields.TimeZoneField;
import com.drarovo.ui.widgets.fields.UpdatedAtField;
import com.drarovo.ui.widgets.fields.UrlField;
import com.drarovo.ui.widgets.fields.UserStampField;
import com.drarovo.ui.widgets.fields.YesNoField;
import com.drarovo.ui.widgets.fields.exceptions.FieldViewCreateException;
import com.drarovo.ui.widgets.fields.interfaces.IFieldEntity;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class FieldFactory {

	/**
	 * Log tag for the reflection failures in the Old methods.
	 */
	private static final String TAG = FieldFactory.class.getSimpleName();

	public FieldView getFieldView(Context context, IFieldEntity entity) throws FieldViewCreateException {
		// entity.getEntity() must be an IField, or the cast throws ClassCastException.
		// Non-action fields pass fromAction and multiline as false.
		return getFieldView(context, entity, ((IField) entity.getEntity()).getType(), false, false);
	}

	public FieldView getDepreciationFieldView(Context context, IFieldEntity entity) throws FieldViewCreateException {
		// Depreciation fields pass fromAction and multiline as false, and getEntity() must be a
		// DepreciationFormField.
		return getFieldView(context, entity, ((DepreciationFormField) entity.getEntity()).getType(), false, false);
	}

	public FieldView getActionFieldView(Context context, IFieldEntity entity, boolean multiline) throws FieldViewCreateException {
		// Action fields pass fromAction as true together with the caller's multiline.
		return getFieldView(context, entity, ((IActionFleld) entity.getEntity()).getType(), true, multiline);
	}

	/**
	 * Using reflection for creating field objects
	 * @param context context
	 * @param entity field entity
	 * @return Field instance
	 */
	public FieldView getFieldViewOld(Context context, IFieldEntity entity) throws FieldViewCreateException {
		try {
			// The type string is used directly as a simple class name in the fields package.
			// Because of this, "DateDurationField" or "NumericalField" resolve here only if
			// classes with those exact names exist, unlike the switch-based method, which maps
			// them to TextField and NumericField.
			Class<?> clazz = FieldMapper.getClass(((IField) entity.getEntity()).getType());
			// Needs a public (Context, IFieldEntity) constructor; without one this throws
			// NoSuchMethodException.
			Constructor<?> constructor = clazz.getConstructor(new Class[]{Context.class, IFieldEntity.class});
			// If the class found is not a FieldView, this cast throws a ClassCastException that
			// none of the catch blocks below handle.
			return (FieldView) constructor.newInstance(context, entity);
		} catch (ClassNotFoundException e) {
			Log.e(TAG, e.getMessage(), e);
			throw new FieldViewCreateException(context.getString(R.string.exp_class_not_found));
		} catch (NoSuchMethodException e) {
			Log.e(TAG, e.getMessage(), e);
			throw new FieldViewCreateException(context.getString(R.string.exp_no_such_method));
		} catch (InstantiationException e) {
			Log.e(TAG, e.getMessage(), e);
			throw new FieldViewCreateException(context.getString(R.string.exp_instantiation));
		} catch (IllegalAccessException e) {
			Log.e(TAG, e.getMessage(), e);
			throw new FieldViewCreateException(context.getString(R.string.exp_illegal_access));
		} catch (InvocationTargetException e) {
			Log.e(TAG, e.getMessage(), e);
			throw new FieldViewCreateException(context.getString(R.string.exp_invocation_target));
		}
	}

	public FieldView getDepreciationFieldViewOld(Context context, IFieldEntity entity) throws FieldViewCreateException {
		try {
			Class<?> clazz = FieldMapper.getClass(((DepreciationFormField) entity.getEntity()).getType());
			// Uses the four-argument constructor with fromAction and multiline both false.
			Constructor<?> constructor = clazz.getConstructor(new Class[]{Context.class, IFieldEntity.class, boolean.class, boolean.class});
			return (FieldView) constructor.newInstance(context, entity, false, false);
		} catch (ClassNotFoundException e) {
			Log.e(TAG, e.getMessage(), e);
			throw new FieldViewCreateException(context.getString(R.string.exp_class_not_found));
		} catch (NoSuchMethodException e) {
			Log.e(TAG, e.getMessage(), e);
			throw new FieldViewCreateException(context.getString(R.string.exp_no_such_method));
		} catch (InstantiationException e) {
			Log.e(TAG, e.getMessage(), e);
			throw new FieldViewCreateException(context.getString(R.string.exp_instantiation));
		} catch (IllegalAccessException e) {
			Log.e(TAG, e.getMessage(), e);
			throw new FieldViewCreateException(context.getString(R.string.exp_illegal_access));
		} catch (InvocationTargetException e) {
			Log.e(TAG, e.getMessage(), e);
			throw new FieldViewCreateException(context.getString(R.string.exp_invocation_target));
		}
	}

	public FieldView getActionFieldViewOld(Context context, IFieldEntity entity, boolean multiline) throws FieldViewCreateException {
		try {
			// Resolves the class the same way as getFieldViewOld, but requires the four-argument
			// constructor and passes fromAction as true.
			Class<?> clazz = FieldMapper.getClass(((IActionFleld) entity.getEntity()).getType());
			Constructor<?> constructor = clazz.getConstructor(new Class[]{Context.class, IFieldEntity.class, boolean.class, boolean.class});
			return (FieldView) constructor.newInstance(context, entity, true, multiline);
		} catch (ClassNotFoundException e) {
			Log.e(TAG, e.getMessage(), e);
			throw new FieldViewCreateException(context.getString(R.string.exp_class_not_found));
		} catch (NoSuchMethodException e) {
			Log.e(TAG, e.getMessage(), e);
			throw new FieldViewCreateException(context.getString(R.string.exp_no_such_method));
		} catch (InstantiationException e) {
			Log.e(TAG, e.getMessage(), e);
			throw new FieldViewCreateException(context.getString(R.string.exp_instantiation));
		} catch (IllegalAccessException e) {
			Log.e(TAG, e.getMessage(), e);
			throw new FieldViewCreateException(context.getString(R.string.exp_illegal_access));
		} catch (InvocationTargetException e) {
			Log.e(TAG, e.getMessage(), e);
			throw new FieldViewCreateException(context.getString(R.string.exp_invocation_target));
		}
	}

	public FieldView getFieldView(Context context, IFieldEntity entity, String fieldType, boolean fromAction, boolean multiline) throws FieldViewCreateException {
		// Checked first because Enum.valueOf throws IllegalArgumentException for unknown names. A
		// null or unknown type skips the switch and reaches the exception at the end.
		if(contains(fieldType)){
			switch (CategoryFieldTypes.FIELD_RETURN_TYPE.valueOf(fieldType)){
				case DateField:
					return new DateField(context, entity, fromAction, multiline);
				case CreatedAtField :
					return new CreatedAtField(context, entity, fromAction, multiline);
				case DateTimeField:
					return  new DateTimeField(context, entity, fromAction, multiline);
				case UpdatedAtField:
					return  new UpdatedAtField(context, entity, fromAction, multiline);
				case NumericAutoIncrementField:
					return new NumericAutoIncrementField(context, entity, fromAction, multiline);
				case TextField:
					return  new TextField(context, entity, fromAction, multiline);
				// Date duration fields have no view of their own and are shown as plain text
				// fields.
				case DateDurationField:
					return new TextField(context, entity, fromAction, multiline);
				case MemoField:
					return new MemoField(context, entity, fromAction, multiline);
				case UserStampField:
					return new UserStampField(context, entity, fromAction, multiline);
				case ApUserField:
					return new ApUserField(context, entity, fromAction, multiline);
				case NewListChooserField:
					return new NewListChooserField(context, entity, fromAction, multiline);
				case EmailField:
					return new EmailField(context, entity, fromAction, multiline);
				case StatusField:
					return new StatusField(context, entity, fromAction, multiline);
				case MultiSelectStatusField:
					return new MultiSelectStatusField(context, entity, fromAction, multiline);
				case EntityListField:
					return new EntityListField(context, entity, fromAction, multiline);
				case ListField:
					return new ListField(context, entity, fromAction, multiline);
				case MultipleListField:
					return new MultipleListField(context, entity, fromAction, multiline);
				case MultipleEntityListField:
					return new MultipleEntityListField(context, entity, fromAction, multiline);
				case YesNoField:
					return new YesNoField(context, entity, fromAction, multiline);
				// Both enum names produce a NumericField.
				case NumericalField:
				case NumericField:
					return new NumericField(context, entity, fromAction, multiline);
				case NumericCalculationField:
					return new NumericCalculationField(context, entity, fromAction, multiline);
				case NumericCreateRecordsField:
					return new NumericCreateRecordsField(context, entity, fromAction, multiline);
				case CurrencyField:
					return new CurrencyField(context, entity, fromAction, multiline);
				case TimeField:
					return new TimeField(context, entity, fromAction, multiline);
				case TimeZoneField:
					return  new TimeZoneField(context, entity, fromAction, multiline);
				case ScannerField:
					return new ScannerField(context, entity, fromAction, multiline);
				case SignatureField:
					return new SignatureField(context, entity, fromAction, multiline);
				case DisplayValueField:
					return new DisplayValueField(context, entity, fromAction, multiline);
				case UrlField:
					return new UrlField(context, entity, fromAction, multiline);
				case PhoneField:
					return  new PhoneField(context, entity, fromAction, multiline);
				case DueDateField:
					return new DueDateField(context, entity, fromAction, multiline);
				case DateTimeStampField:
					return new DateTimeStampField(context, entity, fromAction, multiline);
				case DateStampField:
					return new DateStampField(context, entity, fromAction, multiline);
				case DateCalculationField:
					return new DateCalculationField(context, entity, fromAction, multiline);
				case AddressField:
					return new AddressField(context, entity, fromAction, multiline);
				case TimeDurationActionField:
					return  new TimeDurationActionField(context, entity, fromAction, multiline);
				case TimeCalculationActionField:
					return new TimeCalculationActionField(context, entity, fromAction, multiline);
				case DateCalculationActionField:
					return  new DateCalculationActionField(context, entity, fromAction, multiline);
			}
		}
		// Reached for names that fail contains and for any enum constant with no case above.
		throw new FieldViewCreateException(context.getString(R.string.exp_class_not_found));
	}

	/**
	 * Exact, case-sensitive match against every enum constant name. For example, "YesNoField"
	 * gives true, "yesnofield" gives false, and null gives false because name().equals(null) is
	 * false.
	 */
	public static boolean contains(String field) {
		for (CategoryFieldTypes.FIELD_RETURN_TYPE type : CategoryFieldTypes.FIELD_RETURN_TYPE.values()) {
			if (type.name().equals(field)) {
				return true;
			}
		}
		return false;
	}
}
