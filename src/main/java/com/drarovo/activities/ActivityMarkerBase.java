/*
 * Empty abstract class; subclasses inherit no members from it.
 */
package com.drarovo.activities;

public abstract class ActivityMarkerBase {
}
