/*
 * Carries the outcome of validating an action object: either a success flag or a redirect target,
 * each set by its own constructor while the other stays null. Every IActionObject getter returns
 * null, because it holds no record data.
 */
package com.drarovo.sdk.data.dao;

import com.drarovo.sdk.data.interfaces.IActionObject;

import java.util.Date;

public class ActionObjectValidate implements IActionObject {

    private Boolean isSuccess;
    private String redirect;
    public ActionObjectValidate(Boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public ActionObjectValidate(String redirect) {
        this.redirect = redirect;
    }

    public String getRedirect() {
        return this.redirect;
    }
    @Override
    public String getId() {
        return null;
    }

    @Override
    public Object getEntityAction() {
        return null;
    }

    @Override
    public Object getFieldValue(String fieldName) {
        return null;
    }

    @Override
    public Object getReturned() {
        return null;
    }

    @Override
    public Date getCreatedAt() {
        return null;
    }

    @Override
    public Date getUpdatedAt() {
        return null;
    }

    public Boolean getSuccess() {
        return isSuccess;
    }

    /**
     * Prints only the success flag, so an instance built with a redirect shows isSuccess=null.
     */
    @Override
    public String toString() {
        return "ActionObjectValidate{" +
                "isSuccess=" + isSuccess +
                '}';
    }
}
