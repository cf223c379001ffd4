/*
 * Declares an empty abstract class with no fields or methods, so it adds no behaviour of its own.
 */
package com.drarovo.fragments;

public abstract class AbstractFragmentMarker {

}
