/*
 * Shows one Date as formatted text in a form row and lets the user pick or clear it through a
 * DatePickerDialog opened from the title or the text. On initializeFields the extra-details map is
 * parsed with Gson. Default-date rules may then set the value or the picker's start date.
 * Selection-limit rules turn today, or another field's date, plus a year/month/day offset into min
 * and max millis that the picker enforces. User and default changes go through updateFieldValue,
 * which syncs the field value object, redraws the text and colour coding, and marks the field
 * dirty.
 */
package com.drarovo.ui.widgets.fields;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarovo.R;
import com.drarovo.core.fields.values.DateFieldValue;
import com.drarovo.core.utils.ApandaFieldUtils;
import com.drarovo.sdk.data.gson.ColorCoding;
import com.drarovo.sdk.data.gson.GsonFieldDefaultValue;
import com.drarovo.sdk.data.gson.GsonFieldExtraDetails;
import com.drarovo.sdk.data.gson.GsonFieldSelectionLimits;
import com.drarovo.ui.UiTemplateData;
import com.drarovo.ui.widgets.fields.interfaces.IFieldEntity;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValidator;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValue;
import com.drarovo.ui.widgets.fields.validators.DateValidator;
import com.drarovo.utils.CollectionUtils;
import com.drarovo.utils.DateUtil;
import com.drarovo.utils.PersistentUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class DateField extends FieldView<Date> {
	/**
	 * Used to build the picker dialog and to look up the entity display name in
	 * setDefaultValuesFromBackend.
	 */
	private Context context;
	/**
	 * Current value. Null means empty and renders as blank text. It is package-visible, so
	 * DateStampField reads it directly.
	 */
	Date date;

	TextView textView;
	private ImageView rightArrow;
	/**
	 * Date the picker opens on. setValue moves it to a non-null value, applyDefaultRules replaces
	 * it with a shifted today, and onDateSet writes the picked day into it while keeping its time
	 * of day.
	 */
	private Calendar cal;
	private GsonFieldDefaultValue defaultValue;
	private GsonFieldSelectionLimits selectionLimits;
	private GsonFieldExtraDetails responseExtra;
	/**
	 * Picker lower bound in epoch millis, set by the selection-limit rules. 0 means no bound, so
	 * showDatePicker skips it.
	 */
	private long minValueForCalendar;
	/**
	 * Upper bound, with the same rule that 0 means unbounded.
	 */
	private long maxValueForCalendar;

	DateField(final Context context, IFieldEntity fieldEntity) {
        super(context, fieldEntity);
        this.context = context;
        cal = Calendar.getInstance();
    }

    /**
     * Read-only state hides the arrow with GONE, so it takes no space, and recolours the text
     * through getTextFieldColor.
     */
    @Override
    protected void enableFields(boolean enabled) {
        super.setEnabled(enabled);
        setPermissionBackground(enabled);
        textView.setTextColor(getTextFieldColor(enabled));
        if (enabled) {
            rightArrow.setVisibility(VISIBLE);
        } else {
            rightArrow.setVisibility(GONE);
        }
    }

    /**
     * Returns null rather than an empty string when there is no date; postInitField treats that as
     * empty through TextUtils.isEmpty.
     */
    @Override
    public String getValueAsString() {
        return null != date ? ApandaFieldUtils.formatDate(date) : null;
    }

    /**
     * Inflates the row layout into this view. title, textView and rightArrow stay null until this
     * runs, and the other methods here dereference them.
     */
    @Override
    void initUI() {
        View view = View.inflate(getContext(), R.layout.ifields_textview_field, this);
        title = (TextView) view.findViewById(R.id.title);
        textView = (TextView) view.findViewById(R.id.field_text);
        rightArrow = (ImageView) view.findViewById(R.id.right_arrow);
    }

    /**
     * Both the title and the text open the picker. limitDateFieldFlow runs after the listeners are
     * attached and may set a default value and the picker bounds.
     */
    @Override
    public void initializeFields() {
        createTitle(title);
        title.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
        textView.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });
        limitDateFieldFlow();
    }

    DateField(Context context, IFieldEntity fieldEntity, AttributeSet attrs) {
		super(context, fieldEntity, attrs);
		this.context = context;
		this.cal = Calendar.getInstance();
	}

	DateField(Context context, IFieldEntity fieldEntity, AttributeSet attrs, int defStyleAttr) {
		super(context, fieldEntity, attrs, defStyleAttr);
		this.context = context;
		this.cal = Calendar.getInstance();
	}

	DateField(Context context, IFieldEntity fieldEntity, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, fieldEntity, attrs, defStyleAttr, defStyleRes);
		this.context = context;
		this.cal = Calendar.getInstance();
	}

	public DateField(Context context, IFieldEntity fieldEntity, boolean isActionField, boolean multiline) {
		super(context, fieldEntity, isActionField, multiline);
		this.context = context;
		this.cal = Calendar.getInstance();
	}
	
	/**
	 * Removes every match of slice, which is a regular expression since replaceAll is used, and
	 * parses the rest: "12.5%" with slice "%" gives 12.5. Text that is still not a number yields
	 * 0.0. A null mainValue throws NullPointerException, which is not caught.
	 */
	private double extractColorCodingDoubleValuefromString(String mainValue,String slice) {
		double  audValueAsDouble=0.0;
		try {
			audValueAsDouble=0.0;
			audValueAsDouble=Double.parseDouble(mainValue.replaceAll(slice, ""));
		} catch (NumberFormatException e) {
			audValueAsDouble=0.0;
			e.printStackTrace();
		}
	return audValueAsDouble;
	}
	
	@Override
	public void setMultiLineField() {
		super.setMultiLineField();
		((View)title.getParent()).setMinimumHeight((int) getResources().getDimension(R.dimen.fv_height));
		// Up to three wrapped lines with wrap-content height, so a long formatted date is not cut
		// to one line.
		textView.setMaxLines(3);
		textView.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
		textView.setSingleLine(false);
	}
	
	@Override
    public void updateElementsVisibility() {
        // Permission levels other than CAN_EDIT and CAN_VIEW leave the current enabled state
        // unchanged.
        switch (getPermissionLevel()) {
        case CAN_EDIT:
            enableFields(true);
            break;

        case CAN_VIEW:
            enableFields(false);
            break;

        default:
            break;
        }
    }

	/**
	 * Server-side pattern derived from the settings date format; it is refreshed on each
	 * updateUIValue.
	 */
	String serverDateFormat ;
	@Override
    public void updateUIValue() {
        String dateFormat = UiTemplateData.getAllSettings().getSettings().getDateFormat();
        
        serverDateFormat = ApandaFieldUtils.getDateServerFormat(dateFormat);
        if (null == date) {
            textView.setText("");
        } else {
            textView.setText(ApandaFieldUtils.formatUIDate(date, dateFormat));
           // The UI text is passed to DateUtil.parseDateWithFormat with the server pattern and
           // dd/MM/yyyy, because compareServerDateCurrentDate parses the string it receives with
           // dd/MM/yyyy. Colour is set only for a non-null date, so clearing the value does not
           // reset the colour here.
           String newFormat= DateUtil.parseDateWithFormat(ApandaFieldUtils.formatUIDate(date, dateFormat), serverDateFormat, "dd/MM/yyyy");
            setColorCodingColor(colorToApplyOnField(newFormat));
        }
    }

	@Override
	public IFieldValidator getValidator() {
		// Builds a new validator on every call.
		return new DateValidator();
	}

	@Override
	public Date getValue() {
		return date;
	}

	
	
	/**
	 * Sets the date field view value and resets the selection limits.
	 * 
	 * @param newDate
	 */
	@Override
	public void setValue(Date newDate) {
		// cal follows a non-null value so the picker opens on it. The limits are cleared here and
		// stay open until the rules run again.
		this.date = newDate;
		if (newDate != null) {
			cal.setTime(newDate);
		}
		minValueForCalendar = 0;
		maxValueForCalendar = 0;
	}

	/**
	 * Update fieldValue field also if possible.
	 * 
	 * @param newDate
	 */
	@Override
	public void updateFieldValue(Date newDate) {
		// Unlike setValue, this leaves the limits and cal alone. The first call creates the
		// DateFieldValue and later calls update it in place. A null date is allowed; it comes from
		// the picker's Clear Date button.
		date = newDate;
		if (null == getFieldValue()) {
			setFieldValue(new DateFieldValue(date), false);
		} else {
			getFieldValue().setValue(date);
		}

		updateUIValue();
		setDirty(true);
	}

	/**
	 * monthOfYear is zero-based like Calendar.MONTH, so it is stored unchanged. The new date in
	 * cal also becomes the picker's next starting point.
	 */
	private final DatePickerDialog.OnDateSetListener datePicker = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, monthOfYear);
			cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

			updateFieldValue(cal.getTime());
		}
	};

	
	/**
	 * Reapplies the default and limit rules with the responseExtra parsed in limitDateFieldFlow,
	 * so bounds tied to other fields use those fields' current values. If parsing never produced a
	 * responseExtra, nothing happens.
	 */
	@Override
	public void onFieldValuesAddedFinish() {
		if (responseExtra == null) {
			return;
		}
		defaultValue = responseExtra.getDefaultValue();
		selectionLimits = responseExtra.getSelectionLimits();
		applyDefaultRules();
		applySelectionLimitRules();

	}
	/**
	 * A read-only field with no date shows its description in the value slot instead of blank
	 * text.
	 */
	@Override
	public void postInitField() {
		if (!enabled && TextUtils.isEmpty(getValueAsString()) && !TextUtils.isEmpty(getDescription())) {
			textView.setText(getDescription());
		}
	}

	private void limitDateFieldFlow() {
		// extraDetails is a map, and new JSONObject copies it. Replacing every "{}" with "null"
		// makes Gson leave empty nested objects null, so the null checks below skip them. A syntax
		// error leaves responseExtra null, and both later steps then return at once. Backend
		// defaults are set before the limits are computed.
		if (CollectionUtils.isNullOrEmpty(extraDetails)) {
			return;
		}

		JSONObject extraDetailsJson = new JSONObject(extraDetails);
		if (extraDetailsJson.length() != 0) {
			Gson extraDetailsGson = new Gson();
			responseExtra = null;
			try {
				responseExtra = extraDetailsGson.fromJson(
						extraDetailsJson.toString().replace("{}", "null"), GsonFieldExtraDetails.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			setDefaultValuesFromBackend();
			mapJsonToClass();
		}

	}

	private void mapJsonToClass() {
		if (responseExtra == null) {
			return;
		}
		defaultValue = responseExtra.getDefaultValue();
		selectionLimits = responseExtra.getSelectionLimits();
		applyDefaultRules();
		applySelectionLimitRules();
	}

	private void applySelectionLimitRules() {
        // Both paths may run. The action path runs second, so its bounds overwrite the entity ones
        // when both containers exist.
        if (null == selectionLimits) {
            return;
        }
        if (null != container) {
            entityLogicRule();
        }

        if (null != getActionUIContainer()) {
            actionLogicRule();
        }

    }

    private void entityLogicRule() {
        boolean hasMinimum = null != selectionLimits.getMinimum();
        boolean hasMaximum = null != selectionLimits.getMaximum();
        String entityLogicRuleMinimumFieldKey = hasMinimum ? selectionLimits.getMinimum().getFieldKey() : "";
        String entityLogicRuleMaximumFieldKey = hasMaximum ? selectionLimits.getMaximum().getFieldKey() : "";
        IFieldValue entityLogicRulestartDateFieldKeyValue = null;
        IFieldValue entityLogicRuleendDateFieldKeyValue = null;

        // Bounds are computed only when some side is date-now, from-object or from-action;
        // otherwise both are cleared.
        if ((hasMaximum && (selectionLimits.getMaximum().isDateNow() || selectionLimits.getMaximum().isFromObject()
                || selectionLimits.getMaximum().isFromAction())) || (hasMinimum && (selectionLimits.getMinimum().isDateNow()
                || selectionLimits.getMinimum().isFromObject() || selectionLimits.getMinimum().isFromAction()))) {

            // A side reads another field's value only when it exists, is not date-now and names a
            // field key. Otherwise its base stays null and the offset is taken from today.
            if (!hasMinimum || selectionLimits.getMinimum().isDateNow() || selectionLimits.getMinimum().getFieldKey().contentEquals("")) {

            } else {

                entityLogicRulestartDateFieldKeyValue = container.getExternalFieldValue(entityLogicRuleMinimumFieldKey);
            }
            if (!hasMaximum || selectionLimits.getMaximum().isDateNow() || selectionLimits.getMaximum().getFieldKey().contentEquals("")) {
            } else {

                entityLogicRuleendDateFieldKeyValue = container.getExternalFieldValue(entityLogicRuleMaximumFieldKey);
            }
            if (hasMinimum && selectionLimits.getMinimum().isDateNow() && selectionLimits.getMinimum().getFieldKey().contentEquals("")) {
            } else {
                entityLogicRulestartDateFieldKeyValue = entityLogicRulestartDateFieldKeyValue;
            }
            if (hasMaximum && selectionLimits.getMaximum().isDateNow() && selectionLimits.getMaximum().getFieldKey().contentEquals("")) {
            } else {
                entityLogicRuleendDateFieldKeyValue = entityLogicRuleendDateFieldKeyValue;
            }
            // A missing side gets 0.
            minValueForCalendar = hasMinimum ? getMinSelectionInMills(selectionLimits, entityLogicRulestartDateFieldKeyValue) : 0;
            maxValueForCalendar = hasMaximum ? getMaxSelectionInMills(selectionLimits, entityLogicRuleendDateFieldKeyValue) : 0;
            // A side that is neither date-now nor tied to a field key is cleared, even though an
            // offset from today was just computed for it.
            if (hasMinimum && !selectionLimits.getMinimum().isDateNow() && selectionLimits.getMinimum().getFieldKey().contentEquals("")) {
                minValueForCalendar = 0;
            }
            if (hasMaximum && !selectionLimits.getMaximum().isDateNow() && selectionLimits.getMaximum().getFieldKey().contentEquals("")) {
                maxValueForCalendar = 0;
            }
            // Reversed bounds are swapped only when both are set: min 10 March and max 1 March
            // become min 1 March and max 10 March. A 0 side is never swapped in.
            if (minValueForCalendar > maxValueForCalendar && minValueForCalendar != 0 && maxValueForCalendar != 0) {
                long holder = minValueForCalendar;
                minValueForCalendar = maxValueForCalendar;
                maxValueForCalendar = holder;
            }
        } else {
            minValueForCalendar = 0;
            maxValueForCalendar = 0;
        }
    }

    private void actionLogicRule() {
        boolean hasMinimum = null != selectionLimits.getMinimum();
        boolean hasMaximum = null != selectionLimits.getMaximum();
        String actionLogicRulestartDateFieldKey = hasMinimum ? selectionLimits.getMinimum().getFieldKey() : "";
        String actionLogicRuleendDateFieldKey = hasMaximum ? selectionLimits.getMaximum().getFieldKey() : "";
        IFieldValue actionLogicRuleObjectstartDateFieldKeyValue = null;
        IFieldValue actionLogicRuleObjectendDateFieldKeyValue = null;
        IFieldValue actionLogicRuleActionstartDateFieldKeyValue = null;
        IFieldValue actionLogicRuleActionendDateFieldKeyValue = null;

        if (hasMinimum && selectionLimits.getMinimum().isDateNow() && selectionLimits.getMinimum().getFieldKey().contentEquals("")) {
        }
        if (hasMaximum && selectionLimits.getMaximum().isDateNow() && selectionLimits.getMaximum().getFieldKey().contentEquals("")) {
        }

        // From-object sides read the action container with false and from-action sides with true.
        // When both flags are set, the from-action read wins; with neither flag the base is null
        // and today is used. Unlike entityLogicRule, bounds are computed even when no flag is set.
        actionLogicRuleObjectstartDateFieldKeyValue = hasMinimum && selectionLimits.getMinimum().isFromObject() ? getActionUIContainer()
                .getExternalFieldValue(actionLogicRulestartDateFieldKey, false) : null;

        actionLogicRuleObjectendDateFieldKeyValue = hasMaximum && selectionLimits.getMaximum().isFromObject() ? getActionUIContainer()
                .getExternalFieldValue(actionLogicRuleendDateFieldKey, false) : null;

        actionLogicRuleActionstartDateFieldKeyValue = hasMinimum && selectionLimits.getMinimum().isFromAction() ? getActionUIContainer()
                .getExternalFieldValue(actionLogicRulestartDateFieldKey, true) : actionLogicRuleObjectstartDateFieldKeyValue;

        actionLogicRuleActionendDateFieldKeyValue = hasMaximum && selectionLimits.getMaximum().isFromAction() ? getActionUIContainer()
                .getExternalFieldValue(actionLogicRuleendDateFieldKey, true) : actionLogicRuleObjectendDateFieldKeyValue;

        minValueForCalendar = hasMinimum ? getMinSelectionInMills(selectionLimits, actionLogicRuleActionstartDateFieldKeyValue) : 0;
        maxValueForCalendar = hasMaximum ? getMaxSelectionInMills(selectionLimits, actionLogicRuleActionendDateFieldKeyValue) : 0;

        // Applies the same clearing of keyless non-date-now sides, and then the same swap, as
        // entityLogicRule.
        if (hasMinimum && !selectionLimits.getMinimum().isDateNow() && selectionLimits.getMinimum().getFieldKey().contentEquals("")) {
            minValueForCalendar = 0;
        }
        if (hasMaximum && !selectionLimits.getMaximum().isDateNow() && selectionLimits.getMaximum().getFieldKey().contentEquals("")) {
            maxValueForCalendar = 0;
        }

        if (minValueForCalendar > maxValueForCalendar && minValueForCalendar != 0 && maxValueForCalendar != 0) {
            long holder = minValueForCalendar;
            minValueForCalendar = maxValueForCalendar;
            maxValueForCalendar = holder;
        }

    }

	/**
	 * The base is the other field's Date, or now when there is none; a value of any other type
	 * throws ClassCastException. Years, months and days are then applied with Calendar.add in that
	 * order, and all are subtracted unless direction is "+". Example: base 31 Jan 2024 with "+",
	 * 0y 1m 0d gives 29 Feb 2024, because add clamps the day. The base's time of day is kept.
	 */
	private long getMinSelectionInMills(GsonFieldSelectionLimits selectionLimits, IFieldValue startField) {
		Calendar calendar = Calendar.getInstance();
       
        if (null != startField && null != startField.getValue()) {
            calendar.setTime((Date) startField.getValue());

            if (selectionLimits.getMinimum().getDirection().contentEquals("+")) {
                calendar.add(Calendar.YEAR, selectionLimits.getMinimum().getYears());
                calendar.add(Calendar.MONTH, selectionLimits.getMinimum().getMonths());
                calendar.add(Calendar.DAY_OF_MONTH, selectionLimits.getMinimum().getDays());
                return calendar.getTime().getTime();
            } else {
                calendar.add(Calendar.YEAR, -selectionLimits.getMinimum().getYears());
                calendar.add(Calendar.MONTH, -selectionLimits.getMinimum().getMonths());
                calendar.add(Calendar.DAY_OF_MONTH, -selectionLimits.getMinimum().getDays());
                return calendar.getTime().getTime();
            }
        } else {
            if (selectionLimits.getMinimum().getDirection().contentEquals("+")) {
                calendar.add(Calendar.YEAR, selectionLimits.getMinimum().getYears());
                calendar.add(Calendar.MONTH, selectionLimits.getMinimum().getMonths());
                calendar.add(Calendar.DAY_OF_MONTH, selectionLimits.getMinimum().getDays());
                return calendar.getTime().getTime();
            } else {
                calendar.add(Calendar.YEAR, -selectionLimits.getMinimum().getYears());
                calendar.add(Calendar.MONTH, -selectionLimits.getMinimum().getMonths());
                calendar.add(Calendar.DAY_OF_MONTH, -selectionLimits.getMinimum().getDays());
                return calendar.getTime().getTime();
            }
        }
    


	}

	/**
	 * Mirrors getMinSelectionInMills, using the maximum settings.
	 */
	private long getMaxSelectionInMills(GsonFieldSelectionLimits selectionLimits, IFieldValue endFieldValue) {
		Calendar calendar = Calendar.getInstance();
        
        if (null != endFieldValue && null != endFieldValue.getValue()) {
            calendar.setTime((Date) endFieldValue.getValue());

            if (selectionLimits.getMaximum().getDirection().contentEquals("+")) {
                calendar.add(Calendar.YEAR, selectionLimits.getMaximum().getYears());
                calendar.add(Calendar.MONTH, selectionLimits.getMaximum().getMonths());
                calendar.add(Calendar.DAY_OF_MONTH, selectionLimits.getMaximum().getDays());
                return calendar.getTime().getTime();
            } else {
                calendar.add(Calendar.YEAR, -selectionLimits.getMaximum().getYears());
                calendar.add(Calendar.MONTH, -selectionLimits.getMaximum().getMonths());
                calendar.add(Calendar.DAY_OF_MONTH, -selectionLimits.getMaximum().getDays());
                return calendar.getTime().getTime();
            }
        } else {
            if (selectionLimits.getMaximum().getDirection().contentEquals("+")) {
                calendar.add(Calendar.YEAR, selectionLimits.getMaximum().getYears());
                calendar.add(Calendar.MONTH, selectionLimits.getMaximum().getMonths());
                calendar.add(Calendar.DAY_OF_MONTH, selectionLimits.getMaximum().getDays());
                return calendar.getTime().getTime();
            } else {
                calendar.add(Calendar.YEAR, -selectionLimits.getMaximum().getYears());
                calendar.add(Calendar.MONTH, -selectionLimits.getMaximum().getMonths());
                calendar.add(Calendar.DAY_OF_MONTH, -selectionLimits.getMaximum().getDays());
                return calendar.getTime().getTime();
            }
        }
    


	}

	/**
	 * Only a date-now default with direction "+" or "-" moves the picker's start date; the value
	 * itself is untouched. Each get normalizes the lenient Calendar, so days apply first, then
	 * months, then years, unlike the limit rules. Example: today 30 Jan with "+", 0y 1m 5d: day 35
	 * becomes 4 Feb, then month +1 gives 4 Mar.
	 */
	private void applyDefaultRules() {
		if (defaultValue == null) {
			return;
		}
		if (defaultValue.isDateNow() && "+".equals(defaultValue.getDirection())) {
			cal = Calendar.getInstance();
			cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + defaultValue.getDays());
			cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) + defaultValue.getMonths());
			cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) + defaultValue.getYears());
		} else if (defaultValue.isDateNow() && "-".equals(defaultValue.getDirection())) {
			cal = Calendar.getInstance();
			cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) - defaultValue.getDays());
			cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) - defaultValue.getMonths());
			cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) - defaultValue.getYears());
		}

	}

	private void setDefaultValuesFromBackend() {
		if (responseExtra == null) {
			return;
		}
		// Runs only when the stored entity display name is NEW_ENTITY_OBJECT. A backend default
		// sets the value, and so the dirty flag, to today shifted as in applyDefaultRules, or to
		// plain today when it is not date-now with "+" or "-". No default blanks the text. The
		// local cal shadows the field, so the picker's start date is not moved here.
		if (PersistentUtil.getEntityDisplayName(context).contentEquals("NEW_ENTITY_OBJECT")) {
			if (responseExtra.getDefaultValue() != null) {
			     String date_format = UiTemplateData.getAllSettings().getSettings().getDateFormat();
				GsonFieldDefaultValue defaultBackend = responseExtra.getDefaultValue();
				Calendar cal = Calendar.getInstance();
				if (defaultBackend.isDateNow() && "+".equals(defaultBackend.getDirection())) {
					cal = Calendar.getInstance();
					cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + defaultBackend.getDays());
					cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) + defaultBackend.getMonths());
					cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) + defaultBackend.getYears());
				} else if (defaultBackend.isDateNow() && "-".equals(defaultBackend.getDirection())) {
					cal = Calendar.getInstance();
					cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) - defaultBackend.getDays());
					cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) - defaultBackend.getMonths());
					cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) - defaultBackend.getYears());
				}
				textView.setText(ApandaFieldUtils.formatDateSlash(cal));
				updateFieldValue(cal.getTime());
			} else {
				textView.setText("");
			}
		}
		
		// Runs regardless of the entity check. An action container applies the action defaults,
		// which overwrite any value set above.
		if(getActionUIContainer()!=null){
		    actionPathPopulateDateFieldWithActionDefaults();
		}
	}
	/**
	 * Action Path specific Method to Update Date field when entity object Created through Action Path.
	 *  
	 */
	
	@SuppressWarnings("unchecked")
	private void actionPathPopulateDateFieldWithActionDefaults() {
	    // Reads the raw "default_value" map, where numbers must be Double and date_now a Boolean.
	    // Reads happen in the order direction, years, months, days, date_now, so an exception
	    // keeps the earlier reads and leaves the rest at their initial values. Example: a missing
	    // "years" throws on intValue, isdateNow stays false, and today is stored.
	    if(CollectionUtils.isNullOrEmpty(extraDetails)){
	        return;
	    }
	    Map<String, Object> actionDateDefaultObject = (Map<String, Object>)extraDetails.get("default_value");
	    if(CollectionUtils.isNullOrEmpty(actionDateDefaultObject)){
	        return;
	    }

        String direction = "";
        boolean isdateNow = false;
        int years = 0;
        int months = 0;
        int days = 0;
        
        try {
            direction = (String)actionDateDefaultObject.get("direction");
            years  = ((Double) actionDateDefaultObject.get("years")).intValue();    
            months= ((Double) actionDateDefaultObject.get("months")).intValue();    
            days= ((Double) actionDateDefaultObject.get("days")).intValue();    
            isdateNow = (Boolean) actionDateDefaultObject.get("date_now");
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // The shift order matches applyDefaultRules: days, then months, then years on the
        // normalized date. Once the map is non-empty, a value is always set.
        Calendar calendar = Calendar.getInstance();
        if (isdateNow && "+".equals(direction)) {
            calendar = Calendar.getInstance();
            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + days);
            calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + months);
            calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + years);
        } else if (isdateNow && "-".equals(direction)) {
            calendar = Calendar.getInstance();
            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - days);
            calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - months);
            calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - years);
        }
        textView.setText(ApandaFieldUtils.formatDateSlash(calendar));
        updateFieldValue(calendar.getTime());
	    
	}

	private void showDatePicker() {
		// Disabled fields ignore taps. The dialog opens on cal.
		if (this.isFieldEnabled()) {
			DatePickerDialog dialog = new DatePickerDialog(context, datePicker, cal.get(Calendar.YEAR),
					cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

			// Clear Date empties the value through updateFieldValue, so it also marks the field
			// dirty.
			dialog.setButton(DatePickerDialog.BUTTON_NEUTRAL, "Clear Date", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					updateFieldValue(null);
				}
			});

			// A 0 bound means unbounded and is not passed to the picker.
			if (minValueForCalendar != 0) {
				dialog.getDatePicker().setMinDate(minValueForCalendar);
			}

			if (maxValueForCalendar != 0) {
				dialog.getDatePicker().setMaxDate(maxValueForCalendar);
			}
			dialog.show();
		}
	}
	
	@Override
	public String colorToApplyOnField(String dateValue) {
		// Rules are checked in list order and the first non-empty colour wins; later rules are
		// skipped. No rules, or no match, gives an empty string.
		String color = "";
		if(CollectionUtils.isNullOrEmpty(getListColorCoding())){
	        return "";
	    }

	        for (ColorCoding colorcoding : getListColorCoding()) {
	    		if(TextUtils.isEmpty(color)) {
					color = compareServerDateCurrentDate(dateValue, colorcoding);
	    		}
	        }
	    	
	   
		return color;

	}
	
	public String compareServerDateCurrentDate(String newDateString, ColorCoding colorCode) {
		
		 // All three dates are parsed with this one dd/MM/yyyy pattern, so only the day counts in
		 // the comparisons.
		 String userDateFormat = "dd/MM/yyyy";
		 
		SimpleDateFormat sdf = new SimpleDateFormat(userDateFormat, Locale.getDefault());
		 String hexCode = "";
		Date referenceDate,fieldDate,today;
		try {
		    // The reference date comes from the rule's date values via DateUtil. A ParseException
		    // is printed and an empty colour is returned; other exceptions propagate.
		    int serverDateInDay = DateUtil.ServerDiffInDay(colorCode.getDateValues());
		    String calculatedDate = DateUtil.getCalculatedDate(serverDateInDay);
		    
		    referenceDate = sdf.parse(calculatedDate); 
		    fieldDate = sdf.parse(newDateString);
		    today = sdf.parse(DateUtil.getCurrentSystemDate());
		    if (null != colorCode.getValue() ) {
	              // Matching uses contains, and "<=" is tested first. "<=" colours dates before
	              // today or equal to the reference; ">=" colours dates before or equal to the
	              // reference.
	              if (colorCode.getValue().contains("<=")) {
	                    if (fieldDate.before(today) || fieldDate.equals(referenceDate)) {
	                        hexCode = colorCode.getColorCode();
	                    }
	                   
	                } else if (colorCode.getValue().contains(">=")) {
	                    if (fieldDate.before(referenceDate) || fieldDate.equals(referenceDate)) {
	                        hexCode = colorCode.getColorCode();
	                    }
	                   
	                }
	      
	        }
        } catch (ParseException e) {
        	
        	e.printStackTrace();
        }


        
		return hexCode;
	}

	
}
