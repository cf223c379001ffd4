/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.drarovo.fragments.navigation;

public abstract class NavigationCallbackHolder {
}
