/*
 * Holds the user fields that Gson turns into a JSON object with snake_case keys. Callers fill it
 * through the setters. Unset fields stay null, and Gson by default leaves null fields out of the
 * output. The Expose marks matter only to a Gson built with excludeFieldsWithoutExposeAnnotation.
 */
package com.drarovo.sdk.webservice.calls.requestparams;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * User fields sent on sign-up and profile update, inside UserRequestObject.
 */
public class UserParams {

    /**
     * SerializedName sets the JSON key, so a Java field can be renamed without changing the wire
     * format.
     */
    @Expose
    @SerializedName("email")
    private String email;
    @Expose
    @SerializedName("first_name")
    private String firstName;
    @Expose
    @SerializedName("last_name")
    private String lastName;
    @Expose
    @SerializedName("phone")
    private String phone;
    @Expose
    @SerializedName("password")
    private String password;
    /**
     * Sent next to password; the two values are not compared here.
     */
    @Expose
    @SerializedName("password_confirmation")
    private String passwordConfirmation;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPasswordConfirmation(String passwordConfirmation) {
        this.passwordConfirmation = passwordConfirmation;
    }
}
