/*
 * Builds the entity web-service calls: the full entity list, a single entity, and an entity's
 * group-action list and its processing status. GetEntities and GetEntity read entities through
 * StorageService in loadAsync and store the server response in persistAsync, both using the
 * listener's application context. The two group-action calls keep nothing locally: loadAsync is
 * empty and persistAsync passes the parsed response to the listener's onLoadDone and turns off
 * progress. Every execute creates the call with the caller's callback and passes a new
 * ResponseListener bound to it.
 */
package com.drarovo.sdk.webservice.calls;

import android.text.TextUtils;

import com.drarovo.data.exception.InvalidUserSessionException;
import com.drarovo.sdk.StorageService;
import com.drarovo.sdk.data.dao.Entity;
import com.drarovo.sdk.data.gson.GsonEntities;
import com.drarovo.sdk.data.gson.GsonEntity;
import com.drarovo.sdk.data.gson.GsonGroupActionList;
import com.drarovo.sdk.data.gson.GsonGroupActionProcesing;
import com.drarovo.sdk.util.LogService;
import com.drarovo.sdk.webservice.ResponseListener;
import com.drarovo.sdk.webservice.WebserviceWrapper;
import com.drarovo.sdk.webservice.calls.callback.Callback;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public interface EntityWSCalls {

/**
 * Implements a web service to retrieve the collection of Entities.
 */
public static class GetEntities
        extends GeneralWSCall<GsonEntities, List<Entity>, JSONArray> {

    private GetEntities(Callback<List<Entity>> callback) {
        // JSONArray.class matches the third type argument, so the entity list is parsed from a
        // JSON array.
        super(callback, JSONArray.class);
    }

    /**
     * Get list of entities.
     *
     * @param callback  receives the entities
     */
    public static void execute(boolean showProgress, Callback callback) {

        GeneralWSCall call = new GetEntities(callback);
        // The silent-error flag is set on the call before execute; GetGroupActionListProcessing
        // does the same.
        call.setSilentError(true);
        call.execute(showProgress,
                     0,
                     WebserviceWrapper.ENTITIES,
                     null,
                     new ResponseListener<GsonEntities, JSONArray>(call) {
                     });

    }

    @Override
    protected void loadAsync() throws InvalidUserSessionException {
        // Reads the stored entity collection and reports it through the same listener that later
        // receives the server result.
        StorageService.loadEntitiesAsync(getResponseListener().getApplicationContext(),
                getResponseListener());
    }

    @Override
    protected void persistAsync(GsonEntities responseObject) throws
            InvalidUserSessionException {
        StorageService.persistEntitiesAsync(getResponseListener().getApplicationContext(),
                                            responseObject,
                                            getResponseListener());
    }

}

/**
 * Implements a web service to find an Entity by their unique identifier.
 */
public static class GetEntity
        extends GeneralWSCall<GsonEntity, Entity, JSONObject> {

    /**
     * Kept so loadAsync can look up the stored entity with the same id the URL was built from.
     */
    private final String entityId;

    private GetEntity(Callback<Entity> callback, String entityId) {
        super(callback, JSONObject.class);

        this.entityId = entityId;
    }

    /**
     * Get entity by id.
     *
     * @param entityId The unique identifier of the Entity.
     * @param callback receives the entity
     */
    public static void execute(boolean showProgress, String entityId, Callback callback) {

        GeneralWSCall call = new GetEntity(callback, entityId);
        // The entity id replaces the first "{{0}}" of the ENTITY template; no body is sent.
        call.execute(showProgress,
                     0,
                     WebserviceWrapper.ENTITY.replaceFirst("\\{\\{0\\}\\}", entityId),
                     null,
                     new ResponseListener<GsonEntity, JSONObject>(call) {
                     });

    }

    @Override
    protected void loadAsync()
            throws InvalidUserSessionException {
        StorageService.loadEntityAsync(getResponseListener().getApplicationContext(),entityId, getResponseListener());

    }

    @Override
    protected void persistAsync(GsonEntity responseObject)
            throws InvalidUserSessionException {
        // Stores the single entity the server returns.
        StorageService.persistEntityAsync(getResponseListener().getApplicationContext(),
                                          responseObject,
                                          getResponseListener());
    }

}

public static class GetGroupActionList
        extends GeneralWSCall<GsonGroupActionList, GsonGroupActionList, JSONArray> {

	private GetGroupActionList(Callback<GsonGroupActionList> callback) {
		super(callback, JSONArray.class);
	}
	
	public static void execute(boolean showProgress, String entityId, String entityEmbedId, String parentObjectId,
			List<String> objectIds, boolean fromObjectScreen, boolean returnActions, 
			Callback<GsonGroupActionList> callback) {
		// Body shape: {"return_actions", "object_ids" as an array, optional "entity_embed_id" and
		// "parent_object_id", "from_object_screen"}; the two booleans are always sent.
		JSONObject params = new JSONObject();
        try {
            params.put("return_actions", returnActions);
            params.put("object_ids", new JSONArray(objectIds));
            // TextUtils.isEmpty treats null and "" alike, so either leaves the key out.
            if (!TextUtils.isEmpty(entityEmbedId)) {
            	params.put("entity_embed_id", entityEmbedId);
            	
            }
            if (!TextUtils.isEmpty(parentObjectId)) {
            	params.put("parent_object_id", parentObjectId);
			}
            params.put("from_object_screen", fromObjectScreen);
          } catch (JSONException e) {
              // A JSON failure is only logged, without the exception object, and the request is
              // still sent with the keys added so far.
              LogService.err("Asset Panda SDK",
                      "Errory while adding parameters to group list Ws call " + e.getMessage());
          }
		
		GeneralWSCall call = new GetGroupActionList(callback);
		// The entity id fills the first "{{0}}" of GROUP_ACTION_LIST, while the other inputs
		// travel in the body.
		call.execute(showProgress,
				 1,
				 WebserviceWrapper.GROUP_ACTION_LIST.replaceFirst("\\{\\{0\\}\\}", entityId),
				 params,
				 new ResponseListener<GsonGroupActionList, JSONArray>(call) {
				 });
	}
	
	@Override
    protected void loadAsync() {
    }
	
	@Override
    protected void persistAsync(GsonGroupActionList responseObject) throws
            InvalidUserSessionException {
		// Uses onLoadDone rather than the onLoad used by the embedded-object calls; the response
		// is not stored.
		getResponseListener().onLoadDone(true, responseObject);
		getResponseListener().showProgress(false);
    }
}



public static class GetGroupActionListProcessing
        extends GeneralWSCall<GsonGroupActionProcesing, GsonGroupActionProcesing, JSONObject> {

	private final String entityId;
	
	private GetGroupActionListProcessing(Callback<GsonGroupActionProcesing> callback, String entityId) {
		super(callback, JSONObject.class);
		this.entityId = entityId;
	}
	
	/**
	 * The callback comes before entityId here, unlike the other execute methods in this file.
	 */
	public static void execute(boolean showProgress, Callback<GsonGroupActionProcesing> callback, String entityId) {
		
		GeneralWSCall call = new GetGroupActionListProcessing(callback, entityId );
		call.setSilentError(true);
		// No body is sent; the entity id fills the first "{{0}}" of ENTIITIES_PROCESSING.
		call.execute(showProgress,
				 0,
				 WebserviceWrapper.ENTIITIES_PROCESSING.replaceFirst("\\{\\{0\\}\\}", entityId),
				 null,
				 new ResponseListener<GsonGroupActionProcesing, JSONObject>(call) {
				 });
	}
	
	@Override
    protected void loadAsync() {
    }
	
	
	@Override
    protected void persistAsync(GsonGroupActionProcesing responseObject) throws
            InvalidUserSessionException {
		// The processing status goes straight to the listener through onLoadDone, and progress is
		// then turned off.
		getResponseListener().onLoadDone(true, responseObject);
		getResponseListener().showProgress(false);
    }
}

}
