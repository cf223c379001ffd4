/*
 * String keys for field groupings, plus a mapping from container type strings to type names.
 */
package com.drarovo.ui.widgets.containers.entities;

public class UIFieldTypes {
    public static final String REQUIRED_FIELDS = "required_fields";
    public static final String OPEN_FIELDS = "open_fields";
    public static final String RETURN_FIELDS = "return_fields";
    public static final String LINKED_ACTION_FIELDS = "linked_action_fields";
    public static final String ALL_FIELDS = "all_fields";
    public static final String FILTERED_FIELDS ="filtered_fields";
    public static final String OPEN_LINKED_CHANGE_FIELDS = "open_linked_change_fields";
    public static final String RETURN_LINKED_CHANGE_FIELDS ="return_linked_change_fields";
    public static final String ACTIONS= "actions";

    /**
     * These three values are reachable only through getTypeForContainer.
     */
    private static final String DEFAULT="other";
    private static final String DEPRECIATION="depreciation";
    private static final String APPRECIATION="appreciation";

    /**
     * Matches exactly and case-sensitively. "action_containers" gives "actions", the appreciation
     * and depreciation containers give their own names, and anything else, such as
     * "LINKED_GROUP_CONTAINER", gives "other". A null argument throws NullPointerException from
     * String.compareTo.
     */
    public static String getTypeForContainer(String containerType){
        if(ApandaContainerTypes.ACTION_CONTAINER.compareTo(containerType)==0){
            return ACTIONS;
        }else if(ApandaContainerTypes.APPRECIATION_CONTAINER.compareTo(containerType)==0){
            return APPRECIATION;
        }else if(ApandaContainerTypes.DEPRECIATION_CONTAINER.compareTo(containerType)==0){
            return DEPRECIATION;
        }
        return DEFAULT;
    }
}
