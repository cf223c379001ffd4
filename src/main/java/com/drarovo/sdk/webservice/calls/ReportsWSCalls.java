package com.drarovo.sdk.webservice.calls;

import com.drarovo.data.exception.InvalidUserSessionException;
import com.drarovo.sdk.data.DraroVoMapper;
import com.drarovo.sdk.data.dto.Report;
import com.drarovo.sdk.data.dto.ReportFields;
import com.drarovo.sdk.data.dto.ReportGenerate;
import com.drarovo.sdk.data.gson.GsonReport;
import com.drarovo.sdk.data.gson.GsonReports;
import com.drarovo.sdk.util.LogService;
import com.drarovo.sdk.webservice.ResponseListener;
import com.drarovo.sdk.webservice.WebserviceWrapper;
import com.drarovo.sdk.webservice.calls.callback.Callback;
import com.drarovo.sdk.webservice.json.JsonUtil;
import com.drarovo.sdk.webservice.response.GsonMessageResponse;
import com.drarovo.sdk.webservice.response.GsonSuccessResponse;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public interface ReportsWSCalls {

    /**
     * UpdateReport Webservice call.
     */
    class UpdateReport extends GeneralWSCall<GsonReport, Report, JSONObject> {

        private UpdateReport(Callback<Report> responseHandler) {
            super(responseHandler, JSONObject.class);
        }

        /**
         * Updates a report, specified by ID in url.
         *
         * @param reportId Report identifier (id or uuid).
         * @param report Report definition.
         * @param callback A callback with the result
         */
        public static void execute(boolean showProgress, String reportId, Report report, Callback<Report> callback) {
            UpdateReport call = new UpdateReport(callback);
            JSONObject jsonObject = null;
            try {
                String json = JsonUtil.objectToJson(report, Report.class);
                jsonObject = new JSONObject(json);
            } catch (JSONException ex) {
                LogService.err("EXECUTE_PARAMS_ERROR", ex.getMessage(), ex);
            }
            // 2 = PUT
            call.execute(showProgress, 2, WebserviceWrapper.REPORT.replaceFirst("\\{\\{0\\}\\}", reportId), jsonObject, new ResponseListener<GsonReport, JSONObject>(call) {});
        }

        @Override
        protected void loadAsync() throws InvalidUserSessionException {
            // No caching currently
            getResponseListener().onLoad(false, null);
            release();
        }

        @Override
        protected void persistAsync(GsonReport gson) throws InvalidUserSessionException {
            // No caching currently
            getResponseListener().onLoad(true, gson);
            release();
        }
    }

    /**
     * DeleteReport Webservice call.
     */
    class DeleteReport extends GeneralWSCall<GsonReport, Report, JSONObject> {

        private DeleteReport(Callback<Report> responseHandler) {
            super(responseHandler, JSONObject.class);
        }

        /**
         * Deletes a report, specified by ID in url.
         *
         * @param reportId Report identifier (id or uuid).
         * @param callback A callback with the result
         */
        public static void execute(boolean showProgress, String reportId, Callback<Report> callback) {
            DeleteReport call = new DeleteReport(callback);
            // 3 = DELETE
            call.execute(showProgress, 3, WebserviceWrapper.REPORT.replaceFirst("\\{\\{0\\}\\}", reportId), null, new ResponseListener<GsonReport, JSONObject>(call) {});
        }

        @Override
        protected void loadAsync() throws InvalidUserSessionException {
            // No caching currently
            getResponseListener().onLoad(false, null);
            release();
        }

        @Override
        protected void persistAsync(GsonReport gson) throws InvalidUserSessionException {
            // No caching currently
            getResponseListener().onLoad(true, gson);
            release();
        }
    }

    /**
     * CreateReport Webservice call.
     */
    class CreateReport extends GeneralWSCall<GsonReport, Report, JSONObject> {

        private CreateReport(Callback<Report> responseHandler) {
            super(responseHandler, JSONObject.class);
        }

        /**
         * Creates a report.
         *
         * @param reportType Report type.
         * @param report Report definition.
         * @param callback A callback with the result
         */
        public static void execute(boolean showProgress, String reportType, Report report, Callback<Report> callback) {
            CreateReport call = new CreateReport(callback);
            JSONObject jsonObject = null;
            try {
                String json = JsonUtil.objectToJson(report, Report.class);
                jsonObject = new JSONObject(json);
            } catch (JSONException ex) {
                LogService.err("EXECUTE_PARAMS_ERROR", ex.getMessage(), ex);
            }
            // 1 = POST
            call.execute(showProgress, 1, WebserviceWrapper.REPORT_CREATE.replaceFirst("\\{\\{0\\}\\}", reportType), jsonObject, new ResponseListener<GsonReport, JSONObject>(call) {});
        }

        @Override
        protected void loadAsync() throws InvalidUserSessionException {
            // No caching currently
            getResponseListener().onLoad(false, null);
            release();
        }

        @Override
        protected void persistAsync(GsonReport gson) throws InvalidUserSessionException {
            // No caching currently
            getResponseListener().onLoad(true, gson);
            release();
        }
    }

    /**
     * DeleteGeneratedReport Webservice call.
     */
    class DeleteGeneratedReport extends GeneralWSCall<GsonSuccessResponse, Boolean, JSONObject> {

        private DeleteGeneratedReport(Callback<Boolean> responseHandler) {
            super(responseHandler, JSONObject.class);
        }

        /**
         * Delete a previously generated report.
         *
         * @param reportId Report identifier (id or uuid).
         * @param callback A callback with the result
         */
        public static void execute(boolean showProgress, String reportId, Callback<Boolean> callback) {
            DeleteGeneratedReport call = new DeleteGeneratedReport(callback);
            // 3 = DELETE
            call.execute(showProgress, 3, WebserviceWrapper.REPORT_DELETE_GENERATED.replaceFirst("\\{\\{0\\}\\}", reportId), null, new ResponseListener<GsonSuccessResponse, JSONObject>(call) {});
        }

        @Override
        protected void loadAsync() throws InvalidUserSessionException {
            // No caching currently
            getResponseListener().onLoad(false, null);
            release();
        }

        @Override
        protected void persistAsync(GsonSuccessResponse gson) throws InvalidUserSessionException {
            // No caching currently
            getResponseListener().onLoad(true, gson != null ? gson.getOk() : false);
            release();
        }
    }

    /**
     * GenerateReport Webservice call.
     */
    class GenerateReport extends GeneralWSCall<GsonMessageResponse, ReportGenerate, JSONObject> {

        private GenerateReport(Callback<ReportGenerate> responseHandler) {
            super(responseHandler, JSONObject.class);
        }

        /**
         * Generates a report, specified by ID.
         *
         * @param reportId Report identifier (id or uuid).
         * @param callback A callback with the result
         */
        public static void execute(boolean showProgress, String reportId, Callback<ReportGenerate> callback) {
            GenerateReport call = new GenerateReport(callback);
            // 0 = GET
            call.execute(showProgress, 0, WebserviceWrapper.REPORT.replaceFirst("\\{\\{0\\}\\}", reportId), null, new ResponseListener<GsonMessageResponse, JSONObject>(call) {});
        }

        @Override
        protected void loadAsync() throws InvalidUserSessionException {
            // No caching currently
            getResponseListener().onLoad(false, null);
            release();
        }

        @Override
        protected void persistAsync(GsonMessageResponse gson) throws InvalidUserSessionException {
            // No caching currently
            getResponseListener().onLoad(true, gson != null ? new ReportGenerate(gson.getMessage(), gson.getFile_url()) : null);
            release();
        }
    }

    /**
     * GetReport Webservice call.
     */
    class GetReport extends GeneralWSCall<Report, Report, JSONObject> {

        private GetReport(Callback<Report> responseHandler) {
            super(responseHandler, JSONObject.class);
        }

        /**
         * Gets info about a report, specified by ID in url.
         *
         * @param reportId Report identifier (id or uuid).
         * @param callback A callback with the result
         */
        public static void execute(boolean showProgress, String reportId, Callback<Report> callback) {
            GetReport call = new GetReport(callback);
            // 0 = GET
            call.execute(showProgress, 0, WebserviceWrapper.REPORT_EDIT.replaceFirst("\\{\\{0\\}\\}", reportId), null, new ResponseListener<Report, JSONObject>(call) {});
        }

        @Override
        protected void loadAsync() throws InvalidUserSessionException {
            // No caching currently
            getResponseListener().onLoad(false, null);
            release();
        }

        @Override
        protected void persistAsync(Report report) throws InvalidUserSessionException {
            // No caching currently
            getResponseListener().onLoad(true, report);
            release();
        }
    }

    /**
     * GetReports Webservice call.
     */
    class GetReports extends GeneralWSCall<GsonReports, List<Report>, JSONArray> {

        private GetReports(Callback<List<Report>> responseHandler) {
            super(responseHandler, JSONArray.class);
        }

        /**
         * Gets Reports for the logged in user, optionally filtered by report type.
         *
         * @param callback A callback with the result
         */
        public static void execute(boolean showProgress, String reportType, Callback<List<Report>> callback) {
            GetReports call = new GetReports(callback);
            // 0 = GET
            call.execute(showProgress, 0, WebserviceWrapper.REPORTS + (reportType!=null?"?report_type=" + reportType : ""), null, new ResponseListener<GsonReports, JSONArray>(call) {});
        }

        @Override
        protected void loadAsync() throws InvalidUserSessionException {
            // No caching currently
            getResponseListener().onLoad(false, null);
            release();
        }

        @Override
        protected void persistAsync(GsonReports gson) throws InvalidUserSessionException {
            // No caching currently
            getResponseListener().onLoad(true, DraroVoMapper.persistReports(gson));
            release();
        }
    }

    /**
     * GetReportFields Webservice call.
     */
    class GetReportFields extends GeneralWSCall<ReportFields, ReportFields, JSONObject> {

        private GetReportFields(Callback<ReportFields> responseHandler) {
            super(responseHandler, JSONObject.class);
        }

        /**
         * Gets Fields which can be included in a report of specified type.
         *
         * @param reportType Report type.
         * @param entityId Entity id (id or uuid). Optional.
         * @param entityActionId Entity action id. Optional.
         * @param callback A callback with the result
         */
        public static void execute(boolean showProgress, String reportType, String entityId, String entityActionId, Callback<ReportFields> callback) {
            GetReportFields call = new GetReportFields(callback);
            String url = WebserviceWrapper.REPORT_FIELDS + "?report_type=" + (reportType == null ? "" : reportType);
            if (entityId != null) url += "&entity_id="+entityId;
            if (entityActionId != null) {
                url += "&entity_action_id="+entityActionId;
            }
            // 0 = GET
            call.execute(showProgress, 0, url, null, new ResponseListener<ReportFields, JSONObject>(call) {});
        }

        @Override
        protected void loadAsync() throws InvalidUserSessionException {
            // No caching currently
            getResponseListener().onLoad(false, null);
            release();
        }

        @Override
        protected void persistAsync(ReportFields gson) throws InvalidUserSessionException {
            // No caching currently
            getResponseListener().onLoad(true, gson);
            release();
        }
    }
}
