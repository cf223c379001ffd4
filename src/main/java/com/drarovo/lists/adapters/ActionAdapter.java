/*
 * Builds and renders the entries of an entity's action menu as a list adapter. The constructor
 * reads a Bundle and uses the CURRENT_FRAGMENT value to choose the embedded or the full build
 * path. That path fills actionsList with a header placeholder at index 0, then local entries
 * (attachments, lock, archive, email, delete, replicate, calendar, map) and backend actions from
 * FILTERED_ACTIONS. A secondary backend action becomes a return variant while the current entity
 * object still has unreturned objects. getView shows index 0 as a header with the entity name and
 * image, shows each later index as an uppercased title greyed when disabled, and routes clicks to
 * the hosting Context.
 */
package com.drarovo.lists.adapters;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarovo.R;
import com.drarovo.data.exception.InvalidUserSessionException;
import com.drarovo.fragments.base.EntityDetailBaseFragment;
import com.drarovo.fragments.embedded.EmbeddedGroupDetailFragment;
import com.drarovo.lists.adapters.common.GeneralViewHolder;
import com.drarovo.sdk.data.dao.Action;
import com.drarovo.sdk.data.dao.ActionObjectTotal;
import com.drarovo.sdk.data.dao.Entity;
import com.drarovo.sdk.data.dao.EntityObject;
import com.drarovo.sdk.data.gson.GsonActionPermissions;
import com.drarovo.sdk.data.gson.GsonGroupActionItem;
import com.drarovo.sdk.util.LogService;
import com.drarovo.ui.ActionManager;
import com.drarovo.ui.EntityManager;
import com.drarovo.ui.UiTemplateData;
import com.drarovo.utils.CollectionUtils;
import com.drarovo.utils.CustomOnClickListener;
import com.drarovo.utils.PermissionUtil;
import com.drarovo.utils.PermissionUtil.ATTACHEMENT_PERMISSION_TYPE;
import com.drarovo.utils.PermissionUtil.EntityPages;
import com.drarovo.utils.Util;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ActionAdapter extends BaseAdapter {
	
	/**
	 * Bundle keys read by the build paths and by setImageIcon; callers must store values under
	 * these exact strings, which for the archived and locked flags differ from the constant names.
	 */
	public static final String ENTITY_ID = "ENTITY_ID";
	public static final String ENTITY_KEY = "ENTITY_KEY";		
	public static final String GPS_COORDS = "GPS_COORDS";
	public static final String ENTITY_NAME = "ENTITY_NAME";
	public static final String ENTITY_OBJECT_ARCHIVED = "ENTITY_ARCHIVED";
	public static final String ENTITY_OBJECT_LOCKED = "ENTITY_LOCKED";
	public static final String ACTION_IMG = "ACTION_IMG";
	public static final String ACTION_OBJECT_TOTALS = "ACTION_OBJECT_TOTALS";
	public static final String FILTERED_ACTIONS = "FILTERED_ACTIONS";
	public static final String FILTER_ACTION_BY_OBJECT_ID = "FILTER_ACTION_BY";
	
	/**
	 * Set by both build paths and used by getView and setTextColor to inflate rows and reach
	 * resources.
	 */
	LayoutInflater inflater = null;
	List<Action> actionsList;
	/**
	 * Header title shown at position 0; stays null when the bundle has no ENTITY_NAME.
	 */
	String description;
	/**
	 * Read only by the full build path; every enabled flag set afterwards is the negation of this
	 * value.
	 */
	boolean isArchived = false;
	final Context ctx;
	final Bundle bundle;
	/**
	 * Becomes true when the GPS_COORDS key is present at all, whatever value it holds, and adds
	 * the map entry.
	 */
	private boolean showLastLocation = false;
    /**
     * Per-action object counts from the bundle, matched to actions by id; null when the key is
     * absent.
     */
    private ArrayList<ActionObjectTotal> actionObjectTotals;
	/**
	 * Starts as an empty list so addBackendActionsToRightMenu loops zero times when
	 * FILTERED_ACTIONS is missing.
	 */
	private List<GsonGroupActionItem> filteredActions = Collections.emptyList();
	/**
	 * Simple class name of the fragment the menu acts on, or null; it is copied onto every built
	 * action.
	 */
	private final String applyActionToThisFragment;
	
	public String getApplyActionToThisFragment() {
		return applyActionToThisFragment;
	}
	
	public ActionAdapter(Context ctx, Bundle bundle){
		this.ctx = ctx;
		this.bundle = bundle;
		// The bundle must be non-null here, because it is read before either build path checks it.
		this.applyActionToThisFragment = bundle.getString("CURRENT_FRAGMENT", null);
		// The embedded path is chosen only on an exact match with EmbeddedGroupDetailFragment's
		// simple name.
		boolean isEmbeddedGroupAction = applyActionToThisFragment != null &&
				applyActionToThisFragment.equals(EmbeddedGroupDetailFragment.class.getSimpleName());
		if (isEmbeddedGroupAction){
			initForEmbedded();
		} else {
			init();
		}
		// Runs after the list is built so each action, including the header placeholder and return
		// variants, carries the target fragment; null entries are skipped.
		if (actionsList != null && applyActionToThisFragment != null) {
			for (Action action : actionsList) {
				if (action != null) {
					action.setApplyActionToThisFragment(applyActionToThisFragment);
				}
			}
		}
	}


	/**
	 * Returns true when there are no permission settings, when either list is missing, or when the
	 * create or return list is empty or contains the action id. Example: create ["a"], return
	 * ["b"]; action "b" passes, action "c" fails.
	 */
	private boolean actionHasPermissionToAddInMenu(Action action, GsonActionPermissions actionPermissions) {
		boolean permissionsNull = actionPermissions == null;
		if (permissionsNull) {
			return true;
		}
		boolean noCreateOrReturnPermission = permissionsNull ||
				actionPermissions.getCreatePermission() == null
				|| actionPermissions.getReturnPermission() == null;

		boolean hasPermissionToCreate =
				CollectionUtils.isNullOrEmpty(actionPermissions.getCreatePermission())
				|| CollectionUtils.stringListContainsString(actionPermissions.getCreatePermission(), action.getId());

		boolean hasPermissionToReturn =
				CollectionUtils.isNullOrEmpty(actionPermissions.getReturnPermission())
				|| CollectionUtils.stringListContainsString(actionPermissions.getReturnPermission(), action.getId());

		return noCreateOrReturnPermission
				|| hasPermissionToCreate
				|| hasPermissionToReturn;
	}

	private void addActionToList(Action action, List<Action> actions) {
		// Without object totals the action is added unchanged; otherwise the normal and return
		// entries are tested separately, so both, one or neither may be added.
		if (actionObjectTotals == null || actionObjectTotals.size() == 0) {
			actions.add(action);
			return;
		}
		if (canAddNormalAction(action)) {
			actions.add(action);
		}
		if (canAddReturnAction(action)) {
			actions.add(getReturnAction(action));
		}
	}

	/**
	 * Appends one entry per filtered backend item, and so depends on isArchived already being set.
	 * It reads the static EntityDetailBaseFragment.entityObj to decide whether a secondary item
	 * still has objects to return.
	 */
	private void addBackendActionsToRightMenu() {
		for (GsonGroupActionItem backendActionItem : this.filteredActions) {
			Action action = ActionManager.getActionForId(backendActionItem.getAction().getId());
			// A secondary item becomes a return variant only while objects are unreturned;
			// otherwise the looked-up action is added as a primary one.
			if (backendActionItem.isSecondaryAction() && hasUnReturnedObjects(action , EntityDetailBaseFragment.entityObj)) {
				Action returnAction = getReturnAction(action);
				returnAction.setSecondaryAction(true);
				returnAction.setIsReturnAction(true);
				returnAction.setEnabled(!isArchived);
				// Example: with the flag off and an action named "Loan", the title becomes "RETURN
				// Loan".
				if (returnAction.getChangeReturnName()) {
					returnAction.setReturnName(backendActionItem.getAction().getReturnName());
				} else {
					//when the return name is not changed, build it by prefixing the action name with RETURN
					returnAction.setReturnName("RETURN " + backendActionItem.getAction().getName());
				}
				//Take ActionTypeNew from the backend action, empty when absent
				if (backendActionItem.getAction() != null && backendActionItem.getAction().getActionTypeNew() != null) {
					returnAction.setActionTypeNew(backendActionItem.getAction().getActionTypeNew());
				} else {
					returnAction.setActionTypeNew("");
				}
				actionsList.add(returnAction);
			} else {
				// The instance returned by ActionManager is itself modified and added, so these
				// flags overwrite whatever it held before.
				action.setSecondaryAction(false);
				action.setEnabled(!isArchived);
				action.setIsReturnAction(false);
				//Take ActionTypeNew from the backend action, empty when absent
				if (backendActionItem.getAction() != null && backendActionItem.getAction().getActionTypeNew() != null) {
					action.setActionTypeNew(backendActionItem.getAction().getActionTypeNew());
				} else {
					action.setActionTypeNew("");
				}
				actionsList.add(action);
			}
		}
	}
	/**
	 * Needs create permission; once the totals say no further object may be created, only
	 * non-returnable actions still pass.
	 */
	private boolean canAddNormalAction(Action action) {
		if (!PermissionUtil.Actions.canCreateAction(action)) {
			return false;
		}
		ActionObjectTotal actionObjectTotal = findActionObjectTotal(action);
		if (actionObjectTotal != null && !actionObjectTotal.getCanCreateAnotherActionObject()) {
			return !action.getIsReturnable();
		}
		return true;
	}

	/**
	 * Passes only when the action has return permission, is returnable, has a matching total, and
	 * that total reports a positive count under "objects".
	 */
	private boolean canAddReturnAction(Action action) {
		if (!PermissionUtil.Actions.canReturnAction(action)) {
			return false;
		}
		if (!action.getIsReturnable()) {
			return false;
		}
		ActionObjectTotal actionObjectTotal = findActionObjectTotal(action);
		if (actionObjectTotal == null) {
			return false;
		}
		Map<String, ?> notReturned = actionObjectTotal.getNotReturned();
		if (notReturned == null || notReturned.isEmpty() || !notReturned.containsKey("objects")) {
			return false;
		}
		// The count is cast to Double; for example 2.0 lets the return entry through, while 0.0 or
		// a missing key does not.
		Double numberOfReturnabeObjects = (Double) notReturned.get("objects");
		if (numberOfReturnabeObjects == null || numberOfReturnabeObjects <= 0) {
			return false;
		}
		return true;
	}


	/**
	 * Builds a new list and keeps the input order; the input list is left unchanged.
	 */
	private List<Action> filterActionsByCreateOrReturnPermission(List<Action> actions) {
		List<Action> actionsToAdd = new ArrayList<Action>();
		GsonActionPermissions permissions = UiTemplateData.getAllSettings().getActionPermissions();
		for (Action action : actions) {
			if (actionHasPermissionToAddInMenu(action, permissions)) {
				actionsToAdd.add(action);
			}
		}
		return actionsToAdd;
	}

	/**
	 * Returns the first total whose entity action id equals the action id ignoring case, or null
	 * when the action, its id or the totals are missing.
	 */
	private ActionObjectTotal findActionObjectTotal(Action action) {
		if (action == null) {
			return null;
		}
		if (action.getId() == null) {
			return null;
		}
		if (this.actionObjectTotals == null || this.actionObjectTotals.size() == 0) {
			return null;
		}
		for (ActionObjectTotal total : this.actionObjectTotals) {
			if (total != null && total.getEntityAction() != null && total.getEntityAction().getId() != null) {
				if (action.getId().equalsIgnoreCase(total.getEntityAction().getId())) {
					return total;
				}
			}
		}
		return null;
	}

	/**
	 * Same choice as addActionToList with totals present, but it appends straight to actionsList.
	 */
	private void generateReturnActionIfPresent(Action action) {
		if (this.canAddNormalAction(action)) {
			actionsList.add(action);
		}
		if (this.canAddReturnAction(action)) {
			actionsList.add(getReturnAction(action));
		}
	}
	/**
	 * The copy keeps the original id, key, icon and entity id, so lookups by id cannot tell it
	 * from the original. Both its name and return name are set to the original's return name.
	 */
	private Action getReturnAction(Action action) {
		Action returnAction = new Action();
		String title = action.getReturnName();
		returnAction.setName(title);
		returnAction.setIsReturnAction(true);
		returnAction.setReturnName(title);
		returnAction.setId(action.getId());
		returnAction.setPerform_on_not_returned(action.getPerform_on_not_returned());
		returnAction.setEntityId(action.getEntityId());
		returnAction.setKey(action.getKey());
		returnAction.setIcon(action.getIcon());
		returnAction.setChangeReturnName(action.getChangeReturnName());
		return returnAction;
	}

	/**
	 * Unlike findActionObjectTotal, it matches ids case-sensitively and reads the totals of the
	 * given entity object instead of the bundle totals; with no match or no totals it returns
	 * false.
	 */
	private boolean hasUnReturnedObjects(Action action, EntityObject entityObject) {

		String actionId = action.getId();
		if (entityObject != null && entityObject.getActionObjectTotals() != null && !entityObject.getActionObjectTotals().isEmpty()) {
			for (ActionObjectTotal actionObjectTotal : entityObject.getActionObjectTotals()) {

				if (!TextUtils.isEmpty(actionId) && actionId.equals(actionObjectTotal.getEntityAction().getId())) {
					return actionObjectTotal.hasUnReturnedActionObjects();
				}

			}
		}
		return false;
	}

	/**
	 * Lighter build for the embedded group fragment: it offers no attachment, lock, archive,
	 * email, replicate or calendar entries. isArchived is never read, so it stays false and
	 * backend actions are enabled.
	 */
	private void initForEmbedded() {
		inflater = LayoutInflater.from(ctx);
		actionsList = new ArrayList<Action>();
		if (bundle != null) {
			if (bundle.containsKey(GPS_COORDS)) {
				showLastLocation = true;
			}
			if (bundle.containsKey(ACTION_OBJECT_TOTALS)) {
				this.actionObjectTotals = bundle.getParcelableArrayList(ACTION_OBJECT_TOTALS);
			}
            if (bundle.containsKey(FILTERED_ACTIONS)) {
                this.filteredActions = (List<GsonGroupActionItem>) bundle.getSerializable(FILTERED_ACTIONS);
            }
			if (bundle.getString(ENTITY_ID) != null) {
				String entityId = bundle.getString(ENTITY_ID);
				String entityKey = bundle.getString(ENTITY_KEY);
				Action topAction = new Action();
				// Empty placeholder at index 0, which getView draws as the header.
				actionsList.add(topAction);
				addBackendActionsToRightMenu();
				if(PermissionUtil.canDeleteEntity(entityId)) {
					Action deleteAction = new Action();
					deleteAction.setName("delete");
					deleteAction.setId(null);
					deleteAction.setKey("delete");
					actionsList.add(deleteAction);
				}
			}
			if (bundle.getString(ENTITY_NAME) != null) {
				description = bundle.getString(ENTITY_NAME);
			}
			if (showLastLocation) {
				Action locationAction = new Action();
				locationAction.setName("View Map of Last Manual Update");
				locationAction.setId(null);
				locationAction.setKey("View Map of Last Manual Update");
				actionsList.add(locationAction);
			}
		}
	}
	/**
	 * Full build path. Page permissions for calendar and replicate are read first from the global
	 * settings.
	 */
	void init() {
		boolean calendarView=PermissionUtil.getPagePermission(UiTemplateData.getAllSettings().getUserAccessRuleList(),EntityPages.CALENDAR);
		boolean showReplicate=PermissionUtil.getPagePermission(UiTemplateData.getAllSettings().getUserAccessRuleList(),EntityPages.REPLICATE);
		inflater = LayoutInflater.from(ctx);
		actionsList = new ArrayList<Action>();
		if (bundle != null) {
			// Read before any entry is built, since every enabled flag and
			// addBackendActionsToRightMenu depend on it.
			isArchived = bundle.getBoolean(ENTITY_OBJECT_ARCHIVED, false);
			if (bundle.containsKey(GPS_COORDS)) {
				showLastLocation = true;
			}
			if (bundle.containsKey(ACTION_OBJECT_TOTALS)) {
				this.actionObjectTotals = bundle.getParcelableArrayList(ACTION_OBJECT_TOTALS);
			}
			if (bundle.containsKey(FILTERED_ACTIONS)) {
				this.filteredActions = (List<GsonGroupActionItem>) bundle.getSerializable(FILTERED_ACTIONS);
			}

			if (bundle.getString(ENTITY_ID) != null) {
				String entityId = bundle.getString(ENTITY_ID);
				String entityKey = bundle.getString(ENTITY_KEY);
				Entity entityFromId = EntityManager.getEntity(entityId);
				Action topAction = new Action();
				// Empty placeholder at index 0, which getView draws as the header.
				actionsList.add(topAction);
				List<String> allowedAttachmentList = EntityManager.getAlloweAttachements(entityId);
				// Attachment types are matched ignoring case and types not listed here are
				// ignored; each entry needs both the attachment permission and the view permission
				// for its type.
				if (allowedAttachmentList != null && allowedAttachmentList.size() > 0) {
					for (String attachementType : allowedAttachmentList) {
						if (attachementType.equalsIgnoreCase("Image")) {
							if (PermissionUtil
									.getAttachementPermission(entityKey,
											ATTACHEMENT_PERMISSION_TYPE.IMAGES)
									&& PermissionUtil
									.getCanViewAttachementPermission(
											entityKey,
											ATTACHEMENT_PERMISSION_TYPE.IMAGES)) {
								Action imageAction = new Action();
								imageAction.setName("Images");
								imageAction.setId(null);
								imageAction.setKey("Images");
								imageAction.setEnabled(!isArchived);
								actionsList.add(imageAction);
							}
						} else if (attachementType
								.equalsIgnoreCase("VoiceNote")) {
							if (PermissionUtil
									.getAttachementPermission(
											entityKey,
											ATTACHEMENT_PERMISSION_TYPE.VOICE_NOTES)
									&& PermissionUtil
									.getCanViewAttachementPermission(
											entityKey,
											ATTACHEMENT_PERMISSION_TYPE.VOICE_NOTES)) {
								Action audioAction = new Action();
								audioAction.setName("Voice notes");
								audioAction.setId(null);
								audioAction.setKey("Voice notes");
								audioAction.setEnabled(!isArchived);
								actionsList.add(audioAction);
							}
						} else if (attachementType.equalsIgnoreCase("Video")) {
							if (PermissionUtil
									.getAttachementPermission(
											entityKey,
											ATTACHEMENT_PERMISSION_TYPE.VIDEOS)
									&& PermissionUtil
									.getCanViewAttachementPermission(
											entityKey,
											ATTACHEMENT_PERMISSION_TYPE.VIDEOS)) {
								Action videoAction = new Action();
								videoAction.setName("Videos");
								videoAction.setId(null);
								videoAction.setKey("Videos");
								videoAction.setEnabled(!isArchived);
								actionsList.add(videoAction);
							}
						} else if (attachementType.equalsIgnoreCase("Document")) {
							if (!PermissionUtil.getAttachementPermission(
									entityKey,
									ATTACHEMENT_PERMISSION_TYPE.DOCUMENTS)
									|| !PermissionUtil
									.getCanViewAttachementPermission(
											entityKey,
											ATTACHEMENT_PERMISSION_TYPE.DOCUMENTS)) {
								// Skips the Documents entry when either permission is missing and
								// moves to the next attachment type.
								continue;
							}
							Action docAction = new Action();
							docAction.setName("Documents");
							docAction.setId(null);
							docAction.setEnabled(!isArchived);
							docAction.setKey("Documents");
							actionsList.add(docAction);
						}
					}
				}
				// Backend actions go after the attachment entries and before lock, archive and the
				// others, which sets their order in the menu.
				addBackendActionsToRightMenu();
				boolean isLocked = bundle.getBoolean(ENTITY_OBJECT_LOCKED, false);
				// When the session is invalid the error is logged and the user counts as
				// non-admin, so no lock entry is added.
				boolean isUserAdmin = false;
				try {
					isUserAdmin = UiTemplateData.getUser().isAdmin();
				} catch (InvalidUserSessionException e) {
					LogService.err("ActionAdapter", e.getMessage());
				}
				if (isUserAdmin) {
					Action lockAction = new Action();
					// The label offers the opposite of the current state: a locked object gets
					// "unlock".
					if (isLocked) {
						lockAction.setName("unlock");
						lockAction.setKey("unlock");
					} else {
						lockAction.setName("lock");
						lockAction.setKey("lock");
					}
					lockAction.setEnabled(!isArchived);
					lockAction.setId(null);
					actionsList.add(lockAction);
				}

				if (entityFromId != null) {
					// A null billable flag counts as false, so no archive entry is built.
					if (entityFromId.getEntityBillable() != null && entityFromId.getEntityBillable()){
						if(PermissionUtil.getCanArchivePermission(entityKey)) {
							Action archiveAction = new Action();
							// Archived objects are offered "activate"; the others are offered
							// "archive".
							if (isArchived) {
								archiveAction.setName("activate");
								archiveAction.setKey("activate");
							} else {
								archiveAction.setName("archive");
								archiveAction.setKey("archive");
							}
							archiveAction.setId(null);
							actionsList.add(archiveAction);
						}
					}
				}
				// A null social integration setting counts as off.
				if (UiTemplateData.getAllSettings().getSettings()
						.getSocialIntegration() != null
						&& UiTemplateData.getAllSettings().getSettings()
						.getSocialIntegration()) {
					Action emailAction = new Action();
					emailAction.setName("email");
					emailAction.setEnabled(!isArchived);
					emailAction.setId(null);
					emailAction.setKey("email");
					actionsList.add(emailAction);
				}

				if(PermissionUtil.canDeleteEntity(entityId)) {
					Action deleteAction = new Action();
					deleteAction.setName("delete");
					deleteAction.setId(null);
					// Delete stays enabled even for archived objects, unlike most other entries.
					deleteAction.setEnabled(true);
					deleteAction.setKey("delete");
					actionsList.add(deleteAction);
				}
				// Replicate needs both view permission on the entity and the replicate page
				// permission.
				if (PermissionUtil.canViewEntity(entityId) && showReplicate ) {
					Action replicate = new Action();
					replicate.setName("replicate");
					replicate.setId(null);
					replicate.setEnabled(!isArchived);
					replicate.setKey("replicate");
					actionsList.add(replicate);
				}

				if(calendarView){
					Action calendar = new Action();
					calendar.setName("calendar");
					calendar.setId(null);
					calendar.setEnabled(!isArchived);
					calendar.setKey("calendar");
					actionsList.add(calendar);
				}

			}
			if (bundle.getString(ENTITY_NAME) != null) {
				description = bundle.getString(ENTITY_NAME);
			}
			if (showLastLocation) {
				// Keeps index 0 free for the header, so the map entry is not drawn as the header
				// when no entity id was given.
				if (actionsList.isEmpty()) {
					actionsList.add(new Action());
				}
				Action locationAction = new Action();
				locationAction.setName("View Map of Last Manual Update");
				locationAction.setId(null);
				locationAction.setEnabled(!isArchived);
				locationAction.setKey("View Map of Last Manual Update");
				actionsList.add(locationAction);
			}

		}
	}

	/**
	 * Includes the header placeholder, so it is one more than the number of real entries whenever
	 * a header was added.
	 */
	public int getCount() {
		return actionsList.size();
	}

	public Object getItem(int position) {
		return actionsList.get(position);
	}

	/**
	 * Every row reports the same id, -1.
	 */
	public long getItemId(int position) {
		return -1l;
	}

	/**
	 * Recycled rows are reused, so every visual property set for one position is reset before use.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.menu_headeredlist_action_item, parent, false);
		}

		Action currentAction = null;

		RelativeLayout relativeLayout = (RelativeLayout) GeneralViewHolder.get(convertView, R.id.action_parent_container);
		TextView txt = (TextView) GeneralViewHolder.get(convertView, R.id.menu_item_text);
		ImageView iv = (ImageView) GeneralViewHolder.get(convertView, R.id.list_item_image);
		// Resets the background, since a recycled row may still show the grey of a disabled entry.
		relativeLayout.setBackgroundResource(R.drawable.simple_list_item_selector_menu);
		String actionTitle = "";
		// Position 0 is the header: its title is the entity name and currentAction stays null.
		if (position == 0) {
			actionTitle = description;
		} else {

			currentAction = actionsList.get(position);
			// Return variants show their return name; all titles are uppercased.
			actionTitle = currentAction.isReturnAction() ? currentAction.getReturnName().toUpperCase() : currentAction.getName().toUpperCase();
			if(!currentAction.isEnabled()){
				relativeLayout.setBackgroundResource(R.color.gray_3);
			}
		}

		txt.setText(actionTitle);
		setTextColor(position, txt);
		// Then a click listener is set on the row layout; ctx must implement
		// CustomOnClickListener.OnCustomClickListener, and it receives the position and the
		// action, which is null for the header.
		setImageIcon(position, iv, currentAction);
		((RelativeLayout) txt.getParent())
			.setOnClickListener(new CustomOnClickListener(
					(CustomOnClickListener.OnCustomClickListener) ctx, position, currentAction));
		return convertView;
	}

	/**
	 * True when any non-null action has an id equal to the given id ignoring case.
	 */
	private boolean listContains(List<Action> actions, String id) {
		for (Action action : actions) {
			if (action != null && action.getId() != null && action.getId().equalsIgnoreCase(id)) {
				return true;
			}
		}
		return false;
	}

	private void setImageIcon(int position, ImageView iv, Action currentAction) {
		iv.setVisibility(View.VISIBLE);
		if (position == 0) {
			// The header image is loaded with Glide from the ACTION_IMG string when present, else
			// a default drawable is shown.
			if (bundle.getString(ACTION_IMG) != null) {
				Glide.with(ctx).load(bundle.getString(ACTION_IMG)).into(iv);
			} else {
				iv.setImageResource(R.drawable.selector_listitem_home);
			}
		} else {
            // Hidden by default but still taking space, which also clears any image left visible
            // on a recycled row.
            iv.setVisibility(View.INVISIBLE);
            if ((!TextUtils.isEmpty(currentAction.getIcon()))) {
				iv.setVisibility(View.VISIBLE);
				Glide.with(ctx).load(currentAction.getIcon()).into(iv);
			} else {
				// Entries with no id, which are built locally, take a drawable chosen from their
				// key; backend actions without an icon stay invisible.
				if(currentAction.getId() == null) {
					iv.setVisibility(View.VISIBLE);
					iv.setImageResource(Util.getActionImageForTag(currentAction
							.getKey()));
				}
			}
		}
	}

	/**
	 * The header uses the default text color selector and all other rows use the menu selector.
	 */
	private void setTextColor(int position, TextView txt) {
		if (position == 0) {
			txt.setTextColor(inflater.getContext().getResources()
					.getColorStateList(R.color.text_color_selector_default));
		} else {
			txt.setTextColor(inflater.getContext().getResources()
					.getColorStateList(R.color.text_color_selector));
		}
	}
}
