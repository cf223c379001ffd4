/*
 * Gson counterpart of CompanySettings: the same ten contact fields, filled from JSON and offered
 * through ICompanySettings getters, with no setters and no local dbId.
 */
package com.drarovo.sdk.data.gson;

import com.drarovo.sdk.data.interfaces.ICompanySettings;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GsonCompanySettings implements ICompanySettings {

    @Expose
    private String id;

    /**
     * company_name and primary_contact are the only JSON keys that differ from their field names;
     * every other field uses its own name as its key.
     */
    @Expose
    @SerializedName("company_name")
    private String companyName;

    @Expose
    private String phone;

    @Expose
    private String zip;

    @Expose
    private String address;

    @Expose
    private String email;

    @Expose
    private String city;

    @Expose
    private String state;

    @Expose
    @SerializedName("primary_contact")
    private String primaryContact;

    @Expose
    private String country;

    /**
     * Each getter returns what Gson set, so a key absent from the JSON leaves its field null.
     */
    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getCompanyName() {
        return companyName;
    }

    @Override
    public String getPhone() {
        return phone;
    }

    @Override
    public String getZip() {
        return zip;
    }

    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public String getCity() {
        return city;
    }

    @Override
    public String getState() {
        return state;
    }

    @Override
    public String getPrimaryContact() {
        return primaryContact;
    }

    @Override
    public String getCountry() {
        return country;
    }
}
