package com.drarovo.audio;

import java.util.Locale;

public class AudioUtil {

    /**
     * Formats a duration as "m:ss", or "h:mm:ss" from one hour on. For example 75000 ms gives
     * "1:15".
     */
    public static String milliSecondsToTimer(int milliseconds) {
        int hours = milliseconds / (1000 * 60 * 60);
        int minutes = (milliseconds / (1000 * 60)) % 60;
        int seconds = (milliseconds / 1000) % 60;
        if (hours > 0) {
            return String.format(Locale.ENGLISH, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.ENGLISH, "%d:%02d", minutes, seconds);
    }
}
