/*
 * Wraps two plan-option web service requests, each as a GeneralWSCall subclass built by its static
 * execute method, which creates the call and hands it a method code, a URL, an optional body and a
 * ResponseListener bound to that call. GetPlanOptions fetches a JSON array and turns it into a
 * list of PlanOption through DraroVoMapper. ApplyPlanOption sends a PUT with no body and reports
 * the server's success value. Neither keeps a local copy, so the load path reports no data, and
 * the persist path passes the parsed response on; both then release the call.
 */
package com.drarovo.sdk.webservice.calls;

import com.drarovo.data.exception.InvalidUserSessionException;
import com.drarovo.sdk.data.DraroVoMapper;
import com.drarovo.sdk.data.dto.PlanOption;
import com.drarovo.sdk.data.gson.GsonPlanOptions;
import com.drarovo.sdk.webservice.ResponseListener;
import com.drarovo.sdk.webservice.WebserviceWrapper;
import com.drarovo.sdk.webservice.calls.callback.Callback;
import com.drarovo.sdk.webservice.response.GsonSuccessResponse;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public interface PlanOptionsWSCalls {

    /**
     * GetPlanOptions Webservice call.
     */
    final class GetPlanOptions extends GeneralWSCall<GsonPlanOptions, List<PlanOption>, JSONArray> {

        /**
         * The constructor is private so instances only come from execute; JSONArray.class is
         * passed as the expected shape of the response.
         */
        private GetPlanOptions(Callback<List<PlanOption>> responseHandler) {
            super(responseHandler, JSONArray.class);
        }

        /**
         * Gets plan options for user.
         *
         * @param callback A callback with the result
         */
        public static void execute(boolean showProgress, Callback<List<PlanOption>> callback) {
            GetPlanOptions call = new GetPlanOptions(callback);
            // 0 = GET
            call.execute(showProgress, 0, WebserviceWrapper.PLAN_OPTIONS, null, new ResponseListener<GsonPlanOptions, JSONArray>(call) {});
        }

        /**
         * Nothing is stored, so this reports a failed load with no data and then releases the
         * call.
         */
        @Override
        protected void loadAsync() throws InvalidUserSessionException {
            // No caching currently
            getResponseListener().onLoad(false, null);
            release();
        }

        /**
         * Maps the parsed response to PlanOption objects and reports them as a successful load.
         */
        @Override
        protected void persistAsync(GsonPlanOptions gson) throws InvalidUserSessionException {
            // No caching currently
            List<PlanOption> result = DraroVoMapper.persistPlanOptions(gson);
            getResponseListener().onLoad(true, result);
            release();
        }
    }

    /**
     * ApplyPlanOption Webservice call.
     */
    final class ApplyPlanOption extends GeneralWSCall<GsonSuccessResponse, Boolean, JSONObject> {

        private ApplyPlanOption(Callback<Boolean> responseHandler) {
            super(responseHandler, JSONObject.class);
        }

        /**
         * Applies plan option, specified by id in URL.
         *
         * @param callback A callback with the result
         */
        public static void execute(boolean showProgress, String optionId, Callback<Boolean> callback) {
            // optionId replaces the first {{0}} in the URL template, and replaceFirst reads it as
            // a replacement string, so it must not be null, and a $ or backslash in it would be
            // taken as a group reference or an escape.
            ApplyPlanOption call = new ApplyPlanOption(callback);
            // 2 = PUT
            call.execute(showProgress, 2, WebserviceWrapper.PLAN_OPTIONS_APPLY.replaceFirst("\\{\\{0\\}\\}", optionId), null, new ResponseListener<GsonSuccessResponse, JSONObject>(call) {});
        }

        @Override
        protected void loadAsync() throws InvalidUserSessionException {
            // No caching currently
            getResponseListener().onLoad(false, null);
            release();
        }

        /**
         * Reports the response's success value as the Boolean result, notifying the listener
         * before releasing the call.
         */
        @Override
        protected void persistAsync(GsonSuccessResponse gson) throws InvalidUserSessionException {
            // No caching currently
            getResponseListener().onLoad(true, gson.getSuccess());
            release();
        }
    }
}
