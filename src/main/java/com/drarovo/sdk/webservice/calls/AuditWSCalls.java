/*
 * Builds the audit web-service calls for listing, creating, updating, deleting and completing
 * audits. Each nested class has a static execute that builds the URL and any JSON body, creates an
 * instance holding the caller's callback, and passes both to the inherited execute with a new
 * ResponseListener bound to that instance. The overrides loadAsync and persistAsync supply the
 * storage side through StorageService, always using the listener's application context and the
 * listener itself. Only GetAudits reads audits from local storage; the other classes call
 * release() in loadAsync instead.
 */
package com.drarovo.sdk.webservice.calls;

import com.drarovo.data.exception.InvalidUserSessionException;
import com.drarovo.sdk.StorageService;
import com.drarovo.sdk.data.dao.Audit;
import com.drarovo.sdk.data.gson.GsonAudit;
import com.drarovo.sdk.data.gson.GsonAudits;
import com.drarovo.sdk.util.LogService;
import com.drarovo.sdk.webservice.ResponseListener;
import com.drarovo.sdk.webservice.WebserviceWrapper;
import com.drarovo.sdk.webservice.calls.callback.Callback;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Groups the audit calls as nested static classes; the interface declares no methods of its own.
 */
public interface AuditWSCalls {

/**
 * Retrieves audits, optionally filtered by entity.
 */
public static class GetAudits
        extends GeneralWSCall<GsonAudits, List<Audit>, JSONArray> {

    /**
     * Optional entity filter from execute; null means all audits. The same value picks the
     * StorageService overload in loadAsync and is passed to persistAuditsAsync.
     */
    private final String entityId;

    private GetAudits(Callback<List<Audit>> callback, String entityId) {
        // JSONArray.class matches the third type argument, so this call expects the response body
        // as a JSON array, unlike the other audit calls.
        super(callback, JSONArray.class);
        this.entityId = entityId;
    }

    public static void execute(boolean showProgress, String entity_id,
            Callback callback) {

        // With entity_id "42" the request is AUDITS + "?entity_id=42"; with null it is AUDITS
        // unchanged, and no body is sent.
        String request = WebserviceWrapper.AUDITS + (entity_id != null? "?entity_id=" + entity_id : "");
        // The raw GeneralWSCall and raw Callback parameter let a callback of any type through
        // without generic checks.
        GeneralWSCall call = new GetAudits(callback, entity_id);
        call.execute(showProgress,
                     0,
                     request,
                     null,
                     new ResponseListener<GsonAudits, JSONArray>(call) {
                     });

    }

    @Override
    protected void loadAsync() throws InvalidUserSessionException {
        // Chooses the loader overload that matches how the request was filtered, so local results
        // cover the same scope as the server request.
        if (entityId != null) {
            StorageService.loadAuditsAsync(getResponseListener().getApplicationContext(),
                                           entityId,
                                           getResponseListener());
        }
        else {
            StorageService.loadAuditsAsync(getResponseListener().getApplicationContext(),
                                           getResponseListener());
        }
    }

    @Override
    protected void persistAsync(GsonAudits responseObject) throws
            InvalidUserSessionException {
        // entityId is forwarded even when null, so storage receives the same filter the request
        // used.
        StorageService.persistAuditsAsync(getResponseListener().getApplicationContext(),
                                          responseObject,
                                          entityId,
                                          getResponseListener());
    }

}

public static class CreateAudit
        extends GeneralWSCall<GsonAudit, Audit, JSONObject> {

    private CreateAudit(Callback<Audit> callback) {
        super(callback, JSONObject.class);
    }

    public static void execute(boolean showProgress, Audit audit,
            Callback callback) {

        // Only these three audit fields form the body; with org.json, putting a null value removes
        // the key, so a null getter leaves that field out.
        JSONObject params = new JSONObject();
        try {
            params.put("entity_id", audit.getEntityId());
            params.put("name", audit.getName());
            params.put("comments", audit.getComments());
            
        } catch (JSONException e) {
            // A JSON failure is only logged; the request still goes out with whatever keys were
            // added before it.
            LogService.err("EXECUTE_PARAMS_ERROR",
                           e.getMessage(),
                           e);
        }

        GeneralWSCall call = new CreateAudit(callback);
        call.execute(showProgress,
                     1,
                     WebserviceWrapper.AUDITS,
                     params,
                     new ResponseListener<GsonAudit, JSONObject>(call) {
                     });

    }

    @Override
    protected void loadAsync() {
        // Data can never be retrieved from a local cache.
        release();
    }

    @Override
    protected void persistAsync(GsonAudit responseObject) throws
            InvalidUserSessionException {
        // Stores the audit the server returns, not the Audit object the caller passed in.
        StorageService.persistAuditAsync(getResponseListener().getApplicationContext(),
        								responseObject,
                                         getResponseListener());
    }

}

public static class UpdateAudit
        extends GeneralWSCall<GsonAudit, Audit, JSONObject> {

    private UpdateAudit(Callback<Audit> callback) {
        super(callback, JSONObject.class);
    }

    public static void execute(boolean showProgress, Audit audit,
            Callback callback) {

        // The body is always {"audit":{"status":"open"}}; apart from getId() for the URL, no field
        // of the passed audit is sent.
        JSONObject params = new JSONObject();

        JSONObject paramsAudit = new JSONObject();
        try {
           paramsAudit.put("status", "open");
            params.put("audit", paramsAudit);
        } catch (JSONException e) {
            LogService.err("EXECUTE_PARAMS_ERROR",
                           e.getMessage(),
                           e);
        }

        GeneralWSCall call = new UpdateAudit(callback);
        // getId() replaces the first "{{0}}" in the NEW_AUDIT template; the backslashes escape the
        // braces, which replaceFirst reads as regex syntax.
        call.execute(showProgress,
        	     2,
                     WebserviceWrapper.NEW_AUDIT.replaceFirst("\\{\\{0\\}\\}", audit.getId()),
                     params,
                     new ResponseListener<GsonAudit, JSONObject>(call) {
                     });

    }

    @Override
    protected void loadAsync() {
        // Data can never be retrieved from a local cache.
        release();
    }

    @Override
    protected void persistAsync(GsonAudit responseObject) throws
            InvalidUserSessionException {
        StorageService.persistAuditAsync(getResponseListener().getApplicationContext(),
        		responseObject,
                getResponseListener());
    }
}
    
public static class DeleteAudit
    extends GeneralWSCall<GsonAudit, Boolean, JSONObject> {
    
    private DeleteAudit(Callback<Boolean> callback) {
        super(callback, JSONObject.class);
    }
    
    public static void execute(boolean showProgress, String auditId, Callback callback) {
        
        // No body is sent; the audit id only fills the first "{{0}}" of the AUDIT template.
        GeneralWSCall call = new DeleteAudit(callback);
        call.execute(showProgress,
                     3,
                     WebserviceWrapper.AUDIT.replaceFirst("\\{\\{0\\}\\}", auditId),
                     null,
                     new ResponseListener<GsonAudit, JSONObject>(call) {
                     });
                 
           }
    
    @Override
    protected void loadAsync() {
        // Data can never be retrieved from a local cache.
        release();
    }
    
    @Override
    protected void persistAsync(GsonAudit responseObject) throws
                    InvalidUserSessionException {
       // The server's reply goes to deleteAuditAsync instead of a persist method, so removing the
       // local record works from that response.
       StorageService.deleteAuditAsync(getResponseListener().getApplicationContext(),
		responseObject,
        getResponseListener());
    }

}
    
    
public static class CompleteAudit
extends GeneralWSCall<GsonAudit, Audit, JSONObject> {

	private CompleteAudit(Callback<Audit> callback) {
	super(callback, JSONObject.class);
	}
	
	public static void execute(boolean showProgress, String auditId,
	Callback callback) {

	JSONObject params = new JSONObject();
	try {
		params.put("", "");
	} catch (JSONException e) {
		LogService.err("EXECUTE_PARAMS_ERROR",
		e.getMessage(),
		e);
	}
	
	GeneralWSCall call = new CompleteAudit(callback);
	// Only the audit id is taken from the caller; it fills the first "{{0}}" of the AUDIT_COMPLETE
	// template.
	call.execute(showProgress,
		2,
		WebserviceWrapper.AUDIT_COMPLETE.replaceFirst("\\{\\{0\\}\\}", auditId),
		params,
		new ResponseListener<GsonAudit, JSONObject>(call) {
		});
	}
	
	@Override
	protected void loadAsync() {
	// Data can never be retrieved from a local cache.
	release();
	}
	
	@Override
	protected void persistAsync(GsonAudit responseObject) throws
	InvalidUserSessionException {
	// Stores the returned audit through the same method CreateAudit and UpdateAudit use.
	StorageService.persistAuditAsync(getResponseListener().getApplicationContext(),
		responseObject,
		getResponseListener());
	}
}

}
