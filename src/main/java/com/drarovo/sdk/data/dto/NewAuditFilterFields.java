package com.drarovo.sdk.data.dto;

import java.util.ArrayList;

/**
 * Field filters for audit search
 * <p/>
 * This is an ArrayList<NewAuditFilterField>
 */

public class NewAuditFilterFields extends ArrayList<NewAuditFilterField>
{
}
