/*
 * Declares an empty abstract class with no members or behavior.
 */
package com.drarovo.fragments.base;

public abstract class FragmentBaseMarker {
}
