/*
 * Models one locally stored data object by combining typed fields (ids, display names, timestamps,
 * lock, archive and edit flags, attachments, tags) with a raw map from server field names to
 * values. setFieldValue fills that map from a GsonEntityObject, turning JSON objects and arrays
 * into strings and JSON nulls into null. getFieldValue reads the map, and getters such as
 * getOriginalCost or getAppreciationStartDate parse single keys from it through Utils. The
 * attachment getters filter attachmentList by type, and setDefaultAttachment keeps the default
 * attachment, its id and the resolved key in step.
 */
package com.drarovo.sdk.data.dao;

import com.drarovo.sdk.data.gson.GsonEntityObject;
import com.drarovo.sdk.data.gson.GsonLockedDetails;
import com.drarovo.sdk.data.interfaces.IEntityObject;
import com.drarovo.sdk.util.Utils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Class EntityObject.<br>
 * EntityObject is the model for local database and interact with
 * this class to get the data objects.
 * 
 */
public class EntityObject implements IEntityObject, Serializable
{
	private List<ActionObjectTotal>	actionObjectTotalList;
	private List<Attachment>		attachmentList;
	private DefaultAttachment		defaultAttachment;
	/**
	 * Holds the db id of the attachment last passed to setDefaultAttachment;
	 * getResolvedDefaultAttachment returns the attachment only while this is non-null.
	 */
	private Long					defaultAttachment__resolvedKey;
	private Long					defaultAttachmentId;
	private Long					dbId;
	private String					displayNameSecondary;
	private Boolean					isSelected;
	private String					entityId;
	private Long					entityIdRef;
	private String					id;
	private Integer					notViewable;
	private String					parentId;
	private String					shareUrl;
	@Expose (serialize = true)
	@SerializedName ("display_name")
	private String					displayName;
	@Expose (serialize = true)
	@SerializedName ("created_at")
	private Date					createdAt;
	@Expose (serialize = true)
	@SerializedName ("updated_at")
	private Date					updatedAt;
	private Boolean					isArchived;
	private ArrayList<Double>		lastGpsCoordinates;

	@SerializedName ("locked_details")
	@Expose
	private GsonLockedDetails			lockedDetails;
	@SerializedName ("is_editable")
	@Expose
	private Boolean					editable;
	@SerializedName ("is_locked")
	@Expose
	private Boolean					isLocked;
	@SerializedName ("is_deletable")
	@Expose
	private Boolean					deletable;

	//Introduce List of tags
	private List<Tag> tags;

	private List<Field>				fields;
	/**
	 * Raw field map keyed by server field name; it is null until setFieldValue or
	 * setGsonEntityObject runs, and in that case getFieldValue and getObjectVersionIds return null
	 * and getFieldsKeys returns an empty list.
	 */
	private Map<String, Object>		gsonEntityObject;

	/**
	 * Instantiates a new entity object.
	 */
	public EntityObject()
	{

	}



	/**
	 * Gets the action object total list.
	 * 
	 * @return the action object total list
	 */
	public List<ActionObjectTotal> getActionObjectTotalList()
	{
		return actionObjectTotalList;
	}

	/**
	 * Gets the action object totals.
	 * 
	 * @return the action object totals
	 */
	public List<ActionObjectTotal> getActionObjectTotals()
	{
		// Returns the same list object as getActionObjectTotalList, not a copy.
		return actionObjectTotalList;
	}

	public Boolean getAppreciation()
	{
		// Each of these derived getters reads one key from the raw map through getFieldValue and
		// converts it with a Utils parser, so it sees whatever setFieldValue stored, including
		// null for a missing or JSON-null key.
		return Utils.parseBoolean(getFieldValue("object_appreciation"));
	}

	public Double getAppreciationCost()
	{
		return Utils.parseDouble(getFieldValue("appreciation_cost"));
	}

	public Date getAppreciationEndDate()
	{
		return Utils.parseSimpleDate(getFieldValue("appreciation_end_date"));
	}

	public Date getAppreciationStartDate()
	{
		return Utils.parseSimpleDate(getFieldValue("appreciation_start_date"));
	}

	/**
	 * Gets the attachment list.
	 * 
	 * @return the attachment list
	 */
	public List<Attachment> getAttachmentList()
	{
		return attachmentList;
	}

	/*
	 * (non-Javadoc)
	 * @see com.drarovo.sdk.data.interfaces.IEntityObject#getCreatedAt()
	 */
	@Override
	public Date getCreatedAt()
	{
		return createdAt;
	}

	public Date getDatePlacedInService()
	{
		return Utils.parseSimpleDate(getFieldValue("date_placed_in_service"));
	}

	/**
	 * Gets the db id.
	 * 
	 * @return the db id
	 */
	public Long getDbId()
	{
		return dbId;
	}

	/**
	 * Gets the default attachment.
	 * 
	 * @return the default attachment
	 */
	public DefaultAttachment getDefaultAttachment()
	{
		return defaultAttachment;
	}

	/**
	 * Gets the default attachment id.
	 * 
	 * @return the default attachment id
	 */
	public Long getDefaultAttachmentId()
	{
		return defaultAttachmentId;
	}

	/**
	 * Gets the depreciation(Does the Entity depreciates).
	 * 
	 * @return the depreciation(Does the Entity depreciates)
	 */
	public Boolean getDepreciation()
	{
		return Utils.parseBoolean(getFieldValue("object_depreciation"));
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public String getDisplayNameSecondary()
	{
		return displayNameSecondary;
	}

	/**
	 * Gets the entity id.
	 * 
	 * @return the entity id
	 */
	public String getEntityId()
	{
		return entityId;
	}

	public String getEntityObjectId()
	{
		return null;
	}

	/**
	 * Gets the entity id ref.
	 * 
	 * @return the entity id ref
	 */
	public Long getEntityIdRef()
	{
		return entityIdRef;
	}

	/**
	 * Gets the field value from gsonEntityObject
	 */
	public Object getFieldValue(String key)
	{
		// Returns null when the map is unset, when the key is absent and when the key was stored
		// as null, so callers cannot tell these cases apart; JSON objects and arrays come back in
		// their String form.
		return (gsonEntityObject != null) ? gsonEntityObject.get(key) : null;
	}
	/**
	 * Gets the fields keys from gsonEntity Object.
	 */
	public List<String> getFieldsKeys()
	{
		List<String> fieldsNames = new ArrayList<String>();
		
		if (gsonEntityObject != null)
		{
			Set<String> set = gsonEntityObject.keySet();
			for (String key : set)
			{
				// The prefix test ignores case, so both "Field_Color" and "field_color" match,
				// while keys such as "original_cost" are left out; the order follows the map's
				// keySet, which has no fixed order for the HashMap built by setFieldValue.
				if (key.toLowerCase().startsWith("field_"))
				{
					fieldsNames.add(key);
				}
			}
		}
		
		return fieldsNames;
	}
	
	/**
	 * Gets the gson entity object.
	 * 
	 * @return the gson entity object
	 */
	public Map<String, Object> getGsonEntityObject()
	{
		return gsonEntityObject;
	}



	public Boolean getHasAuditHistory()
	{
		return Utils.parseBoolean(getFieldValue("has_audit_history"));
	}

	public String getId()
	{
		return id;
	}

	public Boolean getIsLocked()
	{
		return isLocked;
	}

	public ArrayList<Double> getLastGpsCoordinates()
	{
		return lastGpsCoordinates;
	}

	public GsonLockedDetails getLockedDetails()
	{
		return lockedDetails;
	}
	public Integer getNotViewable()
	{
		return notViewable;
	}

	public String getObjectVersionIds()
	{
		Map<String, Object> gsonEntityObject = getGsonEntityObject();
		if (gsonEntityObject != null)
		{
			// The stored value must be a String (JSON objects and arrays already are after
			// setFieldValue); any other type makes this cast throw ClassCastException.
			return (String) gsonEntityObject.get("object_version_ids");
		}
		return null;

	}

	public Double getOriginalCost()
	{
		return Utils.parseDouble(getFieldValue("original_cost"));
	}

	/**
	 * Gets the parent id from database.
	 * 
	 * @return the parent id from database
	 */
	public String getParentId()
	{
		return parentId;
	}

	public Integer getPeriodOfLife()
	{
		return Utils.parseInteger(getFieldValue("period_of_life"));
	}

	/**
	 * Returns default attachment for a user/entity only if it exists on local
	 * database.
	 * 
	 * @return the resolved default attachment
	 */
	public DefaultAttachment getResolvedDefaultAttachment()
	{
		// The resolved key is null when the attachment last set had no db id, so this returns null
		// in that case even though getDefaultAttachment would still return the object.
		if (defaultAttachment__resolvedKey != null)
		{
			return getDefaultAttachment();
		}

		return null;
	}

	public Double getSalvageValue()
	{
		return Utils.parseDouble(getFieldValue("salvage_value"));
	}

	public Boolean getSelected()
	{
		return isSelected;
	}

	public String getShareUrl()
	{
		return shareUrl;
	}

	public Boolean getStopDepreciation()
	{
		return Utils.parseBoolean(getFieldValue("stop_depreciation"));
	}

	public Date getStopDepreciationDate()
	{
		return Utils.parseSimpleDate(getFieldValue("depreciation_stop_date"));
	}



	public List<Tag> getTags()
	{
		return tags;
	}

	/*
	 * (non-Javadoc)
	 * @see com.drarovo.sdk.data.interfaces.IEntityObject#getUpdatedAt()
	 */
	@Override
	public Date getUpdatedAt()
	{
		return updatedAt;
	}

	/*
	 * (non-Javadoc)
	 * @see com.drarovo.sdk.data.interfaces.IEntityObject#isArchived()
	 */
	@Override
	public Boolean isArchived()
	{
		// A null flag counts as false, so this never returns null; isLocked follows the same rule,
		// while isDeletable and isEditable return the raw and possibly null value.
		return isArchived != null ? isArchived.booleanValue() : false;
	}

	/*
	 * (non-Javadoc)
	 * @see com.drarovo.sdk.data.interfaces.IEntityObject#isDeletable()
	 */
	@Override
	public Boolean isDeletable()
	{
		return deletable;
	}

	/*
	 * (non-Javadoc)
	 * @see com.drarovo.sdk.data.interfaces.IEntityObject#isEditable()
	 */
	@Override
	public Boolean isEditable()
	{
		return editable;
	}

	/*
	 * (non-Javadoc)
	 * @see com.drarovo.sdk.data.interfaces.IEntityObject#isEditPermission()
	 */
	@Override
	public Boolean isEditPermission()
	{
		return null;
	}
	/*
	 * (non-Javadoc)
	 * @see com.drarovo.sdk.data.interfaces.IEntityObject#isLocked()
	 */
	@Override
	public Boolean isLocked()
	{
		return isLocked != null ? isLocked.booleanValue() : false;
	}
	public Boolean isLockedOrArchived()
	{
		// True when either flag is Boolean.TRUE, with null counted as false; for example, isLocked
		// null and isArchived true gives true.
		return (isLocked != null && isLocked) ? true : (isArchived != null && isArchived) ? true : false;
	}

	/**
	 * Synchronized on this object, the same lock that setDefaultAttachment takes; afterwards
	 * getDocuments, getImages, getVideos and getVoiceNotes return empty lists until
	 * setCustomAttachmentList supplies a new list.
	 */
	synchronized public void resetAttachmentList()
	{
		attachmentList = null;
	}

	public void setActionObjectTotalList(List<ActionObjectTotal> actionObjectTotalList)
	{
		this.actionObjectTotalList = actionObjectTotalList;
	}

	public void setArchived(Boolean isArchived)
	{
		this.isArchived = isArchived;
	}

	public void setCreatedAt(Date createdAt)
	{
		this.createdAt = createdAt;
	}

	public void setCustomAttachmentList(List<Attachment> attachmentList)
	{
		this.attachmentList = attachmentList;
	}

	public void setCustomFields(List<Field> fields)
	{
		this.fields = fields;
	}

	public void setDbId(Long dbId)
	{
		this.dbId = dbId;
	}

	/**
	 * Sets three fields together so that defaultAttachmentId and the resolved key both equal the
	 * attachment's db id; passing null clears all three, whereas setDefaultAttachmentId changes
	 * only the id.
	 */
	synchronized public void setDefaultAttachment(DefaultAttachment defaultAttachment)
	{
		this.defaultAttachment = defaultAttachment;

		Long defAttachmentId = defaultAttachment == null ? null : defaultAttachment.getDbId();

		this.defaultAttachmentId = defAttachmentId;
		this.defaultAttachment__resolvedKey = defAttachmentId;
	}

	public void setDefaultAttachmentId(Long defaultAttachmentId)
	{
		this.defaultAttachmentId = defaultAttachmentId;
	}

	public void setDeletable(Boolean isDeletable)
	{
		this.deletable = isDeletable;
	}

	public void setDisplayName(String displayName)
	{
		this.displayName = displayName;
	}

	public void setDisplayNameSecondary(String displayNameSecondary)
	{
		this.displayNameSecondary = displayNameSecondary;
	}

	public void setEditable(Boolean isEditable)
	{
		this.editable = isEditable;
	}
	public void setEntityId(String entityId)
	{
		this.entityId = entityId;
	}

	public void setEntityIdRef(Long entityIdRef)
	{
		this.entityIdRef = entityIdRef;
	}

	/**
	 * Inits the entity object fields.
	 * 
	 * @param gsonEntityObject
	 *        the gson entity object
	 */
	@SuppressWarnings ("unchecked")
	public void setFieldValue(GsonEntityObject gsonEntityObject)
	{

		// A fresh HashMap replaces any earlier map, so keys from a previous call do not survive;
		// the argument must be non-null because keySet is called on it directly.
		this.gsonEntityObject = new HashMap<String, Object>();
		Set<String> keys = gsonEntityObject.keySet();

		for (Iterator<String> iterator = keys.iterator(); iterator.hasNext();)
		{
			String key = iterator.next();
			Object value = gsonEntityObject.get(key);

			// For example, a nested JSONObject {"a":1} is stored as the string {"a":1},
			// JSONObject.NULL becomes Java null, and strings or numbers are stored unchanged; the
			// exact class comparison sends subclasses of JSONObject or JSONArray to the second
			// branch, where they are kept as objects.
			if(value !=null &&
					(value.getClass().equals(JSONObject.class)
					||value.getClass().equals(JSONArray.class)
			))
			{
				this.gsonEntityObject.put(key,value.toString());
			}
			else if (value != null && !value.getClass().equals(JSONObject.NULL.getClass()))
				this.gsonEntityObject.put(key, value);
			else
				this.gsonEntityObject.put(key, null);

		}
	}

	public void setGsonEntityObject(Map<String, Object> gsonEntityObject)
	{
		// Stores the caller's map itself, so later changes to it show through getFieldValue;
		// unlike setFieldValue, it does no JSON conversion.
		this.gsonEntityObject = gsonEntityObject;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public void setIsLocked(Boolean isLocked)
	{
		this.isLocked = isLocked;
	}

	public void setLastGpsCoordinates(ArrayList<Double> lastGpsCoordinates)
	{
		this.lastGpsCoordinates = lastGpsCoordinates;
	}
	/**
	 * setLocked and setIsLocked both write the same isLocked field.
	 */
	public void setLocked(Boolean isLocked)
	{
		this.isLocked = isLocked;
	}

	public void setLockedDetails(GsonLockedDetails lockedDetails)
	{
		this.lockedDetails = lockedDetails;
	}

	public void setNotViewable(Integer notViewable)
	{
		this.notViewable = notViewable;
	}

	/**
	 * Sets the parent id in database.
	 * 
	 * @param parentId
	 *        the new parent id in database
	 */
	public void setParentId(String parentId)
	{
		this.parentId = parentId;
	}

	public void setSelected(Boolean isSelected)
	{
		this.isSelected = isSelected;
	}

	public void setShareUrl(String shareUrl)
	{
		this.shareUrl = shareUrl;
	}

	public void setTags(List<Tag> tags)
	{
		this.tags = tags;
	}

	public void setUpdatedAt(Date updatedAt)
	{
		this.updatedAt = updatedAt;
	}



	@Override
	public String toString()
	{
		// Falls back to the secondary display name only when displayName is null, and returns null
		// when both are null.
		return getDisplayName() != null ? getDisplayName() : getDisplayNameSecondary();
	}

	public EntityObject(Long dbId)
	{
		this.dbId = dbId;
	}

	/*
	 * (non-Javadoc)
	 * @see com.drarovo.sdk.data.interfaces.IEntityObject#getDocuments()
	 */
	@Override
	public List<Attachment> getDocuments()
	{
		// Builds a new list on each call, so changing the result does not touch attachmentList; an
		// unset attachmentList yields an empty list.
		List<Attachment> mAttachments = new ArrayList<Attachment>();

		if (attachmentList != null)
		{
			for (Attachment attachment : attachmentList)
			{
				// Each attachment and its type must be non-null here; the match ignores case, so
				// "Document" also counts, and getImages, getVideos and getVoiceNotes filter the
				// same way by "image", "video" and "voice_note".
				if (attachment.getType().equalsIgnoreCase("document"))
				{
					mAttachments.add(attachment);
				}
			}
		}

		return mAttachments;
	}

	/*
	 * (non-Javadoc)
	 * @see com.drarovo.sdk.data.interfaces.IEntityObject#getImages()
	 */
	@Override
	public List<Attachment> getImages()
	{
		List<Attachment> mAttachments = new ArrayList<Attachment>();

		if (attachmentList != null)
		{
			for (Attachment attachment : attachmentList)
			{
				if (attachment.getType().equalsIgnoreCase("image"))
				{
					mAttachments.add(attachment);
				}
			}
		}

		return mAttachments;
	}

	/*
	 * (non-Javadoc)
	 * @see com.drarovo.sdk.data.interfaces.IEntityObject#getVideos()
	 */
	@Override
	public List<Attachment> getVideos()
	{
		List<Attachment> mAttachments = new ArrayList<Attachment>();

		if (attachmentList != null)
		{
			for (Attachment attachment : attachmentList)
			{
				if (attachment.getType().equalsIgnoreCase("video"))
				{
					mAttachments.add(attachment);
				}
			}
		}

		return mAttachments;
	}

	/*
	 * (non-Javadoc)
	 * @see com.drarovo.sdk.data.interfaces.IEntityObject#getVoiceNotes()
	 */
	@Override
	public List<Attachment> getVoiceNotes()
	{
		List<Attachment> mAttachments = new ArrayList<Attachment>();

		if (attachmentList != null)
		{
			for (Attachment attachment : attachmentList)
			{
				if (attachment.getType().equalsIgnoreCase("voice_note"))
				{
					mAttachments.add(attachment);
				}
			}
		}

		return mAttachments;
	}

	public EntityObject(String id, String displayName, String entityId, String parentId, Boolean isSelected)
	{
		this.id = id;
		this.entityId = entityId;
		this.displayName = displayName;
		this.parentId = parentId;
		this.isSelected = isSelected;
	}

	public EntityObject(String objectId, String objectDisplayName, String entityId)
	{
		this.id = objectId;
		this.entityId = entityId;
		this.displayName = objectDisplayName;
	}

	/**
	 * Sets defaultAttachmentId directly but leaves defaultAttachment__resolvedKey null, so
	 * getResolvedDefaultAttachment returns null for an object built here; the raw map, flags,
	 * attachments and tags also stay null.
	 */
	public EntityObject(Long dbId, String id, String entityId, List<Field> fields, String shareUrl, Date createdAt, Date updatedAt, String displayName, Long defaultAttachmentId,
			Long entityIdRef)
	{
		this.dbId = dbId;
		this.id = id;
		this.entityId = entityId;
		this.fields = fields;
		this.shareUrl = shareUrl;
		this.createdAt = createdAt;
		this.updatedAt = updatedAt;
		this.displayName = displayName;
		this.defaultAttachmentId = defaultAttachmentId;
		this.entityIdRef = entityIdRef;
	}

	public EntityObject(String objectId, String objectDisplayName, String entityId, String displayNameSecondary)
	{
		this.id = objectId;
		this.displayName = objectDisplayName;
		this.entityId = entityId;
		this.displayNameSecondary = displayNameSecondary;
	}

}
