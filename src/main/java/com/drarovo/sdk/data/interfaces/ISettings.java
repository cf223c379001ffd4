/*
 * Declares getters for account settings: logo, scanning and social-integration flags, depreciation
 * period and entities, date and time formats, an untyped currency, the plan option, and bought
 * user and record counts.
 */
package com.drarovo.sdk.data.interfaces;

import java.io.Serializable;
import java.util.ArrayList;

public interface ISettings extends Serializable {

    public String getLogo();

    public Boolean getScanning();

    public Integer getDepreciationPeriod();

    public String getDateFormat();

    public String getTimeFormat();

    public Boolean getSocialIntegration();

    public Object getCurrency();

    public Integer getPlanOptionId();

    public Integer getBoughtUsers();

    public Integer getBoughtRecords();

    /**
     * Returns the concrete ArrayList type rather than List.
     */
    public ArrayList<String> getDepreciationEntities();

}
