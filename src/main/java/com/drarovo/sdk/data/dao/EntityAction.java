/*
 * Holds one action record with a local database key, a string id, an action-object reference and a
 * name, and can be built from a Gson model or passed between Android components as a Parcel.
 * writeToParcel and the private Parcel constructor must handle the four fields in the same order
 * (dbId, id, actionObjectId, name), because Parcel reads are positional. CREATOR is the entry
 * point Android uses to reach that constructor.
 */
package com.drarovo.sdk.data.dao;

import android.os.Parcel;
import android.os.Parcelable;

import com.drarovo.sdk.data.gson.GsonEntityAction;
import com.drarovo.sdk.data.interfaces.IEntityAction;

public class EntityAction implements IEntityAction, Parcelable
{
	public static final Parcelable.Creator<EntityAction>	CREATOR	= new Parcelable.Creator<EntityAction>()
																	{
																		public EntityAction createFromParcel(Parcel source)
																		{
																			return new EntityAction(source);
																		}

																		public EntityAction[] newArray(int size)
																		{
																			return new EntityAction[size];
																		}
																	};

	private Long										actionObjectId;
	private Long										dbId;
	private String										id;
	private String										name;

	public Long getActionObjectId()
	{
		return actionObjectId;
	}

	public Long getDbId()
	{
		return dbId;
	}

	/* (non-Javadoc)
	 * @see com.drarovo.sdk.data.interfaces.IEntityAction#getId()
	 */
	@Override
	public String getId()
	{
		return id;
	}

	/* (non-Javadoc)
	 * @see com.drarovo.sdk.data.interfaces.IEntityAction#getName()
	 */
	@Override
	public String getName()
	{
		return name;
	}

	public void setActionObjectId(Long actionObjectId)
	{
		this.actionObjectId = actionObjectId;
	}

	public void setDbId(Long dbId)
	{
		this.dbId = dbId;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	@Override
	public String toString()
	{
		return "EntityAction{" + "dbId=" + dbId + ", id='" + id + '\'' + ", actionObjectId=" + actionObjectId + ", name='" + name + '\'' + '}';
	}

	public int describeContents()
	{
		// Returns 0 because no field holds a file descriptor or other special object.
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags)
	{
		// The Long fields use writeValue instead of writeLong so that a null key survives the
		// round trip; the reader casts readValue back to Long.
		dest.writeValue(this.dbId);
		dest.writeString(this.id);
		dest.writeValue(this.actionObjectId);
		dest.writeString(this.name);
	}

	public EntityAction()
	{
	}

	public EntityAction(Long dbId)
	{
		this.dbId = dbId;
	}

	public EntityAction(Long dbId, String id, Long actionObjectId, String name)
	{
		this.dbId = dbId;
		this.id = id;
		this.actionObjectId = actionObjectId;
		this.name = name;
	}

	/**
	 * Only id and name are copied from the Gson model, so dbId and actionObjectId stay null until
	 * their setters run.
	 */
	public EntityAction(GsonEntityAction gEnt)
	{
		this.id = gEnt.getId();
		this.name = gEnt.getName();
	}

	/**
	 * Reads must mirror writeToParcel exactly; reordering either side would put values into the
	 * wrong fields.
	 */
	private EntityAction(Parcel in)
	{
		this.dbId = (Long) in.readValue(Long.class.getClassLoader());
		this.id = in.readString();
		this.actionObjectId = (Long) in.readValue(Long.class.getClassLoader());
		this.name = in.readString();
	}

}
