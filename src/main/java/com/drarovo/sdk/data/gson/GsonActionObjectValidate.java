/*
 * Holds a validation result as a raw map and reads only redirect and success from it. Every
 * IActionObject method returns null whatever the map holds, so callers get no id, dates or field
 * values from this type.
 */
package com.drarovo.sdk.data.gson;

import com.drarovo.sdk.data.interfaces.IActionObject;

import java.util.Date;
import java.util.HashMap;

public class GsonActionObjectValidate extends HashMap<String, Object> implements IActionObject {

    public GsonActionObjectValidate() {
    }

    public String getRedirect() {
        if (this.get("redirect") != null) {
            return this.get("redirect").toString();
        } else {
            return null;
        }
    }

    /**
     * Same rule as GsonActionObject.getCanBeDeleted: an absent or non-Boolean success value yields
     * false instead of throwing.
     */
    public Boolean getSuccess() {
        if (this.get("success") != null) {
            try {
                return (Boolean) this.get("success");
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public Date getCreatedAt() {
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
    public String getId() {
        return null;
    }

    @Override
    public Object getReturned() {
        return null;
    }

    @Override
    public Date getUpdatedAt() {
        return null;
    }
}
