/*
 * Holds a pin's source-image coordinates plus the display name and id used when drawing pins.
 */
package com.drarovo.image;

public class Pin {
    public final String id;
    public final String name;
    public final int x;
    public final int y;

    public Pin(final int x, final int y, final String name, final String id, final String entityObjectId) {
        this.x = x;
        this.y = y;
        this.name = name;
        this.id = id;
    }
}
