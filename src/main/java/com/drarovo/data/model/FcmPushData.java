/*
 * Serializable holder for push data: object ids, user id, badge and a string map named entity.
 */
package com.drarovo.data.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class FcmPushData implements Serializable {
	public ArrayList object_ids;
	public String user_id;
	public String badge;
	public HashMap<String, String> entity;
}
