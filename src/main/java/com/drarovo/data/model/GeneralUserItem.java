/*
 * User item model that extends the empty GeneralResponse and keeps some fields private.
 */
package com.drarovo.data.model;

public class GeneralUserItem extends GeneralResponse {

    private Integer account_id;

    private String created_at;

    private String description;

    public Integer id;

    public Boolean is_active;

    public String name;

    private String updated_at;

	/**
	 * Prints every field, private ones included, in an order that differs from the declarations;
	 * null values print as null.
	 */
	@Override
	public String toString() {
		return "GeneralUserItem [id=" + id + ", name=" + name + ", account_id=" + account_id + ", created_at=" + created_at
				+ ", updated_at=" + updated_at + ", is_active=" + is_active + ", description=" + description + "]";
	}


}
