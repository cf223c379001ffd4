/*
 * Shows a status picker for an entity. initializeFields finds the source entity id from the
 * container, or from the action container if that lookup throws, and asks StatusPresenter for its
 * statuses. The asynchronous result goes through setStatusList, which narrows the list by
 * filteredListIds, drops a current value that is not in it, and applies the entity's default
 * status when the field is not inside an action. Tapping the row opens a picker whose positions
 * index statusList directly, so statusList must stay unchanged between building the dialog and a
 * selection. A selection goes through updateFieldValue into a ReferenceIdFieldValue, marks the
 * field dirty and posts the new ReferenceId on the default EventBus.
 */
package com.drarovo.ui.widgets.fields;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarovo.R;
import com.drarovo.core.fields.values.ReferenceIdFieldValue;
import com.drarovo.presenters.StatusPresenter;
import com.drarovo.sdk.constants.CategoryFieldTypes;
import com.drarovo.sdk.data.dao.Entity;
import com.drarovo.sdk.data.dao.Field;
import com.drarovo.sdk.data.dao.Status;
import com.drarovo.sdk.data.dto.ChangeEntityObjectField;
import com.drarovo.sdk.data.dto.ReferenceId;
import com.drarovo.sdk.util.LogService;
import com.drarovo.ui.ActionManager;
import com.drarovo.ui.EntityManager;
import com.drarovo.ui.widgets.containers.ActionUIContainer;
import com.drarovo.ui.widgets.fields.interfaces.IFieldEntity;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValidator;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValue;
import com.drarovo.ui.widgets.fields.validators.StatusValidator;
import com.drarovo.utils.CollectionUtils;
import com.drarovo.utils.DialogFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class StatusField extends FieldView<Status>
{
	/**
	 * Written from the presenter callback and read when the picker opens; its order is the order
	 * of the picker options.
	 */
	protected volatile List<Status> statusList;

	protected TextView selectOptions;

	/**
	 * Key for the status id in the entity's default-status map.
	 */
	private static final String DEFAULT_STATUS_ID_MAP = "id";

	/**
	 * Key for the status name in the same default-status map.
	 */
	private static final String DEFAULT_STATUS_NAME_MAP = "name";

	private ImageView rightArrow;
	/**
	 * Current selection; after the first setFieldValue it may be a bare Status holding only the id
	 * and display name taken from a ReferenceId.
	 */
	private Status value;
	private RelativeLayout relativeParent;


	public StatusField(Context context, IFieldEntity fieldEntity)
	{
		super(context, fieldEntity);
	}

	public StatusField(Context context, IFieldEntity fieldEntity, AttributeSet attrs)
	{
		super(context, fieldEntity, attrs);
	}

	public StatusField(Context context, IFieldEntity fieldEntity, AttributeSet attrs, int defStyle)
	{
		super(context, fieldEntity, attrs, defStyle);
	}

	public StatusField(Context context, IFieldEntity fieldEntity, boolean isActionField, boolean multiline)
	{
		super(context, fieldEntity, isActionField, multiline);
	}

	public StatusField(Context context, IFieldEntity fieldEntity, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		super(context, fieldEntity, attrs, defStyleAttr, defStyleRes);
	}



	/**
	 * True only when the entity has a field under this key whose type string equals the
	 * StatusField return type; a null key or entity id, or no such field, gives false.
	 */
	private boolean checkIfStatusFiledPresent(String key, String entityId)
	{
		if (key != null && entityId != null)
		{
		Field field =	EntityManager.getField(entityId,key);
			if(field!=null)
			{
				return field.getType().contentEquals(CategoryFieldTypes.FIELD_RETURN_TYPE.StatusField.toString());
			}
		}

		return false;
	}

	/**
	 * Null is never posted; the two overloads let a cast choose whether a ReferenceId or a Status
	 * goes on the bus.
	 */
	private void sendEventBusEvent(ReferenceId value)
	{
		if (value != null)
		{
			EventBus.getDefault().post(value);
		}
	}

	private void sendEventBusEvent(Status value)
	{
		if (value != null)
		{
			EventBus.getDefault().post(value);
		}
	}

	/**
	 * Use to refresh list of dependent fields
	 */
	protected void refreshUI()
	{

	}

	/*
	 * filters statusList by the ids in filteredListIds
     */

	private void filterStatusList()
	{
      // Keeps each status whose id matches any filter id, ignoring case, in statusList order. The
      // empty check runs after every status rather than after the loop, and the for-each keeps
      // walking the list it started with even when statusList is reassigned.
      List<Status> newStatusList=new ArrayList<>();
		for(Status status:statusList)
		{
			for(String idFiltered:filteredListIds)
			{
				if(status.getId().equalsIgnoreCase(idFiltered))
				{
					newStatusList.add(status);
					break;
				}
			}


			// While nothing has matched, statusList is replaced by the entity's statuses filtered
			// by exact id, or by the entity's full list when there are no filter ids. For statuses
			// [A, B] and filter [b]: after A the replacement runs; after B the list becomes [B].
			if(CollectionUtils.isNullOrEmpty(newStatusList))
			{
				// With no entityKey the replacement list is empty.
				List<Status> statusListt = (entityKey != null) ? EntityManager.getStatusListByEntity(EntityManager.getEntityByKey(entityKey).getId()) : new ArrayList<>();
				if(!CollectionUtils.isNullOrEmpty(filteredListIds))
				{  statusList = showFilteredStausesFieldTag(filteredListIds);

				}
				else
				statusList = (entityKey != null) ? EntityManager.getStatusListByEntity(EntityManager.getEntityByKey(entityKey).getId()) : new ArrayList<>();
			}
			else
			{
				statusList=newStatusList;
			}
		}
	}
	/**
	 * Output follows the order of ids, not of list, and matching is exact and case-sensitive; for
	 * list [1, 2, 3] and ids [3, 1] the result is [3, 1]. An empty ids list returns the input list
	 * itself.
	 */
	private List<Status> generateStatusListBasedOnFilterString(List<Status> list, List<String> ids)
	{
		if (ids.size() > 0)
		{
			List<Status> statusList = new ArrayList<>();
			for (String id : ids)
			{
				for (Status status : list)
				{
					if (status.getId().contentEquals(id))
					{
						statusList.add(status);
					}
				}
			}
			return statusList;
		}
		return list;
	}

	@Override
	protected void enableFields(boolean isEnable)
	{
		super.setEnabled(isEnable);
		selectOptions.setEnabled(isEnable);

		// Text colour is applied only when a status name is shown.
		if(!selectOptions.getText().toString().isEmpty())
		selectOptions.setTextColor(getTextFieldColor(isEnable));

		if(isEnable){
			// The arrow is visible only while the field is editable, and the background colour is
			// refreshed from the selected status id.
			rightArrow.setVisibility(VISIBLE);
			if(value!=null)
			{changeBackgroundColor(value.getId());}

		}
		else
		{
			rightArrow.setVisibility(GONE);
		}
		setPermissionBackground(isEnable);
	}

	protected String[] getOptionList()
	{
		// A null list gives no options, so showDialogOptions returns without opening a dialog.
		if (statusList == null)
		{
			return new String[0];
		}

		List<String> optionsList = new ArrayList<String>();
		// Names are added in statusList order, so option i in the dialog is statusList.get(i).
		for (int i = 0; i < statusList.size(); i++)
		{
			optionsList.add(statusList.get(i).getName());
		}

		return optionsList.toArray(new String[0]);
	}

	/**
	 * gives validator for checking if field is valid or not
	 */
	@Override
	public IFieldValidator getValidator()
	{
		return new StatusValidator();
	}

	/**
	 * method check field value and returning value as string
	 */
	@Override
	public String getValueAsString()
	{
		if (value != null)
		{
			// Gives the status id, not its display name.
			return value.getId();
		}
		else
		{
			return null;
		}
	}

	@Override
	void initUI()
	{
		View statusField = View.inflate(getContext(), R.layout.ifields_status_field, this);
		title = (TextView) statusField.findViewById(R.id.title);
		selectOptions = (TextView) statusField.findViewById(R.id.select_options);
		relativeParent = (RelativeLayout) statusField.findViewById(R.id.relative_parent);
		// The whole row, not only the text, opens the picker.
		relativeParent.setOnClickListener((v)->showDialogOptions());
		rightArrow = (ImageView) statusField.findViewById(R.id.right_arrow);
	}

	@Override
	public void initializeFields()
	{

		createTitle(title);
		String sourceEntityId = null;
		try
		{
			 // getContainer may throw here; the action container is then tried, and if neither
			 // gives an id no statuses are loaded.
			 sourceEntityId = getContainer().getEntitySourceId();
		}
		catch (Exception ex)
		{
			LogService.err(FieldView.class.getSimpleName(), Arrays.toString(ex.getStackTrace()));


			if (getActionUIContainer() != null)
				sourceEntityId = getActionUIContainer().getEntitySourceId();
		}

		if (sourceEntityId != null) {
			// sourceEntityId is reassigned in the catch block, so it is not effectively final and
			// the lambda captures this copy instead.
			final String temp = sourceEntityId;
			StatusPresenter.getStatuses(this.getContext(),sourceEntityId,statuses -> {
				// Inside an action, the statuses are first narrowed by that action's change
				// settings.
				if(getActionUIContainer() == null)
					setStatusList(statuses, temp);
				else
					setStatusList(showOnlyFilteredListIds(statuses), temp);

				refreshUI();
			});

		}
		// Runs at once, without waiting for the statuses to arrive.
		setMultiLineField();
	}

	@Override
	public void onFieldValuesAddedFinish()
	{
		super.onFieldValuesAddedFinish();
		// Announces the loaded value once the base class has added all field values; the Status
		// overload is used, so subscribers receive a Status here rather than a ReferenceId.
		sendEventBusEvent(value);
	}

	/**
	 * is automatically called
	 */
	@Override
	public void setFieldValue(IFieldValue abstractFieldValue, boolean fromDB)
	{
		if (abstractFieldValue == null)
			return;

		// Assumes the value holds a ReferenceId; any other type throws ClassCastException.
		ReferenceId tempId = (ReferenceId) abstractFieldValue.getValue();

		// The first value is built directly from the ReferenceId. Later values replace it only
		// with a statusList entry whose id matches, ignoring case, where the last match wins; an
		// unknown id keeps the old value.
		if(this.value == null) {
			if (tempId != null && tempId.id != null) {
				Status status = new Status();
				status.setId(tempId.id);
				status.setName(tempId.displayName);
				this.value = status;
			}
		}
		else
		{
			if(tempId != null && tempId.id != null && statusList!=null)
			{
				for(Status currentStatus: statusList){
					if(currentStatus.getId() != null && currentStatus.getId().equalsIgnoreCase(tempId.id))
						this.value = currentStatus;
				}
			}
		}

		setValue(value);
		// A field that is already dirty stays dirty; a clean one is set clean again.
		if(!this.isDirty)
			setDirty(false);
	}

	@Override
	public void setUiValue(String uiValue)
	{
		// Only stores the string; the displayed selection is not changed.
		this.uiValue = uiValue;
	}

	protected void showDialogOptions()
	{
		// Returns silently when the field is disabled or has no options.
		if (!enabled)
			return;

		ArrayList<String> optionsList = new ArrayList(Arrays.asList(getOptionList()));
		if(optionsList.isEmpty()){
			return;
		}

		DialogFactory.showArrayListPickerWithClearButton(getContext(), optionsList, getContext().getResources().getString(R.string.status_dialog_title), new DialogFactory.OnListItemSelectedWithClear()
		{
			@Override
			public void onItemSelected(int position, String value)
			{
				selectOptions.setText(value);
				// Position maps straight into statusList because the options came from
				// getOptionList in the same order.
				updateFieldValue(statusList.get(position));
				// The posted ReferenceId carries only the id.
				sendEventBusEvent(getReferenceId());
			}

			@Override
			public void onClear()
			{
				// Only the value is cleared; the stored field value and the dirty flag are
				// untouched, and sendEventBusEvent drops the null, so nothing is posted.
				setValue(null);
				selectOptions.setText("");
				sendEventBusEvent((ReferenceId) null);
			}
		});
	}

	@Override
	public void updateElementsVisibility()
	{
		switch (getPermissionLevel())
		{
		// View-only access also clears the dirty flag; any other level leaves the field as it is.
		case CAN_VIEW:
			enableFields(false);
			setDirty(false);
			break;
		case CAN_EDIT:
			enableFields(true);
			break;
		default:
			break;
		}
	}

	@Override
	public void updateUIValue()
	{
		Log.e("checkZy",""+value);
		if (getValue() != null)
		{
			// An empty name shows blank text; a null value leaves the previous text in place.
			selectOptions.setText((!TextUtils.isEmpty(getValue().getName())) ? getValue().getName() : "");
		}


		if(value!=null)
		{changeBackgroundColor(value.getId());}
		setPermissionBackground(enabled);
	}

	@Override
	public Status getValue()
	{
		return value;
	}

	@Override
	public void setValue(Status value)
	{
		this.value = value;
	}

	private ReferenceId getReferenceId()
	{
		if(value == null)
			return null;

		ReferenceId rez = new ReferenceId();
		rez.id = value.getId();
		return rez;
	}

	@Override
	public void updateFieldValue(Status newValue)
	{
		value = newValue;

		// create or update the field value for the status field
		if (getFieldValue() == null)
			setFieldValue(new ReferenceIdFieldValue(getReferenceId()), false);
		else
			getFieldValue().setValue(getReferenceId());

		updateUIValue();
		setDirty(true);
	}

	private String getCurrentActionIDFromActionContainer()
	{
		if (getActionUIContainer() != null)
		{
			// Assumes the action container is an ActionUIContainer; any other type throws
			// ClassCastException.
			return ((ActionUIContainer) getActionUIContainer()).getAction().getId();
		}
		return null;
	}

	private void setStatusList(List<Status> statusList, String sourceEntityId)
	{
		// The field is assigned before filtering, and filtering may replace it. The checks below
		// use the parameter, which hides the field, so they see the list as passed in.
		this.statusList = statusList;

		if(filteredListIds!=null&&filteredListIds.size()>0)
		filterStatusList();

		// Check if list of statuses
		if(statusList != null && !statusList.isEmpty()
				// and actual value
				&& getValue() != null)
		{
			// check whether the actual value is in the list
			boolean contained = false;

			// Ids are compared ignoring case, so a value "abc" counts as contained when the list
			// holds "ABC".
			for(Status status : statusList)
			{
				if(status.getId().equalsIgnoreCase(getValue().getId()))
				{
					contained = true;
				}
			}

			// Check if it was already contained
			if(!contained)
			{
				// If it was not OK, change state to first element of the array
				setValue(statusList.get(0));
			}
		}

		// Shows the kept or replaced value before any default is applied.
		updateUIValue();

		// Defaults apply only outside actions. Any failure, such as a missing entity or a
		// non-numeric id, is logged and otherwise ignored.
		try
		{
			// if this field is not in an action, set default status value
			if (getActionUIContainer() == null)
				setDefaultStatus(sourceEntityId);
		}
		catch (Exception exc)
		{
			LogService.log(FieldView.class.getSimpleName(), "An exception occured while trying to set default status :(  " + exc.getMessage());
		}
	}

	private void setDefaultStatus(String entityId)
	{
		Entity entity = EntityManager.getEntity(entityId);
		// An existing value is reapplied so that a field value object exists, and a clean field is
		// returned to clean afterwards.
		if (value != null)
		{
			boolean wasDirty = isDirty;
			updateFieldValue(value);
			if (!wasDirty)
				setDirty(false);
		}
		else if (entity.getDefaultStatus() != null && entity.getDefaultStatus().size() > 0)
		{
			// Otherwise the id and name come from the entity's default-status map.
			// Integer.parseInt requires a numeric entity id, and the default is marked dirty so it
			// counts as a change.
			String defaultStatusId = entity.getDefaultStatus().get(DEFAULT_STATUS_ID_MAP);
			String defaultStatusName = entity.getDefaultStatus().get(DEFAULT_STATUS_NAME_MAP);
			updateFieldValue(new Status((long) 0, defaultStatusId, defaultStatusName, Integer.parseInt(entityId)));
			// Now set the field is dirty
			setDirty(true);
		}
	}

	private List<Status> showOnlyFilteredListIds(List<Status> statusess)
	{
		// Among the action's change-entity fields, only those whose key names a StatusField count.
		// The first of these with no filter list returns the input unchanged; otherwise the last
		// one's filter ids and entity win.
		List<Status> status = statusess;
		String actionId = getCurrentActionIDFromActionContainer();
		String sourceEntityId = getActionUIContainer().getEntitySourceId();
			if (!CollectionUtils.isNullOrEmpty(ActionManager.getActionForId(actionId).getChangeEntityObjectField()))
			{
				List<ChangeEntityObjectField> changeEntityObjectField = ActionManager.getActionForId(actionId).getChangeEntityObjectField();
				List<String> filterIds = new ArrayList<>();
				String statusEntityId = "";

				 for(ChangeEntityObjectField changeentityObj:changeEntityObjectField )
				{
					if(checkIfStatusFiledPresent(changeentityObj.getKey(),changeentityObj.getEntity().getId()))
					{
						statusEntityId = changeentityObj.getEntity().getId();

							List<String> statusFilterList =changeentityObj.getFilteredListIds();
						//no filter list: return the given statuses unchanged
						if (CollectionUtils.isNullOrEmpty(statusFilterList))
						{
							return status;
						}
						filterIds = changeentityObj.getFilteredListIds();
					}
				}

				// Statuses are reloaded from the matched entity, or from the source entity when
				// none matched. With no match, filterIds is empty and the source entity's full
				// list comes back instead of the input list.
				status = generateStatusListBasedOnFilterString(EntityManager.getStatusListByEntity(!TextUtils.isEmpty(statusEntityId) ? statusEntityId : sourceEntityId), filterIds);
			}

		return status;
	}

	private List<Status> showFilteredStausesFieldTag(List<String> filteredIds)
	{
		 // Matches ids exactly and keeps the entity's order; an id repeated in filteredIds adds
		 // its status twice. A null entityKey gives an empty result.
		 List<Status> statusess= (entityKey != null) ? EntityManager.getStatusListByEntity(EntityManager.getEntityByKey(entityKey).getId()) : new ArrayList<>();
		List<Status> statusList= new ArrayList<Status>();
		for(Status status:statusess)
		{
			for(String idFiltered:filteredIds)
			{
				if(status.getId().contentEquals(idFiltered))
				{
               statusList.add(status);
				}
			}
		}

		return statusList;
	}

}
