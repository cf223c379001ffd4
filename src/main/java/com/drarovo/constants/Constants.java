package com.drarovo.constants;

/**
 * App-wide flags.
 */
public class Constants {

    /**
     * True on large screens (the screen_large resource); set by Util.checkDevice.
     */
    public static boolean IS_LARGE = false;
}
