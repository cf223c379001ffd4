/*
 * Fetches calendar objects for a date range, optionally narrowed by object id and by type id.
 * execute builds the query string and passes it to the inherited execute with a listener bound to
 * the new call. loadAsync reports that nothing was loaded locally and releases the call, so
 * results come only from the server, and persistAsync hands that response to
 * StorageService.persistCalendarAsync.
 */
package com.drarovo.sdk.webservice.calls;

import com.drarovo.data.exception.InvalidUserSessionException;
import com.drarovo.sdk.StorageService;
import com.drarovo.sdk.data.dto.CalendarObject;
import com.drarovo.sdk.data.dto.CalendarObjects;
import com.drarovo.sdk.webservice.ResponseListener;
import com.drarovo.sdk.webservice.WebserviceWrapper;
import com.drarovo.sdk.webservice.calls.callback.Callback;

import java.util.List;

import org.json.JSONObject;

public interface CalendarWSCalls {

public static class GetCalendarObjects extends
        GeneralWSCall<CalendarObjects, List<CalendarObject>, JSONObject> {

    private GetCalendarObjects(Callback<List<CalendarObject>> callback) {
        super(callback, JSONObject.class);
    }

    public static void execute(boolean showProgress, String startDate, String endDate, String objectId, String typeId,
            Callback<List<CalendarObject>> callback) {

		// Both dates are always appended, so callers must supply them. With start "s", end "e" and
		// objectId "7" the query is "?start_date=s&end_date=e&object_id=7".
		StringBuilder processedParams = new StringBuilder("?start_date=");
		processedParams.append(startDate);
		processedParams.append("&end_date=");
		processedParams.append(endDate);

		// Null and empty ids both leave their parameter out entirely.
		if (objectId != null && objectId.isEmpty() == false) {
			processedParams.append("&object_id=");
			processedParams.append(objectId);
		}

		if (typeId != null && typeId.isEmpty() == false) {
			// typeId is sent under the key "entityId".
			processedParams.append("&entityId=");
			processedParams.append(typeId);
		}

        GeneralWSCall call = new GetCalendarObjects(callback);

        call.execute(showProgress,
                     0,
                     WebserviceWrapper.GET_CALENDAR_OBJECTS + processedParams.toString(),
                     null,
                     new ResponseListener<CalendarObjects, JSONObject>(call) {
                     });
    }

    @Override
    protected void loadAsync() throws InvalidUserSessionException {
    	// Tells the listener no local data exists before releasing the call, since calendar data
    	// is not read from storage.
    	getResponseListener().onLoad(false, null);
    	release();
         
    }

    @Override
    protected void persistAsync(CalendarObjects responseObject) throws InvalidUserSessionException {

        // Stores the server response using the listener's application context.
        StorageService.persistCalendarAsync(getResponseListener().getApplicationContext(),
                                            responseObject,
                                            getResponseListener());
    }

}
}
