/*
 * An empty class with no fields, methods or annotations.
 */
package com.drarovo.sdk.data.dto;

public class ParentChildResponseObject
{
}
