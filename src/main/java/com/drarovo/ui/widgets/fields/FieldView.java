/*
 * Base view for one form field: it holds the field's metadata (entity, key, extra details, colors,
 * permission level, required flag) and leaves building widgets, showing values, enabling inputs
 * and validation to subclasses. Every constructor ends in init, which calls the subclass's initUI.
 * createTitle then builds the label from the entity name, an optional entity prefix and a red
 * asterisk for required fields. Values arrive through setFieldValue, which stores them, applies
 * them with setValue, refreshes the UI for database loads and notifies the change listener. The
 * enabled, locked and disableMe flags together decide what enableFields receives, and
 * colorCodingColor plus the user-chosen color decide the background.
 */
package com.drarovo.ui.widgets.fields;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.drarovo.R;
import com.drarovo.activities.HomeActivity;
import com.drarovo.sdk.data.dao.ActionField;
import com.drarovo.sdk.data.gson.AditionalGroupFields;
import com.drarovo.sdk.data.gson.ColorCoding;
import com.drarovo.sdk.util.LogService;
import com.drarovo.ui.EntityManager;
import com.drarovo.ui.fragments.IValueSetCallback;
import com.drarovo.ui.widgets.MyToast;
import com.drarovo.ui.widgets.containers.interfaces.actions.IActionData;
import com.drarovo.ui.widgets.containers.interfaces.containers.IActionUIContainer;
import com.drarovo.ui.widgets.containers.interfaces.containers.IEntityUIContainer;
import com.drarovo.ui.widgets.fields.interfaces.IEntityValueChangeListener;
import com.drarovo.ui.widgets.fields.interfaces.IFieldEntity;
import com.drarovo.ui.widgets.fields.interfaces.IFieldPermission;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValidator;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValue;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValueChanged;
import com.drarovo.ui.widgets.fields.utils.FieldUIUtils;
import com.drarovo.utils.CollectionUtils;
import com.drarovo.utils.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Extend this class to create the ui for a field.
 *
 * @param <T> the type of the actual value that will be passed to {@link FieldView#updateFieldValue(Object)}
 *            and will be retrieved thru {@link FieldView#getValue()}
 */
public abstract class FieldView<T> extends PulsatingLayout implements IFieldValue<T>, IFieldPermission {

    /**
     * Log tag for every LogService call in this class.
     */
    static final String TAG = "FieldView";
    //allow_scanning is a flag that determines whether the field is supported by scanner or not
    private static final String EXTRA_DETAILS_KEY_ALLOW_MOBILE_SCANNING = "allow_scanning";
    /**
     * Keys looked up in extraDetails; their values are read as Booleans by isFieldBarcodeScanner
     * and isFieldScanOnly.
     */
    private static final String EXTRA_DETAILS_KEY_ALLOW_ONLY_MOBILE_SCANNING = "mobile_scan_only";
    /**
     * Exactly two characters, the asterisk and a space, which is the range getSpannableString
     * colors red.
     */
    private static final String ASTERISK = "* ";
    protected IFieldEntity fieldEntity;
    public TextView title;
    public String titleVal;
    protected boolean enabled;
    Integer filteredByDameValueForFieldWithId;
    Map<String, Object> extraDetails;
    String fieldKey;
    String entityKey;
    /**
     * this flag should be used to check if the user changed the value on an entity
     */
    boolean isDirty;
    boolean allowOnlyScanOnField = false;
    private boolean disableMe;
    private String entityObjId;
    IFieldValue fieldValue;
    String mEntityId;
    AditionalGroupFields mAditionalGroupFields;
    private boolean isRequired;
    String description;
    private String type;
    private boolean locked;
    /**
     * Null when no level has been set; openScanner only restricts scanning when this is non-null.
     */
    private IFieldPermission.FieldPermissionLevel fieldPermissionLevel;
    /**
     * Passed to Color.parseColor in setPermissionBackground, so a non-empty value must be a format
     * that method accepts or it throws IllegalArgumentException.
     */
    private String userWebChosenColor;
    private IEntityValueChangeListener entityValueChangeListener;
    /**
     * Set from the value's color-coding match, and possibly replaced by a fallback color inside
     * setPermissionBackground.
     */
    private String colorCodingColor;
    private List<ColorCoding> listColorCoding;
    private Boolean showOnAllStatuses;
    private ArrayList<String> showOnStatusIds;
    List<String> filteredListIds;
    OnValueChanged onValueChangedListener;
    IEntityUIContainer container;
    public IActionUIContainer actionUIContainer;
    private Map<String, String> parentField;
    private boolean isActionField;
    String uiValue;
    private boolean isOpenField;
    private boolean showEntityPrefix = false;
    /**
     * Read by createTitle to choose the long name and multi-line layout; only the four-argument
     * constructor sets it.
     */
    boolean multiline;

    FieldView(Context context, IFieldEntity fieldEntity) {
        super(context);
        init(fieldEntity);
    }

    FieldView(Context context, IFieldEntity fieldEntity, AttributeSet attrs) {
        super(context, attrs);
        init(fieldEntity);
    }

    FieldView(Context context, IFieldEntity fieldEntity, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(fieldEntity);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    FieldView(Context context, IFieldEntity fieldEntity, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init(fieldEntity);
    }

    /**
     * These flags are assigned before init so that anything init triggers already sees them.
     */
    FieldView(Context context, IFieldEntity fieldEntity, boolean isActionField, boolean multiline) {
        super(context);
        this.isActionField = isActionField;
        this.multiline = multiline;
        init(fieldEntity);
    }

    private String getUserWebChosenColor() {
        return userWebChosenColor;
    }

    private void init(IFieldEntity fieldEntity) {
        this.fieldEntity = fieldEntity;
        fieldKey = fieldEntity.getKey();
        // getDimension returns pixels as a float; the cast truncates it.
        setMinimumHeight((int) getResources().getDimension(R.dimen.fv_height));
        // Runs while the subclass is still being constructed, so the subclass's own field
        // initializers and constructor body have not run yet; initUI must not depend on them.
        initUI();
        setPadding((int) getResources().getDimension(R.dimen.general_left_right_padding), 0, (int) getResources().getDimension(R.dimen.general_left_right_padding), 0);
        setBackgroundResource(R.drawable.bg_border_on_bottom);

        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    /**
     * Required when either the entity or the local isRequired flag says so; title must already
     * have been created by initUI.
     */
    private void refreshTitleRequired() {
        if (getFieldEntity().getIsRequired() || isRequired) {
            title.setText(getSpannableString(SpanStyle.REQUIRED, titleVal));
        } else {
            title.setText(titleVal);
        }
    }

    /**
     * Update the background color depending on the provided value
     *
     * @param value String value which need to check with listColorCoding
     */
    protected void changeBackgroundColor(String value) {
        // colorToApplyOnField returns "" when nothing matches, so after this call colorCodingColor
        // is either a matched color or null, never empty.
        String currentValue = colorToApplyOnField(value);

        if (!TextUtils.isEmpty(currentValue)) {
            setColorCodingColor(currentValue);
        } else {
            setColorCodingColor(null);
        }
    }

    /**
     * check for the permission
     *
     * @param permission String permission that we want to check
     * @return boolean value of the permission status, true if the permission has been granted, otherwise false.
     */
    boolean checkPermission(String permission) {
        // Check if the permission is already available.
        int permissionCheck = ContextCompat.checkSelfPermission(getContext(), permission);

        // When the permission is missing the request is started only if the context is a
        // HomeActivity, and false is returned right away; the caller has to try again once the
        // user has answered.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (getContext() instanceof HomeActivity) {
                ((HomeActivity) getContext()).requestPermission(permission);
            }
            // Permission is missing and must be requested.
            return false;
        } else {
            LogService.log(TAG, "CAMERA permission has already been granted. Displaying camera preview.");
            // Permission has already been granted
            return true;
        }

    }


    public abstract void initializeFields();

    /***
     * This method will decide and return the color of the field.
     *
     * @param currentValue - Current value of the field. This is used to check which is the color for the current value.
     * @return The returned color will be to view that has colorcode defined form.
     */
    protected String colorToApplyOnField(String currentValue) {
        // All entries are scanned and later matches overwrite earlier ones, so the last
        // case-insensitive match wins. For example, with entries "open"→"#FF0000" and
        // "OPEN"→"#0000FF", the value "Open" yields "#0000FF". Null entries and null values are
        // skipped, and an empty list or empty value returns "".
        String keyColor = "";

        if (!CollectionUtils.isNullOrEmpty(getListColorCoding()) && !TextUtils.isEmpty(currentValue)) {
            for (ColorCoding colorCoding : getListColorCoding()) {
                if (null != colorCoding && colorCoding.getValue() != null && colorCoding.getValue().equalsIgnoreCase(currentValue)) {
                    keyColor = colorCoding.getColorCode();
                }
            }
        }
        return keyColor;
    }


    void createTitle(TextView title) {
        // The title may use at most half the screen width, for example 540 px on a 1080 px wide
        // screen.
        title.setMaxWidth((int) (Util.getScreenWidthInPx(getContext()) * 0.5f));
        // Reset first so that a failure in the single-line branch leaves an empty title instead of
        // a stale one.
        titleVal = "";
        if (multiline) {

            try {
                // An exception falls back to the plain name. That happens with a null
                // extra-details map or a non-String "long_name". A map that simply lacks
                // "long_name" also falls back to the plain name.
                titleVal = (String) getFieldEntity().getExtraDetails().get("long_name");
                if (titleVal == null) {
                    titleVal = getFieldEntity().getName();
                }
            } catch (Exception e) {
                titleVal = getFieldEntity().getName();
            }

            // Called after titleVal is chosen; it changes the layout params of the title and of
            // its parent.
            setMultiLineField();

        } else {
            try {
                titleVal = getFieldEntity().getName();
            } catch (Exception e) {
                // On failure titleVal stays "" and the title is still rendered below.
                e.printStackTrace();
            }
        }

        // The prefix is added before the required marker, so an entity named "Order" and a field
        // named "Status" give "* Order: Status" when required. The entity returned for entityKey
        // is used without a null check.
        if (showEntityPrefix && entityKey != null) {
            titleVal = EntityManager.getEntityByKey(entityKey).getName() + ": " + titleVal;
        }
        // Refreshing the required marker and the color last means both reflect the final titleVal.
        refreshTitleRequired();
        setTitleColorBasedOnBackground();
    }

    IActionUIContainer getActionUIContainer() {
        return actionUIContainer;
    }

    public AditionalGroupFields getAditionalGroupFields() {
        return mAditionalGroupFields;
    }

    public String getColorCodingColor() {
        return colorCodingColor;
    }

    IEntityUIContainer getContainer() {
        return container;
    }

    public String getDescription() {
        return description;
    }

    public String getEntityKey() {
        return entityKey;
    }

    String getEntityObjId() {
        return entityObjId;
    }

    IEntityValueChangeListener getEntityValueChangeListener() {
        return entityValueChangeListener;
    }

    Map<String, Object> getExtraDetails() {
        return extraDetails;
    }

    public IFieldEntity getFieldEntity() {
        return fieldEntity;
    }

    public String getFieldKey() {
        return fieldKey;
    }

    public IFieldValue getFieldValue() {
        return fieldValue;
    }

    public Integer getFilteredByDameValueForFieldWithId() {
        return filteredByDameValueForFieldWithId;
    }

    List<ColorCoding> getListColorCoding() {
        return listColorCoding;
    }

    /**
     * Has side effects as well as a result. If fieldKey is in the child-parent map and the related
     * field has a non-empty value, that field is reset and a toast names it. If fieldKey is in the
     * parent-child map, the related field's value is read from the full action data and returned.
     * Any exception, including a missing action container, is logged and null is returned.
     */
    String getParentF() {
        String parent = null;
        try {
            ActionField f = getActionUIContainer().getParentChildRelationShip().get(fieldKey);
            ActionField f1 = getActionUIContainer().getChildParentRelationship().get(fieldKey);
            if (f1 != null) {
                String val = getActionUIContainer().getFieldValueAsString(f1.getKey());

                if (val != null && !val.isEmpty()) {
                    MyToast.show(getContext(), "Field \"" + f1.getName() + "\" value was reset.", Toast.LENGTH_SHORT);
                    getActionUIContainer().resetField(f1.getKey());

                }
            }
            if (f != null) {
                // The value comes from the full action data, meaning all fields.
                parent = getActionUIContainer().getActionData(IActionData.ACTION_FIELDS_FLAG.ALL, false, false).getValues().get(f.getKey());
            }

        } catch (Exception e) {
            LogService.err(TAG, Arrays.toString(e.getStackTrace()));
        }

        return parent;
    }

    public Map<String, String> getParentField() {
        return parentField;
    }

    @Override
    public IFieldPermission.FieldPermissionLevel getPermissionLevel() {
        return fieldPermissionLevel;
    }

    public Boolean getShowOnAllStatuses() {
        return showOnAllStatuses;
    }

    public ArrayList<String> getShowOnStatusIds() {
        return showOnStatusIds;
    }

    SpannableString getSpannableString(SpanStyle style, String text) {
        SpannableString spannableString;
        switch (style) {
            case REQUIRED:
                spannableString = new SpannableString(ASTERISK + text);
                // Span 0..2 covers only the "* " prefix, so the title text itself keeps its normal
                // color.
                spannableString.setSpan(new ForegroundColorSpan(Color.RED), 0, 2, 0);
                break;
            default:
                spannableString = SpannableString.valueOf(text);
        }
        return spannableString;
    }

    /**
     * A non-editable field gets the not-editable color. Otherwise the text is white on a dark
     * user-chosen background, and black when that color is light or not set.
     */
    int getTextFieldColor(boolean isEditable) {
        if (!isEditable) {
            return getResources().getColor(R.color.fieldview_noteditable_textcolor);
        }
        if (getUserWebChosenColor() != null) {
            if (FieldUIUtils.isColorDark(getUserWebChosenColor()))
                return getResources().getColor(R.color.white);
        }
        return getResources().getColor(R.color.black);
    }

    abstract void initUI();

    protected TextView getTitleTextView() {
        return title;
    }

    public String getTitleVal() {
        return titleVal;
    }

    public String getType() {
        return type;
    }

    public String getUiValue() {
        return uiValue;
    }

    boolean isActionField() {
        return isActionField;
    }

    @Override
    public boolean isDirty() {
        return isDirty;
    }

    public boolean isDisableMe() {
        return disableMe;
    }

    public boolean isEditable() {
        // Needs both the local enabled flag and the entity's editable flag; unlike isFieldEnabled
        // it does not look at locked.
        return enabled && getFieldEntity().getIsEditable();
    }

    public boolean isFieldBarcodeScanner() {
        if (null == extraDetails || extraDetails.size() == 0) {
            return false;
        }

        // When the key is present its value must be a non-null Boolean; a null value fails on
        // unboxing and another type fails on the cast.
        return extraDetails.containsKey(EXTRA_DETAILS_KEY_ALLOW_MOBILE_SCANNING) && (boolean) extraDetails.get(EXTRA_DETAILS_KEY_ALLOW_MOBILE_SCANNING);

    }

    public boolean isFieldEnabled() {
        if (locked) {
            return false;
        }
        return enabled;
    }

    public boolean isFieldRequired() {
        return getFieldEntity().getIsRequired() || isRequired;
    }

    /**
     * Returns false for a null or empty map, a missing key or a null value; a value of any other
     * type than Boolean throws on the cast.
     */
    boolean isFieldScanOnly() {
        boolean mobileScanOnly = false;
        if (extraDetails == null || extraDetails.size() == 0) {
            return false;
        }

        if (extraDetails != null) {
            if (extraDetails.containsKey(EXTRA_DETAILS_KEY_ALLOW_ONLY_MOBILE_SCANNING)) {
                Object o = extraDetails.get(EXTRA_DETAILS_KEY_ALLOW_ONLY_MOBILE_SCANNING);
                if (o != null) {
                    mobileScanOnly = (boolean) o;
                }
            }
        }
        return mobileScanOnly;
    }

    public boolean isOpenField() {
        return isOpenField;
    }

    public boolean isRequired() {
        return isRequired;
    }

    /**
     * Check if the current field has any validator associated and then check if is valid
     * for the current value
     */
    @Override
    public boolean isValid() {
        try {
            // A field with no validator is valid; if validation throws, the error is logged and
            // the field is treated as valid.
            return getValidator() == null || getValidator().isValid(getValue());
        } catch (Exception e) {
            LogService.err(TAG, e.getMessage());
        }
        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

    void openScanner() {
        // Scanning requires the field to be enabled and not locked.
        if (!isFieldEnabled()) {
            return;
        }
        // A set permission level must be exactly CAN_EDIT; any other level stops the scan.
        if (null != getPermissionLevel() && getPermissionLevel().compareTo(IFieldPermission.FieldPermissionLevel.CAN_EDIT) != 0) {
            return;
        }
        // The entity container and the action container are checked independently, so if both have
        // a chooser, both start an intent. Each result goes to updateScannedValue.
        if (getContainer() != null) {
            if (getContainer().hasIntentChooser() && getContainer().getIntentChooser() != null) {
                final String type = getFieldEntity().getType();
                getContainer().getIntentChooser().startIntent(type, getFieldKey(), new IValueSetCallback<String>() {

                    @Override
                    public void setValue(String val) {
                        updateScannedValue(val);
                    }
                });
            }
        }
        if (getActionUIContainer() != null) {
            if (getActionUIContainer().hasIntentChooser() && getActionUIContainer().getIntentChooser() != null) {
                final String type = getFieldEntity().getType();
                getActionUIContainer().getIntentChooser().startIntent(type, getFieldKey(), new IValueSetCallback<String>() {

                    @Override
                    public void setValue(String val) {
                        updateScannedValue(val);
                    }
                });
            }
        }

    }

    public void setActionField(boolean isActionField) {
        this.isActionField = isActionField;
    }

    public void setActionUIContainer(IActionUIContainer actionUIContainer) {
        this.actionUIContainer = actionUIContainer;
    }

    public void setAditionalGroupFields(AditionalGroupFields fields) {
        // A null argument is ignored, so previously set groups stay in place.
        if (fields != null)
            this.mAditionalGroupFields = fields;
    }

    void setBackgroundEnabled() {
        setBackgroundResource(R.drawable.bg_border_on_bottom);
    }

    /**
     * Set the background color field.
     *
     * @param colorCodingColor The colorr code as String
     */
    void setColorCodingColor(String colorCodingColor) {
        // Logs at error level on every call.
        Log.e("colorCodingValue", "local : " + colorCodingColor);
        this.colorCodingColor = colorCodingColor;
    }

    public void setContainer(IEntityUIContainer container) {
        this.container = container;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDirty(boolean dirty) {
        isDirty = dirty;
    }

    public void setDisableMe(boolean disableMe) {
        this.disableMe = disableMe;
    }

    void setDisabledBackground() {
        setBackgroundResource(R.drawable.bg_border_on_bottom_disabled);
    }

    /**
     * Only stores the flag; View.setEnabled is not called, so children are enabled or disabled
     * only through enableFields.
     */
    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setEntityId(String mEntityId) {
        this.mEntityId = mEntityId;
    }

    public void setEntityKey(String entityKey) {
        this.entityKey = entityKey;
    }

    public void setEntityNamePrefix(boolean show) {
        this.showEntityPrefix = show;
    }

    public void setEntityObjId(String entityObjId) {
        this.entityObjId = entityObjId;
    }

    /**
     * Set a event listener for value changed
     *
     * @param entityValueChangeListener Interface as param :IEntityValueChangeListener
     */
    public void setEntityValueChangeListener(IEntityValueChangeListener entityValueChangeListener) {
        this.entityValueChangeListener = entityValueChangeListener;

    }

    public void setExtraDetails(Map<String, Object> extraDetails) {
        this.extraDetails = extraDetails;
    }

    void setFieldBarcodeScannerOnly(View editText) {
        editText.setFocusable(false);
        editText.setLongClickable(false);
        editText.setOnClickListener(view -> LogService.toast(getContext(), getContext().getString(R.string.must_use_barcode_scanner)));

    }

    /**
     * The raw enabled flag is stored, while the widgets get enabled && entity editable when
     * enabledOnViewMode is set. For example, enabled=true on an entity that is not editable gives
     * enableFields(false). disableMe is applied last and overrides both cases.
     */
    public void setFieldEnabled(boolean enabled, boolean enabledOnViewMode) {
        this.enabled = enabled;

        if (enabledOnViewMode)
            enableFields(enabled && getFieldEntity().getIsEditable());
        else
            enableFields(enabled);

        if (disableMe) {
            enableFields(false);
        }
    }

    /**
     * Keeps fieldKey consistent with the new entity; the title is not rebuilt here.
     */
    public void setFieldEntity(IFieldEntity fieldEntity) {
        this.fieldEntity = fieldEntity;
        fieldKey = fieldEntity.getKey();
    }

    /**
     * A null value is ignored completely, so the listener is not notified. If setValue throws, for
     * example on a value of the wrong type, the error is logged, but the value is still stored and
     * the listener is still notified. updateUIValue runs only for database loads.
     */
    public void setFieldValue(IFieldValue fieldValue, boolean fromDB) {
        if (fieldValue == null)
            return;

        this.fieldValue = fieldValue;
        try {
            setValue((T) fieldValue.getValue());
        } catch (Exception e) {
            LogService.err(TAG, "Could not set value " + e.getMessage());
        }
        if (fromDB) {
            updateUIValue();
        }
        if (entityValueChangeListener != null) {
            entityValueChangeListener.onEntityValueChanged(this, fieldValue);
        }
    }

    public void setFieldValue(IFieldValue fieldValue, boolean fromDB, boolean dirty, boolean filter) {
        setFieldValue(fieldValue, fromDB, filter);
        // The explicit dirty flag is applied after the value, so it overrides whatever setting the
        // value did to isDirty.
        setDirty(dirty);
    }

    public void setFieldValue(IFieldValue fieldValue, boolean fromDB, boolean filter) {
        setFieldValue(fieldValue, fromDB);
        if (!isDirty)
            setDirty(false);
    }

    public void setFilteredByDameValueForFieldWithId(Integer filteredByDameValueForFieldWithId) {
        this.filteredByDameValueForFieldWithId = filteredByDameValueForFieldWithId;
    }

    public void setFilteredListIds(List<String> filteredListIds) {
        this.filteredListIds = filteredListIds;
    }

    public void setIsOpenField(boolean isOpenField) {
        this.isOpenField = isOpenField;
    }

    public void setIsRequired(boolean isRequired) {
        this.isRequired = isRequired;
        // Updates the label right away, so title must already exist.
        refreshTitleRequired();
    }

    public void setListColorCoding(List<ColorCoding> listColorCoding) {
        this.listColorCoding = listColorCoding;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        // Locking disables the widgets. Unlocking re-applies only the stored enabled flag; entity
        // editability and disableMe are not checked again here.
        if (locked)
            enableFields(false);
        else enableFields(enabled);
    }


    public void setMultiLine() {

    }

    public void setMultiLineField() {
        {
            //Let the title and its parent grow to fit multiple lines
            ((View) title.getParent()).getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            ((View) title.getParent()).setMinimumHeight((int) getResources().getDimension(R.dimen.fv_height));
            title.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

            // Up to 10 lines are shown. The single length filter replaces any filters the title
            // had before and allows very long text.
            title.setMaxLines(10);
            title.setSingleLine(false);
            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(100000);
            title.setFilters(FilterArray);
        }
    }

    public void setOnValueChangedListener(OnValueChanged onValueChangedListener) {
        this.onValueChangedListener = onValueChangedListener;
    }

    public void setOnfieldValueChangedListener(IFieldValueChanged listener, String formKey) {

    }

    /**
     * Update the visibility of the elements depending on the permission level.
     */
    protected abstract void updateElementsVisibility();

    public void setParentField(Map<String, String> parentField) {
        this.parentField = parentField;
    }

    /**
     * Set the background depending on whether the field can be accessed.
     */
    void setPermissionBackground(boolean hasAccess) {

        // With access: a user color alone is used directly. A user color plus a coding list uses
        // the matched color, or falls back to the user color. A coding list alone uses the matched
        // color, or "white". Neither gives the normal bordered background. The fallback is written
        // back into colorCodingColor, so it persists until changeBackgroundColor runs again.
        if (hasAccess) {
            if (!TextUtils.isEmpty(getUserWebChosenColor()) && CollectionUtils.isNullOrEmpty(getListColorCoding())) {
                setBackgroundColor(Color.parseColor(getUserWebChosenColor()));
            } else if (!TextUtils.isEmpty(getUserWebChosenColor()) && !CollectionUtils.isNullOrEmpty(getListColorCoding())) {
                //not sure how to set the color,match name to value or override the color
                colorCodingColor = TextUtils.isEmpty(colorCodingColor) ? getUserWebChosenColor() : colorCodingColor;
                setBackgroundColor(Color.parseColor(colorCodingColor));
            } else if (TextUtils.isEmpty(getUserWebChosenColor()) && !CollectionUtils.isNullOrEmpty(getListColorCoding())) {
                colorCodingColor = TextUtils.isEmpty(colorCodingColor) ? "white" : colorCodingColor;
                setBackgroundColor(Color.parseColor(colorCodingColor));
            } else if (TextUtils.isEmpty(getUserWebChosenColor()) && CollectionUtils.isNullOrEmpty(getListColorCoding())) {
                setBackgroundEnabled();
            }
        } else {
            // Without access the same order applies, except that a coding list with no matched
            // color, or no colors at all, shows the disabled background.
            if (!TextUtils.isEmpty(getUserWebChosenColor()) && CollectionUtils.isNullOrEmpty(getListColorCoding())) {
                setBackgroundColor(Color.parseColor(getUserWebChosenColor()));
            } else if (!TextUtils.isEmpty(getUserWebChosenColor()) && !CollectionUtils.isNullOrEmpty(getListColorCoding())) {
                //not sure how to set the color,match name to value or override the color
                colorCodingColor = TextUtils.isEmpty(colorCodingColor) ? getUserWebChosenColor() : colorCodingColor;
                setBackgroundColor(Color.parseColor(colorCodingColor));
            } else if (TextUtils.isEmpty(getUserWebChosenColor()) && !CollectionUtils.isNullOrEmpty(getListColorCoding())) {
                if (TextUtils.isEmpty(colorCodingColor)) {
                    setDisabledBackground();
                } else {
                    setBackgroundColor(Color.parseColor(colorCodingColor));
                }
            } else {
                setDisabledBackground();
            }
        }
    }

    @Override
    public void setPermissionLevel(IFieldPermission.FieldPermissionLevel permissionLevel) {
        fieldPermissionLevel = permissionLevel;
        // The subclass updates its elements right after the level changes, so the level must be
        // set before they can reflect it.
        updateElementsVisibility();
    }

    public abstract void updateUIValue();

    /**
     * Set the field editable or not
     */
    public void setReadOnly(boolean readOnly, FieldPermissionLevel permissionLevel) {

        // CAN_VIEW disables and locks whatever readOnly says, while CAN_EDIT follows readOnly. Any
        // other level, or null, leaves the state unchanged.
        if (permissionLevel == FieldPermissionLevel.CAN_VIEW) {
            setEnabled(false);
            setLocked(true);
        } else if (permissionLevel == FieldPermissionLevel.CAN_EDIT) {
            setEnabled(!readOnly);
            setLocked(readOnly);
        }

    }

    protected void setReadonly(Boolean readonly) {
        // Changes only the flag, with no call to enableFields; a null argument fails on unboxing.
        enabled = !readonly;
    }

    public void setShowOnAllStatuses(Boolean showOnAllStatuses) {
        this.showOnAllStatuses = showOnAllStatuses;
    }

    public void setShowOnStatusIds(ArrayList<String> showOnStatusIds) {
        this.showOnStatusIds = showOnStatusIds;
    }

    protected void setTitleColorBasedOnBackground() {
        // White text on a dark user-chosen background, gray otherwise.
        if (FieldUIUtils.isColorDark(getUserWebChosenColor())) {
            title.setTextColor(Color.WHITE);
        } else {
            title.setTextColor(getResources().getColor(R.color.gray_1));

        }
    }

    void setType(String type) {
        this.type = type;
    }

    public void setUiValue(String uiValue) {
        this.uiValue = uiValue;
    }

    public void setUserWebChosenColor(String userWebChosenColor) {
        this.userWebChosenColor = userWebChosenColor;
    }

    /**
     * Check if this value can be updated with the new value.
     *
     * @param newValue The newValue of the field.
     */
    public abstract void updateFieldValue(T newValue);

    protected void showBarcodeScanOnlyError() {
        LogService.toast(getContext(), getContext().getString(R.string.must_use_barcode_scanner));
    }

    @Override
    public String toString() {
        return "FieldView{" +
                "fieldValue=" + fieldValue +
                ", titleVal='" + titleVal + '\'' +
                ", mEntityId='" + mEntityId + '\'' +
                ", fieldKey='" + fieldKey + '\'' +
                ", entityKey='" + entityKey + '\'' +
                ", entityObjId='" + entityObjId + '\'' +
                ", type='" + type + '\'' +
                '}';
    }

    void updateScannedValue(String uiValue) {
        // In this class a scanned value only marks the field dirty; the scanned text is not
        // applied here.
        setDirty(true);
    }

    public void setDefaultValue() {
    }


    public void setLongDescription() {
    }

    public void postInitField() {

    }

    public void onFieldValuesAddedFinish() {

    }

    protected abstract void enableFields(boolean enabled);

    protected abstract IFieldValidator getValidator();

    public void setFieldChangedListener() {

    }

    public enum SpanStyle {
        REQUIRED
    }

    public interface OnValueChanged {
        void onValueChanged();
    }

}
