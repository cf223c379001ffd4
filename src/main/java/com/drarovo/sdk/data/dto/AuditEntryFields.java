/*
 * Maps string keys to AuditEntryField values, adding nothing beyond HashMap.
 */
package com.drarovo.sdk.data.dto;

import java.util.HashMap;

public class AuditEntryFields extends HashMap<String,AuditEntryField> {



}
