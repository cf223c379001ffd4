/*
 * A serializable ArrayList of ReferenceId values with no added behavior.
 */
package com.drarovo.sdk.data.dto;

import java.io.Serializable;
import java.util.ArrayList;

public class ReferenceIds extends ArrayList<ReferenceId> implements Serializable
{
}
