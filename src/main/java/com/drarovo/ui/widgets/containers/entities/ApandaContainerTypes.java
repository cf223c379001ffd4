/*
 * String constants naming container kinds. UIFieldTypes.getTypeForContainer maps three of them to
 * type names; the entity and linked-group values fall through to its default.
 */
package com.drarovo.ui.widgets.containers.entities;

public class ApandaContainerTypes {

    public static final String DEPRECIATION_CONTAINER = "depreciation_containers";
    public static final String APPRECIATION_CONTAINER = "appreciation_containers";
    public static final String ACTION_CONTAINER = "action_containers";
    public static final String ENTITY_CONTAINER= "entity_containers";
    public static final String LINKED_GROUP_CONTAINER= "LINKED_GROUP_CONTAINER";

}
