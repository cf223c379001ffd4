package com.drarovo.sdk.webservice.datakit.rest;

import com.drarovo.sdk.data.gson.GsonErrors;
import com.drarovo.sdk.util.LogService;
import com.drarovo.sdk.webservice.json.JsonUtil;

import retrofit2.Response;

public class ErrorUtils {

    /**
     * Reads the error body, {"code":..,"message":..,"errors":[{"key":["text"]}]}. The body can be
     * read only once. Returns null when there is no response or the body can't be parsed.
     */
    public static GsonErrors parseError(Response<?> response) {
        try {
            return JsonUtil.fromJson(response.errorBody().string(), GsonErrors.class);
        } catch (Exception e) {
            LogService.err(ErrorUtils.class.getSimpleName(), e.getMessage(), e);
            return null;
        }
    }
}
