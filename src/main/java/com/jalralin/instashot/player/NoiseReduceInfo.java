/*
 * Holds the two settings for noise reduction, lowPass and highPass. Both at 0 means it is off, and
 * defaultInfo turns it on with lowPass 5000 and highPass 200.
 */
package com.jalralin.instashot.player;

import androidx.annotation.Keep;

@Keep
public class NoiseReduceInfo {
    private static final int DEFAULT_LOW_PASS = 5000;
    private static final int DEFAULT_HIGH_PASS = 200;

    private int lowPass = 0;
    private int highPass = 0;

    public static NoiseReduceInfo close() {
        return new NoiseReduceInfo();
    }

    public static NoiseReduceInfo defaultInfo() {
        NoiseReduceInfo info = new NoiseReduceInfo();
        info.setHighPass(DEFAULT_HIGH_PASS);
        info.setLowPass(DEFAULT_LOW_PASS);
        return info;
    }

    /**
     * Copies both values in place; copying from itself is skipped.
     */
    public void copy(NoiseReduceInfo source) {
        if (this == source) {
            return;
        }

        lowPass = source.lowPass;
        highPass = source.highPass;
    }

    public void setLowPass(int lowPass) {
        this.lowPass = lowPass;
    }

    public int getLowPass() {
        return lowPass;
    }

    public void setHighPass(int highPass) {
        this.highPass = highPass;
    }

    public int getHighPass() {
        return highPass;
    }

    /**
     * On only when both values are non-zero, so setting just one leaves it reported as off.
     */
    public boolean isOpen() {
        return lowPass != 0 && highPass != 0;
    }
}
