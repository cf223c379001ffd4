/*
 * Backs a list of entity records: each row shows a title, a description and a third value taken
 * from the entity's ordered list fields, plus a thumbnail, a lock or archive badge and either a
 * checkbox or an arrow. Construction runs init, which loads the ordered fields and reads the
 * image-view permission; notifyData and refreshData read that permission again before redrawing.
 * Selection state lives in selectedObjects and preselectedItems, which getView reads and also
 * fills as rows are drawn. Row clicks, long clicks and checkbox clicks are all passed to
 * customClickListener along with the row's object.
 */
package com.drarovo.lists.adapters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarovo.R;
import com.drarovo.core.utils.ApandaFieldUtils;
import com.drarovo.data.exception.InvalidUserSessionException;
import com.drarovo.fragments.common.GeneralListFragment;
import com.drarovo.fragments.embedded.EmbeddedEntityDetailFragment;
import com.drarovo.lists.adapters.common.GeneralViewHolder;
import com.drarovo.sdk.ApiWebService;
import com.drarovo.sdk.constants.CategoryFieldTypes;
import com.drarovo.sdk.data.dao.Entity;
import com.drarovo.sdk.data.dao.EntityObject;
import com.drarovo.sdk.data.dto.ReferenceId;
import com.drarovo.sdk.util.FieldUtils;
import com.drarovo.sdk.util.LogService;
import com.drarovo.sdk.webservice.calls.callback.Callback;
import com.drarovo.ui.EntityManager;
import com.drarovo.ui.widgets.MaterialProgressFactory;
import com.drarovo.utils.CustomOnClickListener;
import com.drarovo.utils.DialogFactory;
import com.drarovo.utils.ImageUtil;
import com.drarovo.utils.PermissionUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EntityListAdapter extends BaseAdapter {

    private static final String TAG = EntityListAdapter.class.getSimpleName();
    private final CustomOnClickListener.OnCustomClickListener customClickListener;
    /**
     * Stored by setFilterField and only returned by the getters; nothing else in the adapter reads
     * it.
     */
    private String fieldFilterKey;

    private String entityId;
    /**
     * Defaults to true and changes only when init, notifyData or refreshData find the image
     * attachment permission enabled, or when setShowImages is called.
     */
    private boolean showImages = true;

    private String fieldFilterName;
    /**
     * items contains details and values of a particular entities
     */
    private List<EntityObject> items;


    /**
     * selectedObjects contains details and values of selected entities
     */

    private List<EntityObject> selectedObjects;
    /**
     * preselectedItems list contains the ids of the objects to show as selected
     */
    private ArrayList<String> preselectedItems;
    private List<String> orderedFields;

    private Context ctx;
    private boolean showCheckboxes;

    private boolean showArrows = true;
    private LayoutInflater inflater = null;
    private int orderedFieldsSize;
    /**
     * When true, addItems and setEnableAllItemsSelection replace selectedObjects with a copy of
     * every current item.
     */
    private boolean ENABLE_ALL = false;

    private boolean singleSelection = false;
    /**
     * Parses MM/dd/yyyy text; isValid switches it to strict parsing, and getView uses the same
     * instance to convert a display name into a date.
     */
    DateFormat sdf;

    /**
     * Set only by the two-argument addItems; a non-empty value lets getView fall back to the
     * display name when the header would otherwise be empty.
     */
    private String originPoint;


    public void setCurrentFragment(final GeneralListFragment<EntityObject> fragment) {
    }

    /**
     * Matches by id ignoring case, so two different instances with the same id count as the same
     * item; returns false for a null or empty list or a null eo.
     */
    private boolean checkIfListContainsItem(List<EntityObject> objects, EntityObject eo) {
        boolean result = false;
        if (objects != null && objects.size() != 0 && eo != null) {
            for (EntityObject entityObject : objects) {
                if (entityObject.getId().equalsIgnoreCase(eo.getId())) {
                    result = true;
                }
            }
        }
        return result;
    }

    private String getStringFieldValue(EntityObject entityObject, String fieldName) {
        // Resolves the named field on the object and formats its value as text; callers treat both
        // null and the literal "null" as empty.
        return ApandaFieldUtils.printTypeValue(FieldUtils.getEntityObjectField(entityObject, fieldName));
    }


    /**
     * @param entityId selected entity id
     * @param context  current context
     */
    private void init(String entityId, Context context) {
        ctx = context;


        // The inflater is created here because getView uses it to inflate every new row.
        inflater = LayoutInflater.from(ctx);
        if (items == null) items = new ArrayList<>();

        // The ordered fields drive getView: index 0 is the title, 1 the description and 2 the
        // third column.
        orderedFields = EntityManager.getOrderedListFields(entityId);

        // An id containing "!#!" that yields no fields is replaced by the id the embedded detail
        // fragment has selected, and the lookup is retried. Only the local parameter changes; the
        // entityId field is left as it was.
        if (orderedFields.isEmpty() && entityId != null && entityId.contains("!#!") && !TextUtils.isEmpty(EmbeddedEntityDetailFragment.SELECTED_ENTITY_ID)) {
            entityId = EmbeddedEntityDetailFragment.SELECTED_ENTITY_ID;
            orderedFields = EntityManager.getOrderedListFields(entityId);
        }

        // Cached so getView can branch on the field count without asking the list each time.
        orderedFieldsSize = orderedFields.size();

        try {
            String entKey = EntityManager.getEntityKeyById(entityId);
            // The view permission is consulted only when image attachments are enabled for the
            // entity key; otherwise showImages keeps its previous value. Any failure is logged and
            // showImages is left unchanged.
            if (PermissionUtil.getAttachementPermission(entKey, PermissionUtil.ATTACHEMENT_PERMISSION_TYPE.IMAGES)) {
                showImages = PermissionUtil.getAttachementPermission(entityId, PermissionUtil.ATTACHEMENT_PERMISSION_TYPE.IMAGES, PermissionUtil.EntityAction.CAN_VIEW);
            }
        } catch (Exception e) {
            LogService.err(TAG, "Error reading entity");
        }

    }

    private static boolean isContain(ArrayList<String> inputStr, String id) {
        boolean found = false;
        // Builds a word-boundary pattern around the id and searches only the first preselected
        // entry, which lets one entry holding several ids match any of them.
        Pattern pattern = Pattern.compile("\\b" + id + "\\b");
        Matcher matcher = pattern.matcher(inputStr.get(0));
        found = matcher.find();
        return found;
    }


    private void notifyData() {
        try {
            // Runs the same image permission check as init so that a permission change shows up on
            // the next redraw.
            String entKey = EntityManager.getEntityKeyById(entityId);
            if (PermissionUtil.getAttachementPermission(entKey, PermissionUtil.ATTACHEMENT_PERMISSION_TYPE.IMAGES)) {
                showImages = PermissionUtil.getAttachementPermission(entityId, PermissionUtil.ATTACHEMENT_PERMISSION_TYPE.IMAGES, PermissionUtil.EntityAction.CAN_VIEW);
            }
        } catch (Exception e) {
            LogService.err(TAG, "Error reading entity");
        }
        notifyDataSetChanged();
    }

    private void removeEntityObjectAsync(final EntityObject entity) {
        // The progress indicator is shown at once; the removal and the hide both run later in a
        // task posted to the main looper.
        MaterialProgressFactory.show(ctx);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Removes only the first item whose id matches ignoring case and notifies only
                // when one is found; the progress indicator is hidden in either case.
                for (int i = 0; i < items.size(); i++) {
                    EntityObject entityObject = items.get(i);
                    if (entityObject.getId().equalsIgnoreCase(entity.getId())) {
                        items.remove(i);
                        notifyDataSetChanged();
                        break;
                    }
                }
                MaterialProgressFactory.hide();
            }
        });
    }

    /**
     * This constructor and the next leave selectedObjects and preselectedItems
     * null until a setter assigns them.
     */
    public EntityListAdapter(final Context context, String entityId, boolean singleSelection,  final CustomOnClickListener.OnCustomClickListener listener){
        // The pattern has no locale argument, so it uses the device's default locale.
        sdf = new SimpleDateFormat("MM/dd/yyyy");
        ctx = context;
        this.singleSelection = singleSelection;
        this.entityId = entityId;
        this.customClickListener = listener;
        init(entityId, context);
    }

    public EntityListAdapter(final GeneralListFragment<EntityObject> fragment, String entityId, boolean singleSelection) {
        sdf = new SimpleDateFormat("MM/dd/yyyy");
        this.singleSelection = singleSelection;
        this.entityId = entityId;
        this.customClickListener = fragment;
        init(entityId, fragment.getContext());
    }

    /**
     * @param fragment        current fragment
     * @param showCheckboxes  show check boxes, or not
     * @param entityId        selected entity id
     * @param singleSelection single selection or not
     */
    public EntityListAdapter(final GeneralListFragment<EntityObject> fragment, boolean showCheckboxes, String entityId, boolean singleSelection) {
        sdf = new SimpleDateFormat("MM/dd/yyyy");
        ctx = fragment.getContext();
        this.singleSelection = singleSelection;
        this.showCheckboxes = showCheckboxes;
        this.entityId = entityId;
        // Only this constructor creates empty selection lists; the other two rely on
        // setPreselectedItems, setEnableAllItemsSelection or updateSelectedObjects to create them.
        preselectedItems = new ArrayList<String>();
        selectedObjects = new ArrayList<>();

        this.customClickListener = fragment;

        init(entityId, ctx);
    }


    public void addItems(List<EntityObject> data) {
        // Appends a copy of data; items is never null here because init creates it.
        items.addAll(new ArrayList<EntityObject>(data));
        if (ENABLE_ALL) selectedObjects = new ArrayList<>(items);
        notifyData();
    }

    public void clearItems() {
        // Selection state is left untouched, so selectedObjects can still hold objects that are no
        // longer listed.
        items = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public EntityObject getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public void getEntityListField() {
        try {

            // Looks only at the default entity, using a local entityId that hides the field. If
            // its field list is empty, the entity is fetched from the web service; otherwise init
            // runs again straight away.
            final List<Entity> entities = EntityManager.getAllEntities();
            final String entityId = EntityManager.getDefaultEntityID();
            final String entityName = EntityManager.getEntityNameById(entityId);
            for (int e = 0; e < entities.size(); e++) {
                Entity entity = entities.get(e);
                if (entity.getId().equalsIgnoreCase(entityId)) {
                    if (entity.getFields() == null || entity.getFields().size() <= 0) {
                        ApiWebService.Entities.executeGetEntity(true, entityId, new Callback<Entity>() {
                            @Override
                            public Context getApplicationContext() {
                                return ctx;
                            }

                            @Override
                            public void onLoadDone(boolean success, Entity object) {
                                // If the same id appears more than once, the last matching index
                                // wins; the fetched entity replaces that entry and the list is
                                // saved back.
                                int index = -1;
                                if (object != null && object.getId() != null && !TextUtils.isEmpty(object.getId())) {
                                    for (int e = 0; e < entities.size(); e++) {
                                        Entity entity = entities.get(e);
                                        if (entity.getId().equalsIgnoreCase(object.getId())) {
                                            index = e;
                                        }
                                    }

                                    if (index != -1) {
                                        entities.set(index, object);
                                        EntityManager.setAllEntities(entities);
                                    }
                                    // Field types are set up again from the updated list, but only
                                    // when the response carries a non-empty id.
                                    CategoryFieldTypes.initEntityFields(ctx, entities);
                                }
                                // init runs even when the load failed or returned nothing, so
                                // orderedFields and orderedFieldsSize are always rebuilt from the
                                // adapter's own entity id.
                                init(EntityListAdapter.this.entityId, ctx);
                            }

                            @Override
                            public void onError(String message, int type) {
                                DialogFactory.showError(getApplicationContext(), message);
                            }

                            @Override
                            public void showProgress(boolean show) {
                                if (show) {
                                    // The message names the entity resolved before the request
                                    // began.
                                    MaterialProgressFactory.show(getApplicationContext(), "Loading  " + entityName + " Details");
                                } else {
                                    MaterialProgressFactory.hide();
                                }
                            }
                        });
                    } else {
                        init(this.entityId, ctx);
                    }
                }
            }
        } catch (InvalidUserSessionException e) {
            e.printStackTrace();
        }
    }

    public String getFieldFilterKey() {
        return fieldFilterKey;
    }

    public String getFieldFilterName() {
        return fieldFilterName;
    }

    public List<EntityObject> getSelectedItems() {
        return selectedObjects;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.entity_row_item, parent, false);
            // In single-selection mode a new row has its checkbox removed from the right container
            // and replaced by one inflated from the radio-style layout. Recycled rows already went
            // through this swap and skip it.
            if (singleSelection) {
                FrameLayout checkBoxContainer = (FrameLayout) GeneralViewHolder.get(convertView, R.id.right_container);
                checkBoxContainer.removeView(GeneralViewHolder.get(convertView, R.id.right_container).findViewById(R.id.selected_entity_checkbox));
                CheckBox checkBox = (CheckBox) inflater.inflate(
                        R.layout.checkbox_with_radio_style, null);

                checkBox.setGravity(Gravity.CENTER);
                checkBoxContainer.addView(checkBox, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));
            }

        }

        // GeneralViewHolder looks up each child view, so a recycled row skips repeated
        // findViewById calls.
        final TextView header = (TextView) GeneralViewHolder.get(convertView, R.id.assetName);
        final CheckBox checkbox = (CheckBox) GeneralViewHolder.get(convertView, R.id.selected_entity_checkbox);
        final TextView text = (TextView) GeneralViewHolder.get(convertView, R.id.assetDescription);
        final TextView priceText = (TextView) GeneralViewHolder.get(convertView, R.id.assetPrice);
        ImageView lock = (ImageView) GeneralViewHolder.get(convertView, R.id.lock_button);
        final ImageView image = (ImageView) GeneralViewHolder.get(convertView, R.id.assetImage);
        ImageView arrow = (ImageView) GeneralViewHolder.get(convertView, R.id.ActionIcon);


        View itemParent = GeneralViewHolder.get(convertView, R.id.ItemParent);

        EntityObject entityObject = getItem(position);

        // Archived takes priority over locked, and each flag counts only when it is non-null and
        // true; a row with neither flag hides the badge.
        if (entityObject.isArchived() != null && entityObject.isArchived()) {
            lock.setVisibility(View.VISIBLE);
            lock.setImageResource(R.drawable.ic_archive_blue);
        } else if (entityObject.isLocked() != null && entityObject.isLocked()) {
            lock.setVisibility(View.VISIBLE);
            lock.setImageResource(R.drawable.ic_lock_blue);
        } else {
            lock.setVisibility(View.GONE);
        }


        /**
         * Select current item on Click or LongClick event
         */
        itemParent.setOnClickListener(new CustomOnClickListener(customClickListener, entityObject));
        itemParent.setOnLongClickListener(new CustomOnClickListener(customClickListener, entityObject));

        if (showCheckboxes) {
            checkbox.setOnClickListener(new CustomOnClickListener(customClickListener, entityObject));
            checkbox.setVisibility(View.VISIBLE);
            arrow.setVisibility(View.INVISIBLE);
            // While preselected ids are pending, the first row whose id matches, either exactly or
            // as a whole word in the first entry, is checked and added to selectedObjects, and
            // then the pending list is cleared. From then on every row is checked only if it is
            // already in selectedObjects.
            if (!(preselectedItems == null) && !preselectedItems.isEmpty()) {
                try {
                    if (preselectedItems.contains(entityObject.getId())) {
                        checkbox.setOnClickListener(new CustomOnClickListener(customClickListener, entityObject));
                        checkbox.setChecked(true);
                        // selectedObjects must not be null here, so setPreselectedItems or the
                        // checkbox constructor must have run first.
                        selectedObjects.add(entityObject);
                        preselectedItems.clear();
                    } else if (isContain(preselectedItems, entityObject.getId())) {
                        checkbox.setOnClickListener(new CustomOnClickListener(customClickListener, entityObject));
                        checkbox.setChecked(true);
                        selectedObjects.add(entityObject);
                        preselectedItems.clear();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (checkIfListContainsItem(selectedObjects, entityObject)) {
                checkbox.setChecked(true);
            } else {
                checkbox.setChecked(false);
            }
        } else {
            checkbox.setVisibility(View.GONE);
            if (showArrows) {
                arrow.setVisibility(View.VISIBLE);
            } else {
                arrow.setVisibility(View.GONE);
            }
        }


        // A row shows an empty image when images are hidden, there is no default attachment or its
        // thumbnail is empty; otherwise the thumbnail is loaded into the row.
        if (!showImages || entityObject.getResolvedDefaultAttachment() == null || TextUtils.isEmpty(entityObject.getResolvedDefaultAttachment().getThumb())) {
            // Resource 0 clears any image left behind by a recycled row.
            image.setImageResource(0);
        } else {
            ImageUtil.load(ctx, entityObject.getResolvedDefaultAttachment().getThumb(), image);
        }

        if (orderedFieldsSize > 0) {
            String title = ApandaFieldUtils.printTypeValue(FieldUtils.getEntityObjectField(entityObject, orderedFields.get(0)));
            header.setText(ApandaFieldUtils.getFormatedTitle(title));
            String description = "";
            boolean isDescritionVisible = false;
            String price = "";
            // The description view is set only when there are at least two fields, so with one
            // field a recycled row keeps its earlier description text.
            if (orderedFieldsSize > 1) {
                description = getStringFieldValue(entityObject, orderedFields.get(1));
                if (description == null || description.equalsIgnoreCase("null")) {
                    description = "";
                } else {
                    isDescritionVisible = true;
                }
                text.setText(description);
            }
            if (orderedFieldsSize > 2) {
                price = getStringFieldValue(entityObject, orderedFields.get(2));
                if (price == null || price.equalsIgnoreCase("null")) {
                    price = "";
                }
                //status of separetor info if field value is empty.
                boolean isEmpty = false;
                // The separator is added only when a description is showing and neither it nor the
                // value is empty. For example, description "Red" and value "10" display as "
                // 10", while an empty description leaves the value as "10".
                if (text.getText().toString().isEmpty() || price.isEmpty()) {
                    isEmpty = true;
                }
                String separetor = "";
                if (isDescritionVisible && !isEmpty) {
                    separetor = "   ";
                }
                price = separetor + price;

                priceText.setText(price);
            }
            // With exactly one field and an empty title, the display name is shown instead. A
            // strict MM/dd/yyyy date is reformatted through the date formatter, and anything else
            // goes through the title formatter.
            if (orderedFieldsSize == 1)
                if (TextUtils.isEmpty(title)) {
                    String date = entityObject.getDisplayName();
                    if (isValid(date)) {
                        try {
                            header.setText(ApandaFieldUtils.getFormatedDate(sdf.parse(date)));
                        } catch (ParseException e) {
                            header.setText(date);
                            e.printStackTrace();
                        }
                    } else {
                        date = ApandaFieldUtils.getFormatedTitle(date);
                        header.setText(date);
                    }
                }

            // The display name fallback applies to any field count, but only after an origin point
            // has been set through addItems.
            if (!TextUtils.isEmpty(originPoint) && TextUtils.isEmpty(header.getText())) {
                header.setText(TextUtils.isEmpty(entityObject.getDisplayName()) ? "" : entityObject.getDisplayName());
            }
        }
        return convertView;


    }

    public void hideRightArrows() {
        showArrows = false;
        notifyDataSetChanged();
    }

    public boolean isShowingCheckBoxes() {
        return showCheckboxes;
    }

    /**
     * Turns strict parsing on for the shared formatter, which stays strict for later calls; the
     * result is false whenever the text does not parse as MM/dd/yyyy.
     */
    public boolean isValid(String dateToValidate) {
        // In strict mode an out-of-range month or day fails to parse instead of rolling over into
        // the next month or year.
        sdf.setLenient(false);
        try {
            sdf.parse(dateToValidate);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }


    /**
     * Does the same work as notifyData; this is the public entry point for callers.
     */
    public void refreshData() {
        try {
            String entKey = EntityManager.getEntityKeyById(entityId);
            if (PermissionUtil.getAttachementPermission(entKey, PermissionUtil.ATTACHEMENT_PERMISSION_TYPE.IMAGES)) {
                showImages = PermissionUtil.getAttachementPermission(entityId, PermissionUtil.ATTACHEMENT_PERMISSION_TYPE.IMAGES, PermissionUtil.EntityAction.CAN_VIEW);
            }
        } catch (Exception e) {
            LogService.err(TAG, "Error reading entity");
        }
        notifyDataSetChanged();
    }


    /**
     * A no-op when there are no items. Otherwise the removal finishes on the main thread,
     * after this method returns.
     */
    public void removeEntity(EntityObject entity) {
        // Returns early on an empty list, so no progress indicator is shown when there is nothing
        // to remove.
        if (items == null || items.size() == 0) return;
        removeEntityObjectAsync(entity);
    }

    public void setEnableAllItemsSelection(boolean isEnable) {

        ENABLE_ALL = isEnable;
        if (ENABLE_ALL) {
            // Takes a snapshot of the current items; items added later are selected only through
            // addItems while ENABLE_ALL is still on.
            selectedObjects = new ArrayList<>(items);
        } else {
            selectedObjects = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    /**
     * Stores the filter values for callers to read back; it does not filter the list and does not
     * trigger a redraw.
     */
    public void setFilterField(String filterField, String entityKey) {
        fieldFilterName = filterField;
        fieldFilterKey = entityKey;
    }

    /**
     * Fill containers with existing data.
     *
     * @param existingObjectRefs references to existing objects
     * @param existingObjects    existing objects
     */
    public void setPreselectedItems(ArrayList<ReferenceId> existingObjectRefs, ArrayList<EntityObject> existingObjects) {
        // Ids are queued for getView to match as rows are drawn. existingObjects becomes the
        // selection list itself, so the rows getView adds go into the caller's list, and a null
        // argument leaves selectedObjects null.
        preselectedItems = new ArrayList<>();
        selectedObjects = existingObjects;
        if (existingObjectRefs != null && existingObjectRefs.size() != 0) {
            for (ReferenceId ref : existingObjectRefs) {
                preselectedItems.add(ref.id);
            }
        }
    }


    public void setShowCheckboxes(boolean show) {
        LogService.log(TAG, " data count[" + getCount() + "] ; setShowCheckboxes = " + show + "; instance id : " + this);

        showCheckboxes = show;
        notifyDataSetChanged();
    }

    public void setShowImages(boolean show) {
        // No redraw is triggered, and the next call to notifyData or refreshData may replace this
        // value after its permission check.
        showImages = show;
    }

    public void update(List<EntityObject> data) {
        // A null list gives an empty adapter; otherwise the data is copied, so the caller's later
        // changes to its list do not reach the rows.
        if (data == null) {
            items = new ArrayList<>();
        } else {
            items = new ArrayList<>(data);
        }

        notifyData();
    }


    public void updateSelectedObjects(List<EntityObject> entityObjects) {
        // Stores the caller's list itself rather than a copy, so getView reads whatever that list
        // holds at draw time.
        selectedObjects = entityObjects;
        notifyDataSetChanged();
    }

    public void addItems(List<EntityObject> data, String originPoint) {
        items.addAll(new ArrayList<EntityObject>(data));
        if (ENABLE_ALL) selectedObjects = new ArrayList<>(items);
        // The origin point is stored before the redraw so that the new rows already use the
        // display name fallback.
        this.originPoint = originPoint;
        notifyData();
    }
}
