/*
 * Plain holder linking an object, identified by a db id, a string id and a key, to an action's db
 * id, with getters, setters and a toString that lists all four fields.
 */
package com.drarovo.sdk.data.dao;

public class EntityObjectForEntity
{
	/**
	 * actionId and dbId are Long wrappers, so either stays null when the object is built with the
	 * no-argument or one-argument constructor.
	 */
	private Long	actionId;
	private Long	dbId;
	private String	id;
	private String	key;

	public EntityObjectForEntity()
	{
	}

	public EntityObjectForEntity(Long dbId)
	{
		this.dbId = dbId;
	}

	public EntityObjectForEntity(Long dbId, String id, String key, Long actionId)
	{
		this.dbId = dbId;
		this.id = id;
		this.key = key;
		this.actionId = actionId;
	}

	public Long getActionId()
	{
		return actionId;
	}

	public Long getDbId()
	{
		return dbId;
	}

	public String getId()
	{
		return id;
	}

	public String getKey()
	{
		return key;
	}

	public void setActionId(Long actionId)
	{
		this.actionId = actionId;
	}

	public void setDbId(Long dbId)
	{
		this.dbId = dbId;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public void setKey(String key)
	{
		this.key = key;
	}

	@Override
	public String toString()
	{
		return "EntityObjectForEntity{" + "dbId=" + dbId + ", id='" + id + '\'' + ", key='" + key + '\'' + ", actionId=" + actionId + '}';
	}
}
