/*
 * Holds two mutable float values and can be created only from within this package.
 */
package com.jalralin.instashot.widget;

public class FloatPair {
    public float first, second;

    FloatPair(float first, float second) {
        this.first = first;
        this.second = second;
    }
}
