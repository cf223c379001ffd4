/*
 * Form container for an asset's depreciation data: it copies service date, original cost, period
 * of life, salvage value and stop-depreciation values from an EntityObject into its fields. It
 * also keeps the stop-date field hidden until the stop toggle is checked, and shows a button that
 * passes the entity's id to an IAssetDepreciation callback. setEntityObject hands the entity to
 * setValues, which does nothing until field keys exist. After filling the fields it listens for
 * edits to cost, life and salvage, and each edit, once a service date is known, opens a
 * reconfigure dialog whose two result strings are kept for callers to read back.
 */
package com.drarovo.ui.widgets.containers;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;

import com.drarovo.R;
import com.drarovo.core.utils.IValueMapper;
import com.drarovo.sdk.data.dao.DepreciationFormField;
import com.drarovo.sdk.data.dao.EntityObject;
import com.drarovo.sdk.util.LogService;
import com.drarovo.ui.UiTemplateData;
import com.drarovo.ui.widgets.containers.interfaces.fields.IAssetDepreciation;
import com.drarovo.ui.widgets.fields.FieldView;
import com.drarovo.ui.widgets.fields.YesNoField;
import com.drarovo.ui.widgets.fields.interfaces.IFieldPermission;
import com.drarovo.utils.DialogFactory;
import com.drarovo.utils.Util;

import java.util.Date;
import java.util.List;

public class DeprecationUIContainer extends AbstractMarketValueUIContainer
		implements FieldView.OnValueChanged {

	private static final String TAG = "DeprecationUIContainer";
	private static final String FIELD_SERVICE_DATE = "date_placed_in_service";
	private static final String FIELD_ORIGINAL_COST = "original_cost";
	private static final String FIELD_PERIOD_OF_LIFE = "period_of_life";
	private static final String FIELD_SALVAGE_VALUE = "salvage_value";

	private static final String FIELD_STOP_DEPRECIATION = "stop_depreciation";
	private static final String FIELD_DEPRECIATION_STOP_DATE = "depreciation_stop_date";
	private static final String DEPRECIATION_FLAG = "object_depreciation";

	private IAssetDepreciation assetDepreciation;
	/**
	 * Set only by setValues from the entity; while it is null, onValueChanged opens no dialog.
	 */
	private Date datePlacedInService;
	/**
	 * Both stay null until the reconfigure dialog reports a result, and each later result
	 * overwrites both.
	 */
	private String depreciationChanged = null;
	private String depreciationChangeDate = null;

	public DeprecationUIContainer(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public DeprecationUIContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DeprecationUIContainer(Context context) {
		super(context);
	}

	@Override
	List<DepreciationFormField> getContainerFields() {
		return UiTemplateData.getAllSettings().getDepreciationFormFields();
	}

	@Override
	void initializeUI() {
		label.setText(R.string.asset_depreciation);
		button.setOnClickListener(this);
		button.setText(R.string.asset_depreciation_btn);
		// Starts hidden; updateFieldsVisibility reveals it only for an entity whose depreciation
		// flag is true, so a click always has an entity to read the id from.
		button.setVisibility(View.GONE);

	}

	@Override
	public void onClick(View v) {
		// With no listener registered a click does nothing.
		if (assetDepreciation != null) {
			assetDepreciation.onAssetDepreciation(this, getEntityObject()
					.getId());
		}
	}

	@Override
	protected void onFieldsAdded() {
		// setCheckChangedListener casts the stop field's view to YesNoField, so any failure there
		// is logged and caught so that the column limits below are still removed.
		try {
			setCheckChangedListener();
		} catch (Exception e) {
			LogService.err(TAG, e.getMessage());
		}
		removeFieldLimits();
	}

	private void removeFieldLimits() {
		removeFieldColumnsLimit(FIELD_SERVICE_DATE);
		removeFieldColumnsLimit(FIELD_ORIGINAL_COST);
		removeFieldColumnsLimit(FIELD_PERIOD_OF_LIFE);
		removeFieldColumnsLimit(FIELD_SALVAGE_VALUE);
		removeFieldColumnsLimit(FIELD_DEPRECIATION_STOP_DATE);
		removeFieldColumnsLimit(FIELD_STOP_DEPRECIATION);
	}

	/**
	 * Enables the stop toggle only when an entity is already set and hides the stop date;
	 * setValues later enables the toggle and shows the date when the entity carries one.
	 */
	private void setCheckChangedListener() {
		((YesNoField) getFielView(FIELD_STOP_DEPRECIATION))
				.enableFields(getEntityObject() != null);
		// The stop date field is only shown while "stop depreciation" is checked
		((YesNoField) getFielView(FIELD_STOP_DEPRECIATION)).setCheckChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							getFieldView(FIELD_DEPRECIATION_STOP_DATE).setVisibility(VISIBLE);
						} else {
							getFieldView(FIELD_DEPRECIATION_STOP_DATE).setVisibility(GONE);
						}
					}
				});
		getFielView(FIELD_DEPRECIATION_STOP_DATE).setVisibility(GONE);
	}

	/**
	 * Runs at the end of setValues, after the fields are filled; the service date field is not
	 * watched, and any field whose view is missing is skipped.
	 */
	private void setFieldChangeListener() {
		try {
			if (getFieldView(FIELD_SALVAGE_VALUE) != null) {
				getFieldView(FIELD_SALVAGE_VALUE).setOnValueChangedListener(this);
			}
			if (getFieldView(FIELD_PERIOD_OF_LIFE) != null) {
				getFieldView(FIELD_PERIOD_OF_LIFE).setOnValueChangedListener(this);
			}
			if (getFieldView(FIELD_ORIGINAL_COST) != null) {
				getFieldView(FIELD_ORIGINAL_COST).setOnValueChangedListener(this);
			}
		} catch (Exception e) {
			LogService.err(TAG, e.getMessage());
		}

	}

	public IAssetDepreciation getAssetDepreciation() {
		return assetDepreciation;
	}

	public void setAssetDepreciation(IAssetDepreciation assetDepreciation) {
		this.assetDepreciation = assetDepreciation;
	}

	@Override
	public void setEntityObject(final EntityObject entityObject) {
		super.setEntityObject(entityObject);
		setValues(entityObject);
	}

	@Override
	protected void setValues(EntityObject entity) {

		// Fields are built only when the toggle is first checked, and that fills them then.
		if (entity == null || getFieldKeys().isEmpty()) {
			return;
		}

		// Enabled for any entity first; the permission check below may lock it again, but only
		// when the entity has a stop value.
		if (getFielView(FIELD_STOP_DEPRECIATION) != null) {
			((YesNoField) getFielView(FIELD_STOP_DEPRECIATION)).enableFields(true);
		}

		if (entity.getDatePlacedInService() != null) {
			setFieldValue(FIELD_SERVICE_DATE, IValueMapper.getFieldValue(
					getFieldType(FIELD_SERVICE_DATE),
					entity.getDatePlacedInService()));
			// Kept as the starting date for the reconfigure dialog in onValueChanged.
			this.datePlacedInService = entity.getDatePlacedInService();
		}

		if (entity.getOriginalCost() != null) {
			setFieldValue(FIELD_ORIGINAL_COST, IValueMapper.getFieldValue(
					getFieldType(FIELD_ORIGINAL_COST),
					entity.getOriginalCost()));
		}

		if (entity.getPeriodOfLife() != null) {
			setFieldValue(FIELD_PERIOD_OF_LIFE, IValueMapper.getFieldValue(
					getFieldType(FIELD_PERIOD_OF_LIFE),
					entity.getPeriodOfLife()));
		}

		if (entity.getSalvageValue() != null) {
			setFieldValue(FIELD_SALVAGE_VALUE, IValueMapper.getFieldValue(
					getFieldType(FIELD_SALVAGE_VALUE),
					entity.getSalvageValue()));
		}

		if (entity.getStopDepreciation() != null) {
			setFieldValue(FIELD_STOP_DEPRECIATION, IValueMapper.getFieldValue(
					getFieldType(FIELD_STOP_DEPRECIATION),
					entity.getStopDepreciation()));

			// View-only permission or a disabled container locks the toggle, CAN_EDIT unlocks it,
			// and any other level keeps the state set above.
			if (permissionLevel == IFieldPermission.FieldPermissionLevel.CAN_VIEW || !isEnabled()) {
				((YesNoField) getFielView(FIELD_STOP_DEPRECIATION)).enableFields(false);
			} else if (permissionLevel == IFieldPermission.FieldPermissionLevel.CAN_EDIT) {
				((YesNoField) getFielView(FIELD_STOP_DEPRECIATION)).enableFields(true);
			}
		}

		if (entity.getStopDepreciationDate() != null) {
			setFieldValue(FIELD_DEPRECIATION_STOP_DATE,
					IValueMapper.getFieldValue(
							getFieldType(FIELD_DEPRECIATION_STOP_DATE),
							entity.getStopDepreciationDate()));
			// A stored stop date makes the date field visible whatever value the toggle holds.
			getFieldView(FIELD_DEPRECIATION_STOP_DATE).setVisibility(VISIBLE);
		}

		setFieldChangeListener();

	}

	@Override
	public String getType() {
		return "depreciation_containers";
	}

	@Override
	protected void updateFieldsVisibility() {
		// An entity not marked for depreciation leaves the button and toggle as they are.
		if (getEntityObject() != null && getEntityObject().getDepreciation()) {
			button.setVisibility(View.VISIBLE);
			toggle.setChecked(true);
		}
	}

	@Override
	protected String getFlag() {
		return DEPRECIATION_FLAG;
	}

	public String getDepreciationChange() {
		return depreciationChanged;
	}

	public String getDepreciationChangeDate() {
		return depreciationChangeDate;
	}

	@Override
	public void onValueChanged() {
		// Without a loaded service date an edit is accepted silently, with no dialog.
		if (datePlacedInService == null) {
			return;
		}
		DialogFactory.showDepreciationReconfigureDialog(getContext(),
				datePlacedInService, new IMidDepreciation() {
					@Override
					public void onMidDepreciationResult(
							String depreciationChanged,
							String depreciationChangeDate) {
						// Qualified with the outer class because the callback parameters shadow
						// the fields of the same name.
						DeprecationUIContainer.this.depreciationChanged = depreciationChanged;
						DeprecationUIContainer.this.depreciationChangeDate = depreciationChangeDate;
					}
				});
		// Hide the keyboard once the dialog has been shown
		Handler handler = new Handler();
		// The Handler is bound to the calling thread's looper; each value change posts its own
		// keyboard hide, run one second (1000 ms) later.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Util.hideSoftKeyboard(getContext());
			}
		}, 1000);
	}

	/**
	 * Callback through which the reconfigure dialog returns its two strings; onValueChanged stores
	 * them for getDepreciationChange and getDepreciationChangeDate.
	 */
	public interface IMidDepreciation {
		void onMidDepreciationResult(String depreciationChanged,
				String depreciationChangeDate);
	}
}
