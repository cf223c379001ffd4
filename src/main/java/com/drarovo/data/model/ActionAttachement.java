package com.drarovo.data.model;

import com.drarovo.sdk.data.dao.Attachment;

/**
 * Package-private, so it can be constructed only inside com.drarovo.data.model.
 */
class ActionAttachement extends Attachment {
    private String type;
    private String actionObjectId;
    private String path;

    ActionAttachement(){}

}
