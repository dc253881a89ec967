/*
 * Mutable holder for two int values in public fields.
 */
package com.jalralin.instashot.fragment.video;

public class IntPair {
    public int first;
    public int second;
}
