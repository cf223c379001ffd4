package com.drarovo.sdk.data.dto;

import java.util.ArrayList;

/**
 * Entity representing array of UserTemplates.
 */
public class UserTemplates extends ArrayList<UserTemplate> {
}
