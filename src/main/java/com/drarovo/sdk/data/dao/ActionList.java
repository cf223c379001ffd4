/*
 * An ArrayList of Action with no added members, typed as Serializable.
 */
package com.drarovo.sdk.data.dao;

import java.io.Serializable;
import java.util.ArrayList;

public class ActionList extends ArrayList<Action> implements Serializable {
}
