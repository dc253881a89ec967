/*
 * Plain mutable holder pairing a title string with an integer count, with public fields and no
 * validation.
 */
package com.jalralin.instashot.common;

public class LabelInfo {

    public String title;

    public int count;
}
