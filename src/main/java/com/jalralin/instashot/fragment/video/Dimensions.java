/*
 * Plain mutable holder for an integer width and height, with no checks.
 */
package com.jalralin.instashot.fragment.video;

public class Dimensions {
    public int width;
    public int height;
}
