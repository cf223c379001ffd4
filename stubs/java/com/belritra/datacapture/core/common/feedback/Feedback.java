// Stand-in for the barcode SDK's Feedback: holds a vibration and a sound, either may be null.
package com.belritra.datacapture.core.common.feedback;

public class Feedback {
    private final Vibration vibration;
    private final Sound sound;

    public Feedback(Vibration vibration, Sound sound) {
        this.vibration = vibration;
        this.sound = sound;
    }

    public Vibration getVibration() {
        return vibration;
    }

    public Sound getSound() {
        return sound;
    }
}
