package com.drarovo.sdk.data.gson;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * Error body: {"code": int, "message": text, "errors": [{key: [text, ...]}]}. errors starts empty,
 * so a body without the key gives an empty list.
 */
public class GsonErrors {

    @Expose
    private int code;

    @Expose
    private String message;

    @Expose
    private List<GsonError> errors = new ArrayList<GsonError>();

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<GsonError> getErrors() {
        return errors;
    }
}
