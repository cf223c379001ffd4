/*
 * Turns a failed network response, or a raw JSON error body, into a readable error message. The
 * VolleyError path logs the error, parses the response body through ErrorUtils into GsonErrors,
 * and appends every string from every error entry's key lists to the top-level message. The string
 * path does the same without the top-level message. Parse failures are logged and not rethrown, so
 * both methods return a value instead of failing.
 */
package com.drarovo.sdk.webservice;

import com.drarovo.sdk.data.gson.GsonError;
import com.drarovo.sdk.data.gson.GsonErrors;
import com.drarovo.sdk.exception.VolleyError;
import com.drarovo.sdk.util.LogService;
import com.drarovo.sdk.webservice.datakit.rest.ErrorUtils;
import com.drarovo.sdk.webservice.json.JsonUtil;

import java.util.Collection;
import java.util.List;

public final class ErrorParser {
    public static final int ERROR_CODE_UPDATE_APP = 6;

    public static class ErrorResponse {
        public int errorCode;
        public String description;
        public String errorMessage;
    }

    public class NetworkEawResponse {

    }

    public static ErrorResponse buildErrorMessage(VolleyError error) {
        LogService.err(ErrorParser.class.getSimpleName(), error.getMessage(), error);

        // These defaults remain if parsing throws or yields null, which leads to the fallback
        // below.
        String errorMessage = "";
        int errorCode = 0;

        try {
            GsonErrors responseError = ErrorUtils.parseError(error.networkResponse);

            if (null != responseError) {
                errorCode = responseError.getCode();
                errorMessage = responseError.getMessage() != null ? responseError.getMessage() : "";

                // Each GsonError is walked as a map from key to a list of strings, and each string
                // is followed by a newline. For example, message "m" with errors
                // [{"base":["a","b"]}] gives "ma\nb\n".
                if (responseError.getErrors() != null && !responseError.getErrors().isEmpty()) {
                    for (GsonError gsonError : responseError.getErrors()) {
                        for (String key : gsonError.keySet()) {
                            List<String> list = gsonError.get(key);

                            if (null != list) {
                                for (String s : list) {
                                    errorMessage += s + "\n";
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogService.err(ErrorParser.class.getSimpleName(), e.getMessage(),e);
        }

        ErrorResponse response = new ErrorResponse();
        response.errorCode = errorCode;

        // With nothing gathered, the code is forced to 500 even if the server sent one. That
        // happens when the parse failed, when it gave null, or when the message and all lists were
        // empty.
        if (errorMessage.isEmpty()) {
            response.errorCode = 500;
            response.errorMessage = "Internal Server Error";
        } else {
            response.errorMessage = errorMessage;
        }

        return response;
    }

    /**
     * Returns an empty GsonErrors when the body is null or when JsonUtil throws; otherwise it
     * returns whatever fromJson produced.
     */
    public static GsonErrors getGsonErrors(String gsonBody) {
        GsonErrors gsonErrors = new GsonErrors();
        if (gsonBody != null) {
            try {
                gsonErrors = JsonUtil.fromJson(gsonBody, GsonErrors.class);
            } catch (Exception e) {
                LogService.err(ErrorParser.class.getSimpleName(), e.getMessage(), e);
            }
        }
        return gsonErrors;
    }

    public static boolean isNullOrEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * Only the per-key strings are joined, each followed by a newline, and the top-level message
     * is not included. An exception partway through stops the loop, and the text gathered up to
     * that point is returned, which is an empty string if the parse itself failed.
     */
    public static String buildErrorMessage(String json) {
        GsonErrors gsonErrors;
        String errorMessage = "";

        try {
            gsonErrors = JsonUtil.fromJson(json, GsonErrors.class);

            LogService.err("ERROR", gsonErrors.toString());
            for (GsonError gsonError : gsonErrors.getErrors()) {
                for (String key : gsonError.keySet()) {
                    List<String> list = gsonError.get(key);

                    for (String s : list) {
                        errorMessage += s + "\n";
                    }
                }
            }
        } catch (Exception e) {
            LogService.err(ErrorParser.class.getSimpleName(), e.getMessage(),e);
        }

        return null != errorMessage ? errorMessage : "Internal Server Error";
    }
}
