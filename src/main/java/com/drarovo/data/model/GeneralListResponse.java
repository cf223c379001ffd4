/*
 * Empty generic ArrayList subclass that adds no members.
 */
package com.drarovo.data.model;

import java.util.ArrayList;

@SuppressWarnings("serial")
class GeneralListResponse<T> extends ArrayList<T> {
}
