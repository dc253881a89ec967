/*
 * Plain holder that pairs an int value with a name.
 */
package com.jalralin.instashot.common;

public class ItemInfo {
    public int value;
    public String name;
}
