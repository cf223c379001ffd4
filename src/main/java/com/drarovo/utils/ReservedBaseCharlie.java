/*
 * Empty abstract class with no fields or methods of its own.
 */
package com.drarovo.utils;

public abstract class ReservedBaseCharlie {

}
