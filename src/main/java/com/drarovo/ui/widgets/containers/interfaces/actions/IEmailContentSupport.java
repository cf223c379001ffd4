/*
 * Implemented by containers that can supply their content as EmailData.
 */
package com.drarovo.ui.widgets.containers.interfaces.actions;

import com.drarovo.data.model.EmailData;

public interface IEmailContentSupport {
    EmailData getEmailData();
}
