/*
 * Builds a collapsible panel that holds one clickable row for each linked entity that has an
 * entity set. Tapping a row opens a filtered entity list screen. The constructor inflates the
 * header and the row container, fills in the rows and attaches them. A header tap toggles between
 * expanded and collapsed. A row tap reads the entity id and field id back from the row's tag and
 * builds a filter map from the current entityObject. It then either fetches the entity's missing
 * fields from the web service first or navigates at once. setEntityObject must be called before
 * any row is tapped, and the hosting context must implement FragmentNavigationListener.
 */
package com.drarovo.ui.widgets.containers;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarovo.R;
import com.drarovo.data.exception.InvalidUserSessionException;
import com.drarovo.data.interfaces.IactionContainerControls;
import com.drarovo.fragments.base.EntityListBaseFragment;
import com.drarovo.fragments.navigation.FragmentNavigationListener;
import com.drarovo.sdk.ApiWebService;
import com.drarovo.sdk.constants.CategoryFieldTypes;
import com.drarovo.sdk.data.dao.Entity;
import com.drarovo.sdk.data.dao.EntityObject;
import com.drarovo.sdk.data.dao.Field;
import com.drarovo.sdk.data.dto.LinkedEntity;
import com.drarovo.sdk.data.dto.ReferenceId;
import com.drarovo.sdk.data.dto.ReferenceIds;
import com.drarovo.sdk.data.dto.SimpleEntity;
import com.drarovo.sdk.util.FieldUtils;
import com.drarovo.sdk.webservice.calls.callback.Callback;
import com.drarovo.ui.EntityManager;
import com.drarovo.ui.widgets.MaterialProgressFactory;
import com.drarovo.utils.AnimationUtil;
import com.drarovo.utils.DialogFactory;

import java.util.HashMap;
import java.util.List;

/**
 * <pre>
 *   Adds a {@link TextView} for each {@link com.drarovo.sdk.data.dto.LinkedEntity}
 *   to the local container.
 *
 */
public class LinkedGroupFieldsContainer extends RelativeLayout implements View.OnClickListener {

    /**
     * Starts true because the panel is first shown expanded, and it must match the animation state
     * so the header toggle picks the right direction.
     */
    private boolean fieldsVisible = true;
    /**
     * Null until setEntityObject is called, and read without a null check when a row is tapped.
     */
    private EntityObject entityObject;
    /**
     * The actions_container view inside the inflated layout; rows are added here and this is the
     * view that expand and collapse animate.
     */
    private ViewGroup fieldUIContainer;
    /**
     * Held by reference and read twice: once to build the rows and again on each tap to rebuild
     * the filter.
     */
    private final List<LinkedEntity> linkedEntities;
    private SimpleEntity entity;
    private final Context ctx;
    private IactionContainerControls actionContainerControlsListener;

    /**
     * Chooses the header title and whether the filter uses the "ids" key or the linked field's
     * key; it is also passed on to the list screen.
     */
    private boolean associated;

    /**
     * Entries with a null entity get no row. Each label is "EntityName - FieldName", for example
     * "Orders - Customer".
     */
    private void addLinkedGroupsFields() {
        for (LinkedEntity linkedEntity : linkedEntities) {
            if(linkedEntity.getEntity()!=null) {
                fieldUIContainer.addView(getFieldView(fieldUIContainer, linkedEntity.getEntity().getId(), linkedEntity.getField().getId(), linkedEntity.getEntity().getName() + " - " + linkedEntity.getField().getName()));
            }
        }
    }
    /**
     * The fields must be assigned before init, because init reads associated and linkedEntities.
     */
    public LinkedGroupFieldsContainer(List<LinkedEntity> entities, Context ctx, boolean associated){
        super(ctx);
        this.associated = associated;
        this.linkedEntities = entities;
        this.ctx = ctx;
        init();
    }

    /**
     * Returns the key of the first field whose type matches StatusField, ignoring case. Returns
     * null if the entity is unknown or has no such field.
     */
    private String getEntityStatusFieldKey(String entityId){
        Entity entity= EntityManager.getEntity(entityId);
        if(entity==null)
            return null;
        for(Field field:entity.getFields()){
            if(field!=null && field.getType().equalsIgnoreCase(CategoryFieldTypes.FIELD_RETURN_TYPE.StatusField.toString())){
                return field.getKey();
            }
        }
        return null;
    }

    /**
     * Inflates with attachToRoot false, so the caller adds the row. The tag stores the ids as
     * "entityId_fieldId", for example "e12_f3".
     */
    private View getFieldView(ViewGroup container,final String entityId, String fieldId, String title){
        TextView view= (TextView) LayoutInflater.from(getContext()).inflate(R.layout.linked_group_field_layout,container, false);
        view.setText(title);
        view.setTag(entityId + "_" +fieldId);

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener reads the ids back from the tag: the piece before the first
                // underscore is the entity id and the next piece is the field id.
                String[] tags = ((String)view.getTag()).split("_");
                final String entityId= tags[0];
                final HashMap<String,String> searchFields= getFilterHashMap(tags[0], tags[1]);
                goToLinkedObjectsSCreen(searchFields,entityId);
            }
        });
        return view;
    }


    /**
     * Each linked entity whose entity id and field id both match (ignoring case) starts from the
     * current object's id. When not associated, that id is stored under the linked field's key.
     * When associated, the value stored on the object for that field replaces it if present, and
     * the result goes under "ids". A later match overwrites an earlier one.
     */
    private HashMap<String,String> getFilterHashMap(String entityId, String fieldId){
        HashMap<String,String> hashMap= new HashMap<String, String>();

        for (LinkedEntity linkedEntity : linkedEntities) {
            if (linkedEntity.getEntity() != null && linkedEntity.getEntity().getId().equalsIgnoreCase(entityId) && linkedEntity.getField().getId().equalsIgnoreCase(fieldId)) {
                StringBuilder ids= new StringBuilder(entityObject.getId());
                if(associated) {
                    Field varField = CategoryFieldTypes.getField(entityObject.getEntityId(), linkedEntity.field.getKey());

                    if (varField != null) {
                        // Enum valueOf throws IllegalArgumentException if the stored type string
                        // is not an exact constant name.
                        CategoryFieldTypes.FIELD_RETURN_TYPE fieldType= CategoryFieldTypes.FIELD_RETURN_TYPE.valueOf(varField.getType());
                        Object fieldValue= FieldUtils.getFieldValue(entityObject.getFieldValue(linkedEntity.field.getKey()),fieldType.getTypeClass());

                        if(fieldValue instanceof ReferenceId){
                            ids= new StringBuilder(((ReferenceId)fieldValue).getId());
                        } else if(fieldValue instanceof ReferenceIds){
                            ReferenceIds referenceIds= (ReferenceIds) fieldValue;
                            // An empty ReferenceIds leaves ids as the object's own id.
                            if(!referenceIds.isEmpty()){
                                StringBuilder builder= new StringBuilder();
                                for(ReferenceId id:referenceIds){
                                    builder.append(id.getId());
                                    builder.append(",");
                                }
                                // Drops the trailing comma: ids a, b, c build "a,b,c," and become
                                // "a,b,c".
                                ids= new StringBuilder(builder.substring(0, builder.length() - 1));
                            }
                        } else if(fieldValue!=null){
                            ids= new StringBuilder((String)fieldValue);
                        }
                    }
                    hashMap.put("ids",ids.toString());
                }else{
                    hashMap.put(linkedEntity.field.getKey(),ids.toString());
                }
            }
        }
        return hashMap;
    }

    /**
     * Finds the entity in the cached list by id, ignoring case, and acts only on the first match
     * before returning. If the entity's fields are null or empty, they are fetched first and
     * navigation happens in the callback; otherwise it navigates at once. If no entity matches,
     * nothing happens.
     */
    private void goToLinkedObjectsSCreen(final HashMap<String,String>  searchFields, final String entityId) {
        try {

            final List<Entity>allEntities= EntityManager.getAllEntities();
            for (Entity entity : allEntities) {
                if (entity.getId().equalsIgnoreCase(entityId)) {

                    // Fields not loaded yet: fetch the entity before navigating
                    if(entity.getFields()==null || entity.getFields().size()<=0){
                        ApiWebService.Entities.executeGetEntity(true, entityId, new Callback<Entity>() {
                            @Override
                            public Context getApplicationContext() {
                                return ctx;
                            }

                            @Override
                            public void showProgress(boolean show) {
                                // Shows a progress dialog reading "Loading <entity name> Details"
                                // while the fetch runs.
                                if(show){
                                    try {
                                        MaterialProgressFactory.show(getApplicationContext(), "Loading  "+ EntityManager.getEntityNameById(entityId)+" Details");
                                    } catch (InvalidUserSessionException e) {
                                        e.printStackTrace();
                                    }
                                }else
                                MaterialProgressFactory.hide();
                            }
                            @Override
                            public void onError(String msg, int statusCode) {
                                DialogFactory.showError(getApplicationContext(), msg);
                            }

                            @Override
                            public void onLoadDone(boolean success, Entity entity) {
                                // A fetched entity with a non-empty id replaces the cached entry
                                // of the same id (the last match found), and the updated list is
                                // stored back. Field types are then reinitialised.
                                if (entity != null && entity.getId()!=null && !TextUtils.isEmpty(entity.getId())) {
                                    int currentEntityIndex= -1;
                                    for(int i=0; i< allEntities.size();i++){
                                        if(allEntities.get(i).getId().equalsIgnoreCase(entity.getId())){
                                            currentEntityIndex=i;
                                        }
                                    }
                                    if(currentEntityIndex!=-1){
                                        allEntities.set(currentEntityIndex,entity);
                                        EntityManager.setAllEntities(allEntities);
                                    }
                                    CategoryFieldTypes.initEntityFields(ctx, allEntities);
                                }


                                // This runs whether or not the fetch returned a usable entity, so
                                // navigation still happens after a failed load.
                                Bundle bundle= new Bundle();
                                bundle.putSerializable("entity",entityId);
                                bundle.putSerializable("entity_object",entityObject);
                                // The status field key is added to the same filter map with an
                                // empty value. It must be added before the map is put in the
                                // bundle.
                                String entityStatusFieldKey =   getEntityStatusFieldKey(entityId);
                                if(!TextUtils.isEmpty(entityStatusFieldKey))
                                    searchFields.put(entityStatusFieldKey,"");
                                bundle.putSerializable("LINKED_GROUPS_FIELD_KEYS",searchFields);
                                // getContext() is cast to FragmentNavigationListener, which throws
                                // ClassCastException if the host does not implement it.
                                bundle.putSerializable("ASSOCIATED_LINKED_GROUPS",associated);
                                ((FragmentNavigationListener)getContext()).navigateTo(EntityListBaseFragment.class,true,true,false,bundle);
                            }
                        });
                    }else {
                        // Same bundle as the fetch callback builds; both copies must stay in step
                        // so the list screen gets identical keys.
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("entity", entityId);
                        bundle.putSerializable("entity_object", entityObject);
                        String entityStatusFieldKey = getEntityStatusFieldKey(entityId);
                        if (!TextUtils.isEmpty(entityStatusFieldKey))
                            searchFields.put(entityStatusFieldKey, "");
                        bundle.putSerializable("LINKED_GROUPS_FIELD_KEYS", searchFields);
                        bundle.putSerializable("ASSOCIATED_LINKED_GROUPS", associated);
                        ((FragmentNavigationListener) getContext()).navigateTo(EntityListBaseFragment.class, true, true, false, bundle);
                    }
                    return;
                }
            }
        } catch (InvalidUserSessionException e) {
            // A session failure from the entity lookup is only logged, and no navigation happens.
            e.printStackTrace();
        }
    }

    /**
     * Initializes the view of {@link com.drarovo.R.layout#sorted_actions_container}
     */
    private void init() {
        // Inflates with this as parent to get layout params but does not attach yet; it is added
        // only after the rows are filled in.
        View  fieldContainer = LayoutInflater.from(ctx).inflate(R.layout.sorted_actions_container, this, false);
        TextView textView=  (TextView)fieldContainer.findViewById(R.id.actions_title);
        if(associated)
            textView.setText(R.string.asociated_groups);
        else
            textView.setText(R.string.linked_groups);

        // Header clicks go to this class's onClick, which toggles the panel.
        fieldContainer.findViewById(R.id.actions_header).setOnClickListener(this);
        fieldUIContainer = (ViewGroup)fieldContainer.findViewById(R.id.actions_container);

        addLinkedGroupsFields();
        addView(fieldContainer);
    }

    /**
     * Expands the fields container.
     */
    private void setFieldsVisible() {
        fieldsVisible = true;
        AnimationUtil.expand(fieldUIContainer);
    }

    /**
     * This callback will be invoked when a view will be clicked.
     * Toggles the fields container when the header is clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        // Only the header id is handled. Each tap flips the panel between expanded and collapsed
        // based on fieldsVisible.
        switch (v.getId()) {
            case R.id.actions_header:
                if (fieldsVisible) {
                    setFieldsGone();
                    break;
                } else {
                    setFieldsVisible();
                    break;
                }
        }

    }

    /**
     * Must be called before a row is tapped, since the filter map and the bundle both read this
     * object.
     */
    public void setEntityObject(EntityObject entityObject) {
        this.entityObject = entityObject;
    }

    /**
     * Collapses the fields container.
     */
    public void setFieldsGone() {
        // Public so callers can collapse the panel themselves. It clears the flag so the next
        // header tap expands again.
        fieldsVisible = false;
        AnimationUtil.collapse(fieldUIContainer);
    }


}
