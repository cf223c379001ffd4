/*
 * Exposes company settings and general settings through two untyped getters.
 */
package com.drarovo.sdk.data.interfaces;

import java.io.Serializable;

public interface IAllSettings extends Serializable {
    public Object getCompanySettings();

    public Object getSettings();
}
