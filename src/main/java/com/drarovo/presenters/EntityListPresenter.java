/*
 * Backs an entity list screen by turning search text, barcode, paging, parent references, saved
 * field filters and group filters into an EntityObjectsParams request, then handing it to
 * EntityObjectPresenter and passing the returned objects to the fragment's displayEntities. The
 * instance list methods share the public isloading flag: each sets it true before its request, and
 * the request's onLoadDone or onError sets it false. Static helpers wrap ApiWebService calls for
 * refreshing an entity definition, fetching group actions and polling group action processing.
 * Each helper adapts results into a small callback interface, and most show errors through
 * DialogFactory. Deletion runs through the same Callback pattern and updates the sliding
 * navigator's storage figure after success.
 */
package com.drarovo.presenters;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.drarovo.R;
import com.drarovo.data.exception.InvalidUserSessionException;
import com.drarovo.fragments.base.EntityListBaseFragment;
import com.drarovo.fragments.navigation.FragmentNavigationListener;
import com.drarovo.fragments.navigation.SlidingFragmentNavigator;
import com.drarovo.sdk.ApiWebService;
import com.drarovo.sdk.constants.CategoryFieldTypes;
import com.drarovo.sdk.data.dao.Entity;
import com.drarovo.sdk.data.dao.EntityObject;
import com.drarovo.sdk.data.dto.ReferenceId;
import com.drarovo.sdk.data.dto.ReferenceIds;
import com.drarovo.sdk.data.gson.GsonGroupActionList;
import com.drarovo.sdk.data.gson.GsonGroupActionProcesing;
import com.drarovo.sdk.util.LogService;
import com.drarovo.sdk.util.Utils;
import com.drarovo.sdk.webservice.calls.callback.Callback;
import com.drarovo.sdk.webservice.calls.requestparams.EntityObjectsParams;
import com.drarovo.ui.EntityManager;
import com.drarovo.ui.widgets.MaterialProgressFactory;
import com.drarovo.utils.CollectionUtils;
import com.drarovo.utils.DialogFactory;
import com.drarovo.utils.PermissionUtil;
import com.drarovo.utils.PersistentUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EntityListPresenter extends CommonPresenter {

	private static final String TAG = "EntityListPresenter";

	/**
	 * Activity taken from the fragment at construction; getContext returns it for reading saved
	 * filters and for dialogs and progress.
	 */
	private final Activity parent;
	private final EntityListBaseFragment entityListBaseFragment;
	private final String entityId;
	private final FragmentNavigationListener fragmentNavigator;

	/**
	 * True from the start of a list request until its onLoadDone or onError runs; being public,
	 * other code can read or reset it.
	 */
	public boolean isloading=false;

	/**
	 * Group filter map, may be null; the plain list call applies it after any saved field filters,
	 * while the filtered call either sets it as field filters or passes it on separately,
	 * depending on associatedGroup.
	 */
	private final HashMap<String,String> linkedGroupsFilter;
	private final boolean associatedGroup;


	public EntityListPresenter(EntityListBaseFragment eLFragment, FragmentNavigationListener fragmentNavigator, String eId, HashMap<String, String> groupEntityFilters, boolean associatedGroup) {
        this.parent = eLFragment.getActivity();
		this.fragmentNavigator = fragmentNavigator;
		this.entityId = eId;
		this.entityListBaseFragment = eLFragment;
		this.linkedGroupsFilter=groupEntityFilters;
		this.associatedGroup=associatedGroup;
	}
	
    /**
     * Reloads the first cached entity from the server, swaps it into the cached list by id and
     * rebuilds category field types from that list. If reading the cache throws
     * InvalidUserSessionException, entityGroup stays empty and the request is still made.
     */
    public static void callGetEntitiesWS(final Context context, final OnLoadEntitiesCallbacks callback){
		String entityGroup = "";
		try {
			entityGroup = EntityManager.getAllEntities().get(0).getId();
		} catch (InvalidUserSessionException e) {
			e.printStackTrace();
		}
		ApiWebService.Entities.executeGetEntity(true,entityGroup,new Callback<Entity>() {

			@Override
			public Context getApplicationContext() {
				return context;
			}

			@Override
			public void onError(String errorMessage, int errorCode) {
				DialogFactory.showError(getApplicationContext(), errorMessage);
			}

			@Override
			public void showProgress(boolean show) {
			}

			@Override
			public void onLoadDone(boolean success, Entity entity) {
				LogService.log(TAG, "Received list of entities : " + entity);
				if (entity != null && entity.getId() != null && !TextUtils.isEmpty(entity.getId())) {
					try {
						List<Entity> entities = EntityManager.getAllEntities();
						int index = -1;
						// The loop does not stop at a match, so with duplicate ids the last one
						// wins: cached ids "A" and "a" with incoming "A" give index 1.
						for (int i = 0; i < entities.size(); i++) {
							if (entities.get(i).getId().equalsIgnoreCase(entity.getId())) {
								index = i;
							}
						}
						// With no match the cached list is left as it is, but initEntityFields
						// still runs on it.
						if (index != -1) {
							entities.set(index, entity);
							EntityManager.setAllEntities(entities);
						}
						CategoryFieldTypes.initEntityFields(context, entities);
					} catch (InvalidUserSessionException e) {
						e.printStackTrace();
					}
				}
				// The callback runs after every load result, including a null entity, and receives
				// a freshly built list.
				List<Entity> categories = new ArrayList<>();
				if(callback!=null)
					callback.onEntitiesLoadDone(categories);
			}
		});

	}
    
    private Activity getContext() {
        return parent;
    }
    
	/**
	 * Builds a field list of the keyword followed by the entity's ordered list fields; a null
	 * keyword returns null instead of a list.
	 */
	private List<String> addJsonFieldsKey(String keyword) {

		if (keyword == null) {
			return null;
		}

		List<String> fields = new ArrayList<String>();
		fields.add(keyword);
		
		List<String> orderedIds = EntityManager.getOrderedListFields(entityId);
		if( !CollectionUtils.isNullOrEmpty(orderedIds) ){
			fields.addAll(orderedIds);
		}
		return fields;
	}
	
	/********************************
	 *
	 * 				GROUP LIST LOGIC
	 *
	 ********************************/
	
	public static interface OnGroupActionListCallback {
		/**
		 * Success path; when the request fails, onError is called with no message and no dialog is
		 * shown.
		 */
		void onGroupActionListLoadDone(GsonGroupActionList groups);
		void onError();
	}

	/**
	 * Only a success method exists here, because the adapter in getGroupActionListFromToolScreen
	 * shows errors itself.
	 */
	public static interface OnGroupActionListFromToolScreenCallback {
		void onGroupActionListFromToolsScreenLoadDone(GsonGroupActionList groups);
	}
	public static interface OnGroupActionProcessingReceived {
		void onGroupActionListProcessingReceived(GsonGroupActionProcesing processing);

	}

	/**
	 * Convenience overload that asks for group actions with no parent entity or parent id.
	 */
	public static void getGroupActionList(final Context context, String entityId, List<String> items, boolean allSelected, boolean isEmbedded, final OnGroupActionListCallback callback){
		getGroupActionList(context, entityId, null, null, items, allSelected, isEmbedded, callback);
	}

	/**
	 * Same request as getGroupActionList, but this variant shows a loading progress dialog and
	 * reports errors in a dialog instead of through the callback.
	 */
	public static void getGroupActionListFromToolScreen(final Context context, String entityId, String parentEntityId, String parentId, List<String> items, boolean allSelected, boolean isEmbedded, final OnGroupActionListFromToolScreenCallback callback){
		ApiWebService.Entities.executeGroupActionList(true, entityId,parentEntityId, parentId, items, isEmbedded, allSelected, new Callback<GsonGroupActionList>() {

			@Override
			public Context getApplicationContext() {
				return context;
			}

			@Override
			public void onError(String errorMessage, int errorCode) {
				DialogFactory.showError(getApplicationContext(), errorMessage);
			}

			@Override
			public void showProgress(boolean show) {
				if(show)
					MaterialProgressFactory.show(getApplicationContext(),getApplicationContext().getString(R.string.loading_));
				else
					MaterialProgressFactory.hide();
			}

			@Override
			public void onLoadDone(boolean success, GsonGroupActionList gsonGroupActionList) {
				if(callback!=null)
					callback.onGroupActionListFromToolsScreenLoadDone(gsonGroupActionList);
			}
		});
	}


	public static void getGroupActionProcessing( final Context context,    String processId, final OnGroupActionProcessingReceived callback){
		// A null processId returns at once and the callback is never invoked.
		if(processId==null)
			return;
		ApiWebService.Entities.executeGroupActionListProcessing(true, processId , new Callback<GsonGroupActionProcesing>() {

			@Override
			public Context getApplicationContext() {
				return context;
			}

			@Override
			public void onError(String errorMessage, int errorCode) {
				DialogFactory.showError(getApplicationContext(), errorMessage);
			}

			@Override
			public void showProgress(boolean show) {
		    			
			}

			@Override
			public void onLoadDone(boolean success, GsonGroupActionProcesing gsonGroupActionProcesing) {
				if(callback!=null){

					callback.onGroupActionListProcessingReceived(gsonGroupActionProcesing);
				}

			}
		});
	}
	
	/**
	 * No progress UI here; failures go only to callback.onError, so the caller decides how to
	 * report them.
	 */
	public  static void getGroupActionList(final Context context, String entityId,String entityParentId, String parentId, List<String> items, boolean allSelected, boolean isEmbedded, final OnGroupActionListCallback callback){
		ApiWebService.Entities.executeGroupActionList(true, entityId, entityParentId, parentId, items, isEmbedded, allSelected, new Callback<GsonGroupActionList>() {

			@Override
			public Context getApplicationContext() {
				return context;
			}

			@Override
			public void onError(String errorMessage, int errorCode) {
				if(callback!=null)
					callback.onError();
			}

			@Override
			public void showProgress(boolean show) {
			}

			@Override
			public void onLoadDone(boolean success, GsonGroupActionList gsonGroupActionList) {
				if(callback!=null)
					callback.onGroupActionListLoadDone(gsonGroupActionList);
			}
		});
	}
	
    /**
     * Plain list load. filter becomes the search term, or the barcode when barCodeChecked is set;
     * viewArchived is sent only if the user may view archived items of this entity.
     */
    public void callGetEntitiesObjectsWS(boolean isNeedQuery, String filter, boolean barCodeChecked, int startFrom, int limit, Object parent, boolean useFieldFilter, String ids, String listForField, boolean listForOptions, String embededField, String viewArchived){

		isloading=true;
    	EntityObjectsParams entityObjectsParams = new EntityObjectsParams();
        if (filter!=null && !filter.isEmpty()){
        	if(!barCodeChecked)
        		entityObjectsParams.setSearch(filter);
			else
				entityObjectsParams.setBarcode(filter);
        }
		if(!TextUtils.isEmpty(viewArchived)){
			if(PermissionUtil.canViewArchivedItems(entityId)){
				entityObjectsParams.setViewArchived(viewArchived);
			}
		}

		entityObjectsParams.setIsAssociatedGroupQuery(isNeedQuery);
		entityObjectsParams.setOffset(startFrom);
		entityObjectsParams.setListOptions(listForOptions);
		entityObjectsParams.setLimit(limit);
		entityObjectsParams.setListForField(listForField);

		// parent may be a ReferenceId, a ReferenceIds or a String id wrapped in a ReferenceId; any
		// other type adds no parent filter.
		if(parent!=null){
			if(parent instanceof ReferenceId){
				entityObjectsParams.setParentObjectIds((ReferenceId)parent);
			} else if(parent instanceof ReferenceIds){
				entityObjectsParams.setParentObjectIds((ReferenceIds)parent);
			} else if(parent instanceof String){
				entityObjectsParams.setParentObjectIds(new ReferenceId((String) parent));
			}
		}
		
		if(!TextUtils.isEmpty(ids)){
			// A bracketed list such as "[a, b]" loses its brackets and all whitespace, giving
			// "a,b"; text without both brackets, like "a, b", is sent unchanged.
			if(ids.contains("[") && ids.contains("]")){
				try{
					ids=ids.replace("[","");
					ids=ids.replace("]","");
					ids=ids.replaceAll("\\s","");
				}catch (Exception e){
					e.printStackTrace();
				}

			}
			entityObjectsParams.setIds(ids);
		}

        // Saved filters are stored under entityId plus "_fieldvalues" and parsed into a map;
        // entries whose value is null, empty or the text "null" are dropped, so {status=open,
        // type=null} becomes {status=open}.
        if (useFieldFilter) {
			String assetListFilter = PersistentUtil.getAssetListFilter(getContext(), entityId+"_fieldvalues");
			if (assetListFilter != null) {
				Map<String, String> pFilters = new HashMap<String, String>();

				Map<String, String> savedFilter = Utils.stringToMap(assetListFilter);
				if (savedFilter != null && !(savedFilter.isEmpty())) {
					Set<String> keys = savedFilter.keySet();
					Iterator<String> i = keys.iterator();
					while (i.hasNext()) {
						String s = i.next();
						if (savedFilter.get(s) != null) {
							String value = savedFilter.get(s);
							if (value != null && !value.isEmpty() && !value.equals("null")) {
								pFilters.put(s, value);
							}

						}
					}
					entityObjectsParams.setFieldFilters(pFilters);
				}
			}
		}

		// This runs after the saved-filter step, so when both exist setFieldFilters receives the
		// group map last.
		if(linkedGroupsFilter!=null){
			entityObjectsParams.setFieldFilters(linkedGroupsFilter);
		}

		// embededField chooses between a normal and an embedded list. On success MAKE_WS_CALL and
		// isloading are cleared and a non-null result is shown; on error only isloading is
		// cleared.
		EntityObjectPresenter.listNormalOrEmbeddedEntityObjects(getContext(), entityId, embededField, entityObjectsParams, null, new com.drarovo.presenters.CommonPresenter.OnLoadEntityObjectsCallback() {

            @Override
			public void onLoadDone(List<EntityObject> entities, boolean fromCloud) {
				entityListBaseFragment.MAKE_WS_CALL = false;
				  isloading=false;
                  if (entities!=null) {
                      if (startFrom == 0) {
                          entityListBaseFragment.displayEntities(entities);
                      } else {
                          entityListBaseFragment.displayEntities(entities);
                      }
                  }
              }

            @Override
            public void onError() {
				isloading=false;
            }
        });
	}
	
	
    /**
     * Filter-dialog list load: bCodeValue is the search or barcode text, valuesNameLabel the field
     * being sorted or filtered, and filterValue that field's value.
     */
    public void callGetFilteredEntitiesObjectsWS(boolean isSortAscending, boolean isSortDescending, boolean isPartialMatchChecked, String sortFields, String valuesNameLabel, boolean filterValuesEnabled, String bCodeValue, String filterValue, boolean barCodeIsChecked, int startFrom, int limit, Object parentId, boolean useFieldFilter, String ids, String listForField, boolean listForOptions, String viewArchived){

		isloading=true;
    	EntityObjectsParams entityObjectsParams = new EntityObjectsParams();
		if(!TextUtils.isEmpty(viewArchived)){
			if(PermissionUtil.canViewArchivedItems(entityId)){
				entityObjectsParams.setViewArchived(viewArchived);
			}
		}
    	
    	if (!TextUtils.isEmpty(bCodeValue)) {
			if (!barCodeIsChecked)
				if (!TextUtils.isEmpty(valuesNameLabel)) {
					entityObjectsParams.setSearch(bCodeValue);
				} else {
					entityObjectsParams.setSearch(bCodeValue);
				}
			else{
				if (!TextUtils.isEmpty(bCodeValue)) {
					if (!barCodeIsChecked)
						entityObjectsParams.setSearch(bCodeValue);
					else
						entityObjectsParams.setBarcode(bCodeValue);
				}
				if(TextUtils.isEmpty(valuesNameLabel)) {
					entityObjectsParams.setBarcode(bCodeValue);
				}
				// When barcode is checked, this last call decides: the value goes to search if
				// linkedGroupsFilter has entries, otherwise to barcode.
				if(!CollectionUtils.isNullOrEmpty(linkedGroupsFilter)){
					entityObjectsParams.setSearch(bCodeValue);
				}else {
					entityObjectsParams.setBarcode(bCodeValue);
				}
			}
		}

		if (!TextUtils.isEmpty(valuesNameLabel)) {
			// addJsonFieldsKey(null) returns null, so the fields parameter is set to null here.
			entityObjectsParams.setFields(addJsonFieldsKey(null));
			// Sort is "+label" for ascending and "-label" for descending, with ascending winning
			// if both flags are set; for label "name" ascending gives "+name", and neither flag
			// gives an empty sort.
			String sortPrefix = "";
			if (isSortAscending) {

				sortPrefix = "+";
				entityObjectsParams.setSort(sortPrefix+valuesNameLabel);
			}
			else if(isSortDescending) {
				sortPrefix = "-";
				entityObjectsParams.setSort(sortPrefix+valuesNameLabel);
			}
			else {
				entityObjectsParams.setSort(sortPrefix);
			}

			String matchMode = isPartialMatchChecked ? "partial" : "full";
			entityObjectsParams.setFieldMatch(matchMode);

			if (!TextUtils.isEmpty(filterValue)) {
				Map<String, String> queryParams = new HashMap<String, String>();
				queryParams.put(valuesNameLabel, filterValue);

				// A value containing a dot, such as "1.5", goes to field filters; one without,
				// such as "abc", goes to filter values.
				if (filterValue.contains(".")) {
					entityObjectsParams.setFieldFilters(queryParams);
				} else {
					entityObjectsParams.setFilterValues(queryParams);
				}
			}
		}

		entityObjectsParams.setListOptions(listForOptions);
		entityObjectsParams.setOffset(startFrom);
		entityObjectsParams.setLimit(limit);
		entityObjectsParams.setListForField(listForField);
    	
    	if(parentId!=null){
    		if(parentId instanceof ReferenceId){
    			entityObjectsParams.setParentObjectIds((ReferenceId)parentId);
    		}else if(parentId instanceof ReferenceIds){
    			entityObjectsParams.setParentObjectIds((ReferenceIds)parentId);
    		} else if(parentId instanceof String){
    			entityObjectsParams.setParentObjectIds(new ReferenceId((String) parentId));
    		}
    	}
    		
    	// ids is passed as given here; brackets are not stripped as in callGetEntitiesObjectsWS.
    	if(!TextUtils.isEmpty(ids)){
    		entityObjectsParams.setIds(ids);
    	}

    	if(useFieldFilter){
			String assetListFilter = PersistentUtil.getAssetListFilter(getContext(), entityId+"_fieldvalues");
			if(assetListFilter!=null){
				Map<String,String> pFilters = new HashMap<String,String>();

				Map<String, String> savedFilter = Utils.stringToMap(assetListFilter);
				if(savedFilter!=null && !(savedFilter.isEmpty())){
					Set<String> keys = savedFilter.keySet();
					Iterator<String> i = keys.iterator();
					while (i.hasNext()) {
						String s = i.next();
						if(savedFilter.get(s)!=null){
							String value = savedFilter.get(s);
							if (value != null && !value.isEmpty() && !value.equals("null")){
								pFilters.put(s, value);
							}

						}
					}
					entityObjectsParams.setFieldFilters(pFilters);
				} }
		}

		// Without an associated group, the group map becomes the field filters, and a set label
		// also replaces filter values with label mapped to bCodeValue, for example {name=ABC}.
		if(linkedGroupsFilter!=null && !associatedGroup){
			entityObjectsParams.setFieldFilters(linkedGroupsFilter);

			if(!TextUtils.isEmpty(valuesNameLabel)){
				Map<String, String> queryParams = new HashMap<String, String>();
				queryParams.put(valuesNameLabel,bCodeValue);
				entityObjectsParams.setFilterValues(queryParams);
			}

		}
		if(TextUtils.isEmpty(valuesNameLabel)) {
		}
			// For an associated group the group map travels as a separate argument instead of
			// inside the params.
			EntityObjectPresenter.getEntityObjectsFilterDialog(getContext(), entityId, entityObjectsParams, associatedGroup?linkedGroupsFilter:null, new com.drarovo.presenters.CommonPresenter.OnLoadEntityObjectsCallback() {

				@Override
				public void onError() {
					isloading = false;
				}

				@Override
				public void onLoadDone(List<EntityObject> entities, boolean fromCloud) {
					entityListBaseFragment.MAKE_WS_CALL = false;
					isloading = false;
					LogService.log(TAG, "received entities : " + entities);
					if (entities != null) {
						entityListBaseFragment.displayEntities(entities);
					}

				}
			});
	}
    
    /**
     * objectToDelete's id is passed before comment. fragmentNavigator must be a
     * SlidingFragmentNavigator, or the storage update cast throws.
     */
    public void deleteEntityObject(String comment, final   EntityObject objectToDelete, final String deletedObjName, final OnDeleteFunc delete) {
    	// The deletion callback acts only when deleted is true: it runs onDelete first and then
    	// refreshes available storage on the navigator.
    	ApiWebService.EntityObjects.executeDeleteEntityObject(true, objectToDelete.getId(), comment, new Callback<Boolean>() {
    		
    		@Override
			public Context getApplicationContext() {
				return getContext();
			}

			@Override
			public void onError(String errorMessage, int errorCode) {
				DialogFactory.showError(getContext(), errorMessage);
			}

			// The progress text is the delete prefix string, a space, and the deleted object's
			// name.
			@Override
			public void showProgress(boolean show) {
				if (show)
					MaterialProgressFactory.show(getContext(), getContext().getString(R.string.delete_entity_prefix) + " " + deletedObjName);
				else
					MaterialProgressFactory.hide();
			}

			@Override
			public void onLoadDone(boolean success,  Boolean deleted) {
				if(deleted) {

					delete.onDelete();
					((SlidingFragmentNavigator)fragmentNavigator).updateAvailableStorage();

				}

				 
			}
			
		});
	}
    
}
