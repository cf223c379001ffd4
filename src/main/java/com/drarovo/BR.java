/*
 * Declares the lone binding-resource id _all, numbered 0.
 */
package com.drarovo;

public class BR {
    public static final int _all = 0;
}
