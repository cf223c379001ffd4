/*
 * Declares getters for an entity definition: id, name, icon, key, filter setting,
 * allowed-attachment and list-field string lists, and its collection of IField definitions.
 */
package com.drarovo.sdk.data.interfaces;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

public interface IEntity extends Serializable {

    public String getId();

    public String getName();

    public String getIcon();

    public String getKey();

    public String getFilterFieldsBy();

    public List<String> getAllowedAttachments();

    public List<String> getListFields();

    public Collection<? extends IField> getFields();

}
