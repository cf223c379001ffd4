/*
 * Declares getters for a user account: ids, names, email and phone, untyped logo, plan option, API
 * token, timezone, provider, active flag, sign-in count and creation time.
 */
package com.drarovo.sdk.data.interfaces;

import java.io.Serializable;

public interface IUser extends Serializable {

    public String getId();

    public String getAccountId();

    public String getFirstName();

    public String getFullName();

    public String getLastName();

    public String getEmail();

    public String getPhone();

    public Object getLogo();

    public String getPlanOptionId();

    public String getApiToken();

    public String getTimezone();

    public String getProvider();

    public Boolean getIsActive();

    public Integer getSignInCount();

    /**
     * Creation time is a String here, not a Date as in IEntityObject.
     */
    public String getCreatedAt();

}
