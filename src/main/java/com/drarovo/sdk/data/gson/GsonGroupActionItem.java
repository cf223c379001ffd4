/*
 * Describes one group action as read by Gson: the action, a nullable flag saying whether it could
 * be applied, and the messages that list restrictions. It also has a secondary-action flag that
 * carries no @Expose.
 */
package com.drarovo.sdk.data.gson;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GsonGroupActionItem implements Serializable {

    @Expose
    private GsonAction action;

    /**
     * Boxed, so null means the key was absent, which is distinct from false.
     */
    @Expose
    @SerializedName("could_be_applied")
    private Boolean couldBeApplied;

    @Expose
    @SerializedName("restricted_message")
    private List<GsonGroupActionRestrictiveMessage> restrictedMessage;

    private boolean isSecondaryAction;


    public GsonAction getAction() {
        return action;
    }

    public Boolean getCouldBeApplied() {
        return couldBeApplied;
    }

    public List<GsonGroupActionRestrictiveMessage> getRestrictedMessage() {
        return restrictedMessage;
    }

    public boolean isSecondaryAction() {
        return isSecondaryAction;
    }

    public void setAction(GsonAction action) {
        this.action = action;
    }

    public void setCouldBeApplied(Boolean couldBeApplied) {
        this.couldBeApplied = couldBeApplied;
    }

    public void setRestrictedMessage(List<GsonGroupActionRestrictiveMessage> restrictedMessage) {
        this.restrictedMessage = restrictedMessage;
    }

    public void setSecondaryAction(boolean secondaryAction) {
        isSecondaryAction = secondaryAction;
    }

    /**
     * Leaves out the secondary flag.
     */
    @Override
    public String toString() {
        return "GsonGroupActionItem{" +
                "action=" + action +
                ", couldBeApplied=" + couldBeApplied +
                ", restrictedMessage=" + restrictedMessage +
                '}';
    }
}
