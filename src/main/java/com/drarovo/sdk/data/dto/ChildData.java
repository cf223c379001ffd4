/*
 * Empty Serializable class with no fields or methods.
 */
package com.drarovo.sdk.data.dto;

import java.io.Serializable;

public class ChildData implements Serializable {
}
