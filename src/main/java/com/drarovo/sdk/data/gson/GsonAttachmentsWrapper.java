/*
 * Pairs an attachments block with a list of folders read from the "folders" key of the same JSON
 * object.
 */
package com.drarovo.sdk.data.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GsonAttachmentsWrapper {

    @Expose
    private GsonAttachments attachments;
    /**
     * The Java field is named foldersList but is read from the JSON key "folders".
     */
    @Expose
    @SerializedName("folders")
    private List<GsonFolders> foldersList;


    public GsonAttachments getAttachments() {
        return attachments;
    }

    public List<GsonFolders> getFoldersList() {
        return foldersList;
    }

    public void setAttachments(GsonAttachments attachments) {
        this.attachments = attachments;
    }

    public void setFoldersList(List<GsonFolders> foldersList) {
        this.foldersList = foldersList;
    }

    /**
     * Only the attachments appear in the output, and foldersList is left out.
     */
    @Override
    public String toString() {
        return "{" +
                "attachments=" + attachments +
                "}";
    }
}
