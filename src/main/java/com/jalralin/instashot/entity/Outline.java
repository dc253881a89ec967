/*
 * One outline style of a sticker: its style code and the colour given as a colour string, empty
 * when the style keeps the current colour.
 */
package com.jalralin.instashot.entity;

public class Outline {
    public int style;
    public String colorCode;
}
