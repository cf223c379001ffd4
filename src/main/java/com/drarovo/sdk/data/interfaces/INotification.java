/*
 * Declares getters for a notification: id, description, linked audit id, name and read flag.
 */
package com.drarovo.sdk.data.interfaces;

import java.io.Serializable;

public interface INotification extends Serializable {

    public String getId();

    public String getDescription();

    public String getAudit_id();

    public String getNotificationName();

    public Boolean getIsRead();

}
