package com.drarovo.utils.belritra;

/**
 * Colour choices for the aimer viewfinder. Only the defaults are offered.
 */
public class ViewfinderTypeAimer {

    public enum FrameColor {
        DEFAULT
    }

    public enum DotColor {
        DEFAULT
    }
}
