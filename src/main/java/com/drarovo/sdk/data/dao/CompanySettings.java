/*
 * Holds a company's contact details, readable through the ICompanySettings getters and filled
 * through the setters one field at a time. No setter checks or changes its value, so any field
 * stays null until it is set. Alongside the string id it carries dbId, a Long kept as the local
 * key.
 */
package com.drarovo.sdk.data.dao;

import com.drarovo.sdk.data.interfaces.ICompanySettings;

/**
 * Company contact details. dbId is the local key, separate from the string id.
 */
public class CompanySettings implements ICompanySettings {

    /**
     * Boxed, so it stays null until setDbId is called; nothing else in this class assigns it.
     */
    private Long dbId;

    private String id;

    private String companyName;

    private String phone;

    private String zip;

    private String address;

    private String email;

    private String city;

    private String state;

    private String primaryContact;

    private String country;

    public Long getDbId() {
        return dbId;
    }

    /**
     * The getters return the fields exactly as stored, with no default for an unset value.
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

    public void setDbId(Long dbId) {
        this.dbId = dbId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setPrimaryContact(String primaryContact) {
        this.primaryContact = primaryContact;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
