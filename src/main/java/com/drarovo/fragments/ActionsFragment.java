/*
 * Lists, creates, updates and returns the action objects of one entity object, each shown as an
 * expandable ActionUIContainer inside a scrolling layout. onCreate reads the bundle arguments and
 * init wires the filter radio buttons, paging on scroll and the save button. getActions,
 * getRecentAction and runNewAction fill actionUIContainerMap, and onActionExpand records which
 * container is open. saveAction then picks create, update or return from that container's state
 * (0, 1 or 2) and calls the matching web service. For the "UserValidationAction" type the validate
 * endpoints run instead, followed by an SSO or in-app re-login driven by EventBus events, and the
 * same save is then sent again through the plain endpoints. Static fields here and in other
 * fragments carry flags and the current entity object across screens.
 */
package com.drarovo.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Toast;

import com.drarovo.R;
import com.drarovo.activities.HomeActivity;
import com.drarovo.activities.ReportsViewActivity;
import com.drarovo.constants.Constants;
import com.drarovo.core.containers.actions.data.ActionData;
import com.drarovo.core.utils.IValueMapper;
import com.drarovo.data.exception.InvalidUserSessionException;
import com.drarovo.data.interfaces.IactionContainerControls;
import com.drarovo.data.interfaces.IactionDelete;
import com.drarovo.data.model.SsoResponse;
import com.drarovo.data.model.UserValidateLoginResponse;
import com.drarovo.eventbus.EventType;
import com.drarovo.fragments.base.BaseFragment;
import com.drarovo.fragments.base.EntityDetailBaseFragment;
import com.drarovo.fragments.base.EntityListBaseFragment;
import com.drarovo.fragments.common.GeneralFilteredFragment;
import com.drarovo.fragments.common.GeneralFilteredGridFragment;
import com.drarovo.fragments.embedded.EmbeddedEntityDetailFragment;
import com.drarovo.fragments.navigation.HeaderedFragmentNavigator;
import com.drarovo.fragments.navigation.SlidingFragmentNavigator;
import com.drarovo.presenters.ActionPresenter;
import com.drarovo.presenters.AuthPresenter;
import com.drarovo.presenters.CommonPresenter;
import com.drarovo.presenters.SettingsPresenter;
import com.drarovo.sdk.ApiWebService;
import com.drarovo.sdk.constants.CategoryFieldTypes;
import com.drarovo.sdk.data.dao.Action;
import com.drarovo.sdk.data.dao.ActionAttachement;
import com.drarovo.sdk.data.dao.ActionExtraCall;
import com.drarovo.sdk.data.dao.ActionField;
import com.drarovo.sdk.data.dao.ActionList;
import com.drarovo.sdk.data.dao.ActionObject;
import com.drarovo.sdk.data.dao.ActionObjectTotal;
import com.drarovo.sdk.data.dao.ActionObjectValidate;
import com.drarovo.sdk.data.dao.AllSettings;
import com.drarovo.sdk.data.dao.Attachment;
import com.drarovo.sdk.data.dao.Attachments;
import com.drarovo.sdk.data.dao.Entity;
import com.drarovo.sdk.data.dao.EntityObject;
import com.drarovo.sdk.data.dao.PredefinedForm;
import com.drarovo.sdk.data.dto.ActionCalculationFields;
import com.drarovo.sdk.data.dto.ChangeEntityObjectField;
import com.drarovo.sdk.data.dto.LinkedActionData;
import com.drarovo.sdk.data.dto.ReferenceId;
import com.drarovo.sdk.data.gson.MappedValueForAction;
import com.drarovo.sdk.util.LogService;
import com.drarovo.sdk.webservice.WebserviceWrapper;
import com.drarovo.sdk.webservice.calls.callback.Callback;
import com.drarovo.ui.ActionManager;
import com.drarovo.ui.EntityManager;
import com.drarovo.ui.UiTemplateData;
import com.drarovo.ui.fragments.IIntentChooser;
import com.drarovo.ui.fragments.IValuePicker;
import com.drarovo.ui.fragments.IValueSetCallback;
import com.drarovo.ui.widgets.HeaderMenu;
import com.drarovo.ui.widgets.MaterialProgressFactory;
import com.drarovo.ui.widgets.MyToast;
import com.drarovo.ui.widgets.containers.ActionUIContainer;
import com.drarovo.ui.widgets.containers.callbacks.MoveFocusCallback;
import com.drarovo.ui.widgets.containers.interfaces.actions.IActionData;
import com.drarovo.ui.widgets.containers.interfaces.actions.IActionFilterChanged;
import com.drarovo.ui.widgets.containers.interfaces.actions.IActionReturnListener;
import com.drarovo.ui.widgets.containers.utils.ActionMappingUtils;
import com.drarovo.ui.widgets.fields.FieldView;
import com.drarovo.ui.widgets.fields.impl.ActionEntity;
import com.drarovo.ui.widgets.fields.interfaces.IEntityValueChangeListener;
import com.drarovo.ui.widgets.fields.interfaces.IFieldEntity;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValue;
import com.drarovo.utils.ActionAttachementManager;
import com.drarovo.utils.CollectionUtils;
import com.drarovo.utils.DialogFactory;
import com.drarovo.utils.Util;
import com.drarovo.utils.interfaces.IActionReturned;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment passes itself to every container it builds, as controls listener, value picker,
 * intent chooser, delete listener and focus callback, so the containers' user actions come back
 * through the interface methods below.
 */
public class ActionsFragment extends BaseFragment implements BaseFragment.OnActionSelectedListener, IEntityValueChangeListener, IValuePicker,
        IIntentChooser, MoveFocusCallback, IactionContainerControls, IactionDelete, IActionReturnListener, IActionReturned, BaseFragment.OnBackPressed {

    private static final String TAG = ActionsFragment.class.getSimpleName();
    /**
     * Bundle keys read in onCreate. Callers put the entity object, action id, action name,
     * embedded object id and validation type under these names.
     */
    public static final String ENTITY_KEY = "ENTITY_KEY";
    public static final String ACTION_KEY = "ACTION_KEY";
    public static final String EMBEDDED_OBJECT_ID = "EMBEDDED_OBJECT_ID";
    public static final String ENTITY_OBJECT_KEY = "ENTITY_OBJECT_KEY";
    public static final String ACTION_NAME = "ACTION_NAME";
    public static final String IS_RETURN_ACTION = "IS_RETURN_ACTION";
    /**
     * Private key whose own string is used as a value: navigateToEntityDocs passes it as
     * ACTION_OBJECT_ID when the open container has no saved object id yet.
     */
    private static final String NEW_ACTION_OBJECT_ID = "NEW_ACTION_OBJECT_ID";
    public static final String ACTION_OBJECT_ID = "ACTION_OBJECT_ID";
    public static final String ALLOW_NEW_ATTACHEMENT = "ALLOW_NEW_ATTACHEMENT";

    /**
     * Used twice: as the bundle key for the attachment list in navigateToEntityDocs, and as the
     * "status" value that setActionList hands to the sliding menu.
     */
    public static final String ACTIONS_ATTACHMENTS_KEY = "actions_attachements";
    public static final String NEW_ENTITY_ATTACHMENTS_KEY = "new_entity_attachements";
    public static final String ENTITY_ID = "ENTITY_ID";
    public static final String ENTITY_OBJECT_ID = "ENTITY_OBJECT_ID";
    public static final String ACTION_EXTRA_CALL = "ACTION_EXTRA_CALL";
    public static final String ACTION_PREDEFINED_FORM = "ACTION_PREDEFINED_FORM";
    public static final String IS_NEW_ACTION = "IS_NEW_ACTION";
    public static final String ACTION_FROM_HISTORY = "ACTION_FROM_HISTORY";
    public static final String ACTION_VALIDATION_TYPE = "ACTION_VALIDATION_TYPE";

    /**
     * Static flag set true in onFragmentResume and false in onStop, so other classes can check
     * whether this screen is showing.
     */
    public static boolean IN_ACTIONS_SCREEN;

    /**
     * A page value of 0 doubles as the refresh signal: getActions clears the layout and map
     * whenever it is given offset 0.
     */
    private static final int INITIAL_PAGE = 0;
    // The number of the current page
    private int currentPage = INITIAL_PAGE;
    /**
     * Guards getNextScrollPage against overlapping requests. It is set true before a page request
     * and set false again only when a non-empty page arrives, so after an empty or null page no
     * further pages are requested until a refresh with offset 0.
     */
    private boolean IS_LOADING = false;
    /**
     * Static, so it is shared by every instance of this fragment and read by the static create and
     * return helpers through the instance methods. It is set in onCreate from the arguments, or
     * later from getEntityDetail.
     */
    public static EntityObject mEntityObject;
    private String clickedActionName;
    /**
     * Looked up in onCreate from the ACTION_KEY argument through ActionManager. init, getActions,
     * getRecentAction and isPrimaryAction use it directly, so they expect the lookup to have found
     * an action.
     */
    private Action mCurrentAction;
    private String embeddedObjectId;
    private String mCurrentEntityKey;
    /**
     * Never null after onCreate: a missing argument becomes "". Compared case-insensitively with
     * "UserValidationAction" to choose the validate endpoints.
     */
    private String actionValidationTypeMain;
    /**
     * True only for the "UserValidationAction" type. It survives the re-login round trip, so the
     * later plain save still shows the validation success popup instead of the "Action Saved"
     * toast.
     */
    boolean actionValidationTypeCheck = false;
    /**
     * From the ACTION_FROM_HISTORY argument; onActionExpand reads it when deciding whether to show
     * the save button.
     */
    private boolean actionFromHistory;
    /**
     * Filled asynchronously by loadActionCalculationFields. It can arrive before or after the
     * visible container exists, so populateActionCalculationFieldsWithValue is called from both
     * the loader callback and each container-building method.
     */
    private ActionCalculationFields actionCalculationFields;
    /**
     * oldEmail is captured in ssoRelogin before the SSO login and newEmail in callGetAppSettingsWS
     * after it; comparing the two decides between saving and logging out.
     */
    private String oldEmail = "";
    private String newEmail = "";

    private View fragmentView;
    private ViewGroup actionsUIContainer;

    /**
     * Keyed by action object id for listed objects, or by "0" for the single new or recent
     * container built by runNewAction or showRecentAction.
     */
    private final Map<String, ActionUIContainer> actionUIContainerMap = new HashMap<>();
    private ImageView fabSaveImg;
    private boolean isReturnAction = false;
    /**
     * Looked up by showValuePicker with source entity ids: a match on a key marks a parent field
     * whose dependent children get reset, and a match on a value marks a child whose parent's
     * value is passed to the picker.
     */
    private final Map<String, String> parentChild = new HashMap<>();
    /**
     * Set by showValuePicker just before navigating to the picker list, then consumed and cleared
     * by the EventBus onEvent handlers when the chosen entity object or objects arrive.
     */
    private IValueSetCallback entitySelectedCallback = null;

    /**
     * The expanded container, or null when all are collapsed. Saving, attachments, pickers and the
     * sliding menu contents all act on it.
     */
    private ActionUIContainer currentVisiblecontainer = null;
    private ScrollView scrollView;

    private IActionFilterChanged iActionFilterChanged;

    /**
     * 0 while a new action form is open, 1 while listing existing objects, 2 once a return is
     * under way. In state 0 isScrollViewAtBottom disables paging, and in state 2 newly listed
     * containers are marked as returned.
     */
    private int mCurrentState = 1;
    /**
     * The last ACTION_TYPE filter requested, reused by getNextScrollPage so later pages keep the
     * same filter.
     */
    private int mCurrentActionType = -1;
    /**
     * From the action's allow-attachment-on-open setting; refreshHeaderConfig shows the actions
     * header menu only when this is true and a container is expanded.
     */
    private boolean isAttachmentAllow;

    /**
     * Appends one container per loaded object at the bottom of the layout, so successive pages
     * accumulate below each other. Each view is tagged with its object id, and the map entry under
     * the same id lets delete and expand find it again.
     */
    private void addActionObjectsToCOntainer(List<ActionObject> mActionObjectList) {

        for (ActionObject ao : mActionObjectList) {
            // The container is built from the object's own action definition, looked up by its id,
            // rather than from mCurrentAction.
            Action actionObjectAction = ActionManager.getActionForId(ao.getEntityAction().getId());
            String mActionIdentifier = ActionMappingUtils.getActionIdentifier(actionObjectAction, null);
            ActionUIContainer actionUIContainer = new ActionUIContainer(getContext(), actionObjectAction, mEntityObject, mActionIdentifier);
            actionUIContainer.setActionContainerControlsListener(this);
            actionUIContainer.setIntentChooser(this);
            // A locked entity object locks every container built from it.
            actionUIContainer.setIsLocked(mEntityObject.isLocked());
            actionUIContainer.setActionDeleteListener(this);
            actionUIContainer.setMultiLine(true);
            actionUIContainer.setValuePicker(this);
            actionUIContainer.setActionObject(ao);
            actionUIContainer.setFocusCallback(this);

            // When a return has already started on this screen, containers from later pages are
            // marked as returned as well.
            if (mCurrentState == 2) {
                actionUIContainer.setActionReturned(true);
            }

            // Returning from inside a container switches both that container and the fragment to
            // state 2, so the next save sends a return.
            actionUIContainer.setActionReturnListener(actionData -> {
                actionUIContainer.setmCurrentActionState(2);
                mCurrentState = 2;
            });
            View mActionUIContainerView = actionUIContainer.getView(actionsUIContainer);
            mActionUIContainerView.setTag(ao.getId());
            actionsUIContainer.addView(mActionUIContainerView);
            actionUIContainerMap.put(ao.getId(), actionUIContainer);
        }
        // When opened as a return action with exactly one object listed, that object is expanded
        // at once. Clearing isReturnAction first keeps later pages from expanding again.
        if (isReturnAction) {
            if (actionUIContainerMap.size() == 1) {
                isReturnAction = false;
                // The map has exactly one entry here, so the first key is that object's id.
                Object objectId = actionUIContainerMap.keySet().toArray()[0];
                currentVisiblecontainer = actionUIContainerMap.get(objectId);
                onActionExpand(currentVisiblecontainer);
            }
        }
        // Calculation values already loaded are applied to the container expanded just above, if
        // any.
        populateActionCalculationFieldsWithValue();
    }

    /**
     * Index 0 places the new or recent form above any listed action objects.
     */
    private void addToActionsUIContainer(View view) {
        actionsUIContainer.addView(view, 0);
    }

    /**
     * Asks the open container for the names of invalid fields. An empty list passes; otherwise the
     * names are shown in an error dialog and the save stops. Callers must make sure a container is
     * open.
     */
    private boolean buildAndValidate() {

        List<String> invalidFields;

        invalidFields = currentVisiblecontainer.getInvalidFields();

        if (!invalidFields.isEmpty()) {
            showInvalidParamsWarning(invalidFields);
            return false;
        }

        return true;
    }

    /**
     * Short form of the create call without a MultipleCreateListener; saveAction uses it.
     */
    private static void callCreateActionWS(BaseFragment baseFragment, EntityObject entityObject, String actionKey, String embeddedObjectId, Map<String, String> values, Map<String, Map<String, String>> changedValues, ActionData actionData, boolean makeMultipleCreate, boolean hasAttachment, String actionValidationTypeMain, boolean actionValidationTypeCheck) {
        callCreateActionWS(baseFragment, entityObject, actionKey, embeddedObjectId, values, changedValues, actionData, makeMultipleCreate, hasAttachment, null, actionValidationTypeMain,actionValidationTypeCheck);
    }

    /**
     * Deletes the given action object and hides its container on success.
     *
     * @param actionObjectId
     */
    private void callDeleteActionWS(String actionKey, final String actionObjectId) {

        // On success the entity detail screen is flagged for a reload, the container is hidden and
        // the actions menu is told to refresh.
        ActionPresenter.callDeleteAction(getContext(), actionKey, actionObjectId, data -> {
            //there was a change in the data -> when we go back the data should be refreshed
            EntityDetailBaseFragment.REFRESH_OBJECT = true;
            // The view is only hidden, so its map entry stays and a later colapseAllActions still
            // reaches it.
            removeActionContainerFromLayout(actionObjectId);
            sendRefreshActionsMenuEvent();
        });
    }

    private void callGetAppSettingsWS() {
        SettingsPresenter.callGetAppSettingsWS(getContext(), new CommonPresenter.OnAllSettingsWebserviceCallback() {
                    @Override
                    public void onAllSettingsLoadDone(AllSettings allSettings) {
                        newEmail = "";
                        // A session error leaves newEmail as "", which then counts as a mismatch
                        // unless oldEmail is empty too.
                        try {
                            newEmail = UiTemplateData.getUser().getEmail();
                        } catch (InvalidUserSessionException invalidUserSessionException) {
                        }
                        if (oldEmail.isEmpty() && newEmail.isEmpty()) {
                            android.widget.Toast.makeText(getContext(), getString(R.string.user_validation_action_failed_user), android.widget.Toast.LENGTH_LONG).show();
                            fragmentNavigator.logoutUser();
                        } else if (newEmail.equalsIgnoreCase(oldEmail)) {
                            // The type is passed as "", so saveAction takes the plain create,
                            // update or return endpoints rather than the validate ones, and no new
                            // re-login round starts.
                            saveAction("",actionValidationTypeCheck);
                        } else {
                            android.widget.Toast.makeText(getContext(), getString(R.string.user_validation_action_failed_user), android.widget.Toast.LENGTH_LONG).show();
                            fragmentNavigator.logoutUser();
                        }
                    }
                }
        );
    }

    /**
     * Opens the entity list picker for entityId. An entity whose field definitions are already
     * cached is opened at once; otherwise its details are fetched first, swapped into the cached
     * entity list and used to rebuild the field types before navigating. Ids are compared
     * case-insensitively, and nothing happens when no cached entity matches.
     */
    private void callGetEntityMetaData(String entityId, Bundle arguments) {
        try {
            List<Entity> allEntities = EntityManager.getAllEntities();
            String name = EntityManager.getEntityNameById(entityId);
            for (Entity entity : allEntities) {
                if (entity.getId().equalsIgnoreCase(entityId)) {
                    if (entity.getFields() != null && entity.getFields().size() > 0) {
                        fragmentNavigator.navigateTo(EntityListBaseFragment.class, true, true, false, arguments);
                        // Skips the fetch below, since the cached entity already carries its
                        // fields.
                        continue;
                    }

                    ApiWebService.Entities.executeGetEntity(true, entityId, new Callback<Entity>() {
                        @Override
                        public Context getApplicationContext() {
                            return getContext();
                        }

                        @Override
                        public void showProgress(boolean show) {
                            if (show) {
                                MaterialProgressFactory.show(getApplicationContext(), "Loading  " + name + " Details");
                            } else {
                                MaterialProgressFactory.hide();
                            }

                        }

                        @Override
                        public void onLoadDone(boolean success, Entity data) {
                            // The cache is updated only when the response has an id, but the list
                            // opens in either case.
                            if (data != null && data.getId() != null && !TextUtils.isEmpty(data.getId())) {
                                int indexToSwap = -1;
                                // Without a break, the last entity whose id matches is the one
                                // replaced.
                                for (int index = 0; index < allEntities.size(); index++) {
                                    if (allEntities.get(index).getId().equalsIgnoreCase(data.getId())) {
                                        indexToSwap = index;
                                    }
                                }
                                if (indexToSwap != -1) {
                                    allEntities.set(indexToSwap, data);
                                    EntityManager.setAllEntities(allEntities);
                                }

                                CategoryFieldTypes.initEntityFields(getContext(), allEntities);
                            }
                            fragmentNavigator.navigateTo(EntityListBaseFragment.class, true, true, false, arguments);
                        }

                        @Override
                        public void onError(String errorMessage, int errorCode) {
                            // On an error the dialog is shown and no list is opened.
                            DialogFactory.showError(getApplicationContext(), errorMessage);
                        }
                    });
                }
            }
        } catch (InvalidUserSessionException e) {
            // A session error only gets a stack trace; no picker opens.
            e.printStackTrace();
        }
    }

    /**
     * Second step of a validation save. Without a stored "Cookie" preference, an empty path is
     * posted, which onEvent turns into the in-app login validation screen. With a cookie, the
     * server is asked for an SSO redirect and that path is posted for onEvent to open the SSO
     * login screen.
     */
    private static void callReAuthUser(BaseFragment baseFragment) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(baseFragment.getContext());
        String cookie = prefs.getString("Cookie", null);
        if (cookie == null || cookie.isEmpty()) {
            sendOpenSsoActionsMenuEvent("");
            return;
        }

        ApiWebService.ActionObjects.executeSessionReAuthUser(Util.getDevice(), true, "saml_sso", new Callback<ActionObjectValidate>() {
            @Override
            public Context getApplicationContext() {
                return baseFragment.getContext();
            }

            @Override
            public void showProgress(boolean show) {
                if (show) {
                    MaterialProgressFactory.show(baseFragment.getContext(), baseFragment.getContext().getString(R.string.creating));
                } else {
                    MaterialProgressFactory.hide();
                }
            }

            @Override
            public void onLoadDone(boolean success, ActionObjectValidate data) {
                // Hidden here as well as in showProgress, so the dialog is gone before the event
                // navigates away.
                MaterialProgressFactory.hide();
                // The redirect becomes the SSO_URL argument of the login screen opened by
                // onEvent(EventType).
                sendOpenSsoActionsMenuEvent(data.getRedirect());
            }

            @Override
            public void onError(String errorMessage, int errorCode) {
                DialogFactory.showError(baseFragment.getContext(), errorMessage);
            }
        });
    }

    /**
     * Sends the return values of an action object, with its signatures and attachments.
     */
    private void callReturnActionWS(BaseFragment baseFragment, String actionKey, String entityObjectId, String actionObjectId, HashMap<String, String> returnValues, Map<String, Map<String, String>> linkedChangeReturnhangeValues, ActionData linkedActionData, boolean hasAttachments, String mActionValidationType, boolean actionValidationTypeCheck) {
        // Only return fields of signature type are taken out of returnValues and sent separately
        // as signatureValues, so they never travel as plain values.
        final String actionName = ActionManager.getActionName(actionKey);
        Action action = ActionManager.getActionForId(actionKey);
        final List<ActionField> signFieldList = new ArrayList<>();
        for (ActionField field : action.getActionFields()) {
            if (field.getIsReturnField()) {
                if (field.getType().equals(CategoryFieldTypes.FIELD_RETURN_TYPE.SignatureField.toString())) {
                    signFieldList.add(field);
                }
            }
        }

        HashMap<String, String> signatureValues = new HashMap<>();
        String signaturePath = null;
        if (signFieldList.size() > 0) {
            for (ActionField signField : signFieldList) {
                // signaturePath ends up holding the value of the last signature field checked, and
                // only that file is deleted after a successful plain return.
                signaturePath = returnValues != null ? returnValues.remove(signField.getKey()) : null;
                if (signaturePath != null && !signaturePath.isEmpty()) {
                    signatureValues.put(signField.getKey(), signaturePath);
                }
            }
        }

        if (action.getTrackGps() != null && action.getTrackGps()) {
            // The map is created when there are no return values, so GPS tracking can still send
            // its coordinates.
            if (returnValues == null) returnValues = new HashMap<>();
            returnValues.put("gps_coordinates", getGpsData());
        }

        HashMap<String, String> attachmentsMap = null;
        if (hasAttachments && ActionAttachementManager.getLocalAttachements() != null
                && ActionAttachementManager.getLocalAttachements().size() > 0) {
            attachmentsMap = new HashMap<>();
            // The index is appended to each name so files with the same name get distinct keys:
            // two attachments named "photo.jpg" become "photo.jpg0" and "photo.jpg1".
            for (int i = 0; i < ActionAttachementManager.getLocalAttachements().size(); i++) {
                ActionAttachement attachement = ActionAttachementManager.getLocalAttachements().get(i);
                attachmentsMap.put(attachement.getName() + i, attachement.getLocalUrl());
            }
        }

        // Tells the server whether a large-screen device sent the return.
        String device = Constants.IS_LARGE ? "android_tablet" : "android_phone";
        final String finalSignaturePath = signaturePath;
        // Validation returns call the validate endpoint and, on success, start re-authentication;
        // the action is saved only after the user signs in again. Every other type returns
        // directly and goes back on success.
        if (mActionValidationType.equalsIgnoreCase("UserValidationAction")) {
            ApiWebService.ActionObjects.executeReturnActionObjectValidate(true, entityObjectId, actionObjectId, returnValues, linkedChangeReturnhangeValues, signatureValues, getLinkedActionData(linkedActionData), attachmentsMap, device, new Callback<ActionObjectValidate>() {
                @Override
                public Context getApplicationContext() {
                    return getContext();
                }

                @Override
                public void showProgress(boolean show) {
                    if (show) {
                        MaterialProgressFactory.show(getContext(), getContext().getString(R.string.updating) + actionName + getContext().getString(R.string.action));
                    } else {
                        MaterialProgressFactory.hide();
                    }
                }

                @Override
                public void onLoadDone(boolean success, ActionObjectValidate data) {
                    // A failed validation only shows a toast and the screen stays open.
                    if (data.getSuccess()) {
                        callReAuthUser(baseFragment);
                    } else {
                        LogService.toast(baseFragment.getActivity(), "Action Not Validate");
                    }
                }

                @Override
                public void onError(String errorMessage, int errorCode) {
                    DialogFactory.showError(getContext(), errorMessage);
                }
            });
        } else {
            ApiWebService.ActionObjects.executeReturnActionObject(true, entityObjectId, actionObjectId, returnValues, linkedChangeReturnhangeValues, signatureValues, getLinkedActionData(linkedActionData), attachmentsMap, device, new Callback<ActionObject>() {
                @Override
                public Context getApplicationContext() {
                    return getContext();
                }

                @Override
                public void showProgress(boolean show) {
                    if (show) {
                        MaterialProgressFactory.show(getContext(), getContext().getString(R.string.updating) + actionName + getContext().getString(R.string.action));
                    } else {
                        MaterialProgressFactory.hide();
                    }
                }

                @Override
                public void onLoadDone(boolean success, ActionObject data) {
                    LogService.err(TAG, "return action updated , now what? " + data);
                    // The local signature image is removed only after the server accepted it.
                    if (finalSignaturePath != null && !TextUtils.isEmpty(finalSignaturePath)) {
                        Util.deleteSignatureImage(finalSignaturePath);
                    }
                    MaterialProgressFactory.hide();
                    // True for a save that followed a validation re-login, so the success popup
                    // confirms the validation instead of a plain toast.
                    if (actionValidationTypeCheck) {
                        DialogFactory.showDonePopup(baseFragment.getActivity(), "Success","User validation action performed successfully.");
                    } else {
                        LogService.toast(baseFragment.getActivity(), "Action Saved");
                    }

                    // Leaving the screen after a successful return means the list does not need to
                    // be refreshed here.
                    goBack();
                }

                @Override
                public void onError(String errorMessage, int errorCode) {
                    DialogFactory.showError(getContext(), errorMessage);
                }
            });
        }
    }

    /**
     * actionKey is used for lookups. Callers pass actionData.getActionObject() as actionObjectId.
     * Unlike the return path, every signature field is pulled out of values here, return field or
     * not.
     */
    private void callUpdateActionWS(BaseFragment baseFragment, final String actionKey, final String actionObjectId, final Map<String, String> values, final ActionData actionData, String actionValidationType) {
        LogService.log(TAG, "callUpdateActionWS");
        // The action name is used to address the update, while the entity object id and embedded
        // object id come from this fragment's fields.
        final String action_Name = ActionManager.getActionName(actionKey);

        Action action = ActionManager.getActionForId(actionKey);

        final List<ActionField> signFieldList = new ArrayList<>();
        for (ActionField field : action.getActionFields()) {
            // Here every field of signature type is matched, without checking whether it is a
            // return field.
            if (field.getType().equals(CategoryFieldTypes.FIELD_RETURN_TYPE.SignatureField.toString())) {
                signFieldList.add(field);
            }
        }

        HashMap<String, String> signatureValues = new HashMap<>();
        String signaturePath = null;
        if (signFieldList.size() > 0) {
            for (ActionField signField : signFieldList) {
                // values loses its signature entries here, so the caller's map is changed as well.
                signaturePath = values.remove(signField.getKey());
                if (signaturePath != null && !signaturePath.isEmpty()) {
                    signatureValues.put(signField.getKey(), signaturePath);
                }
            }
        }

        final String finalSignaturePath = signaturePath;
        // values is cast to a raw HashMap, so callers must pass a HashMap.
        ActionPresenter.updateActionObject(getContext(), action_Name, mEntityObject.getId(), actionObjectId, embeddedObjectId, (HashMap) values, signatureValues, getLinkedActionData(actionData), new ActionPresenter.OnUpdateActionObject() {
            @Override
            public void onUpdateActionObjectDone(ActionObject data) {
                // If the user collapsed the container while the update ran, nothing is done,
                // including deleting the signature image.
                if (currentVisiblecontainer != null) {
                    if (finalSignaturePath != null && !TextUtils.isEmpty(finalSignaturePath)) {
                        Util.deleteSignatureImage(finalSignaturePath);
                    }
                    // After a successful update the container folds up and the save button hides;
                    // the screen stays open, unlike after a create or return.
                    currentVisiblecontainer.setFieldsGone();
                    fabSaveImg.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Empties both the layout and the map, so containers from a previous filter or page can no
     * longer be reached by id.
     */
    private void clearExistingActions() {
        if (actionsUIContainer != null) {
            actionsUIContainer.removeAllViews();
        }

        if (actionUIContainerMap != null) {
            actionUIContainerMap.clear();
        }
    }

    /**
     * when expanding current, close all the others
     */
    private void colapseAllActions() {
        // The container about to be expanded is folded too; onActionExpand shows its fields again
        // right after.
        for (Map.Entry<String, ActionUIContainer> container : actionUIContainerMap.entrySet()) {
            container.getValue().setFieldsGone();
        }
    }

    /**
     * Builds the comma-separated list of entity ids a picker may offer for the given field. The
     * change type is "open" when isPrimaryAction holds and "return" otherwise, and only change
     * entries whose key and type both match contribute. For example, an entry with key "loc", type
     * "open" and ids 5 and 9 gives "5,9,", with a trailing comma. It returns "" when the action
     * has no change entries.
     */
    private String filterIdsForFieldsInsideCurrentAction(IFieldEntity selectedFieldReference, Action selectedAction) {

        String action;
        if (isPrimaryAction()) {
            action = "open";
        } else {
            action = "return";
        }

        ArrayList<ChangeEntityObjectField> changeReturnhangeValuesList;
        changeReturnhangeValuesList = selectedAction.getChangeEntityObjectField();

        if (CollectionUtils.isNullOrEmpty(changeReturnhangeValuesList)) {
            return "";
        }

        StringBuilder stringBuilder = new StringBuilder();
        for (ChangeEntityObjectField changeEntityObjectField : changeReturnhangeValuesList) {

            if (changeEntityObjectField.getKey().contentEquals(selectedFieldReference.getKey())
                    && changeEntityObjectField.getChangeType().contentEquals(action)) {
                for (String filterId : changeEntityObjectField.getFilteredListIds()) {
                    stringBuilder.append(filterId);
                    stringBuilder.append(",");
                }

            } else if (changeEntityObjectField.getKey().contentEquals(selectedFieldReference.getKey())
                    && changeEntityObjectField.getChangeType().contentEquals(action)) {
                for (String filterId : changeEntityObjectField.getFilteredListIds()) {
                    //Never reached: the condition repeats the one above.
                    stringBuilder.append(filterId);
                    stringBuilder.append(",");
                }
            }

        }
        return stringBuilder.toString();
    }

    /**
     * Loads one page of action objects for the current action. The filter maps NEW_ACTION to null
     * (every object), EXISTING_ACTION to false (not yet returned) and RETURNED_ACTION to true
     * (returned). Each call resets the fragment state to 1.
     */
    private void getActions(final int ACTIONS_STATUS, int offset) {
        mCurrentActionType = ACTIONS_STATUS;
        mCurrentState = 1;
        if (offset == 0) {
            //on data refresh
            IS_LOADING = false;
            currentPage = INITIAL_PAGE;
            clearExistingActions();
        }
        // The progress dialog is hidden only inside the load callback below.
        MaterialProgressFactory.show(getActivity(), "Loading actions");
        Boolean returnedactions = null;
        switch (ACTIONS_STATUS) {
            case ACTION_TYPE.NEW_ACTION:
                break;
            case ACTION_TYPE.EXISTING_ACTION:
                returnedactions = false;
                break;
            case ACTION_TYPE.RETURNED_ACTION:
                returnedactions = true;
                break;
        }


        if (mEntityObject != null && mEntityObject.getId() != null) {
            IS_LOADING = true;
            // The offset is the page index kept in currentPage, not an item count.
            ActionPresenter.callGetActionObjectsWS(getActivity(),mEntityObject.getId(), offset, returnedactions, mCurrentAction.getId(),  new CommonPresenter.OnLoadActionObjectsCallbacks() {
                @Override
                public void onActionObjectsLoadDone(List<ActionObject> allActions) {
                    MaterialProgressFactory.hide();
                    // A null or empty page leaves IS_LOADING true, which stops further paging
                    // until the next refresh.
                    if (allActions != null && allActions.size() != 0) {
                        addActionObjectsToCOntainer(allActions);
                        IS_LOADING = false;
                    }
                }
            });
        }
    }

    /**
     * Opens the report of an extra call in the report viewer. Braces are escaped because
     * replaceFirst takes a regular expression: the first "{{0}}" becomes associatedActionId and
     * the first "{{1}}" the parent action object id, then actionKey (the extra call's path) is
     * appended. onActionSelected passes the entity object id as associatedActionId.
     */
    private void getExtraCallReport(String actionKey, String parentActionObjectId, String associatedActionId, String name) {

        String reportUrl = WebserviceWrapper.ACTION_OBJECT_EXTRA_CALL_REPORT_URL;
        reportUrl = reportUrl.replaceFirst("\\{\\{0\\}\\}", associatedActionId);
        reportUrl = reportUrl.replaceFirst("\\{\\{1\\}\\}", parentActionObjectId);
        reportUrl += actionKey;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        String token_type = prefs.getString("token_type", "");
        String access_token = prefs.getString("access_token", "");
        // The stored token type and access token, joined by a space, form the value passed to the
        // report screen as REPORT_TOKEN.
        String bearer = token_type + " " + access_token;
        viewReport(reportUrl, bearer, name);

    }

    /**
     * Wraps each extra call of the current action in an Action whose id and key are the call's
     * path and whose extra-call flag makes onActionSelected route it to getExtraCallReport.
     * Returns null when there is no action or no extra calls.
     */
    private ActionList getExtraCallsActions() {
        if (mCurrentAction == null) {
            return null;
        }

        if (mCurrentAction.getExtraCalls() == null || mCurrentAction.getExtraCalls().size() == 0) {
            return null;
        }

        ActionList actionList = new ActionList();

        for (ActionExtraCall extraCall : mCurrentAction.getExtraCalls()) {
            Action action = new Action();
            action.setId(extraCall.getPath());
            action.setKey(extraCall.getPath());
            action.setName(extraCall.getName());
            action.setExtraCallAction(true);
            actionList.add(action);
        }

        return actionList;

    }

    /**
     * Formats the location as "[longitude,latitude]", longitude first: longitude 10.5 and latitude
     * 45.2 give "[10.5,45.2]". With no known location, a lookup is started and checked straight
     * away; if still empty, "[0.0,0.0]" is sent.
     */
    private static String getGpsData() {
        if (HomeActivity.mCurrentLocation == null) {
            HomeActivity.getCurrentLocation();
            if (HomeActivity.mCurrentLocation != null) {
                return "[" + HomeActivity.mCurrentLocation.getLongitude() + "," + HomeActivity.mCurrentLocation.getLatitude() + "]";
            } else {
                return "[0.0,0.0]";
            }
        } else {
            return "[" + HomeActivity.mCurrentLocation.getLongitude() + "," + HomeActivity.mCurrentLocation.getLatitude() + "]";
        }
    }

    /**
     * Packs the three linked-action maps for the web service. It returns null when there is no
     * action data or all three maps are null; otherwise it passes the same map references on.
     */
    private static LinkedActionData getLinkedActionData(ActionData actionData) {
        if (actionData == null || (actionData.getLinkedActionDefaultValues() == null && actionData.getLinkedChangeReturnhangeValues() == null && actionData.getLinkedChangeValues() == null)) {
            return null;
        } else {
            LinkedActionData linkedActionData = new LinkedActionData();
            linkedActionData.setLinkedActionValues(actionData.getLinkedActionDefaultValues());
            linkedActionData.setLinkedChangeReturnhangeValues(actionData.getLinkedChangeReturnhangeValues());
            linkedActionData.setLinkedChangeValues(actionData.getLinkedChangeValues());
            return linkedActionData;
        }
    }

    /**
     * Called from the scroll listener each time the view reaches the bottom. It advances
     * currentPage and requests that page with the last filter; because the offset is then above
     * zero, existing containers stay in place.
     */
    private void getNextScrollPage() {

        //IF IS LOADING, ITS DRIVEN BY THE CURRENT PAGE SCROLL, NO NEED FOR MULTIPLE CALLS
        if (IS_LOADING) {
            return;
        }

        if (currentPage > -1) {
            currentPage = currentPage + 1;
            IS_LOADING = true;
            LogService.toast(getActivity(), "Getting more actions, Please wait");
            getActions(mCurrentActionType, currentPage);
        }
    }

    /**
     * Turns the open object's predefined forms into Actions whose id and key hold the form's path
     * and whose predefined flag makes onActionSelected open that path as a report URL. Returns
     * null with no open container, no object or no forms.
     */
    private ActionList getPredefinedFormsActions() {
        if (currentVisiblecontainer == null) {
            return null;
        }
        if (currentVisiblecontainer.getActionObject() == null || currentVisiblecontainer.getActionObject().getPredefinedForms() == null || currentVisiblecontainer.getActionObject().getPredefinedForms().size() == 0) {
            return null;
        }

        ActionList actionList = new ActionList();

        for (PredefinedForm extraCall : currentVisiblecontainer.getActionObject().getPredefinedForms()) {
            Action action = new Action();
            action.setId(extraCall.getPath());
            action.setKey(extraCall.getPath());
            action.setName(extraCall.getName());
            action.setPredefinedForm(true);
            actionList.add(action);
        }

        return actionList;

    }

    /**
     * Used when the screen is opened to return an action: it asks for the single most recent
     * action object, not yet returned, and shows it through showRecentAction. currentPage is left
     * as it is, and a null result shows nothing.
     */
    private void getRecentAction(final int ACTIONS_STATUS, int offset) {
        mCurrentActionType = ACTIONS_STATUS;
        mCurrentState = 1;
        if (offset == 0) {
            //on data refresh
            IS_LOADING = false;
            clearExistingActions();
        }
        MaterialProgressFactory.show(getActivity(), "Loading actions");
        Boolean returnedactions = false;


        if (mEntityObject != null && mEntityObject.getId() != null) {
            IS_LOADING = true;
            ActionPresenter.callGetRecentObjectWS(getActivity(),mEntityObject.getId(), offset, returnedactions, mCurrentAction.getId(),  new CommonPresenter.OnLoadRecentCallbacks() {
                @Override
                public void onActionObjectLoadDone(ActionObject recent) {
                    MaterialProgressFactory.hide();
                    if (recent == null) {
                        return;
                    }
                      // Only reached with a non-null object, so showRecentAction can read its
                      // action id.
                      showRecentAction(recent);
                }
            });
        }

    }


    /**
     * Initializing method
     */
    private void init() {

        fabSaveImg = (ImageView) fragmentView.findViewById(R.id.fab_save_img);
        RadioGroup radioGroup = (RadioGroup) fragmentView.findViewById(R.id.radio_group);
        RadioButton allActions = (RadioButton) fragmentView.findViewById(R.id.all_actions_rb);
        RadioButton newActions = (RadioButton) fragmentView.findViewById(R.id.new_actions_rb);
        RadioButton returnedActions = (RadioButton) fragmentView.findViewById(R.id.returned_actions_rb);

        scrollView = (ScrollView) fragmentView.findViewById(R.id.scrollView);

        // Each scroll event checks for the bottom edge; IS_LOADING in getNextScrollPage keeps
        // repeated events from stacking requests.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(() -> {
            if (isScrollViewAtBottom()) {
                getNextScrollPage();
            }
        });

        // The radio buttons map to filters: "all" asks for NEW_ACTION (no filter), "new" for
        // EXISTING_ACTION (not returned) and "returned" for RETURNED_ACTION. Each click starts
        // again from page 0.
        allActions.setOnClickListener(view -> getActions(ACTION_TYPE.NEW_ACTION, INITIAL_PAGE));

        newActions.setOnClickListener(view -> getActions(ACTION_TYPE.EXISTING_ACTION, INITIAL_PAGE));

        returnedActions.setOnClickListener(view -> getActions(ACTION_TYPE.RETURNED_ACTION, INITIAL_PAGE));

        actionsUIContainer = (ViewGroup) fragmentView.findViewById(R.id.actions_container);
        // A validation action first asks for confirmation in a popup, whose confirm calls
        // saveAction; other types save at once.
        fabSaveImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionValidationTypeMain.equalsIgnoreCase("UserValidationAction")) {
                    showValidationPopup();
                } else
                    saveAction(actionValidationTypeMain,actionValidationTypeCheck);
            }
        });

        // Picks one of three start modes: a fresh form for a new action, the most recent object
        // ready to return, or the filterable list. The first two hide the filter buttons.
        if (getArguments() != null && getArguments().getBoolean(IS_NEW_ACTION, false)) {
            radioGroup.setVisibility(View.GONE);
            runNewAction();
        } else if (isReturnAction) {
            radioGroup.setVisibility(View.GONE);
            getRecentAction(ACTION_TYPE.EXISTING_ACTION, INITIAL_PAGE);
        } else {
            radioGroup.setVisibility(View.VISIBLE);
            allActions.setChecked(true);
            // NEW_ACTION on the first page, so every object is listed.
            getActions(ACTION_TYPE.NEW_ACTION, INITIAL_PAGE);
        }

        // Actions that cannot be returned have no meaningful filter, so the filter buttons are
        // disabled and hidden whatever mode was chosen above.
        if (!mCurrentAction.getIsReturnable()) {
            newActions.setEnabled(false);
            returnedActions.setEnabled(false);
            radioGroup.setVisibility(View.GONE);
        }

        // onCreate has already read the arguments. Removing the flag means a later init finds no
        // IS_NEW_ACTION flag and shows the list instead of a fresh new action.
        getArguments().remove(IS_NEW_ACTION);
    }

    /**
     * True when the container's action has a field of NumericCreateRecordsField type. saveAction
     * passes this on as the flag that, after a successful create, starts makeCallForFieldMapping
     * instead of going back.
     */
    private boolean isPresentNumericCreateRecordsField(ActionUIContainer actionUIContainer) {
        if (actionUIContainer == null) {
            return false;
        } else {
            List<ActionField> actionFields = actionUIContainer.getAction().getActionFields();
            for (ActionField actionField : actionFields) {
                if (actionField.getType().contentEquals(CategoryFieldTypes.FIELD_RETURN_TYPE.NumericCreateRecordsField.toString()))
                    return true;
            }
            return false;
        }
    }

    /**
     * Decides between "open" and "return" change rules in filterIdsForFieldsInsideCurrentAction.
     * The first totals entry for the current action decides: true when it allows creating another
     * object, false when it does not. With no totals or no matching entry the answer is true.
     */
    private boolean isPrimaryAction() {
        if (!CollectionUtils.isNullOrEmpty(mEntityObject.getActionObjectTotalList())) {
            for (ActionObjectTotal actionObjectTotal : mEntityObject.getActionObjectTotalList()) {
                if (actionObjectTotal.getEntityAction().getId().contentEquals(mCurrentAction.getId())) {
                    if (actionObjectTotal.getCanCreateAnotherActionObject()) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * is the scroll view at bottom of page?
     * * at least one layout is needed inside the scrollview
     */
    private boolean isScrollViewAtBottom() {
        View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
        // Zero only when the last child's bottom edge meets the visible bottom: a child bottom of
        // 2000, view height 800 and scroll offset 1200 give 2000 - (800 + 1200) = 0, so the next
        // page loads.
        int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));

        if (mCurrentState == 0) {
            //meaning the new action tab is visible
            return false;
        } else if (diff == 0) return true;

        return false;
    }

    /**
     * Loads calculation field values only when the screen was opened for a new action and both ids
     * are present. onCreate passes the entity object id as entityKey. The result is kept in
     * actionCalculationFields and applied to the open container at once, if there is one.
     */
    private void loadActionCalculationFields(String entityKey, String actionId) {
        if (!TextUtils.isEmpty(entityKey) && !TextUtils.isEmpty(actionId) && getArguments() != null && getArguments().getBoolean(IS_NEW_ACTION, false)) {
            ActionPresenter.getActionCalculationFieldValues(getActivity(), entityKey, actionId, actionCalculationFields -> {
                this.actionCalculationFields = actionCalculationFields;
                populateActionCalculationFieldsWithValue();
            });
        }
    }

    /**
     * Follows a create whose action has a numeric create-records field. It asks the server for the
     * field values mapped from the new action object and opens the entity detail screen in create
     * mode with the target entity, the number of objects to create and those mapped values.
     * Missing ids are sent as "".
     */
    public static void makeCallForFieldMapping(BaseFragment baseFragment, ActionObject actionObject, MultipleCreateListener multipleCreateListener) {

        if (actionObject == null)
            return;
        final String currentActionKey = !TextUtils.isEmpty(actionObject.getEntityAction().getId()) ? actionObject.getEntityAction().getId() : "";
        final String currentEntityObjectId = !TextUtils.isEmpty(actionObject.getEntityObjectId()) ? actionObject.getEntityObjectId() : "";
        final String actionObjectId = !TextUtils.isEmpty(actionObject.getId()) ? actionObject.getId() : "";

        ApiWebService.Actions.executeGetMappedFieldsFromActionValues(true, currentActionKey, currentEntityObjectId, actionObjectId, new Callback<MappedValueForAction>() {
            @Override
            public Context getApplicationContext() {
                return baseFragment.getContext();
            }

            @Override
            public void onError(String errorMessage, int errorCode) {
                DialogFactory.showError(getApplicationContext(), errorMessage);
            }

            @Override
            public void onLoadDone(boolean success, MappedValueForAction data) {

                // The progress dialog left by the create call is closed here, since this
                // callback's showProgress does nothing.
                MaterialProgressFactory.hide();

                // The listener is told before any navigation, and it is told even when the
                // response carries no data.
                if (multipleCreateListener != null) {
                    multipleCreateListener.multipleCreateStarted();
                }

                if (data != null) {

                    try {
                        Bundle arguments;
                        final List<Entity> allEntities = EntityManager.getAllEntities();
                        final String entityIdToCreate = data.getEntityIdToCreateObject();
                        Iterator<Entity> allEntitiesIterator = allEntities.iterator();
                        while (allEntitiesIterator.hasNext()) {
                            Entity entity = allEntitiesIterator.next();

                            if (entity.getId().equalsIgnoreCase(entityIdToCreate)) {
                                //if true all fields are fetched
                                if (entity.getFields() != null && entity.getFields().size() > 0) {
                                    arguments = new Bundle();
                                    arguments.putString("CREATE_ENTITY_FROM_ACTION", "okK");
                                    arguments.putInt("CREATE_ENTITY_FROM_ACTION_TOTAL_OBJECTS", data.getTotalObjects());
                                    arguments.putSerializable("entity", EntityManager.getEntity(data.getEntityIdToCreateObject()));
                                    arguments.putSerializable("CREATE_ENTITY_FROM_ACTION_FIELDS_VALUE", data.getFieldMappingValues());
                                    try {
                                        baseFragment.getFragmentNavigator().navigateTo(EntityDetailBaseFragment.class, true, true, true, arguments);
                                    } catch (Exception ex) {
                                        LogService.err(TAG, "Problem occured while trying to navigate to detail fragment from action screen " + ex.getMessage());
                                    }
                                    continue;
                                }

                                // Fetches the target entity, swaps it into the cached list and
                                // rebuilds field types before opening the detail screen with the
                                // same arguments as the cached branch.
                                ApiWebService.Entities.executeGetEntity(true, entityIdToCreate, new Callback<Entity>() {
                                    @Override
                                    public Context getApplicationContext() {
                                        return baseFragment.getContext();
                                    }

                                    @Override
                                    public void onError(String errorMessage, int errorCode) {
                                        DialogFactory.showError(getApplicationContext(), errorMessage);
                                    }

                                    @Override
                                    public void showProgress(boolean show) {
                                        if (show) {
                                            try {
                                                MaterialProgressFactory.show(getApplicationContext(), "Loading " + EntityManager.getEntityNameById(entityIdToCreate) + " Details");
                                            } catch (InvalidUserSessionException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            MaterialProgressFactory.hide();
                                        }
                                    }

                                    @Override
                                    public void onLoadDone(boolean success, Entity loadedEntity) {
                                        if (loadedEntity != null && loadedEntity.getId() != null && !TextUtils.isEmpty(loadedEntity.getId())) {
                                            int indexToSwap = -1;
                                            for (int index = 0; index < allEntities.size(); index++) {
                                                if (allEntities.get(index).getId().equalsIgnoreCase(loadedEntity.getId())) {
                                                    indexToSwap = index;
                                                }
                                            }
                                            if (indexToSwap != -1) {
                                                allEntities.set(indexToSwap, loadedEntity);
                                                EntityManager.setAllEntities(allEntities);
                                            }

                                            CategoryFieldTypes.initEntityFields(baseFragment.getContext(), allEntities);

                                        }
                                        // The detail screen opens even when the fetch returned no
                                        // usable entity, falling back to whatever EntityManager
                                        // holds.
                                        Bundle argumentSend = new Bundle();
                                        argumentSend.putString("CREATE_ENTITY_FROM_ACTION", "okK");

                                        argumentSend.putInt("CREATE_ENTITY_FROM_ACTION_TOTAL_OBJECTS", data.getTotalObjects());
                                        argumentSend.putSerializable("entity", EntityManager.getEntity(data.getEntityIdToCreateObject()));
                                        argumentSend.putSerializable("CREATE_ENTITY_FROM_ACTION_FIELDS_VALUE", data.getFieldMappingValues());
                                        try {
                                            baseFragment.getFragmentNavigator().navigateTo(EntityDetailBaseFragment.class, true, true, true, argumentSend);
                                        } catch (Exception ex) {
                                            LogService.err(TAG, "Problem occured while trying to navigate to detail fragment from action screen " + ex.getMessage());
                                        }

                                    }
                                });
                            }
                        }

                    } catch (InvalidUserSessionException invalidUserSessionException) {
                        invalidUserSessionException.printStackTrace();
                    }


                }
            }

            // Left empty; the progress dialog is closed in onLoadDone instead.
            @Override
            public void showProgress(boolean show) {

            }
        });
    }

    /**
     * this method goes to different modules to attach files
     */

    private void navigateToEntityDocs(Class c, List<Attachment> attachmentList, boolean isAttachemntAllow) {
        // Needs an open container. The object's id, or the NEW_ACTION_OBJECT_ID string for an
        // unsaved form, goes to the attachment screen together with the existing attachments and
        // whether new files may be added; the sliding secondary menu is toggled afterwards.
        LogService.log(TAG, "Going to attachments screen : " + c.getSimpleName());

        Bundle args = new Bundle();

        Attachments attachments = new Attachments();
        attachments.setCustomAttachmentList(attachmentList);
        args.putString(ActionsFragment.ACTION_OBJECT_ID, (currentVisiblecontainer.getActionObject() != null && currentVisiblecontainer.getActionObject().getId() != null) ? currentVisiblecontainer.getActionObject().getId() : NEW_ACTION_OBJECT_ID);
        args.putSerializable(ACTIONS_ATTACHMENTS_KEY, attachments);
        args.putBoolean(ALLOW_NEW_ATTACHEMENT, isAttachemntAllow);
        fragmentNavigator.navigateTo(c, true, true, false, args);
        ((SlidingFragmentNavigator) fragmentNavigator).toggleSecondaryMenu();
    }

    /**
     * fills the calculated field values into the visible action, if any were loaded
     */
    private void populateActionCalculationFieldsWithValue() {
        // Does nothing until both the calculation values and an open container exist; the loader
        // and the container builders both call this, so whichever comes last applies the values.
        if (actionCalculationFields != null && !actionCalculationFields.isEmpty()) {
            if (currentVisiblecontainer != null) {
                currentVisiblecontainer.populateActionCalculationFieldsWithValue(actionCalculationFields);

            }
        }
    }

    /**
     * refreshes the header configuration
     * is used when actions are expanded
     */
    private void refreshHeaderConfig() {
        // The actions header menu, which opens the attachment and report list, appears only when a
        // container is open and the action allows attachments on open; otherwise only the back
        // button shows.
        if (currentVisiblecontainer != null && isAttachmentAllow) {
            ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_BackAndActions, this);
        } else {
            ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_Back, this);
        }

        if (mCurrentAction != null && mCurrentAction.getName() != null) {
            ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderText(mCurrentAction.getName());
        }

    }

    /**
     * Hides the container of a deleted object. An unknown id makes the lookup return null, and the
     * resulting exception is only logged.
     */
    private void removeActionContainerFromLayout(String actionObjectId) {
        try {
            ActionUIContainer actionUIContainer = actionUIContainerMap.get(actionObjectId);
            View view = actionUIContainer.getmCurrentView();
            view.setVisibility(View.GONE);
        } catch (Exception ex) {
            LogService.err(TAG, Arrays.toString(ex.getStackTrace()));
        }
    }

    /**
     * This method creates a new action UI container for the current action
     */
    private void runNewAction() {
        // State 0 marks the fragment as showing a new form, which also disables paging in
        // isScrollViewAtBottom.
        mCurrentState = 0;
        String actionRepoIdentifier = ActionMappingUtils.getActionIdentifier(mCurrentAction, null);

        ActionUIContainer mContainer = new ActionUIContainer(getContext(), mCurrentAction, mEntityObject, actionRepoIdentifier);
        mContainer.setIntentChooser(this);
        mContainer.setValuePicker(this);
        mContainer.setActionContainerControlsListener(this);
        mContainer.setIsLocked(mEntityObject.isLocked());
        // No action object is set, so the container stays in state 0 and saveAction sends a
        // create.
        mContainer.setActionName(clickedActionName);

        View mActionUIContainerView = mContainer.getView(actionsUIContainer);
        addToActionsUIContainer(mActionUIContainerView);

        currentVisiblecontainer = mContainer;

        // Stored under "0" because the object has no id until it is created.
        actionUIContainerMap.put("0", mContainer);
        mContainer.setFieldsVisibleNOW();
        fabSaveImg.setVisibility(View.VISIBLE);
        mContainer.setmCurrentActionState(0);
        populateActionCalculationFieldsWithValue();
    }

    /**
     * Sends the open container's data by its state. State 0 creates when there are values or
     * change values, always allowing attachments. State 1 updates when there are values. State 2
     * returns when the action creates return fields and there are return values or non-empty
     * change values; an empty but present return map is enough. Nothing happens without an open
     * container.
     */
    private void saveAction(String actionValidationType, boolean actionValidationTypeCheck) {

        if (currentVisiblecontainer != null) {

            if (!buildAndValidate()) {
                return;
            }
            // saveAction asks for every field kind; shouldSaveAction asks with different flags.
            ActionData actionData = currentVisiblecontainer.getActionData(IActionData.ACTION_FIELDS_FLAG.ALL, false, false);

            if (actionData != null) {
                switch (currentVisiblecontainer.getmCurrentActionState()) {
                    case 0:
                        if ((actionData.getValues() != null && !actionData.getValues().isEmpty()) || (actionData.getChangeValues() != null && !actionData.getChangeValues().isEmpty())) {
                            callCreateActionWS(this, mEntityObject, actionData.getAction(), embeddedObjectId, actionData.getValues(), actionData.getChangeValues(), actionData, isPresentNumericCreateRecordsField(currentVisiblecontainer), true, actionValidationType,actionValidationTypeCheck);
                        }
                        break;
                    case 1:
                        if (actionData.getValues() != null && !actionData.getValues().isEmpty()) {
                            callUpdateActionWS(this, actionData.getAction(), actionData.getActionObject(), actionData.getValues(), actionData, actionValidationType);
                        }
                        break;
                    case 2:
                        if (actionData.isCreateReturnFields()
                                && (actionData.getReturnValues() != null || (actionData.getChangeValues() != null && !actionData.getChangeValues().isEmpty()))) {
                            callReturnActionWS(this, actionData.getAction(), mEntityObject.getId(), actionData.getActionObject(), (HashMap) actionData.getReturnValues(), actionData.getChangeValues(), actionData, true,actionValidationType,actionValidationTypeCheck);

                            // Plain returns also send the open-field default values as an update;
                            // validation returns skip it.
                            if (!actionValidationType.equalsIgnoreCase("UserValidationAction")
                                    && actionData.getDefaultValues() != null && !actionData.getDefaultValues().isEmpty()
                                    && mEntityObject != null && mEntityObject.getId() != null) {
                                callUpdateActionWS(this, actionData.getAction(), actionData.getActionObject(), actionData.getDefaultValues(), actionData, actionValidationType);
                            }
                        }
                        break;
                }
            }
        }

        // Set even when validation failed or nothing was sent, so the detail and list screens
        // reload on return.
        EntityDetailBaseFragment.REFRESH_OBJECT = true;
        EntityListBaseFragment.MAKE_WS_CALL = true;
    }

    /**
     * Posts the refresh event through the default EventBus to whichever subscribers are
     * registered.
     */
    private static void sendRefreshActionsMenuEvent() {
        EventType eventType = new EventType(EventType.REFRESH_ACTIONS_MENU_EVENT);
        EventBus.getDefault().post(eventType);
    }

    /**
     * Fills the sliding secondary menu for this screen. Entity id and key are added only when a
     * container is open, and extra calls and predefined forms only outside the new-action state,
     * where the static GeneralFilteredFragment.MODE is also set to 2.
     */
    private void setActionList() {
        Bundle arguments = new Bundle();
        arguments.putString("status", ACTIONS_ATTACHMENTS_KEY);

        if (currentVisiblecontainer != null) {
            arguments.putString(ActionsFragment.ENTITY_ID, mEntityObject.getEntityId());
            arguments.putString(ActionsFragment.ENTITY_KEY, mCurrentEntityKey);
        }

        String currentFragment = ActionsFragment.class.getSimpleName();
        if (mCurrentState != 0) {
            GeneralFilteredFragment.MODE = 2;
            ActionList extraCallsActions = getExtraCallsActions();
            if (extraCallsActions != null) {
                arguments.putSerializable(ACTION_EXTRA_CALL, extraCallsActions);
            }

            ActionList predefinedFormsActions = getPredefinedFormsActions();
            if (predefinedFormsActions != null) {
                arguments.putSerializable(ACTION_PREDEFINED_FORM, predefinedFormsActions);
            }
        }

        arguments.putString("CURRENT_FRAGMENT", currentFragment);

        ((SlidingFragmentNavigator) fragmentNavigator).setListForStatus(arguments);
    }

    /**
     * Decides whether leaving needs a warning: true only when the open container has at least one
     * plain value. Change and return values are not counted here.
     */
    private boolean shouldSaveAction() {
        if (currentVisiblecontainer != null) {
            ActionData actionData = currentVisiblecontainer.getActionData(IActionData.ACTION_FIELDS_FLAG.ALL, true, true);
            if (actionData == null) return false;
            if (actionData.getValues() != null && actionData.getValues().size() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the missing fields in an error dialog.
     *
     * @param invalidValues
     */
    private void showInvalidParamsWarning(List<String> invalidValues) {
        // Lists each invalid field name on its own line under the heading, so the user sees every
        // missing field in one dialog.
        StringBuilder stringBuilder = new StringBuilder("Please fill in all the required fields!");
        stringBuilder.append("\n\n");
        for (String value : invalidValues) {
            stringBuilder.append(value);
            stringBuilder.append("\n");
        }
        DialogFactory.showError(getActivity(), stringBuilder.toString());
    }

    /**
     * Builds the container for the most recent action object when the screen was opened to return
     * it. It differs from runNewAction in using the object's own action definition and identifier,
     * attaching the object, hiding the header row and starting in state 2 so the save sends a
     * return.
     */
    private void showRecentAction(ActionObject actual) {

        String actionIdentifier = ActionMappingUtils.getActionIdentifier(mCurrentAction, actual);
        Action actionObjectAction = ActionManager.getActionForId(actual.getEntityAction().getId());
        ActionUIContainer mContainer = new ActionUIContainer(getContext(), actionObjectAction, mEntityObject, actionIdentifier);
        mContainer.setIntentChooser(this);
        mContainer.setValuePicker(this);
        mContainer.setActionContainerControlsListener(this);
        mContainer.setIsLocked(mEntityObject.isLocked());
        mContainer.setActionName(clickedActionName);
        mContainer.setActionObject(actual);

        View mActionUIContainerView = mContainer.getView(actionsUIContainer);
        addToActionsUIContainer(mActionUIContainerView);

        currentVisiblecontainer = mContainer;

        // Uses the same "0" key as runNewAction, since only one of the two runs for a given
        // screen.
        actionUIContainerMap.put("0", mContainer);
        mContainer.setFieldsVisibleNOW();
        mContainer.hideHeaderLayout();
        fabSaveImg.setVisibility(View.VISIBLE);
        mContainer.setmCurrentActionState(2);
        populateActionCalculationFieldsWithValue();
        // The container becomes visible without going through onActionExpand, so the header is
        // refreshed here.
        refreshHeaderConfig();

    }

    private void showValidationPopup() {
        // The note typed into the popup is not used; confirming only saves with the stored
        // validation type.
        DialogFactory.showValidationPopup(getActivity(), new DialogFactory.ArchiveDateInterface() {
            @Override
            public void onArchive(final String note) {
                saveAction(actionValidationTypeMain,actionValidationTypeCheck);
            }
        });
    }


    /**
     * The current email is stored before the SSO login replaces the session, so
     * callGetAppSettingsWS can tell whether the same user signed in. A login error shows an error
     * and leaves the pending save unsent.
     */
    private void ssoRelogin(String cookie) {

        // Reset first, so a failed session lookup leaves "" instead of an earlier user's email.
        oldEmail = "";

        try {
            oldEmail = UiTemplateData.getUser().getEmail();
        } catch (InvalidUserSessionException invalidUserSessionException) {
        }
        // Signs in with the SSO cookie; success continues in callGetAppSettingsWS, which compares
        // the emails and saves.
        AuthPresenter.soSsoLogin(getContext(), cookie, new CommonPresenter.OnLoginCallback() {
                    @Override
                    public void onLoginError(int errorCode) {
                        DialogFactory.showError(getContext(), "Login failed, the action was not saved.");
                    }

                    @Override
                    public void onLoginDone() {
                        //if login successful, get the user and the organization
                        callGetAppSettingsWS();
                    }
                }
        );
    }

    /**
     * Opens the report viewer with the URL, name and token. For predefined forms the token is
     * null.
     */
    private void viewReport(String reportUrl, String bearer, String name) {
        Intent intent = new Intent(getActivity(), ReportsViewActivity.class);
        intent.putExtra("REPORT_URL", reportUrl);
        intent.putExtra("REPORT_TOKEN", bearer);
        intent.putExtra("REPORT_NAME", name);
        startActivity(intent);
    }

    @Override
    public void deleteAction(String actionKey, String actionObjectId) {
        // Called by a container's delete control; the container is hidden once the server
        // confirms.
        callDeleteActionWS(actionKey, actionObjectId);
    }

    @Override
    public void onActionCollapsed() {
        currentVisiblecontainer = null;
        fabSaveImg.setVisibility(View.GONE);
        refreshHeaderConfig();
        setActionList();

        ActionAttachementManager.clearActionAttachements();

    }

    @Override
    public void onActionExpand(ActionUIContainer actionContainer) {
        //on expand, close all the others, and open this one
        colapseAllActions();
        // This container's own return callbacks come back to the fragment from now on.
        actionContainer.setFieldsVisible();
        actionContainer.setActionReturnedListener(this);
        actionContainer.setActionReturnListener(this);
        currentVisiblecontainer = actionContainer;

        boolean actionContainsEnabledFields = true;
        if (actionContainer.getActionObject() != null) {
            // Returned objects are checked for enabled return fields (2), others for enabled open
            // fields (1). A container without an object counts as having enabled fields.
            int actionReturnedType = actionContainer.getActionObject().getReturned() ? 2 : 1;
            actionContainsEnabledFields = currentVisiblecontainer.hasEnabledFields(actionReturnedType);
        }
        //If called from the history and there are no enabled fields, hide the save button
        if (actionFromHistory && !actionContainsEnabledFields) {
            // Both branches together hide the save button when there are no enabled fields or the
            // entity object is locked, and show it otherwise.
            fabSaveImg.setVisibility(View.GONE);
        } else {
            if ((mEntityObject != null && mEntityObject.isLocked()) || !actionContainsEnabledFields) {
                fabSaveImg.setVisibility(View.GONE);
            } else fabSaveImg.setVisibility(View.VISIBLE);
        }
        refreshHeaderConfig();
        // The secondary menu is rebuilt so its extra calls and predefined forms belong to the
        // object just opened.
        setActionList();
    }


    @Override
    public void onActionReturn(final ActionData returnedActionData) {
        // Switches both the open container and the fragment to state 2, so the next save sends a
        // return, and shows the save button.
        if (currentVisiblecontainer != null)
            currentVisiblecontainer.setmCurrentActionState(2);
        mCurrentState = 2;

        if (fabSaveImg != null)
            fabSaveImg.setVisibility(View.VISIBLE);

    }

    @Override
    public void onActionReturned(Action action) {
        // Same switch to the return state as onActionReturn, reached through the container's
        // returned listener.
        if (currentVisiblecontainer != null)
            currentVisiblecontainer.setmCurrentActionState(2);
        mCurrentState = 2;
        if (fabSaveImg != null)
            fabSaveImg.setVisibility(View.VISIBLE);
    }

    /**
     * -> will be called when selecting the action's extra calls and predefined forms.
     *
     * @param action
     */
    @Override
    public void onActionSelected(Action action, View view) {
        if (action == null) {
            return;
        }

        // Predefined forms open their path directly as the report URL without a token. Extra calls
        // need a saved open object and build a URL with the stored token.
        if (action.getPredefinedForm()) {
            viewReport(action.getKey(), null, action.getName());
        } else if (action.getExtraCallAction()) {
            if (currentVisiblecontainer == null || currentVisiblecontainer.getActionObject() == null) {
                return;
            }
            ActionsFragment.this.getExtraCallReport(action.getKey(), currentVisiblecontainer.getActionObject().getId(), mEntityObject.getId(), action.getName());
        }

    }

    @Override
    public void onBackPressed() {
        if (getActivity() != null) {

            // Unsaved plain values ask for confirmation first; confirming leaves without saving.
            if (shouldSaveAction()) {
                DialogFactory.showQuestionWarning(getActivity(), "You Are About To Leave This Page!", "There are edited fields that are not saved!", "That's ok",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                goBack();
                            }
                        });
            } else {
                ActionsFragment.super.goBack();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The header's actions button toggles the secondary menu and its back button runs the
        // unsaved-changes check; other views go to the base class.
        if (view.getId() == R.id.header_actions) {
            ((SlidingFragmentNavigator) fragmentNavigator).toggleSecondaryMenu();
        } else if (view.getId() == R.id.header_back) {
            onBackPressed();
        } else
            super.onClick(view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEntityObject = (EntityObject) getArguments().getSerializable(ENTITY_OBJECT_KEY);

        mCurrentEntityKey = getArguments().getString(ENTITY_KEY);
        actionFromHistory = getArguments().getBoolean(ACTION_FROM_HISTORY, false);
        isReturnAction = getArguments().getBoolean(IS_RETURN_ACTION);

        mCurrentAction = ActionManager.getActionForId(getArguments().getString(ACTION_KEY));
        isAttachmentAllow = mCurrentAction != null ? mCurrentAction.getAllowAttachmentOnOpen() : false;
        clickedActionName = getArguments().getString(ACTION_NAME);
        embeddedObjectId = getArguments().getString(EMBEDDED_OBJECT_ID);
        actionValidationTypeMain = getArguments().getString(ACTION_VALIDATION_TYPE);
        if (actionValidationTypeMain == null) actionValidationTypeMain = "";
        actionValidationTypeCheck = false;
        if (actionValidationTypeMain.equalsIgnoreCase("UserValidationAction"))
            actionValidationTypeCheck = true;
        // Registered for the lifetime of the fragment and unregistered in onDestroy, so the
        // EventBus handlers also receive picker results and login events posted while other
        // screens are on top.
        EventBus.getDefault().register(this);

        if (mEntityObject != null) {
            loadActionCalculationFields(mEntityObject.getId(), mCurrentAction != null ? mCurrentAction.getId() : null);

        } else {
            //this is the case on orientation change for this fragment
            final String entityObjectId = getArguments().getString(ENTITY_OBJECT_ID);
            final String entityId = getArguments().getString(ENTITY_ID);

            if (!TextUtils.isEmpty(entityObjectId) && !TextUtils.isEmpty(entityId)) {
                //GET ENTITY OBJECT DETAILS
                ActionPresenter.getEntityDetail(getActivity(), entityId, entityObjectId, actionAppliedOn -> {
                    mEntityObject = actionAppliedOn;
                    loadActionCalculationFields(entityObjectId, mCurrentAction != null ? mCurrentAction.getId() : null);
                    // Runs here because onViewCreated found no entity object; it relies on the
                    // view having been created by the time the fetch returns.
                    init();
                    onFragmentResume();
                });
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentView = inflater.inflate(R.layout.fragment_actions, container, false);
        return fragmentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        ActionAttachementManager.clearActionAttachements();
        GeneralFilteredFragment.IN_ACTION_ATTACHEMENTS_MODE = false;
        EntityListBaseFragment.MAKE_WS_CALL = true;
    }

    @Override
    public void onEntityValueChanged(FieldView fieldView, IFieldValue fieldValue) {
        ReferenceId referencedId = (ReferenceId) fieldValue.getValue();
        iActionFilterChanged.onActionFilterChanged(referencedId.id);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EntityObject entityObject) {
        entitySelectedCallback.setValue(entityObject);
        currentVisiblecontainer.repopulateOnEntityObjectSelected(entityObject, null);
        entitySelectedCallback = null;
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        refreshHeaderConfig();
        if (mEntityObject != null) {
            // The secondary menu is filled after a 600 ms delay on the main thread.
            new Handler().postDelayed(this::setActionList, 600);

        }

        IN_ACTIONS_SCREEN = true;
    }

    @Override
    public void onStandardActionSelected(String standardAction, View clickedActionView) {

        if (standardAction == null) {
            LogService.err(TAG, "Received empty action attachement click");
            return;
        }
        if (currentVisiblecontainer == null) {
            LogService.err(TAG, "No actionobject opened");
            return;
        }
        // New files may be attached only in state 0 with attachments on open allowed, or in state
        // 2 with attachments on return allowed; state 1 never allows them.
        boolean toAttachNewFile = (currentVisiblecontainer.getmCurrentActionState() == 0 && mCurrentAction.getAllowAttachmentOnOpen()) || ((currentVisiblecontainer.getmCurrentActionState() == 2 && mCurrentAction.getAllowAttachmentOnReturn()));
        ActionObject actionObject = currentVisiblecontainer.getActionObject();

        if (standardAction.equalsIgnoreCase("Images")) {
            GeneralFilteredGridFragment.MODE_ATTACH_NEW_PHOTO_FROM_ASSET_PANDA_GALLERY = false;
            // An unsaved form has no object, so no existing attachments are passed.
            List<Attachment> imageAttachements = (actionObject != null) ? actionObject.getImagesAttachements() : null;
            navigateToEntityDocs(PhotosFragment.class, imageAttachements, toAttachNewFile);
        } else if (standardAction.equalsIgnoreCase("Documents")) {
            List<Attachment> documentsAttachements = (actionObject != null) ? actionObject.getDocumentsAttachements() : null;
            navigateToEntityDocs(NotesFragment.class, documentsAttachements, toAttachNewFile);
        } else if (standardAction.equalsIgnoreCase("Videos")) {
            List<Attachment> videoAttachments = (actionObject != null) ? actionObject.getVideosAttachments() : null;
            navigateToEntityDocs(VideosFragment.class, videoAttachments, toAttachNewFile);
        } else if (standardAction.equalsIgnoreCase("Voice notes")) {
            AudioNotesFragment.MODE_ATTACH_NEW_AUDIO_FROM_ASSET_PANDA_GALLERY = false;
            List<Attachment> audioNoteAttachments = (actionObject != null) ? actionObject.getVoiceAttachements() : null;
            navigateToEntityDocs(AudioNotesFragment.class, audioNoteAttachments, toAttachNewFile);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Cleared on stop even though the fragment may resume later; onFragmentResume sets it
        // again.
        IN_ACTIONS_SCREEN = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without an entity object the work waits for the fetch started in onCreate.
        if (mEntityObject != null) {
            init();
            onFragmentResume();
        }
    }

    /**
     * Execution valuepickers
     */
    @Override
    public void showValuePicker(IFieldEntity fieldEntity, String sourceId, IFieldValue value, HashMap<String, String> changeValues, boolean isMulti, IValueSetCallback valueSet) {
        try {
            Bundle arguments = new Bundle();
            // Dependency handling applies only to action entity fields of single or multiple
            // entity list type that have a source entity id. Picking a parent resets every
            // dependent child that already holds a value, with a toast for each. Picking a child
            // passes the first parent field's value as "parent_value".
            if (fieldEntity instanceof ActionEntity && (fieldEntity.getType().equals(CategoryFieldTypes.FIELD_RETURN_TYPE.EntityListField.toString())
                    || fieldEntity.getType().equals(CategoryFieldTypes.FIELD_RETURN_TYPE.MultipleEntityListField.toString())) && fieldEntity.getSourceEntityId() != null) {
                try {
                    String childKey = parentChild.get(fieldEntity.getSourceEntityId());
                    if (childKey != null) {
                        //Reset the child fields that depend on this parent
                        List<FieldView> children = currentVisiblecontainer.getFieldViewByTypeAndSourceId(childKey);
                        if (children != null && !children.isEmpty()) {
                            for (FieldView childFieldView : children) {
                                String currentlySet = currentVisiblecontainer.getFieldValueAsString(childFieldView.getFieldKey());
                                if (currentlySet != null && !currentlySet.isEmpty()) {
                                    MyToast.show(getActivity(), "Action field \"" + childFieldView.getFieldEntity().getName() + "\" value was reset.", Toast.LENGTH_SHORT);
                                    currentVisiblecontainer.setFieldValue(childFieldView.getFieldKey(), IValueMapper.getFieldValue(childFieldView.getClass().getSimpleName(), null), null);
                                }
                            }
                        }
                    } else {
                        String parentSourceEntityIdKey = null;
                        if (parentChild.values().contains(fieldEntity.getSourceEntityId())) {
                            for (Map.Entry<String, String> parentChildPair : parentChild.entrySet()) {
                                if (parentChildPair.getValue().equals(fieldEntity.getSourceEntityId())) {
                                    parentSourceEntityIdKey = parentChildPair.getKey();
                                    break;
                                }
                            }

                            if (parentSourceEntityIdKey != null) {
                                List<FieldView> parents = currentVisiblecontainer.getFieldViewByTypeAndSourceId(parentSourceEntityIdKey);
                                if (parents != null && !parents.isEmpty()) {
                                    IFieldValue parentValue = parents.get(0).getFieldValue();
                                    if (parentValue != null) {
                                        // This value can be overwritten below by a "parent_value"
                                        // carried in changeValues.
                                        arguments.putSerializable("parent_value", (Serializable) parentValue.getValue());
                                    }
                                }
                            }
                        }

                    }
                } catch (Exception e) {
                    LogService.err(TAG, e.getMessage(), e);
                }
            }

            arguments.putBoolean("CHOOSING_MODE", true);
            if (!isMulti) {
                // A single choice passes its current value as text, "" when empty; a multiple
                // choice passes a list, empty when nothing is chosen.
                arguments.putString("CHOOSE_ENTITY_SELECTED", value != null && value.getValue() != null ? value.getValue().toString() : "");
            } else {
                ArrayList<String> list = new ArrayList<>();
                arguments.putSerializable("CHOOSE_MULTIPLE_ENTITY_SELECTED", value != null && value.getValue() != null ? (ArrayList<String>) value.getValue() : list);
            }

            arguments.putString("entity", sourceId);
            if (changeValues != null && changeValues.get("parent_value") != null) {
                arguments.putString("parent_value", changeValues.get("parent_value"));
            }
            if (changeValues != null && changeValues.get("FILTERED_IDS_LIST") != null) {
                arguments.putString("FILTERED_IDS_LIST", changeValues.get("FILTERED_IDS_LIST"));
            }

            //for fields outside of an action entity, pass the filtered ids configured on the current action
            if (!(fieldEntity instanceof ActionEntity)) {
                // For fields outside an action entity this replaces any FILTERED_IDS_LIST taken
                // from changeValues above.
                arguments.putString("FILTERED_IDS_LIST", filterIdsForFieldsInsideCurrentAction(fieldEntity, mCurrentAction));
            }

            if (changeValues != null && changeValues.get("SCANNED_BARCODE") != null) {
                arguments.putString("SCANNED_BARCODE", changeValues.get("SCANNED_BARCODE"));
            }

            arguments.putString("LIST_FOR_FIELD", fieldEntity.getId());

            // Stored before navigating so the onEvent handlers can deliver the picked objects to
            // this field.
            entitySelectedCallback = valueSet;

            if (EmbeddedEntityDetailFragment.SELECTED_ENTITY_OBJECT_ID != null) {
                arguments.putString("ENTITY_OBJECT_ID_KEY", EmbeddedEntityDetailFragment.SELECTED_ENTITY_OBJECT_ID);
            }

            // Opens the list picker for the source entity, fetching its field definitions first if
            // they are not cached.
            callGetEntityMetaData(sourceId, arguments);
        } catch (Exception ex) {
            LogService.err(getClass().getSimpleName(), ex.getMessage(), ex);
            LogService.err(TAG, "Problem occured while trying to navigate to list fragment " + ex.getMessage());
        }


    }

    /**
     * Scanner-backed field types open the scanner with the callback. Signatures open the signature
     * screen with fieldKey. Other types are ignored.
     */
    @Override
    public void startIntent(String fieldType, String fieldKey, IValueSetCallback valueSet) {
        if (fieldType.equalsIgnoreCase(CategoryFieldTypes.FIELD_RETURN_TYPE.NumericalField.toString())
                || fieldType.equalsIgnoreCase(CategoryFieldTypes.FIELD_RETURN_TYPE.NumericField.toString())
                || fieldType.equalsIgnoreCase(CategoryFieldTypes.FIELD_RETURN_TYPE.NumericAutoIncrementField.toString())
                || fieldType.equalsIgnoreCase(CategoryFieldTypes.FIELD_RETURN_TYPE.TextField.toString())
                || fieldType.equalsIgnoreCase(CategoryFieldTypes.FIELD_RETURN_TYPE.DateDurationField.toString())
                || fieldType.equalsIgnoreCase(CategoryFieldTypes.FIELD_RETURN_TYPE.ScannerField.toString())
                || fieldType.equalsIgnoreCase(CategoryFieldTypes.FIELD_RETURN_TYPE.UrlField.toString())) {

            ((SlidingFragmentNavigator) fragmentNavigator).openScanner(2, valueSet);
        } else if (fieldType.equalsIgnoreCase(CategoryFieldTypes.FIELD_RETURN_TYPE.SignatureField.toString())) {
            ((SlidingFragmentNavigator) fragmentNavigator).openSignature(fieldKey, valueSet);
        } else if (fieldType.equalsIgnoreCase(CategoryFieldTypes.FIELD_RETURN_TYPE.EntityListField.toString())) {
            ((SlidingFragmentNavigator) fragmentNavigator).openScanner(2, valueSet);
        } else if (fieldType.equalsIgnoreCase(CategoryFieldTypes.FIELD_RETURN_TYPE.MultipleEntityListField.toString())) {
            ((SlidingFragmentNavigator) fragmentNavigator).openScanner(2, valueSet);
        }

    }

    private static void callCreateActionWS(BaseFragment baseFragment, EntityObject entityObject, String actionKey, String embeddedObjectId, Map<String, String> values, Map<String, Map<String, String>> changedValues, ActionData actionData, boolean createNewEntityObjectFromAction, boolean hasAttachment, MultipleCreateListener multipleCreateListener, String actionValidationTypeMain, boolean actionValidationTypeCheck) {
        if (entityObject == null || entityObject.getId() == null) {
            LogService.err(TAG, "Entity object can not be null or id empty");
            return;
        }

        final String actionName = ActionManager.getActionName(actionKey);
        Action action = ActionManager.getActionForId(actionKey);
        final List<ActionField> signFieldList = new ArrayList<>();
        // Keeps only signature fields that belong to the open step: return-only fields and all
        // other types are skipped.
        for (ActionField field : action.getActionFields()) {
            //skip return-only fields and anything that is not a signature
            if ((field.getIsReturnField() && !field.getIsOpenField())
                    || !field.getType().equals(CategoryFieldTypes.FIELD_RETURN_TYPE.SignatureField.toString())) {
                continue;
            }
            signFieldList.add(field);
        }

        HashMap<String, String> signatureValues = new HashMap<>();
        String signaturePath = null;
        if (signFieldList.size() > 0) {
            for (ActionField signField : signFieldList) {
                // The caller's values map loses its signature entries here, even when the save
                // stops below.
                signaturePath = values.remove(signField.getKey());
                if (signField.getIsRequired() && (signaturePath == null || signaturePath.contains("http://") || signaturePath.contains("https://"))) {
                    DialogFactory.showError(baseFragment.getContext(), "Please sign before saving", "Save");
                    return;
                }
                if (signField.getIsRequired() && signaturePath != null && !new File(signaturePath).exists()) {
                    DialogFactory.showError(baseFragment.getContext(), "Please sign before saving", "Save");
                    return;
                }
                if (signaturePath != null && !signaturePath.isEmpty()) {
                    signatureValues.put(signField.getKey(), signaturePath);
                }
            }
        }

        if (action.getTrackGps() != null && action.getTrackGps()) {
            // Coordinates travel with the plain values when the action tracks GPS.
            values.put("gps_coordinates", getGpsData());
        }

        HashMap<String, String> attachmentsMap = null;
        if (hasAttachment && ActionAttachementManager.getLocalAttachements() != null
                && ActionAttachementManager.getLocalAttachements().size() > 0) {
            attachmentsMap = new HashMap<>();
            for (int i = 0; i < ActionAttachementManager.getLocalAttachements().size(); i++) {
                ActionAttachement attachement = ActionAttachementManager.getLocalAttachements().get(i);
                // Same name plus index keys as in callReturnActionWS, so duplicate file names stay
                // distinct.
                attachmentsMap.put(attachement.getName() + i, attachement.getLocalUrl());
            }
        }

        if (actionValidationTypeMain.equalsIgnoreCase("UserValidationAction")) {
            ApiWebService.ActionObjects.executeCreateActionObjectValidate(Util.getDevice(), true, entityObject.getId(), actionKey, embeddedObjectId, (HashMap) values, changedValues, signatureValues, attachmentsMap, getLinkedActionData(actionData), new Callback<ActionObjectValidate>() {
                @Override
                public Context getApplicationContext() {
                    return baseFragment.getContext();
                }

                @Override
                public void onError(String errorMessage, int errorCode) {
                    DialogFactory.showError(baseFragment.getContext(), errorMessage);
                }

                @Override
                public void showProgress(boolean show) {
                    if (show) {
                        MaterialProgressFactory.show(baseFragment.getContext(), baseFragment.getContext().getString(R.string.creating) + actionName + baseFragment.getContext().getString(R.string.action));
                    } else {
                        MaterialProgressFactory.hide();
                    }
                }

                @Override
                public void onLoadDone(boolean success, ActionObjectValidate data) {
                    MaterialProgressFactory.hide();
                    // A successful validation leads to the re-login flow; the create itself is
                    // repeated after the user signs in again.
                    if (data.getSuccess()) {
                        callReAuthUser(baseFragment);
                    } else {
                        LogService.toast(baseFragment.getActivity(), "Action Not Validate");
                    }
                }
            });
        } else {
            final String finalSignaturePath = signaturePath;
            ApiWebService.ActionObjects.executeCreateActionObject(Util.getDevice(), true, entityObject.getId(), actionKey, embeddedObjectId, (HashMap) values, changedValues, signatureValues, attachmentsMap, getLinkedActionData(actionData), new Callback<ActionObject>() {
                @Override
                public Context getApplicationContext() {
                    return baseFragment.getContext();
                }

                @Override
                public void onError(String errorMessage, int errorCode) {
                    DialogFactory.showError(baseFragment.getContext(), errorMessage);
                }

                @Override
                public void showProgress(boolean show) {
                    if (show) {
                        MaterialProgressFactory.show(baseFragment.getContext(), baseFragment.getContext().getString(R.string.creating) + actionName + baseFragment.getContext().getString(R.string.action));
                    } else {
                        MaterialProgressFactory.hide();
                    }
                }

                @Override
                public void onLoadDone(boolean success, ActionObject data) {
                    MaterialProgressFactory.hide();
                    if (actionValidationTypeCheck) {
                        DialogFactory.showDonePopup(baseFragment.getActivity(), "Success", "User validation action performed successfully.");
                    } else {
                        LogService.toast(baseFragment.getActivity(), "Action Saved");
                    }
                    if (finalSignaturePath != null && !TextUtils.isEmpty(finalSignaturePath)) {
                        Util.deleteSignatureImage(finalSignaturePath);
                    }
                    // With a numeric create-records field the screen stays and the field mapping
                    // flow takes over; otherwise it goes back and the actions menu refreshes.
                    if (createNewEntityObjectFromAction) {
                        makeCallForFieldMapping(baseFragment, data, multipleCreateListener);
                    } else {
                        baseFragment.goBack();
                        sendRefreshActionsMenuEvent();
                    }
                }
            });
        }
    }

    /**
     * The path is the SSO redirect, or "" to ask for the in-app login validation screen.
     */
    private static void sendOpenSsoActionsMenuEvent(String path) {
        EventType eventType = new EventType(EventType.OPEN_SSO_ACTIONS_MENU_EVENT, path);
        EventBus.getDefault().post(eventType);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(List<EntityObject> entityObjects) {
        if (entityObjects != null && entityObjects.size() != 0) {
            entitySelectedCallback.setValue(entityObjects);
            currentVisiblecontainer.repopulateOnEntityObjectsSelected(entityObjects, null);
            entitySelectedCallback = null;
        } else {
            try {
                entitySelectedCallback.setValue(new ArrayList<>());
            } catch (Exception e) {
                entitySelectedCallback.setValue(null);
            }
        }
    }

    @Override
    public void focusOnView(View view) {
    }

    /**
     * Filter selectors for getActions: NEW_ACTION lists every object, EXISTING_ACTION only those
     * not returned and RETURNED_ACTION only returned ones.
     */
    public interface ACTION_TYPE {
        int NEW_ACTION = 0;
        int EXISTING_ACTION = 1;
        int RETURNED_ACTION = 2;
    }

    public interface ACTION_STATE {
        int ALL_ACTIONS = 0;
        int NOT_RETURNED_ACTIONS = 1;
        int RETURNED_ACTIONS = 2;
    }

    /**
     * Called once the field mapping response for a multiple create arrives, before the entity
     * detail screen opens.
     */
    public interface MultipleCreateListener {
        void multipleCreateStarted();
    }

    /**
     * Only type 17 events, posted by sendOpenSsoActionsMenuEvent(String), are handled here. With a
     * stored cookie and a non-empty redirect path, the user is sent to SSO login at that path.
     * Otherwise the in-app login validation screen opens with an empty URL.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventType event) {

        if (event.type == EventType.OPEN_SSO_ACTIONS_MENU_EVENT) {
            String cookie = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("Cookie", null);
            // SSO needs both a stored cookie and a redirect path; anything else falls back to the
            // in-app validation login, which gets an empty SSO_URL.
            if (cookie != null && !cookie.isEmpty() && !event.path.isEmpty()) {
                Bundle arguments = new Bundle();
                arguments.putString("SSO_URL", event.path);
                fragmentNavigator.navigateTo(SsoLoginFragment.class, true, true, false, arguments);
            } else {
                Bundle arguments = new Bundle();
                arguments.putString("SSO_URL", "");
                fragmentNavigator.navigateTo(LoginUserValidationFragment.class, true, true, false, arguments);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SsoResponse body) {
        if (body == null || TextUtils.isEmpty(body.getResponseCookie())) {
            fragmentNavigator.logoutUser();
            return;
        }
        LogService.err(TAG, "Logging in with SSO");
        ssoRelogin(body.getResponseCookie());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UserValidateLoginResponse body) {
        if (body == null || !body.getLoginSuccess()) {
            fragmentNavigator.logoutUser();
            return;
        }
        saveAction("",actionValidationTypeCheck);
    }

}
