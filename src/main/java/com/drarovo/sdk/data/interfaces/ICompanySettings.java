/*
 * Declares string getters for company settings: id, name, primary contact, phone, email, and the
 * address split into street, city, state, zip and country.
 */
package com.drarovo.sdk.data.interfaces;

import java.io.Serializable;

public interface ICompanySettings extends Serializable {
    public String getId();

    public String getCompanyName();

    public String getPhone();

    public String getZip();

    public String getAddress();

    public String getEmail();

    public String getCity();

    public String getState();

    public String getPrimaryContact();

    public String getCountry();
}
