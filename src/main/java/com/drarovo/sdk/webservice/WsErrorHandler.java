/*
 * Wraps a locally detected failure, such as NO_INTERNET_ERR or JSON_PARSE_ERR, in a VolleyError
 * that carries a generated JSON error body. The error then reaches callers through the same
 * response-body path as a server error.
 */
package com.drarovo.sdk.webservice;

import com.drarovo.sdk.exception.VolleyError;

import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.ResponseBody;

import retrofit2.Response;

class WsErrorHandler {

    /**
     * Error code for internet failure.
     */
    public static final int NO_INTERNET_ERR = 6550;

    /**
     * Error code for invalid received format.
     */
    public static final int JSON_PARSE_ERR = 6551;


    private static VolleyError getCustomVolleyError(int code, String originalMessage, String title) {

        // JSONObject.quote escapes the values, and String.valueOf turns a null message into
        // "null". For code 6550, message "x" and no title, this gives { "errors":
        // [{"base":["x"]}],"code": 6550 }.
        String generatedJSON = "{ \"errors\": [{\"base\":[" + JSONObject.quote(String.valueOf(originalMessage)) + "]}]," + (title != null ? "\"title\": " + JSONObject.quote(title) + "," : "") + "\"code\": " + code + " }";

        // Retrofit's Response.error needs a non-successful raw response, so the status is always
        // 400. The real code travels only in the body, and the localhost request exists only
        // because okhttp's builder requires a request.
        Response rawResponse = Response.error(ResponseBody.create(MediaType.parse("application/json; charset=utf-8"), generatedJSON),
                new okhttp3.Response.Builder().code(400).message(generatedJSON).protocol(Protocol.HTTP_1_1).request(new Request.Builder().url("http://localhost/").build()).build());
        return new VolleyError(rawResponse);
    }

    public static VolleyError getCustomVolleyError(int code, String originalMessage) {
        return getCustomVolleyError(code, originalMessage, null);
    }
}
