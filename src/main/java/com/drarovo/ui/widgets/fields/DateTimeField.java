/*
 * Holds one date-and-time value, shows it as text, and lets the user pick it in two steps: a date
 * dialog, then a time dialog. Both dialogs write into the shared calendar cal, and the value is
 * committed only through updateFieldValue. On initializeFields the field's extra-details map is
 * parsed into default-value and selection-limit settings. Defaults can prefill the value for a new
 * entity or from the owning action, and limits become minimum and maximum epoch milliseconds for
 * the date dialog. setValue clears those limits until onFieldValuesAddedFinish recomputes them,
 * because limits can be based on now or on another field's date from the entity or action
 * container.
 */
package com.drarovo.ui.widgets.fields;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.drarovo.R;
import com.drarovo.core.fields.values.DateFieldValue;
import com.drarovo.core.utils.ApandaFieldUtils;
import com.drarovo.sdk.constants.CategoryFieldTypes;
import com.drarovo.sdk.data.dao.Action;
import com.drarovo.sdk.data.dao.ActionField;
import com.drarovo.sdk.data.gson.GsonFieldDefaultValue;
import com.drarovo.sdk.data.gson.GsonFieldExtraDetails;
import com.drarovo.sdk.data.gson.GsonFieldSelectionLimits;
import com.drarovo.ui.UiTemplateData;
import com.drarovo.ui.widgets.containers.ActionUIContainer;
import com.drarovo.ui.widgets.fields.interfaces.IFieldEntity;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValidator;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValue;
import com.drarovo.ui.widgets.fields.validators.DateValidator;
import com.drarovo.utils.CollectionUtils;
import com.drarovo.utils.PersistentUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DateTimeField extends FieldView<Date> {
    private Context context;
    private TextView textView;
    private ImageView rightArrow;
    /**
     * Current value; null means empty, including after the Clear Date button.
     */
    private Date date;
    /**
     * Working calendar: both dialogs open at its fields, the listeners write the user's picks into
     * it, and default rules replace it, so it can hold a newly picked day before the time is
     * confirmed.
     */
    private Calendar cal;
    private Date fieldDataString;
    /**
     * Picker bound in epoch milliseconds; 0 means that side is unbounded, since showDatePicker
     * applies only non-zero values.
     */
    private long minValueForCalendar;
    private long maxValueForCalendar;
    /**
     * Stays null when extraDetails is empty or its JSON does not bind to GsonFieldExtraDetails,
     * which turns off both defaults and limits.
     */
    private GsonFieldExtraDetails responseExtra;
    private GsonFieldDefaultValue defaultValue;
    private GsonFieldSelectionLimits selectionLimits;

    /**
     * Second step of a pick and the only step that commits the value, so cancelling the time
     * dialog leaves the stored date unchanged while cal keeps the chosen day.
     */
    private final TimePickerDialog.OnTimeSetListener timePicker =
            new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view,
                                      int hour, int minute) {
                    cal.set(Calendar.HOUR_OF_DAY, hour);
                    cal.set(Calendar.MINUTE, minute);
                    updateFieldValue(cal.getTime());
                }
            };

    /**
     * Month is zero-based as DatePicker reports it, matching Calendar.MONTH; nothing is saved
     * until the time dialog's listener fires.
     */
    private final DatePickerDialog.OnDateSetListener datePicker =
            new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view,
                                      int year, int month, int dayOfMonth) {
                    cal.set(Calendar.YEAR, year);
                    cal.set(Calendar.MONTH, month);
                    cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    showTimePicker();
                }
            };

    /**
     * Every constructor sets context and cal, which the pickers and the default rules read.
     */
    public DateTimeField(Context context, IFieldEntity fieldEntity) {
        super(context, fieldEntity);
        this.context = context;
        cal = Calendar.getInstance();
    }

    public DateTimeField(Context context, IFieldEntity fieldEntity, boolean isActionField, boolean multiline) {
        super(context, fieldEntity, isActionField, multiline);
        this.context = context;
        cal = Calendar.getInstance();
    }

    public DateTimeField(Context context, IFieldEntity fieldEntity, AttributeSet attrs) {
        super(context, fieldEntity, attrs);
        this.context = context;
        cal = Calendar.getInstance();
    }

    public DateTimeField(Context context, IFieldEntity fieldEntity, AttributeSet attrs, int defStyleAttr) {
        super(context, fieldEntity, attrs, defStyleAttr);
        this.context = context;
        cal = Calendar.getInstance();
    }

    public DateTimeField(Context context, IFieldEntity fieldEntity, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, fieldEntity, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        cal = Calendar.getInstance();
    }

    @Override
    void initUI() {
        // Inflates the shared text-field layout into this view; title is assigned here for
        // createTitle and the click listeners below.
        View view = View.inflate(getContext(), R.layout.ifields_textview_field, this);

        title = (TextView) view.findViewById(R.id.title);
        textView = (TextView) view.findViewById(R.id.field_text);

        rightArrow = (ImageView) view.findViewById(R.id.right_arrow);
    }

    @Override
    public void initializeFields() {
        createTitle(title);

        // Both the title and the value text open the picker; showDatePicker itself ignores taps
        // while the field is disabled.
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

        // Defaults and limits are parsed once here; onFieldValuesAddedFinish reapplies the rules
        // later from the parsed result.
        limitDateFieldFlow();
    }

    private void limitDateFieldFlow() {
        if (CollectionUtils.isNullOrEmpty(extraDetails)) {
            return;
        }
        // JSONObject's Map constructor turns the map into JSON text so Gson can bind it to the
        // typed class.
        JSONObject jsonObjectData = new JSONObject(extraDetails);
        if (jsonObjectData.length() != 0) {
            Gson gson = new Gson();
            responseExtra = null;
            try {
                // Replacing "{}" with "null" makes an empty nested object bind as null rather than
                // as an object with every field unset, so the null checks on defaults and limits
                // skip it.
                responseExtra = gson.fromJson(jsonObjectData.toString().replace("{}", "null"), GsonFieldExtraDetails.class);
            } catch (JsonSyntaxException ex) {
                ex.printStackTrace();
            }
            // Order matters: backend and action defaults set the value first, then mapJsonToClass
            // moves cal and computes the picker limits.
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
        // applyDefaultRules only moves cal, which sets where the picker opens; it does not change
        // the stored value.
        applyDefaultRules();
        applySelectionLimitRules();

    }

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
     * Only a date_now rule with direction "+" or "-" replaces cal; any other direction leaves cal
     * as it is. Day, month and year are set in turn on a lenient Calendar, so overflow rolls over.
     * For example, days 3 and months 1 turn the 10th of month M into the 13th of month M+1, at the
     * current time of day.
     */
    private void applyDefaultRules() {
        if (defaultValue != null) {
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
    }

    /**
     * Both rules can run; when the field sits in both containers, the action rule runs second and
     * its limits are the ones kept.
     */
    private void applySelectionLimitRules() {
        if (selectionLimits == null) {
            return;
        }

        if (container != null) {
            entityLogicRule();
        }
        if (getActionUIContainer() != null) {
            actionLogicRule();
        }
    }

    /**
     * A null getMinimum() or getMaximum() leaves that side open. An empty field key means the bound
     * is not tied to another field.
     */
    private void entityLogicRule() {
        boolean hasMinimum = null != selectionLimits.getMinimum();
        boolean hasMaximum = null != selectionLimits.getMaximum();
        String minId = hasMinimum ? selectionLimits.getMinimum().getFieldKey() : "";
        String maxId = hasMaximum ? selectionLimits.getMaximum().getFieldKey() : "";
        IFieldValue minFieldItem = null;
        IFieldValue maxFieldItem = null;

        // When neither bound depends on now, an object or an action, both limits are cleared and
        // the picker stays unbounded.
        if ((!hasMaximum || (!selectionLimits.getMaximum().isDateNow() &&
                !selectionLimits.getMaximum().isFromObject() &&
                !selectionLimits.getMaximum().isFromAction())) &&
                (!hasMinimum || (!selectionLimits.getMinimum().isDateNow() &&
                !selectionLimits.getMinimum().isFromObject() &&
                !selectionLimits.getMinimum().isFromAction()))) {

            minValueForCalendar = 0;
            maxValueForCalendar = 0;
            return;
        }

        // Only a bound that names another field and is not relative to now reads that field's
        // value from the entity container.
        if (hasMinimum && !selectionLimits.getMinimum().isDateNow() && !selectionLimits.getMinimum().getFieldKey().contentEquals("")) {
            minFieldItem = container.getExternalFieldValue(minId);
        }
        if (hasMaximum && !selectionLimits.getMaximum().isDateNow() && !selectionLimits.getMaximum().getFieldKey().contentEquals("")) {
            maxFieldItem = container.getExternalFieldValue(maxId);
        }
        if (hasMinimum && selectionLimits.getMinimum().isDateNow() && selectionLimits.getMinimum().getFieldKey().contentEquals("")) {
            minFieldItem = null;
        }
        if (hasMaximum && selectionLimits.getMaximum().isDateNow() && selectionLimits.getMaximum().getFieldKey().contentEquals("")) {
            maxFieldItem = null;
        }

        // A null item, or one without a value, makes the offset count from the current moment.
        minValueForCalendar = hasMinimum ? getMinSelectionInMills(selectionLimits, minFieldItem) : 0;
        maxValueForCalendar = hasMaximum ? getMaxSelectionInMills(selectionLimits, maxFieldItem) : 0;

        // A bound that is neither relative to now nor tied to a field has no base, so it is
        // dropped.
        if (hasMinimum && !selectionLimits.getMinimum().isDateNow() && selectionLimits.getMinimum().getFieldKey().contentEquals("")) {
            minValueForCalendar = 0;
        }
        if (hasMaximum && !selectionLimits.getMaximum().isDateNow() && selectionLimits.getMaximum().getFieldKey().contentEquals("")) {
            maxValueForCalendar = 0;
        }

        // A reversed pair is swapped so the picker still gets a valid range; a pair with one side
        // at 0 keeps its single bound.
        if (minValueForCalendar > maxValueForCalendar && minValueForCalendar != 0 && maxValueForCalendar != 0) {
            long swapmin = minValueForCalendar;
            minValueForCalendar = maxValueForCalendar;
            maxValueForCalendar = swapmin;
        }

    }


    /**
     * Follows the entityLogicRule scheme, but referenced values come from the action container,
     * with the flag true for from_action bounds and false for from_object ones. There is no early
     * exit, so a bound with a field key but neither flag is computed from now.
     */
    private void actionLogicRule() {
        boolean hasMinimum = null != selectionLimits.getMinimum();
        boolean hasMaximum = null != selectionLimits.getMaximum();
        String minId = hasMinimum ? selectionLimits.getMinimum().getFieldKey() : "";
        String maxId = hasMaximum ? selectionLimits.getMaximum().getFieldKey() : "";

        if (hasMinimum && selectionLimits.getMinimum().isDateNow()) {
            selectionLimits.getMinimum().getFieldKey().contentEquals("");
        }

        if (hasMaximum && selectionLimits.getMaximum().isDateNow()) {
            selectionLimits.getMaximum().getFieldKey().contentEquals("");
        }

        IFieldValue minFromObjectFieldItem = null;
        IFieldValue maxFromObjectFieldItem = null;
        IFieldValue minFromActionFieldItem = null;
        IFieldValue maxFromActionFieldItem = null;
        if (hasMinimum && selectionLimits.getMinimum().isFromObject()) {
            minFromObjectFieldItem = getActionUIContainer().getExternalFieldValue(minId, false);
        }
        if (hasMaximum && selectionLimits.getMaximum().isFromObject()) {
            maxFromObjectFieldItem = getActionUIContainer().getExternalFieldValue(maxId, false);
        }
        if (hasMinimum && selectionLimits.getMinimum().isFromAction()) {
            minFromActionFieldItem = getActionUIContainer().getExternalFieldValue(minId, true);
        }
        if (hasMaximum && selectionLimits.getMaximum().isFromAction()) {
            maxFromActionFieldItem = getActionUIContainer().getExternalFieldValue(maxId, true);
        }

        IFieldValue minFinalReference;
        IFieldValue maxFinalReference;

        // an action limit takes precedence over the object limit
        if (!hasMinimum || !selectionLimits.getMinimum().isFromAction()) {
            minFinalReference = minFromObjectFieldItem;
        } else {
            minFinalReference = minFromActionFieldItem;
        }
        if (!hasMaximum || !selectionLimits.getMaximum().isFromAction()) {
            maxFinalReference = maxFromObjectFieldItem;
        } else {
            maxFinalReference = maxFromActionFieldItem;
        }

        // A date_now bound never looks anything up, so its reference is null and it counts from
        // now.
        minValueForCalendar = hasMinimum ? getMinSelectionInMills(selectionLimits, minFinalReference) : 0;
        maxValueForCalendar = hasMaximum ? getMaxSelectionInMills(selectionLimits, maxFinalReference) : 0;

        if (hasMinimum && !selectionLimits.getMinimum().isDateNow() && selectionLimits.getMinimum().getFieldKey().contentEquals("")) {
            minValueForCalendar = 0;
        }
        if (hasMaximum && !selectionLimits.getMaximum().isDateNow() && selectionLimits.getMaximum().getFieldKey().contentEquals("")) {
            maxValueForCalendar = 0;
        }

        if (minValueForCalendar > maxValueForCalendar && minValueForCalendar != 0 && maxValueForCalendar != 0) {
            long swapmin = minValueForCalendar;
            minValueForCalendar = maxValueForCalendar;
            maxValueForCalendar = swapmin;
        }
    }

    /**
     * Starts from the referenced field's Date, or from now when there is none. It then applies
     * years, months and days with Calendar.add, adding when direction is exactly "+" and
     * subtracting otherwise. For example, direction "-" with 0 years, 1 month and 0 days from now
     * gives the same moment one month ago.
     */
    private long getMaxSelectionInMills(
            GsonFieldSelectionLimits gsonDateTimeFieldLimit,
            IFieldValue myFieldItem
    ) {
        Calendar calendar = Calendar.getInstance();
        if (myFieldItem == null || myFieldItem.getValue() == null) {
            if (gsonDateTimeFieldLimit.getMaximum().getDirection().contentEquals("+")) {
                calendar.add(Calendar.YEAR, gsonDateTimeFieldLimit.getMaximum().getYears());
                calendar.add(Calendar.MONTH, gsonDateTimeFieldLimit.getMaximum().getMonths());
                calendar.add(Calendar.DATE, gsonDateTimeFieldLimit.getMaximum().getDays());
                return calendar.getTime().getTime();
            } else {
                calendar.add(Calendar.YEAR, -gsonDateTimeFieldLimit.getMaximum().getYears());
                calendar.add(Calendar.MONTH, -gsonDateTimeFieldLimit.getMaximum().getMonths());
                calendar.add(Calendar.DATE, -gsonDateTimeFieldLimit.getMaximum().getDays());
                return calendar.getTime().getTime();
            }
        } else {
            // The referenced value must be a Date; any other type fails this cast.
            calendar.setTime((Date) myFieldItem.getValue());
            if (gsonDateTimeFieldLimit.getMaximum().getDirection().contentEquals("+")) {
                calendar.add(Calendar.YEAR, gsonDateTimeFieldLimit.getMaximum().getYears());
                calendar.add(Calendar.MONTH, gsonDateTimeFieldLimit.getMaximum().getMonths());
                calendar.add(Calendar.DATE, gsonDateTimeFieldLimit.getMaximum().getDays());
                return calendar.getTime().getTime();
            } else {
                calendar.add(Calendar.YEAR, -gsonDateTimeFieldLimit.getMaximum().getYears());
                calendar.add(Calendar.MONTH, -gsonDateTimeFieldLimit.getMaximum().getMonths());
                calendar.add(Calendar.DATE, -gsonDateTimeFieldLimit.getMaximum().getDays());
                return calendar.getTime().getTime();
            }
        }
    }

    /**
     * Mirrors getMaxSelectionInMills, reading getMinimum() instead of getMaximum().
     */
    private long getMinSelectionInMills(
            GsonFieldSelectionLimits gsonDateTimeFieldLimit,
            IFieldValue myFieldItem
    ) {
        Calendar calendar = Calendar.getInstance();
        if (myFieldItem == null || myFieldItem.getValue() == null) {
            if (gsonDateTimeFieldLimit.getMinimum().getDirection().contentEquals("+")) {
                calendar.add(Calendar.YEAR, gsonDateTimeFieldLimit.getMinimum().getYears());
                calendar.add(Calendar.MONTH, gsonDateTimeFieldLimit.getMinimum().getMonths());
                calendar.add(Calendar.DATE, gsonDateTimeFieldLimit.getMinimum().getDays());
                return calendar.getTime().getTime();
            } else {
                calendar.add(Calendar.YEAR, -gsonDateTimeFieldLimit.getMinimum().getYears());
                calendar.add(Calendar.MONTH, -gsonDateTimeFieldLimit.getMinimum().getMonths());
                calendar.add(Calendar.DATE, -gsonDateTimeFieldLimit.getMinimum().getDays());
                return calendar.getTime().getTime();
            }
        } else {
            calendar.setTime((Date) myFieldItem.getValue());
            if (gsonDateTimeFieldLimit.getMinimum().getDirection().contentEquals("+")) {
                calendar.add(Calendar.YEAR, gsonDateTimeFieldLimit.getMinimum().getYears());
                calendar.add(Calendar.MONTH, gsonDateTimeFieldLimit.getMinimum().getMonths());
                calendar.add(Calendar.DATE, gsonDateTimeFieldLimit.getMinimum().getDays());
                return calendar.getTime().getTime();
            } else {
                calendar.add(Calendar.YEAR, -gsonDateTimeFieldLimit.getMinimum().getYears());
                calendar.add(Calendar.MONTH, -gsonDateTimeFieldLimit.getMinimum().getMonths());
                calendar.add(Calendar.DATE, -gsonDateTimeFieldLimit.getMinimum().getDays());
                return calendar.getTime().getTime();
            }
        }
    }

    /**
     * Prefills from every action field whose type matches the DateTimeField enum name, ignoring
     * case, and that has a default_value map. Each match overwrites this field's value, so the
     * last one in the list wins.
     */
    private void populateDataWithActionDefaults(Action action) {
        if (action == null) {
            return;
        }
        List<ActionField> fields = action.getActionFields();

        if (CollectionUtils.isNullOrEmpty(fields)) {
            return;
        }

        for (ActionField actionField : fields) {
            if (actionField.getType().equalsIgnoreCase(CategoryFieldTypes.FIELD_RETURN_TYPE.DateTimeField.toString())) {
                Map<String, Object> extraDetails = actionField.getExtraDetails();

                if (CollectionUtils.isNullOrEmpty(extraDetails)) {
                    continue;
                }
                // default_value is cast to a raw Map; a missing entry gives null, which the check
                // below skips.
                Map defaultVal = (Map) extraDetails.get("default_value");

                if (CollectionUtils.isNullOrEmpty(defaultVal)) {
                    continue;
                }
                // This local shadows the cal field, so action defaults change the stored value but
                // not where the picker opens.
                Calendar cal = Calendar.getInstance();

                boolean dateNow = false;
                String direction = "";
                int years = 0, months = 0, days = 0;
                try {
                    direction = (String) defaultVal.get("direction");
                    // Numbers are read as Double, hence the casts. If any read fails, the later
                    // ones keep their initial values; date_now is read last, so a failure leaves
                    // it false and the value becomes the current moment.
                    years = ((Double) defaultVal.get("years")).intValue();
                    months = ((Double) defaultVal.get("months")).intValue();
                    days = ((Double) defaultVal.get("days")).intValue();
                    dateNow = (Boolean) defaultVal.get("date_now");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Same lenient day, month, year shifting as applyDefaultRules.
                if (dateNow && "+".equals(direction)) {
                    cal = Calendar.getInstance();
                    cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + days);
                    cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) + months);
                    cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) + years);
                } else if (dateNow && "-".equals(direction)) {
                    cal = Calendar.getInstance();
                    cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) - days);
                    cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) - months);
                    cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) - years);
                }
                String formattedDateTime = ApandaFieldUtils.formatDateTimeSlash(cal);
                textView.setText(formattedDateTime);

                // Commits the value, marks the field dirty and redraws the text through
                // updateUIValue.
                updateFieldValue(cal.getTime());


            }
        }
    }

    /**
     * Backend defaults apply only when the stored entity display name is "NEW_ENTITY_OBJECT".
     * There, a default without date_now still writes the current moment, and no default clears the
     * text without touching the value. Action defaults then run for any field inside an action
     * container and may replace the value.
     */
    private void setDefaultValuesFromBackend() {
        if (responseExtra == null) {
            return;
        }
        if (PersistentUtil.getEntityDisplayName(context).contentEquals("NEW_ENTITY_OBJECT")) {
            if (responseExtra.getDefaultValue() != null) {
                UiTemplateData.getAllSettings().getSettings().getDateFormat();
                GsonFieldDefaultValue gsonFieldDefaultValue = responseExtra.getDefaultValue();
                Calendar calendar = Calendar.getInstance();
                if (gsonFieldDefaultValue.isDateNow() && "+".equals(gsonFieldDefaultValue.getDirection())) {
                    calendar = Calendar.getInstance();
                    calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + gsonFieldDefaultValue.getDays());
                    calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + gsonFieldDefaultValue.getMonths());
                    calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + gsonFieldDefaultValue.getYears());
                } else if (gsonFieldDefaultValue.isDateNow() && "-".equals(gsonFieldDefaultValue.getDirection())) {
                    calendar = Calendar.getInstance();
                    calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - gsonFieldDefaultValue.getDays());
                    calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - gsonFieldDefaultValue.getMonths());
                    calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - gsonFieldDefaultValue.getYears());
                }
                String formattedDateTime = ApandaFieldUtils.formatDateTimeSlash(calendar);
                textView.setText(formattedDateTime);

                // updateFieldValue redraws the text with the settings formats and marks the field
                // dirty.
                updateFieldValue(calendar.getTime());
            } else {
                textView.setText("");
            }
        }

        if (getActionUIContainer() != null) {
            populateDataWithActionDefaults(((ActionUIContainer) getActionUIContainer()).getAction());
        }
    }

    /**
     * Opens at cal's day; a limit is applied only when it is non-zero.
     */
    private void showDatePicker() {
        if (!isFieldEnabled()) {
            return;
        }

        DatePickerDialog datePickerDialog = new DatePickerDialog(context,
                datePicker,
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH));

        // The neutral button empties the value and marks the field dirty without opening the time
        // dialog.
        datePickerDialog.setButton(DatePickerDialog.BUTTON_NEUTRAL, "Clear Date",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateFieldValue(null);
                    }
                });

        if (minValueForCalendar != 0) {
            datePickerDialog.getDatePicker().setMinDate(minValueForCalendar);
        }
        if (maxValueForCalendar != 0) {
            datePickerDialog.getDatePicker().setMaxDate(maxValueForCalendar);
        }
        datePickerDialog.show();
    }

    private void showTimePicker() {

        if (!isFieldEnabled()) {
            return;
        }

        // Opens at cal's hour and minute; true asks for the 24-hour view.
        new TimePickerDialog(context, timePicker, cal.get(Calendar.HOUR_OF_DAY),
                cal.get(Calendar.MINUTE),
                true).show();
    }

    @Override
    protected void enableFields(boolean enable) {
        super.setEnabled(enable);
        textView.setTextColor(getTextFieldColor(enable));
        setPermissionBackground(enable);
        // The arrow is shown only while the field is editable.
        if (enable) {
            rightArrow.setVisibility(View.VISIBLE);
        } else {
            rightArrow.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateUIValue() {
        // Formats come from the global UI settings, so the text follows them; the result is the
        // date, one space, then the time.
        String dateFormat = UiTemplateData.getAllSettings().getSettings().getDateFormat();
        String timeFormat = UiTemplateData.getAllSettings().getSettings().getTimeFormat();

        if (date == null) {
            textView.setText("");
            return;
        }

        String timeString = ApandaFieldUtils.formatUITime(date, timeFormat);
        String textViewValue = ApandaFieldUtils.formatUIDate(date, dateFormat) + " " + timeString;
        textView.setText(textViewValue);
    }

    @Override
    public IFieldValidator getValidator() {
        return new DateValidator();
    }

    @Override
    public void setMultiLineField() {
        super.setMultiLineField();
        textView.setMaxLines(3);
        // WRAP_CONTENT height lets up to three lines show.
        textView.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
        textView.setSingleLine(false);
    }

    @Override
    public void updateElementsVisibility() {
        // Any permission level other than CAN_EDIT and CAN_VIEW leaves the current enabled state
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

    @Override
    public Date getValue() {
        return date;
    }

    @Override
    public String getValueAsString() {
        // Uses formatDateTime, not the settings-driven formats that updateUIValue uses for
        // display; null stays null.
        return date != null ? ApandaFieldUtils.formatDateTime(date) : null;
    }

    /**
     * Loads a value without marking the field dirty; cal follows a non-null date. Limits are
     * cleared until onFieldValuesAddedFinish recomputes them.
     */
    @Override
    public void setValue(Date date) {
        this.date = date;
        if (date != null) {
            cal.setTime(date);
        }
        minValueForCalendar = 0;
        maxValueForCalendar = 0;
    }

    @Override
    public void updateFieldValue(Date date) {
        this.date = date;
        if (getFieldValue() == null) {
            setFieldValue(new DateFieldValue(date), false);
        } else {
            getFieldValue().setValue(date);
        }
        updateUIValue();
        setDirty(true);
    }
}
