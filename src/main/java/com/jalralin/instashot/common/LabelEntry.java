/*
 * Plain data holder that pairs a text with an integer order and has no behavior of its own.
 */
package com.jalralin.instashot.common;

public class LabelEntry {
    public String text;
    public int order;
}
