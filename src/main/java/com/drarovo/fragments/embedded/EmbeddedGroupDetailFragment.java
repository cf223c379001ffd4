/*
 * Shows one embedded object (a row of an embed inside a parent entity object) as an editable form,
 * and drives its header, save button and action menu. onCreate reads the entity, embed and ids
 * from the arguments and registers with the EventBus. onViewCreated then builds the field
 * container and loads the object, either as an embedded object or, for embeddable entities, as a
 * full entity detail. Once an object is loaded, the group actions are fetched and cached in
 * actionBundle, which is replayed into the sliding menu on resume and when the fragment becomes
 * visible. Header clicks, picker results, scans, attachments and status events arrive through
 * onClick and the EventBus subscribers, and onDestroy unregisters.
 */
package com.drarovo.fragments.embedded;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.drarovo.R;
import com.drarovo.activities.HomeActivity;
import com.drarovo.activities.base.SlidingActivity;
import com.drarovo.constants.ScanResult;
import com.drarovo.data.exception.InvalidUserSessionException;
import com.drarovo.data.interfaces.INewAssetPhotos;
import com.drarovo.data.model.Doc;
import com.drarovo.eventbus.EventType;
import com.drarovo.eventbus.EventTypeRefresh;
import com.drarovo.fragments.ActionsFragment;
import com.drarovo.fragments.AuditHistoryFragment;
import com.drarovo.fragments.DepreciationHistoryFragment;
import com.drarovo.fragments.base.BaseFragment;
import com.drarovo.fragments.base.EntityListBaseFragment;
import com.drarovo.fragments.common.GeneralDetailFragment;
import com.drarovo.fragments.navigation.FragmentNavigationListener;
import com.drarovo.fragments.navigation.HeaderedFragmentNavigator;
import com.drarovo.fragments.navigation.SlidingFragmentNavigator;
import com.drarovo.mixpanel.MixpanelHelper;
import com.drarovo.presenters.CommonPresenter;
import com.drarovo.presenters.EmbeddedObjectPresenter;
import com.drarovo.presenters.EntityDetailPresenter;
import com.drarovo.presenters.EntityListPresenter;
import com.drarovo.sdk.constants.CategoryFieldTypes;
import com.drarovo.sdk.data.dao.Action;
import com.drarovo.sdk.data.dao.Entity;
import com.drarovo.sdk.data.dao.EntityEmbed;
import com.drarovo.sdk.data.dao.EntityObject;
import com.drarovo.sdk.data.dao.Field;
import com.drarovo.sdk.data.dao.Scan;
import com.drarovo.sdk.data.dao.Status;
import com.drarovo.sdk.data.dto.EmbeddedObject;
import com.drarovo.sdk.data.dto.ReferenceId;
import com.drarovo.sdk.data.dto.ReferenceIds;
import com.drarovo.sdk.data.gson.GsonGroupActionItem;
import com.drarovo.sdk.data.gson.GsonGroupActionList;
import com.drarovo.sdk.util.LogService;
import com.drarovo.ui.EntityManager;
import com.drarovo.ui.UiTemplateData;
import com.drarovo.ui.audit.widgets.AuditHistoryContainer;
import com.drarovo.ui.fragments.IIntentChooser;
import com.drarovo.ui.fragments.IValuePicker;
import com.drarovo.ui.fragments.IValueSetCallback;
import com.drarovo.ui.widgets.HeaderMenu;
import com.drarovo.ui.widgets.MyToast;
import com.drarovo.ui.widgets.containers.AppreciationUIContainer;
import com.drarovo.ui.widgets.containers.DeprecationUIContainer;
import com.drarovo.ui.widgets.containers.EmbeddedEntityRelativeLayoutUIContainer;
import com.drarovo.ui.widgets.containers.callbacks.MoveFocusCallback;
import com.drarovo.ui.widgets.containers.interfaces.fields.IAssetAppreciation;
import com.drarovo.ui.widgets.containers.interfaces.fields.IAssetDepreciation;
import com.drarovo.ui.widgets.fields.interfaces.IFieldEntity;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValue;
import com.drarovo.ui.widgets.observablescrollview.ObservableScrollView;
import com.drarovo.utils.ActionPermissionUtil;
import com.drarovo.utils.CollectionUtils;
import com.drarovo.utils.DialogFactory;
import com.drarovo.utils.PermissionUtil;
import com.drarovo.utils.Util;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class EmbeddedGroupDetailFragment extends GeneralDetailFragment implements BaseFragment.OnActionSelectedListener, MoveFocusCallback,
    BaseFragment.OnBackPressed, BaseFragment.RefreshUIInterface, IValuePicker, IIntentChooser, IAssetAppreciation, IAssetDepreciation,
    ViewTreeObserver.OnGlobalLayoutListener {

  /**
   * Bundle key under which showValuePicker passes the id of the current single selection to the
   * list picker; the key's text differs from the constant's name.
   */
  private static final String CHOOSE_ENTITY_MODE = "CHOOSE_ENTITY_SELECTED";
  /**
   * Argument keys read in onCreate; ENTITY_KEY and ENTITY_EMBED carry Serializable Entity and
   * EntityEmbed objects, the others strings or booleans.
   */
  public static final String ENTITY_OBJECT_ID = "ENTITY_OBJECT_ID";
  public static final String ENTITY_EMBED = "ENTITY_EMBED_ID";
  public static final String ENTITY_KEY = "ENTITY_KEY";
  public static final String EMBEDDED_OBJECT_ID = "EMBEDDED_OBJECT_ID";
  private static final String TAG = EmbeddedGroupDetailFragment.class.getSimpleName();
  /**
   * Both boolean arguments default to false when absent.
   */
  public static final String ENTITY_ARCHIVED = "ENTITY_ARCHIVED";
  public static final String IS_EMBEDDABLE_ENTITY = "IS_EMBEDDABLE_ENTITY";

  /**
   * These views are looked up in initialiseUi and stay null if the UI was never built.
   */
  private FrameLayout entityFieldsContainer;
  private ObservableScrollView assetDetailLayoutScrollContainer;
  protected FloatingActionButton saveAssetImgView;

  /**
   * Replaced by createEntityContainerObj both at first build and on every screen refresh, so never
   * keep a reference to an older instance.
   */
  private EmbeddedEntityRelativeLayoutUIContainer entityContainer;
  /**
   * Set only when a Doc arrives for a new item and cleared in onEmbedFinished; while true, the
   * back buttons show the attachments warning instead of leaving directly.
   */
  private boolean shouldSave;
  /**
   * Incremented once per Doc event on a new item; its value is shown in the "moved to the Quick
   * Access Gallery" message.
   */
  private int pendingAttachments;
  /**
   * An empty object created in onCreate for new items; for existing ones it stays null until
   * showEmbeddedObject or showEmbeddedObjectValuesFromEntityObject stores the loaded object.
   */
  protected EmbeddedObject embeddedObject;
  private boolean isEmbeddableObject = false;
  /**
   * Base analytics parameters; onActionSelected copies this map before adding the action name, so
   * this map keeps its original contents.
   */
  private final HashMap<String, String> mixPanelParams = new HashMap<>();
  private boolean isArchived = false;
  /**
   * Set by showValuePicker and consumed by the first EntityObject or List event that follows,
   * which then clears it so a single pick is delivered only once.
   */
  private IValueSetCallback entitySelectedCallback = null;
  /**
   * Child field key to its parent field, filled in addEntityFields; used to demand a parent value
   * before the child can be picked.
   */
  private final Map<String, Field> childParentMapping = new HashMap<>();
  /**
   * Parent field key to its child field; a second child of the same parent replaces the first,
   * because HashMap keeps one value per key.
   */
  private final Map<String, Field> parentChildMapping = new HashMap<>();
  /**
   * Chooses between the cancel/edit and back/edit header layouts in refreshHeaderConfig.
   */
  boolean isInEditMode = false;
  /**
   * Guards getActionsFromWeb against overlapping requests; cleared both on success and on error.
   */
  private boolean actionsFromWebRunning = false;
  /**
   * Cached action-menu data; an empty bundle on resume means actions were never loaded, a
   * non-empty one is replayed without a request.
   */
  private final Bundle actionBundle = new Bundle();


  /**
   * Read from the arguments in onCreate; entity may be replaced by a fresh copy in
   * onScreenRefresh.
   */
  Entity entity;
  String entityObjectId;
  EntityEmbed entityEmbed;
  /**
   * Null for a new item, which makes the container show the embed's own field list.
   */
  String embeddedObjectId;

  /**
   * Creates the field container, then records dependencies between entity-list fields. Only
   * EntityListField and MultipleEntityListField fields that have a source entity and a parent
   * field id are mapped. For example, a "room" field whose parent id points to a "building" field
   * gives parentChildMapping["building"] = room and childParentMapping["room"] = building. A
   * session error is logged and leaves the mappings partly filled.
   */
  private void addEntityFields(final View rootView) {
    createEntityContainerObj();

    try {
      for (final Field field : entity.getFields()) {
        if ((field.getType().equals(CategoryFieldTypes.FIELD_RETURN_TYPE.EntityListField.toString())
            || field.getType().equals(CategoryFieldTypes.FIELD_RETURN_TYPE.MultipleEntityListField.toString())) && field.getSourceEntityId() != null) {
          if (field.getParentField() != null && field.getParentField().get("id") != null) {
            // The parent is resolved by id within this same entity, and the mappings are keyed by
            // field key rather than id.
            Field parentField = EntityManager.getEntityFieldById(entity.getId(), field.getParentField().get("id"));
            parentChildMapping.put(parentField.getKey(), field);
            childParentMapping.put(field.getKey(), parentField);
          }
        }
      }
    } catch (final InvalidUserSessionException e) {
      LogService.err(getClass().getSimpleName(), e.getMessage(), e);
    }
  }

  /**
   * Returns false when the object itself is not deletable, and otherwise defers to the entity's
   * delete permission; any exception, including a null embeddedObject, also yields false.
   */
  private boolean canDelete() {
    try {
      if (!embeddedObject.isDeletable()) {
        return false;
      }
      return PermissionUtil.canDeleteEntity(entity.getId());
    } catch (final Exception e) {
      LogService.err(TAG, "Exception occured while trying to read entity permission");
      LogService.log(TAG, "entity has  delete permission false");
      return false;
    }
  }

  /**
   * Builds the container as an anonymous subclass and wires it up. With no embeddedObjectId (a new
   * item), getFields returns the embed's field list, or null without an embed; otherwise the
   * container's own fields are used. The search bar is hidden for embeddable objects.
   * entityFieldsContainer must already be found, because initializeEntityContainerObj adds the new
   * view to it.
   */
  private void createEntityContainerObj() {
    entityContainer = new EmbeddedEntityRelativeLayoutUIContainer(this.getActivity(), entity, isNewItem, isEmbeddableObject) {
      @Override
      public List<Field> getFields() {
        if (TextUtils.isEmpty(embeddedObjectId)) {
          return entityEmbed != null ? entityEmbed.getFields() : null;
        } else {
          return super.getFields();
        }
      }

      @Override
      public boolean isSearchBarVisible() {
        return !isEmbeddableObject && super.isSearchBarVisible();
      };
    };
    initializeEntityContainerObj();
  }

  /**
   * Loads the group actions for this object and publishes them to the sliding menu. The guards run
   * in order: archived fragment, a request already running, no loaded object or base entity. With
   * no entity or parent object id, the cached bundle is published without new filtered actions. An
   * archived object gets the archived menu, and an embed marked as an embedded list gets an empty
   * action list with no request. Otherwise one request is made for this single embeddedObjectId.
   */
  private void getActionsFromWeb() {
    if (isArchived) {
      return;
    }

    if (actionsFromWebRunning) {
      return;
    }

    if (embeddedObject == null || embeddedObject.getBaseEntity() == null) {
      return;
    }


    if (entity == null || entityObjectId == null) {
      setActionList(null);
      return;
    }


    // Drops a flag that setArchivedActionList may have left, so an object that is no longer
    // archived does not keep showing the archived menu.
    actionBundle.remove("IS_ARCHIVED");
    if (embeddedObject != null && embeddedObject.isArchived()) {
      setArchivedActionList();
    } else {
      // getEmbeddedList is a Boolean, so null is treated like false and leads to the request
      // branch.
      if (entityEmbed.getEmbeddedList() != null && entityEmbed.getEmbeddedList()) {
        setActionList(new ArrayList<GsonGroupActionItem>());
      } else {

        List<String> embeddedObjectIds = new ArrayList<>();
        embeddedObjectIds.add(embeddedObjectId);
        // Set before the call and cleared in both callbacks; if neither callback runs, later calls
        // return early.
        actionsFromWebRunning = true;
        EntityListPresenter.getGroupActionList(getContext(), embeddedObject.getBaseEntity().getId(), entityEmbed.getId(), entityObjectId, embeddedObjectIds,
                false, false,
            new EntityListPresenter.OnGroupActionListCallback() {
              @Override
              public void onGroupActionListLoadDone(GsonGroupActionList actionList) {
                // A null or empty result becomes an empty list so the menu is still refreshed,
                // with no actions.
                List<GsonGroupActionItem> finalList = new ArrayList<>();
                if (!CollectionUtils.isNullOrEmpty(actionList)) {
                  finalList.addAll(actionList);
                }
                setActionList(finalList);
                actionsFromWebRunning = false;
              }

              @Override
              public void onError() {

                // On error the menu keeps whatever the bundle held before.
                actionsFromWebRunning = false;
              }
            });
      }
    }
  }

  /**
   * Supplies the name shown in the delete confirmation dialog.
   */
  private String getDefaultName(final EmbeddedObject entityObject) {
    return entityObject.getDisplayName();
  }

  /**
   * Header title for this screen; an empty string when the session is invalid.
   */
  private String getScreenName() {
    try {
      return EntityManager.getEntityNameById(entity.getId());
    } catch (final InvalidUserSessionException e) {
      LogService.err(TAG, "--- there was a problem retrieving the entity name");
    }
    return "";
  }

  /**
   * Finds the views, then builds and fills the form. For an existing item embeddedObject is still
   * null here, so isLockedOrArchived depends only on the archived argument. A new, non-embeddable
   * item gets defaults from the extra-details bundle. An embeddable one loads the entity detail,
   * and the rest load the embedded object asynchronously. User default values and the keyboard
   * listener are applied last, after the container exists.
   */
  private void initialiseUi(final View rootView) {
    entityFieldsContainer = (FrameLayout) rootView.findViewById(R.id.groupEmbeddedFieldsContainer);
    assetDetailLayoutScrollContainer = (ObservableScrollView) rootView.findViewById(R.id.embeddedGroupDetailLayoutScrollContainer);
    saveAssetImgView = (FloatingActionButton) rootView.findViewById(R.id.fab_save_img);

    if (!isLockedOrArchived()) {
      getSaveAssetImgView().setOnClickListener(this);
    } else {
      getSaveAssetImgView().hide();
    }


    addEntityFields(rootView);
    if (isNewItem && !isEmbeddableObject) {
      setDefaultFieldsValuesFromExtraDetailsBundle();
    } else if (isEmbeddableObject) {
      showEmbeddedObjectValuesFromEntityObject();
    } else {
      showEmbeddedObject(rootView, entityObjectId, entityEmbed.getId(), embeddedObjectId);
    }

    setDefaultUserFieldsFieldsValues();

    addKeyboardUpListenerToHideFabButton();
  }

  /**
   * Hooks the container back to this fragment: value pickers, intent choosers and a filter-change
   * handler that reloads actions. The lint suppression covers the anonymous Handler, which is
   * created on the current thread's looper.
   */
  @SuppressLint("HandlerLeak")
  private void initializeEntityContainerObj() {
    entityContainer.setValuePicker(this);
    entityContainer.setOnObjectFilterChanged(new Handler() {
      @Override
      public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Each object-filter change triggers a new action request, subject to the guards in
        // getActionsFromWeb.
        getActionsFromWeb();
      }
    });
    entityContainer.setIntentChooser(this);

    // add the entity UI container to the fields container
    entityFieldsContainer.addView(entityContainer.getView(this.entityFieldsContainer));
    // The container's back button is routed to onClick, where its id decides the back behaviour.
    entityContainer.getEmbeddedBackButton().setOnClickListener(this);
    assetDetailLayoutScrollContainer.invalidate();
  }

  /**
   * Treats a value as empty when the field or its value is null, when it is a ReferenceId with a
   * null id, an empty ReferenceIds, or an empty String. Any other non-null type counts as filled:
   * "" gives true, while a non-null Integer gives false.
   */
  private boolean isEmptyFieldViewValue(IFieldValue fieldValue){
    if(fieldValue != null && fieldValue.getValue() != null){
      Object value = fieldValue.getValue();
      if( value instanceof ReferenceId){
        return ((ReferenceId) value).getId() == null;
      }else if (value instanceof ReferenceIds){
        return ((ReferenceIds) value).isEmpty();
      }else if(value instanceof String){
        return TextUtils.isEmpty((String) value);
      }
    }
    return true;
  }

  /**
   * True when the archived argument was set. With no loaded object it is false. Otherwise it is
   * true unless the object is editable and its lock flag is null or false. Example: editable with
   * a null lock flag gives false; not editable gives true whatever the lock flag.
   */
  private boolean isLockedOrArchived() {
    if (isArchived) {
      return true;
    }
    if (embeddedObject == null) {
      return false;
    }

    return !(embeddedObject.isEditable()
        && (embeddedObject.isLockedOrArchived() == null || !embeddedObject.isLockedOrArchived()));
  }

  /**
   * Wraps getActionsFromWeb so that any runtime exception during the load is logged instead of
   * reaching the resume path.
   */
  private void loadActions() {
    try {
      getActionsFromWeb();
    } catch (final Exception e) {
      LogService.err(TAG, e.getMessage(), e);
    }
  }

  /**
   * Back handling for the embedded back button in the header. Temporary attachments are cleared
   * first. Dirty fields raise a warning, shown only while the fragment is attached; confirming
   * calls back() and then goBack(). With nothing dirty, goBack is called twice without asking.
   */
  private void onEmbeddedBackPressed() {
    resetDocAttachmentQueue();
    if (shouldSaveAsset()) {
      if (this.isAdded()) {
        DialogFactory.showQuestionWarning(getActivity(), "You Are About To Leave This Page!", "There are edited fields that are not saved!",
            "That's ok", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                back();
                EmbeddedGroupDetailFragment.super.goBack();
              }
            });
      }
    } else {
      super.goBack();
      super.goBack();
    }
  }

  /**
   * Rebuilds the form while keeping what the user typed. The values must be read before the old
   * container is dropped. removeAllViews must run before createEntityContainerObj adds the new
   * view, or two forms would be stacked. Any failure is logged with its stack trace and the screen
   * is left as it was at that point.
   */
  private void refreshEntityContainer() {
    try {
      // save the state and populate after
      Map<String, IFieldValue> savedFieldValues = entityContainer.getFieldValues(false, true);

      entityFieldsContainer.removeAllViews();
      createEntityContainerObj();
      entityContainer.setEntityObject(embeddedObject);
      entityContainer.populateFieldValues(savedFieldValues, true);
    } catch (final Exception e) {
      LogService.err(TAG, "Error refreshing detail screen " + Arrays.toString(e.getStackTrace()));
    }
  }

  private void resetDocAttachmentQueue() {
    if (getActivity() != null) {
      ((INewAssetPhotos) getActivity()).clearTempAttachments();
    }
  }

  /**
   * Filters the actions to those that can be applied and publishes them with the object's name,
   * lock and archive state. Example: three items of which two can be applied store a list of two
   * under FILTERED_ACTIONS. A null list leaves any earlier FILTERED_ACTIONS in the bundle.
   * Failures while reading the name or flags are logged, but the ids are still stored and the
   * bundle is published.
   */
  private void setActionList(List<GsonGroupActionItem> actionList) {
    try {
      if (actionList != null) {
        List<GsonGroupActionItem> allowedActions = new ArrayList<>();
        for (GsonGroupActionItem a : actionList) {
          if (a.getCouldBeApplied()) {
            allowedActions.add(a);
          }
        }
        actionBundle.putSerializable("FILTERED_ACTIONS", (Serializable) allowedActions);
      }
      actionBundle.putString("ENTITY_NAME", embeddedObject.getFieldValue("display_name").toString());

      if (embeddedObject.isLocked() != null)
        actionBundle.putBoolean("ENTITY_LOCKED", embeddedObject.isLocked() || !embeddedObject.isEditable());
      if (embeddedObject.isArchived() != null)
        actionBundle.putBoolean("ENTITY_ARCHIVED", embeddedObject.isArchived());


    } catch (final Exception e) {
      LogService.err(TAG, "error setting entity image  in action adapter " + e.getMessage());
    }
    // The ids come from the embedded object's base entity, not from the fragment's entity as in
    // setArchivedActionList.
    actionBundle.putString("ENTITY_ID", embeddedObject.getBaseEntity().getId());
    actionBundle.putString("ENTITY_KEY", embeddedObject.getBaseEntity().getKey());
    actionBundle.putString("CURRENT_FRAGMENT", EmbeddedGroupDetailFragment.class.getSimpleName());

    ((SlidingFragmentNavigator) fragmentNavigator).setListForStatus(actionBundle);

  }

  /**
   * Publishes the archived menu for the fragment's entity; the IS_ARCHIVED flag set here is
   * removed on the next getActionsFromWeb call.
   */
  private void setArchivedActionList() {
    actionBundle.putString("ENTITY_ID", entity.getId());
    actionBundle.putString("ENTITY_KEY", entity.getKey());
    if (embeddedObject != null)
      actionBundle.putString("ENTITY_NAME", embeddedObject.getDisplayName());
    actionBundle.putString("CURRENT_FRAGMENT", getClass().getSimpleName());
    actionBundle.putBoolean("IS_ARCHIVED", true);

    ((SlidingFragmentNavigator) fragmentNavigator).setListForStatus(actionBundle);

  }

  /**
   * Uses a fresh bundle rather than actionBundle, so this menu state is not replayed by
   * onFragmentResume or setUserVisibleHint.
   */
  private void setAttachmentsActionList() {
    Bundle bundle = new Bundle();
    bundle.putString("ENTITY_ID", entity.getId());
    bundle.putString("ENTITY_KEY", entity.getKey());
    bundle.putString("status", "new_entity_attachements");
    bundle.putString("CURRENT_FRAGMENT", EmbeddedGroupDetailFragment.class.getSimpleName());
    ((SlidingFragmentNavigator) fragmentNavigator).setListForStatus(bundle);
  }

  private void setDefaultFieldsValuesFromExtraDetailsBundle() {
    entityContainer.setDefaultFieldsValuesFromExtraDetailsBundle();
  }

  /**
   * Applies the user's default reference values, keyed by the entity each one points to. If two
   * defaults share an entity id, the later one wins because the map keeps one value per key. A
   * null or empty list changes nothing, and any exception is logged.
   */
  private void setDefaultUserFieldsFieldsValues() {
    try {
      List<ReferenceId> userDefaultValues = UiTemplateData.getUser().getDefaultValues();
      if (userDefaultValues != null && userDefaultValues.size() != 0) {
        HashMap<String, ReferenceId> mapOfDefaultValues = new HashMap<String, ReferenceId>();
        for (ReferenceId referenceId : userDefaultValues) {
          mapOfDefaultValues.put(referenceId.entityId, referenceId);
        }

        if (mapOfDefaultValues.size() > 0) {
          entityContainer.setDefaultFieldValue(mapOfDefaultValues);
        }
      }
    } catch (final Exception e) {
      LogService.err(TAG, Arrays.toString(e.getStackTrace()));
    }
  }

  /**
   * Loads the embedded object asynchronously and binds it to the form. The archived argument is
   * forced onto the loaded object so the rest of the screen agrees with it. The object must be
   * stored before getActionsFromWeb, which returns early while embeddedObject is null. On error
   * nothing happens, so the object stays null and no actions are loaded.
   */
  private void showEmbeddedObject(final View rootView, String entityObjectId, final String entityEmbedId, final String embeddedObjectId) {
    EmbeddedObjectPresenter.showEmbeddedEntityObjects(getActivity(), entityObjectId, entityEmbedId, embeddedObjectId, new CommonPresenter.OnLoadEmbeddedObjectsCallback() {

      @Override
      public void onLoadDone(EmbeddedObject embeddedObject) {
        EmbeddedGroupDetailFragment.this.embeddedObject = embeddedObject;
        EmbeddedGroupDetailFragment.this.embeddedObject.setArchived(isArchived);

        entityContainer.setEntityObject(EmbeddedGroupDetailFragment.this.embeddedObject);
        getActionsFromWeb();
        refreshFabImagePermission();

      }

      @Override
      public void onError() {
      }

    });
  }

  /**
   * For embeddable entities the object is read as a full entity detail and converted into an
   * EmbeddedObject. Its ids come from this fragment, and the deletable, editable, lock and archive
   * flags and the fields come from the detail. Nothing is loaded when embeddedObjectId is empty.
   * Unlike showEmbeddedObject, no action request is made here.
   */
  private void showEmbeddedObjectValuesFromEntityObject() {
    if (!TextUtils.isEmpty(embeddedObjectId)) {
      EntityDetailPresenter.getEntityDetail(getActivity(), entity.getId(), embeddedObjectId, new CommonPresenter.OnLoadEntityDetailCallback() {
        @Override
        public void onLoadEntityDetailDone(EntityObject entityObject) {
          embeddedObject = new EmbeddedObject();

          embeddedObject.setEntityEmbedId(entityEmbed.getId());
          embeddedObject.setEntityObjectId(entityObjectId);
          embeddedObject.setEmbeddedObjectId(embeddedObjectId);
          embeddedObject.setDeletable(entityObject.isDeletable());
          embeddedObject.setEditable(entityObject.isEditable());
          embeddedObject.setIsLocked(entityObject.isLocked());
          embeddedObject.setArchived(entityObject.isArchived());
          embeddedObject.setLockedDetails(entityObject.getLockedDetails());
          // The field map is copied into a new HashMap, so later changes to the object's fields do
          // not touch the detail's map; the values themselves are shared.
          embeddedObject.setFields(new HashMap<>(entityObject.getGsonEntityObject()));

          entityContainer.setEntityObject(embeddedObject, entityObject);
          refreshFabImagePermission();
        }
      });
    }
  }

  /**
   * Re-enables the header's right button and shows one error listing the missing fields. Example:
   * ["Name", "Date"] produces the heading, a blank line, then "Name" and "Date" on their own
   * lines.
   */
  private void showInvalidParamsWarning(List<String> invalidFieldNames) {
    if (fragmentNavigator instanceof HeaderedFragmentNavigator) {
      ((HeaderedFragmentNavigator) fragmentNavigator).setRightBtnEnabled(true);
    }
    StringBuilder invalidParams = new StringBuilder();
    invalidParams.append("Please fill in all the required fields!").append("\n\n");
    for (String invalidFieldName : invalidFieldNames) {
      invalidParams.append(invalidFieldName).append("\n");
    }

    DialogFactory.showError(getActivity(), invalidParams.toString());

  }

  /**
   * Registers onGlobalLayout on the save button's view tree to detect the soft keyboard;
   * removeKeyboardUpListenerToHideFabButton undoes it in onDestroy.
   */
  protected void addKeyboardUpListenerToHideFabButton() {
    try {
      View saveButton = getSaveAssetImgView();
      if (saveButton != null) {
        // show and hide action menu list here
        saveButton.getViewTreeObserver().addOnGlobalLayoutListener(this);
      }
    } catch (Exception e) {
      LogService.err(TAG, e.getMessage());
    }
  }

  /**
   * Handles logic for onbackpressed requested from the user
  */
  @Override
  protected void back() {
    fragmentNavigator.handleBackPress();
  }

  /**
   * In the new/edit item case, verifies that the asset is valid
   * 
   * @return
   */
  boolean buildAndValidate(boolean skipEmbedable) {

    // The container must exist here; skipEmbedable is passed straight to getInvalidFields.
    List<String> invalidFieldNames = entityContainer.getInvalidFields(skipEmbedable);

    // Check if required fields are not provided fill the asset object and
    // submit to web
    if (entityContainer != null && invalidFieldNames.size() > 0) {
      showInvalidParamsWarning(invalidFieldNames);
      return false;
    }

    return true;
  }

  /*
   * Fragment specific logic to check if user has permission to add the current entity
  */
  protected boolean canAdd() {
    // Any exception while reading the permission is logged and treated as no permission.
    try {
      return PermissionUtil.canAddEntity(entity.getId());
    } catch (final Exception e) {
      LogService.err(TAG, "Exception occured while trying to read entity permission");
      LogService.log(TAG, "entity has  add permission false");
      return false;
    }
  }

  /*
   * Fragment specific logic to check if user has permission to edit the current entity
  */
  protected boolean canEdit() {
    // Same rule as canAdd: an exception means no edit permission.
    try {
      return PermissionUtil.canEditEntity(entity.getId());
    } catch (final Exception e) {
      e.printStackTrace();
      LogService.err(TAG, "Exception occured while trying to read entity permission");
      LogService.log(TAG, "entity has  edit permission false");
      return false;
    }
  }

  /**
   * Validates with embeddable fields skipped, then sends the string field values for this embed
   * and object. On success onEmbedFinished shows the confirmation; errors are silent.
   * embeddedObjectId is null for a new item.
   */
  void embedObject(HashMap<String, String> fieldValues) {
    if (!buildAndValidate(true)) {
      return;
    }
    EmbeddedObjectPresenter.createEmbeddableObject(getActivity(), entity.getId(), this.entityObjectId, entityEmbed.getId(), embeddedObjectId, fieldValues,
        new CommonPresenter.OnLoadEmbeddedObjectsCallback() {
          @Override
          public void onError() {
          }

          @Override
          public void onLoadDone(EmbeddedObject embeddedObject) {
            onEmbedFinished();

          }

        });
  }

  /**
   * Move the scroll container so that the provided view will focus in the current visible scope
   * 
   * @param preFilledEdittext
   */
  @Override
  public void focusOnView(final View preFilledEdittext) {
    // Posting twice defers the scroll by two turns of the message queue, so layout work already
    // queued, such as showing the field, runs before the scroll position is computed.
    new Handler().post(new Runnable() {
      @Override
      public void run() {
        new Handler().post(new Runnable() {
          @Override
          public void run() {
            assetDetailLayoutScrollContainer.scrollToDeepChild(getActivity(),preFilledEdittext);
          }
        });
      }
    });
  }

  /**
   * Returns null when the session is invalid.
   */
  protected String getDefaultFieldKey() {
    String defaultFieldKey = null;
    try {
      defaultFieldKey = EntityManager.getEntityDefaultFieldKey(entity.getId());

    } catch (final InvalidUserSessionException e) {
      LogService.err(getClass().getSimpleName(), e.getMessage(), e);
    }
    return defaultFieldKey;
  }


	public EmbeddedEntityRelativeLayoutUIContainer getEntityContainer() {
    return entityContainer;
  }

  protected FloatingActionButton getSaveAssetImgView() {
    return saveAssetImgView;
  }

	/*
	* (non-Javadoc)
	* @see
	* com.drarovo.fragments.base.BaseFragment.OnActionSelectedListener#onActionSelected(com.drarovo.sdk.data.dao.Action,
	* android.view.View)
	*/
  @Override
  public void onActionSelected(final Action action, final View view) {
    // An action with an id needs "create" permission; an action without an id skips this check.
    if (action != null && action.getId() != null && !ActionPermissionUtil.hasPermission("create", action.getId())) {
      DialogFactory.showErrorActionPermissionError(getActivity());
      return;
    }
    // Copies the base parameters so the action name is not added to the shared map.
    final HashMap<String, String> mixPanelParams = new HashMap<String, String>(this.mixPanelParams);
    mixPanelParams.put("action", action.getName());
    MixpanelHelper.sendEvent(getActivity(), "Right menu : Action", mixPanelParams);
    ((HomeActivity) getActivity()).toggleSlidingMenu();
    // A locked object is reported first, then an archived one; only an object that is neither
    // opens the action screen.
    if (embeddedObject.isLocked()) {
      DialogFactory.showInfo(getActivity(), "Action", "Object must be unlocked before this action can be performed");
    } else if (embeddedObject != null && embeddedObject.isArchived()) {
      DialogFactory.showInfo(getActivity(), "Action", "Asset must be activated before this action can be performed");
    } else {
      Bundle inputData = new Bundle();
      // The embedded object's id is passed under ENTITY_OBJECT_ID and the parent object's id under
      // EMBEDDED_OBJECT_ID; the action screen reads them by these keys.
      inputData.putSerializable("ENTITY_OBJECT_KEY", null);
      inputData.putString("ENTITY_OBJECT_ID", embeddedObject.getEmbeddedObjectId());
      inputData.putString("ENTITY_ID", embeddedObject.getBaseEntity().getId());
      inputData.putString("ACTION_KEY", action.getId());
      inputData.putString("EMBEDDED_OBJECT_ID", entityObjectId);
      inputData.putString("ENTITY_KEY", embeddedObject.getBaseEntity().getKey());
      // Return actions are flagged IS_RETURN_ACTION and every other action IS_NEW_ACTION, so
      // exactly one of the two flags is set.
      if (action.isReturnAction()) {
        inputData.putBoolean("IS_RETURN_ACTION", action.isReturnAction());
      } else {
        inputData.putBoolean("IS_NEW_ACTION", true);
      }
      inputData.putString("ACTION_NAME", action.getName());

      ((FragmentNavigationListener) getContext()).navigateTo(ActionsFragment.class, true, true, false, inputData);
    }

  }

  /*
   * (non-Javadoc)
   * @see com.drarovo.ui.widgets.containers.interfaces.fields.IAssetAppreciation#onAssetAppreciation(com.drarovo.ui.widgets.containers.
   * AppreciationUIContainer,
   * java.lang.String)
   */
  @Override
  public void onAssetAppreciation(AppreciationUIContainer appreciationUIContainer, String entityObjectId) {
    // Opens the same history screen as onAssetDepreciation; which of INFLATION_TYPE or
    // DEPRECIATION_TYPE is present selects the kind of history.
    Bundle bundle = new Bundle();
    bundle.putString("ENTITY_OBJECT_ID", entityObjectId);
    bundle.putString("INFLATION_TYPE", "INFLATION_TYPE");
    fragmentNavigator.navigateTo(DepreciationHistoryFragment.class, true, true, true, bundle);
  }

  /*
   * (non-Javadoc)
   * @see
   * com.drarovo.ui.widgets.containers.interfaces.fields.IAssetDepreciation#onAssetDepreciation(com.drarovo.ui.widgets.containers.DeprecationUIContainer, java.lang.String)
   */
  @Override
  public void onAssetDepreciation(DeprecationUIContainer deprecationUIContainer, String entityObjectId) {
    Bundle bundle = new Bundle();
    bundle.putString("ENTITY_OBJECT_ID", entityObjectId);
    bundle.putString("DEPRECIATION_TYPE", "DEPRECIATION_TYPE");
    fragmentNavigator.navigateTo(DepreciationHistoryFragment.class, true, true, true, bundle);
  }

  /*
   * (non-Javadoc)
   * @see com.drarovo.fragments.base.BaseFragment.OnBackPressed#onBackPressed()
   */
  @Override
  public void onBackPressed() {
    // Clears temporary attachments and leaves, after a warning when fields are dirty. The warning
    // appears only while the fragment is attached, and confirming it calls back().
    resetDocAttachmentQueue();
    if (shouldSaveAsset()) {
      if (this.isAdded()) {
        // ----- show the dirty fields warning
        DialogFactory.showQuestionWarning(getActivity(), "You Are About To Leave This Page!", "There are edited fields that are not saved!",
            "That's ok", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                back();
              }
            });
      }
    } else {
      super.goBack();
    }
  }

  @Override
  public void onClick(View v) {
    // Routes every view click to the id-based overload below.
    onClick(v.getId(), v);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Everything here depends on the arguments; a missing Bundle throws.
    entity = (Entity) getArguments().getSerializable(ENTITY_KEY);
    entityEmbed = (EntityEmbed) getArguments().getSerializable(ENTITY_EMBED);
    entityObjectId = getArguments().getString(ENTITY_OBJECT_ID);
    isEmbeddableObject = getArguments().getBoolean(IS_EMBEDDABLE_ENTITY, false);
    isArchived = getArguments().getBoolean(ENTITY_ARCHIVED, false);
    MixpanelHelper.sendEvent(getActivity(), "SUBMENU : Group", mixPanelParams);
    // Registered here and unregistered in onDestroy, so the subscribers below receive events for
    // the whole fragment lifetime, including while the view is not shown.
    EventBus.getDefault().register(this);
    // With an EMBEDDED_OBJECT_ID the object is loaded later; without one a new empty object is
    // created, which requires the ENTITY_EMBED argument.
    if (getArguments().getString(EMBEDDED_OBJECT_ID) != null) {
      embeddedObjectId = getArguments().getString(EMBEDDED_OBJECT_ID);

    } else {
      embeddedObject = new EmbeddedObject();
      embeddedObject.setArchived(isArchived);
      embeddedObject.setEntityEmbedId(entityEmbed.getId());
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.embedded_group_detail, container, false);

  }

  @Override
  public void onDestroy() {

    // Gives the header's right button back to whatever screen comes next.
    if (this.fragmentNavigator instanceof HeaderedFragmentNavigator) {
      ((HeaderedFragmentNavigator) fragmentNavigator).setRightBtnEnabled(true);
    }


    EventBus.getDefault().unregister(this);
    removeKeyboardUpListenerToHideFabButton();
    super.onDestroy();
  }

  /**
   * Confirms the save. When the user presses OK it leaves edit mode: the attachment warning is
   * cleared, fields are disabled, the back/edit header is restored, and the fragment goes back if
   * possible. The navigator must be a HeaderedFragmentNavigator here.
   */
  void onEmbedFinished() {
    DialogFactory.showInfo(getActivity(), "INFO", "Object successfully updated.", new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        shouldSave = false;
        entityContainer.disableFields(true);
        ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_BackAndEdit, EmbeddedGroupDetailFragment.this);
        isInEditMode = false;
        goBackIfPossible();
      }
    });
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(EventTypeRefresh eventTypeRefresh) {
  }

  /*
   * (non-Javadoc)
   * @see com.drarovo.fragments.base.BaseFragment#onFragmentResume()
   */
  @Override
  public void onFragmentResume() {
    // The header is refreshed only with a HeaderedFragmentNavigator.
    super.onFragmentResume();
    if (this.fragmentNavigator instanceof HeaderedFragmentNavigator) {
      refreshHeaderConfig();
      ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderText(getScreenName());
    }

    // A filled bundle is republished without a request; an empty one means actions have not been
    // loaded yet.
    if (!actionBundle.isEmpty()) {
      ((SlidingFragmentNavigator) fragmentNavigator).setListForStatus(actionBundle);
    } else
      loadActions();
  }

  /**
   * Hides the save button while the soft keyboard is up and shows it again afterwards, unless the
   * object is locked or archived. The keyboard counts as open when more than 15% of the root
   * height is covered. Example: root height 2000 and visible bottom 1300 give a difference of 700,
   * above 300, so the button is hidden; a difference of 100 shows it again.
   */
  @Override
  public void onGlobalLayout() {
    Rect r = new Rect();
    if (getActivity() == null) {
      return;
    }

    if (getSaveAssetImgView() != null) {
      getSaveAssetImgView().getWindowVisibleDisplayFrame(r);
      int screenheight = getSaveAssetImgView().getRootView().getHeight();
      int heightDiff = screenheight - (r.bottom);
      if (heightDiff > screenheight * 0.15) {
        getSaveAssetImgView().hide();
      } else if (!isLockedOrArchived()) {
        getSaveAssetImgView().show();
      }
    }
  }

  /*
   * (non-Javadoc)
   * @see com.drarovo.fragments.base.BaseFragment.RefreshUIInterface#onScreenRefresh()
   */
  @Override
  public void onScreenRefresh() {
    // Reloads the entity definition; if it no longer exists the fragment leaves instead of
    // rebuilding.
    entity = EntityManager.getEntity(entity.getId());
    if (entity == null) {
      goBackIfPossible();
      return;
    }
    refreshEntityContainer();
    // While the actions screen is marked as shown, only the form is rebuilt; actions and header
    // are left alone.
    if (!ActionsFragment.IN_ACTIONS_SCREEN) {
      getActionsFromWeb();
      refreshHeaderConfig();
    }

  }

  /*
   * (non-Javadoc)
   * @see com.drarovo.fragments.base.BaseFragment.OnActionSelectedListener#onStandardActionSelected(java.lang.String, android.view.View)
   */
  @Override
  public void onStandardActionSelected(final String action, final View view) {
    ((HomeActivity) getActivity()).toggleSlidingMenu();
    // A call with neither an action nor a view only returns to the detail screen.
    if (action == null && view == null) {
      returnToDetailScreen(true);
      return;
    }
    if (action != null) {
      // Only "delete", in any letter case, is handled; other standard actions just close the menu.
      if (action.equalsIgnoreCase("delete")) {
        DialogFactory.deleteConfirmationDialogue(getActivity(), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Only the positive button goes on to delete.
            if (which != DialogInterface.BUTTON_POSITIVE) {
              return;
            }
            // Entities that require a comment on delete ask for one first; otherwise the delete
            // call is sent with a null comment.
            if (entity != null && entity.getRequireCommentOnDelete() != null && entity.getRequireCommentOnDelete()) {
              DialogFactory.showDeleteCommentDialogue(getActivity(), new DialogFactory.OnCommentSubmit() {
                @Override
                public void onCommentSubmit(final String comment) {
                  MixpanelHelper.sendEvent(getActivity(), "Right menu : Delete", mixPanelParams);
                  EmbeddedObjectPresenter.callDeleteEntityEmbedWS(EmbeddedGroupDetailFragment.this,entityObjectId, entityEmbed.getId(),
                      embeddedObjectId, comment);
                }
              });
            } else {
              MixpanelHelper.sendEvent(getActivity(), "Right menu : Delete", mixPanelParams);
              EmbeddedObjectPresenter.callDeleteEntityEmbedWS(EmbeddedGroupDetailFragment.this,entityObjectId, entityEmbed.getId(),
                  embeddedObjectId, null);
            }

          }
        }, getDefaultName(embeddedObject));

      }
    }
  }

  /*
   * (non-Javadoc)
   * @see com.drarovo.fragments.base.BaseFragment#onViewCreated(android.view.View, android.os.Bundle)
   */
  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // The UI is built only once settings are loaded; otherwise the views and container stay null.
    super.onViewCreated(view, savedInstanceState);

    if (UiTemplateData.getAllSettings() != null) {
      initialiseUi(view);
    }
  }

  /**
   * Sets the header's right item from the permissions, and only when the host is a HomeActivity.
   * It is visible when the user can both add and edit, when a new item can be added, or when an
   * existing item can be edited. Example: an existing item with edit but no add permission stays
   * visible. Locked or archived objects always hide it and the save button too.
   */
  public void refreshFabImagePermission() {
    if (getActivity() instanceof HomeActivity) {
      View saveButton = ((HomeActivity) getActivity()).getHeader().getRightItemContainer();
      if (canAdd() && canEdit()) { // we can edit and add some entity
        if (saveButton != null) {
          saveButton.setVisibility(View.VISIBLE);
        }

      } else if ((isNewItem & canAdd()) || (!isNewItem && canEdit())) { // we would be able to do
        // only edit. We are adding
        // or we are views the
        // detail of some entity
        if (saveButton != null) {
          saveButton.setVisibility(View.VISIBLE);
        }

      } else { // we do not have permission to edit or add or both
        if (saveButton != null) {
          saveButton.setVisibility(View.GONE);
        }
      }
      if (isLockedOrArchived()) {
        if (saveButton != null) {
          saveButton.setVisibility(View.GONE);
        }
        getSaveAssetImgView().hide();
      }
    }
  }

  protected void refreshHeaderConfig() {
    // Runs only while this fragment is the visible one and a navigator is attached, and only when
    // EmbeddedDetailFragment reports its first tab hidden.
    if (getUserVisibleHint() && fragmentNavigator != null) {
      if (EmbeddedDetailFragment.isFirstTabHidden()) {
        if (fragmentNavigator instanceof HeaderedFragmentNavigator) {
          ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(isInEditMode ? HeaderMenu.Config_CancelAndEdit : HeaderMenu.Config_BackAndEdit, this);
        }
        refreshFabImagePermission();
      }
    }
  }

  protected void removeKeyboardUpListenerToHideFabButton() {
    try {
      View saveButton = getSaveAssetImgView();
      if (saveButton != null) {
        // show and hide action menu list here
        saveButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
      }
    } catch (Exception e) {
      LogService.err(TAG, e.getMessage());
    }
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // When this fragment becomes visible while the action menu holds another fragment's list, the
    // cached bundle is republished so the menu matches this screen. With no current fragment
    // recorded, nothing is republished.
    if (isVisibleToUser) {
      if (getActivity() instanceof SlidingActivity
          && ((SlidingActivity) getActivity()).getActionMenuCurrentFragment() != null
          && !((SlidingActivity) getActivity()).getActionMenuCurrentFragment().equals(this.getClass().getSimpleName())) {
        ((SlidingFragmentNavigator) fragmentNavigator).setListForStatus(actionBundle);
      }
      refreshHeaderConfig();
    }
  }

  /**
   * True only when the container exists and reports dirty fields.
   */
  public boolean shouldSaveAsset() {
    return getEntityContainer() != null && getEntityContainer().hasDirtyFields();
  }

  /**
   * Opens the entity list picker for a field, enforcing parent and child dependencies first. A
   * child whose parent is empty shows a toast and does not navigate. Picking a parent resets a
   * filled child, since its old value may not belong to the new parent. Example: picking "room"
   * while "building" is empty stops with a message. The callback is stored and consumed by the
   * EntityObject or List event.
   */
  @Override
  public void showValuePicker(IFieldEntity field, String entityId, IFieldValue referenceIds, HashMap<String, String> extra, boolean isMultiple,
      IValueSetCallback entitySelectedCallback) {
    try {
      Field parentField = childParentMapping.get(field.getKey());
      Field childField = parentChildMapping.get(field.getKey());

      Bundle params = new Bundle();

      if (parentField != null) {
        IFieldValue fieldValue = entityContainer.getFieldValue(parentField.getKey());
        boolean isEmpty = isEmptyFieldViewValue(fieldValue);
        if (isEmpty) {
          LogService.toastLong(getContext(), "Please select  field '" + parentField.getName() + "' first");
          return;
        }
        // The parent's value is cast to Serializable so it can go in the Bundle; a
        // non-Serializable value throws and is logged below.
        params.putSerializable("parent_value", (Serializable) fieldValue.getValue());
      }

      if (childField != null) {
        String fieldValue = entityContainer.getFieldValueAsString(childField.getKey());
        if (fieldValue != null && !fieldValue.isEmpty()) {
          MyToast.show(getActivity(), "Field \"" + childField.getName() + "\" value was reset.", Toast.LENGTH_SHORT);
          entityContainer.resetField(childField.getKey());
        }
      }

      params.putBoolean("CHOOSING_MODE", true);
      if (!isMultiple) {
        // Single selection passes the current id, or an empty string when none; the value is cast
        // to ReferenceId, so other value types throw and are logged.
        params.putString(CHOOSE_ENTITY_MODE, (referenceIds != null && referenceIds.getValue() != null) ? ((ReferenceId) referenceIds.getValue()).id : "");
      } else {
        ArrayList<ReferenceId> defSelections = new ArrayList<>();
        params.putSerializable("CHOOSE_MULTIPLE_ENTITY_SELECTED",
            (referenceIds != null && referenceIds.getValue() != null) ? (ArrayList<ReferenceId>) referenceIds.getValue() : defSelections);
      }
      params.putString("entity", entityId);
      this.entitySelectedCallback = entitySelectedCallback;
      if(extra!=null && !extra.isEmpty()){
        if(extra.get("SCANNED_BARCODE")!=null){
          params.putString("SCANNED_BARCODE", extra.get("SCANNED_BARCODE"));
        }
        if(extra.get("FILTERED_IDS_LIST")!=null){
          params.putString("FILTERED_IDS_LIST", extra.get("FILTERED_IDS_LIST"));
        }
        // A parent_value in extra replaces the one stored above, because a Bundle keeps one value
        // per key.
        if(extra.get("parent_value")!=null){
          params.putString("parent_value",extra.get("parent_value"));
        }
      }
      params.putString("LIST_FOR_FIELD", field.getId());
      fragmentNavigator.navigateTo(EntityListBaseFragment.class, true, true, false, params);

    } catch (final Exception e) {
      LogService.err(getClass().getSimpleName(), e.getMessage(), e);
      LogService.err(TAG, "Problem occured while trying to navigate to list fragment " + e.getMessage());
    }
  }

  @Override
  public void startIntent(String type, String fieldKey, IValueSetCallback callback) {
    // Numeric, scanner, text, date-duration, URL and both entity-list field types open the scanner
    // with the same argument. Signature fields open the signature pad for the field key. Any other
    // type does nothing and the callback is never called.
    if (type.equalsIgnoreCase(CategoryFieldTypes.FIELD_RETURN_TYPE.NumericalField.toString()) || type.equalsIgnoreCase(CategoryFieldTypes.FIELD_RETURN_TYPE.ScannerField.toString())
        || type.equalsIgnoreCase(CategoryFieldTypes.FIELD_RETURN_TYPE.NumericField.toString())
            || type.equalsIgnoreCase(CategoryFieldTypes.FIELD_RETURN_TYPE.NumericAutoIncrementField.toString())
            || type.equalsIgnoreCase(CategoryFieldTypes.FIELD_RETURN_TYPE.TextField.toString())
            || type.equalsIgnoreCase(CategoryFieldTypes.FIELD_RETURN_TYPE.DateDurationField.toString())
            || type.equalsIgnoreCase(CategoryFieldTypes.FIELD_RETURN_TYPE.UrlField.toString())) {

      ((SlidingFragmentNavigator) fragmentNavigator).openScanner(2, callback);
    } else if (type.equalsIgnoreCase(CategoryFieldTypes.FIELD_RETURN_TYPE.SignatureField.toString())) {
      ((SlidingFragmentNavigator) fragmentNavigator).openSignature(fieldKey,callback);
    } else if (type.equalsIgnoreCase(CategoryFieldTypes.FIELD_RETURN_TYPE.EntityListField.toString())) {
      ((SlidingFragmentNavigator) fragmentNavigator).openScanner(2, callback);
    } else if (type.equalsIgnoreCase(CategoryFieldTypes.FIELD_RETURN_TYPE.MultipleEntityListField.toString())) {
      ((SlidingFragmentNavigator) fragmentNavigator).openScanner(2, callback);
    }
  }

  /**
   * Collects the container's values as strings and hands them to embedObject, which validates
   * before sending.
   */
  protected void submit() {
    HashMap<String, String> fieldValues = new HashMap<String, String>(getEntityContainer().getFieldValuesAsString(true, false));
    embedObject(fieldValues);
  }

  /**
   * Fills the form from a scan lookup result.
   */
  public void updateEntityContainerFromAmazon(Scan scan) {
    entityContainer.populateFieldValues(scan);
  }

  protected void onClick(final int id, final View view) {
    // The keyboard is hidden before any dialog or navigation.
    Util.hideSoftKeyboard(getActivity());
    DialogInterface.OnClickListener backOnClickListener = new DialogInterface.OnClickListener() {
      @Override

      public void onClick(DialogInterface dialog, int which) {
        // Pluralises by count: 1 gives "1 item was moved…", 3 gives "3 items were moved…".
        int numberOfPendingAttachments = pendingAttachments;
        DialogFactory.showError(getActivity(), "" + numberOfPendingAttachments
            + (numberOfPendingAttachments > 1 ? " items were" : " item was") + " moved to the Quick Access Gallery", "Assets");
        back();
      }
    };
    switch (id) {
      // Save goes through validation in embedObject; nothing is sent when a required field is
      // missing.
      case R.id.header_save:
        submit();
        break;
      // Leaves edit mode and disables the fields; the values shown stay as typed.
      case R.id.header_cancel:
        isInEditMode = false;
        refreshHeaderConfig();
        entityContainer.disableFields(true);
        break;
      case R.id.header_back_embedded:
        // With pending attachments, confirming the warning calls this fragment's back() and then
        // the superclass back(); without them, onEmbeddedBackPressed decides.
        if (shouldSave) {
          DialogFactory.showQuestionWarning(getActivity(), getContext().getString(R.string.attachments), getContext().getString(R.string.there_are_photos_attached_for_creating_a_new_item_if_you_go_back_they_will_be_moved_to_the_quick_access_gallery),
              "That's ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  int numberOfPendingAttachments = pendingAttachments;
                  DialogFactory.showError(getActivity(), "" + numberOfPendingAttachments
                      + (numberOfPendingAttachments > 1 ? " items were" : " item was") + " moved to the Quick Access Gallery", "Assets");
                  back();
                  EmbeddedGroupDetailFragment.super.back();
                }
              });
        } else {
          onEmbeddedBackPressed();
        }
        break;
      case R.id.embedded_back_button:
      case R.id.header_back:
        // Pending attachments trigger the shared warning listener; otherwise onBackPressed handles
        // dirty fields.
        if (shouldSave) {
          DialogFactory.showQuestionWarning(getActivity(), getContext().getString(R.string.attachments), getContext().getString(R.string.there_are_photos_attached_for_creating_a_new_item_if_you_go_back_they_will_be_moved_to_the_quick_access_gallery),
              "That's ok", backOnClickListener);
        } else {
          onBackPressed();
        }
        break;
      // Enters edit mode: the header switches to cancel/edit and the fields become editable.
      case R.id.header_edit:
        isInEditMode = true;
        refreshHeaderConfig();
        entityContainer.enableFields();
        break;
      // The floating button and the header actions button both open the secondary action menu
      // rather than saving.
      case R.id.fab_save_img:
      case R.id.header_actions:
        MixpanelHelper.sendEvent(getActivity(), "Entity : Gear button", mixPanelParams);
        ((SlidingFragmentNavigator) fragmentNavigator).toggleSecondaryMenu();
        break;
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(EventType event) {
    int eventType = event.type;
  }

  /*
   * new status change event listener
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(com.drarovo.sdk.data.dao.Status event) {
    // A status change reloads the action list; the running flag prevents overlapping requests.
    getActionsFromWeb();
  }

  /*
   * barcode scanner result event listener
   */
  @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
  public void onEvent(ScanResult event) {
    // Only scans of type 0 with a code start the lookup for this entity; others are ignored.
    if (event != null) {
      String barcode = event.code;
      if (barcode != null && event.type == 0) {
        EmbeddedObjectPresenter.callAmazonScannerWS(this, entity, barcode);
      }
    }
  }

  public void setBarcode(String barcode) {
  }

  /*
   * saved doc from edit screen event listener
   */
  @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
  public void onEvent(Doc e) {
    // Attachments count only for new items, where they also turn on the back warning; for existing
    // items only the type check below runs, and its errors are swallowed.
    if (isNewItem) {
      shouldSave = true;
      pendingAttachments++;
    }
    e.isLocal();
    try {
      if (e.getType().equalsIgnoreCase("Image")) {
        LogService.log(TAG, "asset.documents.images.add(doc);");
      }
    } catch (Exception ex) {}

  }

  /*
   * selected child event listener
   */
  @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
  public void onEvent(EntityObject currentEntityObject) {
    // Delivers a single pick to the waiting callback, then clears it so later events with no open
    // picker are ignored.
    if (entitySelectedCallback != null)
      entitySelectedCallback.setValue(currentEntityObject);

    entitySelectedCallback = null;
  }

  /*
   * multiselect result event listener
   */
  @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
  public void onEvent(List<EntityObject> entityObjects) {
    LogService.log(TAG, "----- received selected Entities " + entityObjects);
    // Without a waiting picker the list is dropped.
    if (entitySelectedCallback == null) {
      return;
    }
    // A null or empty result is delivered as an empty list; if the callback throws on it, null is
    // delivered instead.
    if (entityObjects == null || entityObjects.size() == 0) {
      try {
        entitySelectedCallback.setValue(new ArrayList<EntityObject>());
      } catch (Exception e) {
        entitySelectedCallback.setValue(null);
      }
    } else {
      entitySelectedCallback.setValue(entityObjects);
    }

    entitySelectedCallback = null;
  }


  /* Navigate to audit history fragment
	 */
  @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
  public void onEvent(AuditHistoryContainer.AuditHistoryEvent event) {
    // Opens the audit history for the object id carried by the event.
    Bundle bundle = new Bundle();
    bundle.putString("entityObjectIdKey", event.getEntityObjectId());
    fragmentNavigator.navigateTo(AuditHistoryFragment.class, true, true, true, bundle);
  }

  @Override
  protected void onConnected(Bundle bundle) {}

  @Override
  protected void onLocationChanged(Location location) {}

  @Override
  public void onRefreshCountBubble() {
  }

}
