/*
 * Serializable login validation result holding one success flag, which is false until set.
 */
package com.drarovo.data.model;

import java.io.Serializable;

public class UserValidateLoginResponse implements Serializable {
    private boolean isLoginSuccess;

    public UserValidateLoginResponse() {

    }

    public boolean getLoginSuccess() {
        return isLoginSuccess;
    }

    public void setLoginSuccess(boolean loginSuccess) {
        isLoginSuccess = loginSuccess;
    }

    /**
     * Prints the boolean inside single quotes, for example isLoginSuccess='true'.
     */
    @Override
    public String toString() {
        return "UserValidateLoginResponse{" +
                "isLoginSuccess='" + isLoginSuccess + '\'' +
                '}';
    }
}
