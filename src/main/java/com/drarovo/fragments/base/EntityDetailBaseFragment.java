/*
 * Drives the detail screen for one entity object: it shows an existing object, creates a new one
 * (also by replication or from an action), and edits and saves it. onCreate reads the arguments to
 * decide between a new and an existing item, fills the static entityObj and builds the presenter.
 * onViewCreated then calls initialiseUi, which builds the field container and links dependent list
 * fields, and for an existing item asks the presenter to load its details. onFragmentResume makes
 * this screen's object current again, sets the header and calls getActionsFromWeb, which fills
 * actionBundle for the sliding action menu. Clicks go through onClick(int, View) to edit, cancel,
 * save or photo flows, and submit hands the saved form to the presenter as a replicate, add or
 * update call. Static flags, the persisted new-item flag and EventBus events connect it to the
 * list, photo, picker and action screens.
 */
package com.drarovo.fragments.base;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarovo.R;
import com.drarovo.activities.HomeActivity;
import com.drarovo.activities.SessionGeneralClass;
import com.drarovo.activities.base.SlidingActivity;
import com.drarovo.constants.ScanResult;
import com.drarovo.data.exception.InvalidUserSessionException;
import com.drarovo.data.interfaces.INewAssetPhotos;
import com.drarovo.data.model.Doc;
import com.drarovo.eventbus.EventType;
import com.drarovo.eventbus.EventTypeRefresh;
import com.drarovo.fragments.ActionsFragment;
import com.drarovo.fragments.AudioNotesFragment;
import com.drarovo.fragments.AuditHistoryFragment;
import com.drarovo.fragments.DepreciationHistoryFragment;
import com.drarovo.fragments.NotesFragment;
import com.drarovo.fragments.PhotosFragment;
import com.drarovo.fragments.SendEmailFragment;
import com.drarovo.fragments.VideosFragment;
import com.drarovo.fragments.common.GeneralDetailFragment;
import com.drarovo.fragments.common.GeneralFilteredFragment;
import com.drarovo.fragments.common.GeneralFilteredGridFragment;
import com.drarovo.fragments.navigation.FragmentNavigationListener;
import com.drarovo.fragments.navigation.HeaderedFragmentNavigator;
import com.drarovo.fragments.navigation.SlidingFragmentNavigator;
import com.drarovo.mixpanel.MixpanelHelper;
import com.drarovo.presenters.CommonPresenter;
import com.drarovo.presenters.EntityDetailPresenter;
import com.drarovo.presenters.EntityListPresenter;
import com.drarovo.sdk.constants.CategoryFieldTypes;
import com.drarovo.sdk.data.dao.Action;
import com.drarovo.sdk.data.dao.ActionObjectTotal;
import com.drarovo.sdk.data.dao.Attachment;
import com.drarovo.sdk.data.dao.AttachmentEntityParcelable;
import com.drarovo.sdk.data.dao.Entity;
import com.drarovo.sdk.data.dao.EntityObject;
import com.drarovo.sdk.data.dao.Field;
import com.drarovo.sdk.data.dao.Scan;
import com.drarovo.sdk.data.dto.NewAuditFieldsAttribute;
import com.drarovo.sdk.data.dto.ReferenceId;
import com.drarovo.sdk.data.dto.ReferenceIds;
import com.drarovo.sdk.data.gson.GsonGroupActionItem;
import com.drarovo.sdk.data.gson.GsonGroupActionList;
import com.drarovo.sdk.data.gson.GsonLockedDetails;
import com.drarovo.sdk.util.LogService;
import com.drarovo.ui.ActionManager;
import com.drarovo.ui.EntityManager;
import com.drarovo.ui.UiTemplateData;
import com.drarovo.ui.audit.fragments.AuditEntityDetailFragment;
import com.drarovo.ui.audit.widgets.AuditHistoryContainer;
import com.drarovo.ui.calendar.fragments.CalendarFragment;
import com.drarovo.ui.fragments.IIntentChooser;
import com.drarovo.ui.fragments.IValuePicker;
import com.drarovo.ui.fragments.IValueSetCallback;
import com.drarovo.ui.widgets.Bubble;
import com.drarovo.ui.widgets.EntityPhotosHeaderLayout;
import com.drarovo.ui.widgets.HeaderMenu;
import com.drarovo.ui.widgets.MyToast;
import com.drarovo.ui.widgets.containers.AppreciationUIContainer;
import com.drarovo.ui.widgets.containers.DeprecationUIContainer;
import com.drarovo.ui.widgets.containers.EntityRelativeLayoutUIContainer;
import com.drarovo.ui.widgets.containers.callbacks.MoveFocusCallback;
import com.drarovo.ui.widgets.containers.interfaces.fields.IAssetAppreciation;
import com.drarovo.ui.widgets.containers.interfaces.fields.IAssetDepreciation;
import com.drarovo.ui.widgets.fields.FieldView;
import com.drarovo.ui.widgets.fields.interfaces.IFieldEntity;
import com.drarovo.ui.widgets.fields.interfaces.IFieldValue;
import com.drarovo.ui.widgets.observablescrollview.ObservableScrollView;
import com.drarovo.utils.ActionPermissionUtil;
import com.drarovo.utils.CollectionUtils;
import com.drarovo.utils.DialogFactory;
import com.drarovo.utils.PermissionUtil;
import com.drarovo.utils.PersistentUtil;
import com.drarovo.utils.Util;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The fragment is its own value picker, intent chooser, appreciation and depreciation listener and
 * focus mover for the field container. It also listens to global layout changes so it can tell
 * when the soft keyboard covers the save button.
 */
public class EntityDetailBaseFragment extends GeneralDetailFragment implements
        BaseFragment.OnActionSelectedListener, MoveFocusCallback, BaseFragment.OnBackPressed,
        BaseFragment.RefreshUIInterface, IValuePicker, IIntentChooser, IAssetAppreciation, IAssetDepreciation,
        ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Bundle key for the single selected reference id that showValuePicker passes to the list
     * screen. It is empty when nothing is selected yet.
     */
    public static final String CHOOSE_ENTITY_MODE = "CHOOSE_ENTITY_SELECTED";
    /**
     * Put into bundles for the photo screens to mark that the object is still being created, in
     * addPhotoToNewEntity and in navigateToEntityDocs.
     */
    public static final String IS_NEW_ASSET = "isNewAsset";
    /**
     * Key that carries sourceImg, the image from a scan, to the photo screen when a photo is added
     * to a new object.
     */
    public static final String IS_SCANNED = "isScanned";
    /**
     * Argument key read in onCreate. A non-empty barcode lets initialiseUi refresh the barcode
     * scanner field of a new object.
     */
    public static final String BARCODE = "barcode";
    public static final String DO_QUERY_ATTACHMENTS = "DO_QUERY_ATTACHMENTS";
    public static final String FROM_GROUP_SCAN = "FROM_GROUP_SCAN";
    public static final String SHOW_OWN_PHOTOS = "showOwnPhotos";
    /**
     * Consumed in onFragmentResumed: when true it is cleared and REFRESHING_ATTACHEMENTS is set
     * before the details are reloaded, so the reload runs only once per request.
     */
    public static boolean REFRESH_ATTACHEMENTS = false;
    /**
     * Set true while an attachment-driven reload is pending. The lock, unlock, archive and
     * activate callbacks set it back to false before they reload.
     */
    public static boolean REFRESHING_ATTACHEMENTS = false;
    /**
     * This class only reads this flag. While it is true, each resume of a detail screen reloads
     * the object from the server.
     */
    public static boolean REFRESH_OBJECT = false;
    /**
     * When true, onCreate builds the presenter with false as its first argument, and
     * hasUserUpdateAuditFields treats the object as editable even if the object itself is not.
     */
    public static boolean IS_ALLOW_USER_WITHOUT_EDIT_PERMISSION = false;
    /**
     * Gate for hasUserUpdateAuditFields. Outside audit mode that method always returns false.
     */
    public static boolean isInAuditMode = false;
    /**
     * This field is static, so every detail fragment shares one current object. Each onCreate
     * replaces it, and onFragmentResume sets it back to the object of the screen that shows.
     */
    public static EntityObject entityObj;
    /**
     * Set in onCreate from the NEW_ENTITY_OBJECT_ID_KEY argument, only on the new-item path.
     */
    public static EntityObject newEntityObj;
    public static boolean SHOWN_LOCATION_WARNING = false;
    public static List<NewAuditFieldsAttribute> USER_UPDATE_ATTRIBUTES_ON_PERMISSION;
    protected static final String TAG = EntityDetailBaseFragment.class.getSimpleName();
    /**
     * Filled in addEntityFields. The key is a dependent list field's key and the value is its
     * parent field. showValuePicker uses it to require the parent to be chosen before the child.
     */
    private final Map<String, Field> childParentMapping = new HashMap<>();
    /**
     * The reverse of childParentMapping, keyed by the parent field's key. When a parent has
     * several children, only the last child seen is kept, because put replaces the earlier entry.
     */
    private final Map<String, Field> parentChildMapping = new HashMap<>();
    public Bubble bubble_new_asset;
    /**
     * Parsed from the replicate dialog. submit keeps calling the replicate service while
     * replicationCreated is below this number.
     */
    public int howManyReplicationsToCreate;
    public int replicationCreated;
    /**
     * Starts at 1 because the header counts the object being filled in, e.g. "<name> 1 of 3" when
     * three objects are to be created from an action.
     */
    public int entityObjectsCreated = 1;
    /**
     * Read from CREATE_ENTITY_FROM_ACTION_TOTAL_OBJECTS in onCreate. A value above 0 turns on the
     * "N of M" header and the prefilling of fields from the action map.
     */
    public int howManyEntityObjectsToCreate;
    /**
     * True between tapping edit and saving or leaving. It selects the Cancel/Edit header and makes
     * onBackPressed ask before leaving.
     */
    public boolean isInEditMode = false;
    protected Entity entity;
    protected EntityDetailPresenter entityPresenter;
    protected EntityRelativeLayoutUIContainer entityContainer;
    protected EntityPhotosHeaderLayout photosLayout;
    protected ImageView addPhotoImgView;
    protected FloatingActionButton saveAssetImgView;
    protected View headerActionView;
    protected String barcode;
    /**
     * One bundle is reused for every action-menu update, so keys from an earlier call stay in it.
     * That is why getActionsFromWeb removes IS_ARCHIVED before it rebuilds the menu.
     */
    protected final Bundle actionBundle = new Bundle();
    private final HashMap<String, String> mixPanelParams = new HashMap<String, String>();
    private View takeANewPhotoView;
    /**
     * Once startReplicateProcess sets this flag, nothing in this class clears it. A second
     * replicate request only shows a toast, and submit skips full validation.
     */
    private boolean replicated = false;
    private FrameLayout entityFieldsContainer;
    private IValueSetCallback entitySelectedCallback = null;
    private ObservableScrollView assetDetailLayoutScrollContainer;
    /**
     * Guards getActionsFromWeb so that overlapping resumes and refreshes do not start a second
     * pair of network requests. The network callbacks clear it.
     */
    private boolean actionsFromWebRunning = false;
    /**
     * Field values supplied by the action that creates objects.
     * populateEntityObjectFieldsWithDataFromAction copies them into each new container.
     */
    private HashMap<String, Object> mapValueOfEntityObjectFieldsCreatedinAction;
    /**
     * Image from a scan result. While it is set, onFragmentResume counts one extra item in the
     * bubble, and submit clears it when a new object is sent.
     */
    private String sourceImg;
    /**
     * Becomes true when a document arrives for a new item. The back header button then warns that
     * the attached photos will go to the quick access gallery.
     */
    private boolean shouldSave;
    private long LAST_ACTIONS_REFRESH;

    public EntityDetailBaseFragment() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ScanResult sr) {
    }

    /**
     * Builds the field container, then looks for list fields (single or multiple) that have a
     * source entity and a parent field id and records each parent/child pair in both maps. For
     * example, a "room" field whose parent is "building" gives parentChildMapping["building"] =
     * room and childParentMapping["room"] = building.
     */
    private void addEntityFields(View v) {
        createEntityContainerObj();
        try {
            List<Field> fields = entity.getFields();
            for (Field field : fields) {
                if ((field.getType().equals(CategoryFieldTypes.FIELD_RETURN_TYPE.EntityListField.toString()) || field.getType().equals(CategoryFieldTypes.FIELD_RETURN_TYPE.MultipleEntityListField.toString()))) {
                    if (field.getSourceEntityId() != null && field.getParentField() != null && field.getParentField().get("id") != null) {
                        // The parent is looked up by the parent's id within this entity's fields,
                        // and the maps are keyed by field keys, not ids.
                        Field parentField = EntityManager.getEntityFieldById(entity.getId(), field.getParentField().get("id"));
                        parentChildMapping.put(parentField.getKey(), field);
                        childParentMapping.put(field.getKey(), parentField);
                    }
                }
            }
        } catch (InvalidUserSessionException e) {
            LogService.err(getClass().getSimpleName(), e.getMessage(), e);
        }
    }

    /**
     * Registers this fragment on the save button's view tree so that onGlobalLayout runs after
     * each layout pass. onDestroy removes it again through
     * removeKeyboardUpListenerToHideFabButton.
     */
    private void addKeyboardUpListenerToHideFabButton() {
        try {
            View v = getActivity().findViewById(R.id.fab_save_img);
            if (v != null) v.getViewTreeObserver().addOnGlobalLayoutListener(this);
        } catch (Exception e) {
            LogService.err(TAG, e.getMessage());
        }
    }

    /**
     * Photo dialog for an object that already exists. The bundle carries the object id so that the
     * photo screen can attach to it.
     */
    private void addNewPhotoBtn(View view) {
        LogService.log(TAG, "AddPhotoBtn:// existing asset");

        final Bundle attachedBundle = new Bundle();

        if (entityObj != null) {
            attachedBundle.putString("entity_object", entityObj.getId());
        }

        // The photo screen reads its mode from the static MODE and FLAG of
        // GeneralFilteredFragment, so both are set right before navigating.
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int id = v.getId();

                switch (id) {
                    case R.id.add_quick_popup_button_choose_photo_from_asset_gallery:
                        GeneralFilteredFragment.MODE = 3;
                        GeneralFilteredFragment.FLAG = "notAssignedToAttachments";
                        fragmentNavigator.navigateTo(PhotosFragment.class, true, true, true, attachedBundle);
                        break;
                    case R.id.add_quick_popup_button_view_asset_photos:
                        GeneralFilteredFragment.MODE = 2;
                        GeneralFilteredFragment.FLAG = "assignedToAttachments";
                        fragmentNavigator.navigateTo(PhotosFragment.class, true, true, true, attachedBundle);
                        break;
                }
            }
        };

        Util.ignoreFileError();

        // ask permissions
        if (!getPermissionHelper().checkCameraPermission(this.getView())) return;
        if (!getPermissionHelper().checkStoragePermission(this.getView())) return;

        DialogFactory.showAddAQuickPhotoAllowAssetGallery(getActivity(), (DialogFactory.CameraCallback) getActivity(),
                view, entity.getId(), entityObj.getId(), true, false, onClickListener);
    }

    /**
     * Photo dialog for an object not yet saved. The bundle marks the object as new, asks the photo
     * screen to query attachments and passes along any scanned image.
     */
    private void addPhotoToNewEntity(View v) {
        final Bundle b = new Bundle();
        if (sourceImg != null)
            b.putString(IS_SCANNED, sourceImg);
        b.putBoolean(IS_NEW_ASSET, true);
        b.putBoolean(DO_QUERY_ATTACHMENTS, true);
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int id = v.getId();

                switch (id) {

                    case R.id.add_quick_popup_button_choose_photo_from_asset_gallery:
                        GeneralFilteredFragment.MODE = 3;
                        GeneralFilteredFragment.FLAG = "notAssignedToAttachments";
                        fragmentNavigator.navigateTo(PhotosFragment.class, true, true, true, b);
                        break;

                    case R.id.add_quick_popup_button_view_asset_photos:
                        GeneralFilteredFragment.MODE = 2;
                        GeneralFilteredFragment.FLAG = "assignedToAttachments";
                        // The same bundle b serves both buttons, so after the own-photos button
                        // has been used, SHOW_OWN_PHOTOS stays set for later gallery picks from
                        // this dialog.
                        b.putBoolean(SHOW_OWN_PHOTOS, true);
                        fragmentNavigator.navigateTo(PhotosFragment.class, true, true, true, b);
                        break;
                }
            }
        };

        Util.ignoreFileError();

        // ask permissions
        if (!getPermissionHelper().checkCameraPermission(this.getView())) return;
        if (!getPermissionHelper().checkStoragePermission(this.getView())) return;

        DialogFactory.showAddAQuickPhoto(getActivity(), (DialogFactory.CameraCallback) getActivity(),
                v, entity.getId(), entityObj.getId(), true, true, true, true, true, onClickListener);
    }

    /**
     * Asks for an archive date, then archives just this object. On success it shows any server
     * message, sends an analytics event, flags the list screen to reload and reloads this object's
     * details.
     */
    private void archiveItem() {
        DialogFactory.showArchiveConfirm(getActivity(), new DialogFactory.ArchiveDateInterface() {
            @Override
            public void onArchive(String archiveDate) {
                String[] ids = new String[1];

                ids[0] = entityObj.getId();

                EntityDetailPresenter.archiveEntityObject(getActivity(), archiveDate, entity.getId(), ids, new CommonPresenter.OnEntityObjectLockedCallback() {
                    @Override
                    public void onEntityObjectLocked(String message) {
                        if (message != null) {
                            LogService.toast(getActivity(), message);
                        }
                        MixpanelHelper.sendEvent(getActivity(), "Right menu : Archive", mixPanelParams);
                        REFRESHING_ATTACHEMENTS = false;
                        // Makes the list screen fetch from the server when it shows again, so that
                        // the archived state appears there.
                        EntityListBaseFragment.MAKE_WS_CALL = true;
                        entityPresenter.getEntityDetailsFromAuditWS();
                    }
                });
            }
        });
    }

    /**
     * The validate flag comes from submit. A non-empty list of invalid field names shows the
     * warning and stops the save.
     */
    private boolean buildAndValidate(boolean validate) {
        List<String> invalidFields = entityContainer.getInvalidFields(validate);
        if (entityContainer != null && invalidFields.size() > 0) {
            showInvalidParamsWarning(invalidFields);
            return false;
        }
        return true;
    }

    /**
     * Deletion needs both the object's own deletable flag and the entity-level delete permission.
     * Any exception counts as no permission.
     */
    private boolean canDelete() {
        try {
            if (!entityObj.isDeletable()) {
                return false;
            } else {
                return PermissionUtil.canDeleteEntity(entity.getId());
            }
        } catch (Exception e) {
            LogService.err(TAG, "Exception occured while trying to read entity permission");
            LogService.log(TAG, "entity has  delete permission false");

            return false;
        }
    }

    /**
     * The dialog returns the count as text. For example "3" resets replicationCreated to 0, sets
     * the target to 3 and starts replication. Text that is not a number leaves both counters as
     * they were and starts nothing. The dialog is closed in either case.
     */
    private void determineHowManyAssetReplication() {
        DialogFactory.showReplicateQuestion(getContext(), new DialogFactory.ReplicateCallback() {
            @Override
            public void onReplicateSelected(String replicateCount, AlertDialog dialog) {
                try {
                    replicationCreated = 0;
                    howManyReplicationsToCreate = Integer.parseInt(replicateCount);
                    startReplicateProcess();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * Decides which header buttons appear. The scan button depends on an account permission and
     * the photo button on the entity allowing "Image" attachments. If reading the attachment types
     * fails, the photo button counts as not allowed.
     */
    private void filterPermissionHeaderActionView(View headerActionView) {
        boolean isBubleVisible = PermissionUtil.canAccountAmazonScan();
        boolean isTakeANewPhotoVisible = false;

        try {
            isTakeANewPhotoVisible = entity.getAllowedAttachments().contains("Image");
        } catch (Exception e) {
        }

        if (headerActionView.getId() == R.id.NewAssetContainer) {

            // New-object header: with neither button allowed the whole buttons panel is hidden;
            // with only the photo button disallowed, just that button is hidden.
            if (!isBubleVisible && !isTakeANewPhotoVisible) {
                getActivity().findViewById(R.id.buttonsPanel).setVisibility(View.GONE);
            } else if (!isTakeANewPhotoVisible) {
                headerActionView.findViewById(R.id.newAsset_TakePhotoBtnContainer).setVisibility(View.GONE);
            }

            headerActionView.findViewById(R.id.NewAssetContainer).setVisibility(View.VISIBLE);
            headerActionView.findViewById(R.id.newAsset_SCanBtn).setVisibility(isBubleVisible ? View.VISIBLE : View.GONE);

        } else if (headerActionView.getId() == R.id.show_pictures_scrollview_container) {
            if (!isTakeANewPhotoVisible && getActivity().findViewById(R.id.buttonsPanel) != null) {
                getActivity().findViewById(R.id.buttonsPanel).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns null when the session is invalid. getBarcodeScannerField then skips its
     * default-field check.
     */
    private String getDefaultFieldKey() {
        String defaultFieldKey = null;

        try {
            defaultFieldKey = EntityManager.getEntityDefaultFieldKey(entity.getId());
        } catch (InvalidUserSessionException e) {
            LogService.err(getClass().getSimpleName(), e.getMessage(), e);
        }

        return defaultFieldKey;
    }

    /**
     * Reads the value of the entity's default field as the display name used in confirmations. It
     * returns "" if the session is invalid.
     */
    private String getDefaultName(EntityObject eo) {
        String res = "";

        try {
            res = (String) eo.getFieldValue(EntityManager.getEntityDefaultFieldKey(eo.getEntityId()));
        } catch (InvalidUserSessionException e) {
            LogService.err(TAG, "Error while getting entity name");
        }

        return res;
    }

    /**
     * Finds the first action total that belongs to this action and returns whether it still has
     * unreturned objects. It returns false when there is no object, no totals, the action has no
     * id or nothing matches.
     */
    private boolean hasUnReturnedObjects(Action action, EntityObject object) {
        String actionId = action.getId();

        if (object != null && object.getActionObjectTotals() != null && !object.getActionObjectTotals().isEmpty()) {
            for (ActionObjectTotal actionObjectTotal : object.getActionObjectTotals()) {
                if (!TextUtils.isEmpty(actionId)) {
                    if (actionId.equals(actionObjectTotal.getEntityAction().getId())) {
                        return actionObjectTotal.hasUnReturnedActionObjects();
                    }
                }
            }
        }

        return false;
    }

    /**
     * Used only while creating: the count goes up before it is shown on the bubble.
     */
    private void incrementCount() {
        if (isNewItem) {
            if (bubble_new_asset != null) {
                bubble_new_asset.setCount(++count);
            }
        }
    }

    /**
     * Finds the views, builds the form and fills it, then applies the permission rules.
     * entityFieldsContainer must be found before addEntityFields, because the container's view is
     * added into it.
     */
    private void initialiseUi(View view) {
        entityFieldsContainer = (FrameLayout) view.findViewById(R.id.entityFieldsContainer);
        assetDetailLayoutScrollContainer = (ObservableScrollView) view.findViewById(R.id.assetDetailLayoutScrollContainer);
        photosLayout = (EntityPhotosHeaderLayout) view.findViewById(R.id.asset_pictures_container);
        if (getPhotosLayout() != null)
            getPhotosLayout().setEntity(entity);
        addPhotoImgView = (ImageView) view.findViewById(R.id.add_image_btn);
        saveAssetImgView = (FloatingActionButton) view.findViewById(R.id.fab_save_img);

        getAddPhotoImgView().setOnClickListener(this);
        getSaveAssetImgView().setOnClickListener(this);

        // The take-photo view, its click listener and the count bubble exist only on the
        // new-object layout, so they are wired only for new items.
        if (isNewItem) {
            takeANewPhotoView = view.findViewById(R.id.newAsset_TakePhotoBtnContainer);
            bubble_new_asset = (Bubble) view.findViewById(R.id.BubbleAssetNew);
            if (bubble_new_asset != null) {
                bubble_new_asset.setVisibility(View.VISIBLE);
            }
            takeANewPhotoView.setOnClickListener(this);

            headerActionView = view.findViewById(R.id.NewAssetContainer);
        } else {
            headerActionView = view.findViewById(R.id.show_pictures_scrollview_container);
        }

        // Image permission is checked here by entity key. When images are not allowed, the whole
        // header action area is hidden.
        boolean noImagePermission = !PermissionUtil.getAttachementPermission(entity.getKey(), PermissionUtil.ATTACHEMENT_PERMISSION_TYPE.IMAGES);
        getHeaderActionView().setVisibility(noImagePermission ? View.GONE : View.VISIBLE);

        //create all entityObject Fields
        addEntityFields(view);

        // Values supplied with the creation request are applied first. The current user's default
        // reference values are applied after them, for new and existing objects alike.
        populateScreen();

        //set default values for the fields that will hold supplied values
        if (isNewItem)
            setDefaultFieldsValuesFromExtraDetailsBundle();

        //set default values for the fields that are of type user and default app.
        //this is done also when entityObject is new.
        setDefaultUserFieldsFieldsValues();

        // An existing object gets its images and fields from the server. A new one only refreshes
        // the barcode field when a barcode was passed in and the form has a scanner field.
        if (!isNewItem) {
            //print existent image/fields
            entityPresenter.getEntityDetailsFromAuditWS();
        } else if (barcode != null && !(barcode.isEmpty()) && getBarcodeScannerField() != null) {
            getBarcodeScannerField().updateUIValue();
        }

        filterPermissionHeaderActionView(getHeaderActionView());

        addKeyboardUpListenerToHideFabButton();
    }

    private boolean isActionNotReturned(Action action) {
        String actionId = action.getId();

        if (entityObj != null && entityObj.getActionObjectTotals() != null && !entityObj.getActionObjectTotals().isEmpty()) {
            for (ActionObjectTotal actionObjectTotal : entityObj.getActionObjectTotals()) {
                if (!TextUtils.isEmpty(actionId)) {
                    if (actionId.equals(actionObjectTotal.getEntityAction().getId())) {
                        return !actionObjectTotal.getCanCreateAnotherActionObject();
                    }
                }
            }
        }

        return false;
    }

    /**
     * Tells whether a picked field value counts as unset. Null, a ReferenceId without an id, an
     * empty ReferenceIds and an empty string are unset. Any other non-null value, such as a
     * number, counts as filled.
     */
    private boolean isEmptyFieldViewValue(IFieldValue value) {
        if (value != null && value.getValue() != null) {
            Object internalValue = value.getValue();

            if (internalValue instanceof ReferenceId) {
                return ((ReferenceId) internalValue).getId() == null;
            } else if (internalValue instanceof ReferenceIds) {
                return ((ReferenceIds) internalValue).isEmpty();
            } else if (internalValue instanceof String) {
                return TextUtils.isEmpty((String) internalValue);
            }
        }

        return true;
    }

    /**
     * Locks this object for the current user. Name and email default to "" when no user is loaded
     * or the session is invalid.
     */
    private void lockItem() {
        String userName = "";
        String userEmail = "";

        String[] ids = new String[1];
        ids[0] = entityObj.getId();

        try {
            if (UiTemplateData.getUser() != null) {
                userName = UiTemplateData.getUser().getFullName();
            }

            if (UiTemplateData.getUser() != null) {
                userEmail = UiTemplateData.getUser().getEmail();
            }
        } catch (InvalidUserSessionException e) {
            e.printStackTrace();
        }

        EntityDetailPresenter.lockEntityObject(getActivity(), userName, userEmail, entity.getId(), ids, new CommonPresenter.OnEntityObjectLockedCallback() {
            @Override
            public void onEntityObjectLocked(String message) {
                if (message != null) {
                    LogService.toast(getActivity(), message);
                }
                MixpanelHelper.sendEvent(getActivity(), "Right menu : Lock", mixPanelParams);
                REFRESHING_ATTACHEMENTS = false;
                entityPresenter.getEntityDetailsFromAuditWS();
            }
        });
    }

    /**
     * Opens a document list for this object. The static MODE and FLAG tell the list how to load,
     * and for existing objects MAKE_WS_CALL forces a server fetch.
     */
    private void navigateToEntityDocs(Class cls) {
        Bundle bundle = new Bundle();

        if (entityObj.getAttachmentList() != null) {
            bundle.putString("entity_object", entityObj.getId());
            bundle.putString("entity_object_has_images_", "entity has images so follow another path");
        }

        bundle.putString("entity", entity.getId());

        if (isNewItem) {
            bundle.putBoolean(IS_NEW_ASSET, isNewItem);
            GeneralFilteredFragment.MODE = 11;
        } else {
            GeneralFilteredFragment.MAKE_WS_CALL = true;
            GeneralFilteredFragment.MODE = 2;
        }

        GeneralFilteredFragment.FLAG = "assignedToAttachments";

        // From the entity screen the list is pushed as a new fragment; from elsewhere it replaces
        // the last fragment.
        if (((HomeActivity) getActivity()).isOnEntityScreen()) {
            fragmentNavigator.navigateTo(cls, true, true, true, bundle);
        } else {
            fragmentNavigator.replaceLastFragment(cls, bundle);
        }
    }

    /**
     * Runs only in the create-from-action flow: the field values handed over by the action are
     * copied into the newly built container.
     */
    private void populateEntityObjectFieldsWithDataFromAction(
            EntityRelativeLayoutUIContainer entityContainer) {
        if (howManyEntityObjectsToCreate > 0) {
            entityContainer.setMapWithActionFieldsValues(mapValueOfEntityObjectFieldsCreatedinAction);
            entityContainer.populateFieldValuesFromActionMap();
        }
    }

    /**
     * entityObj is a fresh empty object for new items, so this runs for every screen that reached
     * onCreate. It re-enables the sliding menu and shows the current count for a new item.
     */
    private void populateScreen() {
        LogService.log(TAG, "populateScreen() asset : " + entityObj);
        if (entityObj != null) {
            if (isNewItem) {
                if (bubble_new_asset != null) {
                    bubble_new_asset.setCount(count);
                }
            }

            ((SlidingFragmentNavigator) fragmentNavigator).setSlidingMenuEnabled(true);
        }
    }

    /**
     * Rebuilds the form after the entity definition changes. The values on screen are read first
     * and put back afterwards, so unsaved edits survive the rebuild.
     */
    private void refreshEntityContainer() {
        try {
            Map<String, IFieldValue> fieldValues = entityContainer.getFieldValues(false, true);

            entityFieldsContainer.removeAllViews();
            createEntityContainerObj();

            // A new item's form is built without its blank object, whose editable flag is unset.
            if (!isNewItem)
                entityContainer.setEntityObject(entityObj);

            entityContainer.populateFieldValues(fieldValues, true);
        } catch (Exception e) {
            LogService.err(TAG, "Error refreshing detail screen " + Arrays.toString(e.getStackTrace()));
        }
    }

    private void removeKeyboardUpListenerToHideFabButton() {
        try {
            View v = getActivity().findViewById(R.id.fab_save_img);
            if (v != null) v.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } catch (Exception e) {
            LogService.err(TAG, e.getMessage());
        }
    }

    private void replicateFlow() {
        determineHowManyAssetReplication();
    }

    /**
     * Location updates start only when the entity tracks GPS. They stop only when there is no
     * entity; an entity that does not track GPS changes nothing.
     */
    private void requestLocationUpdates() {
        if (entity != null) {
            if (entity.getTrackGps() != null && entity.getTrackGps()) {
                getLocationHelper().requestLocationUpdates();
            }
        } else {
            getLocationHelper().stopLocationUpdates();
        }
    }

    /**
     * Filters the server's actions and fills actionBundle for the sliding menu. Secondary actions,
     * and actions that work on unreturned objects, are kept if they can be applied or if this
     * object has unreturned items for them. Every other action needs to be applicable and to have
     * no unreturned items. For example, an applicable checkout action with an item still out is
     * dropped, while its return action is kept.
     */
    @SuppressWarnings("unchecked")
    private void setActionList(List<GsonGroupActionItem> groupActionList) {
        try {
            if (groupActionList != null) {
                ArrayList<Object> allowedActions = new ArrayList<>();

                for (GsonGroupActionItem item : groupActionList) {
                    Action action = ActionManager.getActionForId(item.getAction().getId());
                    if ((item.isSecondaryAction() || action.getPerform_on_not_returned())) {
                        if (item.getCouldBeApplied() || hasUnReturnedObjects(action, entityObj)) {
                            allowedActions.add(item);
                        }
                    } else {
                        if (item.getCouldBeApplied() && !hasUnReturnedObjects(action, entityObj)) {
                            allowedActions.add(item);
                        }
                    }
                }

                // A null list leaves any earlier FILTERED_ACTIONS in the reused bundle.
                actionBundle.putSerializable("FILTERED_ACTIONS", allowedActions);
            }

            // The GPS flag is added only when the account may see last coordinates and the object
            // has at least one coordinate value.
            if (PermissionUtil.canShowLastGpsCoordinates()) {
                if (entityObj.getLastGpsCoordinates() != null && entityObj.getLastGpsCoordinates().size() > 0) {
                    actionBundle.putBoolean("GPS_COORDS", true);
                }
            }

            actionBundle.putString("ENTITY_NAME", entityObj.getFieldValue("display_name").toString());

            if (entityObj.isLocked() != null) {
                actionBundle.putBoolean("ENTITY_LOCKED", entityObj.isLocked());
            }

            if (entityObj.isArchived() != null) {
                actionBundle.putBoolean("ENTITY_ARCHIVED", entityObj.isArchived());
            }
        } catch (Exception e) {
            LogService.err(TAG, "error setting entity image  in action adapter " + e.getMessage());
        }

        actionBundle.putString("ENTITY_ID", entity.getId());
        actionBundle.putString("ENTITY_KEY", entity.getKey());

        if (entityObj.getResolvedDefaultAttachment() != null && entityObj.getResolvedDefaultAttachment().getThumb() != null) {
            actionBundle.putString("ACTION_IMG", entityObj.getResolvedDefaultAttachment().getThumb());
        }

        if (entityObj.getActionObjectTotals() != null) {
            actionBundle.putParcelableArrayList("ACTION_OBJECT_TOTALS", (ArrayList) entityObj.getActionObjectTotals());
        }

        actionBundle.putString("CURRENT_FRAGMENT", getClass().getSimpleName());

        // A second IS_ARCHIVED is written because getActionsFromWeb removes that key before each
        // rebuild.
        if (entityObj != null && entityObj.isArchived()) {
            actionBundle.putBoolean("IS_ARCHIVED", true);
        }

        ((SlidingFragmentNavigator) fragmentNavigator).setListForStatus(actionBundle);
    }

    /**
     * Archived objects get no server action list. The menu gets only identity data and
     * IS_ARCHIVED, so it can offer activation.
     */
    private void setArchivedActionList() {
        actionBundle.putString("ENTITY_ID", entity.getId());
        actionBundle.putString("ENTITY_KEY", entity.getKey());

        if (entityObj != null) {
            actionBundle.putString("ENTITY_NAME", entityObj.getFieldValue("display_name").toString());
        }

        actionBundle.putString("CURRENT_FRAGMENT", getClass().getSimpleName());
        actionBundle.putBoolean("IS_ARCHIVED", true);

        ((SlidingFragmentNavigator) fragmentNavigator).setListForStatus(actionBundle);
    }

    /**
     * Menu status for a new object, which has no server actions yet.
     */
    private void setAttachmentsActionList() {
        actionBundle.putString("ENTITY_ID", entity.getId());
        actionBundle.putString("ENTITY_KEY", entity.getKey());
        actionBundle.putString("status", "actions_attachements");
        actionBundle.putString("CURRENT_FRAGMENT", getClass().getSimpleName());

        ((SlidingFragmentNavigator) fragmentNavigator).setListForStatus(actionBundle);
    }

    /**
     * Menu status for objects created from an action. onCreate sets it as soon as that flow is
     * detected.
     */
    private void setCreateEntityOnActionList() {
        actionBundle.putString("ENTITY_ID", entity.getId());
        actionBundle.putString("ENTITY_KEY", entity.getKey());
        actionBundle.putString("status", "new_entity_attachements");

        actionBundle.putString("CURRENT_FRAGMENT", getClass().getSimpleName());

        ((SlidingFragmentNavigator) fragmentNavigator).setListForStatus(actionBundle);
    }

    private void setDefaultFieldsValuesFromExtraDetailsBundle() {
        entityContainer.setDefaultFieldsValuesFromExtraDetailsBundle();
    }

    /**
     * Turns the user's default reference values into a map keyed by entity id, so each list field
     * can take the default for its source entity. If two defaults share an entity id, the later
     * one wins. Nothing happens if the user has no defaults.
     */
    private void setDefaultUserFieldsFieldsValues() {
        try {
            List<ReferenceId> defaultValues = UiTemplateData.getUser().getDefaultValues();

            if (defaultValues == null || defaultValues.size() == 0) {
                return;
            }

            HashMap<String, ReferenceId> mapOfDefaultValues = new HashMap<>();

            for (ReferenceId defaultValue : defaultValues) {
                mapOfDefaultValues.put(defaultValue.entityId, defaultValue);
            }

            if (mapOfDefaultValues.size() > 0) {
                entityContainer.setDefaultFieldValue(mapOfDefaultValues);
            }
        } catch (Exception e) {
            LogService.err(TAG, Arrays.toString(e.getStackTrace()));
        }
    }

    private void showArchivedWarning() {
        DialogFactory.showInfo(getActivity(), "Action", Util.singularizeString(getScreenName()) + " must be activated before this action can be performed");
    }

    /**
     * Re-enables the header's right button so the user can save again after filling in the listed
     * fields. Each invalid field name goes on its own line.
     */
    private void showInvalidParamsWarning(List<String> invalidFields) {
        ((HeaderedFragmentNavigator) fragmentNavigator).setRightBtnEnabled(true);

        StringBuilder sb = new StringBuilder("Please fill in all the required fields!\n\n");
        for (String s : invalidFields) {
            sb.append(s);
            sb.append("\n");
        }

        DialogFactory.showError(getActivity(), sb.toString());
    }

    /**
     * Full validation runs only for an existing object outside replication. A new or replicated
     * object is checked with validate false.
     */
    private void submit() {
        if (!buildAndValidate(!isNewItem && !replicated)) {
            return;
        }

        // While replications remain, each save creates one more copy. For example, with a target
        // of 3, the saves made while replicationCreated is 0, 1 or 2 call the replicate service.
        if (replicated && replicationCreated < howManyReplicationsToCreate) {
            entityPresenter.replicateEntityWS();
        } else {
            if (isNewItem) {
                sourceImg = null;
                try {
                    PersistentUtil.setIsNewItem(getContext(), true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The bubble goes to the presenter along with the add request.
                entityPresenter.addEntityWS(bubble_new_asset);
            } else {
                // An existing object is updated when the user can edit it. Otherwise it is updated
                // only when the current audit allows users without edit permission; in every other
                // case nothing is sent.
                if (canEdit()) {
                    entityPresenter.updateAssetWS();
                } else if (AuditEntityDetailFragment.auditModel != null
                        && AuditEntityDetailFragment.auditModel.getAudit().isAllowUserWithoutEditPermission() != null
                        && AuditEntityDetailFragment.auditModel.getAudit().isAllowUserWithoutEditPermission()) {
                    entityPresenter.updateAssetWS();
                }
            }
        }
    }

    private List<AttachmentEntityParcelable> transformAttachListIntoParcelable() {
        List<AttachmentEntityParcelable> aepList = new ArrayList<>();
        for (int i = 0; i < entityObj.getAttachmentList().size(); i++) {
            AttachmentEntityParcelable attachmentEntityParcelable = new AttachmentEntityParcelable();
            Attachment att = entityObj.getAttachmentList().get(i);
            attachmentEntityParcelable.setEntityObjectId(att.getEntityObjectId());
            attachmentEntityParcelable.setShareUrl(att.getShareUrl());
            attachmentEntityParcelable.setThumb(att.getThumb());
            attachmentEntityParcelable.setMedium(att.getMedium());
            attachmentEntityParcelable.setLarge(att.getLarge());
            attachmentEntityParcelable.setName(att.getName());
            attachmentEntityParcelable.setUrl(att.getUrl());

            aepList.add(attachmentEntityParcelable);
        }

        return aepList;
    }

    /**
     * Confirmation shows the object's default-field value. On success the list is flagged to
     * reload and the details are reloaded, as in archiveItem.
     */
    private void unArchiveItem() {
        DialogFactory.showActionConfirm(getActivity(), "Are you sure you want to activate " + getDefaultName(entityObj) + " ?", "Activate item?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String[] ids = new String[1];
                ids[0] = entityObj.getId();

                EntityDetailPresenter.unArchiveEntityObject(getActivity(), entity.getId(), ids, new CommonPresenter.OnEntityObjectUnLockedCallback() {
                    @Override
                    public void onEntityObjectUnLocked(String message) {
                        if (message != null) {
                            LogService.toast(getActivity(), message);
                        }
                        MixpanelHelper.sendEvent(getActivity(), "Right menu : Activate", mixPanelParams);

                        REFRESHING_ATTACHEMENTS = false;
                        EntityListBaseFragment.MAKE_WS_CALL = true;
                        entityPresenter.getEntityDetailsFromAuditWS();
                    }
                });
            }
        });
    }

    /**
     * Same flow as unArchiveItem for unlocking, except that the list screen is not flagged to
     * reload.
     */
    private void unlockDialog() {
        DialogFactory.showActionConfirm(getActivity(), "Are you sure you want to unlock " + getDefaultName(entityObj) + " ?", "Unlock item?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String[] ids = new String[1];
                ids[0] = entityObj.getId();

                EntityDetailPresenter.unlockEntityObject(getActivity(), entity.getId(), ids, new CommonPresenter.OnEntityObjectUnLockedCallback() {
                    @Override
                    public void onEntityObjectUnLocked(String message) {
                        if (message != null) {
                            LogService.toast(getActivity(), message);
                        }
                        MixpanelHelper.sendEvent(getActivity(), "Right menu : Unlock", mixPanelParams);
                        REFRESHING_ATTACHEMENTS = false;
                        entityPresenter.getEntityDetailsFromAuditWS();
                    }
                });
            }
        });
    }

    /**
     * Shows the current count on the bubble without changing it. Used when another screen asks for
     * a refresh.
     */
    private void updateCountBubble() {
        if (isNewItem) {
            if (bubble_new_asset != null) {
                bubble_new_asset.setCount(count);
            }
        }
    }

    @Override
    protected void back() {
        fragmentNavigator.handleBackPress();
    }

    /**
     * Any exception while reading the permission counts as no permission.
     */
    protected boolean canAdd() {
        try {
            return PermissionUtil.canAddEntity(entity.getId());
        } catch (Exception e) {
            LogService.err(TAG, "Exception occured while trying to read entity permission");
            LogService.log(TAG, "entity has  add permission false");

            return false;
        }
    }

    /**
     * An object whose editable flag is unset or false cannot be edited, whatever the permission.
     * With no object at all, only the entity-level edit permission decides.
     */
    protected boolean canEdit() {
        try {
            if (entityObj != null && (entityObj.isEditable() == null || !entityObj.isEditable())) {
                return false;
            }

            return PermissionUtil.canEditEntity(entity.getId());
        } catch (Exception e) {
            e.printStackTrace();
            LogService.err(TAG, "Exception occured while trying to read entity permission");
            LogService.log(TAG, "entity has  edit permission false");

            return false;
        }
    }

    /**
     * Embedded mode is decided from the object only for existing items; new items pass null.
     */
    protected void createEntityContainerObj() {
        entityContainer = new EntityRelativeLayoutUIContainer(getActivity(), entity, isNewItem, SlidingActivity.isEntityInEmbeddedMode(entity, isNewItem ? null : entityObj));
        initializeEntityContainerObj();
    }

    public void deleteFieldInformationInsideCreationScreen() {
        entityContainer.eraseAllFields();
    }

    public void disableEditOnEntityObject() {
        entityContainer.setIsLocked(true);
    }

    @Override
    public void focusOnView(final View v) {

        // scrolls after two posts so the layout has settled
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                new Handler().post(new Runnable() {

                    @Override
                    public void run() {
                        assetDetailLayoutScrollContainer.scrollToDeepChild(getActivity(), v);
                    }
                });
            }
        });
    }

    /**
     * Rebuilds the action menu. It returns early while a fetch is running or when the fragment is
     * not the visible page.
     */
    public void getActionsFromWeb() {
        if (actionsFromWebRunning) {
            return;
        }

        if (!getUserVisibleHint()) {
            return;
        }

        actionBundle.remove("IS_ARCHIVED");

        // New objects and archived objects get fixed menus without a network request; only active
        // existing objects reach the server.
        if (isNewItem) {
            setAttachmentsActionList();
        } else if (entityObj != null && entityObj.isArchived()) {
            setArchivedActionList();
        } else {
            actionsFromWebRunning = true;
            if (entity != null && entityObj != null) {
                List<GsonGroupActionItem> principalActions = Collections.emptyList();
                if (entityObj.getId() != null) {
                    final List<String> finalIdList = new ArrayList<>();
                    finalIdList.add(entityObj.getId());
                    // Two requests run in a chain: first the primary actions, then the secondary
                    // ones. The primary list is shown as soon as it arrives, so the menu is usable
                    // before the second reply.
                    EntityListPresenter.getGroupActionList(getContext(), entity.getId(), finalIdList, false, true, new EntityListPresenter.OnGroupActionListCallback() {
                        @Override
                        public void onError() {
                            // On a primary error the menu is set to an empty list and the guard is
                            // released.
                            actionsFromWebRunning = false;
                            setActionList(new ArrayList<>());
                        }

                        @Override
                        public void onGroupActionListLoadDone(GsonGroupActionList principalActions) {
                            setActionList(principalActions);

                            // Fetch secondary actions
                            EntityListPresenter.getGroupActionList(getContext(), entity.getId(), finalIdList, true, true, new EntityListPresenter.OnGroupActionListCallback() {
                                @Override
                                public void onError() {
                                    // If only the secondary request fails, the menu keeps the
                                    // primary actions already shown.
                                    actionsFromWebRunning = false;
                                }

                                @Override
                                public void onGroupActionListLoadDone(GsonGroupActionList secondaryActions) {
                                    // Mark them as secondary
                                    for (GsonGroupActionItem a: secondaryActions) {
                                        a.setSecondaryAction(true);
                                    }

                                    // Primary actions come before secondary ones in the final
                                    // menu, and setActionList filters the secondary ones by its
                                    // own rule.
                                    List<GsonGroupActionItem> allActions = new ArrayList<>();

                                    if (!CollectionUtils.isNullOrEmpty(principalActions))
                                        allActions.addAll(principalActions);

                                    if (!CollectionUtils.isNullOrEmpty(secondaryActions))
                                        allActions.addAll(secondaryActions);

                                    setActionList(allActions);
                                    actionsFromWebRunning = false;
                                }
                            });
                        }
                    });
                }
            } else {
                LogService.err(TAG, "Can not create actions menu because entity or entityobject is null");
                setActionList(null);
                return;
            }
        }
    }

    protected ImageView getAddPhotoImgView() {
        return addPhotoImgView;
    }

    public ObservableScrollView getAssetDetailLayoutScrollContainer() {
        return assetDetailLayoutScrollContainer;
    }

    /**
     * Prefers the entity's default field when it is a barcode scanner field. Otherwise it returns
     * the first scanner field in the container's map order, or null.
     */
    protected FieldView getBarcodeScannerField() {
        if (entityContainer != null && entityContainer.getFieldViews() != null && !entityContainer.getFieldViews().isEmpty()) {
            if (getDefaultFieldKey() != null && entityContainer.getFieldView(getDefaultFieldKey()) != null &&
                    entityContainer.getFieldView(getDefaultFieldKey()).isFieldBarcodeScanner()) {
                return entityContainer.getFieldView(getDefaultFieldKey());
            }

            for (FieldView fieldView : entityContainer.getFieldViews().values()) {
                if (fieldView != null && fieldView.isFieldBarcodeScanner()) {
                    return fieldView;
                }
            }
        }

        return null;
    }

    public EntityRelativeLayoutUIContainer getEntityContainer() {
        return entityContainer;
    }

    public EntityObject getEntityObj() {
        return entityObj;
    }

    public EntityDetailPresenter getEntityPresenter() {
        return entityPresenter;
    }

    public Map<String, FieldView> getFieldViews() {
        return entityContainer.getFieldViews();
    }

    protected View getHeaderActionView() {
        return headerActionView;
    }

    /**
     * Uses the object's display name as the screen name when there is an object, otherwise the
     * parent class's name.
     */
    @Override
    public String getName() {
        return (entityObj != null) ? entityObj.getDisplayName() : super.getName();
    }

    public EntityPhotosHeaderLayout getPhotosLayout() {
        return photosLayout;
    }

    public FloatingActionButton getSaveAssetImgView() {
        return saveAssetImgView;
    }

    protected String getScreenName() {
        String res = "";
        try {
            res = EntityManager.getEntityNameById(entity.getId());
        } catch (InvalidUserSessionException e) {
            LogService.err(TAG, "--- there was a problem retrieving the entity name");
        }

        return res;
    }

    /**
     * All three must hold: audit mode is on, the audit has selected fields, and the object is
     * editable or the audit allows users without edit permission. For example, in audit mode with
     * selected fields, a non-editable object passes only if IS_ALLOW_USER_WITHOUT_EDIT_PERMISSION
     * is true.
     */
    public boolean hasUserUpdateAuditFields() {
        boolean isEditable = false;
        boolean isUserUpdateFieldsFilled = false;
        boolean canEditEntity;

        if (entityObj != null && entityObj.isEditable() != null) {
            isEditable = entityObj.isEditable();
        }

        if (AuditEntityDetailFragment.fieldIds != null && !AuditEntityDetailFragment.fieldIds.isEmpty())
            isUserUpdateFieldsFilled = true;

        canEditEntity = IS_ALLOW_USER_WITHOUT_EDIT_PERMISSION || isEditable;

        return isInAuditMode && isUserUpdateFieldsFilled && canEditEntity;
    }

    /**
     * Wires the new container back to this fragment and to the entity's group settings, adds its
     * view to the screen and only then fills it with action-supplied values. An exception is
     * printed and leaves the container partly wired.
     */
    protected void initializeEntityContainerObj() {
        try {
            entityContainer.setValuePicker(this);
            // Any filter change message from the container rebuilds the action menu.
            entityContainer.setOnObjectFilterChanged(new Handler(new Handler.Callback() {

                @Override
                public boolean handleMessage(Message msg) {
                    getActionsFromWeb();
                    return true;
                }
            }));

            entityContainer.setLinkedGroups(entity.getLinkedEntities());
            entityContainer.setAssociatedGroups(entity.getAsociatedEntities());
            entityContainer.setShowAssociatedGroups(entity.getShowAssociatedGroups());
            entityContainer.setShowLinkedGroups(entity.getShowLinkedGroups());
            entityContainer.setIntentChooser(this);
            entityContainer.setAssetAppreciationListener(this);
            entityContainer.setAssetDepreciationListener((IAssetDepreciation) this);
            boolean showAppreciation = EntityManager.showAppreciation(entity.getKey(),"appreciation_fields");
            entityContainer.setShowAppreciation(showAppreciation);
            boolean showDepreciation = EntityManager.showDepreciation(entity.getKey(),"depreciation_fields");
            entityContainer.setShowDepreciation(showDepreciation);
            entityFieldsContainer.addView(entityContainer.getView(entityFieldsContainer));
            populateEntityObjectFieldsWithDataFromAction(entityContainer);
            assetDetailLayoutScrollContainer.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the create permission for the action, then blocks locked and archived objects.
     * Otherwise it opens the action screen with the object, the action id and the entity key.
     */
    @Override
    public void onActionSelected(Action action, View view) {
        if (action != null && action.getId() != null) {
            if (!ActionPermissionUtil.hasPermission("create", action.getId())) {
                DialogFactory.showErrorActionPermissionError(getActivity());
                return;
            }
        }

        // The shared analytics map is copied so that the action name does not stay in it for later
        // events.
        HashMap<String, String> actionParams = new HashMap(mixPanelParams);

        actionParams.put("action", action.getName());

        MixpanelHelper.sendEvent(getActivity(), "Right menu : Action", actionParams);

        ((HomeActivity) getActivity()).toggleSlidingMenu();
        if (EntityDetailBaseFragment.entityObj != null && EntityDetailBaseFragment.entityObj.isLocked()) {
            DialogFactory.showInfo(getActivity(), "Action", Util.singularizeString(getScreenName()) + " must be unlocked before this action can be performed");
            return;
        } else if (EntityDetailBaseFragment.entityObj != null && EntityDetailBaseFragment.entityObj.isArchived()) {
            showArchivedWarning();
        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable("ENTITY_OBJECT_KEY", entityObj);
            bundle.putSerializable("ACTION_KEY", action.getId());
            bundle.putSerializable("ENTITY_KEY", entity.getKey());
            // Return actions are flagged as such; any other action opens as a new action record.
            if (action.isReturnAction()) {
                bundle.putBoolean("IS_RETURN_ACTION", action.isReturnAction());
            } else {
                bundle.putBoolean("IS_NEW_ACTION", true);
            }
            bundle.putString("ACTION_NAME", action.getName());
            bundle.putString("ACTION_VALIDATION_TYPE", action.getActionTypeNew());
            ((FragmentNavigationListener) getContext()).navigateTo(ActionsFragment.class, true, true, false, bundle);
        }
    }

    /**
     * Appreciation and depreciation both open the history screen; which key is in the bundle tells
     * the screen which history to show.
     */
    @Override
    public void onAssetAppreciation(AppreciationUIContainer appreciationUIContainer, String entityObjectId) {
        Bundle bundle = new Bundle();
        bundle.putString("ENTITY_OBJECT_ID", entityObjectId);
        bundle.putString("INFLATION_TYPE", "INFLATION_TYPE");
        fragmentNavigator.navigateTo(DepreciationHistoryFragment.class, true, true, true, bundle);
    }

    @Override
    public void onAssetDepreciation(DeprecationUIContainer deprecationUIContainer, String entityObjectId) {
        Bundle bundle = new Bundle();
        bundle.putString("ENTITY_OBJECT_ID", entityObjectId);
        bundle.putString("DEPRECIATION_TYPE", "DEPRECIATION_TYPE");
        fragmentNavigator.navigateTo(DepreciationHistoryFragment.class, true, true, true, bundle);
    }

    /**
     * Pending temporary attachments are cleared first. Only dirty fields in edit mode trigger the
     * leave warning; in every other case the list is flagged to reload and the screen closes,
     * except that a dirty form on a fragment no longer added closes without flagging the list.
     */
    @Override
    public void onBackPressed() {
        resetDocAttachmentQueue();
        if (shouldSaveAsset()) {
            if (isAdded()) {
                if (isInEditMode) {
                    openWarningDialog();
                } else {
                    EntityListBaseFragment.MAKE_WS_CALL = true;
                    super.goBack();
                }
            } else {
                super.goBack();
            }
        } else {
            EntityListBaseFragment.MAKE_WS_CALL = true;
            super.goBack();
        }
    }

    /**
     * Sends every click to onClick(int, View) by view id.
     */
    @Override
    public void onClick(View view) {
        onClick(view.getId(), view);
    }

    /**
     * An entity passed without field definitions is replaced by the full definition from
     * EntityManager before anything reads its fields.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        entity = (Entity) this.getArguments().getSerializable("entity");
        if (entity.getFields().size() == 0) {
            entity = EntityManager.getEntity(entity.getId());
        }
        MixpanelHelper.sendEvent(getActivity(), "SUBMENU : Group", mixPanelParams);
        barcode = this.getArguments().getString(BARCODE);

        // Registered here and unregistered in onDestroy, so the EventBus handlers below only run
        // while the fragment exists.
        EventBus.getDefault().register(this);

        // The screen creates a new object when no object was passed, or when the "okK" argument is
        // present even alongside an object.
        if (getArguments().getSerializable("entity_object") == null
                || getArguments().getString("okK") != null) {
            isNewItem = true;
            entityObj = new EntityObject();
            newEntityObj = (EntityObject) this.getArguments().getSerializable("NEW_ENTITY_OBJECT_ID_KEY");
            try {
                PersistentUtil.setIsNewItem(getContext(), true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A missing CREATE_ENTITY_FROM_ACTION argument becomes "", so only the exact value
            // "okK" selects the create-from-action flow.
            String entityObjectCreationFlow = this.getArguments().getString("CREATE_ENTITY_FROM_ACTION") != null ? this
                    .getArguments().getString("CREATE_ENTITY_FROM_ACTION") : "";

            if (entityObjectCreationFlow.contentEquals("okK")) {
                this.howManyEntityObjectsToCreate = getArguments() != null ? getArguments()
                        .getInt("CREATE_ENTITY_FROM_ACTION_TOTAL_OBJECTS") : 0;
                this.mapValueOfEntityObjectFieldsCreatedinAction = (HashMap<String, Object>) getArguments()
                        .getSerializable("CREATE_ENTITY_FROM_ACTION_FIELDS_VALUE");
                PersistentUtil.setEntityDisplayName(getContext(), "NEW_ENTITY_OBJECT ");
                setCreateEntityOnActionList();
            } else {
                PersistentUtil.setEntityDisplayName(getContext(), "NEW_ENTITY_OBJECT");
            }
        } else {
            // For an existing object, the persisted display name and new-item flag come from the
            // passed object, because refreshHeaderConfig reads the flag back from storage.
            isNewItem = false;
            entityObj = (EntityObject) this.getArguments().getSerializable("entity_object");
            PersistentUtil.setEntityDisplayName(getContext(), entityObj.getDisplayName());
            try {
                PersistentUtil.setIsNewItem(getContext(), isNewItem);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The presenter's first argument is the negation of the static
        // allow-without-edit-permission flag.
        if (IS_ALLOW_USER_WITHOUT_EDIT_PERMISSION) {
            entityPresenter = new EntityDetailPresenter(false, this,
                    fragmentNavigator, entity, entityObj);
        } else {
            entityPresenter = new EntityDetailPresenter(true, this,
                    fragmentNavigator, entity, entityObj);
        }

        // Needs entity to be set, so it runs last.
        requestLocationUpdates();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.asset_detail, container, false);
    }

    /**
     * Undoes what this screen set up: re-enables the header button, stops EventBus delivery,
     * returns the sliding menu to its default section, releases the presenter and removes the
     * layout listener.
     */
    @Override
    public void onDestroy() {
        ((HeaderedFragmentNavigator) fragmentNavigator).setRightBtnEnabled(true);
        EventBus.getDefault().unregister(this);

        Bundle bundle = new Bundle();
        bundle.putString("sectionStatus", "default");

        try {
            ((SlidingFragmentNavigator) fragmentNavigator).setListForStatus(bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }

        entityPresenter.destroy();
        removeKeyboardUpListenerToHideFabButton();
        super.onDestroy();
    }

    @Override
    protected void onConnected(Bundle connectionHint) {
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // The shared current object and new-item flag are this screen's again when it shows, also
        // on return from another detail screen.
        entityObj = entityPresenter.getEntityObject();
        PersistentUtil.setIsNewItem(getContext(), isNewItem);

        // The "N of M" header text is also a signal: refreshHeaderConfig and
        // refreshFabImagePermission look for " of " in the title and then treat the screen as
        // creating an object.
        if (howManyEntityObjectsToCreate > 0) {
            ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderText(getScreenName() + " " + entityObjectsCreated + " of "
                    + howManyEntityObjectsToCreate);
        } else {
            ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderText(getScreenName());
        }

        refreshHeaderConfig();

        // Returning from the signature or barcode-to-action flows clears that one-shot flag and
        // skips the action reload; other resumes rebuild the menu.
        try {
            if (SessionGeneralClass.onSignaturePath) {
                SessionGeneralClass.onSignaturePath = false;
            } else if (SessionGeneralClass.barcodeToAction) {
                SessionGeneralClass.barcodeToAction = false;
            } else {
                getActionsFromWeb();
            }
        } catch (Exception e) {
            LogService.err(TAG, e.getMessage(), e);
        }

        // An existing object's count grows by the activity's pending increment. A new object's
        // count is recomputed from scratch, e.g. 2 pending attachment ids, 1 queued document and a
        // scanned image give 4.
        if (!isNewItem) {
            if (getActivity() != null) {
                count += ((HomeActivity) getActivity()).getNeedToIncCounter();
                ((INewAssetPhotos) getActivity()).clearTempAttachments();
            }
        } else {
            count = 0;
            if (getActivity() != null) {
                count += ((HomeActivity) getActivity()).getNeedToAttachIds().size() + ((HomeActivity) getActivity()).getDocumentsToUploadQueue().getAllDocs().size();
            }

            if (sourceImg != null) count++;

            if (howManyEntityObjectsToCreate > 0) {
                count += SessionGeneralClass.needToAttachIds.size() + SessionGeneralClass.needToUploadPhotos.size();
            }

            if (bubble_new_asset != null) {
                bubble_new_asset.setCount(count);
            }
        }
    }

    /**
     * Reloads only when a detail screen is now the activity's current fragment. A pending
     * attachment refresh takes priority over REFRESH_OBJECT.
     */
    @Override
    public void onFragmentResumed() {
        boolean nowFragmentisEntityDetail = ((HomeActivity) getActivity()).getCurrentFragment() instanceof EntityDetailBaseFragment;
        if (nowFragmentisEntityDetail) {
            if (REFRESH_ATTACHEMENTS) {
                REFRESHING_ATTACHEMENTS = true;
                REFRESH_ATTACHEMENTS = false;
                entityPresenter.getEntityDetailsFromAuditWS();
            } else if (REFRESH_OBJECT) {
                entityPresenter.getEntityDetailsFromAuditWS();
            }
        }
    }

    /**
     * Hides the save button while the soft keyboard is up and shows it again afterwards.
     */
    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        if (getActivity() == null) {
            return;
        }
        if (getSaveAssetImgView() != null) {
            getSaveAssetImgView().getWindowVisibleDisplayFrame(r);

            int height = getSaveAssetImgView().getRootView().getHeight();

            // Height of the screen hidden below the visible frame. For example, a root height of
            // 2000 and a visible bottom of 1200 give 800, above the 300 threshold, so the button
            // is hidden.
            double diff = height - r.bottom;

            // keyboard is shown when it covers more than 15% of the screen
            if (diff > height * 0.15) {
                getSaveAssetImgView().hide();
            } else {
                getSaveAssetImgView().show();
            }
        }
    }

    @Override
    protected void onLocationChanged(Location location) {
    }

    @Override
    public void onRefreshCountBubble() {
        updateCountBubble();
    }

    /**
     * Reloads the entity definition. If it is gone the screen closes; otherwise the form is
     * rebuilt with its current values kept.
     */
    @Override
    public void onScreenRefresh() {
        entity = EntityManager.getEntity(this.entity.getId());

        if (entity == null) {
            goBackIfPossible();
        } else {
            refreshEntityContainer();

            // While the actions screen is open, the menu and header are left alone so they do not
            // change under it.
            if (!ActionsFragment.IN_ACTIONS_SCREEN) {
                getActionsFromWeb();
                refreshHeaderConfig();
            }
        }
    }

    /**
     * Runs a sliding-menu command picked by name, compared without regard to case. A call with
     * both arguments null just returns to the detail screen.
     */
    @Override
    public void onStandardActionSelected(String standardAction, View view) {
        LogService.log("", "clicked: standard action [ " + standardAction + " ]");

        ((HomeActivity) getActivity()).toggleSlidingMenu();

        if (standardAction == null && view == null) {
            returnToDetailScreen(true);
        } else {
            if (standardAction.equalsIgnoreCase("replicate")) {
                if (EntityDetailBaseFragment.entityObj != null && EntityDetailBaseFragment.entityObj.isArchived()) {
                    showArchivedWarning();
                } else if (replicated) {
                    LogService.toast(getActivity(), getString(R.string.already_replicated));
                } else {
                    MixpanelHelper.sendEvent(getActivity(), "Right menu : Replicate", mixPanelParams);
                    replicateFlow();
                }
            } else if (standardAction.equalsIgnoreCase("delete")) {
                // Delete asks for confirmation, and also for a comment when the object's entity
                // requires one. Only the positive button deletes.
                DialogFactory.deleteConfirmationDialogue(getActivity(), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:

                                Entity objEntity = EntityManager.getEntity(entityObj.getEntityId());
                                if (objEntity != null && objEntity.getRequireCommentOnDelete() != null && objEntity.getRequireCommentOnDelete()) {
                                    DialogFactory.showDeleteCommentDialogue(getActivity(), new DialogFactory.OnCommentSubmit() {
                                        @Override
                                        public void onCommentSubmit(String comment) {
                                            MixpanelHelper.sendEvent(getActivity(), "Right menu : Delete", mixPanelParams);
                                            entityPresenter.callDeteleteEntityWS(entityObj, comment);
                                        }
                                    });
                                } else {
                                    MixpanelHelper.sendEvent(getActivity(), "Right menu : Delete", mixPanelParams);
                                    entityPresenter.callDeteleteEntityWS(entityObj, null);
                                }
                            default:
                                break;
                        }
                    }
                }, getDefaultName(EntityDetailBaseFragment.entityObj));
            } else if (standardAction.equalsIgnoreCase("View Map of Last Manual Update")) {
                if (EntityDetailBaseFragment.entityObj != null && EntityDetailBaseFragment.entityObj.isArchived()) {
                    showArchivedWarning();
                } else {
                    try {
                        // The coordinate list is read with index 1 as latitude and index 0 as
                        // longitude. For example, [12.5, 41.9] opens geo:41.9,12.5 at zoom 16.
                        // Missing coordinates or no map app only print the exception.
                        double latitude = (double) EntityDetailBaseFragment.entityObj.getLastGpsCoordinates().get(1);
                        double longitude = (double) EntityDetailBaseFragment.entityObj.getLastGpsCoordinates().get(0);

                        String geoUri = "geo:" + latitude + "," + longitude;

                        Uri mapUri = Uri.parse(geoUri + "?q=" + Uri.encode(latitude + "," + longitude + "(Last mobile update)") + "&z=16");
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, mapUri);
                        startActivity(mapIntent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            } else if (standardAction.equalsIgnoreCase("lock")) {
                if (EntityDetailBaseFragment.entityObj != null && EntityDetailBaseFragment.entityObj.isArchived()) {
                    showArchivedWarning();
                } else {
                    lockItem();
                }
            } else if (standardAction.equalsIgnoreCase("archive")) {
                archiveItem();
            } else if (standardAction.equalsIgnoreCase("unlock")) {
                if (EntityDetailBaseFragment.entityObj != null && EntityDetailBaseFragment.entityObj.isArchived()) {
                    showArchivedWarning();
                } else {
                    unlockDialog();
                }
            } else if (standardAction.equalsIgnoreCase("activate")) {
                unArchiveItem();
            } else if (standardAction.equalsIgnoreCase("calendar")) {
                //MixPanel for calender
                if (EntityDetailBaseFragment.entityObj != null && EntityDetailBaseFragment.entityObj.isArchived()) {
                    showArchivedWarning();
                } else {
                    MixpanelHelper.sendEvent(getActivity(), "Right menu : Calendar", mixPanelParams);
                    Bundle bundle = new Bundle();
                    bundle.putString("ENITITY_OBJECT_ID", EntityDetailBaseFragment.entityObj.getId());
                    bundle.putString("ENITITY_KEY", entity.getKey());
                    fragmentNavigator.navigateTo(CalendarFragment.class, true, true, false, bundle);
                }
            } else if (standardAction.equalsIgnoreCase("share")) {
                // nothing to do for share here
            } else if (standardAction.equalsIgnoreCase("email")) {
                if (EntityDetailBaseFragment.entityObj != null && EntityDetailBaseFragment.entityObj.isArchived()) {
                    showArchivedWarning();
                } else {
                    MixpanelHelper.sendEvent(getActivity(), "Right menu : Send Email", mixPanelParams);
                    // The email screen gets the form's email data, the object's display name and
                    // its share URL. It opens only when a form container exists.
                    returnToDetailScreen(true);
                    if (entityContainer != null) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("data", entityContainer.getEmailData());
                        bundle.putString("title", EntityDetailBaseFragment.entityObj.getDisplayName());
                        bundle.putString("EMAIL_ASSET_SHARE_URL", EntityDetailBaseFragment.entityObj.getShareUrl());
                        fragmentNavigator.navigateTo(SendEmailFragment.class, true, true, false, bundle);
                    }
                }
            } else if (standardAction.equalsIgnoreCase("Images")) {

                // Cleared before opening images so that the grid does not stay in its
                // attach-from-gallery mode from an earlier visit.
                GeneralFilteredGridFragment.MODE_ATTACH_NEW_PHOTO_FROM_ASSET_PANDA_GALLERY = false;

                MixpanelHelper.sendEvent(getActivity(), "Right menu : Images", mixPanelParams);
                returnToDetailScreen(true);
                navigateToEntityDocs(PhotosFragment.class);
            } else if (standardAction.equalsIgnoreCase("Videos")) {
                MixpanelHelper.sendEvent(getActivity(), "Right menu : Videos", mixPanelParams);
                returnToDetailScreen(true);
                navigateToEntityDocs(VideosFragment.class);
            } else if (standardAction.equalsIgnoreCase("Voice notes")) {
                MixpanelHelper.sendEvent(getActivity(), "Right menu : Voice notes", mixPanelParams);
                returnToDetailScreen(true);
                navigateToEntityDocs(AudioNotesFragment.class);
            } else if (standardAction.equalsIgnoreCase("Documents")) {
                MixpanelHelper.sendEvent(getActivity(), "Right menu : Documents", mixPanelParams);
                returnToDetailScreen(true);
                navigateToEntityDocs(NotesFragment.class);
            } else if (standardAction.equalsIgnoreCase("scan")) {
                if (EntityDetailBaseFragment.entityObj != null && EntityDetailBaseFragment.entityObj.isArchived()) {
                    showArchivedWarning();
                } else {
                    MixpanelHelper.sendEvent(getActivity(), "Right menu : Scan", mixPanelParams);
                    ((SlidingFragmentNavigator) fragmentNavigator).openScanner(0);
                }
            }
        }
    }

    /**
     * Results handed back from attachment screens. A delete and a detach in the same bundle are
     * both carried out.
     */
    @Override
    public void onUpdate(Bundle data) {
        if (data != null && data.containsKey("backFromDelete")) {
            entityPresenter.callDelete(data.getString("attachmentId"));
        }
        if (data != null && data.containsKey("KEY_BACK_FROM_DETACH")) {
            entityPresenter.callDetach(data.getString("attachmentId"), data.getString("entity_id"));
        }
    }

    /**
     * The UI is built only once settings are loaded. Without them the screen has no field
     * container, and handlers that use entityContainer would fail.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(UiTemplateData.getAllSettings()!=null){
            initialiseUi(view);
        }
    }

    /**
     * The message mentions unsaved fields only in edit mode. Confirming leaves edit mode, restores
     * the view-only header, disables the fields, writes true to the persisted new-item flag, flags
     * the list to reload and goes back.
     */
    public void openWarningDialog() {
        String description = "You are about to leave this page!";
        if (isInEditMode) {
            description = "You are about to leave this page! there are edited fields that are not saved!";
        }

        DialogFactory.showQuestionWarning(getActivity(), description,
                "That's ok", (dialog, which) -> {
                    try {
                        isInEditMode = false;
                        refreshHeaderConfig();
                        ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_BackAndEdit, this);
                        entityContainer.disableFields(true);
                        PersistentUtil.setIsNewItem(getContext(), true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    EntityListBaseFragment.MAKE_WS_CALL = true;
                    back();
                });
    }

    /**
     * The quick-photo button starts visible and is hidden when images cannot be added to this
     * entity or the object is locked or archived.
     */
    public void refreshAddQuickImageButton() {
        getAddPhotoImgView().setVisibility(View.VISIBLE);

        if (!PermissionUtil.getAttachementPermission(entity.getId(),
                PermissionUtil.ATTACHEMENT_PERMISSION_TYPE.IMAGES,
                PermissionUtil.EntityAction.CAN_ADD)) {
            getAddPhotoImgView().setVisibility(View.GONE);
        }

        if (entityObj != null && entityObj.isLockedOrArchived() != null && entityObj.isLockedOrArchived()) {
            getAddPhotoImgView().setVisibility(View.GONE);
        }
    }

    /**
     * Sets the header's right item in three steps, where a later step overrides an earlier one.
     * First, permission decides: add and edit together, or add for a new item, edit for an
     * existing one, or the audit rule. Second, a locked or archived object hides it. Third, an "N
     * of M" title shows it again.
     */
    public void refreshFabImagePermission() {
        if (getActivity() instanceof HomeActivity) {
            View rightItemContainer = ((HomeActivity) getActivity()).getHeader().getRightItemContainer();
            if (canAdd() && canEdit()) {
                if (rightItemContainer != null) {
                    rightItemContainer.setVisibility(View.VISIBLE);
                }
            } else if (isNewItem & canAdd() || !isNewItem && canEdit() || hasUserUpdateAuditFields()) {
                if (rightItemContainer != null)
                    rightItemContainer.setVisibility(View.VISIBLE);
            } else {
                if (rightItemContainer != null)
                    rightItemContainer.setVisibility(View.GONE);
            }

            if (entityObj != null && entityObj.isLockedOrArchived() != null && entityObj.isLockedOrArchived()) {
                getAddPhotoImgView().setVisibility(View.GONE);
                if (rightItemContainer != null)
                    rightItemContainer.setVisibility(View.GONE);
            }

            if (((HeaderedFragmentNavigator) fragmentNavigator).getHeader().getTitle().getText().toString().contains(" of ")) {
                // If this is the creation of multiple asset by replicate or creating after an action then always show the fab
                if (rightItemContainer != null)
                    rightItemContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reads the new-item flag from persistent storage rather than trusting the field, because
     * other screens write that flag. An "N of M" title forces new-item mode. It then picks the
     * header layout and refreshes the photo controls.
     */
    public void refreshHeaderConfig() {
        try {
            if (PersistentUtil.getIsNewItem(getContext())) {
                isNewItem = true;
            } else {
                isNewItem = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (((HeaderedFragmentNavigator) fragmentNavigator).getHeader().getTitle().getText().toString().contains(" of ")) {
            isNewItem = true;
        }

        if (isNewItem) {
            ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_CancelAndSave, this);
        } else {
            if (isInEditMode) {
                ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_CancelAndEdit, this);

            } else {
                // View mode disables the fields each time the header is refreshed outside editing.
                entityContainer.disableFields(true);
                ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_BackAndEdit, this);
            }
        }

        refreshFabImagePermission();
        refreshAddQuickImageButton();
        refreshMiniImageGallery();
    }

    /**
     * The mini image gallery appears only with view permission for images on this entity, and the
     * header gets the navigator when it does.
     */
    protected void refreshMiniImageGallery() {
        if (!PermissionUtil.getAttachementPermission(entity.getId(),
                PermissionUtil.ATTACHEMENT_PERMISSION_TYPE.IMAGES,
                PermissionUtil.EntityAction.CAN_VIEW)) {
            getPhotosLayout().setVisibility(View.GONE);

        } else {
            getPhotosLayout().setVisibility(View.VISIBLE);
            getPhotosLayout().setFragmentNavigationListener(fragmentNavigator);
        }
    }

    /**
     * Drops temporary attachments held by the activity when leaving.
     */
    public void resetDocAttachmentQueue() {
        if (getActivity() != null) {

            ((INewAssetPhotos) getActivity()).clearTempAttachments();
        }
    }

    /**
     * Shows the archived banner with an archive icon; a long press on it starts activation.
     */
    public void setArchiveScreenHeaderEnabled() {
        TextView tv = (TextView) getActivity().findViewById(R.id.asset_lock_txt);

        tv.setVisibility(View.VISIBLE);
        tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_archive, 0);
        tv.setText("This " + Util.singularizeString(getScreenName()) + " is archived for edit. Please activate it before editing.");
        tv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                unArchiveItem();
                return false;
            }
        });
    }

    public void setBarcode(String barcode){
        this.barcode = barcode;
    }

    /**
     * A lock taken by a group action shows a fixed message without an unlock shortcut. A lock
     * taken by a person names the person and their email, and a long press offers to unlock. A
     * null lock hides the banner.
     */
    public void setLockScreenHeaderEnabled(GsonLockedDetails gsonLockedDetails) {
        TextView tv = (TextView) getActivity().findViewById(R.id.asset_lock_txt);
        if (gsonLockedDetails != null) {
            tv.setVisibility(View.VISIBLE);
            if(gsonLockedDetails.getGroup_action()!=null && gsonLockedDetails.getGroup_action()){
                tv.setText(getActivity().getString(R.string.asset_locked_for_edit, getScreenName()));
            } else {
                tv.setText("This " + Util.singularizeString(getScreenName()) + " is locked for edit. Please contact " + gsonLockedDetails.getName() + " <" + gsonLockedDetails.getEmail() + ">.");
                tv.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        unlockDialog();
                        return false;
                    }
                });
            }
        } else {
            getActivity().findViewById(R.id.asset_lock_txt).setVisibility(View.GONE);
        }
    }

    /**
     * True when any field in the form has been changed since it was filled.
     */
    public boolean shouldSaveAsset() {
        return getEntityContainer().hasDirtyFields();
    }

    /**
     * Opens the list screen to pick a value for a list field. A child field cannot be picked until
     * its parent has a value, and that value is passed on so the list can be filtered.
     */
    @Override
    public void showValuePicker(IFieldEntity fieldEntity, String entityId, IFieldValue obj, HashMap<String, String> params, boolean isMultiple, IValueSetCallback entitySelectedCallback) {
        try {
            Field parentField = childParentMapping.get(fieldEntity.getKey());
            Field childField = parentChildMapping.get(fieldEntity.getKey());

            Bundle bundle = new Bundle();

            if (parentField != null) {
                IFieldValue parentFieldValue = entityContainer.getFieldValue(parentField.getKey());
                if (isEmptyFieldViewValue(parentFieldValue)) {
                    LogService.toastLong(getContext(), "Please select  field '" + parentField.getName() + "' first");
                    return;
                }

                bundle.putSerializable("parent_value", (Serializable) parentFieldValue.getValue());
            }

            // Choosing a new parent value clears a child that already has one, with a short toast
            // naming the child.
            if (childField != null) {
                String childFieldValue = entityContainer.getFieldValueAsString(childField.getKey());

                if (childFieldValue != null && !childFieldValue.isEmpty()) {
                    MyToast.show(getActivity(), "Field " + "\"" + childField.getName() + "\"" + " value was reset.", Toast.LENGTH_SHORT);
                    entityContainer.resetField(childField.getKey());
                }
            }

            bundle.putBoolean("CHOOSING_MODE", true);
            if (!isMultiple) {
                // A single selection passes the current reference id, or "" when the field is
                // empty.
                String selectedId = obj != null && obj.getValue() != null ? ((ReferenceId) obj.getValue()).id : "";

                bundle.putString(CHOOSE_ENTITY_MODE, selectedId);
            } else {
                ArrayList<ReferenceId> selectedValues;

                if (obj == null || obj.getValue() == null) {
                    selectedValues = new ArrayList<>();
                } else {
                    selectedValues = (ArrayList<ReferenceId>) obj.getValue();
                }

                bundle.putSerializable("CHOOSE_MULTIPLE_ENTITY_SELECTED", selectedValues);
            }

            bundle.putString("entity", entityId);

            // Kept until the list screen answers with an EntityObject or List event, which
            // delivers the value and clears this field.
            this.entitySelectedCallback = entitySelectedCallback;

            if (params != null && !params.isEmpty()) {
                if (params.get("SCANNED_BARCODE") != null) {
                    bundle.putString("SCANNED_BARCODE", params.get("SCANNED_BARCODE"));
                }
                if (params.get("FILTERED_IDS_LIST") != null) {
                    bundle.putString("FILTERED_IDS_LIST", params.get("FILTERED_IDS_LIST"));
                }
                // A parent_value in params replaces the one taken from the parent field above,
                // because a later put on a Bundle key wins.
                if (params.get("parent_value") != null) {
                    bundle.putString("parent_value", params.get("parent_value"));
                }
            }

            bundle.putString("LIST_FOR_FIELD", fieldEntity.getId());

            fragmentNavigator.navigateTo(EntityListBaseFragment.class, true, true, false, bundle);
        } catch (Exception e) {
            LogService.err(getClass().getSimpleName(), e.getMessage(), e);
            LogService.err(TAG, "Problem occured while trying to navigate to list fragment " + e.getMessage());
        }
    }

    /**
     * Text, numeric, URL, duration and list fields open the scanner in mode 2 with the callback.
     * Signature fields open the signature pad for this field key. Any other type does nothing.
     */
    @Override
    public void startIntent(String fieldType, String fieldKey, IValueSetCallback callback) {
        if (fieldType.equalsIgnoreCase(CategoryFieldTypes.FIELD_RETURN_TYPE.NumericalField.toString()) ||
                fieldType.equalsIgnoreCase(CategoryFieldTypes.FIELD_RETURN_TYPE.ScannerField.toString()) ||
                fieldType.equalsIgnoreCase(CategoryFieldTypes.FIELD_RETURN_TYPE.NumericField.toString()) ||
                fieldType.equalsIgnoreCase(CategoryFieldTypes.FIELD_RETURN_TYPE.NumericAutoIncrementField.toString())
                || fieldType.equalsIgnoreCase(CategoryFieldTypes.FIELD_RETURN_TYPE.TextField.toString())
                || fieldType.equalsIgnoreCase(CategoryFieldTypes.FIELD_RETURN_TYPE.DateDurationField.toString())
                || fieldType.equalsIgnoreCase(CategoryFieldTypes.FIELD_RETURN_TYPE.UrlField.toString())) {
            ((SlidingFragmentNavigator) fragmentNavigator).openScanner(2, callback);
        } else if (fieldType.equalsIgnoreCase(CategoryFieldTypes.FIELD_RETURN_TYPE.SignatureField.toString())) {
            ((SlidingFragmentNavigator) fragmentNavigator).openSignature(fieldKey, callback);
        } else if (fieldType.equalsIgnoreCase(CategoryFieldTypes.FIELD_RETURN_TYPE.EntityListField.toString())) {
            ((SlidingFragmentNavigator) fragmentNavigator).openScanner(2, callback);
        } else if (fieldType.equalsIgnoreCase(CategoryFieldTypes.FIELD_RETURN_TYPE.MultipleEntityListField.toString())) {
            ((SlidingFragmentNavigator) fragmentNavigator).openScanner(2, callback);
        }
    }

    /**
     * Turns the current form into the template for copies: from here on the screen behaves as a
     * new item and fields that cannot be replicated are reset. With a target of 3, the header
     * first reads "<name> 0 of 3".
     */
    public void startReplicateProcess() {
        replicated = true;
        isNewItem = true;

        entityContainer.resetUnreplicableFields(entity.getId());

        if (howManyReplicationsToCreate > 0 && replicationCreated < howManyReplicationsToCreate) {
            ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderText(getScreenName() + " " + replicationCreated + " of "
                    + howManyReplicationsToCreate);
        } else {
            ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderText(getScreenName());
        }

        // Switches the header to the new-object controls and hides the existing-object picture
        // strip, when those views are present.
        if (getActivity().findViewById(R.id.NewAssetContainer) != null) {
            getActivity().findViewById(R.id.NewAssetContainer).setVisibility(View.VISIBLE);
        }

        if (getActivity().findViewById(R.id.show_pictures_scrollview) != null) {
            getActivity().findViewById(R.id.show_pictures_scrollview).setVisibility(View.GONE);
        }

        if (bubble_new_asset != null) {
            bubble_new_asset.setVisibility(View.VISIBLE);
            bubble_new_asset.setCount(count);
        }
    }

    /**
     * Shows the header progress for objects created from an action using the current
     * entityObjectsCreated.
     */
    public void updateCounterForCreatedEntityFromAction() {
        ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderText(getScreenName() + " " + entityObjectsCreated + " of "
                + howManyEntityObjectsToCreate);
    }

    /**
     * A scan with an image stores it for the bubble and the count. The scan's data is copied into
     * the fields even when it has no image.
     */
    public void updateEntityContainerFromAmazon(Scan scan) {
        if (scan != null && scan.getSourceImage() != null) {
            if (bubble_new_asset != null) {
                bubble_new_asset.setSourceImageFromScanner(scan.getSourceImage());
            }

            incrementCount();
            this.sourceImg = scan.getSourceImage();
        }

        entityContainer.populateFieldValues(scan);
    }

    /**
     * Switches to existing-object mode both in the field and in persistent storage, so the next
     * refreshHeaderConfig agrees.
     */
    public void updatePage() {
        PersistentUtil.setIsNewItem(getContext(), false);
        isNewItem = false;
    }

    /**
     * The keyboard is hidden first for every click.
     */
    protected void onClick(int id, View v) {
        Util.hideSoftKeyboard(getActivity());

        switch (id) {

            // Both camera and storage permission are needed before the quick-photo menu item opens
            // for this object.
            case R.id.add_image_btn:
                //Ask permissions
                if (!getPermissionHelper().checkCameraPermission(this.getView())) {
                    return;
                }
                if (!getPermissionHelper().checkStoragePermission(this.getView())) {
                    return;
                }
                ((SlidingFragmentNavigator) fragmentNavigator).selectMenuItem("add a quick photo", getAddPhotoImgView(), entityObj.getId(), true, false);
                break;

            // OPEN THE GEAR
            case R.id.fab_save_img:
            // The save button and the header actions button both open the secondary menu.
            case R.id.header_actions:
                MixpanelHelper.sendEvent(getActivity(), "Entity : Gear button", mixPanelParams);
                ((SlidingFragmentNavigator) fragmentNavigator).toggleSecondaryMenu();
                break;

            case R.id.header_back:
                // For a new item with received documents, leaving first warns that the photos go
                // to the quick access gallery and then reports how many.
                if (shouldSave) {
                    DialogFactory.showQuestionWarning(getActivity(), getContext().getString(R.string.attachments), getContext().getString(R.string.there_are_photos_attached_for_creating_a_new_item_if_you_go_back_they_will_be_moved_to_the_quick_access_gallery), "That's ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (bubble_new_asset != null) {
                                int countQuickAccessPhotos = bubble_new_asset.getCount();
                                // For example, a count of 1 reads "1 item was" and a count of 3
                                // reads "3 items were".
                                DialogFactory.showError(getActivity(), "" + countQuickAccessPhotos + (countQuickAccessPhotos > 1 ? " items were" : " item was") + " moved to the Quick Access Gallery", "Assets");
                            }
                            back();
                        }
                    });
                } else {
                    onBackPressed();
                }
                break;

            case R.id.header_edit:
                isInEditMode = true;
                refreshHeaderConfig();
                ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_CancelAndEdit, this);
                entityContainer.enableFields();
                break;

            case R.id.header_cancel:
                openWarningDialog();
                break;

            // Edit mode ends before submit, so a failed validation leaves the screen out of edit
            // mode.
            case R.id.header_save:
                isInEditMode = false;
                submit();
                break;

            case R.id.newAsset_TakePhotoBtnContainer:
                LogService.log(TAG, "newAsset_TakePhotoBtn:// new asset");
                // Tags the take-photo view before the dialog opens so that the taken photo can be
                // marked as the default image.
                takeANewPhotoView.setTag(R.id.make_default_img, true);
                addPhotoToNewEntity(v);
                break;

            case R.id.newAsset_SCanBtnContainer:
                MixpanelHelper.sendEvent(getActivity(), "Group : Scan item on eBay and Amazon", mixPanelParams);
                Util.hideSoftKeyboard(getActivity());
                ((SlidingFragmentNavigator) fragmentNavigator).openScanner(0);
                break;

            default:
                break;
        }
    }

    /**
     * A refresh-actions-menu event reloads the object, which refreshes the screen with the menu.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventType type) {
        switch (type.type) {
            case EventType.REFRESH_ACTIONS_MENU_EVENT:
                entityPresenter.getEntityDetailsFromAuditWS();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventTypeRefresh type) {
        entityPresenter.getEntityDetailsFromAuditWS();
    }

    /**
     * Sets the count from the object's image list, but shows it on the bubble only while creating.
     */
    public void updateCountBubble(EntityObject entityObject) {
        count = entityObject.getImages().size();
        if (isNewItem) {
            bubble_new_asset.setCount(count);
        }
    }

    /**
     * A status chosen elsewhere is handed to the form, which redraws dependent fields.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ReferenceId selectedStatusReferenceId) {
        if (entityContainer != null) {
            entityContainer.selectedStatusReferenceId = selectedStatusReferenceId;
            entityContainer.refreshUiOnValueChange();
        }
    }

    /**
     * A group list item chosen elsewhere is handed to the form, which redraws in the same way.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String selectedGroupListItemId) {
        if (entityContainer != null) {
            entityContainer.selectedGroupListItemId = selectedGroupListItemId;
            entityContainer.refreshUiOnValueChange();
        }
    }

    /**
     * Each document received counts toward the bubble. For a new item it also makes the back
     * button warn before leaving.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Doc doc) {
        if (isNewItem) {
            shouldSave = true;
        }
        if (!doc.isLocal()) {
        }

        try {
            if (doc.getType().equalsIgnoreCase("Image")) {
                LogService.log(TAG, "asset.documents.images.add(doc);");
            }
        } catch (Exception e) {
            // ignored
        }

        incrementCount();
    }

    /**
     * Result of a single-value pick. It is delivered only while a picker is waiting; the screen
     * then returns to edit mode, and the callback is cleared either way so that a later event is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EntityObject eo) {
        if (entitySelectedCallback != null) {
            entitySelectedCallback.setValue(eo);
            ((HeaderedFragmentNavigator) fragmentNavigator).setHeaderConfiguration(HeaderMenu.Config_CancelAndEdit, this);
            entityContainer.enableFields();
        }

        entitySelectedCallback = null;
    }

    /**
     * Result of a multi-value pick. A null or empty result is delivered as an empty list, or as
     * null if the callback rejects the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(List<EntityObject> res) {
        if (entitySelectedCallback != null) {
            if (res == null || res.size() == 0) {
                try {
                    entitySelectedCallback.setValue(new ArrayList<>());
                } catch (Exception e) {
                    entitySelectedCallback.setValue(null);
                }
            } else {
                entitySelectedCallback.setValue(res);
            }

            entitySelectedCallback = null;
        }
    }

    /**
     * Opens the audit history of the object named in the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AuditHistoryContainer.AuditHistoryEvent event) {
        Bundle b = new Bundle();
        b.putString("entityObjectIdKey", event.getEntityObjectId());

        fragmentNavigator.navigateTo(AuditHistoryFragment.class, true, true, true, b);
    }
}
