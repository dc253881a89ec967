/*
 * One colour choice of a colour group: its colours (one for a plain colour, several for a
 * gradient) and the gradient angle.
 */
package com.jalralin.instashot.entity;

public class ColorEntity {
    public int[] colors;
    public int angle;
}
