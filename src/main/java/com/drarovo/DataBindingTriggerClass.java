/*
 * Empty class with no fields or methods.
 */
package com.drarovo;

public class DataBindingTriggerClass {
}
