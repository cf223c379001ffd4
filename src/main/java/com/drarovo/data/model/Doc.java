/*
 * Attachment with a selection flag that starts false in both constructors.
 */
package com.drarovo.data.model;

import com.drarovo.sdk.data.dao.Attachment;

public class Doc extends Attachment {
    public boolean isSelected;

    public Doc(){
        isSelected=false;
    }

    public Doc(Attachment attachment){
        super(attachment);
    }
}
