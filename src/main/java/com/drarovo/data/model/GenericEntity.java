/*
 * Immutable triple of an id, a description and a type, all set once in the constructor.
 */
package com.drarovo.data.model;

@SuppressWarnings("serial")
public class GenericEntity  {

	private final String description;
	private final String type;
	public final Integer id;

	public GenericEntity(Integer id, String description, String type)
	{
		this.description = description;
		this.type = type;
		this.id = id;
	}

	/**
	 * The only way to read description and type.
	 */
	@Override
	public String toString()
	{
		return "GenericEntity [id=" + id + ", description=" + description + ", type=" + type + "]";
	}

}
